package com.renrerio.game.model;

public interface Position {

    Color getActiveColor();

    /**
     * Never null: an empty square holds a piece of type NONE.
     */
    Piece getPieceAt(Square square);

    int getFullMoveNumber();

    long computeZobristKey();

    String toFEN();
}
