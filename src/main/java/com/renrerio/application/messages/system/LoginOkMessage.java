/*
 * Payload message with an empty payload. PLAYER_PAYLOAD_KEY names the key playerId, which the
 * constructor itself never sets.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;

public class LoginOkMessage extends GenericMessage{

    public static final String PLAYER_PAYLOAD_KEY = "playerId";

    public LoginOkMessage(Object sender) {
        super(sender);
    }
}
