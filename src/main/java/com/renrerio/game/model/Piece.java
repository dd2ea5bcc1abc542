package com.renrerio.game.model;

/**
 * A piece, or an empty square when the type is NONE.
 */
public interface Piece {

    enum Type {NONE, PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING}

    Type getType();

    Color getColor();
}
