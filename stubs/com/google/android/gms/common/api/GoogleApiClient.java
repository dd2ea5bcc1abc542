// Stand-in for Google Play services' GoogleApiClient: a client of the in-memory Play Games server
// (com.google.android.gms.games.GamesServer). Each client signs in as one player: by default the device's
// account, named by the system property "gms.account" (default "Player"; empty means no account, and connecting
// fails with SIGN_IN_REQUIRED); Builder.setAccountName signs a client in as another player.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesServer;

public abstract class GoogleApiClient {

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    /** Connects later on the main looper, then calls ConnectionCallbacks.onConnected or onConnectionFailed. */
    public abstract void connect();

    public abstract void disconnect();

    public abstract void reconnect();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private String accountName = System.getProperty(GamesServer.ACCOUNT_PROPERTY, "Player");

        public Builder(Context context) {
            this(context, null, null);
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GamesServer.Client(accountName, callbacks, failedListener);
        }
    }
}
