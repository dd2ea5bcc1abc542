package com.renrerio.game.model;

import com.renrerio.game.model.exception.IllegalMoveException;

/**
 * The position, the moves tree and the clocks of one game.
 */
public interface Chessboard {

    interface ChessboardListener {
        /**
         * previous is the position before the change; both arguments may be null.
         */
        void onPositionChange(Chessboard source, Position previous, Move move);

        void onResult(Chessboard source);
    }

    enum MODE {PLAY, ANALYSIS}

    Position getPosition();

    Tree getMovesTree();

    void doMove(Move move) throws IllegalMoveException;

    /**
     * With silent true the move is made without notifying the listeners, as when a stored game is
     * replayed.
     */
    void doMove(Move move, boolean silent) throws IllegalMoveException;

    void reset();

    long getClockTime(Color color);

    void updateClockTime(Color color, long time, long increment);

    void setResult(Result result);

    MODE getMode();

    void setMode(MODE mode);

    void goBack();

    void goForward();

    void goToNode(Node node);

    void addChessboardListener(ChessboardListener listener);

    void removeChessboardListener(ChessboardListener listener);
}
