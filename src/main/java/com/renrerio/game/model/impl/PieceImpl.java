package com.renrerio.game.model.impl;

import com.renrerio.game.model.Color;
import com.renrerio.game.model.Piece;

/**
 * Piece codes, shared by PositionImpl.squares, MoveImpl.promoteTo, MoveGen, TextIO and the chess
 * stand-in: 0 is empty, a white piece is its Piece.Type ordinal (1 pawn, 2 knight, 3 bishop,
 * 4 rook, 5 queen, 6 king) and a black piece the same plus 6 (7 pawn ... 12 king).
 * There is one instance per code.
 */
public class PieceImpl implements Piece {

    public static final int EMPTY = 0;
    public static final int WPAWN = 1, WKNIGHT = 2, WBISHOP = 3, WROOK = 4, WQUEEN = 5, WKING = 6;
    public static final int BPAWN = 7, BKNIGHT = 8, BBISHOP = 9, BROOK = 10, BQUEEN = 11, BKING = 12;

    private static final PieceImpl[] PIECES = new PieceImpl[13];

    static {
        for (int i = 0; i < PIECES.length; i++) {
            PIECES[i] = new PieceImpl(i);
        }
    }

    private final int code;

    private PieceImpl(int code) {
        this.code = code;
    }

    public static PieceImpl get(int code) {
        return PIECES[code];
    }

    public static int code(Color color, Type type) {
        return type == Type.NONE ? EMPTY : type.ordinal() + (color == Color.BLACK ? 6 : 0);
    }

    /**
     * The Piece.Type ordinal of a code, 0 for empty.
     */
    public static int type(int code) {
        return code == EMPTY ? 0 : (code - 1) % 6 + 1;
    }

    public static boolean isWhite(int code) {
        return code >= WPAWN && code <= WKING;
    }

    public int getCode() {
        return code;
    }

    @Override
    public Type getType() {
        return Type.values()[type(code)];
    }

    @Override
    public Color getColor() {
        return code == EMPTY ? null : isWhite(code) ? Color.WHITE : Color.BLACK;
    }

    @Override
    public String toString() {
        return "PieceImpl{" + getColor() + " " + getType() + '}';
    }
}
