// Stand-in for Play Games services' AchievementBuffer: achievements loaded from the in-memory Play Games server.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
    public AchievementBuffer(List<Achievement> rows) {
        super(rows);
    }
}
