/*
 * Builds styled Android text for player screens and keeps local player data across sessions. Most
 * builders append placeholder text and cover it with an ImageSpan, so an icon draws in place of
 * those characters, and then add numbers in bold with a colour span. The icons are static
 * drawables created once by init, which nearly every builder calls first. A time control is mapped
 * to a rating type, and that type picks the bolt, rocket or standard icon. Other methods link
 * Google Play Games players to the app's player registry and store the local player and its avatar
 * through CacheService.
 */
package com.renrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.RatingChange;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.impl.PlayerImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.CacheService;
import com.google.android.gms.games.Player;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

public class PlayerUtils {

    /**
     * Icon drawables shared by every span built here, all created together by init. One instance
     * can sit in many spans at once, so changing its bounds or colour changes every place it is
     * drawn.
     */
    public static IconicFontDrawable bolt;
    public static IconicFontDrawable rocket;
    public static IconicFontDrawable eye;
    public static IconicFontDrawable defaultAvatar;
    public static IconicFontDrawable standard;
    public static IconicFontDrawable chart;
    public static IconicFontDrawable levelUp;
    public static IconicFontDrawable levelDown;


    /**
     * Uses a 15 dp square as the default flag size.
     */
    public static SpannableStringBuilder getPlayerFlag(Context context, String code) {
        return getPlayerFlag(context, code, 15);
    }

    /**
     * Returns the registered player for this id, or creates, registers and returns a new one.
     * Because of the cast, any player already stored under the id must be an OnlinePlayer, or a
     * ClassCastException is thrown.
     */
    public static OnlinePlayer gpsPlayerToPlayer(String id) {
        OnlinePlayer pl = (OnlinePlayer) AndroidServices.Players.findPlayerById(id);
        if (pl == null) {
            pl = new OnlinePlayer(id);
            AndroidServices.Players.registerPlayer(pl);
        }
        return pl;
    }

    /**
     * Finds or registers the player by its Play Games id, as the String overload does. It then
     * overwrites the name and avatar from the Play Games data on every call.
     */
    public static OnlinePlayer gpsPlayerToPlayer(Player gpsPlayer) {
        OnlinePlayer pl = (OnlinePlayer) AndroidServices.Players.findPlayerById(gpsPlayer.getPlayerId());
        if (pl == null) {
            pl = new OnlinePlayer(gpsPlayer.getPlayerId());
            AndroidServices.Players.registerPlayer(pl);
        }
        // Uses the player's name when set, and falls back to the display name otherwise.
        pl.setName(gpsPlayer.getName() != null ? gpsPlayer.getName() : gpsPlayer.getDisplayName());
        // Sets the avatar to null when there is no high-resolution image URI, which clears any
        // avatar stored before.
        pl.setAvatarUri(gpsPlayer.getHiResImageUri() != null ? gpsPlayer.getHiResImageUri().toString() : null);
        return pl;
    }

    /**
     * Returns a four-character placeholder whose whole range draws as the country flag, sized dp
     * by dp after conversion to pixels.
     */
    public static SpannableStringBuilder getPlayerFlag(Context context, String code, int dp) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append("flag");
        int end = sb.length();
        Drawable flag = FlagManager.getFlag(context, code);
        System.out.println(flag);
        // Width and height both use the dp value, so the flag is scaled into a square whatever its
        // own aspect ratio.
        flag.setBounds(0, 0, Utils.dpToPixels(context, dp), Utils.dpToPixels(context, dp));
        ImageSpan image = new ImageSpan(flag, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Wraps any drawable the same way as a flag. setBounds changes the passed drawable itself, so
     * passing one of the shared static icons resizes it in every other span that uses it.
     */
    public static SpannableStringBuilder getIconSpan(Context context, Drawable iconicFontDrawable, int dp) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append("flag");
        int end = sb.length();
        iconicFontDrawable.setBounds(0, 0, Utils.dpToPixels(context, dp), Utils.dpToPixels(context, dp));
        ImageSpan image = new ImageSpan(iconicFontDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static SpannableStringBuilder getPlayerInfo(Context context, OnlinePlayer player) {
        return getPlayerInfo(context, player, true, true, true, 0);
    }

    /**
     * A one-character placeholder shows the chart icon at the size init gave it.
     */
    public static SpannableStringBuilder getPerfIcon(Context context) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append("p");
        int end = sb.length();
        ImageSpan image = new ImageSpan(chart, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * The label text becomes the icon's placeholder, so only the icon is seen. If the type matches
     * none of the three cases, the builder is returned empty.
     */
    public static SpannableStringBuilder getRatingIcon(Context context, Rating.TYPE gameType) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();

        switch (gameType) {
            case BLITZ: {
                sb.append("Blitz");
                int end = sb.length();
                ImageSpan image = new ImageSpan(bolt, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            }
            case BULLET: {
                int start2 = sb.length();
                sb.append("Bullet");
                int end2 = sb.length();
                ImageSpan image2 = new ImageSpan(rocket, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            }
            case STANDARD: {
                int start2 = sb.length();
                sb.append("Standard");
                int end2 = sb.length();
                ImageSpan image2 = new ImageSpan(standard, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return sb;
    }

    /**
     * Builds the icon on the first line and the rating value on a second line after a newline. The
     * value line is bold and uses the primary colour.
     */
    public static SpannableStringBuilder getRatingView(Context context, Rating r) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();

        switch (r.getType()) {
            case BLITZ: {
                sb.append("B");
                int end = sb.length();
                ImageSpan image = new ImageSpan(bolt, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("\n").append(String.valueOf(r.getValue()));
                // The spans start at end, just after the icon placeholder, so they style the
                // newline and the number but not the icon.
                sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case BULLET: {
                sb.append("B");
                int end = sb.length();
                ImageSpan image2 = new ImageSpan(rocket, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("\n").append(String.valueOf(r.getValue()));
                sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case STANDARD: {
                int start2 = sb.length();
                sb.append("S");
                int end2 = sb.length();
                ImageSpan image2 = new ImageSpan(standard, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append("\n").append(String.valueOf(r.getValue()));
                // In the STANDARD case the bold and colour spans begin at start2, so they also
                // cover the icon's character.
                sb.setSpan(new StyleSpan(Typeface.BOLD), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        return sb;
    }

    /**
     * Gives "(", a level arrow over a placeholder, a space, the absolute change and ")", then the
     * new rating and finally the game-type icon. For example, change -12 and new value 1488 show a
     * down arrow, then " 12)1488", then the icon.
     */
    public static SpannableStringBuilder getPlayerRatingChangeFirstWithIcon(Context context, int newValue, RatingChange change, TimeCtrl timeCtrl) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();

        Rating.TYPE type = Utils.getGameType(timeCtrl);
        // bolt is the starting value, so it stays when the type matches none of the cases.
        IconicFontDrawable icon = bolt;
        switch (type) {
            case BLITZ:
                icon = bolt;
                break;
            case BULLET:
                icon = rocket;
                break;
            case STANDARD:
                icon = standard;
                break;
        }
        // A change of zero counts as a rise and shows the up arrow.
        IconicFontDrawable arrow = change.value >= 0 ? levelUp : levelDown;
        sb.append("(");

        int start = sb.length();
        sb.append("Level:");
        int end = sb.length();
        ImageSpan image2 = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(String.valueOf(Math.abs(change.value)));
        sb.append(")");


        sb.append("").append(String.valueOf(newValue));

        // The bold primary-colour range runs from the end of the arrow placeholder to the end of
        // the new value, covering " 12)1488" in the example above.
        sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The type icon is appended last, after the styled range, so it takes none of that
        // styling.
        start = sb.length();
        sb.append("Rating:");
        end = sb.length();
        ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Builds the same arrow, change and value text as the icon variant, with a space after ")" and
     * no type icon; timeCtrl is not read.
     */
    public static SpannableStringBuilder getPlayerRatingChangeFirst(Context context, int newValue, RatingChange change, TimeCtrl timeCtrl) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        IconicFontDrawable arrow = change.value >= 0 ? levelUp : levelDown;

        sb.append("(");
        int start = sb.length();
        sb.append("Level:");
        int end = sb.length();
        ImageSpan image2 = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(String.valueOf(Math.abs(change.value)));
        sb.append(") ");


        sb.append(String.valueOf(newValue));

        sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Builds the optional type icon, then the bold coloured rating, then " (", the arrow and the
     * absolute change, then ")". For example, 1500 with +8 gives icon, "1500 (", up arrow, " 8)".
     */
    public static SpannableStringBuilder getPlayerRating(Context context, int newValue, RatingChange change, TimeCtrl timeCtrl, boolean showIcon) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // When showIcon is false, end stays 0, so the bold and colour spans start at the very
        // beginning of the text.
        int start = 0;
        int end = 0;
        if (showIcon) {
            Rating.TYPE type = Utils.getGameType(timeCtrl);
            IconicFontDrawable icon = bolt;
            switch (type) {
                case BLITZ:
                    icon = bolt;
                    break;
                case BULLET:
                    icon = rocket;
                    break;
                case STANDARD:
                    icon = standard;
                    break;
            }
            start = sb.length();
            sb.append("Rating:");
            end = sb.length();
            ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        sb.append("").append(String.valueOf(newValue));
        sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        IconicFontDrawable arrow = change.value >= 0 ? levelUp : levelDown;
        sb.append(" (");
        start = sb.length();
        sb.append("Level:");
        end = sb.length();
        ImageSpan image2 = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(String.valueOf(Math.abs(change.value)));
        sb.append(")");
        return sb;
    }

    /**
     * Same layout as the showIcon overload with the icon always shown.
     */
    public static SpannableStringBuilder getPlayerRating(Context context, int newValue, RatingChange change, TimeCtrl timeCtrl) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();

        Rating.TYPE type = Utils.getGameType(timeCtrl);
        IconicFontDrawable icon = bolt;
        switch (type) {
            case BLITZ:
                icon = bolt;
                break;
            case BULLET:
                icon = rocket;
                break;
            case STANDARD:
                icon = standard;
                break;
        }
        int start = sb.length();
        sb.append("Rating:");
        int end = sb.length();
        ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        sb.append("").append(String.valueOf(newValue));
        sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        IconicFontDrawable arrow = change.value >= 0 ? levelUp : levelDown;
        sb.append(" (");
        start = sb.length();
        sb.append("Level:");
        end = sb.length();
        ImageSpan image2 = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(String.valueOf(Math.abs(change.value)));
        sb.append(")");
        return sb;
    }

    /**
     * Shows the player's current rating for the game's type and, when the last change is non-zero,
     * an arrow with its size. A null player gives an empty builder.
     */
    public static SpannableStringBuilder getPlayerRating(Context context, OnlinePlayer player, OnlineGame game) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (player == null) {
            sb.append("");
        } else {
            // Falls back to BLITZ when there is no game or the game has no time control.
            Rating.TYPE type = game != null && game.config.timeCtrl != null ? Utils.getGameType(game.config.timeCtrl) : Rating.TYPE.BLITZ;
            IconicFontDrawable icon = bolt;
            switch (type) {
                case BLITZ:
                    icon = bolt;
                    break;
                case BULLET:
                    icon = rocket;
                    break;
                case STANDARD:
                    icon = standard;
                    break;
            }
            int start = sb.length();
            sb.append("Rating:");
            int end = sb.length();
            ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append("").append(String.valueOf(player.getRating(type).getValue()));
            sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A missing or zero last change leaves out the whole parenthesised part, unlike the
            // other getPlayerRating overloads, which always show it.
            if (player.getLastRatingChange() != null && player.getLastRatingChange().value != 0) {
                IconicFontDrawable arrow = player.getLastRatingChange().value >= 0 ? levelUp : levelDown;
                sb.append(" (");
                start = sb.length();
                sb.append("Level:");
                end = sb.length();
                ImageSpan image2 = new ImageSpan(arrow, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(image2, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(" ").append(String.valueOf(Math.abs(player.getLastRatingChange().value)));
                sb.append(")");
            }
        }
        return sb;
    }

    /**
     * Joins the chosen rating types into one line with two spaces between them. A separator is
     * added only when an earlier segment was written, so a single chosen type has no leading
     * spaces.
     */
    public static SpannableStringBuilder getPlayerInfo(Context context, OnlinePlayer player, boolean includeBlitz, boolean includeBullet, boolean includeStandard, long timestamp) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // start is 0, which is the Blitz segment's start only because the builder is still empty
        // here.
        int start = sb.length();
        if (includeBlitz) {
            sb.append("Blitz:");
            int end = sb.length();
            ImageSpan image = new ImageSpan(bolt, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append(" ").append(String.valueOf(player.getRating(Rating.TYPE.BLITZ).getValue()));

            // The Blitz styling starts after the icon placeholder. The Bullet and Standard
            // segments below start at start2, so their spans also cover their icons.
            sb.setSpan(new StyleSpan(Typeface.BOLD), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_1)), end, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (includeBullet) {
            if (includeBlitz) sb.append("  ");
            int start2 = sb.length();
            sb.append("Bullet:");
            int end2 = sb.length();
            ImageSpan image2 = new ImageSpan(rocket, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(" ").append(String.valueOf(player.getRating(Rating.TYPE.BULLET).getValue()));
            sb.setSpan(new StyleSpan(Typeface.BOLD), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_1)), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (includeStandard) {
            if (includeBlitz || includeBullet) sb.append("  ");
            int start2 = sb.length();
            sb.append("Standard:");
            int end2 = sb.length();
            ImageSpan image2 = new ImageSpan(standard, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(" ").append(String.valueOf(player.getRating(Rating.TYPE.STANDARD).getValue()));
            sb.setSpan(new StyleSpan(Typeface.BOLD), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_1)), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A timestamp of zero or below leaves out the relative-time suffix.
        if (timestamp > 0) {
            sb.append(" ");
            int start2 = sb.length();
            sb.append(timestampToString(timestamp, context));
            sb.setSpan(new ForegroundColorSpan(AndroidServices.getColor(R.color.app_color_2)), start2, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Gives elapsed time since the timestamp in the largest fitting unit, with integer division
     * rounding down. For example, 45,000 ms gives "45''", 90,000 ms gives "1'", and 5 hours gives
     * "5h". A month is taken as 30 days, and 30 days or more shows the formatted date.
     */
    public static SpannableStringBuilder timestampToString(long timestamp, Context context) {
        long duration = System.currentTimeMillis() - timestamp;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        long minute = 60 * 1000;
        long hr = minute * 60;
        long day = hr * 24;
        long month = day * 30;

        // A timestamp equal to now or in the future gives a non-positive duration, so it shows the
        // formatted date.
        if (duration > 0) {
            if (duration < minute)
                sb.append(String.valueOf(duration / 1000)).append("''");
            else if (duration < hr) sb.append(String.valueOf(duration / minute)).append("'");
            else if (duration < day) {
                long h = duration / hr;
                sb.append(String.valueOf(h)).append("h");
            } else if (duration < month) sb.append(String.valueOf(duration / day)).append("d");
            else
                sb.append(Utils.formatDate(timestamp, context));
        } else
            sb.append(Utils.formatDate(timestamp, context));
        return sb;
    }

    /**
     * Gives the type icon followed by "time' increment''" in bold app colour. For example, time 3
     * and increment 2 give icon, " 3' 2''".
     */
    public static SpannableStringBuilder gameVariantToString(Context context, GameVariant gv) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // This leading space is the icon's placeholder at index 0 to 1.
        sb.append(" ");
        IconicFontDrawable icon = null;
        switch (Utils.getGameType(gv.toTimeControl())) {
            case BLITZ:
                icon = bolt;
                break;
            case BULLET:
                icon = rocket;
                break;
            case STANDARD:
                icon = standard;
                break;
        }

        // icon stays null only when the type matches none of the three cases; then the leading
        // space stays plain and no second space is added.
        if (icon != null) {
            ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE);
            sb.setSpan(image, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(" ");
        }

        int start = sb.length();
        sb.append(String.valueOf(gv.getTime())).append("' ").append(String.valueOf(gv.getIncrement())).append("''");
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_color_1)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Shows the chart icon, then on a new line the score percentage, with a win as 1 and a draw as
     * half a point. For example, 3 wins, 2 draws and 5 losses give (3 + 1) / 10, which is "40.0%".
     */
    public static SpannableStringBuilder getPlayerPerformance(Context context, OnlinePlayer localPlayer) {
        init(context);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("p");
        ImageSpan image = new ImageSpan(chart, DynamicDrawableSpan.ALIGN_BASELINE);
        sb.setSpan(image, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        double games = localPlayer.getWins() + localPlayer.getDraws() + localPlayer.getLosses();
        // With no games this divides by zero and gives NaN, but the games > 0 check below prints
        // "0.0" then.
        double p = (localPlayer.getWins() + localPlayer.getDraws() / 2.0) / games;
        int start = sb.length();
        // String.format uses the default locale, so the decimal separator may be a comma.
        sb.append("\n").append((games > 0 ? (String.format("%.1f", (100.0 * p))) : "0.0")).append("%");
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Decodes the cached avatar bytes into a drawable. When nothing is cached, it returns the
     * shared default icon, which the init call before it has made sure exists.
     */
    public static Drawable getLocalPlayerAvatarFromCache(Context context) {
        init(context);
        byte[] bytes = CacheService.getCacheData(context, "LOCAL_PLAYER_AVATAR_IMG");
        Drawable d;
        if (bytes != null) {
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            d = new BitmapDrawable(bitmap);
        } else {
            d = defaultAvatar;
        }
        return d;
    }

    /**
     * Writes the bitmap as PNG under the same cache key the reader uses. PNG is lossless, so the
     * quality value of 100 does not change the output.
     */
    public static void saveLocalPlayerAvatarToCache(Context context, Bitmap img) {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, blob);
        CacheService.saveCacheData(context, "LOCAL_PLAYER_AVATAR_IMG", blob.toByteArray());
    }

    /**
     * Gson builds a plain PlayerImpl from the stored JSON, not an OnlinePlayer, so fields declared
     * only in OnlinePlayer are not restored. A null or empty cache value gives a new OnlinePlayer
     * with a placeholder name and country.
     */
    public static PlayerImpl getLocalPlayerFromCache(Context context) {
        String str = CacheService.getCacheStringValue(context);
        PlayerImpl pl = null;
        if (str != null && str.length() > 0) {
            Gson gson = new Gson();
            pl = gson.fromJson(str, PlayerImpl.class);
        } else {
            OnlinePlayer defaultPlayer = new OnlinePlayer("default");
            defaultPlayer.setName("Future world champ :)");
            defaultPlayer.setCountryCode("US");
            pl = defaultPlayer;
        }
        return pl;
    }

    /**
     * Stores the player as JSON in the single cache string slot that getLocalPlayerFromCache
     * reads.
     */
    public static void saveLocalPlayerToCache(Context context, OnlinePlayer pl) {
        Gson gson = new Gson();
        String str = gson.toJson(pl);
        CacheService.saveCacheStringValue(context, str);
    }

    /**
     * Creates all shared icons on the first call that runs it, with only bolt checked as the sign
     * that this is done. Most icons are 15 dp, the level arrows are 12 dp, and each one's bounds
     * are set so an ImageSpan draws it at that size. defaultAvatar gets neither a size nor bounds
     * here.
     */
    public static void init(Context context) {
        if (bolt == null) {
            bolt = new IconicFontDrawable(context, FontAwesomeIcon.BOLT, AndroidServices.getColor(R.color.beer));
            bolt.setSizeDP(15);
            bolt.setBounds(0, 0, bolt.getIntrinsicWidth(), bolt.getIntrinsicHeight());
            rocket = new IconicFontDrawable(context, FontAwesomeIcon.LIGHT_BULB, AndroidServices.getColor(R.color.exit));
            rocket.setSizeDP(15);
            rocket.setBounds(0, 0, rocket.getIntrinsicWidth(), rocket.getIntrinsicHeight());
            eye = new IconicFontDrawable(context, FontAwesomeIcon.EYE_OPEN, AndroidServices.getColor(R.color.app_color_2));
            eye.setSizeDP(15);
            eye.setBounds(0, 0, eye.getIntrinsicWidth(), eye.getIntrinsicHeight());
            chart = new IconicFontDrawable(context, FontAwesomeIcon.LINE_CHART, Color.BLACK);
            chart.setSizeDP(15);
            chart.setBounds(0, 0, chart.getIntrinsicWidth(), chart.getIntrinsicHeight());
            defaultAvatar = new IconicFontDrawable(context, FontAwesomeIcon.USER);
            standard = new IconicFontDrawable(context, FontAwesomeIcon.CLOCK, AndroidServices.PRIMARY_COLOR);
            standard.setSizeDP(15);
            // standard takes its bounds from bolt's intrinsic size rather than its own.
            standard.setBounds(0, 0, bolt.getIntrinsicWidth(), bolt.getIntrinsicHeight());
            levelUp = new IconicFontDrawable(context, FontAwesomeIcon.LEVEL_UP, AndroidServices.OK_COLOR);
            levelUp.setSizeDP(12);
            levelUp.setBounds(0, 0, levelUp.getIntrinsicWidth(), levelUp.getIntrinsicHeight());
            levelDown = new IconicFontDrawable(context, FontAwesomeIcon.LEVEL_DOWN, AndroidServices.EXIT_COLOR);
            levelDown.setSizeDP(12);
            levelDown.setBounds(0, 0, levelDown.getIntrinsicWidth(), levelDown.getIntrinsicHeight());
        }
    }

    /**
     * Calls init first, so the returned icon is never null.
     */
    public static Drawable getDefaultPlayerAvatar(Context context) {
        init(context);
        return defaultAvatar;
    }

    /**
     * Does not call init, so the icon fields must already be set by an earlier call to a method
     * that does. Unlike the other builders, it aligns the icon to the bottom of the line instead
     * of the baseline.
     */
    public static SpannableStringBuilder getTimeControlSpan(TimeCtrl timeControl) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        Rating.TYPE type = Utils.getGameType(timeControl);
        IconicFontDrawable icon = bolt;
        switch (type) {
            case BLITZ:
                icon = bolt;
                break;
            case BULLET:
                icon = rocket;
                break;
            case STANDARD:
                icon = standard;
                break;
        }
        int start = sb.length();
        sb.append("Rating:");
        int end = sb.length();
        ImageSpan image = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
        sb.setSpan(image, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
