// Stand-in for the engine library's chess.TextIO: only readFEN, parsed by the app's own model.
package chess;

import com.renrerio.game.model.impl.PositionImpl;

public class TextIO {
    public static PositionImpl readFEN(String fen) throws ChessParseError {
        try {
            return com.renrerio.game.model.impl.TextIO.readFEN(fen);
        } catch (com.renrerio.game.model.exception.ChessParseError | RuntimeException e) {
            throw new ChessParseError("Invalid FEN: " + fen);
        }
    }
}
