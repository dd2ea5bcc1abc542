// Stand-in for Play Games services' RoomConfig: how a client creates or joins a room of the in-memory Play Games
// server, and which of its listeners hear that room.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public final class RoomConfig {
    private final RoomUpdateListener roomUpdateListener;
    private RoomStatusUpdateListener roomStatusUpdateListener;
    private RealTimeMessageReceivedListener messageReceivedListener;
    private final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
    private int variant = Room.ROOM_VARIANT_DEFAULT;
    private Bundle autoMatchCriteria;
    private String invitationId;

    private RoomConfig(RoomUpdateListener roomUpdateListener) {
        this.roomUpdateListener = roomUpdateListener;
    }

    /**
     * Accepts a null listener, while the library rejects a missing RoomUpdateListener.
     */
    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return roomStatusUpdateListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return messageReceivedListener;
    }

    public String[] getInvitedPlayerIds() {
        return invitedPlayerIds.toArray(new String[0]);
    }

    public int getVariant() {
        return variant;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public static final class Builder {
        private final RoomConfig config;

        private Builder(RoomUpdateListener listener) {
            config = new RoomConfig(listener);
        }

        public Builder addPlayersToInvite(String... playerIds) {
            Collections.addAll(config.invitedPlayerIds, playerIds);
            return this;
        }

        /**
         * Stores any value, while the library accepts only ROOM_VARIANT_DEFAULT or a positive
         * variant.
         */
        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            config.autoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        /**
         * Returns the same object the builder keeps writing into, so later builder calls change an
         * already built config. The library builds a separate config.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
