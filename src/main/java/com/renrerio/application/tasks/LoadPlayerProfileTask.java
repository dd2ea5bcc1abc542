/*
 * Loads the signed-in player's all-time public score from the time leaderboard, then either builds
 * the local player from it or creates an initial score, and caches the result locally.
 * doInBackground blocks on the leaderboard request and follows one of three paths: a score was
 * found, no score exists, or an error occurred. onPostExecute sets the current player and posts a
 * LoginOkMessage carrying the player id, or posts a LoginErrorMessage when no player was produced.
 */
package com.renrerio.application.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.application.messages.system.LoginErrorMessage;
import com.renrerio.application.messages.system.LoginOkMessage;
import com.renrerio.game.Player;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.LeaderboardUtil;
import com.renrerio.services.LogService;
import com.renrerio.util.PlayerUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Arrays;

/**
 * Loads currently logged-in user game rating and creates local null rating if doesn't exists
 */
public class LoadPlayerProfileTask extends AsyncTask<Object, Void, Player> {


    private LogService LOG = AndroidServices.Logs.createLog("LoadPlayerProfileTask");

    private Context context;
    private GoogleApiClient apiClient;
    /**
     * The leaderboard id is read from resources once, in the constructor, so doInBackground needs
     * no resource lookup.
     */
    private String leaderboard;

    public LoadPlayerProfileTask(Context applicationContext, GoogleApiClient apiClient) {
        this.apiClient = apiClient;
        this.context = applicationContext;
        leaderboard = applicationContext.getResources().getString(  R.string.leaderboard_time);
    }

    @Override
    protected Player doInBackground(Object... data) {
        LOG.debug("LoadPlayerProfileTask :: "+ Arrays.toString(data));

        OnlinePlayer player=null;
        PendingResult<Leaderboards.LoadPlayerScoreResult> r = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient,
                leaderboard,
                LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC);
        Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult = r.await();
        // On success with a score, the player is updated from that score. On success without a
        // score, or on the no-data network status, a fresh score is started. Any other status
        // posts an ErrorMessage and leaves player null.
        if(loadPlayerScoreResult.getStatus().isSuccess()){
            LOG.debug("Loading data for current player...SUCCESS");
            LeaderboardScore score = loadPlayerScoreResult.getScore();
            if(score!=null) {
                LOG.debug("Current player score : " + score.toString() + " " + loadPlayerScoreResult.toString());

                player = LeaderboardUtil.getCurrentPlayer();
                // The score tag is decoded into LeaderboardUtil's ScoreTag and applied to the
                // current player together with the raw score, after which the time leaderboard is
                // refreshed.
                LeaderboardUtil.updatePlayer(player, LeaderboardUtil.ScoreTag.decode(score.getScoreTag()), score.getRawScore());
                LeaderboardUtil.updatePlayerTimeLeaderboard(context);
            } else {
                LOG.debug("Current player no score! Init required");
                player =  LeaderboardUtil.initScore(context);
            }
        } else if (loadPlayerScoreResult.getStatus().getStatusCode()== GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA) {
            LOG.debug("Current player no score! Init required");
            player =  LeaderboardUtil.initScore(context);
        } else {
            // This error is posted from the worker thread, and because player stays null,
            // onPostExecute also posts a LoginErrorMessage.
            BusProvider.getInstance().post(new ErrorMessage(this, loadPlayerScoreResult.getStatus().toString()));
            LOG.debug("Loading data for current player failed!:" + loadPlayerScoreResult.getStatus().toString());
        }
        if(player!=null) {
            PlayerUtils.saveLocalPlayerToCache(context, player);
        }

        return player;
    }

    @Override
    protected void onPostExecute(Player player){
        // A null player comes from the error branch of doInBackground.
        if(isCancelled() || player==null){
            BusProvider.getInstance().post(new LoginErrorMessage(context));
        } else {
            LoginOkMessage msg = new LoginOkMessage(context);
            // The current player is set before the message is posted, so handlers of
            // LoginOkMessage can already read it.
            AndroidServices.Players.setCurrentPlayer(player);
            msg.setPayloadValue(LoginOkMessage.PLAYER_PAYLOAD_KEY,player.getId());
            BusProvider.getInstance().post(msg);
        }
    }
}
