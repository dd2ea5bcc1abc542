/*
 * Turns each broadcast it receives into a NetworkStatusChangedMessage on the shared bus, so
 * NetworkService can check connectivity and fire the matching state trigger.
 */
package com.renrerio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.NetworkStatusChangedMessage;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        BusProvider.getInstance().post(new NetworkStatusChangedMessage(this));
    }
}
