package com.renrerio.services.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Signs the device's Play Games account in for MainService. It owns the API client, which exists from construction
 * on, and tells its listener on the main thread whether sign-in succeeded. It holds no Activity, so it starts no
 * sign-in resolution itself; a resolution result (RC_RESOLVE) forwarded by the activity is still handled.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    public static final int RC_RESOLVE = 9001;
    private static final String TAG = "GameHelper";

    private final GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;
    private boolean mDebugLog;
    private SignInFailureReason mSignInFailureReason;

    /**
     * Invitation the app was started with from Play Games, taken from the connection hint. No connection here
     * carries one, so it stays null.
     */
    public Invitation mInvitation;

    public GameHelper(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context, this, this).build();
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        mSignInFailureReason = null;
        connect();
    }

    public void connect() {
        debugLog("connect");
        mGoogleApiClient.connect();
    }

    public void reconnectClient() {
        debugLog("reconnectClient");
        mGoogleApiClient.reconnect();
    }

    /**
     * The listener is not told: a sign-out is not a failure to be retried.
     */
    public void signOut() {
        debugLog("signOut");
        mInvitation = null;
        mGoogleApiClient.disconnect();
    }

    public void disconnect() {
        debugLog("disconnect");
        mGoogleApiClient.disconnect();
    }

    /**
     * Game requests (gifts, wishes) are not received by this app, so there are none to clear.
     */
    public void clearRequests() {
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    /**
     * Only RC_RESOLVE is this helper's; the app's own request codes pass by.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        debugLog("onActivityResult :: resolution result " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            connect();
        } else {
            mSignInFailureReason = new SignInFailureReason(ConnectionResult.SIGN_IN_REQUIRED);
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mSignInFailureReason = null;
        mListener.onSignInSucceeded();
    }

    /**
     * A lost connection is reported with no sign-in error, so the listener may reconnect.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended :: cause " + cause);
        mListener.onSignInFailed();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed :: " + result);
        mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
        mListener.onSignInFailed();
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public static class SignInFailureReason {
        private final int mServiceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            mServiceErrorCode = serviceErrorCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(serviceErrorCode:" + GameHelperUtils.errorCodeToString(mServiceErrorCode) + ")";
        }
    }
}
