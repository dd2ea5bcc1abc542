/*
 * Holds the current player sort mode and prebuilt on and off icons for each mode, so a screen can
 * show which sort is active. The constructor builds all ten icons once and starts in TIME mode.
 * Each getter then picks the on or off icon by comparing sortBy, so after sortBy changes the icons
 * must be fetched again.
 */
package com.renrerio.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

public class PlayersSorter {

    public enum BY {BLITZ, BULLET, STANDARD, NAME, TIME}

    public BY sortBy;

    /**
     * On icons use a highlight colour (beer, primary_red or green), while every off icon uses
     * app_color_1.
     */
    public Drawable sortBlitzIconOn;
    public Drawable sortBulletIconOn;
    public Drawable sortStandardIconOn;
    public Drawable sortNameIconOn;
    public Drawable sortTimeIconOn;

    public Drawable sortBlitzIconOff;
    public Drawable sortBulletIconOff;
    public Drawable sortStandardIconOff;
    public Drawable sortNameIconOff;
    public Drawable sortTimeIconOff;

    public PlayersSorter(Context context) {
        sortBlitzIconOn = getIcon(context, FontAwesomeIcon.BOLT, R.color.beer);
        sortBlitzIconOff = getIcon(context, FontAwesomeIcon.BOLT, R.color.app_color_1);

        sortBulletIconOn = getIcon(context, FontAwesomeIcon.LIGHT_BULB, R.color.primary_red);
        sortBulletIconOff = getIcon(context, FontAwesomeIcon.LIGHT_BULB, R.color.app_color_1);

        sortStandardIconOn = getIcon(context, FontAwesomeIcon.CLOCK, R.color.green);
        sortStandardIconOff = getIcon(context, FontAwesomeIcon.CLOCK, R.color.app_color_1);

        sortNameIconOn = getIcon(context, FontAwesomeIcon.USER, R.color.green);
        sortNameIconOff = getIcon(context, FontAwesomeIcon.USER, R.color.app_color_1);

        sortTimeIconOn = getIcon(context, FontAwesomeIcon.HISTORY, R.color.green);
        sortTimeIconOff = getIcon(context, FontAwesomeIcon.HISTORY, R.color.app_color_1);

        sortBy = BY.TIME;
    }

    /**
     * Sizes the glyph to 15 dp and sets its bounds to its intrinsic size, so the drawable has a
     * usable size even where no view assigns bounds.
     */
    private Drawable getIcon(Context context, FontAwesomeIcon icon, int color) {
        IconicFontDrawable d = new IconicFontDrawable(context, icon, AndroidServices.getColor(color));
        d.setSizeDP(15);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public Drawable getBlitzIcon() {
        // Lit for TIME as well as BLITZ, so under the default TIME mode both this icon and the
        // time icon show as on.
        return (sortBy == BY.BLITZ || sortBy == BY.TIME) ? sortBlitzIconOn : sortBlitzIconOff;
    }

    public Drawable getBulletIcon() {
        return (sortBy == BY.BULLET) ? sortBulletIconOn : sortBulletIconOff;
    }

    public Drawable getStandardIcon() {
        return (sortBy == BY.STANDARD) ? sortStandardIconOn : sortStandardIconOff;
    }

    public Drawable getNameIcon() {
        return (sortBy == BY.NAME) ? sortNameIconOn : sortNameIconOff;
    }

    public Drawable getTimeIcon() {
        return (sortBy == BY.TIME) ? sortTimeIconOn : sortTimeIconOff;
    }
}
