/*
 * Seeds the time leaderboard with 30 accounts plus Bob, opens the rated-player picker and checks
 * its paging, Bob's row, and each sort button. It then invites Bob from the top row after the name
 * sort, lets him decline, invites again, and checks that the app takes white while Bob's game
 * takes black.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.ui.adapters.PlayersAdapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class InviteRatedPlayerJobTest {

    /**
     * Collects the key of each row's player in list order, so the shown order can be compared with
     * a sorted copy.
     */
    static <T extends Comparable<T>> List<T> column(ListView list, Function<OnlinePlayer, T> key) {
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            values.add(key.apply(((PlayersAdapterItem) list.getItemAtPosition(i)).player));
        return values;
    }

    /**
     * The list view is read after the sort button's click; negated ratings in the keys make an
     * ascending sort check the descending rating order.
     */
    static <T extends Comparable<T>> void sortsBy(Dialog picker, int button, Function<OnlinePlayer, T> key) {
        picker.findViewById(button).performClick();
        ListView list = picker.findViewById(R.id.playersList);
        List<T> sorted = new ArrayList<>(column(list, key));
        Collections.sort(sorted);
        assertEquals(sorted, column(list, key));
    }

    @Test
    public void inviteRatedPlayer() throws Exception {
        Steps steps = new Steps();
        String board = steps.activity.getString(R.string.leaderboard_time);
        // Thirty accounts P10 to P39, scores 1000 to 1029. In the tag, i*7%30*10 groups as
        // ((i*7)%30)*10, and since 7, 11 and 13 share no factor with 30, each rating field takes
        // 30 distinct values, e.g. i = 5 gives 1450, 1525 and 1305.
        for (int i = 0; i < 30; i++) {
            GoogleApiClient c = new GoogleApiClient.Builder(steps.host.app).setAccountName("P" + (10 + i)).build();
            c.connect();
            steps.host.idleUntil(c::isConnected, 5000);
            Games.Leaderboards.submitScore(c, board, 1000 + i,
                    (1400 + i * 7 % 30 * 10) + "_" + (1500 + i * 11 % 30) + "_" + (1300 + i * 13 % 30) + "_FR_0_0_0");
        }
        Opponent bob = new Opponent(steps.host, "Bob");
        bob.submitScore(1700, 2100, 1200, "DE");

        steps.clickSheet(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        steps.idle(600);
        ListView list = picker.findViewById(R.id.playersList);
        // The first page holds 25 rows; selecting row 24, its last, makes the picker load the
        // rest, 32 in all, a count the view also shows.
        assertEquals(25, list.getCount());
        OnlinePlayer first = ((PlayersAdapterItem) list.getItemAtPosition(0)).player;
        // Bob is expected at the top, with bullet 2100 and country DE.
        assertEquals("Bob", first.getName());
        assertEquals(2100, first.getRating(Rating.TYPE.BULLET).getValue());
        assertEquals("DE", first.getCountryCode());
        list.setSelection(24);
        steps.idle(600);
        assertEquals(32, list.getCount());
        assertEquals("32", Steps.text(picker, R.id.playersCountView));
        sortsBy(picker, R.id.blitzSort, p -> -p.getRating(Rating.TYPE.BLITZ).getValue());
        sortsBy(picker, R.id.bulletSort, p -> -p.getRating(Rating.TYPE.BULLET).getValue());
        sortsBy(picker, R.id.standardSort, p -> -p.getRating(Rating.TYPE.STANDARD).getValue());
        // Names are compared in lower case: "bob" sorts before "p10", so row 0 clicked next is
        // Bob's.
        sortsBy(picker, R.id.nameSort, p -> p.getName().toLowerCase());

        steps.clickRow(picker.getWindow().getDecorView(), 0);
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(Steps.text(setup, R.id.sweet_title_text).startsWith("Bob"));
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(steps.host.idleUntil(() -> bob.invitations.size() == 1, 5000));
        GameVariant variant = GameVariant.fromVariant(bob.invitations.get(0).getVariant());
        // The invitation sent from this picker is rated, with a time of 5.
        assertEquals(5, variant.getTime());
        assertTrue(variant.isRated());

        bob.decline(bob.invitations.get(0));
        // Bob's decline returns the app to ONLINE, and the same setup dialog shows the declined
        // message, ready to invite again.
        assertTrue(steps.host.idleUntilState(StateType.ONLINE, 5000));
        steps.idle(300);
        assertEquals(steps.activity.getString(R.string.message_invitations_declined), Steps.text(setup, R.id.sweet_content_text));

        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(steps.host.idleUntil(() -> bob.invitations.size() == 1, 5000));
        bob.join(bob.invitations.get(0));
        assertTrue(steps.host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        assertTrue(steps.host.idleUntil(() -> bob.remote != null, 5000));
        assertTrue(setup.isShowing());
        // The app's game has white, and the dialog's text ends with the white label; Bob's game
        // has black.
        assertEquals(Color.WHITE, steps.host.app.getState().getOnlineGame().getOwnerColor());
        assertTrue(Steps.text(setup, R.id.sweet_content_text).endsWith("-> " + steps.activity.getString(R.string.label_white_color)));
        assertEquals(Color.BLACK, bob.game.getOwnerColor());
    }
}
