/*
 * The two sides; the ordinal indexes per-colour arrays such as ChessboardImpl's clocks.
 */
package com.renrerio.game.model;

public enum Color {
    WHITE, BLACK
}
