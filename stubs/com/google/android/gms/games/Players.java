// Stand-in for Play Games services' Players API (served by the in-memory GamesServer).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Declares only part of the library's Players interface.
 */
public interface Players {
    PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId);

    Player getCurrentPlayer(GoogleApiClient apiClient);

    String getCurrentPlayerId(GoogleApiClient apiClient);

    interface LoadPlayersResult extends Result, Releasable {
        PlayerBuffer getPlayers();
    }
}
