/*
 * Connects the app's event bus to Play Games real-time multiplayer for a room with one remote
 * participant. Game data, chat, identity and heartbeat frames all go through
 * handleNetworkSendMessage, which sends each one reliably or unreliably to the first participant
 * in the room that is not the local player. Received frames are routed by their first byte to
 * identity handling, ping/pong, a chat post on the bus or the registered
 * ConnectionMessageCallbacks. lastMessage tracks unacknowledged reliable sends, and its age drives
 * the lag and disconnect checks. A Handler-driven heartbeat pings the remote while the state is
 * room connected or in progress, and stops on any other state or when the connection is lost.
 */
package com.renrerio.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;

import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.StateType;
import com.renrerio.application.Trigger;
import com.renrerio.application.messages.game.ChatReceivedMessage;
import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.application.messages.game.NetworkSendMessage;
import com.renrerio.application.messages.game.RemoteStatusChangedMessage;
import com.renrerio.application.messages.game.SendChatMessage;
import com.renrerio.application.messages.system.IdentityMessage;
import com.renrerio.application.messages.system.NetworkStatusChangedMessage;
import com.renrerio.application.messages.system.StateChangedMessage;
import com.renrerio.application.messages.system.TaskMessage;
import com.renrerio.application.tasks.PingGoogleTask;
import com.renrerio.game.Game;
import com.renrerio.game.network.Connection;
import com.renrerio.util.Utils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkService implements RealTimeMessageReceivedListener, RealTimeMultiplayer.ReliableMessageSentCallback, Connection {

    private static LogService LOG = AndroidServices.Logs.createLog("NetworkService");
    /**
     * Only stored and returned through the Connection methods; sends go to the participant found
     * in the current room, not to this id.
     */
    private String remoteId;
    /**
     * Null when nothing reliable is pending. Otherwise it keeps the timestamp of the first
     * reliable send since the last reset and the token of the newest one.
     */
    protected NetworkSendMessage lastMessage;
    private ApplicationContext applicationContext;
    private ConnectivityManager connectivityManager;
    private MainService mainService;
    /**
     * Receives every frame whose first byte is not a control type; register keeps each listener at
     * most once.
     */
    private List<ConnectionMessageCallback> connectionMessageCallbacks;
    /**
     * Carries both the heartbeat ticks and the delayed identity sends, so heartBeatStopped cancels
     * both.
     */
    private Handler heartbeatHandler;
    /**
     * Also serves as the Handler token for heartbeat ticks, which lets heartBeat cancel its own
     * tick without touching other posts.
     */
    private HeartBeatState heartbeatState;
    /**
     * Milliseconds between pings, measured on the uptime clock.
     */
    private long heartbeatDelay;


    protected NetworkService(Context context, MainService service) {
        applicationContext = (ApplicationContext) context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        BusProvider.getInstance().register(this);
        mainService = service;
        connectionMessageCallbacks = new ArrayList<>();
        heartbeatHandler = new Handler();
        heartbeatState = new HeartBeatState();
        heartbeatDelay = 10000;
    }

    /**
     * Reads the current application state rather than the message. Room connected only clears
     * pending-send tracking, in progress also starts the heartbeat, and any other state stops the
     * heartbeat and any pending identity send.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onApplicationStateChangedMessage(StateChangedMessage message) {
        switch (applicationContext.getState().getState()) {
            case GAME_ROOM_CONNECTED:
                resetLastMessage();
                break;
            case GAME_IN_PROGRESS:
                resetLastMessage();
                heartBeat();
                break;
            default:
                heartBeatStopped();
        }
    }

    /**
     * Posting a NetworkSendMessage on the bus sends it with its own reliable flag.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onNetworkSendMessage(NetworkSendMessage message) {
        LOG.debug("onGameNetworkToSendMessage ::" + message.toString());
        handleNetworkSendMessage(message);
    }

    /**
     * Chat is dropped silently unless a game is in progress. The text is encoded with the platform
     * default charset behind a type byte, so "hi" becomes {7, 'h', 'i'}. The frame is sent
     * unreliably, so lastMessage does not track it.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onSendChatMessage(SendChatMessage message) {
        if (applicationContext.getState().getStateMachine().getState() == StateType.GAME_IN_PROGRESS) {
            byte[] messageData = message.text.getBytes();
            byte[] data = new byte[messageData.length + 1];
            data[0] = 7;
            System.arraycopy(messageData, 0, data, 1, messageData.length);
            handleNetworkSendMessage(new NetworkSendMessage(data, false));
            LOG.debug("Chat message sent to " + getRemoteParticipant());
        }
    }

    /**
     * Serializes the whole message to JSON behind type byte 11, and that frame is later sent
     * reliably.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onSendIdentityMessageRequest(IdentityMessage identityMessage) {
        LOG.debug("onSendIdentityMessageRequest :: " + identityMessage.toString());
        Gson gson = new Gson();
        final byte[] data;
        byte[] messageData = gson.toJson(identityMessage).getBytes();
        data = new byte[messageData.length + 1];
        data[0] = 11;
        System.arraycopy(messageData, 0, data, 1, messageData.length);
        // Sent after 1000 ms on the heartbeat handler, so heartBeatStopped() running within that
        // second removes it and it is never sent. heartBeat() removes only its own tick.
        heartbeatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleNetworkSendMessage(new NetworkSendMessage(data, true));
            }
        }, 1000);

    }


    /**
     * Ignores the message content and polls the active network itself, so a broadcast that changed
     * nothing still fires NETWORK_UP or NETWORK_DOWN again.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onNetworkStatusChangedMessage(NetworkStatusChangedMessage message) {
        LOG.debug("onNetworkStatusChangedMessage :: " + message.toString());
        boolean isConnected = haveInternetConnection();
        applicationContext.getState().fire(isConnected ? Trigger.NETWORK_UP : Trigger.NETWORK_DOWN);
    }

    /**
     * Play Games calls this for each incoming frame; the null-or-empty check guards the read of
     * the type byte.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        LOG.info("onRealTimeMessageReceived :: from " + realTimeMessage.getSenderParticipantId());

        byte[] receivedData = realTimeMessage.getMessageData();
        if (receivedData == null || receivedData.length == 0) {
            LOG.warning("onRealTimeMessageReceived :: empty message");
            return;
        }

        // first byte is the message type: 7 chat, 11 identity, 12 ping, 13 pong, anything else game data
        switch (receivedData[0]) {
            // The JSON after the type byte is parsed; a frame that fails to parse or has no player
            // is logged and dropped.
            case 11:
                IdentityMessage remoteIdentityMessage = getIdentityMessage(realTimeMessage);
                if (remoteIdentityMessage == null || remoteIdentityMessage.player == null) {
                    LOG.warning("onRealTimeMessageReceived :: malformed identity message");
                    break;
                }
                handleIdentityMessageReceived(remoteIdentityMessage);
                break;
            // Answered at once with a reliable pong; no heartbeat state changes on this side.
            case 12:
                LOG.info("onRealTimeMessageReceived :: ping message");
                sendPong();
                break;
            case 13:
                LOG.info("onRealTimeMessageReceived :: pong message");
                onPongReceived();
                break;
            // Decodes from byte 1 with the default charset, mirroring onSendChatMessage.
            case 7:
                String chatMessage = new String(realTimeMessage.getMessageData(), 1, realTimeMessage.getMessageData().length - 1);
                LOG.debug("onRealTimeMessageReceived :: chat message -> " + chatMessage);
                BusProvider.getInstance().post(new ChatReceivedMessage(chatMessage));
                break;
            // The full frame, type byte included, goes to each callback, so a game payload
            // starting with 7, 11, 12 or 13 is treated as a control frame instead.
            default:
                LOG.debug("onRealTimeMessageReceived :: game message");
                for (ConnectionMessageCallback listener : connectionMessageCallbacks)
                    listener.onMessageReceived(this, realTimeMessage.getMessageData());
        }
    }


    @Override
    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
        LOG.debug("onRealTimeMessageSent :: statusCode: " + statusCode + ", tokenId: " + tokenId + ", recipientParticipantId: " + recipientParticipantId);
        if (lastMessage != null) {
            if (lastMessage.token != tokenId)
                return;
        }
        else return;
        long latency = System.currentTimeMillis()-lastMessage.timestamp;
        LOG.debug("onRealTimeMessageSent :: latency: "+latency+" ms.");
        switch (statusCode) {
            // A matching OK clears the pending state, which also resets the lag clock used by
            // detectLostConnection.
            case GamesStatusCodes.STATUS_OK:
                resetLastMessage();
                BusProvider.getInstance().post(new RemoteStatusChangedMessage(RemoteStatusChangedMessage.STATUS.CONNECTED));
                break;
            // Any other status for the newest send counts as losing the remote.
            default:
                handleConnectionLost();
                break;
        }
    }


    /**
     * Only a connected active network counts, and then its type decides. Anything other than
     * Wi-Fi or mobile, such as ethernet, reports no connection.
     */
    public boolean haveInternetConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    LOG.debug("network type : TYPE_WIFI");
                    haveConnectedWifi = true;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    LOG.debug("network type : TYPE_MOBILE");
                    haveConnectedMobile = true;
                    break;
                default:
                    LOG.debug("network type id: " + networkInfo.getType());
                    break;
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Runs no check itself: it wraps a PingGoogleTask in a TaskMessage and posts it on the bus.
     */
    public void pingGoogle() {
        PingGoogleTask task = new PingGoogleTask(applicationContext);
        BusProvider.getInstance().post(new TaskMessage(task, false));
    }


    @Override
    public String getDestinationId() {
        return remoteId;
    }

    @Override
    public void connect(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void close() {
        this.remoteId = null;
    }

    @Override
    public void sendMessage(final byte[] data) {
        // Every send through the Connection interface is reliable, so game traffic always feeds
        // lastMessage and the lag checks.
        handleNetworkSendMessage(new NetworkSendMessage(data, true));
    }

    @Override
    public void registerConnectionMessageCallback(ConnectionMessageCallback listener) {
        if (!connectionMessageCallbacks.contains(listener))
            connectionMessageCallbacks.add(listener);
    }

    @Override
    public void removeConnectionMessageCallback(ConnectionMessageCallback listener) {
        if (connectionMessageCallbacks.contains(listener))
            connectionMessageCallbacks.remove(listener);
    }


    /**
     * The remote is looked up before the lag check. A check that reports disconnection has already
     * left the room, so the message is dropped. Example: a pending send 2500 ms old posts
     * NOT_RESPONDING and this message still goes out; one 20000 ms old ends the session instead.
     */
    private void handleNetworkSendMessage(NetworkSendMessage message) {
        Participant remote = getRemoteParticipant();
        if (detectLostConnection()) return;
        // With no remote or no active room, an existing room is left without the in-progress
        // handling, and only when there is no room at all does the caller see an ErrorMessage.
        if (remote == null || !isRoomActive()) {
            if (applicationContext.getState().getRoom() != null) {
                LOG.debug("Room not active.Closing the game." + Utils.roomStatusToString(applicationContext.getState().getRoom().getStatus()));
                mainService.leaveRoom(false);
            } else {
                LOG.debug("onGameNetworkToSendMessage :: not connected");
                BusProvider.getInstance().post(new ErrorMessage(this, "Not connected!"));
            }
            return;
        }

        LOG.debug("sendMessage :: destinationId: " + remote.getParticipantId() + ",payload: " + Arrays.toString(message.networkData));
        if (message.reliable) {
            // 1400 and 1168 match the Play Games size limits for reliable and unreliable messages.
            // Larger payloads go to handleMessageTooLarge and are not sent here.
            if (message.networkData.length <= 1400) {
                // Passing this as the callback routes the delivery status to
                // onRealTimeMessageSent; the room ID is read from the state room that isRoomActive
                // just confirmed exists.
                int token = Games.RealTimeMultiplayer.sendReliableMessage(MainService.googleGameHelper.getApiClient(),
                        this,
                        message.networkData,
                        applicationContext.getState().getRoom().getRoomId(),
                        remote.getParticipantId());
                updateLastMessage(message, token);
                LOG.debug("onGameNetworkToSendMessage :: message sent with id :" + lastMessage.token);
            } else {
                handleMessageTooLarge(message);
            }
        } else {
            // Unreliable sends get no token and are never tracked in lastMessage.
            if (message.networkData.length <= 1168) {
                Games.RealTimeMultiplayer.sendUnreliableMessage(MainService.googleGameHelper.getApiClient(),
                        message.networkData,
                        applicationContext.getState().getRoom().getRoomId(),
                        remote.getParticipantId());
            } else {
                handleMessageTooLarge(message);
            }
        }
    }

    /**
     * Clearing here restarts the lag clock for the next reliable send.
     */
    private synchronized void resetLastMessage() {
        if (lastMessage != null) {
            lastMessage = null;
        }
    }

    /**
     * A pending entry keeps its first timestamp, and only the token and data are replaced, so
     * elapsed time counts from the oldest unacknowledged send. With nothing pending, the caller's
     * message object itself becomes lastMessage and gets the current time and token.
     */
    private synchronized void updateLastMessage(NetworkSendMessage message, int token) {
        if (lastMessage != null) {
            LOG.debug("Network latency: "+(System.currentTimeMillis()-lastMessage.timestamp)+" ms.");
            lastMessage.token = token;
            lastMessage.networkData = message.networkData;
        }
        else {
            lastMessage = message;
            lastMessage.timestamp=System.currentTimeMillis();
            lastMessage.token = token;
        }
    }

    /**
     * Returns true only when the room is active, a send is pending and it is at least 20000 ms
     * old; in that case the connection-lost handling has already run. A send between 2000 and
     * 19999 ms old only posts NOT_RESPONDING and returns false.
     */
    private synchronized boolean detectLostConnection() {
        if (isRoomActive()) {
            if (lastMessage != null) {
                long elapsedTime = (System.currentTimeMillis() - lastMessage.timestamp);
                LOG.warning("sendMessage :: last message not set!.Elapsed time: " + elapsedTime + " ms.");
                if (elapsedTime >= 20000L) {
                    LOG.warning("sendMessage :: Remote player looks disconnected!");
                    BusProvider.getInstance().post(new RemoteStatusChangedMessage(RemoteStatusChangedMessage.STATUS.DISCONNECTED));
                    handleConnectionLost();
                    return true;
                } else if (elapsedTime >= 2000L) {
                    LOG.warning("sendMessage :: Remote player is to slow. Lag over 2 seconds!");
                    BusProvider.getInstance().post(new RemoteStatusChangedMessage(RemoteStatusChangedMessage.STATUS.NOT_RESPONDING));
                }
            }
        } else {
            LOG.warning("Room is not active!");
        }
        return false;
    }

    /**
     * During an in-progress online game the room is left with true. The blame then depends on
     * local connectivity: with internet the remote player is marked disconnected, without it the
     * local player exits the game. Both paths clear pending sends and stop the heartbeat, which
     * also cancels a delayed identity send.
     */
    private void handleConnectionLost() {
        LOG.debug("handleConnectionLost ::");
        BusProvider.getInstance().post(new RemoteStatusChangedMessage(RemoteStatusChangedMessage.STATUS.DISCONNECTED));
        if (applicationContext.getState().getOnlineGame().getState() == Game.STATE.IN_PROGRESS) {
            mainService.leaveRoom(true);
            lastMessage = null;
            if (haveInternetConnection())
                applicationContext.getState().remotePlayerDisconnected();
            else
                applicationContext.getState().getOnlineGame().config.localPlayer.exit(applicationContext.getState().getOnlineGame().gameId);
        } else {
            mainService.leaveRoom(false);
        }
        lastMessage = null;
        heartBeatStopped();

    }

    private Participant getRemoteParticipant() {
        return getRemoteParticipant(applicationContext.getState().getRoom());
    }


    /**
     * Returns the first participant whose id differs from the local player's, or null when there
     * is no room or no other participant.
     */
    private Participant getRemoteParticipant(Room room) {
        if (room != null) {
            String localParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(MainService.googleGameHelper.getApiClient()));
            for (Participant p : room.getParticipants()) {
                if (!p.getParticipantId().equals(localParticipantId)) {
                    return p;
                }
            }
        }
        return null;
    }


    /**************************************************************************************
     *                  Handling identity message received                                *
     **************************************************************************************/


    private void handleIdentityMessageReceived(final IdentityMessage remoteIdentityMessage) {
        LOG.debug("onRealTimeMessageReceived :: remoteIdentityMessage -> " + remoteIdentityMessage.toString());
        PendingResult<Players.LoadPlayersResult> r = Games.Players.loadPlayer(MainService.googleGameHelper.getApiClient(), remoteIdentityMessage.player.getId());
        r.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
            @Override
            public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                LOG.debug("loadPlayer.onResult :: " + loadPlayersResult.toString());
                if (loadPlayersResult.getPlayers() != null && loadPlayersResult.getPlayers().getCount() > 0) {
                    Player googlePlayer = loadPlayersResult.getPlayers().iterator().next();
                    if (googlePlayer.getIconImageUri() != null)
                        remoteIdentityMessage.player.setAvatarUri(googlePlayer.getIconImageUri().toString());
                }
                loadPlayersResult.release();
                applicationContext.getState().onRemoteIdentityMessage(remoteIdentityMessage);
            }
        });

    }

    /**
     * Skips the type byte before parsing. A syntax error yields null, and so does a one-byte
     * frame, because Gson returns null for empty input.
     */
    private IdentityMessage getIdentityMessage(RealTimeMessage realTimeMessage) {
        IdentityMessage identityMessage = null;
        try {
            identityMessage = new Gson().fromJson(new String(realTimeMessage.getMessageData(), 1, realTimeMessage.getMessageData().length - 1), IdentityMessage.class);
        } catch (JsonSyntaxException je) {
        }
        return identityMessage;
    }


    /**************************************************************************************
     *                      Room checkers                        *
     **************************************************************************************/
    private boolean isRoomActive() {
        // Each condition is checked in order, so a disconnected client or a missing state or room
        // yields false before anything is dereferenced.
        return MainService.googleGameHelper.getApiClient().isConnected() && applicationContext.getState() != null
                && applicationContext.getState().getRoom() != null && applicationContext.getState().getRoom().getStatus() == Room.ROOM_STATUS_ACTIVE;
    }



    /**************************************************************************************
     *                      Heartbeat Methods                          *
     **************************************************************************************/

    private void handleMessageTooLarge(NetworkSendMessage message) {
    }

    /**
     * Schedules one tick heartbeatDelay from now. The tick sends a ping and reschedules itself
     * while the state is room connected or in progress, and otherwise stops everything. Example:
     * entering the game at uptime 50000 gives pings at 60000, 70000 and so on.
     */
    private void heartBeat() {
        LOG.debug("Next heartbeat in " + heartbeatDelay + " ms");
        // Clears the pending tick, posted with heartbeatState as its token, which keeps exactly
        // one tick scheduled. A delayed identity send stays.
        heartbeatHandler.removeCallbacksAndMessages(heartbeatState);
        heartbeatHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                LOG.debug("Heartbeat run.");
                switch (applicationContext.getState().getState()) {

                    case GAME_ROOM_CONNECTED:
                    case GAME_IN_PROGRESS:
                        sendPing();
                        heartBeat();
                        break;
                    default:
                        heartBeatStopped();
                }
            }
        }, heartbeatState, SystemClock.uptimeMillis() + heartbeatDelay);

    }

    /**
     * Removing with a null token clears every callback on the handler, including a pending
     * identity send.
     */
    private void heartBeatStopped() {
        LOG.debug("Heartbeat stopped.");
        heartbeatState.pingTime = 0;
        heartbeatState.pongTime = 0;
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only records the arrival time; nothing here checks the pong against a ping.
     */
    private void onPongReceived() {
        heartbeatState.pongTime = System.currentTimeMillis();
        LOG.debug("Heartbeat latency:" + heartbeatState.getLatency());
    }

    /**
     * The ping is reliable, so it sets or refreshes lastMessage. Its acknowledgement clears that
     * state, and a failed delivery status ends the session even when the game is sending nothing.
     * pongTime is zeroed so the latency is valid only after the next pong.
     */
    private void sendPing() {
        byte[] data = {12};
        heartbeatState.pingTime = System.currentTimeMillis();
        heartbeatState.pongTime = 0;
        LOG.debug("Send ping.");
        handleNetworkSendMessage(new NetworkSendMessage(data, true));

    }

    private void sendPong() {
        byte[] data = {13};
        LOG.debug("Send pong.");
        handleNetworkSendMessage(new NetworkSendMessage(data, true));
    }


    /**
     * Wall-clock timestamps in milliseconds. Example: a ping at 1000 and a pong at 1180 give a
     * latency of 180, while a ping whose pong has not arrived gives a negative value.
     */
    class HeartBeatState {
        long pingTime;
        long pongTime;

        long getLatency() {
            return pongTime - pingTime;
        }
    }
}
