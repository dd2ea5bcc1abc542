package com.renrerio.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.StateType;
import com.renrerio.services.MainService;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Queue;

/** Job 2: the network goes down (NETWORK_OFF) and comes back (OFFLINE, logged in again, ONLINE). */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobTest {
    @Test
    public void networkDownThenUp() throws Exception {
        Host host = new Host();
        ActivityOnlineGame activity = host.start();
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
        FloatingActionsMenu menu = (FloatingActionsMenu) activity.findViewById(R.id.rootMenu);
        TextView name = (TextView) activity.findViewById(R.id.localPlayerNameView);
        assertTrue(menu.isEnabled());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        Field field = MainService.class.getDeclaredField("waitingQueue");
        field.setAccessible(true);
        Queue<?> waiting = (Queue<?>) field.get(host.mainService.get());

        // The network drops; a profile reload started before the broadcast arrives waits for the network.
        network.setActiveNetworkInfo(null);
        host.mainService.startCommand(0, 2);
        assertEquals(1, waiting.size());
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.idleUntilState(StateType.NETWORK_OFF, 5000));
        assertEquals(host.app.getString(R.string.message_internet_off), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isEnabled());
        assertNull(AndroidServices.Players.getCurrentPlayer());
        assertEquals("", name.getText().toString());

        // Back up: OFFLINE, logged in again, ONLINE; the waiting reload has run.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
        assertSame(StateType.OFFLINE, host.app.getState().getPreviousState());
        assertTrue(waiting.isEmpty());
        assertTrue(menu.isEnabled());
        assertEquals("Player", name.getText().toString());
    }
}
