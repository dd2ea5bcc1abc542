/*
 * Shared user steps for the job tests. Making an instance starts the app through Host and blocks
 * until it is ONLINE; because field initialisers run before the constructor body, the activity
 * already exists when that wait begins. The methods then tap the floating menu, pick rows in the
 * options sheet's list and read dialog texts. After each tap a short idle lets the looper handle
 * it.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.robolectric.shadows.ShadowDialog;

/** A user's steps on the app shared by the job tests: the menu, the options sheet, dialog texts, list rows. */
class Steps {
    final Host host = new Host();
    final ActivityOnlineGame activity = host.start();

    Steps() throws Exception {
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
    }

    /**
     * Runs the looper for the full time, since the condition never holds.
     */
    void idle(long ms) throws Exception {
        host.idleUntil(() -> false, ms);
    }

    void clickMenu(int title) throws Exception {
        ViewGroup menu = activity.findViewById(R.id.rootMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            // Buttons are matched by title against the string resource; the loop does not stop at
            // a match, so every matching button is clicked.
            if (v instanceof FloatingActionButton && activity.getString(title).equals(((FloatingActionButton) v).getTitle()))
                v.performClick();
        }
        idle(400);
    }

    /** Options menu, then the sheet's entry at position (0 invite a rated player, 1 a Play Games player...). */
    void clickSheet(int position) throws Exception {
        clickMenu(R.string.title_options);
        // The sheet is taken to be the latest dialog; the first list under its decor view gets the
        // click.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), position);
    }

    /**
     * Depth-first: returns the root itself if it is an AdapterView, otherwise the first one found
     * among its descendants, or null.
     */
    static AdapterView<?> list(View root) {
        if (root instanceof AdapterView)
            return (AdapterView<?>) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> found = list(((ViewGroup) root).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    void clickRow(View root, int position) throws Exception {
        AdapterView<?> list = list(root);
        // An AdapterView's children are only its visible rows, so the adapter position is shifted
        // by the first visible one: position 3 with first visible 1 clicks child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle(500);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
