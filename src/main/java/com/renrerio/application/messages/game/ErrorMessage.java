/*
 * Payload message with a single entry, keyed "error", that holds the given text.
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;

public class ErrorMessage extends GenericMessage{

    public static final String ERROR = "error";

    public ErrorMessage(Object source, String message) {
        super(source);
        setPayloadValue(ERROR, message);
    }
}
