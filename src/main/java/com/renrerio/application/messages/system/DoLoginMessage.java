/*
 * Payload message whose sender is an Activity. getSource narrows the return type so that callers
 * get the Activity without a cast of their own.
 */
package com.renrerio.application.messages.system;

import android.app.Activity;

import com.renrerio.application.messages.GenericMessage;

public class DoLoginMessage extends GenericMessage {

    public DoLoginMessage(Activity sender) {
        super(sender);
    }

    @Override
    public Activity getSource(){
        return (Activity)source;
    }
}
