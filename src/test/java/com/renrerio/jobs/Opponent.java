/*
 * Acts as the second player in job tests, with its own signed-in client, room and OnlineGame. The
 * constructor signs in and listens for invitations. quickGame or invite creates a room, and join
 * accepts an invitation. When the room connects, onRoomConnected records the other participant as
 * the destination and sends this side's identity. When the peer's identity arrives,
 * onRealTimeMessageReceived fills in the game's players, time control and variant, which accept
 * then starts. send, sendMessage and leave read room, so they need one of the room callbacks
 * first. Game data goes out through OnlinePlayer calls with the game's id and comes in through the
 * registered callbacks.
 */
package com.renrerio.jobs;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.gson.Gson;
import com.renrerio.R;
import com.renrerio.application.messages.system.IdentityMessage;
import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.network.Connection;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlineGameConfig;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.start.Host;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The other player of a job test: a second Play Games stand-in client signed in as its own account, playing through the
 * project's OnlineGame and OnlineGameProtocol over a Connection on its room. It speaks NetworkService's wire format:
 * first byte 11 identity (JSON), 7 chat, 12 ping, 13 pong; any other first byte is game data. Like the app, it claims
 * a colour (field claim) on connecting and settles a clash as ApplicationState does (the lower id takes black).
 */
public class Opponent implements Connection, RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener,
        OnInvitationReceivedListener {
    public final GoogleApiClient client;
    public final OnlinePlayer player;
    public final OnlineGame game;
    /**
     * The colour sent in this side's identity. A test sets it before the room connects to choose a
     * side.
     */
    public Color claim = Color.BLACK;
    /**
     * Set by onRoomCreated, onJoinedRoom and onRoomConnected, and read by every send.
     */
    public Room room;
    /**
     * True from onRoomConnected until onLeftRoom.
     */
    public boolean connected;
    /** Its room heard the invited player decline, or the other player leave. */
    public boolean declined, peerLeft;
    /**
     * The last identity received from the peer.
     */
    public IdentityMessage remote;
    public final List<Invitation> invitations = new ArrayList<>();
    public final List<String> chats = new ArrayList<>();
    private final String leaderboard;
    /**
     * Comes from create or from the accepted invitation, and picks the time control when the
     * peer's identity arrives.
     */
    private int variant;
    /**
     * The other participant's id: set by connect, cleared by close, and the recipient of every
     * message.
     */
    private String remoteId;
    /**
     * Receivers of game data, which are the messages whose first byte is none of the system types.
     */
    private final List<ConnectionMessageCallback> callbacks = new ArrayList<>();

    /** Signs the account in to the stand-in server (the host only runs the looper) and listens for invitations. */
    public Opponent(Host host, String account) throws Exception {
        leaderboard = RuntimeEnvironment.getApplication().getString(R.string.leaderboard_time);
        client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).setAccountName(account).build();
        client.connect();
        // Runs the host's looper for up to 5 s until the sign-in completes, since the player id is
        // read right after.
        host.idleUntil(client::isConnected, 5000);
        // The player's id is the server's id for this account, and its name is the account string.
        player = new OnlinePlayer(Games.Players.getCurrentPlayerId(client), account);
        game = new OnlineGame(new OnlineGameConfig().setConnection(this).withGameId("1").withLocalPlayer(player));
        Games.Invitations.registerInvitationListener(client, this);
    }

    /** A score on the ratings leaderboard, its tag as the app writes it: blitz_bullet_standard_country_wins_losses_draws. */
    public void submitScore(int blitz, int bullet, int standard, String country) {
        // The score value is the current time in ms, and the ratings travel only in the tag, with
        // zero wins, losses and draws. For example, (1600, 1500, 1400, "US") gives the tag
        // 1600_1500_1400_US_0_0_0.
        Games.Leaderboards.submitScore(client, leaderboard, System.currentTimeMillis(),
                blitz + "_" + bullet + "_" + standard + "_" + country + "_0_0_0");
    }

    public void quickGame(int variant) {
        // Auto-match with exactly one opponent and no exclusive role mask.
        create(RoomConfig.builder(this).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)), variant);
    }

    public void invite(String playerId, int variant) {
        create(RoomConfig.builder(this).addPlayersToInvite(playerId), variant);
    }

    public void join(Invitation invitation) {
        // Keeps the inviter's variant, so the time control set later matches the app's game.
        variant = invitation.getVariant();
        Games.RealTimeMultiplayer.join(client, RoomConfig.builder(this).setRoomStatusUpdateListener(this).setMessageReceivedListener(this)
                .setInvitationIdToAccept(invitation.getInvitationId()).build());
    }

    public void decline(Invitation invitation) {
        // Dropped from the local list at once, not left to wait for an onInvitationRemoved
        // callback.
        invitations.remove(invitation);
        Games.RealTimeMultiplayer.declineInvitation(client, invitation.getInvitationId());
    }

    /** Ready: after the identities, the game with the agreed colours and the variant's time control. */
    public void accept() {
        game.ready();
    }

    public void move(String uci) {
        // The UCI text, such as e7e5, is turned into a move against the game's current position.
        player.move(game.getId(), TextIO.uciStringToMove(uci, (PositionImpl) game.getChessboard().getPosition()));
    }

    public void offer(Game.OFFER offer) {
        player.offer(game.getId(), offer);
    }

    public void resign() {
        player.resign(game.getId());
    }

    public void exit() {
        player.exit(game.getId());
    }

    public void leave() {
        Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
    }

    public void chat(String text) {
        send(7, text, false);
    }

    private void create(RoomConfig.Builder builder, int variant) {
        this.variant = variant;
        Games.RealTimeMultiplayer.create(client, builder.setVariant(variant).setRoomStatusUpdateListener(this).setMessageReceivedListener(this).build());
    }

    private void send(int type, String text, boolean reliable) {
        // A leading space reserves byte 0 for the type, which is written over it. An empty text
        // gives one byte, so send(13, "", true) yields just 13.
        byte[] bytes = (" " + text).getBytes();
        bytes[0] = (byte) type;
        // Reliable sends go through sendMessage, the same path the game's own data takes.
        if (reliable) sendMessage(bytes);
        else Games.RealTimeMultiplayer.sendUnreliableMessage(client, bytes, room.getRoomId(), remoteId);
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        byte[] data = message.getMessageData();
        switch (data[0]) {
            case 11:
                remote = new Gson().fromJson(new String(data, 1, data.length - 1), IdentityMessage.class);
                // Differing claims keep this side's claim. When both claim the same colour, the
                // lower id by string order takes black. For example, ids a1 and b2 both claiming
                // black leave a1 black and b2 white.
                Color mine = claim != remote.color ? claim
                        : player.getId().compareTo(remote.player.getId()) < 0 ? Color.BLACK : Color.WHITE;
                GameVariant gv = GameVariant.fromVariant(variant);
                // This side's colour sets which player is white and which is black, so both games
                // agree on the sides.
                game.config.withRemotePlayer(remote.player).withTimeCtrl(gv.toTimeControl()).withGameVariant(variant)
                        .withWhitePlayer(mine == Color.WHITE ? player : remote.player)
                        .withBlackPlayer(mine == Color.WHITE ? remote.player : player);
                break;
            case 12:
                // Answers each ping with a reliable pong, which keeps the app from reporting this
                // side as not responding.
                send(13, "", true);
                break;
            case 7:
                chats.add(new String(data, 1, data.length - 1));
                break;
            case 13:
                break;
            default:
                // The whole buffer, type byte included, goes to every callback.
                for (ConnectionMessageCallback c : callbacks) c.onMessageReceived(this, data);
        }
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        this.room = room;
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        this.room = room;
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        connected = false;
    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {
        this.room = room;
        // Every participant whose player id differs from this player's becomes the destination.
        // With two players, that is the app.
        for (Participant p : room.getParticipants())
            if (!p.getPlayer().getPlayerId().equals(player.getId())) connect(p.getParticipantId());
        connected = true;
        IdentityMessage identity = new IdentityMessage(player);
        identity.color = claim;
        // Sent after the loop has set remoteId, since send addresses the message to it.
        send(11, new Gson().toJson(identity), true);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        declined = true;
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds) {
        peerLeft = true;
    }

    /**
     * The room events from here to the invitation handlers need no reaction in these tests.
     */
    public void onRoomConnecting(Room room) {}
    public void onRoomAutoMatching(Room room) {}
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {}
    public void onPeerJoined(Room room, List<String> participantIds) {}
    public void onConnectedToRoom(Room room) {}
    public void onDisconnectedFromRoom(Room room) {}
    public void onPeersConnected(Room room, List<String> participantIds) {}
    public void onPeersDisconnected(Room room, List<String> participantIds) {}
    public void onP2PConnected(String participantId) {}
    public void onP2PDisconnected(String participantId) {}

    @Override
    public void onInvitationReceived(Invitation invitation) {
        invitations.add(invitation);
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Matches by id, because the removal callback carries only the id.
        invitations.removeIf(i -> i.getInvitationId().equals(invitationId));
    }

    @Override
    public void connect(String participantId) {
        remoteId = participantId;
    }

    @Override
    public String getDestinationId() {
        return remoteId;
    }

    @Override
    public void registerConnectionMessageCallback(ConnectionMessageCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeConnectionMessageCallback(ConnectionMessageCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void sendMessage(byte[] message) {
        // No send callback is given, so delivery results are not tracked.
        Games.RealTimeMultiplayer.sendReliableMessage(client, null, message, room.getRoomId(), remoteId);
    }

    @Override
    public void close() {
        remoteId = null;
    }
}
