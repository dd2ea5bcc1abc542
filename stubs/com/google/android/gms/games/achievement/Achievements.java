// Stand-in for Play Games services' Achievements API (served by the in-memory GamesServer).
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;

/**
 * Declares only part of the library's Achievements interface.
 */
public interface Achievements {
    PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload);

    void increment(GoogleApiClient apiClient, String id, int numSteps);

    interface LoadAchievementsResult extends Result, Releasable {
        AchievementBuffer getAchievements();
    }
}
