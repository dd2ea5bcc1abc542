// Stand-in for Play Games services' Invitation: an invitation to a room of the in-memory Play Games server.
package com.google.android.gms.games.multiplayer;

public interface Invitation {
    String getInvitationId();

    Participant getInviter();

    int getVariant();
}
