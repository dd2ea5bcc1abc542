/*
 * Drives the saved-games list end to end for the current player. Two games are saved through
 * Screen.saveGame, the list is opened from the options menu, one row is deleted and the other is
 * opened for analysis. On the analysis screen the test then checks the opening name and the book
 * moves as the selected move changes. A third, long game checks that its move list opens scrolled
 * to the end. Steps supplies the host, the activity and the menu clicks, and host.idleUntil runs
 * the looper until its condition holds or the time runs out.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.model.impl.UndoInfo;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.GamesService;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.ui.views.GameNodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 11: My games from the menu's sheet, newest first; delete one; open one for analysis with ECO and book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MyGamesJobTest {
    @Test
    public void listDeleteAndAnalyse() throws Exception {
        Steps steps = new Steps();
        Host host = steps.host;
        ActivityOnlineGame activity = steps.activity;
        OnlinePlayer me = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        OnlinePlayer ann = new OnlinePlayer("gAnn", "Ann"), bob = new OnlinePlayer("gBob", "Bob");
        OnlinePlayer meWhite = new OnlinePlayer(me.getId(), me.getName()), meBlack = new OnlinePlayer(me.getId(), me.getName());
        // The second and third arguments are the white and black players, as the row checks below
        // show: here the current player is white against Ann.
        Screen.saveGame(meWhite, meWhite, ann, ann, "d2d4");
        // Spaces the two saves more than a second apart, so Bob's game is the newer one and lands
        // in row 0 of the newest-first list.
        Thread.sleep(1100);
        Screen.saveGame(meBlack, bob, meBlack, bob, "e2e4", "e7e5", "g1f3");

        // a black win is the black player's win, in both forms of getPlayerRatingChange
        Cursor cursor = GamesService.listGames(me.getId());
        assertTrue(GamesService.getPlayerRatingChange(Color.BLACK, cursor).onWin);
        assertFalse(GamesService.getPlayerRatingChange(Color.WHITE, cursor).onWin);
        cursor.close();

        steps.clickMenu(R.string.title_options);
        Screen.tap("My games");
        // Waits up to 3 s for the list to load, which is when Ann's name shows.
        host.idleUntil(() -> Screen.text("Ann") != null, 3000);
        ListView list = (ListView) Screen.find(v -> v.getId() == R.id.myGamesListView);
        assertEquals(2, list.getCount());
        assertEquals("Bob", rowText(list, 0, R.id.wpNameTextView));
        // Player is the current player's name, the black side of Bob's game.
        assertEquals("Player", rowText(list, 0, R.id.bpNameView));
        assertTrue(rowText(list, 0, R.id.resultTextView).startsWith("BLACK_WIN"));
        // The losing white side and the winning black side end 32 points apart, at 1484 and 1516.
        assertTrue(rowText(list, 0, R.id.whiteRatingView).contains("16) 1484"));
        assertTrue(rowText(list, 0, R.id.blackRatingView).endsWith("1516 (Level: 16)"));
        assertEquals("Ann", rowText(list, 1, R.id.bpNameView));

        // Tapping a row opens its menu, which offers Delete and Analyze.
        Screen.tap(Screen.text("Ann"));
        host.idleUntil(() -> Screen.text("Delete") != null, 3000);
        Screen.tap("Delete");
        // The condition is never true, so this only runs the looper for 300 ms.
        host.idleUntil(() -> false, 300);
        // The same ListView now holds one row, so the adapter was refreshed in place.
        assertEquals(1, list.getCount());
        assertNull(Screen.text("Ann"));

        Screen.tap(Screen.text("Bob"));
        host.idleUntil(() -> Screen.text("Analyze") != null, 3000);
        Screen.tap("Analyze");
        host.idleUntil(() -> false, 1000);
        // Analyze loads the saved game into the app state's online game in ANALYSIS mode.
        OnlineGame game = host.app.getState().getOnlineGame();
        assertEquals(Chessboard.MODE.ANALYSIS, game.getChessboard().getMode());
        assertEquals("Player", ((TextView) activity.findViewById(R.id.localPlayerNameView)).getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.remotePlayerNameView)).getText().toString());
        // The local player was black in a black win, so the loaded player's last change is a win
        // and it has one win.
        assertTrue(game.config.localPlayer.getLastRatingChange().onWin);
        assertEquals(1, game.config.localPlayer.getWins());

        // Two steps forward from the start reach the position after 1.e4 e5 (C20), where the book
        // offers 2.Nf3. One step back reaches the position after 1.e4 (B00), where the book offers
        // 1...e5.
        activity.findViewById(R.id.gameNavNextimageButton).performClick();
        activity.findViewById(R.id.gameNavNextimageButton).performClick();
        host.idleUntil(() -> false, 300);
        assertEquals("ECO: C20, King's Pawn Game", text(R.id.ecoTextView));
        assertEquals("ECO: C20, King's Pawn Game", text(R.id.bookEcoView));
        assertTrue(text(R.id.bookMovesTextView).contains("2.Nf3  80 games"));
        activity.findViewById(R.id.gameNavBackImageButton).performClick();
        host.idleUntil(() -> false, 300);
        assertEquals("ECO: B00, King's Pawn Opening", text(R.id.ecoTextView));
        assertTrue(text(R.id.bookMovesTextView).contains("1...e5  35 games"));

        // The move list draws each move as a GameNodeView, and Screen.text finds it by its label.
        GameNodeView nf3 = (GameNodeView) Screen.text("2.Nf3");
        Screen.tap(nf3);
        host.idleUntil(() -> false, 300);
        // Tapping a move selects its node in the moves tree, which moves the ECO and book views to
        // the position after 2.Nf3.
        assertSame(nf3.getNode(), game.getChessboard().getMovesTree().getSelectedNode());
        assertEquals("ECO: C40, King's Knight Opening", text(R.id.ecoTextView));
        assertTrue(text(R.id.bookMovesTextView).contains("2...Nc6  80 games"));

        // a long game opens with its list, taller than the view, scrolled to the last move
        Screen.saveGame(meWhite, meWhite, ann, ann, longGame());
        // Ann's earlier game was deleted, so her name now picks only this long game.
        Screen.openSavedGame(steps, "Ann");
        View moves = activity.findViewById(R.id.movesContainer), scroll = (View) moves.getParent();
        // The message carries the three measurements so a failure shows them. The condition needs
        // a list taller than its scrolling parent, scrolled so the visible bottom reaches the
        // list's bottom.
        assertTrue(moves.getHeight() + " " + scroll.getHeight() + " " + scroll.getScrollY(),
                moves.getHeight() > scroll.getHeight() && scroll.getScrollY() + scroll.getHeight() >= moves.getBottom());
    }

    /** 120 plies from the start, each the legal move at a varying index. */
    private static String[] longGame() throws Exception {
        PositionImpl pos = TextIO.readFEN(TextIO.startPosFEN);
        List<String> line = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            List<MoveImpl> legal = MoveGen.instance.legalMoves(pos);
            // Picks index i*7 modulo the count of legal moves. From the start there are 20, so ply
            // 0 takes index 0 and ply 1 takes index 7 of 20. The line comes out the same on every
            // run.
            MoveImpl m = legal.get(i * 7 % legal.size());
            line.add(TextIO.moveToUCIString(m));
            // The move is made on pos in place, and each undo record is thrown away.
            pos.makeMove(m, new UndoInfo());
        }
        return line.toArray(new String[0]);
    }

    private static String rowText(ListView list, int row, int id) {
        // getView with no view to reuse builds a fresh row from the adapter's data, so any row can
        // be read whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        return ((TextView) Screen.find(v -> v.getId() == id)).getText().toString();
    }
}
