/*
 * Wraps an Android AsyncTask together with a flag that says whether that task uses the internet.
 */
package com.renrerio.application.messages.system;

import android.os.AsyncTask;

public class TaskMessage {

    public AsyncTask task;
    public boolean isUsingInternet;

    public TaskMessage(AsyncTask task, boolean isInternet){
        this.task = task;
        this.isUsingInternet  = isInternet;
    }
}
