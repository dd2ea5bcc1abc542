/*
 * Implements every PlayerListener callback as an empty method, so a listener can subclass it and
 * override only the events it handles, leaving the others ignored.
 */
package com.renrerio.game;

public class PlayerEventsAdapter implements Player.PlayerListener {
    @Override
    public void onPlayerMove(Player source, String gameId, com.renrerio.game.model.Move move) {

    }

    @Override
    public void onPlayerOffer(PlayerOffer offer, String gameId) {

    }

    @Override
    public void onPlayerResign(Player source, String gameId) {

    }

    @Override
    public void onPlayerExit(Player source, String gameId) {

    }

    @Override
    public void onPlayerFlag(Player source, String gameId) {

    }

    @Override
    public void onPlayerReady(Player source, String gameId) {

    }
}
