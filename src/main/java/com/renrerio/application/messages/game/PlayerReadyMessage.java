/*
 * Payload message whose sender must be a Player; the payload starts out empty.
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;
import com.renrerio.game.Player;

public class PlayerReadyMessage extends GenericMessage{


    public PlayerReadyMessage(Player source) {
        super(source);
    }
}
