/*
 * Payload message with one entry: the invitation id under invitation_id, the same key string that
 * JoinGameRequestMessage uses.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;

public class DeclineInvitationMessage extends GenericMessage {

    public static final String INVITATION_ID = "invitation_id";

    public DeclineInvitationMessage(Object source, String invitationId){
        super(source);
        setPayloadValue(INVITATION_ID, invitationId);
    }
}
