// Stand-in for Play Games services' Games: the API entry points, all served by the in-memory GamesServer.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final Players Players = GamesServer.SERVER;
    public static final Leaderboards Leaderboards = GamesServer.SERVER;
    public static final Achievements Achievements = GamesServer.SERVER;
    public static final Invitations Invitations = GamesServer.SERVER;
    public static final RealTimeMultiplayer RealTimeMultiplayer = GamesServer.SERVER;

    private Games() {
    }
}
