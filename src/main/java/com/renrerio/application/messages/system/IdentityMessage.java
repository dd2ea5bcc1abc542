/*
 * Pairs an OnlinePlayer with a Color. The color is a public field, so it can be changed after
 * construction. toString relies on the player's and the color's own toString methods.
 */
package com.renrerio.application.messages.system;

import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlinePlayer;

public class IdentityMessage {

    public OnlinePlayer player;
    public Color color;

    public IdentityMessage(OnlinePlayer player){
        this.player = player;
        color = Color.BLACK; // initial default color
    }

    @Override
    public String toString() {
        return "IdentityMessage{" +
                "player=" + player +
                ", color=" + color +
                '}';
    }
}
