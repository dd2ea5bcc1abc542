/*
 * Messages built on this class carry an optional sender object and a string-to-string payload map.
 * The payload can be filled key by key, handed in whole as a map, or parsed from JSON with one
 * shared Gson instance. getPayload turns the map back into JSON on every call. Subclasses keep
 * their keys as constants and set the values in their constructors.
 */
package com.renrerio.application.messages;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class GenericMessage implements Message{

    private static Gson gson = new Gson();
    /**
     * Being transient, the sender is left out when the message object itself is serialized, so
     * only the payload map travels as JSON.
     */
    protected transient Object source;
    protected Map<String, String> payload;

    public GenericMessage(Object source){
        this.source = source;
        payload = new HashMap<String, String>();
    }

    public GenericMessage(Object source, String payloadJSON){
        this.source = source;
        payload = gson.fromJson(payloadJSON, Map.class);
    }

    public GenericMessage(Object source, Map<String, String> payload){
        this.source = source;
        // The given map is stored by reference, so later changes the caller makes to it also show
        // in this message.
        this.payload = payload;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getPayload() {
        return gson.toJson(payload);
    }

    @Override
    public String getPayloadValue(String payloadKey) {
        return payload.get(payloadKey);
    }

    public void setPayloadValue(String key, String value){
        payload.put(key, value);
    }

    @Override
    public String toString() {
        // Prints only the sender's class name, not the sender itself, and then the payload as
        // JSON.
        return "GenericMessage{" +
                "source=" + (source != null ? source.getClass().getName() : "null") +
                ", payload=" + getPayload() +
                '}';
    }
}
