// Stand-in for Play Games services' Player: a player signed in to the in-memory Play Games server.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getName();

    Uri getHiResImageUri();

    Uri getIconImageUri();
}
