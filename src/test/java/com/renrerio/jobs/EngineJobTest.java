package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the CPU tab's switch analyses the board's position (depth, score, PV in SAN); off, leaving the tab or stepping stops it. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobTest {
    Steps steps;
    Host host;
    ActivityOnlineGame activity;

    @Test
    public void analyseAndStop() throws Exception {
        steps = new Steps();
        host = steps.host;
        activity = steps.activity;
        OnlinePlayer me = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        OnlinePlayer copy = new OnlinePlayer(me.getId(), me.getName()), bob = new OnlinePlayer("gBob", "Bob");
        Screen.saveGame(copy, copy, bob, copy, "f2f3", "e7e5", "g2g4", "d8h4");
        Screen.openSavedGame(steps, "Bob");
        activity.findViewById(R.id.gameNavNextimageButton).performClick();
        activity.findViewById(R.id.gameNavNextimageButton).performClick();

        tab(2);
        Screen.tap("Engine");
        host.idleUntil(() -> false, 300);
        ImageView onOff = (ImageView) Screen.find(v -> v.getId() == R.id.onOffEngine);
        Drawable off = onOff.getDrawable();

        Screen.tap(onOff);
        analyses("2.");
        assertNotSame(off, onOff.getDrawable());
        Screen.tap(onOff);
        stopped(onOff, off);

        Screen.tap(onOff);
        analyses("2.");
        tab(0);
        stopped(onOff, off);

        tab(2);
        Screen.tap(onOff);
        analyses("2.");
        activity.findViewById(R.id.gameNavBackImageButton).performClick();
        assertFalse(searching());
        analyses("1...");

        // a search that ends by itself (a mate in one) leaves the switch off, and the next tap starts a new one
        Screen.tap(onOff);
        stopped(onOff, off);
        activity.findViewById(R.id.gameNavNextimageButton).performClick();
        activity.findViewById(R.id.gameNavNextimageButton).performClick();
        Screen.tap(onOff);
        assertTrue(host.idleUntil(() -> !searching() && onOff.getDrawable() == off, 5000));
        Screen.tap(onOff);
        assertNotSame(off, onOff.getDrawable());
    }

    /** The switch is on and the moves view shows a principal variation from the board's position (its first move a legal
     * one there, in SAN, numbered from `number`), a score and the depth. */
    private void analyses(String number) throws Exception {
        TextView moves = (TextView) Screen.find(v -> v.getId() == R.id.cpuMovesTextView);
        assertTrue(host.idleUntil(() -> searching() && moves.getText().toString().matches("(?s).* d=[1-9].*"), 10000));
        String[] lines = moves.getText().toString().split("\n");
        assertTrue(lines[0], lines[0].startsWith(number));
        String stats = ((TextView) Screen.find(v -> v.getId() == R.id.cpuStatsView)).getText().toString();
        assertTrue(stats, stats.startsWith(number));
        PositionImpl pos = (PositionImpl) host.app.getState().getOnlineGame().getChessboard().getPosition();
        String first = lines[0].split(" ")[0].replaceFirst("^\\d+\\.+", "");
        boolean legal = false;
        for (MoveImpl m : MoveGen.instance.legalMoves(pos))
            legal |= TextIO.moveToString(pos, m, false, true).equals(first);
        assertTrue(first, legal);
        assertTrue(lines[1], lines[1].matches(".*\\([+-]?\\d+[.,]\\d\\d\\).* ,.*d=\\d+ n=.*"));
    }

    /** Taps the tab of pager page `page`: the strip shows the selected page's tab first, then the others in order. */
    private void tab(int page) throws Exception {
        int selected = ((ViewPager) activity.findViewById(R.id.gamePagerView)).getCurrentItem();
        Screen.tap(((ViewGroup) activity.findViewById(R.id.viewpagerTabIcons)).getChildAt(page == selected ? 0 : page < selected ? page + 1 : page));
        host.idleUntil(() -> false, 300);
    }

    private void stopped(ImageView onOff, Drawable off) throws Exception {
        assertFalse(searching());
        host.idleUntil(() -> false, 300);
        assertSame(off, onOff.getDrawable());
    }

    private static boolean searching() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("searcher") && t.isAlive());
    }
}
