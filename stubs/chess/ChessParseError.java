// Stand-in for the engine library's chess.ChessParseError: thrown when a FEN cannot be read.
package chess;

public class ChessParseError extends Exception {
    public ChessParseError(String message) {
        super(message);
    }
}
