package com.renrerio.game.model.impl;

import com.renrerio.game.model.Color;
import com.renrerio.game.model.Square;

/**
 * Implements chess boards cells.
 */
public class SquareImpl implements Square {

    /**
     * Squares index
     */
    private int index;

    /**
     * Square file
     */
    private char file;

    /**
     * Square rank
     */
    private int rank;

    public SquareImpl(char file, int rank) {
        this.file = file;
        this.rank = rank;
        // getColor decodes this index with getX and getY, so the index must follow the y*8 + x
        // layout of getSquare.
        this.index = Util.getSquareRealIndex(file, rank);
    }

    /**
     * Returns the square number for the given coordinates.
     */
    public static int getSquare(int x, int y) {
        // Valid only for x and y in 0-7; for example x=4, y=1 gives 12.
        return y*8 + x;
    }

    /**
     * Returns the x-coordinate (0-7) of a square.
     */
    public static int getX(int square) {
        // Same as square % 8 for non-negative squares; 12 gives 4.
        return square & 7;
    }

    /**
     * Returns the y-coordinate (0-7) of a square.
     */
    public static int getY(int square) {
        // Same as square / 8 for non-negative squares; 12 gives 1.
        return square >> 3;
    }

    /**
     * Returns true for a dark square (with a1 being dark).
     */
    public static boolean darkSquare(int x, int y) {
        // Same parity of x and y means dark, so (0,0) is dark and (1,0) is light.
        return ((x & 1) == (y & 1));
    }

    /**
     * @return Squares color.
     */
    public Color getColor() {
        return darkSquare(getX(index), getY(index)) ? Color.BLACK : Color.WHITE;
    }

    public char getFile() {
        return file;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public String toString() {
        return "SquareImpl{" +
                "index=" + index +
                ", file=" + file +
                ", rank=" + rank +
                ", color=" + getColor() +
                '}';
    }



    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SquareImpl square = (SquareImpl) o;

        // All three fields must match; hashCode uses the same fields so equal squares hash alike.
        return file == square.file && index == square.index && rank == square.rank;

    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + file;
        result = 31 * result + rank;
        return result;
    }
}
