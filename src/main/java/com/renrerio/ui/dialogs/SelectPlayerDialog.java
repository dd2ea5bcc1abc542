/*
 * Shows a paged, sortable list of players taken from a public all-time leaderboard, and records
 * the one the user taps. Showing the dialog waits 300 ms and then asks for the first page of
 * scores. Each result arrives in onResult, which turns the new scores into adapter items, updates
 * the count and re-sorts the list. Scrolling near the end asks for the next page through the last
 * score buffer, while the refresh button drops the buffer and the list and starts again from the
 * top. A tap stores the player, dismisses the dialog and, 300 ms later, runs runOnPlayerSelect,
 * which can then read getSelectedPlayer.
 */
package com.renrerio.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.LeaderboardUtil;
import com.renrerio.services.LogService;
import com.renrerio.services.MainService;
import com.renrerio.ui.adapters.EndlessScrollListener;
import com.renrerio.ui.adapters.PlayersAdapter;
import com.renrerio.ui.adapters.PlayersAdapterItem;
import com.renrerio.ui.adapters.PlayersSorter;
import com.renrerio.ui.views.CustomImageView;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.List;

public class SelectPlayerDialog extends SweetAlertDialog implements ResultCallback<Leaderboards.LoadScoresResult> {

    private static final LogService LOG = AndroidServices.Logs.createLog("SelectPlayerDialog");

    /**
     * Run after a row is tapped and the dialog is dismissed; if it is left null, nothing runs.
     */
    public Runnable runOnPlayerSelect;

    /**
     * Number of scores requested each time, for the first page and for every further page.
     */
    private static final int PAGE_SIZE = 25;

    private PlayersAdapter mAdapter;
    private ListView playersListView;
    private ProgressBar progressBar;
    private CustomImageView blitzSort;
    private CustomImageView bulletSort;
    private CustomImageView standardSort;
    private CustomImageView nameSort;
    private TextView countView;

    /**
     * Score buffer from the last successful load. When it is set, loadMorePlayers pages from it;
     * when it is null, loadMorePlayers falls back to a fresh top-scores load.
     */
    private LeaderboardScoreBuffer playersBuffer;
    private String leaderboard;
    /**
     * Set when the next result must replace the list rather than extend it; onResult clears the
     * adapter once and resets the flag.
     */
    private boolean refresh;
    /**
     * Wall-clock time of the last top-scores request, zero before the first one; it decides
     * whether the cache is bypassed.
     */
    private long lastRefreshTime;

    private OnlinePlayer selectedPlayer;

    public SelectPlayerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomView(R.layout.select_player_view);

        // Every request in this dialog goes to this single leaderboard id, read from resources.
        leaderboard = parent.getResources().getString(R.string.leaderboard_time);
        mAdapter = new PlayersAdapter(parent, R.layout.select_player_cell_view);
        playersListView = (ListView)getCustomView().findViewById(R.id.playersList);
        progressBar = (ProgressBar)getCustomView().findViewById(R.id.loadProgressView);
        Button okButton = (Button)getCustomView().findViewById(R.id.okButton);
        blitzSort = (CustomImageView) getCustomView().findViewById(R.id.blitzSort);
        bulletSort = (CustomImageView) getCustomView().findViewById(R.id.bulletSort);
        standardSort = (CustomImageView) getCustomView().findViewById(R.id.standardSort);
        nameSort = (CustomImageView) getCustomView().findViewById(R.id.nameSort);
        CustomImageView refreshButton = (CustomImageView) getCustomView().findViewById(R.id.refreshButton);
        countView = (TextView) getCustomView().findViewById(R.id.playersCountView);
        countView.setText(AndroidServices.getString(R.string.zero));

        refreshButton.setImageDrawable(new IconicFontDrawable(getContext(), FontAwesomeIcon.REFRESH, AndroidServices.PRIMARY_COLOR));

        playersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item is looked up by position in the adapter view, so it matches the row as
                // currently sorted.
                selectedPlayer = ((PlayersAdapterItem)parent.getItemAtPosition(position)).player;
                dismiss();
                // The callback is posted to a handler and runs 300 ms after dismiss, not inside
                // the click itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (runOnPlayerSelect != null) {
                            runOnPlayerSelect.run();
                        }
                    }
                }, 300L);
            }
        });

        super.onCreate(savedInstanceState);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all four sort buttons and tells them apart by identity; a
                // view that matches none leaves sortBy unchanged but still refreshes the icons and
                // re-sorts.
                if (view == blitzSort)
                    mAdapter.playersSorter.sortBy = PlayersSorter.BY.BLITZ;
                else if (view == bulletSort)
                    mAdapter.playersSorter.sortBy = PlayersSorter.BY.BULLET;
                else if (view == standardSort)
                    mAdapter.playersSorter.sortBy = PlayersSorter.BY.STANDARD;
                else if (view == nameSort)
                    mAdapter.playersSorter.sortBy = PlayersSorter.BY.NAME;
                updateSortButtons();
                mAdapter.sort(mAdapter.getComparator());
            }
        };

        blitzSort.setOnClickListener(listener);
        bulletSort.setOnClickListener(listener);
        standardSort.setOnClickListener(listener);
        nameSort.setOnClickListener(listener);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh returns to time order, releases and drops the buffer, and empties the
                // list so the next load starts from the top. The progress bar shown here also
                // keeps the scroll listener from paging while the load runs.
                mAdapter.playersSorter.sortBy = PlayersSorter.BY.TIME;
                updateSortButtons();
                progressBar.setVisibility(View.VISIBLE);
                if (playersBuffer != null) {
                    playersBuffer.release();
                }
                playersBuffer = null;
                mAdapter.clear();
                loadTopPlayers();
            }
        });
        playersListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                boolean more = false;
                // Progress bar visibility doubles as an in-flight flag: paging starts only when
                // the bar is GONE, and otherwise the method returns false.
                if (progressBar.getVisibility() == View.GONE) {
                    loadMorePlayers();
                    more = true;
                }
                return more;
            }
        });
    }

    /**
     * The icons come from the sorter, so each button reflects the current sortBy.
     */
    private void updateSortButtons() {
        blitzSort.setImageDrawable(mAdapter.playersSorter.getBlitzIcon());
        bulletSort.setImageDrawable(mAdapter.playersSorter.getBulletIcon());
        standardSort.setImageDrawable(mAdapter.playersSorter.getStandardIcon());
        nameSort.setImageDrawable(mAdapter.playersSorter.getNameIcon());
    }

    @Override
    public void show() {
        // Alert type 6 and the texts are set before super.show(); afterwards the button layout is
        // removed and the confirm button hidden, so closing from the dialog itself goes through
        // the custom OK button or a row tap.
        changeAlertType(6);
        setTitleText(AndroidServices.getString(R.string.title_active_players));
        setContentText("");
        setConfirmText(AndroidServices.getString(R.string.dialog_option_close));
        super.show();
        ((ViewGroup)mDialogView).removeView(buttonLayout);
        getConfirmButton().setVisibility(View.GONE);
        ((ViewGroup)mDialogView).removeView(buttonLayout);
        mDialogView.invalidate();
        // The first load and the icon update are posted 300 ms after showing rather than run
        // inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSortButtons();
                loadTopPlayers();
            }
        }, 300L);

    }

    @Override
    public void dismiss() {
        // After closing, the list is emptied, the sort order goes back to time and the buffer is
        // released, so a later show starts empty. The mAdapter check covers a dismiss that happens
        // before onCreate has run.
        super.dismiss();
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.playersSorter.sortBy = PlayersSorter.BY.TIME;
            updateSortButtons();
            if (playersBuffer != null) {
                playersBuffer.release();
                playersBuffer = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Requests the first PAGE_SIZE scores. For example, the first call forces a reload because
     * lastRefreshTime is 0, a call 30 s later lets the service answer from cache, and a call 61 s
     * later forces a reload again.
     */
    private void loadTopPlayers() {
        // bypass the cached scores at most once a minute
        boolean forceReload =  lastRefreshTime == 0 ||
                               System.currentTimeMillis() - lastRefreshTime > 60000L;
        LOG.debug("loadTopPlayers :: forceReload=" + forceReload);
        progressBar.setVisibility(View.VISIBLE);
        PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadTopScores(MainService.googleGameHelper.getApiClient(),
                leaderboard,
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC,
                PAGE_SIZE, forceReload);
        // The result is delivered to this dialog's onResult, the same as for paged loads.
        result.setResultCallback(this);
        // The time is stamped when the request is sent, not when the result comes back.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * With a buffer, this asks for PAGE_SIZE more scores based on it. Without one, it sets refresh
     * and reloads the top, so the result replaces the list.
     */
    private void loadMorePlayers() {
        LOG.debug("loadMorePlayers :: currentSize :" + mAdapter.getCount());
        if (playersBuffer != null) {
            progressBar.setVisibility(View.VISIBLE);
            PendingResult<Leaderboards.LoadScoresResult> result = Games.Leaderboards.loadMoreScores(MainService.googleGameHelper.getApiClient(), playersBuffer, PAGE_SIZE, 0);
            result.setResultCallback(this);
        } else {
            refresh = true;
            loadTopPlayers();
        }
    }

    @Override
    public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
        LOG.debug("onResult success:" + loadScoresResult.getStatus().isSuccess());
        // The adapter is attached on the first result only, so the list stays without an adapter
        // until data arrives.
        if (playersListView.getAdapter() == null) {
            playersListView.setAdapter(mAdapter);
        }
        if (refresh) {
            mAdapter.clear();
            refresh = false;
        }
        List<PlayersAdapterItem> players = new ArrayList<>();
        if (loadScoresResult.getStatus().isSuccess()) {
            playersBuffer = loadScoresResult.getScores();
            for (int i = mAdapter.getCount(); i < playersBuffer.getCount(); i++) {
                LeaderboardScore score = playersBuffer.get(i);
                PlayersAdapterItem playerAdapterItem = getPlayerForScore(score);
                players.add(playerAdapterItem);
            }
        }
        // The result's buffer is released once its scores have been turned into items; the field
        // still refers to it afterwards.
        if (playersBuffer != null) {
            playersBuffer.release();
        }
        progressBar.setVisibility(View.GONE);
        mAdapter.addAll(players);
        countView.setText(String.valueOf(mAdapter.getCount()));
        // Re-sorting after the add keeps the new rows in the current sortBy order.
        mAdapter.sort(mAdapter.getComparator());
    }

    /**
     * The player comes from the score holder's id, and the name falls back to the display name
     * when getName is null. The avatar is set only if a hi-res URI exists. The decoded score tag
     * and the raw score go to LeaderboardUtil.updatePlayer, and the raw score is also stored as
     * lastSeenTimestamp.
     */
    private PlayersAdapterItem getPlayerForScore(LeaderboardScore score) {
        PlayersAdapterItem item = new PlayersAdapterItem();
        OnlinePlayer player = PlayerUtils.gpsPlayerToPlayer(score.getScoreHolder().getPlayerId());
        player.setName(score.getScoreHolder().getName() != null ? score.getScoreHolder().getName() : score.getScoreHolder().getDisplayName());
        if (score.getScoreHolder().getHiResImageUri() != null) {
            player.setAvatarUri(score.getScoreHolder().getHiResImageUri().toString());
        }
        LeaderboardUtil.updatePlayer(player, LeaderboardUtil.ScoreTag.decode(score.getScoreTag()), score.getRawScore());
        item.player = player;
        item.lastSeenTimestamp = score.getRawScore();
        return item;
    }

    /**
     * Null until a row is tapped; dismiss does not clear it.
     */
    public OnlinePlayer getSelectedPlayer() {
        return selectedPlayer;
    }

}
