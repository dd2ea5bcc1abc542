// Stand-in for Play Games services' InvitationBuffer: invitations loaded from the in-memory Play Games server.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class InvitationBuffer extends AbstractDataBuffer<Invitation> {
    public InvitationBuffer(List<Invitation> rows) {
        super(rows);
    }
}
