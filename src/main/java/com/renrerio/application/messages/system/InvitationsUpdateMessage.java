/*
 * Carries an invitation count in one public int field.
 */
package com.renrerio.application.messages.system;

public class InvitationsUpdateMessage {
    public int count;
    public InvitationsUpdateMessage(int invitationsCount){
        count = invitationsCount;
    }
}
