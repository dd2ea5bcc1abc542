/*
 * Wraps one Google Play Games Invitation object in a public field, with nothing else added.
 */
package com.renrerio.application.messages.system;

import com.google.android.gms.games.multiplayer.Invitation;

public class InvitationReceivedMessage {

    public Invitation invitation;

    public InvitationReceivedMessage(Invitation invitation){
        this.invitation = invitation;
    }
}
