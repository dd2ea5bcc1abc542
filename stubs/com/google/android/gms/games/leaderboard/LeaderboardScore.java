// Stand-in for Play Games services' LeaderboardScore: a score and its tag as a client submitted it.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRawScore();

    String getScoreTag();

    Player getScoreHolder();
}
