package com.renrerio.game.model.impl;

import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.Tree;
import com.renrerio.game.model.exception.ChessParseError;
import com.renrerio.game.model.exception.IllegalMoveException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the moves in a TreeImpl and the position of its selected node. The position object is
 * replaced, never changed, so a position handed out stays a snapshot. Listeners are called after
 * the board is updated, on the caller's thread.
 */
public class ChessboardImpl implements Chessboard {

    private TreeImpl tree;
    private volatile PositionImpl position;
    private volatile MODE mode = MODE.PLAY;
    /**
     * Per colour (WHITE, BLACK): the time left at the start of its turn, and the increment.
     */
    private final long[] clockTime = new long[2];
    private final long[] increment = new long[2];
    private final CopyOnWriteArrayList<ChessboardListener> listeners = new CopyOnWriteArrayList<>();

    public ChessboardImpl() {
        this(new TreeImpl(new NodeImpl()));
    }

    /**
     * A board over an existing tree, at the tree's selected node.
     */
    public ChessboardImpl(TreeImpl tree) {
        this.tree = tree;
        this.position = replay(path(tree.getSelectedNode()), null);
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public Tree getMovesTree() {
        return tree;
    }

    @Override
    public void doMove(Move move) throws IllegalMoveException {
        doMove(move, false);
    }

    /**
     * Plays a legal move at the selected node; a move made away from the last node of a line
     * starts a side line. The mover's clock becomes the move time plus the increment, when the
     * move carries a time.
     */
    @Override
    public void doMove(Move move, boolean silent) throws IllegalMoveException {
        MoveImpl m = Util.convertMove(move);
        PositionImpl previous;
        NodeImpl node;
        synchronized (this) {
            previous = position;
            if (!MoveGen.instance.legalMoves(previous).contains(m)) {
                throw new IllegalMoveException("Illegal move " + m + " in " + previous.toFEN());
            }
            m.san = TextIO.moveToString(previous, m, false, true);
            m.capture = previous.isCapture(m);
            PositionImpl next = new PositionImpl(previous);
            next.makeMove(m, new UndoInfo());
            NodeImpl parent = (NodeImpl) tree.getSelectedNode();
            node = new NodeImpl(m, parent.isMain() && parent.getChildren().isEmpty());
            node.setNodeMoveFullNumber(previous.fullMoveNumber * 2 - (previous.whiteMove ? 1 : 0));
            tree.appendNode(node);
            position = next;
            int c = previous.whiteMove ? 0 : 1;
            if (m.getMoveTime() > 0) {
                clockTime[c] = m.getMoveTime() + increment[c];
            }
            node.setResult(ending(next, repetitions(next)));
        }
        if (!silent) {
            firePositionChange(previous, m);
            if (node.getResult() != Result.NO_RESULT) {
                fireResult();
            }
        }
    }

    /**
     * Mate, stalemate and the draws, or NO_RESULT.
     */
    static Result ending(PositionImpl pos, int repetitions) {
        if (MoveGen.instance.legalMoves(pos).isEmpty()) {
            return MoveGen.inCheck(pos) ? (pos.whiteMove ? Result.WHITE_MATED : Result.BLACK_MATED) : Result.STALEMATE;
        }
        if (pos.halfMoveClock >= 100) return Result.DRAW_BY_FIFTY_MOVES;
        if (repetitions >= 3) return Result.DRAW_BY_REPETITION;
        int minors = 0, lightBishops = 0, darkBishops = 0;
        for (int sq = 0; sq < 64; sq++) {
            switch (PieceImpl.type(pos.squares[sq])) {
                case 1: case 4: case 5: return Result.NO_RESULT;
                case 2: minors++; break;
                case 3:
                    minors++;
                    if (SquareImpl.darkSquare(sq & 7, sq >> 3)) darkBishops++; else lightBishops++;
                    break;
                default:
            }
        }
        // Bare kings, one minor piece, or bishops all on squares of one colour cannot mate.
        boolean onlyBishops = minors == lightBishops + darkBishops;
        return minors <= 1 || (onlyBishops && (lightBishops == 0 || darkBishops == 0)) ? Result.DRAW_BY_INSUFFICIENT_MATERIAL : Result.NO_RESULT;
    }

    /**
     * How often pos occurs on the line up to the selected node.
     */
    private int repetitions(PositionImpl pos) {
        ArrayList<Long> keys = new ArrayList<>();
        replay(path(tree.getSelectedNode()), keys);
        long key = pos.computeZobristKey();
        int count = 0;
        for (long k : keys) {
            if (k == key) count++;
        }
        return count;
    }

    @Override
    public void reset() {
        synchronized (this) {
            tree = new TreeImpl(new NodeImpl());
            position = startPosition();
        }
        firePositionChange(null, null);
    }

    @Override
    public synchronized long getClockTime(Color color) {
        return clockTime[color.ordinal()];
    }

    @Override
    public synchronized void updateClockTime(Color color, long time, long increment) {
        this.clockTime[color.ordinal()] = time;
        this.increment[color.ordinal()] = increment;
    }

    /**
     * Puts the result on the selected node and tells the listeners.
     */
    @Override
    public void setResult(Result result) {
        synchronized (this) {
            ((NodeImpl) tree.getSelectedNode()).setResult(result);
        }
        fireResult();
    }

    @Override
    public MODE getMode() {
        return mode;
    }

    @Override
    public void setMode(MODE mode) {
        this.mode = mode;
    }

    @Override
    public void goBack() {
        PositionImpl previous;
        Node node;
        synchronized (this) {
            node = tree.getSelectedNode();
            List<Node> path = path(node);
            if (path.size() < 2) return;
            previous = position;
            path.remove(path.size() - 1);
            position = replay(path, null);
            tree.setSelectedNode(path.get(path.size() - 1));
        }
        firePositionChange(previous, node.getMove());
    }

    /**
     * Follows the main child of the selected node.
     */
    @Override
    public void goForward() {
        PositionImpl previous;
        Node next;
        synchronized (this) {
            next = tree.getNextNode();
            if (next == null) return;
            previous = position;
            PositionImpl pos = new PositionImpl(previous);
            pos.makeMove(Util.convertMove(next.getMove()), new UndoInfo());
            position = pos;
            tree.setSelectedNode(next);
        }
        firePositionChange(previous, next.getMove());
    }

    /**
     * Selects any node of this board's tree; listeners get a null move.
     */
    @Override
    public void goToNode(Node node) {
        PositionImpl previous;
        synchronized (this) {
            List<Node> path = path(node);
            if (path == null) return;
            previous = position;
            position = replay(path, null);
            tree.setSelectedNode(node);
        }
        firePositionChange(previous, null);
    }

    @Override
    public void addChessboardListener(ChessboardListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeChessboardListener(ChessboardListener listener) {
        listeners.remove(listener);
    }

    private void firePositionChange(Position previous, Move move) {
        for (ChessboardListener listener : listeners) {
            listener.onPositionChange(this, previous, move);
        }
    }

    private void fireResult() {
        for (ChessboardListener listener : listeners) {
            listener.onResult(this);
        }
    }

    /**
     * The nodes from the root to target, or null when target is not in the tree.
     */
    private List<Node> path(Node target) {
        LinkedList<Node> path = new LinkedList<>();
        return find(tree.getRoot(), target, path) ? path : null;
    }

    private static boolean find(Node node, Node target, LinkedList<Node> path) {
        path.addLast(node);
        if (node == target) return true;
        for (Node child : node.getChildren()) {
            if (find(child, target, path)) return true;
        }
        path.removeLast();
        return false;
    }

    /**
     * The position after the moves of path, from the start position; keys, when given, receives
     * the key of every position on the way.
     */
    private static PositionImpl replay(List<Node> path, List<Long> keys) {
        PositionImpl pos = startPosition();
        if (keys != null) keys.add(pos.computeZobristKey());
        for (Node node : path) {
            if (node.getMove() != null) {
                pos.makeMove(Util.convertMove(node.getMove()), new UndoInfo());
                if (keys != null) keys.add(pos.computeZobristKey());
            }
        }
        return pos;
    }

    private static PositionImpl startPosition() {
        try {
            return TextIO.readFEN(TextIO.startPosFEN);
        } catch (ChessParseError e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ChessboardImpl{" +
                "position=" + position +
                ", mode=" + mode +
                ", whiteClock=" + clockTime[0] +
                ", blackClock=" + clockTime[1] +
                ", tree=" + tree +
                '}';
    }
}
