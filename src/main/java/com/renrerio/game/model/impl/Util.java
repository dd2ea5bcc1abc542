package com.renrerio.game.model.impl;

import com.renrerio.game.model.Move;
import com.renrerio.game.model.Piece;
import com.renrerio.game.model.Square;

/**
 * Square indexes and the canonical squares: index = (rank - 1) * 8 + (file - 'a'), so a1 = 0,
 * e2 = 12, h8 = 63.
 */
public class Util {

    private static final SquareImpl[] SQUARES = new SquareImpl[64];

    static {
        for (int i = 0; i < SQUARES.length; i++) {
            SQUARES[i] = new SquareImpl((char) ('a' + SquareImpl.getX(i)), SquareImpl.getY(i) + 1);
        }
    }

    public static int getSquareRealIndex(char file, int rank) {
        return (rank - 1) * 8 + (file - 'a');
    }

    public static int getSquareRealIndex(Square square) {
        return getSquareRealIndex(square.getFile(), square.getRank());
    }

    /**
     * The one Square instance of an index.
     */
    public static Square square(int index) {
        return SQUARES[index];
    }

    /**
     * A MoveImpl is returned as is; any other Move is copied into a new one.
     */
    public static MoveImpl convertMove(Move move) {
        if (move instanceof MoveImpl) {
            return (MoveImpl) move;
        }
        Piece promotion = move.getPromotionPiece();
        MoveImpl m = new MoveImpl(getSquareRealIndex(move.getSource()), getSquareRealIndex(move.getDestination()),
                promotion == null ? PieceImpl.EMPTY : PieceImpl.code(promotion.getColor(), promotion.getType()));
        m.setMoveTime(move.getMoveTime());
        return m;
    }
}
