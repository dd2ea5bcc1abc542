/*
 * Carries one chat text string in a public field and nothing else.
 */
package com.renrerio.application.messages.game;

public class SendChatMessage {

    public String text;

    public SendChatMessage(String text){
        this.text = text;
    }
}
