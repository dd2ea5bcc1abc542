/*
 * Runs a real-time chess game against a remote opponent over a Connection, keeping the rules and
 * clock of RealTimeGameImpl and sending local actions to the peer. The constructors register the
 * game as the connection's callback, so each incoming byte message is passed to
 * OnlineGameProtocol.handleGameData with this game as its target. Moves, resignations, exits and
 * offers go through the base class first and are then sent through OnlineGameProtocol only when
 * they come from config.localPlayer. The public config is shared state: its players decide colors
 * and are swapped on rematch. Ratings are updated when the game moves from in progress to
 * completed, and clock ticks detect flag falls.
 */
package com.renrerio.game.network;

import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Player;
import com.renrerio.game.PlayerOffer;
import com.renrerio.game.Rating;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.impl.GameTimerImpl;
import com.renrerio.game.impl.RealTimeGameImpl;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Factory;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Result;
import com.renrerio.util.Utils;

import java.util.Arrays;
import java.util.logging.Logger;

public class OnlineGame extends RealTimeGameImpl implements Connection.ConnectionMessageCallback {
    private static final Logger LOG = Logger.getLogger("OnlineGame");

    /**
     * Public and changed in place: handleRematchAccepted swaps its white and black players, and
     * getConfig returns this same object.
     */
    public OnlineGameConfig config;

    public OnlineGame(OnlineGameConfig config) {
        super(config.gameId, Factory.getFactory().createChessboard(), new GameTimerImpl());
        this.config = config;
        // From here on, each message the connection delivers arrives at onMessageReceived, so
        // config.connection must already be set.
        this.config.connection.registerConnectionMessageCallback(this);
    }

    /**
     * Same as the other constructor, but uses the caller's board instead of a new one from the
     * factory.
     */
    public OnlineGame(OnlineGameConfig config, Chessboard chessboard) {
        super(config.gameId, chessboard, new GameTimerImpl());
        this.config = config;
        this.config.connection.registerConnectionMessageCallback(this);
    }

    /**
     * @return the config
     */
    public OnlineGameConfig getConfig() {
        return config;
    }

    @Override
    public void onMessageReceived(Connection source, byte[] message) {
        LOG.info("onMessageReceived " + " :: player->" + source.getDestinationId() +
            "data->" + Arrays.toString(message));
        // Parsing the bytes and applying them to the game is left to OnlineGameProtocol.
        OnlineGameProtocol.handleGameData(this, message);
    }

    /**
     * Starts the game from config, so whitePlayer, blackPlayer and timeCtrl must be set first.
     */
    public void ready() {
        ready(config.whitePlayer, config.blackPlayer, config.timeCtrl);
    }

    @Override
    public void ready(Player whitePlayer, Player blackPlayer, TimeCtrl timeControl) {
        // Base setup runs before the ready message goes out, so the local game is ready by the
        // time the peer is told.
        super.ready(whitePlayer, blackPlayer, timeControl);
        OnlineGameProtocol.sendReady(this);
    }

    @Override
    public void onPlayerMove(Player source, String gameId, Move move) {

        LOG.info(" onPlayerMove " + ":: " + source.getId() + ", gameID: " + gameId + ", move: " +
            move.toUCIString());
        // The move is applied locally whichever side made it, so the board changes before anything
        // is sent.
        super.onPlayerMove(source, gameId, move);

        // only the local player's moves are sent to the remote player
        if (source == config.localPlayer) {
            OnlineGameProtocol.sendMove(this, move);
        }

    }

    @Override
    public void onPlayerResign(Player source, String gameId) {
        super.onPlayerResign(source, gameId);
        if (source == config.localPlayer) {
            // only the local player needs to send the resignation
            OnlineGameProtocol.sendResign(this);
        }
    }

    @Override
    public void onPlayerExit(Player source, String gameId) {
        // the local player leaving ends the game here and is announced; a remote exit is handled as opponent exit
        if (source == config.localPlayer) {
            super.onPlayerExit(source, gameId);
            OnlineGameProtocol.sendLeft(this);
        } else {
            // super.onPlayerExit is not called for the remote side; the exit goes only through
            // handleOpponentExit.
            handleOpponentExit(source);
        }

    }

    @Override
    public void onPlayerOffer(PlayerOffer offer, String gameId) {
        // Decided by id equality here, while the move, resign and exit handlers compare the Player
        // reference with config.localPlayer.
        boolean isLocal = offer.player.getId().equals(config.localPlayer.getId());
        super.onPlayerOffer(offer, gameId);

        // I am the player and I need to notify the opponent about
        // it's offer
        if (isLocal) {
            sendOffer(offer.offer);
        }
    }

    @Override
    public void setState(Game.STATE newState) {
        // The old state is read before super.setState so that only the IN_PROGRESS to COMPLETED
        // transition updates ratings; setting COMPLETED again, or completing from another state,
        // leaves them alone.
        Game.STATE oldState = getState();
        if (newState == Game.STATE.COMPLETED && oldState == Game.STATE.IN_PROGRESS) {
            Rating.TYPE type = Utils.getGameType(getTimeControl());
            if (GameVariant.fromVariant(config.gameVariant).isRated()) {
                // The winner is passed first, e.g. BLACK_WIN calls updateRatingsOnResult(black,
                // white, type); any other result value changes no rating, and the casts need both
                // players to be OnlinePlayer.
                switch (getResult().getValue()) {
                    case BLACK_WIN:
                        Utils.updateRatingsOnResult((OnlinePlayer) blackPlayer, (OnlinePlayer) whitePlayer, type);
                        break;
                    case WHITE_WIN:
                        Utils.updateRatingsOnResult((OnlinePlayer) whitePlayer, (OnlinePlayer) blackPlayer, type);
                        break;
                    case DRAW:
                        Utils.updateRatingsOnDraw((OnlinePlayer) whitePlayer, (OnlinePlayer) blackPlayer, type);
                        break;
                    default:
                        break;
                }
            }
        }
        // The new state is stored only after ratings have been updated.
        super.setState(newState);
    }

    @Override
    protected void handleRematchAccepted() {
        /**swap players**/
        OnlinePlayer aux = config.blackPlayer;
        config.blackPlayer = config.whitePlayer;
        config.whitePlayer = aux;
        // The swapped players are written back into config, so getOwnerColor and later calls see
        // the new colors, and this class's ready override also sends the ready message to the
        // peer.
        ready(config.whitePlayer, config.blackPlayer, config.timeCtrl);
    }

    @Override
    public void onResult(Chessboard source) {
        super.onResult(source);
        // Stops the clock once the board reports a result, so time no longer runs on a finished
        // game.
        getTimer().stop();
    }

    @Override
    public void onTick() {
        // Elapsed time on the current move is subtracted from the active side's stored clock to
        // get what remains.
        long moveTime = getTimer().getElapsedTime();

        Color activeColor = chessboard.getPosition().getActiveColor();
        // Zero or less remaining means a flag, e.g. clock 3000 minus elapsed 3200 gives -200;
        // otherwise the next tick is scheduled from getNextTick(moveTime).
        if (chessboard.getClockTime(activeColor) - moveTime <= 0) {
            //flag
            getTimer().stop();

            if (activeColor == getLocalPlayerColor()) {
                LOG.finer(activeColor + " player flag!");
                //only the local player can notify the other player they flagged.
                chessboard.setResult(activeColor == Color.WHITE ? Result.WHITE_FLAG :
                    Result.BLACK_FLAG);
                // The flag result is set on the local board before the flag message is sent.
                OnlineGameProtocol.sendFlag(this);
            } else {
                //nothing to do since the other players must notify they flagged first
                LOG.fine("Flag detected on remote player.Waiting for flag message!");
            }
        } else {
            //not yet flagged
            getTimer().setTick(getNextTick(moveTime));
        }

    }

    /**
     * Compares ids with the game's current white player; any local player who is not white is
     * reported as black.
     */
    public Color getLocalPlayerColor() {
        return config.localPlayer.getId().equals(getWhitePlayer().getId()) ? Color.WHITE : Color
            .BLACK;
    }

    /**
     * Offers other than ABORT, REMATCH and DRAW are not sent to the peer.
     */
    private void sendOffer(Game.OFFER offer) {
        switch (offer) {
            case ABORT:
                OnlineGameProtocol.sendAbortOffer(this);
                break;
            case REMATCH:
                OnlineGameProtocol.sendRematchOffer(this);
                break;
            case DRAW:
                OnlineGameProtocol.sendDrawOffer(this);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike getLocalPlayerColor, reads config.whitePlayer and returns null when config or its
     * white player is missing; config.localPlayer must still be non-null.
     */
    public Color getOwnerColor() {
        return config != null && config.whitePlayer != null ? (config.localPlayer.getId().equals
            (config.whitePlayer.getId()) ? Color.WHITE : Color.BLACK) : null;
    }

    @Override
    public String toString() {
        return "OnlineGame{" +
            "config=" + config +
            '}';
    }
}
