/*
 * Robolectric tests of CuckooEngine's analysis mode. The listener collects every reported
 * principal variation and depth into copy-on-write lists and counts stop callbacks in a volatile
 * field, because the test thread polls them while the search is running. The first test lets the
 * search report three depths, stops it, replays each variation with the move generator to check
 * that every move is legal, and checks the best first move. The second stops right after starting.
 * Both require stopEngine to return within one second with the engine no longer running.
 */
package com.renrerio.engines.impl;

import com.renrerio.engines.EngineListener;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.model.impl.UndoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CuckooEngineTest {

    private final List<List<Move>> pvs = new CopyOnWriteArrayList<>();
    private final List<Integer> depths = new CopyOnWriteArrayList<>();
    private volatile int stops;

    private final EngineListener listener = new EngineListener() {
        public void onStats(long nodes, int nps, int time) {
        }

        public void onCurrMove(Move move, int moveNr) {
        }

        public void onPV(int depth, int score, int time, long nodes, int nps, boolean upperBound,
                         boolean lowerBound, boolean mate, List<Move> pv) {
            pvs.add(pv);
            depths.add(depth);
        }

        public void onDepth(int depth) {
        }

        public void onStartEngine() {
        }

        public void onStopEngine() {
            stops++;
        }
    };

    private static boolean sameMove(MoveImpl a, MoveImpl b) {
        // Moves are compared by from and to squares and by promotion piece, not by reference,
        // because PV moves and generated moves are separate objects.
        return a.from == b.from && a.to == b.to && a.promoteTo == b.promoteTo;
    }

    @Test(timeout = 30000)
    public void analysisReportsLegalLinesAndStopsOnRequest() throws Exception {
        String fen = "rnb1kbnr/pppp1ppp/8/4p3/3qP3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 0 3";
        CuckooEngine engine = new CuckooEngine();
        engine.registerListener(listener);
        engine.analyzePosition(fen);
        // Polls for at most 500 × 10 ms = 5 s until three depths have arrived; if they never do,
        // the depth assertion below fails.
        for (int i = 0; i < 500 && depths.size() < 3; i++) {
            Thread.sleep(10);
        }
        long start = System.nanoTime();
        // Elapsed nanoseconds are converted to milliseconds, so stopEngine must return in under
        // one second.
        engine.stopEngine();
        assertTrue((System.nanoTime() - start) / 1000000 < 1000);
        assertFalse(engine.isRunning());
        // At least one onStopEngine callback must have arrived by the time stopEngine returns.
        assertTrue(stops >= 1);
        assertTrue(depths.size() >= 3);
        for (List<Move> pv : pvs) {
            // Each line starts again from a fresh position parsed from the FEN; a move is legal
            // when it matches some generated legal move, and it is then played so the next move is
            // checked in the new position.
            PositionImpl pos = TextIO.readFEN(fen);
            for (Move m : pv) {
                boolean legal = false;
                for (MoveImpl l : MoveGen.instance.legalMoves(pos)) {
                    legal |= sameMove(l, (MoveImpl) m);
                }
                assertTrue("illegal " + m + " in " + pv, legal);
                pos.makeMove((MoveImpl) m, new UndoInfo());
            }
        }
        // Nxd4 wins the queen.
        assertEquals("f3d4", TextIO.moveToUCIString((MoveImpl) pvs.get(0).get(0)));
    }

    @Test(timeout = 30000)
    public void stopRightAfterTheStartEndsTheSearch() throws Exception {
        CuckooEngine engine = new CuckooEngine();
        engine.registerListener(listener);
        // No wait before stopping, so the stop can arrive before the search has reported anything.
        engine.analyzePosition(TextIO.startPosFEN);
        long start = System.nanoTime();
        engine.stopEngine();
        assertTrue((System.nanoTime() - start) / 1000000 < 1000);
        assertFalse(engine.isRunning());
    }
}
