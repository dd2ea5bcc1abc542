// Stand-in for the engine library's chess.Search: an iterative deepening alpha-beta search over
// the legal moves the app's MoveGen gives, scoring material only, reporting through Listener.
package chess;

import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.UndoInfo;

import java.util.ArrayList;

public class Search {
    public interface Listener {
        void notifyDepth(int depth);

        void notifyCurrMove(Move m, int moveNr);

        void notifyPV(int depth, int score, int time, long nodes, int nps, boolean isMate,
                      boolean upperBound, boolean lowerBound, ArrayList<Move> pv);

        void notifyStats(long nodes, int nps, int time);
    }

    static final int MATE = 30000;
    private static final int MAX_DEPTH = 64;
    /**
     * Centipawns by the model's piece code (PieceImpl): white positive, black negative.
     */
    private static final int[] VALUES = {0, 100, 300, 320, 500, 900, 0, -100, -300, -320, -500, -900, 0};

    private final PositionImpl root;
    private final Listener listener;
    private final ComputerPlayer owner;
    private long startTime;
    private long lastStats;
    private long nodes;
    private boolean stopped;

    Search(PositionImpl root, Listener listener, ComputerPlayer owner) {
        this.root = root;
        this.listener = listener;
        this.owner = owner;
    }

    /**
     * Searches one ply deeper each round until a mate is found, MAX_DEPTH is reached or the time
     * limit stops it; a round cut short is dropped. Returns null when there is no legal move.
     */
    Move iterativeDeepening() {
        startTime = lastStats = System.currentTimeMillis();
        ArrayList<MoveImpl> rootMoves = MoveGen.instance.legalMoves(root);
        if (rootMoves.isEmpty()) {
            report(0, terminalScore(root, 0), new ArrayList<Move>());
            return null;
        }
        ArrayList<Move> bestLine = null;
        for (int depth = 1; depth <= MAX_DEPTH && !timeUp(); depth++) {
            notifyDepth(depth);
            ArrayList<Move> pv = new ArrayList<>();
            int alpha = -MATE - 1;
            int bestIndex = 0;
            for (int i = 0; i < rootMoves.size() && !timeUp(); i++) {
                MoveImpl m = rootMoves.get(i);
                if (listener != null) {
                    listener.notifyCurrMove(toMove(m), root.getFullMoveNumber());
                }
                ArrayList<Move> line = new ArrayList<>();
                int score = -alphaBeta(after(root, m), depth - 1, -MATE - 1, -alpha, 1, line);
                if (!stopped && score > alpha) {
                    alpha = score;
                    bestIndex = i;
                    pv.clear();
                    pv.add(toMove(m));
                    pv.addAll(line);
                }
            }
            if (stopped) {
                break;
            }
            // The best move is searched first in the next round.
            rootMoves.add(0, rootMoves.remove(bestIndex));
            bestLine = pv;
            report(depth, alpha, pv);
            if (Math.abs(alpha) >= MATE - MAX_DEPTH) {
                break;
            }
        }
        notifyStats();
        return bestLine != null ? bestLine.get(0) : toMove(rootMoves.get(0));
    }

    private int alphaBeta(PositionImpl pos, int depth, int alpha, int beta, int ply, ArrayList<Move> pv) {
        nodes++;
        if ((nodes & 1023) == 0) {
            timeUp();
        }
        if (stopped) {
            return 0;
        }
        // At depth 0 this stub returns the plain material count, with no quiescence search of
        // captures as the engine library's Search does, so a capture still pending on the board is
        // not seen.
        if (depth <= 0) {
            return evaluate(pos);
        }
        ArrayList<MoveImpl> moves = MoveGen.instance.legalMoves(pos);
        if (moves.isEmpty()) {
            return terminalScore(pos, ply);
        }
        for (MoveImpl m : moves) {
            ArrayList<Move> line = new ArrayList<>();
            int score = -alphaBeta(after(pos, m), depth - 1, -beta, -alpha, ply + 1, line);
            if (stopped) {
                return 0;
            }
            if (score > alpha) {
                alpha = score;
                pv.clear();
                pv.add(toMove(m));
                pv.addAll(line);
                if (alpha >= beta) {
                    break;
                }
            }
        }
        return alpha;
    }

    /**
     * Also sends the stats about once a second.
     */
    private boolean timeUp() {
        long now = System.currentTimeMillis();
        if (now - startTime >= owner.maxTimeLimit) {
            stopped = true;
        }
        if (now - lastStats >= 1000) {
            lastStats = now;
            notifyStats();
        }
        return stopped;
    }

    private static PositionImpl after(PositionImpl pos, MoveImpl m) {
        PositionImpl next = new PositionImpl(pos);
        next.makeMove(m, new UndoInfo());
        return next;
    }

    /**
     * Mated sooner scores lower; stalemate is 0.
     */
    private static int terminalScore(PositionImpl pos, int ply) {
        return MoveGen.inCheck(pos) ? -(MATE - ply) : 0;
    }

    /**
     * Material balance for the side to move.
     */
    private static int evaluate(PositionImpl pos) {
        int score = 0;
        for (int s = 0; s < 64; s++) {
            score += VALUES[pos.getPiece(s)];
        }
        return pos.isWhiteMove() ? score : -score;
    }

    /**
     * A mate is reported as moves to mate, negative when the side to move is mated.
     */
    private void report(int depth, int score, ArrayList<Move> pv) {
        if (listener == null) {
            return;
        }
        boolean isMate = Math.abs(score) >= MATE - MAX_DEPTH;
        if (isMate) {
            score = (score > 0 ? 1 : -1) * ((MATE - Math.abs(score) + 1) / 2);
        }
        int time = (int) (System.currentTimeMillis() - startTime);
        // This stub reports every score as exact, with both bound flags false, unlike the
        // library's Search, whose aspiration windows can report upper or lower bounds.
        listener.notifyPV(depth, score, time, nodes, nps(time), isMate, false, false, pv);
    }

    private void notifyDepth(int depth) {
        if (listener != null) {
            listener.notifyDepth(depth);
        }
    }

    private void notifyStats() {
        if (listener != null) {
            int time = (int) (System.currentTimeMillis() - startTime);
            listener.notifyStats(nodes, nps(time), time);
        }
    }

    private int nps(int time) {
        return (int) (nodes * 1000 / Math.max(1, time));
    }

    private static Move toMove(MoveImpl m) {
        return new Move(m.from, m.to, m.promoteTo);
    }
}
