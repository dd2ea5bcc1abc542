/*
 * Holds the settings an OnlineGame is built from: connection, game id, players, time control and
 * variant code. The setters return this so a config can be filled in one chained expression, and
 * every field is public, so OnlineGame reads and swaps them directly. localPlayer is compared with
 * whitePlayer and blackPlayer to decide the local color.
 */
package com.renrerio.game.network;

import com.renrerio.game.TimeCtrl;

public class OnlineGameConfig {
    public Connection connection;
    public String gameId;
    public OnlinePlayer localPlayer;
    public OnlinePlayer remotePlayer;

    public TimeCtrl timeCtrl;
    /**
     * Integer code turned into a GameVariant by OnlineGame to decide whether the game is rated.
     */
    public int gameVariant;

    /**
     * Swapped by OnlineGame on each accepted rematch, so after one they no longer hold the values
     * set here.
     */
    public OnlinePlayer whitePlayer;
    public OnlinePlayer blackPlayer;

    public OnlinePlayer creator;

    /**
     * Leaves every reference null and gameVariant 0; OnlineGame needs at least connection set
     * before construction.
     */
    public OnlineGameConfig() {
    }

    /**
     * Chains like the with methods despite its different name.
     */
    public OnlineGameConfig setConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

    public OnlineGameConfig withGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public OnlineGameConfig withCreator(OnlinePlayer creator) {
        this.creator = creator;
        return this;
    }

    public OnlineGameConfig withLocalPlayer(OnlinePlayer localPlayer) {
        this.localPlayer = localPlayer;
        return this;
    }

    public OnlineGameConfig withRemotePlayer(OnlinePlayer remotePlayer) {
        this.remotePlayer = remotePlayer;
        return this;
    }

    public OnlineGameConfig withWhitePlayer(OnlinePlayer whitePlayer) {
        this.whitePlayer = whitePlayer;
        return this;
    }

    public OnlineGameConfig withBlackPlayer(OnlinePlayer blackPlayer) {
        this.blackPlayer = blackPlayer;
        return this;
    }

    public OnlineGameConfig withTimeCtrl(TimeCtrl timeCtrl) {
        this.timeCtrl = timeCtrl;
        return this;
    }

    public OnlineGameConfig withGameVariant(int gameVariant) {
        this.gameVariant = gameVariant;
        return this;
    }

    @Override
    public String toString() {
        return "OnlineGameConfig{" +
            "connection=" + connection +
            ", gameId='" + gameId + '\'' +
            ", localPlayer=" + localPlayer +
            ", remotePlayer=" + remotePlayer +
            ", creator=" + creator +
            ", whitePlayer=" + whitePlayer +
            ", blackPlayer=" + blackPlayer +
            ", timeCtrl=" + timeCtrl +
            ", gameVariant=" + gameVariant +
            '}';
    }
}
