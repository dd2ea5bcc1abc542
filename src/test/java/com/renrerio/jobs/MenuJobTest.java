package com.renrerio.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.StateType;
import com.renrerio.application.messages.system.FullScreenRequestMessage;
import com.renrerio.services.MainService;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 2 from the menu: full-screen request, logout and exit from the bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Test
    public void fullScreenLogoutAndExit() throws Exception {
        Host host = new Host();
        ActivityOnlineGame activity = host.start();
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));

        // Full screen: with the bars back, the request the chat popup posts on closing restores immersive mode 1 s later.
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        BusProvider.getInstance().post(new FullScreenRequestMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // Logout: signed out, no player, OFFLINE, and the app asks to log in again.
        sheetItem(activity, 4);
        assertFalse(MainService.googleGameHelper.isSignedIn());
        assertNull(AndroidServices.Players.getCurrentPlayer());
        assertSame(StateType.OFFLINE, host.app.getState().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include).getVisibility());
        assertTrue(MainService.googleGameHelper.getApiClient().isConnecting());
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));

        // Exit with no game running: the activity finishes with no confirmation.
        Dialog sheet = sheetItem(activity, 5);
        assertTrue(activity.isFinishing());
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    /** Opens the bottom sheet from the menu's options button and clicks the entry with this id. */
    private static Dialog sheetItem(ActivityOnlineGame activity, int id) {
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.rootMenu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton
                    && activity.getString(R.string.title_options).equals(((FloatingActionButton) menu.getChildAt(i)).getTitle()))
                menu.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int p = 0; p < grid.getAdapter().getCount(); p++)
            if (grid.getAdapter().getItem(p) instanceof MenuItem && ((MenuItem) grid.getAdapter().getItem(p)).getItemId() == id)
                grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
        return sheet;
    }
}
