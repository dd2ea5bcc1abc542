package com.renrerio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesServer;
import com.renrerio.R;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.StateType;
import com.renrerio.services.MainService;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The host's part of a start, as a device and the Play Games console would do it: declares the rank achievements to
 * the Play Games stand-in, creates the services the app starts, launches the activity with window focus, and runs the
 * main looper while the app works.
 */
public class Host {
    public ApplicationContext app;
    public ActivityController<ActivityOnlineGame> controller;
    /** The running MainService: a later start command goes to it, as the system delivers one. */
    public ServiceController<MainService> mainService;

    public static final int[][] ACHIEVEMENTS = {
            {R.string.achievement_pawn, 5}, {R.string.achievement_knight, 10}, {R.string.achievement_bishop, 25},
            {R.string.achievement_rook, 50}, {R.string.achievement_queen, 100}};

    public ActivityOnlineGame start() {
        ShadowLog.stream = System.out;
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        for (int[] achievement : ACHIEVEMENTS)
            GamesServer.declareAchievement(app.getString(achievement[0]), achievement[1]);
        startServices();
        controller = Robolectric.buildActivity(ActivityOnlineGame.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /** Creates and starts each service the app asked for with startService. */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf((Application) app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(intent.getComponent().getClassName()))
                mainService = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds or the time is out. */
    public boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.call();
    }

    public boolean idleUntilState(final StateType state, long timeoutMs) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.getState().getState() == state;
            }
        }, timeoutMs);
    }
}
