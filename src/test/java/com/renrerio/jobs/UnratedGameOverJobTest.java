/*
 * Plays an unrated quick game through Play, ends it when the opponent resigns, and checks that the
 * saved row has a zero rating change for both sides. A second game is then saved directly with
 * Screen.saveGame. It is read through a new database helper of its own, so the test sees it only
 * once the save has been committed.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrerio.R;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.GamesService;
import com.renrerio.ui.dialogs.GameOverDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10, beside GameOverJobTest (the app's statics want a JVM a class): an unrated game is saved with no rating
 * change, and the saves after it are still committed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnratedGameOverJobTest {

    @Test
    public void unratedGameSavedAndLaterSavesCommitted() throws Exception {
        Play p = new Play("Mikhail");
        p.quickGame(R.id.switch1, -1, 0, false);
        p.play("e2e4", "e7e5");
        p.opponent.resign();
        // The game-over dialog is waited for as the sign that the resignation was handled before
        // the saved games are listed.
        assertTrue(p.host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameOverDialog, 5000));
        OnlinePlayer me = p.game().config.localPlayer;
        // The cursor is read without being moved, so listGames must return it already positioned
        // on the row.
        Cursor saved = GamesService.listGames(me.getId());
        assertEquals(1, saved.getCount());
        assertEquals(0, saved.getInt(saved.getColumnIndex("white_rating_change")));
        assertEquals(0, saved.getInt(saved.getColumnIndex("black_rating_change")));
        saved.close();

        // A new player object with the local player's id plays White against Ann, who resigns
        // after d2d4.
        OnlinePlayer meWhite = new OnlinePlayer(me.getId(), me.getName()), ann = new OnlinePlayer("gAnn", "Ann");
        Screen.saveGame(meWhite, meWhite, ann, ann, "d2d4");
        SQLiteDatabase fresh = new GamesService.GamesDatabaseHelper(p.host.app).getReadableDatabase();
        // Ann's id as the black player picks out only the second game.
        Cursor rated = fresh.rawQuery("SELECT * FROM game WHERE black_player_id = ?", new String[]{"gAnn"});
        assertEquals(1, rated.getCount());
        rated.close();
        fresh.close();
    }
}
