/*
 * Contract for tracking network connections by player id, with lookup, registration, and removal
 * by connection or by id.
 */
package com.renrerio.services;

import com.renrerio.game.network.Connection;

public interface ConnectionsService {

	Connection findConnectionByPlayerId(String playerId);

	void removeConnection(Connection connection);

	void registerConnection(String playerId, Connection connection);

	void removeConnection(String playerId);

}
