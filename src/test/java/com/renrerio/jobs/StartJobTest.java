/*
 * Runs one full start of the app and checks it in stages: ONLINE and the first-run flag, a new
 * player's 1500 ratings in the view, the welcome dialog and the time leaderboard, a later score
 * tag read back after a second start command, and finally the ECO and book tables. Later stages
 * reuse earlier results: the leaderboard score read for the new player and the player object
 * fetched after sign-in.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.StateType;
import com.renrerio.game.Rating;
import com.renrerio.game.model.impl.ChessboardImpl;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.BookService;
import com.renrerio.services.ECOService;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: start, sign-in, the player's ratings from (or into) the leaderboard, first-run import. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Test
    public void startSignsInLoadsOrCreatesRatingsAndImportsBooks() throws Exception {
        final Host host = new Host();
        ActivityOnlineGame activity = host.start();
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
        // Waiting for first_run_flag gives the first-run import time to finish before the table
        // checks at the end.
        assertTrue(host.idleUntil(() -> host.app.getSharedPreferences("com.renrerio.RenreRio", 0).contains("first_run_flag"), 20000));

        // A new player: ratings initialised to 1500 each, shown in the welcome dialog and stored on the leaderboard.
        OnlinePlayer me = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        for (Rating.TYPE type : Rating.TYPE.values())
            assertEquals(1500, me.getRating(type).getValue());
        assertEquals("Player", ((TextView) activity.findViewById(R.id.localPlayerNameView)).getText().toString());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("Player", ((TextView) welcome.findViewById(R.id.notificationNameTextView)).getText().toString());
        assertTrue(((TextView) welcome.findViewById(R.id.blitzLabel)).getText().toString().endsWith("1500"));
        // A second client on the same account name reads what the app submitted, as another device
        // would.
        final GoogleApiClient sameAccount = new GoogleApiClient.Builder(host.app).setAccountName("Player").build();
        sameAccount.connect();
        assertTrue(host.idleUntil(sameAccount::isConnected, 5000));
        String board = host.app.getString(R.string.leaderboard_time);
        LeaderboardScore score = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(sameAccount, board, 2, 0).await().getScore();
        assertTrue(score.getScoreTag(), score.getScoreTag().startsWith("1500_1500_1500_"));

        // A known player: the account played elsewhere; a second start reads its tag back.
        Games.Leaderboards.submitScore(sameAccount, board, score.getRawScore() + 1, "1620_1480_1710_FR_3_2_1");
        // A start command with start id 2 reaches the running MainService, which then reads the
        // player's tag again.
        host.mainService.startCommand(0, 2);
        // The wait ends once standard shows 1710; the 500 ms idle then gives the other fields time
        // before they are checked.
        assertTrue(host.idleUntil(() -> me.getRating(Rating.TYPE.STANDARD).getValue() == 1710, 20000));
        host.idleUntil(() -> false, 500);
        assertEquals(1620, me.getRating(Rating.TYPE.BLITZ).getValue());
        assertEquals(1480, me.getRating(Rating.TYPE.BULLET).getValue());
        assertEquals("FR", me.getCountryCode());
        assertEquals(3, me.getWins());
        // Reading the ratings back does not take the app out of ONLINE.
        assertSame(StateType.ONLINE, host.app.getState().getState());

        // First run filled the ECO and book tables.
        assertNotEquals(0, ECOService.countEcoLines(host.app));
        assertEquals("C50", ECOService.findNodeByLine(host.app, "1. e4 e5 2. Nf3 Nc6 3. Bc4").eco);
        // The Zobrist key of a new board's start position must find book entries, and e2e4 must be
        // among them.
        assertTrue(BookService.findMoves(host.app, new ChessboardImpl().getPosition().computeZobristKey()).stream().anyMatch(m -> "e2e4".equals(m.move)));
    }
}
