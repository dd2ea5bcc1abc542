/*
 * Fills list rows for game invitations, with one row per Invitation held by the ArrayAdapter. Each
 * row shows the inviter's name, avatar, country flag and a line describing the game. The inviter
 * is looked up in the shared player registry by id. When a row view is recycled, the view handles
 * cached in a ViewHolder on its tag are reused.
 */
package com.renrerio.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.FlagManager;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.Utils;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;

import java.text.DateFormat;

public class InvitationsAdapter extends ArrayAdapter<Invitation> {

	/**
	 * The inflater used to turn XML into Views
	 */
	LayoutInflater mInflater;
	
	int resource = R.layout.player_head_layout_smaller;

	DateFormat[] dfs = { DateFormat.getDateTimeInstance(), DateFormat.getTimeInstance() };

	IconicFontDrawable avatarIcon;
	IconicFontDrawable actionIcon;
	
	
	ImageManager imageManager;
	/**
	 * Shared by every getView call and reassigned on each one, so it always refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;

	/**
	 * Creates a new InvitationsAdapter for displaying invitations in a ListView
	 */
	public InvitationsAdapter(Context context) {
		super(context, R.layout.player_head_layout_smaller);

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		avatarIcon = new IconicFontDrawable(context, FontAwesomeIcon.USER, AndroidServices.PRIMARY_COLOR);
		actionIcon = new IconicFontDrawable(context, FontAwesomeIcon.DOWNLOAD, AndroidServices.PRIMARY_COLOR);
		imageManager = ImageManager.create(context);		
		// Only the fallback avatar is sized here, at 50dp.
		avatarIcon.setSizeDP( 50 );
	}

	/**
	 * Populate new items in the list.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {

		View view;		
		Invitation item = this.getItem(position);

		// A fresh row gets its four child views looked up once and stored in its tag, so a
		// recycled row can skip findViewById.
		if (convertView == null) {			
			view = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.notificationNameTextView);
			holder.avatarView = (ImageView)view.findViewById(R.id.notificationAvatarImageView);
			holder.flagView = (ImageView)view.findViewById(R.id.notificationFlagImageView);
			holder.ratingText = (TextView)view.findViewById(R.id.notificationRatingLabelView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// The inviter must already be registered as an OnlinePlayer: a missing id returns null and
		// fails on the next line, and a different Player type fails the cast.
		OnlinePlayer player = (OnlinePlayer) AndroidServices.Players.findPlayerById(item.getInviter().getPlayer().getPlayerId());
		holder.nameText.setText( player.getName() );
		GameVariant gv = GameVariant.fromVariant( item.getVariant() );
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// A rated game reads as player info, a comma, the variant name and the lowercased rated
		// title. An unrated game reads as the unrated title, the game title and the variant name,
		// separated by spaces.
		if ( gv.isRated() ) {
			Rating.TYPE type = Utils.getGameType( gv.toTimeControl() );
			// Only the flag that matches the type derived from the variant's time control is true.
			// If the type is none of the three, all three flags are false.
			sb.append( PlayerUtils.getPlayerInfo(getContext(), player, type == Rating.TYPE.BLITZ, type == Rating.TYPE.BULLET, type == Rating.TYPE.STANDARD, 0L ) );
			sb.append(",").append( PlayerUtils.gameVariantToString(getContext(), gv) );
			sb.append( " " ).append( AndroidServices.getString(R.string.title_rated).toLowerCase() );
		} else {
			sb.append( AndroidServices.getString(R.string.title_unrated) ).append( " " );
			sb.append( AndroidServices.getString(R.string.title_game) ).append( " " );
			sb.append( PlayerUtils.gameVariantToString(getContext(), gv) );
		}

		
		holder.ratingText.setText( sb );

		
		// With no avatar URI, the shared default icon is shown. Otherwise ImageManager loads the
		// image into the view.
		if (player.getAvatarUri() != null) {
			imageManager.loadImage(holder.avatarView, Uri.parse(player.getAvatarUri()));
		} else
			holder.avatarView.setImageDrawable(avatarIcon);
		
		// The flag is chosen from the inviter's country code and is set on every bind, including
		// for recycled rows.
		holder.flagView.setImageDrawable(FlagManager.getFlag( getContext(), player.getCountryCode() ) );
		return view;
	}
	
	
	class ViewHolder {
		TextView nameText; 
		TextView ratingText;
		
		ImageView avatarView;
		ImageView flagView;
	}
}
