/*
 * Measures how long the current turn has run with a repeating java.util.Timer task, fired every
 * tick milliseconds. The task's first run stores the start time, and every run stores the end time
 * and then calls each listener's onTick. stop cancels the Timer and builds a new Timer and task,
 * since a cancelled Timer cannot schedule again; start and setTick then schedule that new pair.
 * Elapsed time is end minus start, so it updates only at each tick and at stop.
 */
package com.renrerio.game.impl;

import com.renrerio.game.GameTimer;
import com.renrerio.services.ServiceFactory;
import com.renrerio.services.impl.ServicesServiceImpl;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

public class GameTimerImpl implements GameTimer {

    private final Logger LOG = Logger.getLogger(GameTimerImpl.class.getSimpleName());
    private Timer timer;
    private TimerTask timerTask;
    /**
     * volatile because the Timer thread writes these values while other threads read them; a
     * startTime of -1 means the first run has not happened yet.
     */
    private volatile long startTime;
    private volatile long endTime;
    private volatile boolean running;
    /**
     * The tick period in milliseconds, stored as the TICK value.
     */
    private long tick;


    /**
     * A HashSet, so the order in which listeners are called is not fixed.
     */
    private Set<GameTimer.TimerListener> listeners;

    public GameTimerImpl(long tick) {
        this.tick = tick;
        listeners = new HashSet<TimerListener>();
        initTimer();
    }

    /**
     * The default tick is SLOW.
     */
    public GameTimerImpl() {
        this(TICK.SLOW.getValue());
    }

    /**
     * Demonstration run: it starts after half a second, switches to FAST and back to SLOW at
     * five-second steps, stops and prints the elapsed time, then runs once more for five seconds.
     * The Timer threads are daemons, so the non-daemon demo thread is what keeps the program
     * alive.
     */
    public static void main(String[] args) {
        ServiceFactory.init(ServicesServiceImpl.class);

        final GameTimerImpl t = new GameTimerImpl();
        t.registerListener(new TimerListener() {
            @Override
            public void onTick() {
                t.LOG.finer("Elapsed time :" + t.getElapsedTime());
            }
        });

        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.start();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.setTick(TICK.FAST);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.setTick(TICK.SLOW);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.stop();
                System.out.println("Total Elapsed :" + t.getElapsedTime());

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.start();

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                t.stop();
            }

        });

        thread.start();


    }

    public GameTimer.TICK getTick() {
        return TICK.fromValue(tick);

    }

    public synchronized void setTick(TICK tick) {
        // Only a real change reschedules. While running, the Timer is replaced and the new task
        // runs at once with delay 0, so listeners get one extra onTick. startTime is kept, so the
        // elapsed time carries on.
        if (tick != TICK.fromValue(this.tick)) {
            LOG.finer("Tick  changed to: " + tick.getValue());
            this.tick = tick.getValue();
            if (running) {
                timer.cancel();
                initTimer();
                timer.scheduleAtFixedRate(timerTask, 0, this.tick);
            }
        }
    }

    public synchronized void start(TICK tick) {
        if (!running) {
            LOG.finer("Timer started!");
            this.tick = tick.getValue();
            this.running = true;
            // Resetting to -1 lets the first task run take the start time, so each start measures
            // a new span.
            startTime = -1;
            timer.scheduleAtFixedRate(timerTask, 0, this.tick);
        }
    }

    public void start() {
        start(TICK.fromValue(tick));
    }

    public synchronized void stop() {
        if (running) {
            LOG.finer("Timer paused!");
            // Recording the stop time makes getElapsedTime include the part of the turn after the
            // last tick.
            this.endTime = System.currentTimeMillis();
            this.running = false;
            timer.cancel();
            // A cancelled Timer can never schedule again, so a new Timer and task are made here
            // for the next start.
            initTimer();
        }
    }

    public void reset() {
        this.startTime = -1;
        this.endTime = -1;
    }

    public boolean isRunning() {
        return running;
    }



    public int getElapsedTime() {
        // Example: startTime 1000 and endTime 4500 give 3500 ms. After reset both values are -1,
        // and a zero or negative difference returns 0.
        int time = (int) (endTime - startTime);
        if (time <= 0)
            time = 0;
        return time;
    }

    public void registerListener(TimerListener timerListener) {
        if (!listeners.contains(timerListener))
            listeners.add(timerListener);
    }

    public void removeListener(TimerListener timerListener) {
        listeners.remove(timerListener);
    }

    private class TimerTaskImpl extends TimerTask {

        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            endTime = System.currentTimeMillis();

            // This runs on the Timer thread, so listeners are called from that thread.
            for (TimerListener listener : listeners) {
                listener.onTick();
            }
        }
    }

    private void initTimer() {
        timer = new Timer("Game Timer", true);
        timerTask = new TimerTaskImpl();
    }

}
