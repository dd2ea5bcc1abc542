/*
 * Carries one package-private flag that says whether the game was won.
 */
package com.renrerio.application.messages.game;

public class GameFinishedMessage {

    boolean isWon;

    public GameFinishedMessage(boolean isWon){
        this.isWon = isWon;
    }
}
