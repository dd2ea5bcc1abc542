/*
 * Invites a player the app has never seen, picked through the Play Games opponent picker. The test
 * answers the picker's started activity with Bob's id, waits for the app to look him up, confirms
 * the setup dialog and has Bob join and accept. A double tap on the confirm button must then still
 * leave one game in progress.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.games.GamesServer;
import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InvitePlayGamesPlayerJobTest {

    @Test
    public void invitePlayGamesPlayer() throws Exception {
        Steps steps = new Steps();
        Opponent bob = new Opponent(steps.host, "Bob");
        // Bob is absent from the app's players beforehand, so the name found after the pick must
        // come from the lookup it triggers.
        assertNull(Services.Players.findPlayerById(bob.player.getId()));

        steps.clickSheet(1);
        // The sheet entry starts an activity for result whose action is the Play Games opponent
        // selection.
        ShadowActivity.IntentForResult picker = shadowOf(steps.activity).getNextStartedActivityForResult();
        assertEquals(GamesServer.ACTION_SELECT_OPPONENTS, picker.intent.getAction());
        // Delivers the result as the picker would, with a "players" list holding only Bob's id.
        shadowOf(steps.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Collections.singletonList(bob.player.getId()))));
        steps.idle(1000);
        assertEquals("Bob", ((OnlinePlayer) Services.Players.findPlayerById(bob.player.getId())).getName());

        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        assertTrue(Steps.text(setup, R.id.sweet_title_text).startsWith("Bob"));
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(steps.host.idleUntil(() -> bob.invitations.size() == 1, 5000));
        // The invitation Bob receives carries the same variant as the app's game config.
        assertEquals(steps.host.app.getState().getOnlineGame().config.gameVariant, bob.invitations.get(0).getVariant());
        bob.join(bob.invitations.get(0));
        assertTrue(steps.host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        assertEquals(bob.player.getId(), steps.host.app.getState().getOnlineGame().config.remotePlayer.getId());

        // bob accepts first; a double tap on Accept starts the game once
        assertTrue(steps.host.idleUntil(() -> bob.remote != null, 5000));
        bob.accept();
        steps.idle(300);
        // Both taps come after Bob's accept; the test checks only that the app ends in
        // GAME_IN_PROGRESS.
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        steps.idle(1500);
        assertEquals(StateType.GAME_IN_PROGRESS, steps.host.app.getState().getState());
    }
}
