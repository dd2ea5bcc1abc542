/*
 * Payload message with an invitation id, a remote player id and a game variant, the variant
 * written as its decimal string, so "4" must be parsed back to 4. REMOTE_PLAYER and GAME_VARIANT
 * hold the same strings as in CreateGameRequestMessage, so a reader can pull those values by one
 * key from either message.
 */
package com.renrerio.application.messages.game;

import com.renrerio.application.messages.GenericMessage;

public class JoinGameRequestMessage extends GenericMessage {

    public static String REMOTE_PLAYER = "remote_player";
    public static String INVITATION_ID = "invitation_id";
    public static String GAME_VARIANT = "game_variant";

    public JoinGameRequestMessage(Object source, String invitationId, String remotePlayerId, int gameVariant) {
        super(source);
        setPayloadValue(INVITATION_ID, invitationId);
        setPayloadValue(GAME_VARIANT, String.valueOf(gameVariant));
        setPayloadValue(REMOTE_PLAYER, remotePlayerId);
    }
}
