/*
 * Boots the shared services, bus subscription, ApplicationState and MainService when the process
 * starts. Through lifecycle callbacks it tracks the one current ActivityOnlineGame and records its
 * STATUS. Work aimed at the game screen comes from runOnScreen and from state-change messages. It
 * runs on the UI thread at once while that activity counts as on screen. Otherwise it waits in a
 * static queue, which onActivityOnScreen drains and which is cleared when the tracked activity is
 * replaced or destroyed. onActivityOnScreen and onActivityOffScreen are not lifecycle callbacks
 * and run only when called directly.
 */
package com.renrerio.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renrerio.application.messages.system.StateChangedMessage;
import com.renrerio.services.LogService;
import com.renrerio.services.MainService;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.ui.activities.ActivityOnlineGame.STATUS;
import com.squareup.otto.Subscribe;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ApplicationContext extends Application implements Application.ActivityLifecycleCallbacks {
	private ActivityOnlineGame gameActivity;
	private static LogService LOG;
	private static Queue<Runnable> gameActivityWaitingQueue;
	private static ApplicationState state;

	@Override
	public void onCreate() {
		Log.d("ApplicationContext", "onCreate call");
		super.onCreate();
		
		// Registering here makes the callbacks below fire for every activity in the process.
		this.registerActivityLifecycleCallbacks(this);
		
		// This subscribes onApplicationStateChangedMessage. The bus enforces the main thread, so
		// messages must be posted from it.
		BusProvider.getInstance().register(this);
		
		// Context, sounds and colors are ready before the state object and the service exist.
		AndroidServices.initContext(this);

		LOG = AndroidServices.Logs.createLog("ApplicationContext");
		
		gameActivityWaitingQueue = new LinkedBlockingQueue<Runnable>();
		
		state = new ApplicationState();
		
        startService(new Intent(this, MainService.class));

		LOG.info("onCreate :: Done");
	}

	@Subscribe
	public void onApplicationStateChangedMessage(final StateChangedMessage msg) {
		LOG.info("onApplicationStateChangedMessage :: "+msg.toString()+", currentState:"+getState().getState());
		// When on screen, refreshUI is called directly on the posting thread. When off screen, it
		// is queued and later run through runOnUiThread.
		if (isGameActivityOnScreen()) {
			LOG.debug("ActivityOnlineGame is on screen, proceed with updating UI components.");
			gameActivity.refreshUI();
		}
		else {
			LOG.debug("ActivityOnlineGame is off screen. Ad run to later processing.");
			// The queued runnable reads the gameActivity field when it runs, not the instance
			// current when it was queued.
			gameActivityWaitingQueue.offer(new Runnable() {
				public void run() {
					gameActivity.refreshUI();
				}
			});
		}
	}
	
	public ApplicationState getState() {
		return state;
	}
	
	public ActivityOnlineGame getGameActivity() {
		return gameActivity;
	}
	
	/**
	 * Off screen, the runnable waits and runs in FIFO order after the next onActivityOnScreen for
	 * a game activity.
	 */
	public void runOnScreen(Runnable run) {
		if (isGameActivityOnScreen()) {
			gameActivity.runOnUiThread(run);
		}
		else {
			gameActivityWaitingQueue.offer(run);
			LOG.debug("Add run to on screen queue. Current size "+gameActivityWaitingQueue.size());
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		LOG.info("onActivityCreated ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			// A new game activity that replaces a tracked one drops the runs queued for the old
			// instance.
			if (gameActivity != null)
				gameActivityWaitingQueue.clear();
			LOG.debug("New game activity.");
			gameActivity = (ActivityOnlineGame) activity;
			gameActivity.setStatus(STATUS.CREATED);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		LOG.info("onActivityStarted ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			((ActivityOnlineGame) activity).setStatus(STATUS.STARTED);
		}
	}
	
	public void onActivityOffScreen(Activity activity) {
		LOG.info("onActivityOffScreen ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			// Only the tracked instance is changed, so an older instance leaving the screen cannot
			// overwrite the newer one's status.
			if (gameActivity==activity)
				((ActivityOnlineGame) activity).setStatus(STATUS.STOPPED);
		}
	}
	
	public void onActivityOnScreen(Activity activity) {
		LOG.info("onActivityOnScreen ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			ActivityOnlineGame ga = (ActivityOnlineGame) activity;
			ga.setStatus(STATUS.RESUMED);
			// runOnUiThread runs each one immediately if this is the UI thread, and posts it
			// otherwise. poll empties the queue so nothing runs twice.
			if (gameActivityWaitingQueue.size()>0) {
				LOG.debug("onActivityOnScreen :: pending runs size:"+gameActivityWaitingQueue.size());
				Runnable run = null;
				while ( (run = gameActivityWaitingQueue.poll()) != null) {
					activity.runOnUiThread(run);
				}
				LOG.debug("onActivityResumed :: running pending runs done.");
			}
			
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		LOG.info("onActivityResumed ::"+activity.toString());
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		LOG.info("onActivityPaused ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			if (gameActivity == activity) 
				((ActivityOnlineGame) activity).setStatus(STATUS.PAUSED);
		}
		
	}

	@Override
	public void onActivityStopped(Activity activity) {
		LOG.info("onActivityStopped ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			if (gameActivity == activity) 
				((ActivityOnlineGame) activity).setStatus(STATUS.STOPPED);
		}
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		LOG.info("onActivitySaveInstanceState ::"+activity.toString());
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		LOG.info("onActivityDestroyed ::"+activity.toString());
		if (activity instanceof ActivityOnlineGame) {
			LOG.debug("onActivityDestroyed :: Clearing state :"+activity.toString());
			((ActivityOnlineGame) activity).setStatus(STATUS.PAUSED);
			if (gameActivity == activity) {
				gameActivity = null;
				LOG.debug("onActivityDestroyed :: we lost "+gameActivityWaitingQueue.size()+" runs on clearing.");
				gameActivityWaitingQueue.clear();
			}
		}
	}
	
	public boolean isGameActivityOnScreen() {
		// The result is false when no game activity is tracked. Otherwise it is true if the
		// activity is RESUMED or its own check reports it on screen.
		return gameActivity!=null && (gameActivity.getStatus() == STATUS.RESUMED || gameActivity.isGameActivityOnScreen());
	}

}
