package com.renrerio.application;

/**
 * Lists the events fired into ApplicationState's machine to move between StateType values.
 */
public enum Trigger {
	STARTED
	, NETWORK_DOWN
	, NETWORK_UP
	, SIGN_IN_OK
	, SIGN_IN_ERROR
	, SIGNED_OUT
	, ROOM_CREATED
	, ROOM_LEFT
	, REMOTE_JOINED
	, GAME_ACCEPTED
	, REMOTE_DISCONNECTED
}
