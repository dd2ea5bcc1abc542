// Stand-in for Play Games services' Achievement: an achievement the host declared to the in-memory server, with
// the signed-in player's state.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    int getState();
}
