/*
 * Carries one integer game id in a public field.
 */
package com.renrerio.application.messages.system;

public class LoadGameMessage {

    public int gameId;

    public LoadGameMessage(int gameId) {
        this.gameId = gameId;
    }
}
