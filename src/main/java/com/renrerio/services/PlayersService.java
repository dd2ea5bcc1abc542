/*
 * Keeps the current player and a registry of players looked up by id.
 */
package com.renrerio.services;

import com.renrerio.game.Player;

public interface PlayersService {

    void setCurrentPlayer(Player currentPlayer);
    Player getCurrentPlayer();
    void registerPlayer(Player player);
    Player findPlayerById(String playerId);
}
