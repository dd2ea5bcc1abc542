/*
 * Bundles a Game.OFFER with the player who made it and a timestamp, the form in which
 * onPlayerOffer receives offers; toString lists all three fields.
 */
package com.renrerio.game;

public class PlayerOffer {
    public Game.OFFER offer;
    public Player player;
    public long timestamp;

    public PlayerOffer(Game.OFFER offer, Player player, long timestamp) {
        this.offer = offer;
        this.player = player;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "PlayerOffer{" +
                "offer=" + offer +
                ", player=" + player +
                ", timestamp=" + timestamp +
                '}';
    }
}
