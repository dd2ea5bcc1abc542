/*
 * Payload message with an Activity as sender and an empty payload. Unlike DoLoginMessage, its
 * getSource still returns Object.
 */
package com.renrerio.application.messages.system;

import android.app.Activity;

import com.renrerio.application.messages.GenericMessage;

public class DoLogoutMessage extends GenericMessage {

    public DoLogoutMessage(Activity sender) {
        super(sender);
    }
}
