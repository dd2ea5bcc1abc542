/*
 * Checks how invitations reach the device player: one sent before the app starts, then more while
 * it runs. A separate Host and a bare client first learn the device player's id so Bob can invite
 * it. The test then follows the invitations tab badge, the system notifications, the invitations
 * list, a rejection, an accept through a notification's saved intent, and a second resume that
 * must not handle that intent again. Each opponent's reply and each state change is awaited
 * through the host, since the app acts on them only as it idles.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.GameVariant;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.start.Host;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.ui.views.NotificationImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Robolectric runs these tests with a 360dp by 800dp screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class IncomingInvitationJobTest {

    @Test
    public void incomingInvitation() throws Exception {
        GameVariant variant = new GameVariant();
        variant.setTime(3);
        variant.setRated(true);
        variant.setRating(1500);
        // Bob invites the device's player while the app is closed.
        Host idler = new Host();
        Opponent bob = new Opponent(idler, "Bob");
        // A bare client connects only to read the device's current player id and is disconnected
        // before the app starts.
        GoogleApiClient device = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        device.connect();
        idler.idleUntil(device::isConnected, 5000);
        String me = Games.Players.getCurrentPlayerId(device);
        device.disconnect();
        // Sent while the app is not running, this is the invitation already pending when the
        // activity opens.
        bob.invite(me, variant.toVariant());

        Steps steps = new Steps();
        // the activity is recreated, as after a configuration change it does not handle: its restored tabs are the ones updated
        steps.host.controller.recreate();
        ActivityOnlineGame activity = steps.host.controller.get();
        steps.idle(1000);
        ViewGroup tabs = activity.findViewById(R.id.viewpagerTabIcons);
        // Child 1 of the tab strip is read as the invitations badge; its count of 1 is Bob's
        // pending invitation.
        NotificationImageView invitationsTab = (NotificationImageView) tabs.getChildAt(1);
        assertEquals(1, invitationsTab.getCount());

        Opponent carol = new Opponent(steps.host, "Carol");
        carol.invite(me, variant.toVariant());
        steps.idle(500);
        // Carol's invitation raises the badge to 2, yet only one notification exists, and it is
        // hers; Bob's earlier invitation produced none.
        assertEquals(2, invitationsTab.getCount());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The notification's RemoteViews are inflated against the activity so the shown name can
        // be read.
        View shown = notifications.getAllNotifications().get(0).contentView.apply(activity, null);
        assertEquals("Carol", ((TextView) shown.findViewById(R.id.notificationNameTextView)).getText().toString());

        AdapterView<?> list = Steps.list(activity.findViewById(R.id.invitationsList));
        // The list has no adapter until the tab is opened, so it is filled only then.
        assertNull(list.getAdapter());
        invitationsTab.performClick();
        steps.idle(1000);
        assertEquals(2, list.getCount());
        // Opening the tab resets the badge to zero.
        assertEquals(0, invitationsTab.getCount());
        // Newest first: Carol is at position 0, so Bob's invitation is at row 1.
        Invitation fromCarol = (Invitation) list.getItemAtPosition(0);
        assertEquals(carol.player.getId(), fromCarol.getInviter().getPlayer().getPlayerId());

        // Rejecting row 1 declines Bob's invitation, and his Opponent records the decline.
        steps.clickRow(list, 1);
        Screen.tap("Reject");
        assertTrue(steps.host.idleUntil(() -> bob.declined, 5000));
        assertEquals(1, list.getCount());

        // Dave's invitation is shown too; the older notification, Carol's, still accepts hers
        Opponent dave = new Opponent(steps.host, "Dave");
        dave.invite(me, variant.toVariant());
        steps.idle(500);
        assertEquals(2, notifications.size());
        // Notifications are looked up by the invitation id as tag with id 1; Carol's is the older
        // of the two now shown.
        Notification notification = notifications.getNotification(fromCarol.getInvitationId(), 1);
        // as the system does it: the shade takes the focus; the tap goes to the running SINGLE_TOP activity
        steps.host.controller.windowFocusChanged(false).pause()
                .newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume().windowFocusChanged(true);
        // Following Carol's notification connects her room and removes her notification, leaving
        // only Dave's.
        assertTrue(steps.host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        assertEquals(1, notifications.size());
        Dialog setup = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        // Carol can accept only once her side has the remote player, so the test waits for it.
        assertTrue(steps.host.idleUntil(() -> carol.remote != null, 5000));
        carol.accept();
        assertTrue(steps.host.idleUntilState(StateType.GAME_IN_PROGRESS, 5000));
        OnlineGame game = steps.host.app.getState().getOnlineGame();
        // The variant's 3 minutes become 180000 ms on the game's clock.
        assertEquals(3 * 60000, game.getTimeControl().getTime());
        assertEquals(carol.player.getId(), game.config.remotePlayer.getId());

        // the notification's intent is handled once: the shade pulled down and up again joins nothing
        steps.host.controller.windowFocusChanged(false).pause().resume().windowFocusChanged(true);
        // After the second resume the state, the game object and the opponent must all be
        // unchanged, and the setup dialog must not be showing.
        steps.idle(1000);
        assertSame(StateType.GAME_IN_PROGRESS, steps.host.app.getState().getState());
        assertSame(game, steps.host.app.getState().getOnlineGame());
        assertEquals(carol.player.getId(), game.config.remotePlayer.getId());
        assertFalse(setup.isShowing());
    }
}
