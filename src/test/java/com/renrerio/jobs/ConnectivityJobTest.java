package com.renrerio.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.StateType;
import com.renrerio.game.Rating;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.MainService;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Queue;

/**
 * Job 2: the network goes down (NETWORK_OFF, a running rated game exited) and comes back (OFFLINE, logged in again,
 * ONLINE, the lost game scored on the leaderboard).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {
    @Test
    public void networkDownThenUp() throws Exception {
        // the device's account has played before: its tag is on the leaderboard
        String board = RuntimeEnvironment.getApplication().getString(R.string.leaderboard_time);
        GoogleApiClient device = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        device.connect();
        shadowOf(Looper.getMainLooper()).idle();
        Games.Leaderboards.submitScore(device, board, 1, "1610_1590_1805_PK_5_4_2");
        device.disconnect();
        Play p = new Play("Bob");
        Host host = p.host;
        ActivityOnlineGame activity = p.activity;
        p.opponent.player.getRating(Rating.TYPE.STANDARD).setValue(1760);
        p.quickGame(0, 10, 10);
        p.play("e2e4", "e7e5", "g1f3");
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.rootMenu);
        TextView name = (TextView) activity.findViewById(R.id.localPlayerNameView);
        assertTrue(menu.isEnabled());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        Field field = MainService.class.getDeclaredField("waitingQueue");
        field.setAccessible(true);
        Queue<?> waiting = (Queue<?>) field.get(host.mainService.get());

        // The network drops during a game; the exited game's score update waits for the network.
        network.setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.idleUntilState(StateType.NETWORK_OFF, 5000));
        assertEquals(1, waiting.size());
        assertEquals(host.app.getString(R.string.message_internet_off), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isEnabled());
        assertNull(AndroidServices.Players.getCurrentPlayer());
        assertEquals("", name.getText().toString());
        // the running game was exited: the app's result is its own exit, the opponent sees an opponent exit
        assertEquals("0-1 player exit", Utils.getResultString(p.game().getResult()));
        assertEquals("0-1 opponent exit", Utils.getResultString(p.opponent.game.getResult()));

        // Back up: OFFLINE, logged in again, ONLINE; the waiting update has run.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
        assertSame(StateType.OFFLINE, host.app.getState().getPreviousState());
        assertTrue(waiting.isEmpty());
        assertTrue(menu.isEnabled());
        assertEquals("Player", name.getText().toString());
        // the rated loss (1805 against 1760: -18) is on the leaderboard and on the signed-in player
        OnlinePlayer me = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        String tag = null;
        for (LeaderboardScore score : Games.Leaderboards.loadTopScores(p.opponent.client, board, 2, 0, 25, true).await().getScores())
            if (score.getScoreHolder().getPlayerId().equals(me.getId())) tag = score.getScoreTag();
        assertEquals("1610_1590_1787_PK_5_5_2", tag);
        assertEquals(1787, me.getRating(Rating.TYPE.STANDARD).getValue());
        assertEquals(5, me.getLosses());
        assertTrue(Steps.text(ShadowDialog.getLatestDialog(), R.id.standardLabel).endsWith("1787"));

        // the opponent leaves the room the app kept through the outage: the app stays ONLINE
        p.opponent.leave();
        p.idle(1000);
        assertEquals(StateType.ONLINE, host.app.getState().getState());
    }
}
