/*
 * Pairs an Android Activity with one of six lifecycle stages, from CREATED through DESTROYED. The
 * stages follow the order of the Activity callbacks.
 */
package com.renrerio.application.messages.system;

import android.app.Activity;

public class ActivityStatusChangedMessage{

    public Activity source;
    public STATUS status;

    public enum STATUS{
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    public ActivityStatusChangedMessage(Activity source, STATUS status){
        this.source = source;
        this.status = status;
    }

}
