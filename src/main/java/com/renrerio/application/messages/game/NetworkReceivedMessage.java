/*
 * Wraps raw bytes that came from the sender named by sourceId, stamped with the local time of
 * construction in epoch milliseconds. toString lists the bytes as signed decimal numbers and
 * leaves out the timestamp.
 */
package com.renrerio.application.messages.game;

import java.util.Arrays;

public class NetworkReceivedMessage {

    public byte[] networkData;
    public String sourceId;
    public long timestamp;

    public NetworkReceivedMessage(String sourceId, byte[] data){
        this.sourceId = sourceId;
        // The array is stored, not copied, so later changes by the caller show here too.
        this.networkData = data;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "NetworkReceivedMessage{" +
                "networkData=" + Arrays.toString(networkData) +
                ", sourceId='" + sourceId + '\'' +
                '}';
    }
}
