/*
 * Payload message with one entry: the remote player id under remote_player, the same key string
 * the game request messages use.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;

public class RemoteIdentityMessage extends GenericMessage {

    public static String REMOTE_PLAYER = "remote_player";

    public RemoteIdentityMessage(Object source, String remotePlayerId) {
        super(source);
        setPayloadValue(REMOTE_PLAYER, remotePlayerId);
    }
}
