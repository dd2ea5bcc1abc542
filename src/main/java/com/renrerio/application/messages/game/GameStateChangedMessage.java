/*
 * Payload message with a sender and an empty payload; its type alone carries the meaning.
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;

public class GameStateChangedMessage extends GenericMessage{

    public GameStateChangedMessage(Object source) {
        super(source);
    }
}
