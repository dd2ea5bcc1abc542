package com.renrerio.game;

/**
 * One rating value for one game type. Its fields are the JSON that Gson writes for OnlinePlayer.
 */
public class Rating {

    public enum TYPE {BLITZ, BULLET, STANDARD}

    private TYPE type;
    private int value;

    public Rating(TYPE type) {
        this.type = type;
        this.value = 1500;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public TYPE getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Rating{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }
}
