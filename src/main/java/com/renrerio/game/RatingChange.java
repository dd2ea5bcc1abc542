/*
 * Mutable record of a rating adjustment: rating type, value, onWin and onDraw flags, and
 * scoreGain. Neither constructor sets scoreGain, so it stays zero until assigned, and the
 * no-argument constructor leaves every field at its default.
 */
package com.renrerio.game;

public class RatingChange {
    public Rating.TYPE type;
    public int value;
    public boolean onWin;
    public boolean onDraw;
    public int scoreGain;

    public RatingChange() {
    }

    public RatingChange(Rating.TYPE type, int value, boolean onWin, boolean onDraw) {
        this.type = type;
        this.value = value;
        this.onWin = onWin;
        this.onDraw = onDraw;
    }

    @Override
    public String toString() {
        return "RatingChange{" +
                "type=" + type +
                ", value=" + value +
                ", onWin=" + onWin +
                ", onDraw=" + onDraw +
                ", scoreGain=" + scoreGain +
                '}';
    }
}
