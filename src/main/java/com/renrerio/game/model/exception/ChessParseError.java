/*
 * Checked error raised when chess text such as a FEN cannot be read.
 */
package com.renrerio.game.model.exception;

public class ChessParseError extends Exception {

    public ChessParseError(String message) {
        super(message);
    }
}
