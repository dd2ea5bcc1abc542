/*
 * Outgoing byte payload with a flag choosing reliable delivery, a creation time in epoch
 * milliseconds, and an integer token.
 */
package com.renrerio.application.messages.game;

import java.util.Arrays;

public class NetworkSendMessage {

    public byte[] networkData;
    public boolean reliable;
    public long timestamp;
    public int token;

    public NetworkSendMessage(byte[] data, boolean reliable){
        this.networkData = data;
        this.reliable = reliable;
        timestamp = System.currentTimeMillis();
        // The token starts at -1. It is a public field, and the constructor never gives it any
        // other value.
        token = -1;
    }

    @Override
    public String toString() {
        return "NetworkSendMessage{" +
                "networkData=" + Arrays.toString(networkData) +
                ", timestamp=" + timestamp +
                ", token=" + token +
                ", reliable=" + reliable +
                '}';
    }
}
