/*
 * Runs one chess game between two players by listening both to the players and to the board.
 * Player events that carry this game's id become board moves, agreed offers or a finished result.
 * A board result on the main line also finishes the game. Each state change made here goes through
 * setState, which logs it and tells every registered GameListener the old and new state. ready
 * must run before player events are useful, since it sets the players, the time control and both
 * clocks and moves the game to READY.
 */
package com.renrerio.game.impl;

import com.renrerio.game.Game;
import com.renrerio.game.Player;
import com.renrerio.game.PlayerOffer;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.exception.IllegalMoveException;
import com.renrerio.game.network.exceptions.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class GameImpl implements Game, Player.PlayerListener, Chessboard.ChessboardListener {

    private static final Logger LOG = Logger.getLogger(GameImpl.class.getSimpleName());
    public String gameId;
    public Chessboard chessboard;
    public Player whitePlayer;
    public Player blackPlayer;
    /**
     * The latest offer from each side, or null when none is pending. They are cleared by ready, by
     * a matched offer and, in RealTimeGameImpl, by that side's own move.
     */
    public PlayerOffer whiteLastOffer;
    public PlayerOffer blackLastOffer;
    /**
     * Starts as UNKNOWN and is changed through setState, so listeners hear of each change.
     */
    public STATE state;
    private List<GameListener> listeners;
    public TimeCtrl timeCtrl;
    /**
     * Starts as NO_RESULT. It is set by an agreed draw or abort, by a resign, exit or flag event,
     * or by a board result on the main line.
     */
    public Result result;

    public GameImpl(String gameId, Chessboard chessboard) {
        this.gameId = gameId;
        this.chessboard = chessboard;
        this.listeners = new ArrayList<>();
        this.state = STATE.UNKNOWN;
        // Registers for the board's events, so onResult can close the game when the board reports
        // a result.
        this.chessboard.addChessboardListener(this);
        this.result = Result.NO_RESULT;
    }

    //******** Game impl **************

	@Override
    public String getId() {
        return gameId;
    }

	@Override
    public Chessboard getChessboard() {
        return chessboard;
    }

    @Override
    public Player getWhitePlayer() {
        return whitePlayer;
    }

    @Override
    public Player getBlackPlayer() {
        return blackPlayer;
    }

    @Override
    public Player getActivePlayer() {
        // The board's side to move picks the player; any color other than WHITE yields the black
        // player.
        return chessboard.getPosition().getActiveColor() == Color.WHITE ? whitePlayer : blackPlayer;
    }

    @Override
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

	@Override
    public PlayerOffer getWhiteLastOffer() {
        return whiteLastOffer;
    }

	@Override
    public PlayerOffer getBlackLastOffer() {
        return blackLastOffer;
    }

	@Override
    public STATE getState() {
        return state;
    }

    /**
     * Protected so RealTimeGameImpl can start or stop its timer on each change. The old state is
     * saved before the assignment so listeners receive both values.
     */
    protected void setState(STATE newState) {
        LOG.info("Game state changed from " + state + " to " + newState);
        final STATE oldState = state;
        state = newState;
        fireStateChangeEvent(this, oldState, newState);
    }

    /**
     * Resets the board and result, attaches this game to both players, clears pending offers and
     * gives each clock the control's time and increment before announcing READY.
     */
    @Override
    public void ready(Player whitePlayer, Player blackPlayer, TimeCtrl timeCtrl) {
        LOG.info("game ready : white:" + whitePlayer.getName() + ",black :" + blackPlayer.getName() + ",timeCtrl:" + timeCtrl.toString());
        this.result = Result.NO_RESULT;
        this.chessboard.reset();
        // Removing before registering keeps this game from being attached to a player twice.
        whitePlayer.removePlayerListener(this);
        blackPlayer.removePlayerListener(this);
        this.whitePlayer = whitePlayer;
        this.whitePlayer.registerPlayerListener(this);
        this.blackPlayer = blackPlayer;
        this.blackPlayer.registerPlayerListener(this);
        this.timeCtrl = timeCtrl;
        // Offers from the previous game must not pair with new ones, for example a leftover
        // REMATCH right after a rematch starts.
        this.whiteLastOffer = null;
        this.blackLastOffer = null;
        chessboard.updateClockTime(Color.WHITE, timeCtrl.getTime(), timeCtrl.getIncrement());
        chessboard.updateClockTime(Color.BLACK, timeCtrl.getTime(), timeCtrl.getIncrement());
        setState(STATE.READY);
    }

    //********** Player Impl **************
    @Override
    public void onPlayerMove(Player source, String gameId, Move move) {
        LOG.info("Player :" + source.getId() + " move :" + move.toString() + " , move time :" + move.getMoveTime() + " , gameId :" + gameId);
        // Events for another game id are ignored. An illegal move is logged and passed to
        // ExceptionHandler instead of escaping to the player.
        if (Objects.equals(this.gameId, gameId)) {
            try {
                chessboard.doMove(move);
            } catch (IllegalMoveException e) {
                LOG.severe("Illegal move!");
                ExceptionHandler.handleException(e);
            }
        }

    }

    /**
     * Keeps only the latest offer from each side. When both sides' latest offers are the same
     * kind, that offer is carried out. A player whose id does not match white is treated as black.
     * Offers for another game id are ignored.
     */
    @Override
    public void onPlayerOffer(PlayerOffer playerOffer, String gameId) {

        LOG.info("onPlayerOffer:: whiteLastOffer " + whiteLastOffer +
                " blackLastOffer: " + blackLastOffer);
        if (!Objects.equals(this.gameId, gameId)) return;
        if (playerOffer.player.getId().equals(whitePlayer.getId())) {
            whiteLastOffer = playerOffer;
            // Example: white offers DRAW while black's latest is DRAW, so both are DRAW and the
            // draw is carried out. Had black offered ABORT, white's DRAW would only be stored.
            if (blackLastOffer != null && blackLastOffer.offer == whiteLastOffer.offer) {
                handleOffersMatch(playerOffer.offer);

            }
        } else {
            blackLastOffer = playerOffer;
            if (whiteLastOffer != null && whiteLastOffer.offer == blackLastOffer.offer) {
                handleOffersMatch(playerOffer.offer);
            }
        }
    }

    @Override
    public void onPlayerReady(Player source, String gameId) {
        //nothing to do
    }

    /**
     * Draw and abort both complete the game with their own result; a rematch restarts it; any
     * other offer kind only clears the offers.
     */
    private void handleOffersMatch(OFFER offer) {
        LOG.finer("handleOffersMatch :: " + offer);
        switch (offer) {
            case DRAW:
                setResult(Result.DRAW_BY_AGREEMENT);
                setState(STATE.COMPLETED);
                break;
            case ABORT:
                setResult(Result.ABORTED);
                setState(STATE.COMPLETED);
                break;
            case REMATCH:
                handleRematchAccepted();
                break;
            default:
        }
        // After any match a fresh pair of offers is needed for the next agreement. This also runs
        // after a rematch, where ready has already cleared them.
        whiteLastOffer = null;
        blackLastOffer = null;
    }

    /**
     * A rematch swaps colors: the old black player becomes white, and the same time control is
     * kept.
     */
    protected void handleRematchAccepted() {
        ready(blackPlayer, whitePlayer, timeCtrl);
    }

    @Override
    public void onPlayerResign(Player source, String gameId) {
        if (Objects.equals(this.gameId, gameId)) {
            handleResign(source);
        }
    }

    @Override
    public void onPlayerExit(Player source, String gameId) {
        if (Objects.equals(this.gameId, gameId)) {
            handleExit(source);
        }
    }

    @Override
    public void onPlayerFlag(Player source, String gameId) {
        if (Objects.equals(this.gameId, gameId)) {
            // Running out of time is scored like a resignation, with the FLAG reason.
            handleResign(source, Result.REASON.FLAG);
        }
    }

    private void handleResign(Player source) {
        handleResign(source,Result.REASON.RESIGN);
    }

    private void handleExit(Player source) {
        handleResign(source,Result.REASON.PLAYER_EXIT);
    }

    /**
     * Protected for subclasses; the given player is scored as the loser, with reason
     * OPPONENT_EXIT.
     */
    protected void handleOpponentExit(Player source) {
        handleResign(source, Result.REASON.OPPONENT_EXIT);
    }

    private void handleResign(Player source, Result.REASON reason) {
        // Compares object identity. Only the exact whitePlayer object loses as white; any other
        // source makes white the winner, even a different object with white's id.
        setResult(new Result(source == whitePlayer ? Result.VALUE.BLACK_WIN : Result.VALUE.WHITE_WIN, reason));
        setState(STATE.COMPLETED);
    }
    //**********  Chessboard Impl

    @Override
    public void onPositionChange(Chessboard source, Position pos, Move m) {
        LOG.info("chessboard onPositionChange event");
    }

    @Override
    public void onResult(Chessboard source) {
        LOG.info("onResult event " + getResult());
        // Only a result on a main-line node finishes the game; a result on a node off the main
        // line leaves the state unchanged.
        Node selectedNode = source.getMovesTree().getSelectedNode();
        if(selectedNode.isMain()) {
            result = selectedNode.getResult();
            setState(STATE.COMPLETED);
        }
    }

    @Override
    public void registerGameListener(GameListener listener) {
        // Duplicates are skipped so a listener hears each state change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeGameListener(GameListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public TimeCtrl getTimeControl() {
        return timeCtrl;
    }

    /**
     * Listeners are called in registration order, on the thread that changed the state.
     */
    protected void fireStateChangeEvent(Game source, STATE oldState, STATE newState) {
        for (GameListener listener : listeners) {
            listener.onGameStateChange(this, oldState, newState);
        }
    }

    @Override
    public String toString() {
        return "GameImpl{" +
                "gameId='" + gameId + '\'' +
                ", chessboard=" + chessboard +
                ", whitePlayer=" + whitePlayer +
                ", blackPlayer=" + blackPlayer +
                ", whiteLastOffer=" + whiteLastOffer +
                ", blackLastOffer=" + blackLastOffer +
                ", state=" + state +
                ", listeners=" + listeners +
                ", timeCtrl=" + timeCtrl +
                ", result=" + getResult() +
                '}';
    }
}
