/*
 * Adds clocks to GameImpl. One GameTimer measures the current turn of the side to move, and each
 * tick checks that side's remaining clock time on the board. Entering IN_PROGRESS starts the
 * timer, and any other state stops it. A move stops the timer, sets or checks the move time
 * against the clock, applies the move, and restarts timing for the next turn unless the move
 * produced a result. When the clock of the side to move runs out, the board is given that side's
 * flag result.
 */
package com.renrerio.game.impl;

import com.renrerio.game.Game;
import com.renrerio.game.GameTimer;
import com.renrerio.game.Player;
import com.renrerio.game.RealTimeGame;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.exception.IllegalMoveException;
import com.renrerio.game.network.exceptions.ExceptionHandler;

import java.util.logging.Logger;

public class RealTimeGameImpl extends GameImpl implements RealTimeGame, GameTimer.TimerListener {

    private static final Logger LOG = Logger.getLogger(RealTimeGameImpl.class.getSimpleName());
    /**
     * The constructor registers this game as the timer's listener.
     */
    private GameTimer timer;

    public RealTimeGameImpl(String gameId, Chessboard chessboard, GameTimer timer) {
        super(gameId, chessboard);
        this.timer = timer;
        this.timer.registerListener(this);
    }

    @Override
    public GameTimer getTimer() {
        return timer;
    }

    @Override
    public void onPlayerMove(Player source, String gameId, Move move) {
        // stop the game timer,set the move time and do the move
        Color activeColor = getChessboard().getPosition().getActiveColor();
        // The difference between the time a move reports and the clock time left by local timing;
        // it is only used in the log.
        int lag = 0;
        boolean wasRunning = timer.isRunning();
        if (wasRunning) {
            timer.stop();
            if (move.getMoveTime() == 0) {
                // A move with no time gets the mover's clock minus this turn's elapsed time.
                // Example: 60000 ms on the clock and 4000 elapsed give 56000.
                move.setMoveTime((int) chessboard.getClockTime(activeColor) - timer.getElapsedTime());
            } else {
                // Example: a reported 55000 against 60000 minus 4000 gives a lag of -1000.
                lag = move.getMoveTime() - ((int) chessboard.getClockTime(activeColor) - timer.getElapsedTime());
            }
        } else {
            // With the timer stopped, for example before IN_PROGRESS, the move time is the full
            // clock.
            move.setMoveTime((int) chessboard.getClockTime(activeColor));
        }

        LOG.info(" onPlayerMove :: Player:" + source.getId() + ",move: " + move.toString() +
                ",time: " + move.getMoveTime() + " lag: " + lag + ", gameId:" + gameId);
        try {
            if (state != Game.STATE.COMPLETED) {
                if (state != STATE.IN_PROGRESS) {
                    // super.setState skips the timer start in this class's setState; the timer is
                    // restarted after the move below.
                    super.setState(Game.STATE.IN_PROGRESS);
                }

                chessboard.doMove(move);
                // A player's own move cancels that side's pending offer.
                if (source.getId().equals(whitePlayer.getId())) {
                    whiteLastOffer = null;
                } else {
                    blackLastOffer = null;
                }

                if (chessboard.getMovesTree().getSelectedNode().getResult() == Result.NO_RESULT) {
                    // getNextTick(0) picks FAST when the side now to move has 11000 ms or less;
                    // start resets the start time, so the new turn is measured from zero.
                    timer.start(getNextTick(0));
                } else {
                    timer.stop();
                }
            } else {
                LOG.warning("Game is finished.Ignoring the move!");
            }

        } catch (IllegalMoveException e) {
            LOG.severe("Illegal move!");
            ExceptionHandler.handleException(e);
            // The side to move keeps its turn, so its clock runs again.
            if (wasRunning) {
                timer.start(getNextTick(0));
            }
        }
    }

    /**
     * Any state other than IN_PROGRESS, including READY and COMPLETED, stops the timer.
     */
    @Override
    protected void setState(STATE newState) {
        super.setState(newState);
        switch (newState) {
            case IN_PROGRESS:
                timer.start();
                break;
            default:
                timer.stop();
                break;
        }
    }

    @Override
    public void onTick() {
        long moveTime = timer.getElapsedTime();
        Color activeColor = chessboard.getPosition().getActiveColor();
        // Example: 9000 ms left and 9000 elapsed gives 0, so the side to move flags. The timer
        // stops first, so no later tick repeats the flag.
        if (chessboard.getClockTime(activeColor) - moveTime <= 0) {
            LOG.finer(activeColor + " player flag!");
            timer.stop();
            chessboard.setResult(activeColor == Color.WHITE ? Result.WHITE_FLAG : Result.BLACK_FLAG);
        } else {
            // Switches to FAST near the end so a flag is noticed sooner; setTick does nothing if
            // the tick is unchanged.
            timer.setTick(getNextTick(moveTime));
        }
    }

    protected GameTimer.TICK getNextTick(long moveTime) {
        Color activeColor = chessboard.getPosition().getActiveColor();
        // Example: 20000 ms on the clock with 9500 elapsed leaves 10500, which is at most 11000,
        // so FAST; 12000 left would give SLOW.
        return chessboard.getClockTime(activeColor) - moveTime <= 11000 ? GameTimer.TICK.FAST : GameTimer.TICK.SLOW;
    }
}
