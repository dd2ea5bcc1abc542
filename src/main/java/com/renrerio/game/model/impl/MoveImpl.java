package com.renrerio.game.model.impl;

import com.renrerio.game.model.Move;
import com.renrerio.game.model.Piece;
import com.renrerio.game.model.Square;

/**
 * A move as ints: from and to are square indexes y * 8 + x (a1 = 0, h1 = 7, e2 = 12, a8 = 56,
 * h8 = 63, as SquareImpl.getSquare), promoteTo a PieceImpl code (0 for none). The non-transient
 * fields are the JSON stored for each move, e.g. {"from":12,"to":28,"promoteTo":0,"moveTime":57000}.
 * Moves are equal when from, to and promoteTo are.
 */
public class MoveImpl implements Move {

    public int from;
    public int to;
    public int promoteTo;
    private int moveTime;
    /**
     * Set by the chessboard when it plays the move.
     */
    transient String san;
    transient boolean capture;

    public MoveImpl(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    @Override
    public Square getSource() {
        return Util.square(from);
    }

    @Override
    public Square getDestination() {
        return Util.square(to);
    }

    @Override
    public Piece getPromotionPiece() {
        return PieceImpl.get(promoteTo);
    }

    @Override
    public void setPromotionPiece(Piece piece) {
        promoteTo = piece == null ? PieceImpl.EMPTY : PieceImpl.code(piece.getColor(), piece.getType());
    }

    @Override
    public boolean isCapture() {
        return capture;
    }

    @Override
    public int getMoveTime() {
        return moveTime;
    }

    @Override
    public void setMoveTime(int moveTime) {
        this.moveTime = moveTime;
    }

    @Override
    public String toUCIString() {
        return TextIO.moveToUCIString(this);
    }

    @Override
    public String toSANString() {
        return san;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MoveImpl)) return false;
        MoveImpl m = (MoveImpl) o;
        return from == m.from && to == m.to && promoteTo == m.promoteTo;
    }

    @Override
    public int hashCode() {
        return (from * 64 + to) * 16 + promoteTo;
    }

    @Override
    public String toString() {
        return toUCIString();
    }
}
