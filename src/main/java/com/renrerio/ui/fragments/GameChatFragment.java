/*
 * Hosts the in-game chat: a message list backed by an adapter, a button that opens a text popup,
 * and a row of five one-tap emoticon labels. Text entered in the popup and taps on an emoticon
 * both go through createLocalChatMessage, which shows the message as the current player's and
 * posts a SendChatMessage on the event bus. Messages from other players arrive through
 * addChatMessage and are only displayed. The adapter and list exist only after onCreateView has
 * run, so callers of addChatMessage and clear should check isCreated first.
 */
package com.renrerio.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.game.SendChatMessage;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.ui.adapters.ChatMessage;
import com.renrerio.ui.adapters.ChatMessagesAdapter;
import com.renrerio.ui.popups.ChatPopup;
import com.renrerio.ui.views.CustomImageButton;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.TypefaceManager;

public class GameChatFragment extends Fragment {

    ChatPopup chatPopup;
    ChatMessagesAdapter messagesAdapter;
    ListView messagesView;

    /**
     * Set at the end of onCreateView, once the adapter and list exist; read through isCreated.
     */
    private boolean created;

    public static GameChatFragment newInstance() {
        return new GameChatFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.game_chat_fragment, container, false);

        final CustomImageButton sendChatButton = (CustomImageButton) view.findViewById(R.id.sendChatimageButton);
        sendChatButton.setImageDrawable(new IconicFontDrawable(getActivity().getApplicationContext(), FontAwesomeIcon.COMMENT, AndroidServices.PRIMARY_COLOR));

        chatPopup = new ChatPopup(getContext());

        sendChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopup.show(view);
            }
        });

        // The popup text is read when Enter fires, not when the popup opens, and is passed on
        // exactly as typed.
        chatPopup.runOnEnter = new Runnable() {
            @Override
            public void run() {
                createLocalChatMessage(chatPopup.editText.getText().toString());
            }
        };

        TextView smiley1 = (TextView) view.findViewById(R.id.smilyIconsView1);
        TextView smiley2 = (TextView) view.findViewById(R.id.smilyIconsView2);
        TextView smiley3 = (TextView) view.findViewById(R.id.smilyIconsView3);
        TextView smiley4 = (TextView) view.findViewById(R.id.smilyIconsView4);
        TextView smiley5 = (TextView) view.findViewById(R.id.smilyIconsView5);

        // One typeface is shared by all five labels so that the code points set below render in
        // that font rather than as ordinary text.
        Typeface type = TypefaceManager.IconicTypeface.FONT_SMILEYS.getTypeface(getActivity().getApplicationContext());

        smiley1.setTypeface(type);
        smiley2.setTypeface(type);
        smiley3.setTypeface(type);
        smiley4.setTypeface(type);
        smiley5.setTypeface(type);

        // Each label shows and sends the same entry of this array, so a label's setText and its
        // click handler must use the same index; Character.toChars turns an int code point into
        // the chars of a String.
        final int[] codes = {0xe02a, 0xe000, 0xe032, 0xe034, 0xe042, 0xe054, 0xe05a};


        messagesAdapter = new ChatMessagesAdapter(getContext());
        messagesView = (ListView) view.findViewById(R.id.chatMessagesListView);
        messagesView.setAdapter(messagesAdapter);

        // The text set here is exactly the string that a tap on the label sends, so the list shows
        // the same glyph the sender tapped.
        smiley1.setText(String.valueOf(Character.toChars(codes[0])));
        smiley2.setText(String.valueOf(Character.toChars(codes[1])));
        smiley3.setText(String.valueOf(Character.toChars(codes[2])));
        smiley4.setText(String.valueOf(Character.toChars(codes[3])));
        smiley5.setText(String.valueOf(Character.toChars(codes[4])));

        smiley1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalChatMessage(String.valueOf(Character.toChars(codes[0])));
            }
        });

        smiley2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalChatMessage(String.valueOf(Character.toChars(codes[1])));
            }
        });

        smiley3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalChatMessage(String.valueOf(Character.toChars(codes[2])));
            }
        });

        smiley4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalChatMessage(String.valueOf(Character.toChars(codes[3])));
            }
        });

        smiley5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalChatMessage(String.valueOf(Character.toChars(codes[4])));
            }
        });

        created = true;

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Shows the message in the list as the sender's own first, then hands it to the event bus;
     * only the text travels in SendChatMessage, not the sender.
     */
    private void createLocalChatMessage(String message) {
        ChatMessage chatMessage = new ChatMessage();
        // The cast requires the current player to be an OnlinePlayer; any other player type throws
        // ClassCastException here.
        chatMessage.player = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        chatMessage.message = message;

        messagesAdapter.add(chatMessage);

        scrollListViewToBottom(messagesView, messagesAdapter);

        BusProvider.getInstance().post(new SendChatMessage(message));
    }


    /**
     * The selection is posted to the list's message queue so it runs after the list has taken in
     * the adapter change; setting it at once could target a row the list has not laid out yet. For
     * example, after the third message getCount is 3, so row 2 is selected and scrolled into view.
     */
    private void scrollListViewToBottom(final ListView listView, final ListAdapter adapter) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Displays a message from another player without posting anything to the bus, so a received
     * message never triggers a send.
     */
    public void addChatMessage(OnlinePlayer remotePlayer, String message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.player = remotePlayer;
        chatMessage.message = message;

        messagesAdapter.add(chatMessage);

        scrollListViewToBottom(messagesView, messagesAdapter);
    }

    public void clear() {
        messagesAdapter.clear();
    }

    public boolean isCreated() {
        return created;
    }



}
