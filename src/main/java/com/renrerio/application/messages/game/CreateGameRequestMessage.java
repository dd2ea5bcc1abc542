/*
 * Payload message carrying a remote player id and a game variant number. The variant is stored as
 * its decimal string, so variant 2 becomes "2" and readers must parse it back.
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;

public class CreateGameRequestMessage extends GenericMessage {

    public static String REMOTE_PLAYER = "remote_player";
    public static String GAME_VARIANT = "game_variant";

    public CreateGameRequestMessage(Object source, String remotePlayerId, int gameVariant) {
        super(source);
        setPayloadValue(REMOTE_PLAYER, remotePlayerId);
        setPayloadValue(GAME_VARIANT, String.valueOf(gameVariant));
    }

}
