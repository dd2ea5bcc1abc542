// Stand-in for Play Games services' PlayerBuffer: players loaded from the in-memory Play Games server.
package com.google.android.gms.games;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class PlayerBuffer extends AbstractDataBuffer<Player> {
    public PlayerBuffer(List<Player> rows) {
        super(rows);
    }
}
