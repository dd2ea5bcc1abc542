package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.ui.views.ChessboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

@RunWith(RobolectricTestRunner.class)
public class QuickGameJobTest {

    static void clickMenu(ActivityOnlineGame activity, int title) {
        ViewGroup menu = activity.findViewById(R.id.rootMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && activity.getString(title).equals(((FloatingActionButton) v).getTitle()))
                v.performClick();
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void quickGame() throws Exception {
        Host host = new Host();
        ActivityOnlineGame activity = host.start();
        assertTrue(host.idleUntilState(StateType.ONLINE, 30000));
        Opponent opponent = new Opponent(host, "Mikhail");
        opponent.claim = Color.WHITE;

        clickMenu(activity, R.string.title_quick_game);
        host.idleUntil(() -> false, 300);
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        setup.findViewById(R.id.switch0).performClick();
        Switch rated = setup.findViewById(R.id.switch4);
        rated.performClick();
        assertFalse(rated.isChecked());
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(host.idleUntilState(StateType.WAITING_IN_GAME_ROOM, 5000));
        assertEquals(activity.getString(R.string.title_searching), text(setup, R.id.sweet_title_text));

        GameVariant variant = new GameVariant();
        variant.setTime(1);
        variant.setRating(1500);
        opponent.quickGame(variant.toVariant());
        assertTrue(host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        assertTrue(text(setup, R.id.sweet_title_text).startsWith("Mikhail"));
        assertEquals(activity.getString(R.string.dialog_option_accept), text(setup, R.id.sweet_confirm_button));

        setup.findViewById(R.id.sweet_confirm_button).performClick();
        host.idleUntil(() -> false, 1500);
        assertEquals(StateType.GAME_ROOM_CONNECTED, host.app.getState().getState());
        opponent.accept();
        assertTrue(host.idleUntilState(StateType.GAME_IN_PROGRESS, 5000));
        OnlineGame game = host.app.getState().getOnlineGame();
        assertEquals(Game.STATE.READY, game.getState());
        assertEquals(Game.STATE.READY, opponent.game.getState());
        assertEquals(Color.BLACK, game.getLocalPlayerColor());
        assertEquals(Color.WHITE, opponent.game.getLocalPlayerColor());
        assertEquals(opponent.player.getId(), game.getWhitePlayer().getId());
        assertEquals(60000, game.getTimeControl().getTime());
        assertEquals(0, game.getTimeControl().getIncrement());
        assertFalse(GameVariant.fromVariant(game.config.gameVariant).isRated());
        assertTrue(((ChessboardView) activity.findViewById(R.id.chessboard)).isFlipped());
        assertFalse(setup.isShowing());
    }
}
