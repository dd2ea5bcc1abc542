package com.renrerio.game.model;

/**
 * One board cell, file 'a'-'h' and rank 1-8. There is one instance per cell.
 */
public interface Square {

    char getFile();

    int getRank();

    Color getColor();
}
