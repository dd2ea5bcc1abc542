// Stand-in for Play Games services' RealTimeMessageReceivedListener: called on the main thread.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
