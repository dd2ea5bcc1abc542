/*
 * Runs the online chess screen. It receives events from two sources and redraws the board, player
 * panels, clocks, move list, tabs and floating menu from the shared game. The first source is
 * app-state and invitation messages from the Otto bus. The second is callbacks from the game, its
 * timer and its chessboard. An app-level state change reaches refreshUI, which picks a
 * handle…State method by StateType, while a change of the game's own state reaches
 * onGameStateChange and one of the handle…GameState methods. No copy of the game is kept: every
 * method fetches the OnlineGame from the application context's state through getGame(), so all
 * views follow whatever game that state holds at the time. Most UI work is wrapped in
 * applicationContext.runOnScreen or runOnUiThread, and engine analysis runs only while the board
 * is in ANALYSIS mode and is stopped on every game state change.
 */
package com.renrerio.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.StateType;
import com.renrerio.application.Trigger;
import com.renrerio.application.messages.game.ChatReceivedMessage;
import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.application.messages.game.JoinGameRequestMessage;
import com.renrerio.application.messages.game.LeaveGameMessage;
import com.renrerio.application.messages.game.PlayerOfferMessage;
import com.renrerio.application.messages.game.PlayerReadyMessage;
import com.renrerio.application.messages.game.RemoteStatusChangedMessage;
import com.renrerio.application.messages.system.AppBusyMessage;
import com.renrerio.application.messages.system.DeclineInvitationMessage;
import com.renrerio.application.messages.system.DoLoginMessage;
import com.renrerio.application.messages.system.FullScreenRequestMessage;
import com.renrerio.application.messages.system.InvitationDeclinedMessage;
import com.renrerio.application.messages.system.InvitationReceivedMessage;
import com.renrerio.application.messages.system.InvitationRemovedMessage;
import com.renrerio.application.messages.system.InvitationsUpdateMessage;
import com.renrerio.application.messages.system.LoadGameMessage;
import com.renrerio.application.messages.system.LoginErrorMessage;
import com.renrerio.application.messages.system.StartEngineMessage;
import com.renrerio.application.messages.system.StopEngineMessage;
import com.renrerio.application.messages.system.TaskMessage;
import com.renrerio.application.tasks.CountInvitationsTask;
import com.renrerio.application.tasks.UpdateLocalPlayerScoreTask;
import com.renrerio.engines.Engine;
import com.renrerio.engines.impl.CuckooEngine;
import com.renrerio.game.Game;
import com.renrerio.game.GameTimer;
import com.renrerio.game.GameVariant;
import com.renrerio.game.PlayerOffer;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.exception.IllegalMoveException;
import com.renrerio.game.model.impl.NodeImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.BookService;
import com.renrerio.services.ECOService;
import com.renrerio.services.GamesService;
import com.renrerio.services.LogService;
import com.renrerio.services.MainService;
import com.renrerio.services.NotificationsHelper;
import com.renrerio.ui.adapters.OnlineGamePagerAdapter;
import com.renrerio.ui.dialogs.GameOverDialog;
import com.renrerio.ui.dialogs.GameSetupDialog;
import com.renrerio.ui.dialogs.SelectPlayerDialog;
import com.renrerio.ui.dialogs.WelcomeDialog;
import com.renrerio.ui.fragments.ImmersiveModeFragmentActivity;
import com.renrerio.ui.views.ChessboardView;
import com.renrerio.ui.views.GameNodeView;
import com.renrerio.ui.views.MainFloatingActionButtonMenu;
import com.renrerio.util.FlagManager;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.renrerio.util.TypefaceManager;
import com.renrerio.util.Utils;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Players;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The activity is the listener for five sources. handleOnlineState registers it with the game, its
 * timer and its chessboard, initView sets it on both navigation buttons, and setPlayerAvatarImage
 * passes it to imageManager so avatar loads come back to onImageLoaded.
 */
public class ActivityOnlineGame extends ImmersiveModeFragmentActivity implements Game.GameListener, GameTimer.TimerListener, Chessboard.ChessboardListener, View.OnClickListener, ImageManager.OnImageLoadedListener {


    /**
     * Request code for select players.
     */
    public static final int RC_SELECT_PLAYERS = 10000;
    /**
     * Request code for invitation inbox.
     */
    public static final int RC_INVITATION_INBOX = 10001;
    /**
     * Request code for rated players.
     */
    public static final int RC_RATED_PLAYERS = 10006;
    /**
     * The request code for the selected game from dialog
     */
    public static final int RC_SELECTED_GAME = 10007;

    /**
     * Chess LOG object
     */
    private static LogService LOG = AndroidServices.Logs.createLog("ActivityOnlineGame");

    /**
     * Activity onScreen status
     */
    protected STATUS status;

    /**
     * Cast from getApplicationContext() in initServices; its state holds both the StateType that
     * refreshUI switches on and the OnlineGame that getGame() returns.
     */
    protected ApplicationContext applicationContext;

    /**
     * Bound to the online game's chessboard in handleOnlineState, and flipped whenever the local
     * player is not the white player.
     */
    protected ChessboardView chessboardView;
    /**
     * Loaded once in initView, paused and resumed with the activity lifecycle, and shown or hidden
     * by updateBannerVisibility.
     */
    private AdView mainAdView;
    /**
     * Invalidated after each change of the ad's visibility so the surrounding layout is redrawn.
     */
    private View bannerView;

    /**
     * Loads avatars asynchronously; each result arrives in onImageLoaded, which chooses the target
     * view by matching the URI, not by the view that requested it.
     */
    private ImageManager imageManager;

    /**
     * Which of the two clock views shows white is decided by getWhiteClockView and
     * getBlackClockView from the seating, not by colour.
     */
    protected TextView localClockView;
    protected TextView remoteClockView;

    /**
     * Filled by updateRemotePlayerUI; a null player leaves the name empty, the flag cleared and
     * the default avatar.
     */
    protected TextView remotePlayerNameView;
    protected TextView remotePlayerRatingView;
    protected RoundedImageView remoteAvatarView;
    protected ImageView remotePlayerFlagView;

    /**
     * Filled by updateLocalPlayerUI with the same rules as the remote player views.
     */
    protected TextView localPlayerNameView;
    protected TextView localPlayerRatingView;
    protected RoundedImageView localAvatarView;
    protected ImageView localPlayerFlagView;

    /**
     * Visible only for a completed game or a board in ANALYSIS mode; a click steps the moves tree
     * one node back or forward.
     */
    protected ImageView gameNavBackButton;
    protected ImageView gameNavNextButton;

    private boolean isRemoteStatusChangedToastVisible;

    /**
     * Created once in initView as non-cancelable and reused for quick games, invitations and join
     * requests. Whether it is showing decides if errors and declines appear inside it or as a
     * toast.
     */
    private GameSetupDialog gameSetupDialog;
    /**
     * Shown by setBusy(true) while a login is under way and hidden again on ONLINE, on a login
     * error, on network loss or on an AppBusyMessage.
     */
    private View progressOverlay;
    /**
     * Created in initServices and started only through handleStartEngine. It is stopped in onStop,
     * onDestroy, on every game state change, on a StopEngineMessage and when the pager leaves the
     * engine tab.
     */
    private Engine defaultEngine;

    /**
     * Set to keep three pages on each side alive, so the moves, chat and analysis fragments keep
     * their content while tabs are switched.
     */
    protected ViewPager viewPager;
    /**
     * Gives access to the moves, chat, analysis and invitations fragments and keeps the per-tab
     * notification badge counts.
     */
    protected OnlineGamePagerAdapter pagerAdapter;
    /**
     * Created in initView on the UI thread and used for the delayed posts: 400 for the disconnect
     * dialog, 500 after results and game over, 1000 for full screen.
     */
    private Handler mainHandler;


    /**
     * Its runOn… runnables are wired in initView to the handle…Action methods, and its STATE is
     * switched to DISABLED, MAIN, GAME_NO_STARTED or GAME_IN_PROGRESS by the state handlers.
     */
    private MainFloatingActionButtonMenu floatingMenu;

    /**
     * The Runnable to run in applicationContext thread once the applicationContext state change to Online.
     */
    private Runnable runOnNextOnlineState;

    /**
     * Cleared after the welcome dialog is shown and set again on every OFFLINE state, so the
     * dialog appears once each time the app comes online.
     */
    private boolean showWelcome = true;

    /**
     * Return if the game setup dialog is showing
     */
    public boolean isVisible() {
        // The null check covers calls made before initView has built the dialog.
        return gameSetupDialog != null && gameSetupDialog.isShowing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("onCreate" + (savedInstanceState != null ? savedInstanceState.toString() : "null"));

        super.onCreate(savedInstanceState);

        // initServices must run first: it sets applicationContext, which the state check below
        // reads, and registers the activity on the bus.
        this.initServices();
        this.initView();

        // Only when the app is already ONLINE is the screen refreshed at creation; in every other
        // state the views keep the defaults set by initView until refreshUI is called.
        if (applicationContext.getState().getState() == StateType.ONLINE) {
            applicationContext.runOnScreen(new Runnable() {
                @Override
                public void run() {
                    ActivityOnlineGame.this.refreshUI();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the next onResume read the extras of the new
        // notification instead of those that first launched the activity.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        LOG.debug("onStart");
        super.onStart();
    }


    @Override
    public void onResume() {
        LOG.debug("onResume");
        super.onResume();

        // Notification handling is deferred through runOnScreen rather than run directly inside
        // onResume.
        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // The intent is checked on every resume; its notification extras are removed once
                // handled, so each notification acts once.
                ActivityOnlineGame.this.handleIntentFromNotificationsSystem(getIntent());
            }
        });

        mainAdView.resume();

    }

    @Override
    public void onStop() {
        LOG.debug("onStop");
        super.onStop();
        // Stopping here keeps the engine from analysing while the activity is not visible;
        // onResume does not restart it.
        defaultEngine.stopEngine();
        mainAdView.pause();

    }


    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        super.onDestroy();
        // Unregistering before the LeaveGameMessage is posted means this activity's own handlers
        // no longer receive the messages that follow.
        BusProvider.getInstance().unregister(this);

        // The leave is posted only when the application state, not the game state, is
        // GAME_IN_PROGRESS.
        if (applicationContext.getState().getState() == StateType.GAME_IN_PROGRESS) {
            BusProvider.getInstance().post(new LeaveGameMessage());
        }

        defaultEngine.stopEngine();
        mainAdView.destroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Window focus, rather than onResume or onPause, tells the application context whether
        // this activity is on screen.
        if (hasFocus) {
            applicationContext.onActivityOnScreen(this);
        } else {
            applicationContext.onActivityOffScreen(this);
        }

    }

    @Override
    public void onBackPressed() {


        // Back leads to handleExitAction only when checkOpenPopups reports nothing open.
        if (checkOpenPopups()) {
            disposePopups();
        } else {
            handleExitAction();
        }
    }

    /**
     * Method in invoked when return from other activity that was been started
     * via startActivityForResult API
     */
    @Override
    public void onActivityResult(int requestCode, final int responseCode, final Intent intent) {
        LOG.debug("onActivityResult ::" + requestCode + "," + responseCode + "," + (intent != null ? intent.toString() : "null"));
        super.onActivityResult(requestCode, responseCode, intent);
        // Every result is forwarded to the shared games helper before this activity looks at the
        // request code.
        MainService.googleGameHelper.onActivityResult(requestCode, responseCode, intent);

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case RC_SELECT_PLAYERS:
                        // The player selection is handled 500 later on mainHandler, after the
                        // popups are disposed.
                        disposePopups();

                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityOnlineGame.this.handleSelectPlayersResult(responseCode, intent);
                            }
                        }, 500);
                        break;
                    case RC_INVITATION_INBOX:
                        disposePopups();

                        if (responseCode == 1) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 500);
                        }
                        break;
                    // A selected game is loaded only for a positive id: a missing "game_id" extra
                    // gives -1 and is ignored, as is 0.
                    case RC_SELECTED_GAME:
                        if (intent != null) {
                            int gameId = intent.getIntExtra("game_id", -1);
                            if (gameId > 0) {
                                handleGameSelected(gameId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });


    }


    @Subscribe
    public void onAppBusyMessage(final AppBusyMessage message) {

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // Toggles the progress overlay through setBusy on the screen runner.
                setBusy(message.busy);
            }
        });
    }

    /**
     * Handle the invitation declined type of message
     *
     * @param message the payload
     */
    @Subscribe
    public void onInvitationDeclinedMessage(InvitationDeclinedMessage message) {
        LOG.info("onInvitationDeclinedMessage :: " + message.toString());
        // With the setup dialog open, the decline replaces its text and switches it to alert type
        // 1, the same type onErrorMessage uses; otherwise a short toast is shown.
        if (gameSetupDialog.isShowing()) {
            gameSetupDialog.setContentText(AndroidServices.getString(R.string.message_invitations_declined));
            gameSetupDialog.changeAlertType(1);
        } else {
            Toast.makeText(this, AndroidServices.getString(R.string.message_invitations_declined), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the invitation removed type of message
     *
     * @param message the payload
     */
    @Subscribe
    public void onInvitationRemovedMessage(final InvitationRemovedMessage message) {
        LOG.info("onInvitationRemovedMessage :: " + message.toString());

        applicationContext.runOnScreen(new Runnable() {

            @Override
            public void run() {
                // The removal and the receipt handler below adjust the invitations badge by one
                // each, while onInvitationsUpdateMessage sets it to an absolute count.
                pagerAdapter.getInvitationsFragment().onInvitationRemovedMessage(message);
                pagerAdapter.decreaseNotifications(OnlineGamePagerAdapter.INVITATIONS_TAB);
            }
        });
    }

    /**
     * Handle the invitation received type of message
     *
     * @param message the payload
     */
    @Subscribe
    public void onInvitationReceivedMessage(final InvitationReceivedMessage message) {
        LOG.info("onInvitationReceivedMessage :: " + message.invitation.getInvitationId());

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.getInvitationsFragment().onInvitationReceivedMessage(message);
                pagerAdapter.increaseNotifications(OnlineGamePagerAdapter.INVITATIONS_TAB);
            }
        });
    }

    /**
     * Handle the invitation updated type of message
     *
     * @param message the payload
     */
    @Subscribe
    public void onInvitationsUpdateMessage(final InvitationsUpdateMessage message) {
        LOG.info("onInvitationsUpdateMessage :: count: " + message.count);

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // Sets the badge to the reported count, replacing whatever the increments and
                // decrements had reached.
                pagerAdapter.setNotifications(message.count, OnlineGamePagerAdapter.INVITATIONS_TAB);
            }
        });

    }

    /**
     * Handle the error incoming message
     *
     * @param errorMessage the error message
     */
    @Subscribe
    public void onErrorMessage(final ErrorMessage errorMessage) {
        LOG.info("onErrorMessage :: " + errorMessage.toString());

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // Same routing as a decline: into the open setup dialog as alert type 1, otherwise
                // a long toast with the payload's ERROR value.
                if (gameSetupDialog.isShowing()) {
                    gameSetupDialog.setContentText(errorMessage.getPayloadValue(ErrorMessage.ERROR));
                    gameSetupDialog.changeAlertType(1);

                } else {
                    Toast.makeText(ActivityOnlineGame.this, errorMessage.getPayloadValue(ErrorMessage.ERROR), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Handle the login error: the progress overlay goes and the error is shown
     *
     * @param message the login error message
     */
    @Subscribe
    public void onLoginErrorMessage(final LoginErrorMessage message) {
        LOG.info("onLoginErrorMessage :: " + message.toString());

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // A missing payload value falls back to the default error string, and the busy
                // overlay shown by handleOfflineState is cleared first.
                String error = message.getPayloadValue(LoginErrorMessage.ERROR_MSG_PAYLOAD_KEY);
                setBusy(false);
                Toast.makeText(ActivityOnlineGame.this, error != null ? error : AndroidServices.getString(R.string.message_default_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Handle the player offer from Event bus
     *
     * @param message the payload
     */
    @Subscribe
    public void onRemotePlayerOffer(final PlayerOfferMessage message) {
        LOG.debug("onRemotePlayerOffer :: " + message.toString());

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleRemotePlayerOffer(message.getOffer());
            }
        });
    }

    /**
     * Handle the remote player ready message
     *
     * @param message the payload
     */
    @Subscribe
    public void onRemotePlayerReady(PlayerReadyMessage message) {
        // Shows the toast directly, without going through runOnScreen.
        Toast.makeText(this, R.string.message_remote_ready, Toast.LENGTH_LONG).show();

    }

    /**
     * Handle the chat message received from Event bus
     *
     * @param message the payload
     */
    @Subscribe
    public void onChatReceivedMessage(final ChatReceivedMessage message) {
        LOG.debug("onChatReceivedMessage :: " + message.toString());

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // Every received line is attributed to the game's configured remote player, and
                // each one adds one to the chat badge.
                pagerAdapter.getGameChatFragment().addChatMessage(getGame().config.remotePlayer, message.text);
                pagerAdapter.increaseNotifications(OnlineGamePagerAdapter.CHAT_TAB);
            }
        });

    }

    /**
     * Handle the remote player status change message
     *
     * @param message the payload
     */
    @Subscribe
    public void onRemoteStatusChangedMessage(RemoteStatusChangedMessage message) {

        switch (message.status) {
            case NOT_RESPONDING:
                if (!isRemoteStatusChangedToastVisible) {
                    isRemoteStatusChangedToastVisible = true;
                }
                break;
            case DISCONNECTED:
                if (isRemoteStatusChangedToastVisible) {
                    isRemoteStatusChangedToastVisible = false;
                }


                break;
            case CONNECTED:
                if (isRemoteStatusChangedToastVisible) {
                    isRemoteStatusChangedToastVisible = false;
                }

                break;
            default:
        }
    }

    @Subscribe
    public void onStartEngineMessage(StartEngineMessage startEngineMessage) {
        // The sender's listener is registered before the toggle. If the engine is already running,
        // handleStartEngine stops it instead of starting it.
        defaultEngine.registerListener(startEngineMessage.listener);
        handleStartEngine();
    }


    @Subscribe
    public void onStopEngineMessage(StopEngineMessage message) {
        defaultEngine.stopEngine();
    }

    @Subscribe
    public void onJoinGameRequestMessage(JoinGameRequestMessage message) {
        // The remote player is looked up by the id in the payload, and the variant is parsed from
        // its string form with Integer.parseInt, which throws NumberFormatException on non-numeric
        // text.
        OnlinePlayer player = (OnlinePlayer) AndroidServices.Players.findPlayerById(message.getPayloadValue(JoinGameRequestMessage.REMOTE_PLAYER));
        GameVariant gameVariant = GameVariant.fromVariant(Integer.parseInt(message.getPayloadValue(JoinGameRequestMessage.GAME_VARIANT)));

        // The dialog is shown before it is filled, then set to the variant and player and switched
        // to alert type 5.
        gameSetupDialog.show();
        gameSetupDialog.setGameVariant(gameVariant);
        gameSetupDialog.update(player);
        gameSetupDialog.changeAlertType(5);

    }
    @Subscribe
    public void onFullScreenRequestMessage(FullScreenRequestMessage message) {
        LOG.debug("onFullScreenRequestMessage :: ");

        // Full screen is entered 1000 after the request, on mainHandler.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.goFullScreen();
            }
        },1000);

    }

    @Subscribe
    public void onLoadGameMessage(LoadGameMessage message) {
        // Reviewing a stored game uses the same path as a game chosen from the selection dialog
        // result.
        handleGameSelected(message.gameId);
    }


    /**
     * Called to screen update the UI
     */
    public void refreshUI() {
        LOG.debug("refreshUI on state :" + applicationContext.getState().getState() + ",trigger " + (applicationContext.getState().getStateTrigger() != null ? applicationContext.getState().getStateTrigger().toString() : "null"));

        // The state is read inside the runnable, so the handler chosen matches the state at the
        // moment the UI thread runs it, not when refreshUI was called.
        ActivityOnlineGame.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A state not listed here changes nothing but the banner.
                switch (applicationContext.getState().getState()) {
                    case NETWORK_OFF:
                        handleNetworkOffState();
                        break;
                    case OFFLINE:
                        handleOfflineState();
                        break;
                    case ONLINE:
                        handleOnlineState();
                        break;
                    case WAITING_IN_GAME_ROOM:
                        handleWaitingInRoomState();
                        break;
                    case GAME_ROOM_CONNECTED:
                        handleGameRoomConnectedState();
                        break;
                    case GAME_IN_PROGRESS:
                        handleGameInProgressState();
                        break;
                }

                updateBannerVisibility();

            }
        });

    }

    /**
     * Handle the OnlineGame new state on screen
     *
     * @param source chess game object
     * @param from   old games tate
     * @param to     new game state
     */
    @Override
    public void onGameStateChange(final Game source, final Game.STATE from, final Game.STATE to) {
        LOG.debug("onGameStateChange :: " + to);

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // The handler is chosen by the new state; only the completed handler also receives
                // the previous state.
                switch (to) {
                    case UNKNOWN:
                        handleUnknownGameState();
                        break;
                    case READY:
                        handleReadyGameState();
                        break;
                    case IN_PROGRESS:
                        handleInProgressGameState();
                        break;
                    case SUSPENDED:
                        handleSuspendedGameState();
                        break;
                    case COMPLETED:
                        handleGameCompletedState(from);
                        break;
                }
                // After every transition the engine is stopped and, if the analysis fragment
                // exists, its engine output is cleared, so no evaluation from the previous state
                // remains.
                defaultEngine.stopEngine();
                if (pagerAdapter.getAnalyzeFragment().isCreated()) {
                    pagerAdapter.getAnalyzeFragment().getCpuFragment().clear();
                }
                updateBannerVisibility();
            }
        });

    }

    /**
     * Handle the Chess game timer
     */
    @Override
    public void onTick() {

        // Timer ticks arrive off the UI thread, so the clock redraw is moved to the UI thread and
        // then passed through the screen runner.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applicationContext.runOnScreen(new Runnable() {
                    @Override
                    public void run() {
                        updateClocks();
                    }
                });
            }
        });
    }

    @Override
    public void onPositionChange(Chessboard source, Position pos, Move m) {
        LOG.debug("onPositionChange :: " + m);

        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // After a move both clocks show the stored times without subtracting elapsed time;
                // updateClocks subtracts it on the next tick for the side to move.
                Utils.timeToText(getBlackClockView(), getGame().getChessboard().getClockTime(Color.BLACK));
                Utils.timeToText(getWhiteClockView(), getGame().getChessboard().getClockTime(Color.WHITE));
                // Any move clears the shown draw and abort offer buttons and collapses the menu.
                floatingMenu.switchOfferButtons(false);
                floatingMenu.collapse();

                // During play only the newly selected node is appended to the move list. Outside
                // play, the opening name and the book view are recomputed from the game's SAN line
                // instead.
                if (getGame().getState() == Game.STATE.IN_PROGRESS) {
                    Node node = getGame().getChessboard().getMovesTree().getSelectedNode();
                    if (node != null && node.getMove() != null) {
                        pagerAdapter.getGameMovesFragment().appendNode(new GameNodeView(getApplication(), getGame(), node));
                    }
                } else if (getGame() != null) {
                    pagerAdapter.getGameMovesFragment().setEco(ECOService.findNodeByLine(ActivityOnlineGame.this, Utils.getSANLine(getGame())));
                    updateBookView();
                }

                // Each move during play adds one to the notation badge.
                if (getGame().getState() == Game.STATE.IN_PROGRESS) {
                    pagerAdapter.increaseNotifications(OnlineGamePagerAdapter.NOTATION_TAB);
                }
            }
        });

    }

    @Override
    public void onResult(Chessboard source) {

    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {

        // A null drawable changes nothing. A URI equal to the current player's avatar goes to the
        // local view. Any other URI goes to the remote view only while the state machine is
        // GAME_IN_PROGRESS and is otherwise replaced by the default avatar. For example, loading
        // "b" while ONLINE, with local avatar "a", leaves the remote view on the default.
        if (drawable != null) {
            if (AndroidServices.Players.getCurrentPlayer() != null) {
                if (uri.toString().equals(((OnlinePlayer) AndroidServices.Players.getCurrentPlayer()).getAvatarUri())) {
                    localAvatarView.setImageDrawable(drawable);
                } else {
                    if (applicationContext.getState().getStateMachine().getState() != StateType.GAME_IN_PROGRESS) {
                        remoteAvatarView.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);
                    } else {
                        remoteAvatarView.setImageDrawable(drawable);
                    }
                }
            } else {
                remoteAvatarView.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);
            }
        }


    }

    /**
     * Listen to switching between move history
     */
    @Override
    public void onClick(View view) {

        if (view == gameNavBackButton) {
            // Navigation is refused while the game is IN_PROGRESS, so live play cannot be stepped
            // through.
            if (getGame() != null && getGame().getState() != Game.STATE.IN_PROGRESS) {
                getGame().getChessboard().goBack();
                // The move list selection follows the board's newly selected node.
                pagerAdapter.getGameMovesFragment().gameMovesView.setSelectedNode(getGame().getChessboard().getMovesTree().getSelectedNode());

                // A running analysis is stopped and handleStartEngine is called 1000 later on a
                // new main-thread Handler, so the engine analyses the position just reached.
                if (defaultEngine.isRunning()) {
                    defaultEngine.stopEngine();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityOnlineGame.this.handleStartEngine();
                        }
                    }, 1000);
                }

            }
        } else if (view == gameNavNextButton) {
            if (getGame() != null && getGame().getState() != Game.STATE.IN_PROGRESS) {
                // Forward mirrors the back branch: step, sync the move list selection, and restart
                // a running analysis after 1000.
                getGame().getChessboard().goForward();
                pagerAdapter.getGameMovesFragment().gameMovesView.setSelectedNode(getGame().getChessboard().getMovesTree().getSelectedNode());

                if (defaultEngine.isRunning()) {
                    defaultEngine.stopEngine();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityOnlineGame.this.handleStartEngine();
                        }
                    }, 1000);
                }

            }
        }
    }


    /**
     * Return the onScreen status of activity
     */
    public STATUS getStatus() {
        return status;
    }

    /**
     * Set Activity onScreen status
     */
    public void setStatus(STATUS status) {
        // Logs the old and new values before replacing them.
        LOG.debug("setStatus :: olsStatus: " + this.status + " , new status: " + status);

        this.status = status;
    }

    /**
     * Initialize installed services
     */
    private void initServices() {
        this.applicationContext = (ApplicationContext) getApplicationContext();
        // The screen is kept on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From here every @Subscribe method of this activity receives bus messages, until
        // onDestroy unregisters it.
        BusProvider.getInstance().register(this);

        // The image manager is bound to this activity.
        imageManager = ImageManager.create(this);
        // A new engine instance is created for each activity instance.
        defaultEngine = new CuckooEngine();


    }

    /**
     * Method that initialize the UI views
     */
    private void initView() {
        setContentView(R.layout.activity_online_game);
        setTitle(R.string.app_name);
        // Created during onCreate, so its delayed posts run on the main thread.
        mainHandler = new Handler();

        this.chessboardView = (ChessboardView) findViewById(R.id.chessboard);

        this.viewPager = (ViewPager) findViewById(R.id.gamePagerView);
        // Keeps three pages on each side of the current one alive, so the fragments that the
        // analysis and chat code checks with isCreated usually stay built.
        viewPager.setOffscreenPageLimit(3);

        this.pagerAdapter = new OnlineGamePagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);

        // One clock typeface is shared by both clock views.
        Typeface clockFont = TypefaceManager.IconicTypeface.CHESS_CLOCK.getTypeface(this);

        this.localClockView = (TextView) findViewById(R.id.localClockView);
        this.localClockView.setTypeface(clockFont);

        this.remoteClockView = (TextView) findViewById(R.id.remoteClockView);
        this.remoteClockView.setTypeface(clockFont);

        this.remotePlayerNameView = (TextView) findViewById(R.id.remotePlayerNameView);
        this.localPlayerNameView = (TextView) findViewById(R.id.localPlayerNameView);

        this.remotePlayerRatingView = (TextView) findViewById(R.id.remotePlayerRatingView);
        this.remotePlayerRatingView.setTextColor(AndroidServices.PRIMARY_COLOR);

        this.localPlayerRatingView = (TextView) findViewById(R.id.localPlayerRatingView);
        this.localPlayerRatingView.setTextColor(AndroidServices.PRIMARY_COLOR);

        this.remotePlayerFlagView = (ImageView) findViewById(R.id.remotePlayerFlag);
        this.localPlayerFlagView = (ImageView) findViewById(R.id.localPlayerFlag);

        this.remoteAvatarView = (RoundedImageView) findViewById(R.id.remoteAvatarView);
        this.localAvatarView = (RoundedImageView) findViewById(R.id.localAvatarView);

        // Both avatars start as the default until an image load replaces them.
        remoteAvatarView.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);
        localAvatarView.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);


        this.gameNavBackButton = (ImageView) findViewById(R.id.gameNavBackImageButton);
        IconicFontDrawable iconNavRight = new IconicFontDrawable(this, FontAwesomeIcon.LONG_ARROW_RIGHT);
        // Both navigation icons are sized to 28 dp with bounds equal to their intrinsic size, so
        // the image views can measure them.
        iconNavRight.setSizeDP(28);
        iconNavRight.setBounds(0, 0, iconNavRight.getIntrinsicWidth(), iconNavRight.getIntrinsicHeight());
        gameNavBackButton.setImageDrawable(iconNavRight);


        this.gameNavNextButton = (ImageView) findViewById(R.id.gameNavNextimageButton);
        IconicFontDrawable iconNavLeft = new IconicFontDrawable(this, FontAwesomeIcon.LONG_ARROW_LEFT);
        iconNavLeft.setSizeDP(28);
        iconNavLeft.setBounds(0, 0, iconNavLeft.getIntrinsicWidth(), iconNavLeft.getIntrinsicHeight());
        gameNavNextButton.setImageDrawable(iconNavLeft);

        // The activity's onClick tells the two buttons apart by identity.
        gameNavBackButton.setOnClickListener(this);
        gameNavNextButton.setOnClickListener(this);


        this.bannerView = findViewById(R.id.bannerLayout);

        this.gameSetupDialog = new GameSetupDialog(this);
        // Not cancelable, so back does not close the dialog; handleGameInProgressState dismisses
        // it when play begins.
        this.gameSetupDialog.setCancelable(false);

        mainAdView = (AdView) findViewById(R.id.welcomeAddView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested once, at creation.
        mainAdView.loadAd(adRequest);

        this.progressOverlay = findViewById(R.id.include);

        // The floating menu is wrapped around the layout's root menu; the runnables below give
        // each of its entries an action.
        this.floatingMenu = new MainFloatingActionButtonMenu(this, (FloatingActionsMenu) findViewById(R.id.rootMenu));

        floatingMenu.runOnQuickGameMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleQuickGameAction();
            }
        };

        floatingMenu.runOnInvitePlayerMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleInviteRatedPlayerAction();
            }
        };
        floatingMenu.runOnInviteGooglePlayerMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleInviteGooglePlayerAction();
            }
        };
        floatingMenu.runOnDrawGameMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleDrawAction();
            }
        };
        floatingMenu.runOnAbortGameMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleAbortAction();
            }
        };
        floatingMenu.runOnResignMenu = new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.handleResignAction();
            }
        };
        // Marks the rematch button as active and sends a REMATCH offer through the local player;
        // with no game it does nothing. The game over dialog's confirm button also runs this.
        floatingMenu.runOnRematchMenu = new Runnable() {
            @Override
            public void run() {
                if (getGame() != null) {
                    floatingMenu.switchRematchOfferButton(true);
                    getGame().config.localPlayer.offer(getGame().getId(), Game.OFFER.REMATCH);
                }
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to any tab other than the engine tab stops a running analysis.
                if (position != OnlineGamePagerAdapter.ENGINE_TAB && defaultEngine.isRunning()) {
                    defaultEngine.stopEngine();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout viewPagerTab = (LinearLayout) findViewById(R.id.viewpagerTabIcons);
        // The adapter builds the tab icon strip and links it to the pager.
        pagerAdapter.tabSetup(this, viewPagerTab, viewPager, getLayoutInflater());
    }

    /**
     * Handle the start of engine analysis for position
     */
    private void handleStartEngine() {

        // Works as a toggle: a running engine is stopped. Otherwise analysis starts only if the
        // analysis fragment exists, a game is present and the board is in ANALYSIS mode. The
        // current position is passed as FEN; if any condition fails, nothing happens.
        if (!defaultEngine.isRunning()) {
            if (pagerAdapter.getAnalyzeFragment().isCreated()) {
                pagerAdapter.getAnalyzeFragment().getCpuFragment().clear();

                if (applicationContext.getState().getOnlineGame() != null) {
                    OnlineGame game = applicationContext.getState().getOnlineGame();

                    if (game.getChessboard().getMode() == Chessboard.MODE.ANALYSIS) {
                        defaultEngine.analyzePosition(game.getChessboard().getPosition().toFEN());
                    }
                }
            }
        } else {
            defaultEngine.stopEngine();
        }
    }


    /**
     * Method used to update the entire UI controls
     */
    private void updateUI() {
        // Rebuilds every part of the screen; each step fetches the game again and handles a
        // missing game on its own.
        updatePlayersUI();
        updateButtonsUI();
        updateOfferStateUI(null);
        updateClocks();
        updateGameMovesUI();
        updateChessboardUI();
        updateBannerVisibility();
    }


    /**
     * Return the current online game.
     */
    private OnlineGame getGame() {
        // Read from the application state on every call, so a replaced game object is picked up at
        // once; the result can be null.
        return applicationContext.getState().getOnlineGame();
    }

    /**
     * Update UI components related to game Players
     */
    private void updatePlayersUI() {

        // In ONLINE with a PLAY board, the current player is shown against an empty seat. With a
        // reviewed game, the opponent is whichever colour the local player is not, by id: if the
        // local id equals white's id, the remote panel shows black.
        StateType state = applicationContext.getState().getStateMachine().getState();
        switch (state) {
            case ONLINE:
                if (getGame().getChessboard().getMode() == Chessboard.MODE.PLAY) {
                    updateLocalPlayerUI((OnlinePlayer) AndroidServices.Players.getCurrentPlayer());
                    updateRemotePlayerUI(null);
                } else {
                    updateLocalPlayerUI(getGame().config.localPlayer);
                    if (getGame().config.localPlayer.getId().equals(getGame().config.whitePlayer.getId())) {
                        updateRemotePlayerUI(getGame().config.blackPlayer);
                    } else {
                        updateRemotePlayerUI(getGame().config.whitePlayer);
                    }
                }
                break;
            case WAITING_IN_GAME_ROOM:
                updateLocalPlayerUI((OnlinePlayer) AndroidServices.Players.getCurrentPlayer());
                updateRemotePlayerUI(null);
                break;
            case GAME_ROOM_CONNECTED:
                updateLocalPlayerUI(getGame().config.localPlayer);
                updateRemotePlayerUI(getGame().config.remotePlayer);
                break;
            case GAME_IN_PROGRESS:
                updateLocalPlayerUI(getGame().config.localPlayer);
                updateRemotePlayerUI(getGame().config.remotePlayer);
                break;
            default:
                updateLocalPlayerUI(null);
                updateRemotePlayerUI(null);
                break;

        }


    }

    /**
     * Update the local player related UI components
     */
    private void updateLocalPlayerUI(OnlinePlayer player) {
        // Each field tolerates a null player: an empty name, no flag and the default avatar. The
        // rating text always comes from PlayerUtils, which receives the null player too.
        this.localPlayerNameView.setText(player != null ? player.getName() : "");
        this.localPlayerRatingView.setText(PlayerUtils.getPlayerRating(this, player, getGame()));
        this.localPlayerFlagView.setImageDrawable(player != null ? FlagManager.getFlag(this, player.getCountryCode()) : null);

        setPlayerAvatarImage(localAvatarView, player);

    }

    /**
     * Update the remote player related UI components
     */
    private void updateRemotePlayerUI(OnlinePlayer player) {
        this.remotePlayerNameView.setText(player != null ? player.getName() : "");
        this.remotePlayerRatingView.setText(PlayerUtils.getPlayerRating(this, player, getGame()));
        this.remotePlayerFlagView.setImageDrawable(player != null ? FlagManager.getFlag(this, player.getCountryCode()) : null);

        setPlayerAvatarImage(remoteAvatarView, player);

    }

    /**
     * Set player photo into UI
     *
     * @param view   image view holder for player photo
     * @param player OnlinePlayer object for rendering
     */
    private void setPlayerAvatarImage(RoundedImageView view, OnlinePlayer player) {
        // The view parameter is used only for the default case. A loaded image is placed by
        // onImageLoaded according to its URI.
        if (player != null && player.getAvatarUri() != null) {
            imageManager.loadImage(this, Uri.parse(player.getAvatarUri()));
        } else {
            view.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);
        }
    }

    /**
     * Update the ChessboardView UI controls
     */
    private void updateChessboardUI() {
        if (getGame() != null) {
            if (getGame().config.localPlayer != null && getGame().config.whitePlayer != null) {
                // The board is flipped when the local player's id differs from white's. With
                // either player unknown it stays unflipped.
                chessboardView.setFlipped(!getGame().config.localPlayer.getId().equals(getGame().config.whitePlayer.getId()));
            } else {
                chessboardView.setFlipped(false);
            }

            chessboardView.setPlayer(getGame().config.localPlayer, getGame().getOwnerColor());
        } else {
            chessboardView.setFlipped(false);
            chessboardView.setPlayer(null, null);
        }
    }

    /**
     * Update game Moves fragment UI
     */
    private void updateGameMovesUI() {

        if (pagerAdapter.getGameMovesFragment() != null) {
            if (getGame() != null) {
                ArrayList<NodeImpl> list = new ArrayList<NodeImpl>();
                // The moves tree is flattened from its root and the list is rebuilt from scratch.
                // Nodes without a move, such as the root, are skipped, and a result node is
                // appended once the game has a result.
                Utils.collectNodes(getGame(), (NodeImpl) getGame().getChessboard().getMovesTree().getRoot(), list);

                pagerAdapter.getGameMovesFragment().clear();

                for (Node node : list) {
                    if (node.getMove() != null) {
                        pagerAdapter.getGameMovesFragment().gameMovesView.appendNode(new GameNodeView(this.getApplication(), getGame(), node));
                    }
                }

                if (getGame().getResult() != Result.NO_RESULT) {
                    pagerAdapter.getGameMovesFragment().gameMovesView.addResultNode(this, getGame().getResult());
                }

            } else {
                pagerAdapter.getGameMovesFragment().clear();
            }
        }

    }

    /**
     * Update the Chess Book View UI
     */
    private void updateBookView() {
        // The opening name is always refreshed. Book moves are looked up by the position's Zobrist
        // key only for a completed game or an ANALYSIS board; otherwise the book is cleared with
        // null moves, move number 0 and white to move.
        pagerAdapter.getAnalyzeFragment().getChessBookFragment().setEco(ECOService.findNodeByLine(ActivityOnlineGame.this, Utils.getSANLine(ActivityOnlineGame.this.getGame())));
        if (getGame().getState() == Game.STATE.COMPLETED) {
            pagerAdapter.getAnalyzeFragment().getChessBookFragment().setBookMoves(BookService.findMoves(this, getGame().getChessboard().getPosition().computeZobristKey()), getGame().getChessboard().getPosition().getFullMoveNumber(), getGame().getChessboard().getPosition().getActiveColor(), getGame().getChessboard());
        } else if (getGame().getChessboard().getMode() == Chessboard.MODE.ANALYSIS) {
            pagerAdapter.getAnalyzeFragment().getChessBookFragment().setBookMoves(BookService.findMoves(this, getGame().getChessboard().getPosition().computeZobristKey()), getGame().getChessboard().getPosition().getFullMoveNumber(), getGame().getChessboard().getPosition().getActiveColor(), getGame().getChessboard());
        } else {
            pagerAdapter.getAnalyzeFragment().getChessBookFragment().setBookMoves(null, 0, Color.WHITE, getGame().getChessboard());
        }
    }

    /**
     * Update the game controls UI
     */
    private void updateButtonsUI() {
        // The navigation buttons are visible only for a COMPLETED game or in ANALYSIS mode, and
        // hidden with no game.
        int visibility = getGame() != null && getGame().getState() == Game.STATE.COMPLETED ? View.VISIBLE : View.INVISIBLE;
        gameNavBackButton.setVisibility(visibility);
        gameNavNextButton.setVisibility(visibility);

        // This override makes the buttons visible in ANALYSIS mode even when the game is not
        // completed.
        if (getGame() != null && getGame().getChessboard().getMode() == Chessboard.MODE.ANALYSIS) {
            gameNavBackButton.setVisibility(View.VISIBLE);
            gameNavNextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update clock values and UI
     */
    private void updateClocks() {
        if (getGame() != null) {
            if (getGame().getState() == Game.STATE.IN_PROGRESS) {
                // Only the side to move has the running timer's elapsed time subtracted. For
                // example, with white to move, a stored 300000 and 12000 elapsed, white shows
                // 288000 while black shows its stored time.
                switch (getGame().getChessboard().getPosition().getActiveColor()) {
                    case BLACK:
                        Utils.timeToText(getWhiteClockView(), getGame().getChessboard().getClockTime(Color.WHITE));
                        Utils.timeToText(getBlackClockView(), getGame().getChessboard().getClockTime(Color.BLACK) - getGame().getTimer().getElapsedTime());
                        break;
                    case WHITE:
                        Utils.timeToText(getWhiteClockView(), getGame().getChessboard().getClockTime(Color.WHITE) - getGame().getTimer().getElapsedTime());
                        Utils.timeToText(getBlackClockView(), getGame().getChessboard().getClockTime(Color.BLACK));
                        break;
                }
            } else {
                Utils.timeToText(getWhiteClockView(), getGame().getChessboard().getClockTime(Color.WHITE));
                Utils.timeToText(getBlackClockView(), getGame().getChessboard().getClockTime(Color.BLACK));
            }
        } else {
            // With no game, both clocks show 0.
            Utils.timeToText(getWhiteClockView(), 0L);
            Utils.timeToText(getBlackClockView(), 0L);
        }
    }

    /**
     * Update the  UI that related to offer state
     *
     * @param offer the offer for update
     */
    private void updateOfferStateUI(PlayerOffer offer) {
        // All offer buttons are reset first, so only the offers applied below remain shown.
        floatingMenu.switchOfferButtons(false);

        if (getGame() != null) {
            if (getGame().getState() == Game.STATE.IN_PROGRESS) {

                if (offer == null) {

                    // With no specific offer, the last offer recorded for each colour is applied
                    // in turn, white first then black.
                    if (getGame().getWhiteLastOffer() != null) {
                         switchOffer(getGame().getWhiteLastOffer().offer);
                    }
                    if (getGame().getBlackLastOffer() != null) {
                        switchOffer(getGame().getBlackLastOffer().offer);
                    }

                } else {
                    switchOffer(offer.offer);
                }

            }

            // A rematch offer shows the menu and its rematch button, but only once the game is
            // COMPLETED.
            if (offer != null && offer.offer == Game.OFFER.REMATCH) {
                if (getGame().getState() == Game.STATE.COMPLETED) {
                    floatingMenu.show(true);
                    floatingMenu.switchRematchOfferButton(true);
                }
            }
        }

    }

    private void switchOffer(Game.OFFER offer) {
        // Only DRAW and ABORT have buttons here; any other offer, REMATCH included, is ignored.
        switch (offer) {
            case DRAW:
                floatingMenu.switchDrawOfferButton(true);
                break;
            case ABORT:
                floatingMenu.switchAbortOfferButton(true);
                break;
            default:
                break;
        }
    }

    /**
     * Method that handle the exit for current applicationContext
     */
    public void handleExitAction() {
        // Leaving a game in progress asks for confirmation with alert type 3. Confirming finishes
        // the activity, and onDestroy then posts a LeaveGameMessage if the application state is
        // GAME_IN_PROGRESS.
        if (getGame() != null && getGame().getState() == Game.STATE.IN_PROGRESS) {
            new SweetAlertDialog(this, 3)
                    .setTitleText(AndroidServices.getString(R.string.message_are_u_sure))
                    .setCancelText(AndroidServices.getString(R.string.dialog_option_cancel))
                    .setConfirmText(AndroidServices.getString(R.string.dialog_option_ok))
                    .setContentText(AndroidServices.getString(R.string.message_forfeits_game))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            ActivityOnlineGame.this.finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Handle the NETWORK_OFF state. The game in progress is exited and the current player is reset.
     */
    private void handleNetworkOffState() {
        OnlineGame onlineGame = getGame();
        if (onlineGame != null && onlineGame.getState() == Game.STATE.IN_PROGRESS) {
            // A game still IN_PROGRESS is exited through the local player before the current
            // player is cleared.
            onlineGame.config.localPlayer.exit(onlineGame.gameId);
        }

        // Clearing the current player makes later avatar loads fall back to the default in
        // onImageLoaded.
        AndroidServices.Players.setCurrentPlayer(null);
        floatingMenu.setState(MainFloatingActionButtonMenu.STATE.DISABLED);

        Toast.makeText(this, AndroidServices.getString(R.string.message_internet_off), Toast.LENGTH_LONG).show();
        setBusy(false);
        updateUI();

    }

    /**
     * Handle the OFF_LINE state. At this stage is no user logged,so we do login action
     */
    private void handleOfflineState() {
        System.out.println("acici");
        disposePopups();
        updateUI();
        floatingMenu.setState(MainFloatingActionButtonMenu.STATE.DISABLED);
        // A login is requested here; the busy overlay stays until the ONLINE state, a login error
        // or an AppBusyMessage clears it.
        BusProvider.getInstance().post(new DoLoginMessage(this));
        setBusy(true);
        // Re-arms the welcome dialog for the next time the app comes online.
        showWelcome = true;
    }

    /**
     * Show the Welcome dialog once after going online
     */
    private void showWelcomeDialog() {

        if (showWelcome) {
            final WelcomeDialog welcomeDialog = new WelcomeDialog(this);
            final SweetAlertDialog.OnSweetClickListener listener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    // Confirming the welcome closes it and expands the floating menu with
                    // expand(300).
                    floatingMenu.expand(300);
                }
            };

            welcomeDialog.setConfirmClickListener(listener);
            welcomeDialog.show();
            showWelcome = false;
        }
    }


    /**
     * Maintenance of ActivityOnlineGame if the applicationContext state is OnLine
     */
    private void handleOnlineState() {
        // The game, its timer and its chessboard get this activity as listener, and the board view
        // is bound to the chessboard, each time the ONLINE state is handled.
        getGame().registerGameListener(this);
        chessboardView.setChessboard(getGame().getChessboard());
        getGame().getTimer().registerListener(this);
        getGame().getChessboard().addChessboardListener(this);
        updateUI();
        floatingMenu.setState(MainFloatingActionButtonMenu.STATE.MAIN);

        if (gameSetupDialog.isShowing()) {
            // An open setup dialog is refreshed to the new state instead of being reopened.
            gameSetupDialog.update();
        }

        if (applicationContext.getState().getStateTrigger() != null) {
            // When ONLINE was reached because the remote player disconnected, an alert of type 1
            // is shown 400 later.
            if (applicationContext.getState().getStateTrigger() == Trigger.REMOTE_DISCONNECTED) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SweetAlertDialog disconnectedDialog = new SweetAlertDialog(ActivityOnlineGame.this, 1)
                                .setTitleText(getString(R.string.title_message))
                                .setContentText(AndroidServices.getString(R.string.message_remote_disconnected))
                                .setConfirmText(AndroidServices.getString(R.string.dialog_option_close));
                        disconnectedDialog.show();
                    }
                }, 400);
            }
        }

        // An invite action postponed during a game runs once, here, and is then dropped.
        if (runOnNextOnlineState != null) {
            runOnNextOnlineState.run();
            runOnNextOnlineState = null;
        }

        setBusy(false);
        showWelcomeDialog();
        // Once online, the overlay is cleared, the welcome shown if due, and a task is posted to
        // count pending invitations.
        BusProvider.getInstance().post(new TaskMessage(new CountInvitationsTask(), true));

    }

    /**
     * Update the banner view visibility
     */
    private void updateBannerVisibility() {
        OnlineGame game = getGame();
        // The banner shows with no game, or in ONLINE with a board not in ANALYSIS mode. It is
        // paused and hidden in ANALYSIS mode and in any other state.
        if (game != null) {

            if (applicationContext.getState().getState() == StateType.ONLINE) {
                if (game.getChessboard().getMode() == Chessboard.MODE.ANALYSIS) {
                    mainAdView.pause();
                    mainAdView.setVisibility(View.GONE);
                    bannerView.invalidate();
                } else {
                    mainAdView.setVisibility(View.VISIBLE);
                    mainAdView.resume();
                    bannerView.invalidate();
                }

            } else {
                mainAdView.pause();
                mainAdView.setVisibility(View.GONE);
                bannerView.invalidate();
            }
        } else {
            mainAdView.resume();
            mainAdView.setVisibility(View.VISIBLE);
            bannerView.invalidate();
        }
    }

    /**
     * Handle the selected game by id
     *
     * @param gameId the game id
     */
    private void handleGameSelected(int gameId) {
        LOG.info("selected game :" + gameId);

        // The stored game fills the shared online game: both players are registered and copied
        // into its config, together with its time control and id.
        final Game selectedGame = GamesService.findGame(gameId);
        LOG.debug("game :" + selectedGame);

        OnlineGame onlineGame = applicationContext.getState().getOnlineGame();
        AndroidServices.Players.registerPlayer(selectedGame.getWhitePlayer());
        AndroidServices.Players.registerPlayer(selectedGame.getBlackPlayer());


        onlineGame.config.whitePlayer = (OnlinePlayer) selectedGame.getWhitePlayer();
        onlineGame.config.blackPlayer = (OnlinePlayer) selectedGame.getBlackPlayer();
        onlineGame.config.timeCtrl = selectedGame.getTimeControl();
        onlineGame.config.gameId = selectedGame.getId();
        // The local player is white if white's id equals the current player's id, otherwise black.
        onlineGame.config.localPlayer = (selectedGame.getWhitePlayer().getId().equals(AndroidServices.Players.getCurrentPlayer().getId()) ? (OnlinePlayer) selectedGame.getWhitePlayer() : (OnlinePlayer) selectedGame.getBlackPlayer());

        ArrayList<Move> moves = new ArrayList<Move>();
        Utils.collectMoves(selectedGame.getChessboard().getMovesTree().getRoot(), moves);
        pagerAdapter.getGameMovesFragment().clear();

        // The board is reset and the stored moves are replayed with doMove(m, true); an illegal
        // move is printed and skipped, and the replay carries on.
        onlineGame.getChessboard().reset();

        for (Move m : moves) {
            try {
                onlineGame.getChessboard().doMove(m, true);
            } catch (IllegalMoveException e) {
                e.printStackTrace();
            }
        }

        onlineGame.setResult(selectedGame.getResult());

        // The replayed game is switched to ANALYSIS, which enables navigation and book moves.
        onlineGame.getChessboard().setMode(Chessboard.MODE.ANALYSIS);
        // updateUI on the next line recomputes the flip and the player through updateChessboardUI.
        chessboardView.setFlipped(onlineGame.config.localPlayer != getGame().config.whitePlayer);
        chessboardView.setPlayer(onlineGame.config.localPlayer, getGame().getOwnerColor());
        updateUI();
        disposePopups();
        // The board is moved back to the root, so the review starts from the initial position with
        // no move selected.
        chessboardView.getChessboard().goToNode(onlineGame.getChessboard().getMovesTree().getRoot());
        pagerAdapter.getGameMovesFragment().gameMovesView.clearSelection();

        // The result node is appended again to the move list 500 after the rebuild.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.getGameMovesFragment().gameMovesView.addResultNode(ActivityOnlineGame.this.getApplicationContext(), selectedGame.getResult());
            }
        }, 500);


    }

    /**
     * Reset the online game data
     */
    private void resetGameData() {
        OnlineGame onlineGame = applicationContext.getState().getOnlineGame();

        if (onlineGame.config.whitePlayer != null) {
            // Each old player's last rating change is cleared before the player is dropped from
            // the config.
            onlineGame.config.whitePlayer.setLastRatingChange(null);
        }
        onlineGame.config.whitePlayer = null;

        if (onlineGame.config.blackPlayer != null) {
            onlineGame.config.blackPlayer.setLastRatingChange(null);
        }

        onlineGame.config.blackPlayer = null;
        // The game id is set to "1" and the local player to the current player, so the next game
        // starts from an empty board with no result.
        onlineGame.config.gameId = "1";
        onlineGame.config.localPlayer = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        onlineGame.getChessboard().reset();
        onlineGame.setResult(Result.NO_RESULT);


    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is WAITING_IN_GAME_ROOM
     */
    private void handleWaitingInRoomState() {
        gameNavBackButton.setVisibility(View.INVISIBLE);
        gameNavNextButton.setVisibility(View.INVISIBLE);
        // Game data is reset before the player and board views are updated, so both show the
        // current player against an empty seat.
        resetGameData();
        updatePlayersUI();
        updateChessboardUI();


        resetPagerView();

        // The setup dialog is opened, or refreshed if already open, for the waiting room.
        if (!gameSetupDialog.isShowing()) {
            gameSetupDialog.show();
        } else {
            gameSetupDialog.update();
        }
    }

    /**
     * Reset pager view from previous game
     */
    private void resetPagerView() {
        // The move list is cleared unconditionally, while the engine output and chat are cleared
        // only if their fragments exist. Both badges are then zeroed and the notation tab
        // selected.
        pagerAdapter.getGameMovesFragment().clear();
        if (pagerAdapter.getAnalyzeFragment().isCreated()) {
            pagerAdapter.getAnalyzeFragment().getCpuFragment().clear();
        }
        if (pagerAdapter.getGameChatFragment().isCreated()) {
            pagerAdapter.getGameChatFragment().clear();
        }

        pagerAdapter.setNotifications(0, OnlineGamePagerAdapter.NOTATION_TAB);
        pagerAdapter.setNotifications(0, OnlineGamePagerAdapter.CHAT_TAB);
        pagerAdapter.setSelectedTab(OnlineGamePagerAdapter.NOTATION_TAB);
        pagerAdapter.getAnalyzeFragment().getChessBookFragment().clear();


    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_ROOM_CONNECTED
     * Show the dialog with other player details
     */
    private void handleGameRoomConnectedState() {
        // The menu is put in the pre-game state and the setup dialog is opened or refreshed to
        // show the connected opponent.
        floatingMenu.setState(MainFloatingActionButtonMenu.STATE.GAME_NO_STARTED);

        if (!gameSetupDialog.isShowing()) {
            gameSetupDialog.show();
        } else {
            gameSetupDialog.update();
        }
    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_IN_PROGRESS
     * Dismiss the GameSetupDialog and show the game ready message
     */
    private void handleGameInProgressState() {
        disposePopups();
        // The setup dialog is dismissed here, since it cannot be cancelled by the user.
        gameSetupDialog.dismiss();
        Toast.makeText(this, AndroidServices.getString(R.string.message_game_ready), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handle the opening of activity from notification
     */
    private void handleIntentFromNotificationsSystem(Intent intent) {

        if (intent != null) {
            // An accepted invitation takes precedence over a declined one. Only the id extra is
            // removed; the player and variant extras remain, but they are read only when an
            // accepted id is present. The variant defaults to 0.
            if (intent.hasExtra(NotificationsHelper.EXTRA_ACCEPTED_INVITATION_ID)) {
                LOG.debug("notification game accepted");
                String invitationId = intent.getStringExtra(NotificationsHelper.EXTRA_ACCEPTED_INVITATION_ID);
                String playerId = intent.getStringExtra(NotificationsHelper.EXTRA_INVITATION_PLAYER_ID);
                int variant = intent.getIntExtra(NotificationsHelper.EXTRA_INVITATION_VARIANT, 0);
                intent.removeExtra(NotificationsHelper.EXTRA_ACCEPTED_INVITATION_ID);

                if (invitationId != null) {
                    JoinGameRequestMessage message = new JoinGameRequestMessage(this, invitationId, playerId, variant);
                    BusProvider.getInstance().post(message);
                }
            } else if (intent.hasExtra(NotificationsHelper.EXTRA_DECLINED_INVITATION_ID)) {
                LOG.debug("notification game declined");
                // The declined id is removed and a DeclineInvitationMessage is posted, even when
                // the id read is null.
                String invitationId = intent.getStringExtra(NotificationsHelper.EXTRA_DECLINED_INVITATION_ID);
                intent.removeExtra(NotificationsHelper.EXTRA_DECLINED_INVITATION_ID);
                BusProvider.getInstance().post(new DeclineInvitationMessage(this, invitationId));
            }
        }
    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_COMPLETED
     * Show the dialog with game result
     */
    private void handleGameCompletedState(Game.STATE from) {
        // The finished game is saved under the current player's id before any UI change, and a
        // score update task is then posted from the UI thread.
        GamesService.saveGame(AndroidServices.Players.getCurrentPlayer().getId(), this.applicationContext.getState().getOnlineGame());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new TaskMessage(new UpdateLocalPlayerScoreTask(ActivityOnlineGame.this, true), true));

            }
        });
        applicationContext.runOnScreen(new Runnable() {
            @Override
            public void run() {
                // The result is appended to the move list and the board switched to ANALYSIS
                // before updateUI, so navigation and book moves become available.
                pagerAdapter.getGameMovesFragment().gameMovesView.addResultNode(ActivityOnlineGame.this, getGame().getResult());
                getGame().getChessboard().setMode(Chessboard.MODE.ANALYSIS);
                ActivityOnlineGame.this.updateUI();
                floatingMenu.setState(MainFloatingActionButtonMenu.STATE.GAME_NO_STARTED);
                pagerAdapter.setSelectedTab(OnlineGamePagerAdapter.NOTATION_TAB);

                // The game over dialog opens 500 later, unless the activity is finishing. Confirm
                // runs the rematch action; cancel only shows the menu.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final GameOverDialog dialog = new GameOverDialog(ActivityOnlineGame.this);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                floatingMenu.show(true);
                                floatingMenu.runOnRematchMenu.run();
                                sweetAlertDialog.dismiss();
                            }
                        });

                        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                floatingMenu.show(true);
                                sweetAlertDialog.dismiss();
                            }
                        });

                        if (!isFinishing()) {
                            dialog.show(getGame());
                        }

                    }
                }, 500);

            }
        });

    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_SUSPENDED
     * Show game suspended message
     */
    private void handleSuspendedGameState() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a fixed text toast, then redraws the whole screen.
                Toast.makeText(ActivityOnlineGame.this, "Game SUSPENDED", Toast.LENGTH_LONG).show();
                ActivityOnlineGame.this.updateUI();
            }
        });

    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_IN_PROGRESS
     * Show the message for game in progress
     */
    private void handleInProgressGameState() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Popups are disposed, the navigation buttons hidden through updateButtonsUI, and
                // the menu switched to in-game actions.
                Toast.makeText(ActivityOnlineGame.this, AndroidServices.getString(R.string.message_game_started), Toast.LENGTH_SHORT).show();
                disposePopups();
                ActivityOnlineGame.this.updateButtonsUI();
                floatingMenu.setState(MainFloatingActionButtonMenu.STATE.GAME_IN_PROGRESS);
                floatingMenu.collapse();
            }
        });
    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is GAME_READY
     * Prepare the chessboard for play
     */
    private void handleReadyGameState() {
        LOG.debug("handleReadyGameState :: ");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The board is put into PLAY mode and seated: flipped when the local player is not
                // the white player object, with the local player and owner colour set.
                getGame().getChessboard().setMode(Chessboard.MODE.PLAY);
                chessboardView.setFlipped(getGame().config.localPlayer != getGame().config.whitePlayer);
                chessboardView.setPlayer(getGame().config.localPlayer, getGame().getOwnerColor());

                ActivityOnlineGame.this.updateUI();
                disposePopups();
                // The rematch button from the previous game is turned off, and the notation tab
                // selected.
                floatingMenu.switchRematchOfferButton(false);
                floatingMenu.collapse();
                pagerAdapter.setSelectedTab(OnlineGamePagerAdapter.NOTATION_TAB);

            }
        });
    }

    /**
     * Maintenance of ActivityOnlineGame if the OnlineGame State is UNKNOWN
     * Update the UI components
     */
    private void handleUnknownGameState() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityOnlineGame.this.updateUI();
            }
        });
    }

    private void handleRemotePlayerOffer(PlayerOffer playerOffer) {
        // A received offer is applied directly, instead of the recorded last offers.
        updateOfferStateUI(playerOffer);
    }

    /**
     * Event handler for offer draw action
     */
    private void handleDrawAction() {
        // A draw can be offered only during play. The offer buttons are then redrawn from the
        // game's recorded last offers.
        if (getGame() != null && getGame().getState() == Game.STATE.IN_PROGRESS) {
            getGame().config.localPlayer.offer(getGame().getId(), Game.OFFER.DRAW);
            updateOfferStateUI(null);

        }
    }

    /**
     * Event handler for quick game action
     */
    private void handleQuickGameAction() {

        gameSetupDialog.show();
    }

    /**
     * Event handler for invite players action
     */
    private void handleInviteRatedPlayerAction() {

        // During a game the selection dialog is postponed until handleOnlineState next runs;
        // otherwise it opens at once.
        if (applicationContext.getState().getState() == StateType.GAME_IN_PROGRESS) {
            runOnNextOnlineState = new Runnable() {
                @Override
                public void run() {
                    showSelectPlayerDialog();
                }
            };
        } else {
            showSelectPlayerDialog();
        }
    }

    /**
     * Show select player dialog
     */
    private void showSelectPlayerDialog() {
        final SelectPlayerDialog selectPlayerDialog = new SelectPlayerDialog(this);
        selectPlayerDialog.runOnPlayerSelect = new Runnable() {
            @Override
            public void run() {
                // A chosen player is passed to invitePlayer, which opens the setup dialog for that
                // player.
                ActivityOnlineGame.this.invitePlayer(selectPlayerDialog.getSelectedPlayer());
            }
        };
        selectPlayerDialog.show();
    }

    /**
     * Event handler for invite players action
     */
    private void handleInviteGooglePlayerAction() {

        if (applicationContext.getState().getState() == StateType.GAME_IN_PROGRESS) {
            runOnNextOnlineState = new Runnable() {
                @Override
                public void run() {
                    // The platform opponent picker is opened for exactly one opponent with
                    // automatch off; its result returns through onActivityResult as
                    // RC_SELECT_PLAYERS.
                    Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(MainService.googleGameHelper.getApiClient(), 1, 1, false);
                    startActivityForResult(intent, RC_SELECT_PLAYERS);
                }
            };
        } else {
            Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(MainService.googleGameHelper.getApiClient(), 1, 1, false);
            startActivityForResult(intent, RC_SELECT_PLAYERS);
        }

    }

    /**
     * Event handler for resign game action
     */
    private void handleResignAction() {
        // Resigning is sent only while the game is IN_PROGRESS; any other state ignores it.
        if (getGame() != null && getGame().getState() == Game.STATE.IN_PROGRESS) {
            getGame().config.localPlayer.resign(getGame().getId());
        }
    }

    /**
     * Event handler for abort game action
     */
    private void handleAbortAction() {

        // During play, abort is sent as an offer to the opponent. From a COMPLETED or READY game
        // it leaves directly through a LeaveGameMessage, and in any other state nothing happens.
        if (getGame() != null && getGame().getState() == Game.STATE.IN_PROGRESS) {
            getGame().config.localPlayer.offer(getGame().getId(), Game.OFFER.ABORT);
            updateOfferStateUI(null);

        } else if (getGame() != null && (getGame().getState() == Game.STATE.COMPLETED || getGame().getState() == Game.STATE.READY)) {
            BusProvider.getInstance().post(new LeaveGameMessage());

        }

    }

    /**
     * Return the ui text view for white clock view
     */
    private TextView getWhiteClockView() {
        TextView result;
        if (getGame() != null) {
            // The seating test compares player objects by reference: if the local player is the
            // white player object, white's clock is the local clock, otherwise the remote one.
            // With no game, white uses the local clock.
            boolean flip = getGame().config.localPlayer != (getGame().config.whitePlayer);
            result = (flip) ? remoteClockView : localClockView;
        } else {
            result = localClockView;
        }

        return result;
    }

    private void handleSelectPlayersResult(int responseCode, Intent intent) {
        // A cancelled picker is only logged.
        if (responseCode != Activity.RESULT_OK) {
            LOG.info("*** select players UI cancelled, " + responseCode);
            return;
        }

        // get the invitee list
        final ArrayList<String> invitees = intent.getStringArrayListExtra("players");
        // The picker allows exactly one opponent, so only the first id in the "players" list is
        // used.
        final String playerId = invitees.get(0);

        LOG.info("Selected Player for invite :" + playerId);
        OnlinePlayer playerToInvite = (OnlinePlayer) AndroidServices.Players.findPlayerById(playerId);
        // A player already known is invited at once. Otherwise the profile is loaded from the
        // games service and an OnlinePlayer is built from its display name and optional icon URI,
        // then registered and invited; a failed load does nothing.
        if (playerToInvite != null) {
            invitePlayer(playerToInvite);
        } else {
            Games.Players.loadPlayer(MainService.googleGameHelper.getApiClient(), playerId).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                @Override
                public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                    if (loadPlayersResult.getStatus().isSuccess()) {

                        OnlinePlayer playerToInvite = new OnlinePlayer(playerId);
                        playerToInvite.setName(loadPlayersResult.getPlayers().get(0).getDisplayName());
                        if (loadPlayersResult.getPlayers().get(0).getIconImageUri() != null) {
                            playerToInvite.setAvatarUri(loadPlayersResult.getPlayers().get(0).getIconImageUri().toString());
                        }
                        AndroidServices.Players.registerPlayer(playerToInvite);
                        invitePlayer(playerToInvite);

                    }
                }
            });

        }
    }


    private TextView getBlackClockView() {
        TextView result;
        if (getGame() != null) {
            // Mirrors getWhiteClockView: when the local player is not the white player object,
            // black's clock is the local one. With no game, black uses the remote clock.
            boolean flip = getGame().config.localPlayer != (getGame().config.whitePlayer);
            result = (flip) ? localClockView : remoteClockView;
        } else {
            result = remoteClockView;
        }
        return result;
    }

    /**
     * Check if there are opened popups
     */
    private boolean checkOpenPopups() {
        return gameSetupDialog.isShowing() || gameSetupDialog.isShowing();
    }

    private void invitePlayer(OnlinePlayer playerToInvite) {
        // The dialog is shown first and then filled with the invited player.
        gameSetupDialog.show();
        gameSetupDialog.update(playerToInvite);

    }

    private void disposePopups() {

    }

    private void setBusy(boolean busy) {

        // GONE rather than INVISIBLE, so the overlay takes no layout space while hidden.
        progressOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * Method that return if this activity is on screen
     */
    public boolean isGameActivityOnScreen() {
        return isVisible() || (gameSetupDialog != null && gameSetupDialog.isShowing());
    }

    /**
     * Enum used for onScreen status of the activity
     */
    public static enum STATUS {
        /**
         * Values are stored only through setStatus; nothing in this class assigns them itself.
         */
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

}
