/*
 * Carries the id string of an invitation in one public field.
 */
package com.renrerio.application.messages.system;

public class InvitationRemovedMessage {

    public String invitationId;

    public InvitationRemovedMessage(String invitationId){
        this.invitationId = invitationId;
    }
}
