/*
 * Checks the chess model directly: move generation, FEN reading and writing, SAN output,
 * game-ending detection, move-tree navigation, position hashing and the JSON form of stored moves.
 * Positions come from TextIO.readFEN, and moves come from UCI strings parsed against the position
 * they will be played in, so each move must be parsed after the preceding moves have been made.
 * Some tests work on PositionImpl with makeMove and UndoInfo and bypass the board. Others go
 * through ChessboardImpl.doMove, which also records the move in the tree, detects results and
 * notifies listeners.
 */
package com.renrerio.game.model.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Position;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.exception.ChessParseError;
import com.renrerio.game.model.exception.IllegalMoveException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ChessRulesTest {

    private static PositionImpl fen(String fen) throws ChessParseError {
        return TextIO.readFEN(fen);
    }

    private static MoveImpl uci(String uci, PositionImpl pos) {
        return TextIO.uciStringToMove(uci, pos);
    }

    /**
     * Counts the leaf positions depth plies deep. At depth 1 it returns the number of legal moves
     * without playing them; deeper, it plays each move, recurses and undoes the move. depth must
     * be at least 1. One UndoInfo serves all siblings because each makeMove is undone before the
     * next one is made, while every recursion level allocates its own.
     */
    private static long perft(PositionImpl pos, int depth) {
        ArrayList<MoveImpl> moves = MoveGen.instance.legalMoves(pos);
        if (depth == 1) return moves.size();
        long n = 0;
        UndoInfo undo = new UndoInfo();
        for (MoveImpl m : moves) {
            pos.makeMove(m, undo);
            n += perft(pos, depth - 1);
            pos.unMakeMove(m, undo);
        }
        return n;
    }

    /**
     * Plays UCI moves from the start position on a fresh board. An illegal move throws
     * IllegalMoveException out of the test.
     */
    private static ChessboardImpl play(String... moves) throws IllegalMoveException {
        ChessboardImpl board = new ChessboardImpl();
        for (String m : moves) board.doMove(uci(m, (PositionImpl) board.getPosition()));
        return board;
    }

    @Test
    public void perftCountsOfKnownPositionsAndUnmakeRestores() throws Exception {
        String[] fens = {TextIO.startPosFEN,
                "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1",
                "8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1",
                "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1",
                "rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8"};
        // Each depth pairs with the FEN and the expected count at the same index. Any missing or
        // extra move from generation, castling, en passant or promotion changes the total.
        int[] depths = {4, 3, 5, 4, 3};
        long[] counts = {197281, 97862, 674624, 422333, 62379};
        for (int i = 0; i < fens.length; i++) {
            PositionImpl pos = fen(fens[i]);
            assertEquals(fens[i], counts[i], perft(pos, depths[i]));
            // perft leaves the FEN unchanged only if every unMakeMove restores everything its
            // makeMove changed, including castling rights and the en passant square.
            assertEquals(fens[i], pos.toFEN());
        }
    }

    @Test
    public void pinsChecksCastlingEnPassantAndPromotion() throws Exception {
        // the bishop is pinned to its king
        PositionImpl pinned = fen("4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1");
        // e2d3 leaves the e-file and exposes the white king on e1 to the rook on e7.
        assertFalse(com.renrerio.game.model.Util.isMoveLegal(pinned, uci("e2d3", pinned)));
        // no castling through an attacked square, nor out of check
        PositionImpl through = fen("4k3/8/8/8/8/8/5r2/R3K2R w KQ - 0 1");
        // The rook on f2 covers f1, which the king crosses to reach g1. The queen-side path
        // through d1 and c1 is not attacked.
        assertFalse(MoveGen.instance.legalMoves(through).contains(uci("e1g1", through)));
        assertTrue(MoveGen.instance.legalMoves(through).contains(uci("e1c1", through)));
        PositionImpl checked = fen("4k3/8/8/8/8/8/4r3/R3K2R w KQ - 0 1");
        assertFalse(MoveGen.instance.legalMoves(checked).contains(uci("e1g1", checked)));
        assertFalse(MoveGen.instance.legalMoves(checked).contains(uci("e1c1", checked)));
        // en passant removes the passed pawn, but not when it exposes the king
        PositionImpl ep = fen("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 1");
        ep.makeMove(uci("e5d6", ep), new UndoInfo());
        assertEquals("4k3/8/3P4/8/8/8/8/4K3 b - - 0 1", ep.toFEN());
        // The white king on a5 and the black rook on h5 share the fifth rank with only the two
        // pawns between them, so an en passant capture would take both pawns off that rank at
        // once.
        assertFalse(MoveGen.instance.legalMoves(fen("8/8/8/K2pP2r/8/8/8/4k3 w - d6 0 1")).contains(new MoveImpl(36, 43, 0)));
        // a double step sets the en passant square only when a pawn can take
        PositionImpl start = fen(TextIO.startPosFEN);
        start.makeMove(uci("e2e4", start), new UndoInfo());
        // The en passant field stays '-' because no black pawn stands beside e4.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1", start.toFEN());
        // promotion to each of the four pieces
        PositionImpl promo = fen("4k3/1P6/8/8/8/8/8/4K3 w - - 0 1");
        List<Move> moves = com.renrerio.game.model.Util.legalMoves(promo);
        int promotions = 0;
        // Only promotions can land on rank 8 here, since the white king is on e1. getRank counts
        // ranks from 1.
        for (Move m : moves) if (m.getDestination().getRank() == 8) promotions++;
        assertEquals(4, promotions);
        promo.makeMove(uci("b7b8n", promo), new UndoInfo());
        assertEquals("1N2k3/8/8/8/8/8/8/4K3 b - - 0 1", promo.toFEN());
    }

    @Test
    public void fenRoundTripAndParseErrors() throws Exception {
        for (String f : new String[]{TextIO.startPosFEN, "r3k2r/8/8/8/8/8/8/R3K2R b Kq - 12 40",
                "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w KQkq f6 0 3"}) {
            // Each good FEN must print back unchanged. The third one keeps its f6 en passant
            // square because the e5 pawn can capture there.
            assertEquals(f, fen(f).toFEN());
        }
        // These are rejected in turn: a board without kings, a rank of nine squares, an unknown
        // side to move, an en passant square on rank 4 with white to move, and a white pawn on the
        // last rank.
        for (String bad : new String[]{"8/8/8/8/8/8/8/8 w - - 0 1", "rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
                "4k3/8/8/8/8/8/8/4K3 x - - 0 1", "4k3/8/8/8/8/8/8/4K3 w - e4 0 1", "P3k3/8/8/8/8/8/8/4K3 w - - 0 1"}) {
            try {
                fen(bad);
                fail(bad);
            } catch (ChessParseError expected) {
            }
        }
    }

    @Test
    public void sanOfCapturesChecksCastlingPromotionAndDisambiguation() throws Exception {
        // Each row holds a FEN, a UCI move and the expected SAN. The rows cover castling, a
        // capture with check, and a pawn capture named by its file. They also cover disambiguation
        // by file (two knights reach d2), by rank (two rooks on the a-file reach a3) and by full
        // square (three queens reach e1, and the h-file and the fourth rank each hold a second
        // one). The last rows are promotion with and without check, and an illegal move returned
        // as its UCI text.
        String[][] cases = {
                {"r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", "e1g1", "O-O"},
                {"r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", "e1c1", "O-O-O"},
                {"r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", "a1a8", "Rxa8+"},
                {"4k3/8/8/3p4/4P3/8/8/4K3 w - - 0 1", "e4d5", "exd5"},
                {"4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1", "b1d2", "Nbd2"},
                {"4k3/8/8/R7/8/8/8/R3K3 w - - 0 1", "a1a3", "R1a3"},
                {"2K5/8/k7/8/4Q2Q/8/8/7Q w - - 0 1", "h4e1", "Qh4e1"},
                {"4k3/1P6/8/8/8/8/8/4K3 w - - 0 1", "b7b8q", "b8=Q+"},
                {"4k3/1P6/8/8/8/8/8/4K3 w - - 0 1", "b7b8n", "b8=N"},
                {TextIO.startPosFEN, "e2e5", "e2e5"}};
        for (String[] c : cases) {
            assertEquals(c[1], c[2], com.renrerio.game.model.Util.uciMoveToSanNotation(c[1], fen(c[0])));
        }
    }

    @Test
    public void boardEndingsReachTheListeners() throws Exception {
        // A one-element array lets the anonymous listener count onResult calls into a local
        // variable.
        final int[] results = new int[1];
        ChessboardImpl board = new ChessboardImpl();
        board.addChessboardListener(new Chessboard.ChessboardListener() {
            public void onPositionChange(Chessboard source, Position previous, Move move) {
            }

            public void onResult(Chessboard source) {
                results[0]++;
            }
        });
        for (String m : new String[]{"f2f3", "e7e5", "g2g4"}) board.doMove(uci(m, (PositionImpl) board.getPosition()));
        assertEquals(0, results[0]);
        try {
            // A move that is not legal in this position is refused with IllegalMoveException and
            // raises no result, as the later count of 1 shows.
            board.doMove(new MoveImpl(52, 28, 0));
            fail();
        } catch (IllegalMoveException expected) {
        }
        board.doMove(uci("d8h4", (PositionImpl) board.getPosition()));
        // The mate is stored on the selected node, which is the node of the last move, and
        // onResult has fired exactly once.
        assertSame(Result.WHITE_MATED, board.getMovesTree().getSelectedNode().getResult());
        assertEquals("Qh4#", board.getMovesTree().getSelectedNode().getMove().toSANString());
        assertEquals(1, results[0]);

        // A queen raid that leaves black with no legal move while not in check.
        ChessboardImpl stalemate = play("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6",
                "c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6");
        assertSame(Result.STALEMATE, stalemate.getMovesTree().getSelectedNode().getResult());
        // The knights going out and back twice bring the start position back for the third time at
        // the eighth ply. With one ply fewer, the position after the seventh ply has occurred only
        // twice, so there is no result.
        assertSame(Result.DRAW_BY_REPETITION, play("g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1", "f6g8").getMovesTree().getSelectedNode().getResult());
        assertSame(Result.NO_RESULT, play("g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1").getMovesTree().getSelectedNode().getResult());
        // ending judges a bare position: a halfmove clock of 100 gives the fifty-move draw.
        assertSame(Result.DRAW_BY_FIFTY_MOVES, ChessboardImpl.ending(fen("4k3/8/8/8/8/8/8/R3K3 w - - 100 80"), 1));
        // Both bishops stand on dark squares (c1 and g1), so mate is impossible. Bishops on c1 and
        // f1 stand on opposite colours, and two knights also count as enough material, so neither
        // of those is a draw here.
        assertSame(Result.DRAW_BY_INSUFFICIENT_MATERIAL, ChessboardImpl.ending(fen("4k3/8/8/8/8/8/8/2B1K1B1 w - - 0 1"), 1));
        assertSame(Result.NO_RESULT, ChessboardImpl.ending(fen("4k3/8/8/8/8/8/8/2B1KB2 w - - 0 1"), 1));
        assertSame(Result.NO_RESULT, ChessboardImpl.ending(fen("4k3/8/8/8/8/8/8/1N2KN2 w - - 0 1"), 1));
    }

    @Test
    public void treeNavigationSideLinesAndSilentReplay() throws Exception {
        // Collects the move each onPositionChange reports. The listener is added after the three
        // opening moves, so only the later navigation is recorded.
        final List<Move> events = new ArrayList<>();
        ChessboardImpl board = play("e2e4", "e7e5", "g1f3");
        String afterE4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1";
        board.addChessboardListener(new Chessboard.ChessboardListener() {
            public void onPositionChange(Chessboard source, Position previous, Move move) {
                events.add(move);
            }

            public void onResult(Chessboard source) {
            }
        });
        Node root = board.getMovesTree().getRoot();
        Node e4 = root.getChildren().get(0);
        // Two steps back select the e4 node, and a new move played from there branches instead of
        // overwriting.
        board.goBack();
        board.goBack();
        assertEquals(afterE4, board.getPosition().toFEN());
        assertSame(e4, board.getMovesTree().getSelectedNode());
        board.doMove(uci("d7d5", (PositionImpl) board.getPosition()));
        // The existing e5 keeps its main-line place and d5 becomes a second, non-main child. print
        // lists only the main line, in UCI notation.
        assertEquals(2, e4.getChildren().size());
        assertTrue(e4.getChildren().get(0).isMain());
        assertFalse(e4.getChildren().get(1).isMain());
        assertEquals("1.e2e4 e7e5 2.g1f3 ", ((TreeImpl) board.getMovesTree()).print());
        board.goToNode(root);
        assertEquals(TextIO.startPosFEN, board.getPosition().toFEN());
        board.goBack();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            board.goForward();
            Node n = board.getMovesTree().getSelectedNode();
            // Along these three plies getNodeMoveFullNumber gives 1, 2 and 3, so the string
            // numbers plies rather than full moves.
            line.append(n.getNodeMoveFullNumber()).append(n.getMove().toSANString()).append(' ');
        }
        board.goForward();
        assertEquals("1e4 2e5 3Nf3 ", line.toString());
        // goBack at the root and goForward at the end of the line fire no event. That leaves
        // seven: two goBack, the d5 move, goToNode reported with a null move, and three goForward.
        assertEquals(7, events.size());
        assertNull(events.get(3));
        assertEquals("e4", events.get(4).toSANString());

        ChessboardImpl replay = new ChessboardImpl();
        replay.addChessboardListener(new Chessboard.ChessboardListener() {
            public void onPositionChange(Chessboard source, Position previous, Move move) {
                fail();
            }

            public void onResult(Chessboard source) {
                fail();
            }
        });
        // doMove with true updates the tree and the position without notifying listeners, whose
        // fail() would end the test, yet the mate result is still recorded.
        for (String m : new String[]{"f2f3", "e7e5", "g2g4", "d8h4"}) replay.doMove(uci(m, (PositionImpl) replay.getPosition()), true);
        assertSame(Result.WHITE_MATED, replay.getMovesTree().getSelectedNode().getResult());
    }

    @Test
    public void zobristKeyAndStoredMoveJson() throws Exception {
        ChessboardImpl a = play("g1f3", "g8f6", "b1c3"), b = play("b1c3", "g8f6", "g1f3");
        // The same position reached by a different move order gives the same key, while castling
        // rights and the side to move each change it.
        assertEquals(a.getPosition().computeZobristKey(), b.getPosition().computeZobristKey());
        assertNotEquals(fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1").computeZobristKey(), fen("r3k2r/8/8/8/8/8/8/R3K2R w Kkq - 0 1").computeZobristKey());
        assertNotEquals(fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1").computeZobristKey(), fen("r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1").computeZobristKey());
        // the opening book file is written with these keys
        assertEquals(-7265063434540516781L, fen(TextIO.startPosFEN).computeZobristKey());

        // The move is built from raw indices; the last assertion shows that its destination is the
        // shared e4 square object.
        MoveImpl e4 = new MoveImpl(12, 28, 0);
        e4.setMoveTime(57000);
        // Even after the move has been played on a board, serializing it yields only the four
        // fields from, to, promoteTo and moveTime.
        new ChessboardImpl().doMove(e4);
        ArrayList<Move> moves = new ArrayList<>();
        moves.add(e4);
        String json = new Gson().toJson(moves);
        assertEquals("[{\"from\":12,\"to\":28,\"promoteTo\":0,\"moveTime\":57000}]", json);
        ArrayList<MoveImpl> back = new Gson().fromJson(json, new TypeToken<ArrayList<MoveImpl>>() {}.getType());
        ChessboardImpl board = new ChessboardImpl();
        // Replaying the decoded move silently sets white's clock to the moveTime it stored.
        board.doMove(back.get(0), true);
        assertEquals(57000, board.getClockTime(com.renrerio.game.model.Color.WHITE));
        // assertSame holds because squares are shared instances from the factory, so the decoded
        // move's destination is that same object.
        assertSame(board.getMovesTree().getSelectedNode().getMove().getDestination(), com.renrerio.game.model.Factory.getFactory().getSquare('e', 4));
    }
}
