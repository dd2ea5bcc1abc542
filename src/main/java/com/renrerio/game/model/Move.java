package com.renrerio.game.model;

public interface Move {

    Square getSource();

    Square getDestination();

    Piece getPromotionPiece();

    void setPromotionPiece(Piece piece);

    boolean isCapture();

    /**
     * Milliseconds left on the mover's clock after the move; 0 when not set.
     */
    int getMoveTime();

    void setMoveTime(int moveTime);

    String toUCIString();

    /**
     * The SAN written when the chessboard played the move.
     */
    String toSANString();
}
