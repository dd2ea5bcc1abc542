/*
 * Single shared entry point that builds model objects from the impl package: boards, the start
 * position, squares, pieces and moves.
 */
package com.renrerio.game.model;

import com.renrerio.game.model.exception.ChessParseError;
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PieceImpl;
import com.renrerio.game.model.impl.TextIO;

/**
 * Creates the model objects. Squares and pieces are shared instances, so they may be compared
 * with ==.
 */
public class Factory {

    private static final Factory factory = new Factory();

    public static Factory getFactory() {
        return factory;
    }

    public Chessboard createChessboard() {
        return new ChessboardImpl();
    }

    public Position getStartPosition() {
        try {
            // The start FEN is a constant expected to parse, so a ChessParseError becomes an
            // unchecked IllegalStateException; each call parses it again.
            return TextIO.readFEN(TextIO.startPosFEN);
        } catch (ChessParseError e) {
            throw new IllegalStateException(e);
        }
    }

    public Square getSquare(char file, int rank) {
        return com.renrerio.game.model.impl.Util.square(com.renrerio.game.model.impl.Util.getSquareRealIndex(file, rank));
    }

    public Piece getPiece(Color color, Piece.Type type) {
        return PieceImpl.get(PieceImpl.code(color, type));
    }

    public Move getMove(Square from, Square to) {
        // The move starts without a promotion piece; a promoting move needs setPromotionPiece
        // before it is played or checked.
        return new MoveImpl(com.renrerio.game.model.impl.Util.getSquareRealIndex(from),
                com.renrerio.game.model.impl.Util.getSquareRealIndex(to), PieceImpl.EMPTY);
    }
}
