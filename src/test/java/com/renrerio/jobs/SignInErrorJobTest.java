/*
 * Starts the app with the Play Games server's account property set to empty, then checks the exact
 * failure toast, the hidden include view, the OFFLINE state and the disabled root menu.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.view.View;

import com.google.android.gms.games.GamesServer;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1, with no account on the device: the sign-in error reaches the user and the app stays OFFLINE. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorJobTest {
    @Test
    public void signInErrorShown() throws Exception {
        System.setProperty(GamesServer.ACCOUNT_PROPERTY, "");
        Host host = new Host();
        ActivityOnlineGame activity = host.start();
        // The looper runs for up to 10 seconds until any toast exists; only then is its exact text
        // compared.
        assertTrue(host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("SignInFailureReason(serviceErrorCode:SIGN_IN_REQUIRED(4))", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.include).getVisibility());
        assertSame(StateType.OFFLINE, host.app.getState().getState());
        assertFalse(activity.findViewById(R.id.rootMenu).isEnabled());
    }
}
