/*
 * Optionally advances the player's next chess-piece rank achievement by one step, then refreshes
 * the time leaderboard from the local rating. doInBackground loads the achievements, uses
 * chooseRankAchievement to pick the lowest locked rank from pawn up to queen, and increments it.
 * The task's result is the boolean returned by the leaderboard update. onPostExecute posts an
 * ErrorMessage when that update reports failure and the task was not cancelled.
 */
package com.renrerio.application.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.game.ErrorMessage;
import com.renrerio.services.LeaderboardUtil;
import com.renrerio.services.LogService;
import com.renrerio.services.MainService;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Task saving and updating currently online user rating with incorporated personal rank achievement management.
 */
public class UpdateLocalPlayerScoreTask extends AsyncTask<Object, Void, Boolean> {
    private static final LogService LOG = AndroidServices.Logs.createLog("UpdateLocalPlayerScoreTask");

    private Context context;
    /**
     * When false, achievements are neither loaded nor changed, and only the leaderboard update
     * runs.
     */
    private boolean updateRankAchievement;

    public UpdateLocalPlayerScoreTask(Context context, boolean updateRankAchievement) {
        this.context=context;
        this.updateRankAchievement = updateRankAchievement;
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        if(updateRankAchievement) {
            // Passing false lets the load return cached achievement data instead of forcing a
            // reload from the server.
            PendingResult<Achievements.LoadAchievementsResult> r = Games.Achievements.load(MainService.googleGameHelper.getApiClient(), false);
            Achievements.LoadAchievementsResult loadAchievementsResult = r.await();
            Achievement rank = null;
            if (loadAchievementsResult != null && loadAchievementsResult.getStatus().isSuccess()) {
                rank = chooseRankAchievement(loadAchievementsResult.getAchievements());
            }

            if (rank != null) {
                LOG.debug("using rank :" + rank.getAchievementId());
                // The increment's pending result is not awaited, so its outcome has no effect on
                // this task's result.
                Games.Achievements.increment(MainService.googleGameHelper.getApiClient(), rank.getAchievementId(), 1);
            } else {
                LOG.debug("Player is at maximum rank!");
            }
            // The buffer is released only after chooseRankAchievement has finished reading from
            // it.
            if (loadAchievementsResult != null)
                loadAchievementsResult.release();
        }
        return LeaderboardUtil.updatePlayerTimeLeaderboard(context);
    }

    /**
     * Returns the first rank achievement, from pawn up to queen, that is not unlocked yet, or null if all are.
     */
    private Achievement chooseRankAchievement(AchievementBuffer buffer) {
        Achievement p = null,n= null,b= null,r= null,q= null;
        // Each achievement id is compared with the five rank ids from resources. Ids that match
        // none of them are ignored, and a later duplicate would overwrite an earlier match.
        for (Achievement ach : buffer) {
            if (ach.getAchievementId().equals(context.getResources().getString(R.string.achievement_pawn))) {
                p = ach;
            } else if (ach.getAchievementId().equals(context.getResources().getString(R.string.achievement_knight))) {
                n = ach;
            } else if (ach.getAchievementId().equals(context.getResources().getString(R.string.achievement_bishop))) {
                b = ach;
            } else if (ach.getAchievementId().equals(context.getResources().getString(R.string.achievement_rook))) {
                r = ach;
            } else if (ach.getAchievementId().equals(context.getResources().getString(R.string.achievement_queen))) {
                q = ach;
            }
        }
        // Steps up one rank while the current rank is unlocked. For example, if pawn and knight
        // are unlocked and bishop is locked, bishop is returned.
        Achievement ret = p;
        if(ret.getState() == Achievement.STATE_UNLOCKED){
            ret=n;
            if(ret.getState() == Achievement.STATE_UNLOCKED){
                ret=b;
                if(ret.getState() == Achievement.STATE_UNLOCKED){
                    ret=r;
                    if(ret.getState() == Achievement.STATE_UNLOCKED){
                        ret=q;
                        if(ret.getState() == Achievement.STATE_UNLOCKED){
                            ret=null;
                        }
                    }
                }
            }
        }
        return ret;
    }


    @Override
    protected void onPostExecute(Boolean updateResult){
        // updateResult is the value returned by LeaderboardUtil.updatePlayerTimeLeaderboard, and
        // false means the rating could not be saved.
        if( (!isCancelled()) && ! updateResult){
            BusProvider.getInstance().post(new ErrorMessage(null, "Unable to save user rating!" ));
        }
    }
}
