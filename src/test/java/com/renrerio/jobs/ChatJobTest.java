/*
 * Drives the chat of a running online game through the activity's views. Messages the opponent
 * sends appear in the chat tab and are counted on its badge, and a smiley or typed text the user
 * sends reaches the opponent and joins the same list. messages reads the chat ListView's adapter
 * items, so the order checked is the list order, with received and sent messages together.
 */
package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.ui.adapters.ChatMessage;
import com.renrerio.ui.views.NotificationImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    /** The chat tab's list: each row's message. */
    static List<String> messages(Play p) {
        ListView list = p.activity.findViewById(R.id.chatMessagesListView);
        List<String> rows = new ArrayList<>();
        // Each list item is a ChatMessage, and only its message text is compared.
        for (int i = 0; i < list.getCount(); i++) rows.add(((ChatMessage) list.getItemAtPosition(i)).message);
        return rows;
    }

    @Test
    public void chat() throws Exception {
        Play p = new Play("Bob");
        p.quickGame(R.id.switch1, -1, 0);

        // the opponent's text shows in the chat tab, counted on its badge until the tab is opened
        NotificationImageView chatTab = (NotificationImageView) ((ViewGroup) p.activity.findViewById(R.id.viewpagerTabIcons)).getChildAt(3);
        p.opponent.chat("hello");
        p.opponent.chat("good luck");
        p.idle(300);
        // Two unread messages show as two on the badge. Opening the tab, which is the child at
        // index 3 of the tab icons, clears the count.
        assertEquals(2, chatTab.getCount());
        chatTab.performClick();
        p.idle(300);
        assertEquals(0, chatTab.getCount());
        assertEquals(List.of("hello", "good luck"), messages(p));

        // a smiley from the tab and a text typed in the chat popup reach the opponent
        TextView smiley = p.activity.findViewById(R.id.smilyIconsView1);
        smiley.performClick();
        p.activity.findViewById(R.id.sendChatimageButton).performClick();
        p.idle(300);
        // The send button opens the chat popup, which is fetched here as the application's latest
        // popup window.
        PopupWindow popup = shadowOf(p.host.app).getLatestPopupWindow();
        View content = popup.getContentView();
        ((EditText) content.findViewById(R.id.popupChatEditView)).setText("thanks");
        content.findViewById(R.id.sendChatMessageButton).performClick();
        p.idle(500);
        // Sending from the popup closes it and hides the soft keyboard.
        assertFalse(popup.isShowing());
        assertFalse(shadowOf((InputMethodManager) p.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // The smiley's text reaches the opponent as a message of its own, ahead of the popup text.
        assertEquals(List.of(smiley.getText().toString(), "thanks"), p.opponent.chats);
        assertEquals(List.of("hello", "good luck", smiley.getText().toString(), "thanks"), messages(p));
    }
}
