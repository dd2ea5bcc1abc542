/*
 * Carries one of three remote status values: disconnected, connected or not responding.
 */
package com.renrerio.application.messages.game;

public class RemoteStatusChangedMessage {

    public STATUS status;

    public enum STATUS{
        DISCONNECTED,
        CONNECTED,
        NOT_RESPONDING
    }

    public RemoteStatusChangedMessage(STATUS status){

        this.status = status;
    }
}
