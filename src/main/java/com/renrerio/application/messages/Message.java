/*
 * Contract for messages that expose a sender, the whole payload as a string, and single payload
 * values looked up by key.
 */
package com.renrerio.application.messages;

public interface Message {

    public Object getSource();
    public String getPayload();
    public String  getPayloadValue(String payloadKey);

}
