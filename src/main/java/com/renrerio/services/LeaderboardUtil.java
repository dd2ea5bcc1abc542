package com.renrerio.services;

import android.content.Context;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.Rating;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.SntpClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Locale;

/**
 * Keeps player stats in Play Games leaderboards. The score tag carries ratings, country and
 * tallies as seven fields joined by "_".
 */
public class LeaderboardUtil {

	
    private static LogService LOG = AndroidServices.Logs.createLog("LeaderboardUtil");
    
    
	
	//*******	leaderboard score format
	//*******	: key = leaderboard time : value = time : score tag = int_int_int_string_int_int_int : 
	//*******	 parts : 1=> blitz rating , 2=> bullet rating , 3=>standard rating , 4=>player location , 5=> wins , 6=>losses , 7=>draws   

	
	/**
	 * Initializes the current player with the default score and submits the time leaderboard score.
	 * @param context
	 * @return the current player, or null when the time leaderboard was not updated
	 */
	public static OnlinePlayer initScore(Context context) {
		// Resets the player to default ratings, zero tallies and online score 0 before submitting
		// to the time leaderboard.
		//investigate on the gamers data
		OnlinePlayer player = getCurrentPlayer();
		//get default score
		ScoreTag score = getDefaultScore();
		//update the local current gamer
		updatePlayer(player , score , 0);
		//try to get time then score from internet
		updatePlayerTimeLeaderboard(context);
		// updatePlayerTimeLeaderboard always returns true, so this returns the player unless a
		// call throws.
		boolean timeGot = updatePlayerTimeLeaderboard(context);
		
		if (!timeGot) {
			return null;
		}
		
		return player;
		
	}
	
	
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	//*******	Player based methods
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	
	/**
	 * This call is related to google play games, it will get the current gamer
	 * Convert it to our type, and also puts the current gamer on the  AndroidServices.Players repos
	 * Updates the current player to the one returned here as well
	 * @return the current player
	 */
	public static OnlinePlayer getCurrentPlayer() {
		Player gamer = Games.Players.getCurrentPlayer(MainService.googleGameHelper.getApiClient());
		// A player already registered is reused, keeping its local stats. Only a new player gets
		// its name and avatar from Play Games.
		OnlinePlayer player = (OnlinePlayer) AndroidServices.Players.findPlayerById(gamer.getPlayerId());
		if (player == null) {
			player = new OnlinePlayer(gamer.getPlayerId());
			player.setName(gamer.getDisplayName());
			if (gamer.getIconImageUri() != null) {
				player.setAvatarUri(gamer.getIconImageUri().toString());
			}

			AndroidServices.Players.registerPlayer(player);
		}
		AndroidServices.Players.setCurrentPlayer(player);
		
		return player;
	}
	
	

	
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	//*******	Score based methods
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	
	public static boolean updatePlayerScore(OnlinePlayer player , GoogleApiClient apiClient, String leaderboardId) {
		LOG.debug("updatePlayerScore :: " + player.getId() + ", score :" + player.getOnlineScore());
		ScoreTag scoreTag = getPlayerScoreTag(player);
		LOG.debug("updatePlayerScore :: calculated score tag :" +scoreTag);
        // await blocks the calling thread until the server answers, so this must not run on the
        // main thread. Returns true only when the status is success.
        PendingResult<Leaderboards.SubmitScoreResult> pendingResult = Games.Leaderboards.submitScoreImmediate(apiClient, leaderboardId, player.getOnlineScore(),scoreTag.encode());
        Leaderboards.SubmitScoreResult submitScoreResult = pendingResult.await();
        return submitScoreResult.getStatus().isSuccess();
	}
	
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	//*******	Time based methods
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	
	/**
	 * Connects to ntp, get current time and updates current time to the time leaderboard
	 */
	public static boolean updatePlayerTimeLeaderboard(Context context) {
		OnlinePlayer player = getCurrentPlayer();
		SntpClient client = new SntpClient();
		// Falls back to the device clock when the NTP request fails within 5000 ms. The submitted
		// score is a time in milliseconds.
		boolean ok = client.requestTime("0.pool.ntp.org", 5000);
		long time =System.currentTimeMillis(); 
		if (ok) {
			time = client.getNtpTime();
		}
		String id = context.getResources().getString(R.string.leaderboard_time);
		ScoreTag scoreTag = getPlayerScoreTag(player);
		LOG.debug("touchTime :: " + player.getId() + ", time :" + time + ", id:" +id + ", scoreTag:"+scoreTag.encode());
		// The submission is not awaited, so true is returned whatever the outcome.
		Games.Leaderboards.submitScore(MainService.googleGameHelper.getApiClient(), id, time, scoreTag.encode());
		return true;
	}
	
	
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	//*******	misc methods
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */

	
	private static ScoreTag getPlayerScoreTag(OnlinePlayer player) {
		ScoreTag tag = new ScoreTag();
		tag.blitzRating = player.getRating(Rating.TYPE.BLITZ).getValue();
		tag.bulletRating = player.getRating(Rating.TYPE.BULLET).getValue();
		tag.standardRating = player.getRating(Rating.TYPE.STANDARD).getValue();
		// A null country is encoded as the text "null".
		tag.location = player.getCountryCode();
		tag.wins = player.getWins();
		tag.losses = player.getLosses();
		tag.draws = player.getDraws();
		return tag;
	}
	/**
	 * Copies the info from the score tag and the online score to the player.
	 */
	public static void updatePlayer(OnlinePlayer player , ScoreTag score , long time) {
		player.getRating(Rating.TYPE.BLITZ).setValue(score.blitzRating);
		player.getRating(Rating.TYPE.BULLET).setValue(score.bulletRating);
		player.getRating(Rating.TYPE.STANDARD).setValue(score.standardRating);
		player.setCountryCode(score.location);
		player.setWins(score.wins);
		player.setLosses(score.losses);
		player.setDraws(score.draws);
		player.setOnlineScore(time);
	}
	/**
	 * 
	 * @return the default score tag 
	 */
	public static ScoreTag getDefaultScore() {
		ScoreTag tag = new ScoreTag();
		// Every rating type starts at 1500.
		tag.blitzRating=1500;
		tag.bulletRating=1500;
		tag.standardRating=1500;
		tag.location=Locale.getDefault().getCountry();
		tag.wins=0;
		tag.losses=0;
		tag.draws=0;
		return tag;
	}
	
	
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	//*******	scoretag serialization classes
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	/* -------------------------------------------------- */
	
	public static class ScoreTag {
		private static final String SEPARATOR = "_";
		 int blitzRating;
		 int bulletRating;
		 int standardRating;
		 String location;
		 int wins;
		 int losses;
		 int draws;
		 
		 /**
		  * Expects at least seven parts. Fewer parts throw ArrayIndexOutOfBoundsException, and
		  * non-numeric fields throw NumberFormatException. A "_" inside location shifts every
		  * later field.
		  */
		 public static ScoreTag decode(String tag) {
			 ScoreTag score = new ScoreTag();
			 String[] parts = tag.split(SEPARATOR);
			 score.blitzRating = Integer.parseInt(parts[0]);
			 score.bulletRating= Integer.parseInt(parts[1]);
			 score.standardRating = Integer.parseInt(parts[2]);
			 score.location = parts[3];
			 score.wins = Integer.parseInt(parts[4]);
			 score.losses = Integer.parseInt(parts[5]);
			 score.draws = Integer.parseInt(parts[6]);
			 return score;
		 }
		 
		 /**
		  * Field order matches decode, for example 1500_1480_1600_FR_3_2_1.
		  */
		 String encode() {
			 return "" + blitzRating + SEPARATOR + bulletRating + SEPARATOR + standardRating + SEPARATOR + location + SEPARATOR +
					 wins + SEPARATOR+ losses + SEPARATOR + draws;
		 }
	}
	
	
	
	
	
}
