package com.renrerio.game;

/**
 * The initial clock of each side and the increment per move, both in milliseconds.
 */
public class TimeCtrl {

    private long time;
    private long increment;

    public TimeCtrl(long time, long increment) {
        this.time = time;
        this.increment = increment;
    }

    public long getTime() {
        return time;
    }

    public long getIncrement() {
        return increment;
    }

    @Override
    public String toString() {
        return "TimeCtrl{" +
                "time=" + time +
                ", increment=" + increment +
                '}';
    }
}
