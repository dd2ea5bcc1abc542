package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.renrerio.R;
import com.renrerio.application.BusProvider;
import com.renrerio.application.StateType;
import com.renrerio.application.messages.game.RemoteStatusChangedMessage;
import com.renrerio.game.Game;
import com.renrerio.game.model.Color;
import com.renrerio.util.Utils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersJobTest {
    final List<RemoteStatusChangedMessage.STATUS> statuses = new ArrayList<>();

    @Subscribe
    public void onRemoteStatus(RemoteStatusChangedMessage message) {
        statuses.add(message.status);
    }

    static void assertResult(Play p, Dialog over, String result) {
        assertEquals(result, Play.text(over, R.id.sweet_content_text));
        assertEquals(result, Utils.getResultString(p.opponent.game.getResult()));
    }

    @Test
    public void offersAndEndings() throws Exception {
        Play p = new Play("Bob");
        BusProvider.getInstance().register(this);
        p.quickGame(R.id.switch1, -1, 0);

        // the app's draw offer reaches the opponent; offered back, the game is drawn on both sides
        p.play("e2e4", "e7e5");
        p.clickMenu(R.string.title_draw);
        assertEquals(Game.OFFER.DRAW, p.opponent.game.getWhiteLastOffer().offer);
        p.opponent.offer(Game.OFFER.DRAW);
        Dialog over = p.gameOver();
        assertResult(p, over, "1/2-1/2 agreement");

        // a rematch offered by both starts a new game with the colours swapped
        p.rematch(over);
        assertEquals(Game.STATE.READY, p.game().getState());
        assertEquals(Color.BLACK, p.game().getLocalPlayerColor());
        assertEquals(Color.WHITE, p.opponent.game.getLocalPlayerColor());
        assertTrue(p.board.isFlipped());

        // the opponent's abort offer shows on the app's menu; offered back from the leave menu, the game is aborted
        p.play("e2e4");
        p.opponent.offer(Game.OFFER.ABORT);
        p.idle(300);
        assertTrue(((FloatingActionsMenu) p.activity.findViewById(R.id.rootMenu)).isExpanded());
        p.clickMenu(R.string.title_leave);
        p.clickPopup(0, p.activity.getString(R.string.title_abort_game));
        over = p.gameOver();
        assertResult(p, over, "* abort");

        // rematch from the menu; while the game runs a ping passes every 10 s, acknowledged
        over.findViewById(R.id.sweet_cancel_button).performClick();
        p.clickMenu(R.string.title_rematch);
        p.opponent.offer(Game.OFFER.REMATCH);
        p.idle(500);
        p.play("e2e4", "e7e5");
        statuses.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(RemoteStatusChangedMessage.STATUS.CONNECTED), statuses);

        // a move not acknowledged within 2 s: the next send reports the opponent not responding; resign loses
        p.clickMenu(R.string.title_leave);
        p.tap("g1");
        p.tap("f3");
        Thread.sleep(2100);
        p.clickPopup(0, p.activity.getString(R.string.title_resign));
        assertTrue(statuses.contains(RemoteStatusChangedMessage.STATUS.NOT_RESPONDING));
        over = p.gameOver();
        assertResult(p, over, "0-1 resign");

        // the opponent leaving the room brings the app back ONLINE with the notice
        p.rematch(over);
        p.play("e2e4");
        p.opponent.leave();
        assertTrue(p.host.idleUntilState(StateType.ONLINE, 5000));
        p.idle(800);
        String notice = p.activity.getString(R.string.message_remote_disconnected);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && notice.equals(Play.text(d, R.id.sweet_content_text))));
        assertEquals("0-1 opponent exit", Utils.getResultString(p.game().getResult()));

        // exit, confirmed, forfeits: the opponent sees an opponent exit
        p.quickGame(R.id.switch1, -1, 0);
        p.play("e2e4", "e7e5");
        p.activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(p.activity.getString(R.string.message_forfeits_game), Play.text(confirm, R.id.sweet_content_text));
        confirm.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(p.activity.isFinishing());
        p.host.controller.pause().stop().destroy();
        assertTrue(p.host.idleUntilState(StateType.ONLINE, 5000));
        assertEquals("0-1 opponent exit", Utils.getResultString(p.opponent.game.getResult()));
        assertTrue(p.opponent.peerLeft);
    }
}
