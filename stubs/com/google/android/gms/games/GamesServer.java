// Stand-in for the Play Games services server behind Players, Leaderboards, Achievements, Invitations and
// RealTimeMultiplayer: one in-memory server per process, shared by every GoogleApiClient. It keeps what clients
// give it (players who signed in, scores with their tags, achievement steps, invitations, rooms) and answers from
// it. Listener and result callbacks come later on the main looper; PendingResult.await() serves worker threads.
//
// Host/test API: declareAchievement(id, totalSteps) declares what the real server's console would hold;
// reset() forgets everything but the players of connected clients; a client for another player is
// new GoogleApiClient.Builder(context).setAccountName(name).build(), then connect(); the device's account is the
// system property ACCOUNT_PROPERTY. Player ids are "g" + the account name's hash in hex.
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamesServer implements Players, Leaderboards, Achievements, Invitations, RealTimeMultiplayer {
    /** System property naming the device's account, which a client built without setAccountName signs in as. */
    public static final String ACCOUNT_PROPERTY = "gms.account";
    /** Action of the select-opponents intent; answer it with RESULT_OK and the string list extra "players". */
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    static final GamesServer SERVER = new GamesServer();

    private final Map<String, PlayerImpl> players = new HashMap<>();
    private final List<Client> clients = new ArrayList<>();
    private final Map<String, Map<String, ScoreImpl>> leaderboards = new HashMap<>();
    private final Map<String, Integer> achievementSteps = new LinkedHashMap<>();
    private final Map<String, Integer> achievementProgress = new HashMap<>();
    private final Map<String, InvitationImpl> invitations = new LinkedHashMap<>();
    private final Map<String, RoomImpl> rooms = new HashMap<>();
    private int nextId;

    private GamesServer() {
    }

    public static void declareAchievement(String achievementId, int totalSteps) {
        synchronized (SERVER) {
            SERVER.achievementSteps.put(achievementId, totalSteps);
        }
    }

    public static void reset() {
        synchronized (SERVER) {
            SERVER.players.clear();
            SERVER.leaderboards.clear();
            SERVER.achievementSteps.clear();
            SERVER.achievementProgress.clear();
            SERVER.invitations.clear();
            SERVER.rooms.clear();
            for (Client c : SERVER.clients) {
                SERVER.players.put(c.player.id, c.player);
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static PlayerImpl me(GoogleApiClient apiClient) {
        return ((Client) apiClient).player;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---- clients ----

    public static final class Client extends GoogleApiClient {
        private final String accountName;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private volatile boolean connecting;
        private volatile PlayerImpl player;
        private OnInvitationReceivedListener invitationListener;

        public Client(String accountName, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.accountName = accountName;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        @Override
        public boolean isConnected() {
            return player != null;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void connect() {
            if (player != null || connecting) {
                return;
            }
            connecting = true;
            post(() -> {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (accountName == null || accountName.isEmpty()) {
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                    return;
                }
                synchronized (SERVER) {
                    String id = "g" + Integer.toHexString(accountName.hashCode());
                    PlayerImpl p = SERVER.players.get(id);
                    if (p == null) {
                        p = new PlayerImpl(id, accountName);
                        SERVER.players.put(id, p);
                    }
                    player = p;
                    SERVER.clients.add(this);
                }
                if (callbacks != null) {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            synchronized (SERVER) {
                connecting = false;
                player = null;
                invitationListener = null;
                SERVER.clients.remove(this);
            }
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }
    }

    // ---- players ----

    @Override
    public synchronized PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient apiClient, String playerId) {
        PlayerImpl p = players.get(playerId);
        List<Player> rows = new ArrayList<>();
        if (p != null) {
            rows.add(p);
        }
        Res res = new Res(p != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA);
        res.players = new PlayerBuffer(rows);
        return new PendingResult<LoadPlayersResult>(res);
    }

    @Override
    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        return me(apiClient);
    }

    @Override
    public String getCurrentPlayerId(GoogleApiClient apiClient) {
        return me(apiClient).id;
    }

    // ---- leaderboards ----

    @Override
    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
        Res res = new Res(GamesStatusCodes.STATUS_OK);
        // Span and collection are ignored here: the result is the player's single best score on
        // the board, or null if none was submitted. Play Games services keep separate daily,
        // weekly and all-time scores and public and social collections.
        res.score = board(leaderboardId).get(me(apiClient).id);
        return new PendingResult<LoadPlayerScoreResult>(res);
    }

    @Override
    public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
        PlayerImpl p = me(apiClient);
        ScoreImpl old = board(leaderboardId).get(p.id);
        // The best (highest) score is kept; an equal one replaces its tag.
        if (old == null || score >= old.rawScore) {
            board(leaderboardId).put(p.id, new ScoreImpl(leaderboardId, p, score, scoreTag));
        }
    }

    @Override
    public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score, String scoreTag) {
        submitScore(apiClient, leaderboardId, score, scoreTag);
        return new PendingResult<SubmitScoreResult>(new Res(GamesStatusCodes.STATUS_OK));
    }

    @Override
    public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        // Span, collection and forceReload are ignored, so every score on the board is ranked
        // together, with no time-span or social filtering as in Play Games services.
        return scores(leaderboardId, new ArrayList<LeaderboardScore>(), maxResults);
    }

    @Override
    public synchronized PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        List<LeaderboardScore> rows = new ArrayList<>();
        for (LeaderboardScore s : buffer) {
            rows.add(s);
        }
        // pageDirection is ignored. The result always extends the buffer with the next lower
        // scores and never loads an earlier page.
        return scores(rows.isEmpty() ? null : ((ScoreImpl) rows.get(0)).leaderboardId, rows, maxResults);
    }

    /** The given rows, then up to maxResults more of the board, best first, skipping holders already there. */
    private PendingResult<LoadScoresResult> scores(String leaderboardId, List<LeaderboardScore> rows, int maxResults) {
        List<ScoreImpl> sorted = new ArrayList<>();
        if (leaderboards.containsKey(leaderboardId)) {
            sorted.addAll(leaderboards.get(leaderboardId).values());
        }
        Collections.sort(sorted, (a, b) -> Long.compare(b.rawScore, a.rawScore));
        int added = 0;
        for (ScoreImpl s : sorted) {
            if (added == maxResults) {
                break;
            }
            boolean listed = false;
            for (LeaderboardScore r : rows) {
                listed |= r.getScoreHolder().getPlayerId().equals(s.holder.id);
            }
            if (!listed) {
                rows.add(s);
                added++;
            }
        }
        Res res = new Res(GamesStatusCodes.STATUS_OK);
        res.scores = new LeaderboardScoreBuffer(rows);
        return new PendingResult<LoadScoresResult>(res);
    }

    private Map<String, ScoreImpl> board(String leaderboardId) {
        Map<String, ScoreImpl> board = leaderboards.get(leaderboardId);
        if (board == null) {
            board = new HashMap<>();
            leaderboards.put(leaderboardId, board);
        }
        return board;
    }

    // ---- achievements ----

    @Override
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        List<Achievement> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : achievementSteps.entrySet()) {
            Integer steps = achievementProgress.get(me(apiClient).id + "/" + e.getKey());
            // forceReload is ignored, and achievements come back only as unlocked or revealed,
            // never hidden. Play Games services can keep an achievement hidden until it is
            // revealed.
            int state = steps != null && steps >= e.getValue() ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
            rows.add(new AchievementImpl(e.getKey(), state));
        }
        Res res = new Res(GamesStatusCodes.STATUS_OK);
        res.achievements = new AchievementBuffer(rows);
        return new PendingResult<LoadAchievementsResult>(res);
    }

    @Override
    public synchronized void increment(GoogleApiClient apiClient, String id, int numSteps) {
        Integer total = achievementSteps.get(id);
        if (total != null) {
            String key = me(apiClient).id + "/" + id;
            Integer steps = achievementProgress.get(key);
            achievementProgress.put(key, Math.min(total, (steps == null ? 0 : steps) + numSteps));
        }
    }

    // ---- invitations ----

    @Override
    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient) {
        return loadInvitations(apiClient, 0);
    }

    /** The invitations addressed to the client's player, most recent first. */
    @Override
    public synchronized PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient apiClient, int sortOrder) {
        List<Invitation> rows = new ArrayList<>();
        for (InvitationImpl inv : invitations.values()) {
            if (inv.inviteeId.equals(me(apiClient).id)) {
                // sortOrder is ignored, so the order is always most recent first. Play Games
                // services also offer a social-aggregation order.
                rows.add(0, inv);
            }
        }
        Res res = new Res(GamesStatusCodes.STATUS_OK);
        res.invitations = new InvitationBuffer(rows);
        return new PendingResult<LoadInvitationsResult>(res);
    }

    @Override
    public synchronized void registerInvitationListener(GoogleApiClient apiClient, OnInvitationReceivedListener listener) {
        ((Client) apiClient).invitationListener = listener;
    }

    private void notifyInvitee(final InvitationImpl inv, final boolean received) {
        for (Client c : clients) {
            final OnInvitationReceivedListener l = c.invitationListener;
            if (l != null && c.player.id.equals(inv.inviteeId)) {
                post(() -> {
                    if (received) {
                        l.onInvitationReceived(inv);
                    } else {
                        l.onInvitationRemoved(inv.id);
                    }
                });
            }
        }
    }

    // ---- real-time rooms ----

    @Override
    public synchronized void create(GoogleApiClient apiClient, final RoomConfig config) {
        Seat me = new Seat(newId("p"), me(apiClient), Participant.STATUS_JOINED, (Client) apiClient, config);
        // Auto-matching here joins the first room still waiting for an auto-match with the same
        // variant and a different player, then makes that room active. So a matched room holds two
        // players, whatever the minimum and maximum auto-match players and exclusive bit mask in
        // the criteria. The real server matches by those criteria.
        if (config.getAutoMatchCriteria() != null) {
            for (RoomImpl room : rooms.values()) {
                Seat waiting = room.seats.get(0);
                if (room.status == Room.ROOM_STATUS_AUTO_MATCHING && room.variant == config.getVariant()
                        && waiting.status == Participant.STATUS_JOINED && waiting.player != me.player) {
                    room.seats.add(me);
                    room.status = Room.ROOM_STATUS_ACTIVE;
                    final Room snapshot = room.snapshot();
                    post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, snapshot));
                    connected(room);
                    return;
                }
            }
        }
        final RoomImpl room = new RoomImpl(newId("room"), config.getAutoMatchCriteria() != null ? Room.ROOM_STATUS_AUTO_MATCHING : Room.ROOM_STATUS_INVITING, config.getVariant());
        room.seats.add(me);
        List<InvitationImpl> sent = new ArrayList<>();
        for (String playerId : config.getInvitedPlayerIds()) {
            PlayerImpl invitee = players.get(playerId);
            if (invitee == null) {
                post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA, null));
                return;
            }
            room.seats.add(new Seat(newId("p"), invitee, Participant.STATUS_INVITED, null, null));
            sent.add(new InvitationImpl(newId("inv"), me.copy(), config.getVariant(), playerId, room.id));
        }
        rooms.put(room.id, room);
        final Room snapshot = room.snapshot();
        post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, snapshot));
        for (InvitationImpl inv : sent) {
            invitations.put(inv.id, inv);
            notifyInvitee(inv, true);
        }
    }

    @Override
    public synchronized void join(GoogleApiClient apiClient, final RoomConfig config) {
        InvitationImpl inv = invitations.remove(config.getInvitationId());
        RoomImpl room = inv == null ? null : rooms.get(inv.roomId);
        Seat seat = null;
        for (int i = 0; room != null && i < room.seats.size(); i++) {
            if (room.seats.get(i).player == me(apiClient) && room.seats.get(i).status == Participant.STATUS_INVITED) {
                seat = room.seats.get(i);
            }
        }
        if (seat == null) {
            post(() -> config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID, null));
            return;
        }
        notifyInvitee(inv, false);
        seat.status = Participant.STATUS_JOINED;
        seat.client = (Client) apiClient;
        seat.config = config;
        room.status = Room.ROOM_STATUS_ACTIVE;
        final Room snapshot = room.snapshot();
        post(() -> config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, snapshot));
        connected(room);
    }

    /** Each joined participant hears its peers join and connect, and onRoomConnected last. */
    private void connected(RoomImpl room) {
        final Room snapshot = room.snapshot();
        for (final Seat s : room.seats) {
            if (s.status == Participant.STATUS_JOINED) {
                final List<String> peers = room.others(s);
                final RoomStatusUpdateListener l = s.config.getRoomStatusUpdateListener();
                post(() -> {
                    if (l != null) {
                        l.onPeerJoined(snapshot, peers);
                        l.onConnectedToRoom(snapshot);
                        l.onPeersConnected(snapshot, peers);
                    }
                    s.config.getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_OK, snapshot);
                });
            }
        }
    }

    @Override
    public synchronized void leave(GoogleApiClient apiClient, final RoomUpdateListener listener, final String roomId) {
        RoomImpl room = rooms.get(roomId);
        Seat seat = room == null ? null : room.seatOf(apiClient);
        if (seat == null) {
            return;
        }
        seat.status = Participant.STATUS_LEFT;
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        for (Iterator<InvitationImpl> it = invitations.values().iterator(); it.hasNext(); ) {
            InvitationImpl inv = it.next();
            if (inv.roomId.equals(roomId)) {
                it.remove();
                notifyInvitee(inv, false);
            }
        }
        final Room snapshot = room.snapshot();
        final List<String> left = Collections.singletonList(seat.id);
        for (Seat s : room.seats) {
            final RoomStatusUpdateListener l = s.config == null ? null : s.config.getRoomStatusUpdateListener();
            if (s.status == Participant.STATUS_JOINED && l != null) {
                post(() -> {
                    l.onPeerLeft(snapshot, left);
                    l.onPeersDisconnected(snapshot, left);
                });
            }
        }
    }

    @Override
    public synchronized void declineInvitation(GoogleApiClient apiClient, String invitationId) {
        InvitationImpl inv = invitations.remove(invitationId);
        RoomImpl room = inv == null ? null : rooms.get(inv.roomId);
        if (room == null) {
            return;
        }
        List<String> declined = new ArrayList<>();
        for (Seat s : room.seats) {
            if (s.status == Participant.STATUS_INVITED && s.player.id.equals(inv.inviteeId)) {
                s.status = Participant.STATUS_DECLINED;
                declined.add(s.id);
            }
        }
        final Room snapshot = room.snapshot();
        for (Seat s : room.seats) {
            final RoomStatusUpdateListener l = s.config == null ? null : s.config.getRoomStatusUpdateListener();
            if (s.status == Participant.STATUS_JOINED && l != null) {
                post(() -> l.onPeerDeclined(snapshot, declined));
            }
        }
    }

    @Override
    public int sendReliableMessage(GoogleApiClient apiClient, final ReliableMessageSentCallback callback, byte[] messageData, String roomId, final String recipientParticipantId) {
        return send(apiClient, callback, messageData, roomId, recipientParticipantId);
    }

    @Override
    public int sendUnreliableMessage(GoogleApiClient apiClient, byte[] messageData, String roomId, String recipientParticipantId) {
        return send(apiClient, null, messageData, roomId, recipientParticipantId);
    }

    /** Returns -1 when the sender is not in the room; else a new token, with the callback after the delivery. */
    private synchronized int send(GoogleApiClient apiClient, final ReliableMessageSentCallback callback, byte[] messageData, String roomId, final String recipientParticipantId) {
        RoomImpl room = rooms.get(roomId);
        final Seat from = room == null ? null : room.seatOf(apiClient);
        if (from == null) {
            return -1;
        }
        final int token = nextId++;
        final Seat to = room.seat(recipientParticipantId);
        final boolean delivered = room.status == Room.ROOM_STATUS_ACTIVE && to != null && to.status == Participant.STATUS_JOINED;
        if (delivered) {
            final RealTimeMessage message = new RealTimeMessage(from.id, messageData.clone());
            post(() -> to.config.getMessageReceivedListener().onRealTimeMessageReceived(message));
        }
        if (callback != null) {
            post(() -> callback.onRealTimeMessageSent(delivered ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED, token, recipientParticipantId));
        }
        return token;
    }

    @Override
    public Intent getSelectOpponentsIntent(GoogleApiClient apiClient, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        // minPlayers, maxPlayers and allowAutomatch are ignored, and the intent carries no extras.
        // Unlike the Play Games player picker it opens no screen of its own: the host must handle
        // the action and reply as ACTION_SELECT_OPPONENTS describes.
        return new Intent(ACTION_SELECT_OPPONENTS);
    }

    // ---- the server's records ----

    private static final class PlayerImpl implements Player {
        final String id;
        final String displayName;

        PlayerImpl(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public String getPlayerId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public Uri getHiResImageUri() {
            return null;
        }

        @Override
        public Uri getIconImageUri() {
            return null;
        }

        @Override
        public String toString() {
            return "Player{" + id + "," + displayName + "}";
        }
    }

    private static final class ScoreImpl implements LeaderboardScore {
        final String leaderboardId;
        final PlayerImpl holder;
        final long rawScore;
        final String scoreTag;

        ScoreImpl(String leaderboardId, PlayerImpl holder, long rawScore, String scoreTag) {
            this.leaderboardId = leaderboardId;
            this.holder = holder;
            this.rawScore = rawScore;
            this.scoreTag = scoreTag;
        }

        @Override
        public long getRawScore() {
            return rawScore;
        }

        @Override
        public String getScoreTag() {
            return scoreTag;
        }

        @Override
        public Player getScoreHolder() {
            return holder;
        }

        @Override
        public String toString() {
            return "LeaderboardScore{" + holder + "," + rawScore + "," + scoreTag + "}";
        }
    }

    private static final class AchievementImpl implements Achievement {
        final String id;
        final int state;

        AchievementImpl(String id, int state) {
            this.id = id;
            this.state = state;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            return state;
        }
    }

    private static final class InvitationImpl implements Invitation {
        final String id;
        final Participant inviter;
        final int variant;
        final String inviteeId;
        final String roomId;

        InvitationImpl(String id, Participant inviter, int variant, String inviteeId, String roomId) {
            this.id = id;
            this.inviter = inviter;
            this.variant = variant;
            this.inviteeId = inviteeId;
            this.roomId = roomId;
        }

        @Override
        public String getInvitationId() {
            return id;
        }

        @Override
        public Participant getInviter() {
            return inviter;
        }

        @Override
        public int getVariant() {
            return variant;
        }
    }

    /** A participant; the copies in a snapshot are not changed afterwards. */
    private static final class Seat implements Participant {
        final String id;
        final PlayerImpl player;
        int status;
        Client client;
        RoomConfig config;

        Seat(String id, PlayerImpl player, int status, Client client, RoomConfig config) {
            this.id = id;
            this.player = player;
            this.status = status;
            this.client = client;
            this.config = config;
        }

        Seat copy() {
            return new Seat(id, player, status, client, config);
        }

        @Override
        public String getParticipantId() {
            return id;
        }

        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public int getStatus() {
            return status;
        }
    }

    private static final class RoomImpl implements Room {
        final String id;
        int status;
        final int variant;
        final List<Seat> seats = new ArrayList<>();

        RoomImpl(String id, int status, int variant) {
            this.id = id;
            this.status = status;
            this.variant = variant;
        }

        Room snapshot() {
            RoomImpl copy = new RoomImpl(id, status, variant);
            for (Seat s : seats) {
                copy.seats.add(s.copy());
            }
            return copy;
        }

        Seat seat(String participantId) {
            for (Seat s : seats) {
                if (s.id.equals(participantId)) {
                    return s;
                }
            }
            return null;
        }

        Seat seatOf(GoogleApiClient client) {
            for (Seat s : seats) {
                if (s.client == client && s.status == Participant.STATUS_JOINED) {
                    return s;
                }
            }
            return null;
        }

        List<String> others(Seat seat) {
            List<String> ids = new ArrayList<>();
            for (Seat s : seats) {
                if (s != seat && s.status == Participant.STATUS_JOINED) {
                    ids.add(s.id);
                }
            }
            return ids;
        }

        @Override
        public String getRoomId() {
            return id;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public String getCreatorId() {
            return seats.get(0).id;
        }

        @Override
        public ArrayList<String> getParticipantIds() {
            ArrayList<String> ids = new ArrayList<>();
            for (Seat s : seats) {
                ids.add(s.id);
            }
            return ids;
        }

        @Override
        public Participant getParticipant(String participantId) {
            return seat(participantId);
        }

        @Override
        public String getParticipantId(String playerId) {
            for (Seat s : seats) {
                if (s.player.id.equals(playerId)) {
                    return s.id;
                }
            }
            return null;
        }

        @Override
        public ArrayList<Participant> getParticipants() {
            return new ArrayList<Participant>(seats);
        }
    }

    /** Every result the server gives; each call fills the part its result type reads. */
    private static final class Res implements LoadPlayersResult, LoadPlayerScoreResult, LoadScoresResult, SubmitScoreResult,
            LoadAchievementsResult, LoadInvitationsResult {
        final Status status;
        PlayerBuffer players;
        LeaderboardScore score;
        LeaderboardScoreBuffer scores;
        AchievementBuffer achievements;
        InvitationBuffer invitations;

        Res(int statusCode) {
            status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public PlayerBuffer getPlayers() {
            return players;
        }

        @Override
        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        @Override
        public AchievementBuffer getAchievements() {
            return achievements;
        }

        @Override
        public InvitationBuffer getInvitations() {
            return invitations;
        }

        /**
         * The body is empty, so release frees nothing and the buffers stay readable afterwards.
         * With Play Games services, a released result's buffers can no longer be read.
         */
        @Override
        public void release() {
        }

        @Override
        public String toString() {
            return "Result{" + status + "}";
        }
    }
}
