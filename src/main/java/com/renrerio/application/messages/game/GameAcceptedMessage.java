/*
 * Carries no data at all; only the type of an instance tells what happened.
 */
package com.renrerio.application.messages.game;

public class GameAcceptedMessage{
    public GameAcceptedMessage(){
    }
}
