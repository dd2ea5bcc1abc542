/*
 * Drives one RealTimeGameImpl through whole games, with an OnlinePlayer on each side and a timer
 * the test sets by hand, and checks clocks, endings, offers and the result each player action
 * produces. setUp builds a fresh game "g1" for every test and readies it, so every test starts in
 * READY with white to move. Moves, offers, resignations and exits go through the players together
 * with a game id, and the game ignores those carrying another id. Clock tests advance time by
 * writing ManualTimer.elapsed and calling onTick directly rather than waiting for real ticks.
 */
package com.renrerio.game.impl;

import com.renrerio.game.Game;
import com.renrerio.game.GameTimer;
import com.renrerio.game.Player;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.network.OnlinePlayer;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameFlowTest {

    /**
     * A timer whose elapsed time the test sets.
     */
    static class ManualTimer implements GameTimer {
        /**
         * The fields are package-visible so a test can write elapsed between calls into the game,
         * and reset sets it back to zero. The stored listener is never called here, because the
         * tests invoke onTick themselves.
         */
        boolean running;
        int elapsed;
        TICK tick = TICK.SLOW;
        TimerListener listener;

        public void setTick(TICK tick) { this.tick = tick; }
        public void start() { running = true; }
        public void start(TICK tick) { this.tick = tick; running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public void registerListener(TimerListener l) { listener = l; }
        public void removeListener(TimerListener l) { }
        public TICK getTick() { return tick; }
        public void reset() { elapsed = 0; }
        public int getElapsedTime() { return elapsed; }
    }

    ManualTimer timer;
    RealTimeGameImpl game;
    OnlinePlayer white, black;

    @Before
    public void setUp() {
        timer = new ManualTimer();
        game = new RealTimeGameImpl("g1", new ChessboardImpl(), timer);
        white = new OnlinePlayer("w");
        black = new OnlinePlayer("b");
        // The assertions below read the two TimeCtrl numbers as starting milliseconds and a
        // per-move increment: white's clock shows 62000 after a move made with 0 elapsed.
        game.ready(white, black, new TimeCtrl(60000, 2000));
    }

    private void move(Player p, String uci) {
        p.move("g1", TextIO.uciStringToMove(uci, (PositionImpl) game.getChessboard().getPosition()));
    }

    @Test
    public void clocksWithIncrementAndFlag() {
        assertEquals(Game.STATE.READY, game.getState());
        move(white, "e2e4");
        assertEquals(Game.STATE.IN_PROGRESS, game.getState());
        assertTrue(timer.isRunning());
        // 60000 to start, minus 0 elapsed, plus the 2000 increment.
        assertEquals(62000, game.getChessboard().getClockTime(Color.WHITE));
        black.offer("g1", Game.OFFER.DRAW);
        timer.elapsed = 5000;
        move(black, "e7e5");
        // 60000 minus 5000 elapsed plus the 2000 increment gives 57000.
        assertEquals(57000, game.getChessboard().getClockTime(Color.BLACK));
        // The draw offer black made before its move is gone once black has moved.
        assertNull(game.getBlackLastOffer());
        // White is on move with 62000, so 61000 elapsed leaves 1000 ms. That is no flag yet, but
        // the game has switched the timer to FAST ticks.
        timer.elapsed = 61000;
        game.onTick();
        assertEquals(Game.STATE.IN_PROGRESS, game.getState());
        assertEquals(GameTimer.TICK.FAST, timer.getTick());
        // 62000 elapsed brings white to zero, so onTick flags white, completes the game and stops
        // the timer.
        timer.elapsed = 62000;
        game.onTick();
        assertSame(Result.WHITE_FLAG, game.getResult());
        assertEquals(Game.STATE.COMPLETED, game.getState());
        assertFalse(timer.isRunning());
    }

    @Test
    public void mateEndsTheGameAndLaterMovesAreDropped() {
        // Only black's move begins with 'e', so the ternary plays f2f3 and g2g4 as white and e7e5
        // as black, setting up the quickest mate.
        for (String m : new String[]{"f2f3", "e7e5", "g2g4"}) move(m.startsWith("e") ? black : white, m);
        move(black, "d8h4");
        assertSame(Result.WHITE_MATED, game.getResult());
        assertEquals(Game.STATE.COMPLETED, game.getState());
        assertFalse(timer.isRunning());
        // After the mate the game takes no further moves, so the FEN stays at the mated position
        // with white to move.
        move(white, "a2a3");
        assertEquals("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3", game.getChessboard().getPosition().toFEN());
    }

    @Test
    public void illegalMoveKeepsTheClockRunning() {
        move(white, "e2e4");
        // e7e4 is not a legal pawn move. The game rejects it without passing the turn, so the
        // clock keeps running for black.
        move(black, "e7e4");
        assertTrue(timer.isRunning());
        assertEquals(Color.BLACK, game.getChessboard().getPosition().getActiveColor());
    }

    @Test
    public void offersMatchOnlyWhenBothSidesOfferTheSame() {
        // white's offer in another game is not an offer here
        new RealTimeGameImpl("g2", new ChessboardImpl(), new ManualTimer()).ready(white, new OnlinePlayer("c"), new TimeCtrl(60000, 0));
        // The abort sent under "g2" reaches only that game, so black's abort in "g1" finds no
        // matching white offer.
        white.offer("g2", Game.OFFER.ABORT);
        black.offer("g1", Game.OFFER.ABORT);
        assertSame(Result.NO_RESULT, game.getResult());

        white.offer("g1", Game.OFFER.DRAW);
        // A draw against an abort is no match, so the game stays READY.
        black.offer("g1", Game.OFFER.ABORT);
        assertEquals(Game.STATE.READY, game.getState());
        // Black's newer DRAW replaces its ABORT and matches white's standing DRAW, which ends a
        // game in which no move was made.
        black.offer("g1", Game.OFFER.DRAW);
        assertSame(Result.DRAW_BY_AGREEMENT, game.getResult());
        assertEquals(Game.STATE.COMPLETED, game.getState());

        // A matched abort on the completed game replaces its draw result.
        white.offer("g1", Game.OFFER.ABORT);
        black.offer("g1", Game.OFFER.ABORT);
        assertSame(Result.ABORTED, game.getResult());

        // A matched rematch swaps the players' colours and resets result, state and clocks; black
        // is back at 60000 with no increment applied yet.
        white.offer("g1", Game.OFFER.REMATCH);
        black.offer("g1", Game.OFFER.REMATCH);
        assertSame(black, game.getWhitePlayer());
        assertSame(white, game.getBlackPlayer());
        assertSame(Result.NO_RESULT, game.getResult());
        assertEquals(Game.STATE.READY, game.getState());
        assertEquals(60000, game.getChessboard().getClockTime(Color.BLACK));
    }

    @Test
    public void resignExitAndFlagMakeTheSourceLose() {
        // A resignation under an unknown game id is ignored.
        black.resign("other");
        assertSame(Result.NO_RESULT, game.getResult());
        black.resign("g1");
        assertEquals(Result.VALUE.WHITE_WIN, game.getResult().getValue());
        assertEquals(Result.REASON.RESIGN, game.getResult().getReason());
        // Each later action on the completed game still replaces the result, always with the
        // acting player on the losing side.
        white.exit("g1");
        assertEquals(Result.VALUE.BLACK_WIN, game.getResult().getValue());
        assertEquals(Result.REASON.PLAYER_EXIT, game.getResult().getReason());
        black.flag("g1");
        assertEquals(Result.VALUE.WHITE_WIN, game.getResult().getValue());
        assertEquals(Result.REASON.FLAG, game.getResult().getReason());
        assertEquals(Game.STATE.COMPLETED, game.getState());
    }
}
