package com.renrerio.game.model;

import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * True when a legal move of the position has the same squares and promotion piece.
     */
    public static boolean isMoveLegal(Position position, Move move) {
        return MoveGen.instance.legalMoves((PositionImpl) position).contains(com.renrerio.game.model.impl.Util.convertMove(move));
    }

    /**
     * Fresh moves; a promotion move carries a queen.
     */
    public static List<Move> legalMoves(Position position) {
        return new ArrayList<Move>(MoveGen.instance.legalMoves((PositionImpl) position));
    }

    /**
     * The SAN of a UCI move such as e2e4 or e7e8q; the text is returned unchanged when it is not a
     * legal move of the position.
     */
    public static String uciMoveToSanNotation(String uciMove, Position position) {
        PositionImpl pos = (PositionImpl) position;
        MoveImpl move = TextIO.uciStringToMove(uciMove, pos);
        if (move == null || !MoveGen.instance.legalMoves(pos).contains(move)) {
            return uciMove;
        }
        return TextIO.moveToString(pos, move, false, true);
    }
}
