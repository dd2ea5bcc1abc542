// Stand-in for Play Games services' Leaderboards API (served by the in-memory GamesServer).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Declares only part of the library's Leaderboards interface.
 */
public interface Leaderboards {
    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag);

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag);

    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload);

    PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    interface LoadScoresResult extends Result, Releasable {
        LeaderboardScoreBuffer getScores();
    }

    /**
     * Empty here, while the library's result also carries the submitted score data.
     */
    interface SubmitScoreResult extends Result {
    }
}
