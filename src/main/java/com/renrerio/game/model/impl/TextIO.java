/*
 * Converts between positions or moves and their text forms. readFEN parses a FEN string straight
 * into PositionImpl's package-private fields and checks the board shape, rights, en passant rank
 * and kings. Squares and UCI moves convert by index arithmetic. moveToString builds SAN by asking
 * MoveGen for the legal moves of pos to disambiguate, and for the legal moves after the move to
 * mark check or mate. PIECE_CHARS is shared with PositionImpl.toFEN.
 */
package com.renrerio.game.model.impl;

import com.renrerio.game.model.exception.ChessParseError;

import java.util.ArrayList;

/**
 * FEN, UCI and SAN text for positions and moves.
 */
public class TextIO {

    public static final String startPosFEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * FEN letter of each PieceImpl code.
     */
    static final String PIECE_CHARS = " PNBRQKpnbrqk";

    public static PositionImpl readFEN(String fen) throws ChessParseError {
        // Only placement and side to move are required. Missing fields keep the defaults: no
        // castling rights, epSquare -1, clock 0 and move 1.
        String[] fields = fen.trim().split("\\s+");
        if (fields.length < 2) throw new ChessParseError("Too few FEN fields: " + fen);
        PositionImpl pos = new PositionImpl();
        int x = 0, y = 7;
        // Placement is read from a8 rightwards, rank by rank downwards. A digit skips that many
        // empty squares.
        for (char c : fields[0].toCharArray()) {
            if (c == '/') {
                // A '/' needs the current rank full and a rank still below it.
                if (x != 8 || y == 0) throw new ChessParseError("Bad rank in FEN: " + fen);
                x = 0;
                y--;
            } else if (c >= '1' && c <= '8') {
                x += c - '0';
            } else {
                int p = PIECE_CHARS.indexOf(c);
                // indexOf gives 0 for the space (code EMPTY) and -1 for an unknown letter. x > 7
                // means the rank is already full.
                if (p <= 0 || x > 7) throw new ChessParseError("Bad piece placement in FEN: " + fen);
                if ((p == PieceImpl.WPAWN || p == PieceImpl.BPAWN) && (y == 0 || y == 7)) {
                    throw new ChessParseError("Pawn on the first or last rank: " + fen);
                }
                pos.squares[y * 8 + x++] = p;
            }
            // This catches digits that overrun the rank; for example, "45" brings x to 9.
            if (x > 8) throw new ChessParseError("Rank too long in FEN: " + fen);
        }
        // The board must end on rank 1 with all 8 files filled.
        if (x != 8 || y != 0) throw new ChessParseError("Bad board in FEN: " + fen);
        if (!fields[1].equals("w") && !fields[1].equals("b")) throw new ChessParseError("Bad side to move: " + fen);
        pos.whiteMove = fields[1].equals("w");
        if (fields.length > 2 && !fields[2].equals("-")) {
            for (char c : fields[2].toCharArray()) {
                int bit = "KQkq".indexOf(c);
                if (bit < 0) throw new ChessParseError("Bad castling rights: " + fen);
                pos.castleMask |= 1 << bit;
            }
        }
        if (fields.length > 3 && !fields[3].equals("-")) {
            int ep = getSquare(fields[3]);
            // The en passant square must be on rank 6 (y 5) with White to move, or rank 3 (y 2)
            // with Black to move. For example, e6 is 44, and 44 >> 3 = 5.
            if (ep < 0 || (ep >> 3) != (pos.whiteMove ? 5 : 2)) throw new ChessParseError("Bad en passant square: " + fen);
            pos.epSquare = ep;
        }
        try {
            if (fields.length > 4) pos.halfMoveClock = Integer.parseInt(fields[4]);
            if (fields.length > 5) pos.fullMoveNumber = Integer.parseInt(fields[5]);
        } catch (NumberFormatException e) {
            throw new ChessParseError("Bad move counters: " + fen);
        }
        // Exactly one king per side is required, and a position without one is rejected here.
        int whiteKings = 0, blackKings = 0;
        for (int p : pos.squares) {
            if (p == PieceImpl.WKING) whiteKings++;
            if (p == PieceImpl.BKING) blackKings++;
        }
        if (whiteKings != 1 || blackKings != 1) throw new ChessParseError("Each side needs one king: " + fen);
        return pos;
    }

    /**
     * "e4" gives 28; anything that is not a square gives -1.
     */
    public static int getSquare(String s) {
        if (s.length() != 2 || s.charAt(0) < 'a' || s.charAt(0) > 'h' || s.charAt(1) < '1' || s.charAt(1) > '8') return -1;
        return Util.getSquareRealIndex(s.charAt(0), s.charAt(1) - '0');
    }

    public static String squareToString(int square) {
        // Splits the index into file and rank: 28 gives 'a' + 4 = 'e' and '1' + 3 = '4', so "e4".
        return "" + (char) ('a' + (square & 7)) + (char) ('1' + (square >> 3));
    }

    /**
     * e2e4, or e7e8q for a promotion.
     */
    public static String moveToUCIString(MoveImpl m) {
        String s = squareToString(m.from) + squareToString(m.to);
        // " pnbrqk" is indexed by piece type, so a queen (type 5) adds 'q' whatever its colour.
        return m.promoteTo == PieceImpl.EMPTY ? s : s + " pnbrqk".charAt(PieceImpl.type(m.promoteTo));
    }

    /**
     * The move of a UCI string, promoting to a piece of the side to move; null when the text is
     * not a move.
     */
    public static MoveImpl uciStringToMove(String uci, PositionImpl pos) {
        if (uci.length() < 4 || uci.length() > 5) return null;
        int from = getSquare(uci.substring(0, 2)), to = getSquare(uci.substring(2, 4));
        // A 4-character move has type 0. A letter outside " pnbrq", including 'k', gives -1 and so
        // null.
        int type = uci.length() == 5 ? " pnbrq".indexOf(uci.charAt(4)) : 0;
        if (from < 0 || to < 0 || type < 0) return null;
        // The colour comes from pos. For example, "e2e1q" with Black to move gives 5 + 6 = 11, the
        // black queen.
        return new MoveImpl(from, to, type == 0 ? PieceImpl.EMPTY : type + (pos.whiteMove ? 0 : 6));
    }

    /**
     * The move as text, written before it is made on pos, which is left unchanged: SAN such as
     * Nbd2, exd5, O-O or e8=Q, or the UCI form when longForm is true. checkSuffix appends + for a
     * check and # for a mate.
     */
    public static String moveToString(PositionImpl pos, MoveImpl m, boolean longForm, boolean checkSuffix) {
        StringBuilder sb = new StringBuilder();
        // The board is read before the move, so pos must still hold the moving piece.
        int piece = pos.squares[m.from];
        int type = PieceImpl.type(piece);
        if (longForm) {
            sb.append(moveToUCIString(m));
        } else if (type == PieceImpl.WKING && Math.abs(m.to - m.from) == 2) {
            sb.append(m.to > m.from ? "O-O" : "O-O-O");
        } else {
            boolean capture = pos.isCapture(m);
            if (type == PieceImpl.WPAWN) {
                // A pawn capture is prefixed with its file, as in exd5.
                if (capture) sb.append(squareToString(m.from).charAt(0));
            } else {
                sb.append(" PNBRQK".charAt(type));
                boolean ambiguous = false, sameFile = false, sameRank = false;
                // This looks for other legal moves of the same piece code to the same target
                // square.
                for (MoveImpl other : MoveGen.instance.legalMoves(pos)) {
                    if (other.to == m.to && other.from != m.from && pos.squares[other.from] == piece) {
                        ambiguous = true;
                        sameFile |= (other.from & 7) == (m.from & 7);
                        sameRank |= (other.from >> 3) == (m.from >> 3);
                    }
                }
                // The file is added when no rival shares it, or when one shares the rank. The rank
                // is added when a rival shares the file. Knights on b1 and f3 going to d2 give
                // Nbd2; rooks on a1 and a5 going to a3 give R1a3.
                if (ambiguous && (!sameFile || sameRank)) sb.append(squareToString(m.from).charAt(0));
                if (ambiguous && sameFile) sb.append(squareToString(m.from).charAt(1));
            }
            if (capture) sb.append('x');
            sb.append(squareToString(m.to));
            // " PNBRQ" is indexed by type, so a black queen promotion also prints Q.
            if (m.promoteTo != PieceImpl.EMPTY) sb.append('=').append(" PNBRQ".charAt(PieceImpl.type(m.promoteTo)));
        }
        if (checkSuffix) {
            // The move is tried on a copy so that pos is left unchanged. It is mate when the side
            // in check has no legal reply.
            PositionImpl after = new PositionImpl(pos);
            after.makeMove(m, new UndoInfo());
            if (MoveGen.inCheck(after)) {
                ArrayList<MoveImpl> replies = MoveGen.instance.legalMoves(after);
                sb.append(replies.isEmpty() ? '#' : '+');
            }
        }
        return sb.toString();
    }
}
