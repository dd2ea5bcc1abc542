/*
 * Carries one chat text string in a public field and nothing else.
 */
package com.renrerio.application.messages.game;

public class ChatReceivedMessage {
    public String text;

    public ChatReceivedMessage(String text){
        this.text = text;
    }
}
