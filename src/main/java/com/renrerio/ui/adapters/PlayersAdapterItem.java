/*
 * Pairs an online player with when that player was last seen.
 */
package com.renrerio.ui.adapters;

import com.renrerio.game.network.OnlinePlayer;

public class PlayersAdapterItem {

    public OnlinePlayer player;
    public Long lastSeenTimestamp;
}
