/*
 * Wraps a PlayerOffer together with the moment it was wrapped, which getOfferTime returns in epoch
 * milliseconds.
 */
package com.renrerio.application.messages.game;

import com.renrerio.game.PlayerOffer;

public class PlayerOfferMessage{

    private PlayerOffer offer;
    private long time;

    public PlayerOfferMessage(PlayerOffer offer){
        this.offer = offer;
        time = System.currentTimeMillis();
    }

    public PlayerOffer getOffer() {
        return offer;
    }

    public long getOfferTime() {
        return time;
    }
}
