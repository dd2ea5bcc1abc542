/*
 * Payload message whose one entry records, as "true" or "false", whether the remote side left by
 * disconnecting.
 */
package com.renrerio.application.messages.system;

import com.renrerio.application.messages.GenericMessage;

public class RemoteLeftMessage extends GenericMessage {

    public static final String IS_DISCONNECT = "is_disconnect";

    public RemoteLeftMessage(Object source, boolean isDisconnect) {
        super(source);
        setPayloadValue(IS_DISCONNECT, String.valueOf(isDisconnect));
    }

    /**
     * Boolean.valueOf returns true only for "true", in any letter case, so a missing or other
     * value reads as false.
     */
    public boolean isDisconnected(){
        return Boolean.valueOf(getPayloadValue(IS_DISCONNECT));
    }
}
