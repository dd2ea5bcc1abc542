/*
 * Carries no data; an instance signals the event by its type alone.
 */
package com.renrerio.application.messages.system;

public class StopEngineMessage {

    public StopEngineMessage(){
    }
}
