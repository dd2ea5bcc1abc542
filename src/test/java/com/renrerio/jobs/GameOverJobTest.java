/*
 * Drives a rated one-minute quick game against a scripted opponent who claims white and resigns
 * after one move, then checks what the win as black leaves behind: the game-over dialog, both
 * bullet ratings and tallies, the saved game row, the leaderboard score tag and the achievement
 * progress. Steps builds the host and activity, and each opponent action is followed by a wait on
 * the Host, because the app reacts to it only as the host advances. The order is fixed: the setup
 * dialog is confirmed, the opponent's request connects the room, the second confirm and the
 * opponent's accept start the game.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.GamesService;
import com.renrerio.services.LeaderboardUtil;
import com.renrerio.services.MainService;
import com.renrerio.start.Host;
import com.renrerio.ui.dialogs.GameOverDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: a rated game won as black: the dialog with the result and the rating changes, both ratings and tallies by
 * the Elo rule, the game saved, the score tag on the leaderboard, one step on the first locked rank.
 */
@RunWith(RobolectricTestRunner.class)
public class GameOverJobTest {

    @Test
    public void ratedGameOver() throws Exception {
        Steps steps = new Steps();
        Host host = steps.host;
        // The client comes from the app's own sign-in helper, so achievements and leaderboard
        // scores are read for the same player the app writes them for.
        GoogleApiClient client = MainService.googleGameHelper.getApiClient();
        String pawn = host.app.getString(R.string.achievement_pawn), knight = host.app.getString(R.string.achievement_knight);
        // Progress given before the game; after the win the test expects the knight unlocked and
        // the bishop still locked, so the win's single step lands on the knight.
        Games.Achievements.increment(client, pawn, 5);
        Games.Achievements.increment(client, knight, 9);
        Opponent opponent = new Opponent(host, "Mikhail");
        // The opponent takes white, so the app's player is black, which is why the result reads
        // 0-1 and the saved row holds black_rating.
        opponent.claim = Color.WHITE;
        // A 100-point gap over the 1500 set below; the Elo comment further down works from this
        // difference.
        opponent.player.getRating(Rating.TYPE.BULLET).setValue(1600);

        steps.clickMenu(R.string.title_quick_game);
        Dialog setup = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.switch0).performClick();
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        // A one-minute rated variant; the asserts below show it moves the bullet rating while
        // blitz stays at 1500.
        GameVariant variant = new GameVariant();
        variant.setRated(true);
        variant.setTime(1);
        variant.setRating(1500);
        opponent.quickGame(variant.toVariant());
        // The room connects only once the opponent's request has come in; the same confirm button
        // then accepts the pairing.
        assertTrue(host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        steps.idle(1500);
        opponent.accept();
        assertTrue(host.idleUntilState(StateType.GAME_IN_PROGRESS, 5000));
        OnlineGame game = host.app.getState().getOnlineGame();
        opponent.move("e2e4");
        steps.idle(500);
        // The resignation after one move ends the game, and the wait below lasts until the
        // game-over dialog is the latest dialog.
        opponent.resign();
        assertTrue(host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GameOverDialog, 5000));

        // 1500 beats 1600: 32 * (1 - 1 / (1 + 10^(100/400))) = 20
        OnlinePlayer me = game.config.localPlayer, him = game.config.remotePlayer;
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals(Game.STATE.COMPLETED, game.getState());
        assertEquals("0-1 resign", Steps.text(over, R.id.sweet_content_text));
        assertTrue(Steps.text(over, R.id.sweet_title_text).matches("Player\n.*1520 \\(Level: 20\\)"));
        assertTrue(((TextView) steps.activity.findViewById(R.id.remotePlayerRatingView)).getText().toString().endsWith("1580 (Level: 20)"));
        // Worked through: 10^(100/400) is about 1.778, so the expected score is 1/2.778, about
        // 0.36, and 32 × 0.64 is about 20.5, giving +20 for the winner and -20 for the loser.
        assertEquals(1520, me.getRating(Rating.TYPE.BULLET).getValue());
        assertEquals(1580, him.getRating(Rating.TYPE.BULLET).getValue());
        // Only the rating of the game's time class changes.
        assertEquals(1500, me.getRating(Rating.TYPE.BLITZ).getValue());
        assertEquals(1, me.getWins());
        assertEquals(0, me.getLosses());
        assertEquals(1, him.getLosses());

        // The cursor should hold exactly one row, the game just finished, with the result and each
        // side's rating after the game.
        Cursor saved = GamesService.listGames(me.getId());
        assertEquals(1, saved.getCount());
        assertEquals("BLACK_WIN", saved.getString(saved.getColumnIndex("result")));
        assertEquals(1520, saved.getInt(saved.getColumnIndex("black_rating")));
        // The white side's change mirrors the 20 points the opponent lost.
        assertEquals(-20, saved.getInt(saved.getColumnIndex("white_rating_change")));
        saved.close();

        // the tag the next sign-in loads, and the rank step
        assertTrue(host.idleUntil(() -> unlocked(client, knight) && tag(host, client).contains("_1520_"), 10000));
        // A player built from the id alone stands for the next sign-in; updatePlayer fills its
        // rating and wins from the decoded tag, so both must survive the trip through the
        // leaderboard.
        OnlinePlayer next = new OnlinePlayer(me.getId());
        LeaderboardUtil.updatePlayer(next, LeaderboardUtil.ScoreTag.decode(tag(host, client)), 0);
        assertEquals(1520, next.getRating(Rating.TYPE.BULLET).getValue());
        assertEquals(1, next.getWins());
        assertFalse(unlocked(client, host.app.getString(R.string.achievement_bishop)));
    }

    /**
     * Blocks on the loaded score and returns its tag string, whose underscore-separated fields the
     * wait above searches for _1520_.
     */
    private static String tag(Host host, GoogleApiClient client) {
        return Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, host.app.getString(R.string.leaderboard_time), 2, 0)
                .await().getScore().getScoreTag();
    }

    /**
     * Returns the state of the first loaded achievement whose id matches, and false when none
     * matches.
     */
    private static boolean unlocked(GoogleApiClient client, String id) {
        for (Achievement a : Games.Achievements.load(client, true).await().getAchievements())
            if (a.getAchievementId().equals(id)) return a.getState() == Achievement.STATE_UNLOCKED;
        return false;
    }
}
