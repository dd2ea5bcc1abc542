/*
 * Holds a chess position and keeps it in step with moves. makeMove records what it overwrites in
 * an UndoInfo, and unMakeMove restores from that same UndoInfo. Moves must therefore be taken back
 * in the reverse order they were made. The same fields feed toFEN and computeZobristKey.
 * TextIO.readFEN fills the package-private fields directly, and the copy constructor lets callers
 * try a move without touching the original.
 */
package com.renrerio.game.model.impl;

import com.renrerio.game.model.Color;
import com.renrerio.game.model.Piece;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Square;

import java.util.Random;

/**
 * A chess position: squares[i] holds the PieceImpl code on square i = y * 8 + x (a1 = 0, h8 = 63),
 * the same encoding as MoveImpl.
 */
public class PositionImpl implements Position {

    /**
     * Castling rights bits of castleMask.
     */
    public static final int H1_CASTLE = 1, A1_CASTLE = 2, H8_CASTLE = 4, A8_CASTLE = 8;

    // Zobrist tables from a fixed seed, so a key is the same on every run (the book file uses it).
    private static final long[][] PIECE_KEYS = new long[13][64];
    /**
     * There is one key per castleMask value 0 to 15, so any set of rights maps to its own key.
     */
    private static final long[] CASTLE_KEYS = new long[16];
    /**
     * Only the file of the en passant square is keyed, indexed 0 to 7.
     */
    private static final long[] EP_KEYS = new long[8];
    private static final long WHITE_MOVE_KEY;

    static {
        Random random = new Random(0x5EED2015L);
        // Code 0 (empty) gets no keys; its row stays zero. The order and count of these draws fix
        // every key, so changing a loop changes all stored keys.
        for (int p = 1; p < 13; p++) {
            for (int sq = 0; sq < 64; sq++) {
                PIECE_KEYS[p][sq] = random.nextLong();
            }
        }
        for (int i = 0; i < 16; i++) {
            CASTLE_KEYS[i] = random.nextLong();
        }
        for (int i = 0; i < 8; i++) {
            EP_KEYS[i] = random.nextLong();
        }
        WHITE_MOVE_KEY = random.nextLong();
    }

    int[] squares = new int[64];
    boolean whiteMove = true;
    int castleMask;
    /**
     * The square a pawn may capture en passant, set only when an enemy pawn stands beside the
     * pawn that moved two squares; -1 otherwise.
     */
    int epSquare = -1;
    int halfMoveClock;
    int fullMoveNumber = 1;

    /**
     * An empty board, white to move.
     */
    PositionImpl() {
    }

    /**
     * squares is cloned, so making a move on the copy leaves other's board as it was.
     */
    public PositionImpl(PositionImpl other) {
        squares = other.squares.clone();
        whiteMove = other.whiteMove;
        castleMask = other.castleMask;
        epSquare = other.epSquare;
        halfMoveClock = other.halfMoveClock;
        fullMoveNumber = other.fullMoveNumber;
    }

    public int getPiece(int square) {
        return squares[square];
    }

    public boolean isWhiteMove() {
        return whiteMove;
    }

    public int getCastleMask() {
        return castleMask;
    }

    public int getEpSquare() {
        return epSquare;
    }

    public int getHalfMoveClock() {
        return halfMoveClock;
    }

    @Override
    public Color getActiveColor() {
        return whiteMove ? Color.WHITE : Color.BLACK;
    }

    @Override
    public Piece getPieceAt(Square square) {
        return PieceImpl.get(squares[Util.getSquareRealIndex(square)]);
    }

    @Override
    public int getFullMoveNumber() {
        return fullMoveNumber;
    }

    @Override
    public long computeZobristKey() {
        long key = whiteMove ? WHITE_MOVE_KEY : 0;
        for (int sq = 0; sq < 64; sq++) {
            if (squares[sq] != PieceImpl.EMPTY) {
                // XOR of every piece's key for its code and square, so the key depends only on the
                // contents, not on the move order that reached them.
                key ^= PIECE_KEYS[squares[sq]][sq];
            }
        }
        key ^= CASTLE_KEYS[castleMask];
        if (epSquare >= 0) {
            // Because epSquare is set only when an enemy pawn stands beside the pushed pawn, a
            // double push with no possible capture keys the same as a single push.
            key ^= EP_KEYS[epSquare & 7];
        }
        return key;
    }

    @Override
    public String toFEN() {
        StringBuilder sb = new StringBuilder();
        // Ranks go from 8 down to 1 and files from a to h, as FEN writes them. A run of empty
        // squares becomes one digit, so an empty rank gives "8".
        for (int y = 7; y >= 0; y--) {
            int empty = 0;
            for (int x = 0; x < 8; x++) {
                int p = squares[y * 8 + x];
                if (p == PieceImpl.EMPTY) {
                    empty++;
                } else {
                    if (empty > 0) sb.append(empty);
                    empty = 0;
                    sb.append(TextIO.PIECE_CHARS.charAt(p));
                }
            }
            if (empty > 0) sb.append(empty);
            if (y > 0) sb.append('/');
        }
        sb.append(whiteMove ? " w " : " b ");
        for (int i = 0; i < 4; i++) {
            // Bit i maps to letter i of "KQkq": H1_CASTLE 1 to K, A1_CASTLE 2 to Q, H8_CASTLE 4 to
            // k and A8_CASTLE 8 to q.
            if ((castleMask & (1 << i)) != 0) sb.append("KQkq".charAt(i));
        }
        if (castleMask == 0) sb.append('-');
        sb.append(' ').append(epSquare < 0 ? "-" : TextIO.squareToString(epSquare));
        sb.append(' ').append(halfMoveClock).append(' ').append(fullMoveNumber);
        return sb.toString();
    }

    int kingSquare(boolean white) {
        int king = white ? PieceImpl.WKING : PieceImpl.BKING;
        for (int sq = 0; sq < 64; sq++) {
            if (squares[sq] == king) return sq;
        }
        // -1 when that king is not on the board.
        return -1;
    }

    /**
     * True for a move onto a piece or an en passant capture.
     */
    boolean isCapture(MoveImpl m) {
        return squares[m.to] != PieceImpl.EMPTY || isEnPassant(m, epSquare);
    }

    private boolean isEnPassant(MoveImpl m, int ep) {
        // The last test means the file changed, so the pawn moved diagonally. Diagonal steps are
        // ±7 or ±9, and (to - from) & 7 gives 1 or 7. Straight pushes of ±8 or ±16 give 0.
        return m.to == ep && PieceImpl.type(squares[m.from]) == Piece.Type.PAWN.ordinal() && ((m.to - m.from) & 7) != 0;
    }

    /**
     * Applies a move without checking that it is legal, and fills undo so unMakeMove can take it
     * back.
     */
    public void makeMove(MoveImpl m, UndoInfo undo) {
        int piece = squares[m.from];
        int type = PieceImpl.type(piece);
        boolean white = whiteMove;
        // Everything unMakeMove needs is saved before any square or flag changes.
        undo.capturedPiece = squares[m.to];
        undo.castleMask = castleMask;
        undo.epSquare = epSquare;
        undo.halfMoveClock = halfMoveClock;

        if (isEnPassant(m, epSquare)) {
            // The captured pawn stands behind the target square. For example, white capturing on
            // e6 (44) removes the pawn on e5 (36).
            squares[m.to + (white ? -8 : 8)] = PieceImpl.EMPTY;
        }
        // A king moving two squares is castling, so its rook is moved as well.
        if (type == Piece.Type.KING.ordinal() && Math.abs(m.to - m.from) == 2) {
            moveRook(m, false);
        }
        // A promotion puts the promoteTo code on the target instead of the pawn.
        squares[m.to] = m.promoteTo != PieceImpl.EMPTY ? m.promoteTo : piece;
        squares[m.from] = PieceImpl.EMPTY;

        // Touching a king or rook home square clears its rights. The king leaving e1 (4) clears
        // both white bits, and a capture on h8 (63) clears H8_CASTLE.
        castleMask &= ~(castleBits(m.from) | castleBits(m.to));
        epSquare = -1;
        boolean pawn = type == Piece.Type.PAWN.ordinal();
        // A double push moves 16 squares. For example, e2e4 (12 to 28) sets epSquare to 20 (e3)
        // only if a black pawn is on d4 (27) or f4 (29).
        if (pawn && Math.abs(m.to - m.from) == 16) {
            int enemyPawn = white ? PieceImpl.BPAWN : PieceImpl.WPAWN;
            int x = m.to & 7;
            // The x checks stop a pawn on the a- or h-file from testing a square that wraps onto
            // the neighbouring rank.
            if ((x > 0 && squares[m.to - 1] == enemyPawn) || (x < 7 && squares[m.to + 1] == enemyPawn)) {
                epSquare = (m.from + m.to) / 2;
            }
        }
        // Resets after a pawn move or a capture. For en passant capturedPiece is EMPTY, but pawn
        // is true, so the clock still resets.
        halfMoveClock = pawn || undo.capturedPiece != PieceImpl.EMPTY ? 0 : halfMoveClock + 1;
        // The full-move number goes up only after Black has moved.
        if (!white) fullMoveNumber++;
        whiteMove = !white;
    }

    /**
     * Takes back a move made with makeMove, using the same undo.
     */
    public void unMakeMove(MoveImpl m, UndoInfo undo) {
        // The side to move is switched back first, so white means the side that made the move.
        boolean white = !whiteMove;
        whiteMove = white;
        if (!white) fullMoveNumber--;
        // For a promotion the target holds the new piece, so a pawn of the mover's colour is put
        // back instead.
        int piece = m.promoteTo != PieceImpl.EMPTY ? (white ? PieceImpl.WPAWN : PieceImpl.BPAWN) : squares[m.to];
        squares[m.from] = piece;
        // This puts back whatever stood on the target, which is EMPTY for en passant.
        squares[m.to] = undo.capturedPiece;
        // This uses undo.epSquare because epSquare still holds the post-move value until it is
        // restored below. It also relies on squares[m.from] already holding the pawn again.
        if (isEnPassant(m, undo.epSquare)) {
            squares[m.to + (white ? -8 : 8)] = white ? PieceImpl.BPAWN : PieceImpl.WPAWN;
        }
        if (PieceImpl.type(piece) == Piece.Type.KING.ordinal() && Math.abs(m.to - m.from) == 2) {
            moveRook(m, true);
        }
        // The rights, en passant square and clock are restored from undo rather than recomputed,
        // since makeMove cannot reverse them.
        castleMask = undo.castleMask;
        epSquare = undo.epSquare;
        halfMoveClock = undo.halfMoveClock;
    }

    private void moveRook(MoveImpl m, boolean back) {
        // Kingside e1g1 (4 to 6) moves the rook from corner 7 to 5 (f1). Queenside e1c1 (4 to 2)
        // moves it from corner 0 to 3 (d1). With back set, the rook goes from next to corner.
        int corner = m.to > m.from ? m.from + 3 : m.from - 4;
        int next = (m.from + m.to) / 2;
        int from = back ? next : corner, to = back ? corner : next;
        squares[to] = squares[from];
        squares[from] = PieceImpl.EMPTY;
    }

    /**
     * Gives the rights lost when a move starts or ends on this square: a king home square clears
     * both of its side's bits, a rook corner clears one, and any other square clears none.
     */
    private static int castleBits(int square) {
        switch (square) {
            case 0: return A1_CASTLE;
            case 4: return A1_CASTLE | H1_CASTLE;
            case 7: return H1_CASTLE;
            case 56: return A8_CASTLE;
            case 60: return A8_CASTLE | H8_CASTLE;
            case 63: return H8_CASTLE;
            default: return 0;
        }
    }

    @Override
    public String toString() {
        return toFEN();
    }
}
