// Stand-in for Play Games services' RealTimeMultiplayer API (served by the in-memory GamesServer). The intent of
// getSelectOpponentsIntent has the action GamesServer.ACTION_SELECT_OPPONENTS; whoever plays the picker answers it
// with RESULT_OK and a string list extra "players" holding the chosen player ids.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface RealTimeMultiplayer {
    void create(GoogleApiClient apiClient, RoomConfig config);

    void join(GoogleApiClient apiClient, RoomConfig config);

    void leave(GoogleApiClient apiClient, RoomUpdateListener listener, String roomId);

    void declineInvitation(GoogleApiClient apiClient, String invitationId);

    int sendReliableMessage(GoogleApiClient apiClient, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId);

    int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId, String recipientParticipantId);

    Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers, boolean allowAutomatch);

    interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }
}
