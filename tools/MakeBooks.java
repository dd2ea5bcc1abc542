// Writes src/main/assets/books/eco.json and books/gm2001; run from the repo root: mvn -q -o compile && java -cp target/classes tools/MakeBooks.java
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the two tables into asset files. Each ECO line is replayed and written back as numbered
 * SAN, one JSON object per line, into eco.json. Each BOOK position is replayed, and each of its
 * weighted moves is checked and written as a 16-byte binary record into gm2001. Both paths are
 * relative to the working directory.
 */
public class MakeBooks {

    // eco, name, var, moves in SAN
    static final String[][] ECO = {
            {"B00", "King's Pawn Opening", "", "e4"},
            {"C20", "King's Pawn Game", "", "e4 e5"},
            {"C40", "King's Knight Opening", "", "e4 e5 Nf3"},
            {"C42", "Petrov's Defence", "", "e4 e5 Nf3 Nf6"},
            {"C45", "Scotch Game", "", "e4 e5 Nf3 Nc6 d4"},
            {"C50", "Italian Game", "", "e4 e5 Nf3 Nc6 Bc4"},
            {"C50", "Italian Game", "Giuoco Piano", "e4 e5 Nf3 Nc6 Bc4 Bc5"},
            {"C55", "Italian Game", "Two Knights Defence", "e4 e5 Nf3 Nc6 Bc4 Nf6"},
            {"C60", "Ruy Lopez", "", "e4 e5 Nf3 Nc6 Bb5"},
            {"C65", "Ruy Lopez", "Berlin Defence", "e4 e5 Nf3 Nc6 Bb5 Nf6"},
            {"C70", "Ruy Lopez", "Morphy Defence", "e4 e5 Nf3 Nc6 Bb5 a6"},
            {"C68", "Ruy Lopez", "Exchange Variation", "e4 e5 Nf3 Nc6 Bb5 a6 Bxc6"},
            {"C84", "Ruy Lopez", "Closed", "e4 e5 Nf3 Nc6 Bb5 a6 Ba4 Nf6 O-O Be7"},
            {"B20", "Sicilian Defence", "", "e4 c5"},
            {"B22", "Sicilian Defence", "Alapin Variation", "e4 c5 c3"},
            {"B27", "Sicilian Defence", "", "e4 c5 Nf3"},
            {"B33", "Sicilian Defence", "Sveshnikov Variation", "e4 c5 Nf3 Nc6 d4 cxd4 Nxd4 Nf6 Nc3 e5"},
            {"B70", "Sicilian Defence", "Dragon Variation", "e4 c5 Nf3 d6 d4 cxd4 Nxd4 Nf6 Nc3 g6"},
            {"B90", "Sicilian Defence", "Najdorf Variation", "e4 c5 Nf3 d6 d4 cxd4 Nxd4 Nf6 Nc3 a6"},
            {"C00", "French Defence", "", "e4 e6"},
            {"C02", "French Defence", "Advance Variation", "e4 e6 d4 d5 e5"},
            {"C11", "French Defence", "Classical Variation", "e4 e6 d4 d5 Nc3 Nf6"},
            {"C15", "French Defence", "Winawer Variation", "e4 e6 d4 d5 Nc3 Bb4"},
            {"B10", "Caro-Kann Defence", "", "e4 c6"},
            {"B12", "Caro-Kann Defence", "Advance Variation", "e4 c6 d4 d5 e5"},
            {"B01", "Scandinavian Defence", "", "e4 d5"},
            {"A40", "Queen's Pawn Game", "", "d4"},
            {"D00", "Queen's Pawn Game", "", "d4 d5"},
            {"D06", "Queen's Gambit", "", "d4 d5 c4"},
            {"D20", "Queen's Gambit Accepted", "", "d4 d5 c4 dxc4"},
            {"D30", "Queen's Gambit Declined", "", "d4 d5 c4 e6"},
            {"D35", "Queen's Gambit Declined", "Exchange Variation", "d4 d5 c4 e6 Nc3 Nf6 cxd5"},
            {"D10", "Slav Defence", "", "d4 d5 c4 c6"},
            {"A45", "Indian Defence", "", "d4 Nf6"},
            {"E60", "King's Indian Defence", "", "d4 Nf6 c4 g6"},
            {"E20", "Nimzo-Indian Defence", "", "d4 Nf6 c4 e6 Nc3 Bb4"},
            {"A10", "English Opening", "", "c4"},
            {"A20", "English Opening", "King's English", "c4 e5"},
            {"A30", "English Opening", "Symmetrical Variation", "c4 c5"},
            {"A04", "Reti Opening", "", "Nf3"},
    };

    // moves to the position in SAN, then its book moves as uci:weight
    static final String[][] BOOK = {
            {"", "e2e4:40 d2d4:35 g1f3:15 c2c4:10"},
            {"e4", "e7e5:35 c7c5:35 e7e6:15 c7c6:15"},
            {"d4", "g8f6:50 d7d5:40 f7f5:10"},
            {"c4", "g8f6:40 e7e5:35 c7c5:25"},
            {"Nf3", "d7d5:50 g8f6:50"},
            {"e4 e5", "g1f3:80 b1c3:10 f2f4:10"},
            {"e4 c5", "g1f3:70 b1c3:20 c2c3:10"},
            {"e4 e5 Nf3", "b8c6:80 g8f6:20"},
            {"e4 e5 Nf3 Nc6", "f1b5:50 f1c4:35 d2d4:15"},
            {"e4 e5 Nf3 Nc6 Bb5 a6 Ba4 Nf6", "e1g1:80 d2d3:20"},
            {"d4 d5", "c2c4:70 g1f3:20 c1f4:10"},
            {"d4 d5 c4", "e7e6:40 c7c6:40 d5c4:20"},
            {"d4 Nf6", "c2c4:75 g1f3:25"},
            {"d4 Nf6 c4", "e7e6:50 g7g6:50"},
    };

    public static void main(String[] args) throws Exception {
        StringBuilder eco = new StringBuilder();
        for (String[] e : ECO) {
            StringBuilder line = new StringBuilder();
            List<MoveImpl> moves = new ArrayList<>();
            // Only the collected moves are used here; the returned position is ignored.
            play(e[3], moves);
            for (int i = 0; i < moves.size(); i++) {
                // An even index opens a full move, numbered i/2+1, with a space before it except
                // at the start. For example, e4 e5 Nf3 becomes "1. e4 e5 2. Nf3".
                if (i % 2 == 0) line.append(i == 0 ? "" : " ").append(i / 2 + 1).append(". ");
                else line.append(' ');
                // The SAN is rendered from the move object, not copied from the table text.
                line.append(moves.get(i).toSANString());
            }
            // The strings are inserted without escaping. The %n ends each object with the platform
            // line separator, so line endings depend on the OS that runs the tool.
            eco.append(String.format("{\"line\":\"%s\",\"eco\":\"%s\",\"name\":\"%s\",\"var\":\"%s\"}%n", line, e[0], e[1], e[2]));
        }
        // The directory must exist before Files.write, which replaces any earlier eco.json.
        Files.createDirectories(Paths.get("src/main/assets/books"));
        Files.write(Paths.get("src/main/assets/books/eco.json"), eco.toString().getBytes(StandardCharsets.UTF_8));

        // The stream truncates gm2001 on opening, so a bad entry that throws below leaves a partly
        // written file. Try-with-resources still closes it.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/assets/books/gm2001"))) {
            for (String[] b : BOOK) {
                // An empty move string plays nothing, so this entry belongs to the position of a
                // new board.
                PositionImpl pos = play(b[0], new ArrayList<>());
                for (String entry : b[1].split(" ")) {
                    // The move is in mw[0] and its weight is in mw[1]. An entry without a colon
                    // fails at mw[1].
                    String[] mw = entry.split(":");
                    MoveImpl m = TextIO.uciStringToMove(mw[0], pos);
                    // Promotions are rejected because the move field below holds only the two
                    // squares. Unparsable and illegal moves stop the run, and the message reports
                    // the position's FEN.
                    if (m == null || m.promoteTo != 0 || !MoveGen.instance.legalMoves(pos).contains(m)) {
                        throw new IllegalArgumentException(mw[0] + " in " + pos.toFEN());
                    }
                    // Each record is 8 bytes of key, 2 of move, 2 of weight and 4 of zeros, all
                    // big-endian as DataOutputStream writes them.
                    out.writeLong(pos.computeZobristKey());
                    // The from square goes above the low six bits and the to square into them. For
                    // example, from 12 and to 28 give 12*64+28 = 796.
                    out.writeShort(m.from << 6 | m.to);
                    // Only the low 16 bits of the weight are written, so a weight above 65535
                    // would wrap. The table's weights go up to 80.
                    out.writeShort(Integer.parseInt(mw[1]));
                    // Four zero bytes fill the record out to 16 bytes.
                    out.writeInt(0);
                }
            }
        }
    }

    /**
     * Plays the SAN moves on a new chessboard, collecting the moves played; returns the position reached.
     */
    static PositionImpl play(String san, List<MoveImpl> played) throws Exception {
        // Each call starts from its own board, so the tables' lines never share state.
        ChessboardImpl board = new ChessboardImpl();
        for (String s : san.split(" ")) {
            // Splitting "" yields one empty token, and doubled spaces yield more; skipping them
            // lets an empty string mean the starting position.
            if (s.isEmpty()) continue;
            // Read again on each pass because doMove changes the board.
            PositionImpl pos = (PositionImpl) board.getPosition();
            MoveImpl move = null;
            // A token matches only if it equals exactly how TextIO renders a legal move here. If
            // several moves render the same, the last one wins.
            for (MoveImpl m : MoveGen.instance.legalMoves(pos)) {
                if (TextIO.moveToString(pos, m, false, true).equals(s)) move = m;
            }
            // One unknown token aborts the whole tool rather than writing a shortened line.
            if (move == null) throw new IllegalArgumentException(s + " in " + pos.toFEN());
            board.doMove(move, true);
            // Moves are appended to the caller's list, which is not cleared first.
            played.add(move);
        }
        return (PositionImpl) board.getPosition();
    }
}
