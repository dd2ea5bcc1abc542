/*
 * Binds online players to list rows and supplies the matching sort order. Each row shows a flag
 * and name, a rating line, a last-seen time and an avatar loaded by ImageManager. The shared
 * PlayersSorter's sortBy decides both which rating getView shows and which comparator
 * getComparator returns. After sortBy changes, the list therefore needs a new comparator and a
 * redraw to stay consistent.
 */
package com.renrerio.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.game.Rating;
import com.renrerio.ui.views.AvatarImageView;
import com.renrerio.util.PlayerUtils;
import com.google.android.gms.common.images.ImageManager;

import java.util.Comparator;

public class PlayersAdapter extends ArrayAdapter<PlayersAdapterItem> {

    /**
     * Created once per adapter and reused for every row's avatar load.
     */
    ImageManager imageManager;

    /**
     * Public so the owning screen can change sortBy; getView and getComparator read it on each
     * call.
     */
    public PlayersSorter playersSorter;
    int resource;

    LayoutInflater mInflater;

    public PlayersAdapter(Activity context, int resource) {
        super(context, resource);

        this.resource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageManager = ImageManager.create(context);
        playersSorter = new PlayersSorter(context);
    }

    /**
     * Reuses convertView when the list offers one and inflates the layout resource only otherwise;
     * every field of the row is then rewritten, so nothing from a recycled player survives.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        if (convertView == null) {
            row = mInflater.inflate(resource, parent, false);
        } else {
            row = convertView;
        }

        TextView details = (TextView) row.findViewById(R.id.playerDetailsView);
        AvatarImageView avatar = (AvatarImageView) row.findViewById(R.id.avatarImageView);
        TextView time = (TextView) row.findViewById(R.id.timeTextView);
        TextView rating = (TextView) row.findViewById(R.id.playerRatingView);

        PlayersAdapterItem item = getItem(position);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(PlayerUtils.getPlayerFlag(getContext(), item.player.getCountryCode()));
        sb.append(" ").append(item.player.getName());

        details.setText(sb);

        // The blitz rating is shown for TIME and NAME sorts as well as BLITZ, so exactly one of
        // the three flags is true for any sortBy value.
        boolean showBlitz = playersSorter.sortBy == PlayersSorter.BY.BLITZ || playersSorter.sortBy == PlayersSorter.BY.TIME || playersSorter.sortBy == PlayersSorter.BY.NAME;
        boolean showBullet = playersSorter.sortBy == PlayersSorter.BY.BULLET;
        boolean showStandard = playersSorter.sortBy == PlayersSorter.BY.STANDARD;

        rating.setText(PlayerUtils.getPlayerInfo(getContext(), item.player, showBlitz, showBullet, showStandard, 0));

        time.setText(PlayerUtils.timestampToString(item.lastSeenTimestamp, getContext()));

        if (item.player.getAvatarUri() != null) {
            imageManager.loadImage(avatar, Uri.parse(item.player.getAvatarUri()));
        } else {
            // Clearing the image stops a recycled row from keeping the previous player's avatar.
            avatar.setImageDrawable(null);
        }

        return row;
    }

    /**
     * Builds a new comparator for the sortBy value at the time of the call; later changes to
     * sortBy do not alter a comparator already returned.
     */
    public Comparator<PlayersAdapterItem> getComparator() {

        switch (playersSorter.sortBy) {
            case BLITZ:
                return new Comparator<PlayersAdapterItem>() {
                    @Override
                    public int compare(PlayersAdapterItem lhs, PlayersAdapterItem rhs) {
                        // Compares rhs to lhs, so higher ratings come first: a player rated 1800
                        // sorts before one rated 1500. The bullet and standard cases follow the
                        // same pattern.
                        return Integer.valueOf(rhs.player.getRating(Rating.TYPE.BLITZ).getValue()).compareTo(Integer.valueOf(lhs.player.getRating(Rating.TYPE.BLITZ).getValue()));
                    }
                };
            case BULLET:
                return new Comparator<PlayersAdapterItem>() {
                    @Override
                    public int compare(PlayersAdapterItem lhs, PlayersAdapterItem rhs) {
                        return Integer.valueOf(rhs.player.getRating(Rating.TYPE.BULLET).getValue()).compareTo(Integer.valueOf(lhs.player.getRating(Rating.TYPE.BULLET).getValue()));
                    }
                };
            case STANDARD:
                return new Comparator<PlayersAdapterItem>() {
                    @Override
                    public int compare(PlayersAdapterItem lhs, PlayersAdapterItem rhs) {
                        return Integer.valueOf(rhs.player.getRating(Rating.TYPE.STANDARD).getValue()).compareTo(Integer.valueOf(lhs.player.getRating(Rating.TYPE.STANDARD).getValue()));
                    }
                };
            case NAME:
                return new Comparator<PlayersAdapterItem>() {
                    @Override
                    public int compare(PlayersAdapterItem lhs, PlayersAdapterItem rhs) {
                        // Ascending and case-insensitive because both names are lowercased, so
                        // "alice" sorts before "Bob".
                        return lhs.player.getName().toLowerCase().compareTo(rhs.player.getName().toLowerCase());
                    }
                };
            // Reached for TIME: the most recently seen player comes first, since rhs's timestamp
            // is compared to lhs's.
            default:
                return new Comparator<PlayersAdapterItem>() {
                    public int compare(PlayersAdapterItem lhs, PlayersAdapterItem rhs) {
                        return rhs.lastSeenTimestamp.compareTo(lhs.lastSeenTimestamp);
                    }
                };
        }

    }
}
