/*
 * Thrown by doMove when the move is not legal in the position.
 */
package com.renrerio.game.model.exception;

public class IllegalMoveException extends Exception {

    public IllegalMoveException(String message) {
        super(message);
    }
}
