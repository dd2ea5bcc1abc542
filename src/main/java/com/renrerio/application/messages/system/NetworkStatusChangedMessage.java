/*
 * Payload message with a sender and an empty payload; its type alone carries the event.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;

public class NetworkStatusChangedMessage extends GenericMessage {

    public NetworkStatusChangedMessage(Object sender) {
        super(sender);
    }

}
