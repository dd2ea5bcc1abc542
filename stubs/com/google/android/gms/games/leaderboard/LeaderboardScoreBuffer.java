// Stand-in for Play Games services' LeaderboardScoreBuffer: scores loaded from the in-memory Play Games server.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
    public LeaderboardScoreBuffer(List<LeaderboardScore> rows) {
        super(rows);
    }
}
