/*
 * Payload message holding only a game variant, stored under the key game_variant as a decimal
 * string such as "3".
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;

public class CreateQuickGameMessage extends GenericMessage {

    public static String GAME_VARIANT = "game_variant";

    public CreateQuickGameMessage(Object source, int gameVariant) {
        super(source);
        setPayloadValue(GAME_VARIANT, String.valueOf(gameVariant));
    }
}
