/*
 * Payload message describing a sign-in failure. It stores the reason's text under error_msg and
 * its service error code, as a decimal string, under error_code. The one-argument constructor
 * leaves the payload empty.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;
import com.renrerio.services.google.GameHelper;

public class LoginErrorMessage extends GenericMessage{

    public static final String ERROR_MSG_PAYLOAD_KEY = "error_msg";

    public LoginErrorMessage(Object sender) {
        super(sender);
    }

    public LoginErrorMessage(Object mainService, GameHelper.SignInFailureReason signInError) {
        super(mainService);
        setPayloadValue(ERROR_MSG_PAYLOAD_KEY, signInError.toString());
        setPayloadValue("error_code", "" +signInError.getServiceErrorCode());
    }

    int errorCode;

    /**
     * Parses error_code back to an int, so "4" gives 4. On a message built with the one-argument
     * constructor the key is absent, and Integer.valueOf throws NumberFormatException.
     */
    public int getErrorCode() {
        return Integer.valueOf(getPayloadValue("error_code"));
    }
}
