package com.renrerio.game.model.impl;

/**
 * Contains the information needed to unmake a previous move.
 * Filled in by PositionImpl.makeMove().
 */
public class UndoInfo {
    /**
     * Package-private; makeMove fills these so the move can later be undone.
     */
    int capturedPiece; ///< Captured piece
    int castleMask;    ///< Castling flags
    int epSquare;      ///< En passant target square
    int halfMoveClock; ///< Number of half-moves since last 50-move reset
}
