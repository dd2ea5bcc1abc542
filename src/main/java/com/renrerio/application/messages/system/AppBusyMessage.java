/*
 * Carries one public flag that says whether the app is busy.
 */
package com.renrerio.application.messages.system;

public class AppBusyMessage {

    public boolean busy;

    public AppBusyMessage(boolean value){
        busy = value;
    }
}
