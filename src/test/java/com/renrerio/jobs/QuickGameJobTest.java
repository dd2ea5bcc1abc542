/*
 * Checks the quick-game handshake from setup to the first position. The app searches with an
 * unrated one-minute game, the opponent joins by auto-match with the same variant, and the setup
 * dialog changes from searching to showing the opponent's name with an accept button. The game
 * starts only once both sides have accepted. The test then checks the colours, the time control,
 * the rated flag and the board's orientation.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.start.Host;
import com.renrerio.ui.views.ChessboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

@RunWith(RobolectricTestRunner.class)
public class QuickGameJobTest {

    @Test
    public void quickGame() throws Exception {
        Steps steps = new Steps();
        Host host = steps.host;
        Opponent opponent = new Opponent(host, "Mikhail");
        // The opponent claims white, and differing claims are kept, so the app should end up
        // black.
        opponent.claim = Color.WHITE;

        steps.clickMenu(R.string.title_quick_game);
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        setup.findViewById(R.id.switch0).performClick();
        Switch rated = setup.findViewById(R.id.switch4);
        // Turns the rated switch off, which the variant check at the end confirms.
        rated.performClick();
        assertFalse(rated.isChecked());
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(host.idleUntilState(StateType.WAITING_IN_GAME_ROOM, 5000));
        assertEquals(steps.activity.getString(R.string.title_searching), Steps.text(setup, R.id.sweet_title_text));

        GameVariant variant = new GameVariant();
        // A time of 1 comes out as 60000 ms below, with no increment.
        variant.setTime(1);
        variant.setRating(1500);
        opponent.quickGame(variant.toVariant());
        assertTrue(host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        assertTrue(Steps.text(setup, R.id.sweet_title_text).startsWith("Mikhail"));
        assertEquals(steps.activity.getString(R.string.dialog_option_accept), Steps.text(setup, R.id.sweet_confirm_button));

        setup.findViewById(R.id.sweet_confirm_button).performClick();
        steps.idle(1500);
        // After 1.5 s the app's accept alone has not started the game, because the opponent has
        // not accepted yet.
        assertEquals(StateType.GAME_ROOM_CONNECTED, host.app.getState().getState());
        opponent.accept();
        assertTrue(host.idleUntilState(StateType.GAME_IN_PROGRESS, 5000));
        OnlineGame game = host.app.getState().getOnlineGame();
        assertEquals(Game.STATE.READY, game.getState());
        assertEquals(Game.STATE.READY, opponent.game.getState());
        // With the app black, the board is drawn flipped.
        assertEquals(Color.BLACK, game.getLocalPlayerColor());
        assertEquals(Color.WHITE, opponent.game.getLocalPlayerColor());
        assertEquals(opponent.player.getId(), game.getWhitePlayer().getId());
        assertEquals(60000, game.getTimeControl().getTime());
        assertEquals(0, game.getTimeControl().getIncrement());
        assertFalse(GameVariant.fromVariant(game.config.gameVariant).isRated());
        assertTrue(((ChessboardView) steps.activity.findViewById(R.id.chessboard)).isFlipped());
        // The setup dialog closes once the game is in progress.
        assertFalse(setup.isShowing());
    }
}
