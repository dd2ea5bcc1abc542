/*
 * Produces the legal moves of a position by listing every pseudo-legal move of the side to move,
 * making each on a PositionImpl built from the given one, and keeping those after which that
 * side's king is not attacked. Squares are indexed rank * 8 + file from 0, so e1 is 4 and e8 is
 * 60. Piece type codes 1 to 5 move as pawn, knight, bishop, rook and queen; any other piece moves
 * as a king. sqAttacked works backward from a square, looking for an attacker of a given side, and
 * serves castling, inCheck and the legality filter.
 */
package com.renrerio.game.model.impl;

import java.util.ArrayList;

/**
 * Generates the legal moves of a position.
 */
public class MoveGen {

    /**
     * MoveGen has no instance fields, so ChessboardImpl and the model Util both go through this
     * one object.
     */
    public static MoveGen instance = new MoveGen();

    /**
     * (file, rank) offsets, used both to generate knight moves and to find a knight attacking a
     * square.
     */
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    /**
     * Even indexes are the rook directions, odd ones the bishop directions.
     */
    private static final int[][] DIRECTIONS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    /**
     * Fresh MoveImpls, promotions listed queen first; the position is left unchanged.
     */
    public ArrayList<MoveImpl> legalMoves(PositionImpl position) {
        // Moves are made and unmade on pos, not on position; one UndoInfo serves every move
        // because each makeMove is undone before the next.
        PositionImpl pos = new PositionImpl(position);
        // Read once, so the king tested after each move is the mover's, whatever makeMove does to
        // whiteMove.
        boolean white = pos.whiteMove;
        ArrayList<MoveImpl> legal = new ArrayList<>();
        UndoInfo undo = new UndoInfo();
        for (MoveImpl m : pseudoLegalMoves(pos)) {
            pos.makeMove(m, undo);
            // Rejects moves that leave the own king attacked, including a castle landing on an
            // attacked square, which castleMoves does not test.
            if (!sqAttacked(pos, pos.kingSquare(white), !white)) {
                legal.add(m);
            }
            pos.unMakeMove(m, undo);
        }
        return legal;
    }

    public static boolean inCheck(PositionImpl pos) {
        return sqAttacked(pos, pos.kingSquare(pos.whiteMove), !pos.whiteMove);
    }

    private static ArrayList<MoveImpl> pseudoLegalMoves(PositionImpl pos) {
        ArrayList<MoveImpl> moves = new ArrayList<>();
        boolean white = pos.whiteMove;
        for (int sq = 0; sq < 64; sq++) {
            int piece = pos.squares[sq];
            if (piece == PieceImpl.EMPTY || PieceImpl.isWhite(piece) != white) continue;
            switch (PieceImpl.type(piece)) {
                case 1: pawnMoves(pos, sq, white, moves); break;
                case 2: addMoves(pos, sq, KNIGHT_STEPS, 0, 1, false, moves); break;
                // first and inc pick the direction subset: 1,2 the diagonals, 0,2 the straight
                // lines, 0,1 all eight.
                case 3: addMoves(pos, sq, DIRECTIONS, 1, 2, true, moves); break;
                case 4: addMoves(pos, sq, DIRECTIONS, 0, 2, true, moves); break;
                case 5: addMoves(pos, sq, DIRECTIONS, 0, 1, true, moves); break;
                default:
                    // The king steps once in each direction; castling is added after.
                    addMoves(pos, sq, DIRECTIONS, 0, 1, false, moves);
                    castleMoves(pos, sq, white, moves);
            }
        }
        return moves;
    }

    private static void addMoves(PositionImpl pos, int from, int[][] dirs, int first, int inc, boolean slide, ArrayList<MoveImpl> moves) {
        boolean white = PieceImpl.isWhite(pos.squares[from]);
        for (int d = first; d < dirs.length; d += inc) {
            // Example: a rook on a1 (0) going (1, 0) visits 1, 2 and on toward h1 (7), stopping at
            // the first occupied square.
            int x = (from & 7) + dirs[d][0], y = (from >> 3) + dirs[d][1];
            while (x >= 0 && x < 8 && y >= 0 && y < 8) {
                int to = y * 8 + x, target = pos.squares[to];
                // An own piece ends the ray with no move; an enemy piece gets the capture move and
                // then ends it.
                if (target != PieceImpl.EMPTY && PieceImpl.isWhite(target) == white) break;
                moves.add(new MoveImpl(from, to, PieceImpl.EMPTY));
                if (target != PieceImpl.EMPTY || !slide) break;
                x += dirs[d][0];
                y += dirs[d][1];
            }
        }
    }

    /**
     * The king may not castle out of or through check; the rook must stand on its corner.
     */
    private static void castleMoves(PositionImpl pos, int sq, boolean white, ArrayList<MoveImpl> moves) {
        int base = white ? 0 : 56;
        int rook = white ? PieceImpl.WROOK : PieceImpl.BROOK;
        int[] s = pos.squares;
        // Castling needs the king on e1 or e8 and not in check.
        if (sq != base + 4 || sqAttacked(pos, sq, !white)) return;
        // King side: rook in the h corner, f and g empty, f not attacked; g, where the king lands,
        // is tested later by legalMoves.
        if ((pos.castleMask & (white ? PositionImpl.H1_CASTLE : PositionImpl.H8_CASTLE)) != 0 && s[base + 7] == rook
                && s[base + 5] == PieceImpl.EMPTY && s[base + 6] == PieceImpl.EMPTY && !sqAttacked(pos, base + 5, !white)) {
            // The castle is encoded as the king's two-square move, for white e1 to g1 (4 to 6).
            moves.add(new MoveImpl(sq, base + 6, PieceImpl.EMPTY));
        }
        // Queen side: b, c and d empty and d not attacked; b only needs to be empty, and c is
        // tested by legalMoves.
        if ((pos.castleMask & (white ? PositionImpl.A1_CASTLE : PositionImpl.A8_CASTLE)) != 0 && s[base] == rook
                && s[base + 1] == PieceImpl.EMPTY && s[base + 2] == PieceImpl.EMPTY && s[base + 3] == PieceImpl.EMPTY
                && !sqAttacked(pos, base + 3, !white)) {
            moves.add(new MoveImpl(sq, base + 2, PieceImpl.EMPTY));
        }
    }

    private static void pawnMoves(PositionImpl pos, int sq, boolean white, ArrayList<MoveImpl> moves) {
        int dir = white ? 8 : -8;
        int to = sq + dir;
        if (pos.squares[to] == PieceImpl.EMPTY) {
            addPawnMove(sq, to, white, moves);
            int startRank = white ? 1 : 6;
            // The double step needs the start rank and both squares empty, and it can never
            // promote, so it skips addPawnMove.
            if ((sq >> 3) == startRank && pos.squares[to + dir] == PieceImpl.EMPTY) {
                moves.add(new MoveImpl(sq, to + dir, PieceImpl.EMPTY));
            }
        }
        for (int dx = -1; dx <= 1; dx += 2) {
            int x = (sq & 7) + dx;
            // Keeps captures from wrapping across the board: for a white pawn on h2 (15), dx = 1
            // would otherwise reach 24, which is a4.
            if (x < 0 || x > 7) continue;
            int target = pos.squares[to + dx];
            // epSquare is matched although that square is empty, giving the en passant capture.
            if ((target != PieceImpl.EMPTY && PieceImpl.isWhite(target) != white) || to + dx == pos.epSquare) {
                addPawnMove(sq, to + dx, white, moves);
            }
        }
    }

    private static void addPawnMove(int from, int to, boolean white, ArrayList<MoveImpl> moves) {
        // Squares 8 to 55 are ranks 2 to 7; a pawn reaching rank 1 or 8 gets one move per
        // promotion piece, so each choice is a separate entry for contains checks.
        if (to >= 8 && to < 56) {
            moves.add(new MoveImpl(from, to, PieceImpl.EMPTY));
        } else {
            // The black code of each piece is its white code plus 6, as everywhere in this class.
            int offset = white ? 0 : 6;
            moves.add(new MoveImpl(from, to, PieceImpl.WQUEEN + offset));
            moves.add(new MoveImpl(from, to, PieceImpl.WROOK + offset));
            moves.add(new MoveImpl(from, to, PieceImpl.WBISHOP + offset));
            moves.add(new MoveImpl(from, to, PieceImpl.WKNIGHT + offset));
        }
    }

    /**
     * True when a piece of the given side attacks the square; false for a square below 0 (no
     * king).
     */
    static boolean sqAttacked(PositionImpl pos, int sq, boolean byWhite) {
        if (sq < 0) return false;
        int x = sq & 7, y = sq >> 3;
        int offset = byWhite ? 0 : 6;
        // An attacking pawn of white stands one rank below the square: for e5 (36), a white pawn
        // on d4 or f4 attacks it.
        int py = byWhite ? y - 1 : y + 1;
        if (py >= 0 && py < 8) {
            for (int dx = -1; dx <= 1; dx += 2) {
                if (x + dx >= 0 && x + dx < 8 && pos.squares[py * 8 + x + dx] == PieceImpl.WPAWN + offset) return true;
            }
        }
        // The king is sought one step along every direction, rook or queen along the straight
        // lines, bishop or queen along the diagonals; p2 of -1 is passed where one piece code is
        // sought.
        return hits(pos, x, y, KNIGHT_STEPS, 0, 1, false, PieceImpl.WKNIGHT + offset, -1)
                || hits(pos, x, y, DIRECTIONS, 0, 1, false, PieceImpl.WKING + offset, -1)
                || hits(pos, x, y, DIRECTIONS, 0, 2, true, PieceImpl.WROOK + offset, PieceImpl.WQUEEN + offset)
                || hits(pos, x, y, DIRECTIONS, 1, 2, true, PieceImpl.WBISHOP + offset, PieceImpl.WQUEEN + offset);
    }

    private static boolean hits(PositionImpl pos, int x0, int y0, int[][] dirs, int first, int inc, boolean slide, int p1, int p2) {
        for (int d = first; d < dirs.length; d += inc) {
            int x = x0 + dirs[d][0], y = y0 + dirs[d][1];
            while (x >= 0 && x < 8 && y >= 0 && y < 8) {
                int p = pos.squares[y * 8 + x];
                // The first occupied square on a ray decides it: the wanted piece attacks,
                // anything else blocks.
                if (p != PieceImpl.EMPTY) {
                    if (p == p1 || p == p2) return true;
                    break;
                }
                if (!slide) break;
                x += dirs[d][0];
                y += dirs[d][1];
            }
        }
        return false;
    }
}
