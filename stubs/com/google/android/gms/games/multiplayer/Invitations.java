// Stand-in for Play Games services' Invitations API (served by the in-memory GamesServer).
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Declares only part of the library's Invitations interface.
 */
public interface Invitations {
    PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient);

    PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient, int sortOrder);

    void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener);

    interface LoadInvitationsResult extends Result, Releasable {
        InvitationBuffer getInvitations();
    }
}
