/*
 * Turns a Play services connection result code into log text: two known codes get their name and
 * number, and any other code gets a generic message with its number.
 */
package com.renrerio.services.google;

import com.google.android.gms.common.ConnectionResult;

/**
 * Text for the connection error codes GameHelper reports.
 */
public class GameHelperUtils {

    public static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS(" + errorCode + ")";
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED(" + errorCode + ")";
            default:
                return "Unknown error code " + errorCode;
        }
    }
}
