/*
 * Keeps an in-memory registry of players keyed by id, plus one current-player slot that is set and
 * read apart from the registry.
 */
package com.renrerio.services.impl;

import com.renrerio.game.Player;
import com.renrerio.services.PlayersService;

import java.util.HashMap;
import java.util.Map;

public class PlayersServiceImpl implements PlayersService {

	public Player currentPlayer;
	
	protected Map<String, Player> players;

	public PlayersServiceImpl() {
		this.players = new HashMap<String, Player>();
	}

	@Override
	public Player findPlayerById(String playerId) {
		// Returns null for an id that was never registered.
		return players.get(playerId);
	}

	@Override
	public void registerPlayer(Player player) {
		// an already registered player keeps its existing instance
		if (players.get(player.getId()) == null)
			players.put(player.getId(), player);
	}

	@Override
	public Player getCurrentPlayer() {
		return currentPlayer;
	}
	
	@Override
	public void setCurrentPlayer(Player currentPlayer) {
		// Prints the new value before storing it; passing null empties the slot.
		System.out.println("set " + currentPlayer);
		this.currentPlayer = currentPlayer;
	}

}
