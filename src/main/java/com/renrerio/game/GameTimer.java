/*
 * Defines a game clock that ticks at one of two rates and calls registered TimerListeners on each
 * tick, with start, stop, reset and an elapsed-time reading.
 */
package com.renrerio.game;

public interface GameTimer {



    ///Ticks
    static enum TICK {

        SLOW,FAST;
        /**
         * SLOW gives 1000 and FAST gives 50. fromValue maps only 50 to FAST, so 1000, 200 or any
         * other value gives SLOW.
         */
        public long getValue(){
            long ret = 1000l;
            switch (this){
                case FAST:ret = 50l;break;
            }
            return ret;
        }

        public static TICK fromValue(long value){
            return value == 50?FAST:SLOW;
        }
    }


    public static interface TimerListener{
        public void onTick();
    }

    public void setTick(TICK tick);
    public void start();
    public void start(TICK tick);
    public void stop();
    public boolean isRunning();
    public void registerListener(TimerListener l);
    public void removeListener(TimerListener l);
    public TICK getTick();
    public void reset();
    public int getElapsedTime();
}
