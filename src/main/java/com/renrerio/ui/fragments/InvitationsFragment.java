/*
 * Lists the player's pending game invitations from Google Play Games and lets the user accept or
 * reject one through a popup menu. reloadInvitations, run on pull-to-refresh, clears the adapter
 * and refills it asynchronously from the Games API. Between loads, onInvitationReceivedMessage and
 * onInvitationRemovedMessage keep the list current, and both paths that add an entry check the
 * invitation id first, so each id appears at most once. Tapping a row stores the invitation in
 * selected and opens the menu, whose Accept and Reject handlers post a bus message for it and then
 * clear selected. Each inviter is also found or registered as an OnlinePlayer with their current
 * name and avatar.
 */
package com.renrerio.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.game.JoinGameRequestMessage;
import com.renrerio.application.messages.system.DeclineInvitationMessage;
import com.renrerio.application.messages.system.InvitationReceivedMessage;
import com.renrerio.application.messages.system.InvitationRemovedMessage;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.MainService;
import com.renrerio.ui.adapters.InvitationsAdapter;
import com.renrerio.ui.popups.AppPopupMenu;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.raltaren.superlistview.OnMoreListener;
import com.raltaren.superlistview.SuperListview;

/**
 * Show incoming invitations
 */
public class InvitationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private static final int PAGE_SIZE = 25;

    private InvitationsAdapter mAdapter;
    private SuperListview invitationsListView;

    private AppPopupMenu menu;

    /**
     * Invitation chosen by the last row tap and shared by both menu handlers. They act only while
     * it is non-null and reset it to null afterwards, so a second tap on a menu item does nothing.
     */
    private Invitation selected;

    public static InvitationsFragment newInstance() {
        return new InvitationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invitations_fragment, container, false);

        mAdapter = new InvitationsAdapter(getContext());


        invitationsListView = (SuperListview) view.findViewById(R.id.invitationsList);
        invitationsListView.setRefreshListener(this);
        invitationsListView.setupMoreListener(this, PAGE_SIZE);

        menu = new AppPopupMenu(getContext());
        menu.addMenuItem(FontAwesomeIcon.OK, "Accept", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept does not remove the row locally; it stays until a reload or an
                // InvitationRemovedMessage takes it out.
                if (selected != null) {
                    JoinGameRequestMessage m = new JoinGameRequestMessage(this,
                            selected.getInvitationId(),
                            selected.getInviter().getPlayer().getPlayerId(), selected.getVariant());
                    BusProvider.getInstance().post(m);

                    menu.dismiss();
                    selected = null;
                }
            }
        });

        IconicFontDrawable iconicFontDrawable = new IconicFontDrawable(getContext(), FontAwesomeIcon.SIGNOUT, Color.RED);
        menu.addMenuItem(iconicFontDrawable, "Reject", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Accept, Reject removes the row locally right after posting the decline,
                // then redraws the list.
                if (selected != null) {
                    BusProvider.getInstance().post(new DeclineInvitationMessage(this, selected.getInvitationId()));

                    menu.dismiss();
                    mAdapter.remove(selected);
                    invitationsListView.invalidate();
                    selected = null;
                }
            }
        });

        invitationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = (Invitation) parent.getItemAtPosition(position);
                // The x offset centers the menu over the row, and the y offset of minus the row
                // height moves it up onto the row. For a 600-pixel row and a 200-pixel menu, x is
                // 300 - 100 = 200.
                menu.showAsDropDown(view, view.getWidth() / 2 - menu.getWidth() / 2, -view.getHeight());
            }
        });

        return view;
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

    }

    @Override
    public void onRefresh() {
        reloadInvitations();
    }

    public void reloadInvitations() {
        // The first call attaches the adapter; later calls empty it instead, so a refresh starts
        // from an empty list before the asynchronous load refills it.
        if (invitationsListView.getAdapter() == null) {
            invitationsListView.setAdapter(mAdapter);
        } else {
            mAdapter.clear();
        }

        PendingResult<Invitations.LoadInvitationsResult> invitations = Games.Invitations.loadInvitations(MainService.googleGameHelper.getApiClient(), 0);

        // Runs after the load completes; contains skips ids already in the adapter, which also
        // covers invitations inserted by onInvitationReceivedMessage while the load was in flight.
        invitations.setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
            @Override
            public void onResult(Invitations.LoadInvitationsResult loadInvitationsResult) {
                InvitationBuffer invitations = loadInvitationsResult.getInvitations();
                for (int i = 0; i < invitations.getCount(); i++) {
                    Invitation invitation = invitations.get(i);
                    if (!contains(invitation)) {
                        initRemotePlayer(invitation);
                        mAdapter.add(invitation);
                    }
                }

                if (invitationsListView.getAdapter() == null) {
                    invitationsListView.setAdapter(mAdapter);
                }
            }
        });
    }

    /**
     * The inviter is registered or refreshed even when the invitation is already listed; a new
     * invitation goes to the top (index 0) rather than the end.
     */
    public void onInvitationReceivedMessage(InvitationReceivedMessage message) {
        initRemotePlayer(message.invitation);

        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getInvitationId().equals(message.invitation.getInvitationId())) {
                return;
            }
        }
        mAdapter.insert(message.invitation, 0);
    }

    private boolean contains(Invitation invitation) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getInvitationId().equals(invitation.getInvitationId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one entry, the first with a matching id; ids are unique in the adapter
     * because both add paths check them.
     */
    public void onInvitationRemovedMessage(InvitationRemovedMessage message) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Invitation inv = mAdapter.getItem(i);
            if (inv.getInvitationId().equals(message.invitationId)) {
                mAdapter.remove(inv);
                return;
            }
        }
    }

    /**
     * The cast assumes any player already registered under a Google player id is an OnlinePlayer.
     * The name is overwritten on every call, but the avatar is set only when a hi-res image URI
     * exists, so otherwise an earlier avatar is kept.
     */
    private void initRemotePlayer(Invitation invitation) {
        Player googlePlayer = invitation.getInviter().getPlayer();
        OnlinePlayer remote = (OnlinePlayer) AndroidServices.Players.findPlayerById(googlePlayer.getPlayerId());
        if (remote == null) {
            remote = new OnlinePlayer(googlePlayer.getPlayerId());
            AndroidServices.Players.registerPlayer(remote);
        }

        remote.setName(googlePlayer.getDisplayName());
        if (googlePlayer.getHiResImageUri() != null) {
            remote.setAvatarUri(googlePlayer.getHiResImageUri().toString());
        }
    }
}
