/*
 * Links this client to a remote peer: connect by player id, exchange raw byte messages through
 * registered callbacks, and close when finished.
 */
package com.renrerio.game.network;

public interface Connection {
    void connect(String playerId);

    String getDestinationId();

    interface ConnectionMessageCallback {
        void onMessageReceived(Connection source, byte[] message);
    }

    void registerConnectionMessageCallback(ConnectionMessageCallback callback);
    void removeConnectionMessageCallback(ConnectionMessageCallback callback);
    void sendMessage(byte[] message);
    void close();
}
