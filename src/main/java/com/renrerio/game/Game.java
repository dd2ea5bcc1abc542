/*
 * Describes a two-player game: its board, players, each side's last offer, its result and its
 * clock settings. ready supplies the players and time control, and registered GameListeners hear
 * each state change with its from and to states.
 */
package com.renrerio.game;

import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Result;

/**
 * One game between two players on one chessboard.
 */
public interface Game {

    enum STATE {UNKNOWN, READY, IN_PROGRESS, SUSPENDED, COMPLETED}

    enum OFFER {DRAW, ABORT, REMATCH}

    interface GameListener {
        void onGameStateChange(Game source, STATE from, STATE to);
    }

    String getId();

    Chessboard getChessboard();

    Player getWhitePlayer();

    Player getBlackPlayer();

    Player getActivePlayer();

    Result getResult();

    PlayerOffer getWhiteLastOffer();

    PlayerOffer getBlackLastOffer();

    STATE getState();

    void ready(Player whitePlayer, Player blackPlayer, TimeCtrl timeCtrl);

    void registerGameListener(GameListener listener);

    void removeGameListener(GameListener listener);

    TimeCtrl getTimeControl();
}
