/*
 * Extends a basic player with an online profile: separate bullet, blitz and standard ratings,
 * avatar and country, win, loss and draw counts, and a running online score. Counts and score are
 * kept in step through setLastRatingChange, where each non-null change adds one result and its
 * score gain. getRating selects the rating object for a time-control type.
 */
package com.renrerio.game.network;

import com.renrerio.game.Rating;
import com.renrerio.game.RatingChange;
import com.renrerio.game.impl.PlayerImpl;

public class OnlinePlayer extends PlayerImpl {
    /**
     * Each rating is created in the constructor, and getRating returns these objects themselves
     * rather than copies.
     */
    private Rating blitz;
    private Rating bullet;
    private Rating standard;

    private String avatarUri;
    private String countryCode;
    /**
     * Java serialization skips this field, so a deserialized player has no last rating change.
     */
    private transient RatingChange lastRatingChange;

    /**
     * Running total of each recorded change's scoreGain unless setOnlineScore overwrites it.
     */
    private long onlineScore;
    private int wins;
    private int losses;
    private int draws;

    /**
     * The display name defaults to "Unknown" when only an id is given.
     */
    public OnlinePlayer(String playerId) {
        this(playerId, "Unknown");
    }


    public OnlinePlayer(String playerId, String name) {
        super(playerId, name);
        blitz = new Rating(Rating.TYPE.BLITZ);
        bullet = new Rating(Rating.TYPE.BULLET);
        standard = new Rating(Rating.TYPE.STANDARD);
        onlineScore = 0L;
        wins = 0;
        losses = 0;
        draws = 0;
    }

    public Rating getRating(Rating.TYPE type) {
        Rating rating;
        switch (type) {
            case STANDARD:
                rating = standard;
                break;
            case BULLET:
                rating = bullet;
                break;
            case BLITZ:
                rating = blitz;
                break;
            // Any type not matched above gets the blitz rating.
            default:
                rating = blitz;
                break;
        }

        return rating;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getWins() {
        return wins;
    }

    /**
     * The count setters replace values outright, while setLastRatingChange increments them.
     */
    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int getDraws() {
        return draws;
    }

    public void setDraws(int draws) {
        this.draws = draws;
    }

    public RatingChange getLastRatingChange() {
        return lastRatingChange;
    }

    /**
     * Each call counts as one more result, so passing the same change twice counts it twice; null
     * only clears the stored change and leaves the counts alone.
     */
    public void setLastRatingChange(RatingChange lastRatingChange) {
        this.lastRatingChange = lastRatingChange;

        //update player stats
        if (this.lastRatingChange != null) {
            // onWin is checked before onDraw, so a change with both flags counts as a win.
            if (this.lastRatingChange.onWin) {
                this.wins++;
            } else if (this.lastRatingChange.onDraw) {
                this.draws++;
            } else {
                this.losses++;
            }
            // e.g. a change with onWin and onDraw both false and scoreGain 12 adds one loss and
            // raises the score by 12.
            this.onlineScore += this.lastRatingChange.scoreGain;
        }
    }

    public long getOnlineScore() {
        return onlineScore;
    }

    public void setOnlineScore(long onlineScore) {
        this.onlineScore = onlineScore;
    }

    @Override
    public String toString() {
        return "OnlinePlayer{" +
            "name=" + this.getName() +
            "bullet=" + bullet +
            ", blitz=" + blitz +
            ", standard=" + standard +
            ", avatarUri='" + avatarUri + '\'' +
            ", countryCode='" + countryCode + '\'' +
            ", wins=" + wins +
            ", losses=" + losses +
            ", draws=" + draws +
            ", lastRatingChange=" + lastRatingChange +
            ", onlineScore=" + onlineScore +
            '}';
    }
}
