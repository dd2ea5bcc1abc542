// Stand-in for Play Games services' Room: a snapshot of a room of the in-memory Play Games server, taken when
// the callback that carries it was raised.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public interface Room {
    int ROOM_VARIANT_DEFAULT = -1;
    int ROOM_STATUS_INVITING = 0;
    int ROOM_STATUS_AUTO_MATCHING = 1;
    int ROOM_STATUS_CONNECTING = 2;
    int ROOM_STATUS_ACTIVE = 3;

    String getRoomId();

    int getStatus();

    String getCreatorId();

    ArrayList<String> getParticipantIds();

    Participant getParticipant(String participantId);

    String getParticipantId(String playerId);

    ArrayList<Participant> getParticipants();
}
