/*
 * Drives an online game session through a stateless4j machine over StateType and Trigger, and
 * keeps the session data: room, local and remote IdentityMessage, both readiness flags and the
 * OnlineGame. Public methods react to sign-in, room and player events. They update this data and
 * then fire a trigger. Entry actions post a StateChangedMessage carrying the state that exit
 * actions recorded as left. setOnlineGame must come before the room and player methods, since they
 * dereference onlineGame. The handshake runs in order: gameRoomConnected posts the local identity;
 * onRemoteIdentityMessage settles colors and fires REMOTE_JOINED; GAME_ACCEPTED fires once both
 * sides are ready.
 */
package com.renrerio.application;

import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.application.messages.game.PlayerOfferMessage;
import com.renrerio.application.messages.game.PlayerReadyMessage;
import com.renrerio.application.messages.system.IdentityMessage;
import com.renrerio.application.messages.system.StateChangedMessage;
import com.renrerio.game.Game;
import com.renrerio.game.Player;
import com.renrerio.game.PlayerEventsAdapter;
import com.renrerio.game.PlayerOffer;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.LogService;
import com.renrerio.util.Utils;
import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.google.android.gms.games.multiplayer.realtime.Room;

public class ApplicationState {
	private static LogService LOG = AndroidServices.Logs.createLog("ApplicationState");
	/**
	 * stateless4j runs the old state's exit action before the new state's entry action, so a
	 * posted message carries the state just left.
	 */
	private StateType previousState;
	private StateMachine<StateType, Trigger> stateMachine;
	private OnlineGame onlineGame;
	private RemotePlayerListener remotePlayerListener;
	private Room gameRoom;
	private Trigger stateTrigger;
	private IdentityMessage remoteIdentity;
	private IdentityMessage localIdentity;
	private boolean remotePlayerReady;
	private boolean localPlayerReady;

	protected ApplicationState() {
		// The machine starts in UNKNOWN; STARTED or NETWORK_UP moves it out.
		stateMachine = new StateMachine<StateType, Trigger>(StateType.UNKNOWN, config());
		remotePlayerListener = new RemotePlayerListener();
	}
	
	public StateType getState() {
		return stateMachine.getState();
	}
	
	public StateType getPreviousState() {
		return previousState;
	}
	
	public Trigger getStateTrigger() {
		return stateTrigger;
	}
	
	public void signInOk() {
		// ONLINE ignores SIGN_IN_OK, so a message with a null trigger is posted instead to let
		// subscribers refresh. localIdentity is built after this, so synchronous subscribers of
		// the entry message still see the earlier identity, or null on the first sign-in.
		if (stateMachine.getState() != StateType.ONLINE)
			stateMachine.fire(Trigger.SIGN_IN_OK);
		else 
			BusProvider.getInstance().post(new StateChangedMessage(previousState, null));
		localIdentity = new IdentityMessage((OnlinePlayer) AndroidServices.Players.getCurrentPlayer());
	}
	
	public void remotePlayerJoined(OnlinePlayer remotePlayer) {
		onlineGame.config.withRemotePlayer(remotePlayer);
		// The listener routes the remote player's ready and offer events into this object.
		// REMOTE_JOINED is permitted only from WAITING_IN_GAME_ROOM.
		remotePlayer.registerPlayerListener(remotePlayerListener);
		stateTrigger = Trigger.REMOTE_JOINED;
		stateMachine.fire(Trigger.REMOTE_JOINED);
	}
	
	public void remotePlayerDisconnected() {
		// cleanup runs before the fire, so subscribers of the ONLINE entry message see the session
		// already cleared.
		if (onlineGame.getState() == Game.STATE.IN_PROGRESS) {
			onlineGame.config.remotePlayer.exit(onlineGame.gameId);
		}
		cleanup();
		stateTrigger = Trigger.REMOTE_DISCONNECTED;
		stateMachine.fire(Trigger.REMOTE_DISCONNECTED);
	}

	public void gameRoomCreated(Room createdRoom) {
		gameRoom = createdRoom;
		stateTrigger = Trigger.ROOM_CREATED;
		stateMachine.fire(Trigger.ROOM_CREATED);
	}
	
	public void gameRoomConnected(Room room) {
		// No trigger fires here; the state changes only when the remote identity arrives.
		gameRoom = room;
		sendIdentityMessage();
	}

	public void onRemoteIdentityMessage(IdentityMessage msg) {
		LOG.debug("onRemoteIdentityMessage :: "+msg);
		remoteIdentity = msg;
		// If both sides picked the same color, the smaller player id takes black. For ids "a"
		// (local) and "b" (remote), "a".compareTo("b") < 0 gives local BLACK and remote WHITE. On
		// the other device the roles swap, so it reaches the same split.
		if (localIdentity.color == remoteIdentity.color) {
			if (localIdentity.player.getId().compareTo(remoteIdentity.player.getId())<0) {
				localIdentity.color = Color.BLACK;
				remoteIdentity.color = Color.WHITE;
			}
			else {
				localIdentity.color = Color.WHITE;
				remoteIdentity.color = Color.BLACK;
			}
		}
		onlineGame.config.withRemotePlayer(remoteIdentity.player);
		onlineGame.config.withWhitePlayer((localIdentity.color == Color.WHITE) ? localIdentity.player : remoteIdentity.player);
		onlineGame.config.withBlackPlayer((localIdentity.color == Color.BLACK) ? localIdentity.player : remoteIdentity.player);
		
		remotePlayerJoined(remoteIdentity.player);
	}

	/**
	 * Needs the remote identity first. Whichever comes second, this call or the remote
	 * onPlayerReady, fires GAME_ACCEPTED. Accepting again once the game is in progress changes
	 * nothing.
	 */
	public void gameAccepted() {
		if (remoteIdentity != null) {
			if (stateMachine.getState() == StateType.GAME_IN_PROGRESS)
				return;
			// ready() runs on every call made before GAME_IN_PROGRESS, not just the first.
			onlineGame.ready();
			localPlayerReady = true;
			if (remotePlayerReady) {
				stateMachine.fire(Trigger.GAME_ACCEPTED);
			}
			else {
				LOG.debug("Waiting for remote player to accept the game...");
			}
		}
		else {
			BusProvider.getInstance().post(new ErrorMessage(this, "No game!"));
		}
	}

	public void leaveRoom() {
		cleanup();
		stateMachine.fire(Trigger.ROOM_LEFT);
	}
	
	/**
	 * This detaches the listener, so late events from the old remote cannot set remotePlayerReady
	 * for the next room. localIdentity and onlineGame are kept.
	 */
	private void cleanup() {
		gameRoom = null;
		localPlayerReady = false;
		remotePlayerReady = false;
		remoteIdentity = null;
		if (onlineGame.config.remotePlayer!=null)
			onlineGame.config.remotePlayer.removePlayerListener(remotePlayerListener);
		onlineGame.config.withRemotePlayer(null);
	}
	
	public StateMachine<StateType, Trigger> getStateMachine() {
		return stateMachine;
	}

	public OnlineGame getOnlineGame() {
		return onlineGame;
	}
	
	public void setOnlineGame(OnlineGame onlineGame) {
		this.onlineGame = onlineGame;
	}

	private Action createAction(final Trigger trigger) {
		// The returned action runs on entry: it records the trigger it captured as the last one and
		// posts it.
		return new Action() {
			public void doIt() {
				stateTrigger = trigger;
				StateChangedMessage msg = new StateChangedMessage(previousState, trigger);
				LOG.debug("State bus message :"+msg.toString());
				BusProvider.getInstance().post(msg);
			};
		};
	}
	
	/**
	 * Used as each state's exit action, so previousState always names the state being left.
	 */
	private Action createOldStateAction(final StateType oldState) {
		return new Action() {
			public void doIt() {
				previousState = oldState;
			};
		};
	}
	
	/**
	 * With a known remote identity, this takes the opposite color. Without one, it flips its own
	 * previous color: BLACK becomes WHITE. This needs signInOk to have built localIdentity.
	 */
	private void sendIdentityMessage() {
		if (remoteIdentity != null) {
			localIdentity.color = (remoteIdentity.color == Color.BLACK) ? Color.WHITE : Color.BLACK;
		}
		else {
			localIdentity.color = (localIdentity.color == Color.BLACK) ? Color.WHITE : Color.BLACK;
		}
		LOG.debug("sendIdentityMessage :: "+localIdentity);
		BusProvider.getInstance().post(localIdentity);
	}
	
	
	public Room getRoom() {
		return gameRoom;
	}
	
	public void setRoom(Room room) {
		gameRoom = room;
	}
	
	/**
	 * Raw triggers such as STARTED, NETWORK_UP and NETWORK_DOWN come in through here.
	 */
	public void fire(Trigger trig) {
		stateMachine.fire(trig);
	}
	
	private StateMachineConfig<StateType, Trigger> config() {
		StateMachineConfig<StateType, Trigger> stmConfig = new StateMachineConfig<StateType, Trigger>();

		// NETWORK_OFF's entry action always posts NETWORK_DOWN, even when it was entered through
		// STARTED.
		stmConfig.configure(StateType.UNKNOWN)
				.permit(Trigger.STARTED, StateType.NETWORK_OFF)
				.permit(Trigger.NETWORK_UP, StateType.OFFLINE)
				.onEntry(createAction(Trigger.STARTED));

		stmConfig.configure(StateType.NETWORK_OFF)
				.permit(Trigger.NETWORK_UP, StateType.OFFLINE)
				.ignore(Trigger.NETWORK_DOWN)
				.ignore(Trigger.ROOM_LEFT)
				.onExit(createOldStateAction(StateType.NETWORK_OFF))
				.onEntry(createAction(Trigger.NETWORK_DOWN));

		// SIGN_IN_ERROR re-enters OFFLINE and runs the exit action, but no onEntryFrom matches it,
		// so nothing is posted.
		stmConfig.configure(StateType.OFFLINE)
				.onExit(createOldStateAction(StateType.OFFLINE))
				.permitReentry(Trigger.SIGN_IN_ERROR)
				.permit(Trigger.NETWORK_DOWN, StateType.NETWORK_OFF)
				.permit(Trigger.SIGN_IN_OK, StateType.ONLINE)
				.ignore(Trigger.NETWORK_UP)
				.ignore(Trigger.SIGNED_OUT)
				.onEntryFrom(Trigger.SIGNED_OUT, createAction(Trigger.SIGNED_OUT))
				.onEntryFrom(Trigger.NETWORK_UP, createAction(Trigger.NETWORK_UP))
				;
				

			// ROOM_LEFT and REMOTE_DISCONNECTED are ignored while already ONLINE. Arriving through
			// them from a room state posts a message.
			stmConfig.configure(StateType.ONLINE)
				.onExit(createOldStateAction(StateType.ONLINE))
				.ignore(Trigger.NETWORK_UP)
				.ignore(Trigger.SIGN_IN_OK)
				.ignore(Trigger.ROOM_LEFT)
				.ignore(Trigger.REMOTE_DISCONNECTED)
				.permit(Trigger.NETWORK_DOWN, StateType.NETWORK_OFF)
				.permit(Trigger.SIGNED_OUT, StateType.OFFLINE)
				.permit(Trigger.ROOM_CREATED, StateType.WAITING_IN_GAME_ROOM)
				.onEntryFrom(Trigger.ROOM_LEFT, createAction(Trigger.ROOM_LEFT))
				.onEntryFrom(Trigger.REMOTE_DISCONNECTED, createAction(Trigger.REMOTE_DISCONNECTED))
				.onEntryFrom(Trigger.SIGN_IN_OK, createAction(Trigger.SIGN_IN_OK))
				;

		stmConfig.configure(StateType.WAITING_IN_GAME_ROOM)
				.onExit(createOldStateAction(StateType.WAITING_IN_GAME_ROOM))
				.ignore(Trigger.NETWORK_UP)
				.permit(Trigger.NETWORK_DOWN, StateType.NETWORK_OFF)
				.permit(Trigger.REMOTE_DISCONNECTED, StateType.ONLINE)
				.permit(Trigger.REMOTE_JOINED, StateType.GAME_ROOM_CONNECTED)
				.permit(Trigger.ROOM_LEFT, StateType.ONLINE)
				.onEntryFrom(Trigger.ROOM_CREATED, createAction(Trigger.ROOM_CREATED))
				;

		// This is the only state that permits GAME_ACCEPTED; any room state falls back to ONLINE
		// on ROOM_LEFT or REMOTE_DISCONNECTED.
		stmConfig.configure(StateType.GAME_ROOM_CONNECTED)
				.onExit(createOldStateAction(StateType.GAME_ROOM_CONNECTED))
				.ignore(Trigger.NETWORK_UP)
				.permit(Trigger.NETWORK_DOWN, StateType.NETWORK_OFF)
				.permit(Trigger.GAME_ACCEPTED, StateType.GAME_IN_PROGRESS)
				.permit(Trigger.ROOM_LEFT, StateType.ONLINE)
				.permit(Trigger.REMOTE_DISCONNECTED, StateType.ONLINE)
				.onEntryFrom(Trigger.REMOTE_JOINED, createAction(Trigger.REMOTE_JOINED))
				;

		stmConfig.configure(StateType.GAME_IN_PROGRESS)
				.onExit(createOldStateAction(StateType.GAME_IN_PROGRESS))
				.ignore(Trigger.NETWORK_UP)
				.permit(Trigger.NETWORK_DOWN, StateType.NETWORK_OFF)
				.permit(Trigger.ROOM_LEFT, StateType.ONLINE)
				.permit(Trigger.REMOTE_DISCONNECTED, StateType.ONLINE)
				.onEntryFrom(Trigger.GAME_ACCEPTED, createAction(Trigger.GAME_ACCEPTED))
				;
		
		return stmConfig;
	}
	
	/**
	 * This mirrors gameAccepted. If the remote is ready first, a PlayerReadyMessage is posted; if
	 * local is already ready, GAME_ACCEPTED fires unless the game is in progress.
	 */
	class RemotePlayerListener extends PlayerEventsAdapter {
		public void onPlayerReady(Player source, String gameId) {
			LOG.debug("Remote player "+source.getName()+" is ready!");
			remotePlayerReady = true;
			if (localPlayerReady) {
				if (stateMachine.getState() != StateType.GAME_IN_PROGRESS)
					stateMachine.fire(Trigger.GAME_ACCEPTED);
			}
			else {
				BusProvider.getInstance().post(new PlayerReadyMessage(source));
			}
		}

		@Override
		public void onPlayerOffer(PlayerOffer offer, String gameId) {
			LOG.debug("onPlayerOffer :: "+offer.toString());
			BusProvider.getInstance().post(new PlayerOfferMessage(offer));
		}
	};
	

	@Override
	public String toString() {
		return "State{" +
				"previousState=" + previousState +
				", stateMachine=" + stateMachine +
				", onlineGame=" + onlineGame +
				", gameRoom=" + Utils.roomToString(gameRoom) +
				", remoteIdentity=" + remoteIdentity +
				", localIdentity=" + localIdentity +
				'}';
	}
}
