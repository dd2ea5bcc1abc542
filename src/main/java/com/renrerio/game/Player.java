/*
 * Declares a game participant with an id and a settable name. Its actions (ready, move, offer,
 * resign, exit, flag) each take a game id, and PlayerListener declares one callback for each
 * action. An offer callback receives a PlayerOffer instead of the source player.
 */
package com.renrerio.game;

public interface Player {
    public interface PlayerListener {
        public void onPlayerReady(Player source,String gameId);
        public void onPlayerMove(Player source,String gameId,com.renrerio.game.model.Move move);
        public void onPlayerOffer(PlayerOffer offer, String gameId);
        public void onPlayerResign(Player source,String gameId);
        public void onPlayerExit(Player source,String gameId);
        public void onPlayerFlag(Player source,String gameId);
    }
    public String getId();
    public String getName();
    public void setName(String name);
    public void ready(String gameId);
    public void move(String gameId,com.renrerio.game.model.Move move);
    public void offer(String gameId,Game.OFFER offer);
    public void resign(String gameId);
    public void exit(String gameId);
    public void flag(String gameId);
    public void registerPlayerListener(PlayerListener listener);
    public void removePlayerListener(PlayerListener listener);

}
