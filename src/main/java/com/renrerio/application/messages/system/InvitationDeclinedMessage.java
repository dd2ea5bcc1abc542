/*
 * Carries the id string of the remote side in one public field.
 */
package com.renrerio.application.messages.system;

public class InvitationDeclinedMessage {
    public String remoteId;
    public InvitationDeclinedMessage(String remoteId){
        this.remoteId = remoteId;
    }
}
