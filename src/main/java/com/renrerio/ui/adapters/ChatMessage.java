/*
 * Holds one chat line: the sending online player and its text.
 */
package com.renrerio.ui.adapters;

import com.renrerio.game.network.OnlinePlayer;

public class ChatMessage {
	public OnlinePlayer player;
	public String message;
}
