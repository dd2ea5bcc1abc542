// Stand-in for the engine library's chess.ComputerPlayer: runs a Search on a position until it
// ends or its time limit, which another thread may cut to zero to stop it, runs out.
package chess;

import com.renrerio.game.model.impl.PositionImpl;

import java.util.List;

public class ComputerPlayer {
    public static String engineName = "Material alpha-beta";

    public boolean verbose = true;
    private Search.Listener listener;
    volatile int maxTimeLimit = Integer.MAX_VALUE;

    /**
     * The search keeps no transposition table, so there is nothing to size.
     */
    public void setTTLogSize(int logSize) {
    }

    /**
     * There is no opening book; every move is searched.
     */
    public void useBook(boolean bookOn) {
    }

    public void setListener(Search.Listener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds. A running search reads the limit as it goes, so (0, 0) stops it.
     */
    public void timeLimit(int minTimeLimit, int maxTimeLimit, boolean randomMode) {
        this.maxTimeLimit = maxTimeLimit;
    }

    /**
     * Blocks until the search ends; returns the best move found, or "" with no legal move.
     */
    public String getCommand(PositionImpl pos, boolean drawOffer, List<Move> history) {
        Move best = new Search(pos, listener, this).iterativeDeepening();
        if (verbose) {
            System.out.println("best move: " + best);
        }
        return best == null ? "" : best.toString();
    }
}
