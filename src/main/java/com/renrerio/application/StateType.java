package com.renrerio.application;

/**
 * Lists the states of ApplicationState's session machine, from startup to game.
 */
public enum StateType {
	UNKNOWN
	, NETWORK_OFF
	, OFFLINE
	, ONLINE
	, WAITING_IN_GAME_ROOM
	, GAME_ROOM_CONNECTED
	, GAME_IN_PROGRESS
	;
}
