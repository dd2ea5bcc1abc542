/*
 * Runs as a long-lived Android service that connects the app's event bus to Google Play Games
 * sign-in and real-time multiplayer, and dispatches background tasks from its own thread. onCreate
 * builds a NetworkService, a GameHelper and one OnlineGame in the shared application state,
 * registers on the bus and starts the worker thread, so every handler relies on that setup having
 * run. Bus messages for login, logout, game creation, joining, declining and leaving become Games
 * API calls. The room and invitation callbacks feed results back into application state (setRoom,
 * gameRoomCreated, gameRoomConnected) or post new bus messages. TaskMessages that need internet
 * wait in a separate queue while offline; all others go to a queue that run() drains onto the
 * AsyncTask thread pool.
 */
package com.renrerio.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.Trigger;
import com.renrerio.application.messages.game.CreateGameRequestMessage;
import com.renrerio.application.messages.game.CreateQuickGameMessage;
import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.application.messages.game.GameAcceptedMessage;
import com.renrerio.application.messages.game.JoinGameRequestMessage;
import com.renrerio.application.messages.game.LeaveGameMessage;
import com.renrerio.application.messages.system.DeclineInvitationMessage;
import com.renrerio.application.messages.system.DoLoginMessage;
import com.renrerio.application.messages.system.DoLogoutMessage;
import com.renrerio.application.messages.system.GoogleConnectMessage;
import com.renrerio.application.messages.system.InvitationDeclinedMessage;
import com.renrerio.application.messages.system.InvitationReceivedMessage;
import com.renrerio.application.messages.system.InvitationRemovedMessage;
import com.renrerio.application.messages.system.LoginErrorMessage;
import com.renrerio.application.messages.system.LoginOkMessage;
import com.renrerio.application.messages.system.NetworkStatusChangedMessage;
import com.renrerio.application.messages.system.TaskMessage;
import com.renrerio.application.tasks.FirstRunTask;
import com.renrerio.application.tasks.LoadPlayerProfileTask;
import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlineGameConfig;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.google.GameHelper;
import com.renrerio.services.google.GameHelperUtils;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.Utils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Acts as its own listener for GameHelper sign-in results, invitations, room lifecycle and room
 * status, and as the Runnable of the worker thread, so Games callbacks and bus handlers share the
 * fields below.
 */
public class MainService extends Service implements Runnable, GameHelper.GameHelperListener, OnInvitationReceivedListener, RoomUpdateListener, RoomStatusUpdateListener
{
    /**
     * Static and public so it can be reached without a service reference; it is assigned in
     * onCreate and set to null in onDestroy, so code that reads it must run between those two
     * calls.
     */
    public static GameHelper googleGameHelper;
    /**
     * Monitor for the wait/notify handoff between onTaskMessage, which offers and notifies, and
     * run(), which waits while tasksQueue is empty.
     */
    private static final Object LOCK = new Object();
    private static LogService LOG = AndroidServices.Logs.createLog("MainService");
    private Thread serviceThread;
    protected ApplicationContext applicationContext;
    /**
     * Tasks ready to start; LinkedBlockingQueue is thread-safe, which lets run() poll it outside
     * LOCK while bus handlers offer from another thread.
     */
    private Queue<AsyncTask> tasksQueue = new LinkedBlockingQueue<AsyncTask>();
    /**
     * Internet-dependent TaskMessages held back while offline; they are re-submitted whole, flag
     * included, when onNetworkStatusChangedMessage sees the connection return.
     */
    private Queue<TaskMessage> waitingQueue = new LinkedBlockingQueue<TaskMessage>();
    private NetworkService networkService;

    @Override
    public void onCreate()
    {
        LOG.debug("onCreate");
        // The cast requires the manifest's application class to be ApplicationContext; otherwise
        // onCreate fails with a ClassCastException.
        applicationContext = (ApplicationContext) getApplicationContext();
        networkService = new NetworkService(applicationContext, this);
        googleGameHelper = new GameHelper(applicationContext);
        googleGameHelper.enableDebugLog(true);
        googleGameHelper.setup(this);
        OnlineGameConfig config = new OnlineGameConfig();
        // The create and join handlers later rewrite this same config through
        // getOnlineGame().config instead of building a new OnlineGame, so each match reuses this
        // object and its game id.
        config.setConnection(networkService).withGameId("1");
        applicationContext.getState().setOnlineGame(new OnlineGame(config, new ChessboardImpl()));
        // Registration comes after every field is initialised, so no bus handler can run against a
        // missing networkService or helper.
        BusProvider.getInstance().register(this);
        serviceThread = new Thread(this, "MainService");
        serviceThread.start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With a null intent, which Android passes when it restarts a sticky service, the flags
        // and startId are logged in its place.
        LOG.debug("onStartCommand :: intent " + (intent != null ? intent.toString() : ("null, flags: " + flags + ", startId: " + startId)));
        LOG.debug("onStartCommand :: state " + applicationContext.getState().getState());
        System.out.println(googleGameHelper.isSignedIn());
        // UNKNOWN moves the state machine with NETWORK_UP or STARTED depending on connectivity,
        // ONLINE reloads the player profile, and every other state takes no action here.
        switch (applicationContext.getState().getState())
        {
            case UNKNOWN:
                if (networkService.haveInternetConnection())
                {
                    applicationContext.getState().getStateMachine().fire(Trigger.NETWORK_UP);
                }
                else
                {
                    applicationContext.getState().getStateMachine().fire(Trigger.STARTED);
                }
                break;
            case ONLINE:
                onTaskMessage(new TaskMessage(new LoadPlayerProfileTask(getApplicationContext(), googleGameHelper.getApiClient()), true));
                break;
            default:
                break;
        }

        // Queued on every onStartCommand call, so it runs once per start request rather than once
        // per process.
        onTaskMessage(new TaskMessage(new FirstRunTask(getApplicationContext()), false));
        // START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed,
        // without the guarantee that onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LOG.debug("onUnbind");
        return false;
    }

    @Override
    public void onRebind(Intent intent)
    {
        LOG.debug("onRebind");
    }

    @Override
    public void onDestroy()
    {
        LOG.debug("onDestroy");
        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().unregister(networkService);
        if (googleGameHelper != null)
        {
            googleGameHelper.disconnect();
            googleGameHelper = null;
        }
        if (serviceThread != null)
        {
            // Interrupting wakes run() out of LOCK.wait and makes it exit its loop; if the thread
            // is dispatching at that moment, the interrupt flag stays set and the next wait throws
            // at once.
            serviceThread.interrupt();
            serviceThread = null;
        }
    }

    @Subscribe
    public void onDoLogoutMessage(DoLogoutMessage msg)
    {
        LOG.debug("onDoLogoutMessage :: " + msg.toString());
        // Signs out of Games, clears the current player and only then fires SIGNED_OUT, so code
        // reacting to the trigger sees no player.
        googleGameHelper.signOut();
        AndroidServices.Players.setCurrentPlayer(null);
        applicationContext.getState().getStateMachine().fire(Trigger.SIGNED_OUT);
    }

    @Subscribe
    public void onDoLoginMessage(DoLoginMessage msg)
    {
        LOG.debug("onDoLoginMessage :: " + msg.toString());
        // A user sign-in starts only when the client is neither connected nor connecting;
        // otherwise the profile load is posted to the bus and reaches onTaskMessage through this
        // object's own subscription.
        if (!googleGameHelper.getApiClient().isConnected() && !googleGameHelper.getApiClient().isConnecting())
        {
            LOG.debug("beginUserInitiatedSignIn :: ");
            googleGameHelper.beginUserInitiatedSignIn();
        }
        else
        {
            BusProvider.getInstance().post(new TaskMessage(new LoadPlayerProfileTask(applicationContext, googleGameHelper.getApiClient()), true));
        }

    }

    @Subscribe
    public void onCreateGameRequestMessage(CreateGameRequestMessage message)
    {
        LOG.debug("onCreateGameRequestMessage:" + message.toString());
        OnlinePlayer localPlayer = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        OnlinePlayer remotePlayer = (OnlinePlayer) AndroidServices.Players.findPlayerById(message.getPayloadValue(CreateGameRequestMessage.REMOTE_PLAYER));
        // The variant arrives as a string payload; Integer.valueOf throws NumberFormatException if
        // it is not a decimal integer.
        GameVariant gameVariant = GameVariant.fromVariant(Integer.valueOf(message.getPayloadValue(CreateGameRequestMessage.GAME_VARIANT)));

        // As creator of an invited game the local player takes white and the invited player black,
        // the mirror of handleJoinGame.
        applicationContext.getState().getOnlineGame().config.withCreator(localPlayer).withLocalPlayer(localPlayer).withRemotePlayer(remotePlayer)
                .withWhitePlayer(localPlayer).withBlackPlayer(remotePlayer).withTimeCtrl(gameVariant.toTimeControl()).withGameVariant(gameVariant.toVariant());
        // The room invites exactly the chosen player by id, carries the variant number so only
        // matching invitations pair up, and routes incoming real-time messages to networkService.
        final RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this).addPlayersToInvite(remotePlayer.getId()).setVariant(gameVariant.toVariant())
                .setRoomStatusUpdateListener(this).setMessageReceivedListener(networkService);
        Games.RealTimeMultiplayer.create(googleGameHelper.getApiClient(), rtmConfigBuilder.build());
    }

    @Subscribe
    public void onCreateQuickGameMessage(CreateQuickGameMessage message)
    {
        LOG.debug("onCreateQuickGameMessage:" + message.toString());
        OnlinePlayer localPlayer = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        GameVariant gameVariant = GameVariant.fromVariant(Integer.valueOf(message.getPayloadValue(CreateQuickGameMessage.GAME_VARIANT)));
        // The rating is fixed at 1500 on the variant object before its time control and variant
        // number are read below.
        gameVariant.setRating(1500);
        applicationContext.getState().getOnlineGame().config.withCreator(localPlayer).withLocalPlayer(localPlayer).withTimeCtrl(gameVariant.toTimeControl()).withGameVariant(gameVariant.toVariant());
        // createAutoMatchCriteria(1, 1, 0) asks for at least and at most one auto-matched opponent
        // with no exclusive role bits, so the room is a two-player game with a random opponent of
        // the same variant.
        final RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this).setRoomStatusUpdateListener(this).setVariant(gameVariant.toVariant()).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0))
                .setMessageReceivedListener(networkService);
        Games.RealTimeMultiplayer.create(googleGameHelper.getApiClient(), rtmConfigBuilder.build());
    }

    @Subscribe
    public void onDeclineInvitationMessage(DeclineInvitationMessage message)
    {
        LOG.debug("onDeclineInvitationMessage:" + message.toString());
        // Declines on the Games server, then cancels any notification whose tag is the invitation
        // id and whose id is 1.
        Games.RealTimeMultiplayer.declineInvitation(googleGameHelper.getApiClient(), message.getPayloadValue(DeclineInvitationMessage.INVITATION_ID));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(message.getPayloadValue(DeclineInvitationMessage.INVITATION_ID), 1);
    }

    @Subscribe
    public void onJoinGameRequestMessage(final JoinGameRequestMessage message)
    {
        LOG.debug("onJoinGameRequestMessage:" + message.toString());
        OnlinePlayer remotePlayer = (OnlinePlayer) AndroidServices.Players.findPlayerById(message.getPayloadValue(JoinGameRequestMessage.REMOTE_PLAYER));
        // When the inviter is not yet known locally, the join is deferred until
        // loadPlayerAndRunOnSuccess has fetched and registered them; the notification below is
        // cancelled straight away on both paths.
        if (remotePlayer == null)
        {
            loadPlayerAndRunOnSuccess(message.getPayloadValue(JoinGameRequestMessage.REMOTE_PLAYER), new Runnable()
            {
                @Override
                public void run()
                {
                    handleJoinGame(message);
                }
            });
        }
        else
        {
            handleJoinGame(message);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(message.getPayloadValue(JoinGameRequestMessage.INVITATION_ID), 1);

    }

    /**
     * Configures the shared game for the joining side and joins through the Games API;
     * onJoinedRoom reports the result.
     */
    private void handleJoinGame(JoinGameRequestMessage message)
    {
        OnlinePlayer localPlayer = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        // Looked up again because on the deferred path the player is only registered inside
        // loadPlayerAndRunOnSuccess.
        OnlinePlayer remotePlayer = (OnlinePlayer) AndroidServices.Players.findPlayerById(message.getPayloadValue(JoinGameRequestMessage.REMOTE_PLAYER));
        String invitationId = message.getPayloadValue(JoinGameRequestMessage.INVITATION_ID);
        GameVariant gameVariant = GameVariant.fromVariant(Integer.valueOf(message.getPayloadValue(JoinGameRequestMessage.GAME_VARIANT)));

        // Here the remote player created the game, so they are white and the local player is
        // black.
        applicationContext.getState().getOnlineGame().config.withCreator(remotePlayer).withLocalPlayer(localPlayer).withRemotePlayer(remotePlayer)
                .withWhitePlayer(remotePlayer).withBlackPlayer(localPlayer)
                .withTimeCtrl(gameVariant.toTimeControl()).withGameVariant(gameVariant.toVariant());
        // setInvitationIdToAccept with join() accepts the existing invitation instead of creating
        // a new room.
        final RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this).addPlayersToInvite(remotePlayer.getId()).setVariant(gameVariant.toVariant())
                .setRoomStatusUpdateListener(this).setMessageReceivedListener(networkService).setInvitationIdToAccept(invitationId);
        Games.RealTimeMultiplayer.join(googleGameHelper.getApiClient(), rtmConfigBuilder.build());
    }

    @Subscribe
    public void onLeaveGameMessage(LeaveGameMessage message)
    {
        LOG.debug("onLeaveGameMessage :: room:" + roomToString(applicationContext.getState().getRoom()));
        // An exit is sent for the local player only while the game is in progress;
        // leaveRoom(false) then also clears the room in application state.
        if (applicationContext.getState().getOnlineGame().getState() == Game.STATE.IN_PROGRESS)
        {
            applicationContext.getState().getOnlineGame().config.localPlayer.exit(applicationContext.getState().getOnlineGame().gameId);
        }
        leaveRoom(false);
    }

    @Subscribe
    public void onGoogleConnectMessage(GoogleConnectMessage message)
    {
        googleGameHelper.connect();
    }

    @Subscribe
    public void onLoginOkMessage(LoginOkMessage message)
    {
        LOG.debug("onLoginOkMessage :: " + message.toString() + ", inv :" + googleGameHelper.mInvitation);
        // signInOk is recorded before any pending invitation is acted on, so the join below runs
        // with the player already signed in.
        applicationContext.getState().signInOk();
        // A pending invitation held by the helper is turned into a JoinGameRequestMessage, reusing
        // the normal join path after sign-in.
        if (googleGameHelper.mInvitation != null)
        {
            JoinGameRequestMessage m = new JoinGameRequestMessage(this, googleGameHelper.mInvitation.getInvitationId(), googleGameHelper.mInvitation.getInviter().getPlayer().getPlayerId(), googleGameHelper.mInvitation.getVariant());
            BusProvider.getInstance().post(m);
        }
    }

    @Subscribe
    public void onTaskMessage(TaskMessage event)
    {
        LOG.debug("onTaskMessage :: " + event.toString());
        // Internet tasks run now only when connected; while offline they are parked in
        // waitingQueue, while tasks without that flag are always queued immediately.
        if (event.isUsingInternet)
        {
            if (networkService.haveInternetConnection())
                synchronized (LOCK)
                {
                    tasksQueue.offer(event.task);
                    // notify wakes run() if it is waiting on LOCK; offer and notify share one
                    // synchronized block so the wake cannot slip between the worker's empty check
                    // and its wait.
                    LOCK.notify();
                }
            else
            {
                waitingQueue.offer(event);
            }
        }
        else
        {
            synchronized (LOCK)
            {
                tasksQueue.offer(event.task);
                LOCK.notify();
            }
        }
    }

    @Subscribe
    public void onGameAcceptedMessage(GameAcceptedMessage gameAcceptedMessage)
    {
        LOG.debug("onGameAcceptedMessage :: ");
        // new Handler() binds to the Looper of the calling thread and throws if that thread has
        // none; the accepted state is applied 1000 ms later.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                applicationContext.getState().gameAccepted();
            }
        }, 1000);
    }

    @Subscribe
    public void onNetworkStatusChangedMessage(NetworkStatusChangedMessage message)
    {
        LOG.debug("onNetworkStatusChangedMessage :: " + message.toString());
        // Replays only when a connection exists and something is parked; each message goes back
        // through onTaskMessage, which queues it for run().
        if (networkService.haveInternetConnection() && waitingQueue.size() > 0)
        {
            LOG.debug("onNetworkStatusChangedMessage :: Processing internet previous tasks. Size: " + waitingQueue.size());
            while (true)
            {
                TaskMessage taskMessage = waitingQueue.poll();
                if (taskMessage == null)
                {
                    break;
                }
                onTaskMessage(taskMessage);
            }
        }
    }

    @Override
    public void onSignInSucceeded()
    {
        LOG.debug("gps onSignInSucceeded :: loading player profile...");
        // Registering the invitation listener here means onInvitationReceived fires only after a
        // successful sign-in.
        Games.Invitations.registerInvitationListener(googleGameHelper.getApiClient(), this);
        BusProvider.getInstance().post(new TaskMessage(new LoadPlayerProfileTask(AndroidServices.Context, googleGameHelper.getApiClient()), true));
    }

    @Override
    public void onSignInFailed()
    {
        LOG.debug("onSignInFailed");

        // SIGN_IN_ERROR is fired on every failure, before the error is reported or a reconnect is
        // tried.
        applicationContext.getState().getStateMachine().fire(Trigger.SIGN_IN_ERROR);

        // A concrete sign-in error goes to the UI as a LoginErrorMessage; without one, the client
        // is reconnected only if the device still has internet, after clearing the helper's
        // pending requests.
        if (googleGameHelper.hasSignInError())
        {

            LOG.debug("Error :" + GameHelperUtils.errorCodeToString(googleGameHelper.getSignInError().getServiceErrorCode()));
            LOG.debug("Error :" + googleGameHelper.getSignInError().toString());
            BusProvider.getInstance().post(new LoginErrorMessage(this, googleGameHelper.getSignInError()));
        }
        else
        {
            LOG.debug("onSignInFailed :: google api is disconnected.");
            if (networkService.haveInternetConnection())
            {
                LOG.debug("onSignInFailed :: we still have network; reconnecting...");
                googleGameHelper.clearRequests();
                googleGameHelper.reconnectClient();
            }
        }
    }

    @Override
    public void onInvitationReceived(Invitation invitation)
    {
        LOG.debug("onInvitationReceived :: " + invitation.getInvitationId());
        PlayerUtils.gpsPlayerToPlayer(invitation.getInviter().getPlayer());
        // The invitation is shown as a notification and posted on the bus, so both the status bar
        // and open screens learn of it.
        NotificationsHelper.showInvitationNotification(this, invitation);

        BusProvider.getInstance().post(new InvitationReceivedMessage(invitation));
    }

    /**
     * Loads one player from Games by id, registers it locally and runs the runnable on success; on
     * failure it posts an Error object on the bus instead of running it.
     */
    private void loadPlayerAndRunOnSuccess(String playerId, final Runnable runnable)
    {
        PendingResult<Players.LoadPlayersResult> result = Games.Players.loadPlayer(googleGameHelper.getApiClient(), playerId);
        result.setResultCallback(new ResultCallback<Players.LoadPlayersResult>()
        {
            @Override
            public void onResult(Players.LoadPlayersResult loadPlayersResult)
            {
                // Success needs status OK and exactly one returned player; zero or several players
                // take the failure branch.
                if (loadPlayersResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && loadPlayersResult.getPlayers().getCount() == 1)
                {
                    Player googlePlayer = loadPlayersResult.getPlayers().get(0);
                    OnlinePlayer player = new OnlinePlayer(googlePlayer.getPlayerId());
                    player.setName(googlePlayer.getDisplayName());
                    // The avatar is set only when a hi-res image URI exists; otherwise the player
                    // keeps no avatar.
                    if (googlePlayer.getHiResImageUri() != null)
                        player.setAvatarUri(googlePlayer.getHiResImageUri().toString());

                    Services.Players.registerPlayer(player);
                    runnable.run();
                }
                else
                {
                    BusProvider.getInstance().post(new Error("Unable to load remote player!"));
                }
                // The result is released in both branches, after the runnable has already run with
                // the data copied out.
                loadPlayersResult.release();
            }
        });
    }

    @Override
    public void onInvitationRemoved(String invitationId)
    {
        LOG.debug("onInvitationRemoved :: " + invitationId);
        BusProvider.getInstance().post(new InvitationRemovedMessage(invitationId));
    }

    @Override
    public void onRoomCreated(int statusCode, Room room)
    {
        LOG.info("onRoomCreated: status :" + Utils.gameStatusCodeToString(statusCode) + roomToString(room));
        // The room is stored before the status is checked, so application state holds it even when
        // creation failed.
        updateRoom(room);
        if (statusCode != GamesStatusCodes.STATUS_OK)
        {
            BusProvider.getInstance().post(new ErrorMessage(this, Utils.gameStatusCodeToString(statusCode)));
        }
        else
        {
            // Both created and joined rooms on success report to state through gameRoomCreated;
            // the game connection opens only later in onRoomConnected.
            applicationContext.getState().gameRoomCreated(room);
        }

    }

    @Override
    public void onJoinedRoom(int statusCode, Room room)
    {
        LOG.info("onJoinedRoom: status :" + Utils.gameStatusCodeToString(statusCode) + roomToString(room));
        updateRoom(room);
        if (statusCode != GamesStatusCodes.STATUS_OK)
        {
            BusProvider.getInstance().post(new ErrorMessage(this, Utils.gameStatusCodeToString(statusCode)));
        }
        else
        {
            applicationContext.getState().gameRoomCreated(room);
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId)
    {
        LOG.info("onLeftRoom: status :" + Utils.gameStatusCodeToString(statusCode) + ",roomId : " + roomId);
    }

    /**
     * Called once all participants are connected; this is where the game's network connection is
     * pointed at the opponent.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room)
    {
        LOG.info("onRoomConnected: status :" + Utils.gameStatusCodeToString(statusCode) + roomToString(room));
        updateRoom(room);
        if (statusCode == GamesStatusCodes.STATUS_OK)
        {
            // The connection targets the first participant that is not the local player, found by
            // getRemoteParticipant.
            applicationContext.getState().getOnlineGame().config.connection.connect(getRemoteParticipant(room).getParticipantId());
            applicationContext.getState().gameRoomConnected(room);
        }
        else
        {
            // A failed connection closes the game connection instead of reporting to state.
            applicationContext.getState().getOnlineGame().config.connection.close();
        }
    }

    @Override
    public void onRoomConnecting(Room room)
    {
        LOG.debug("onRoomConnecting :: " + roomToString(room));
        updateRoom(room);
    }

    @Override
    public void onRoomAutoMatching(Room room)
    {
        LOG.debug("onRoomAutoMatching :: " + roomToString(room));
        updateRoom(room);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds)
    {
        LOG.debug("onPeerInvitedToRoom :: " + roomToString(room) + ",peers: " + Arrays.toString(participantIds.toArray()));
    }

    /**
     * Called when a participant declines an invitation. Only applicable when participants are invited explicitly, as opposed
     * to auto-matched. This callback generally implies that the participant has left (or will leave) the room,
     * unless this was called after the game started, in which case the user will still be in the room.
     *
     * @param room           the room that the participant declined from. This parameter will never be null.
     * @param participantIds The participant IDs of the participants that declined. This parameter will never be null.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> participantIds)
    {
        LOG.debug("onPeerDeclined :: " + roomToString(room) + ",peers " + Arrays.toString(participantIds.toArray()));
        // Any decline ends the room with a full state leave; only the first declining participant
        // id is reported.
        leaveRoom(false);
        if (participantIds.size() > 0)
        {
            BusProvider.getInstance().post(new InvitationDeclinedMessage(participantIds.get(0)));
        }
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds)
    {
        LOG.debug("onPeerJoined :: " + roomToString(room) + ",peers: " + Arrays.toString(participantIds.toArray()));
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds)
    {
        LOG.debug("onPeerLeft :: " + roomToString(room) + ",peers: " + Arrays.toString(participantIds.toArray()));
    }

    @Override
    public void onConnectedToRoom(Room room)
    {
        LOG.debug("onConnectedToRoom :: " + roomToString(room));
        updateRoom(room);
    }

    @Override
    public void onDisconnectedFromRoom(Room room)
    {
        LOG.debug("onDisconnectedFromRoom :: " + roomToString(room));
    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds)
    {
        LOG.debug("onPeersConnected :: " + Arrays.toString(participantIds.toArray()));
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds)
    {
        LOG.debug("onPeersDisconnected :: " + Arrays.toString(participantIds.toArray()));
        // onRemoteLeft is true, so state.leaveRoom is skipped and remotePlayerDisconnected records
        // the cause instead.
        leaveRoom(true);
        applicationContext.getState().remotePlayerDisconnected();
    }

    @Override
    public void onP2PConnected(String remoteId)
    {
        LOG.debug("onP2PConnected :: " + remoteId);
    }

    @Override
    public void onP2PDisconnected(String remoteId)
    {
        LOG.debug("onP2PDisconnected :: " + remoteId);
    }

    /**
     * Loops until interrupted while waiting: it takes one task at a time and sleeps on LOCK when
     * none is queued.
     */
    @Override
    public void run()
    {
        LOG.info("Thread service is starting.");

        while (true)
        {
            // Polled outside LOCK. The thread waits only when the queue is still empty under LOCK,
            // so a task offered since the poll is not missed, and is woken by the notify in
            // onTaskMessage.
            AsyncTask task = tasksQueue.poll();
            if (task == null)
            {
                synchronized (LOCK)
                {
                    try
                    {
                        LOG.debug("Waiting for new tasks.");
                        // The emptiness check under LOCK closes the gap between the poll above and
                        // the wait, as notify is also sent under LOCK.
                        if (tasksQueue.isEmpty())
                            LOCK.wait();
                    }
                    catch (InterruptedException e)
                    {
                        LOG.error("Thread interrupted.", e);
                        // Breaking out ends the thread; onDestroy's interrupt triggers this path.
                        break;
                    }
                }
            }
            else
            {
                LOG.debug("Start executing task " + task.toString());
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets tasks run in parallel; this
                // thread only dispatches and never waits for a task to finish.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        LOG.info("Thread service is closing.");
    }

    /**
     * Finds the local participant id from the signed-in player id and returns the first
     * participant with another id; in a room of p1 (local) and p2 it returns p2, and it returns
     * null for a null room or when no other participant exists.
     */
    private Participant getRemoteParticipant(Room room)
    {
        if (room != null)
        {
            String localParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(googleGameHelper.getApiClient()));
            for (Participant participant : room.getParticipants())
            {
                if (!participant.getParticipantId().equals(localParticipantId))
                {
                    return participant;
                }
            }
        }
        return null;
    }


    /**
     * Builds a debug string with one line per participant as id(playerId),status, writing "null"
     * where a participant carries no Player object.
     */
    private String roomToString(Room r)
    {
        String s;
        if (r != null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(" currentRoom->id: ").append(r.getRoomId());
            sb.append(",status: ").append(Utils.roomStatusToString(r.getStatus()));
            sb.append(",creatorId:").append(r.getCreatorId());
            sb.append(",participants:");
            for (String id : r.getParticipantIds())
            {
                Participant p = r.getParticipant(id);
                sb.append(id).append("(").append(p.getPlayer() != null ? p.getPlayer().getPlayerId() : "null")
                        .append("),").append(Utils.participantStatusToString(p.getStatus())).append("\n");
            }
            s = sb.toString();
        }
        else
        {
            s = "null currentRoom";
        }
        return s;
    }

    /**
     * Does nothing when state holds no room; otherwise asks Games to leave, with this object
     * receiving onLeftRoom.
     */
    void leaveRoom(boolean onRemoteLeft)
    {
        if (applicationContext.getState().getRoom() != null)
        {
            Games.RealTimeMultiplayer.leave(googleGameHelper.getApiClient(), this, applicationContext.getState().getRoom().getRoomId());

            // When the remote side caused the leave, the caller updates state itself, so
            // state.leaveRoom is not called here.
            if (!onRemoteLeft)
            {
                applicationContext.getState().leaveRoom();
            }
        }
    }

    /**
     * Every room callback stores the newest Room snapshot here, so application state follows the
     * latest status and participants.
     */
    private void updateRoom(Room room)
    {
        applicationContext.getState().setRoom(room);
    }
}
