package com.renrerio.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.TypefaceManager;
import com.google.android.gms.common.images.ImageManager;

public class ChatMessagesAdapter extends ArrayAdapter<ChatMessage> {

	/**
	 * Code points of the smiley font glyphs
	 */
	final int[] codes = new int[]{
			57386,
			57344,
			57394,
			57396,
			57410,
			57428,
			57434
	};
	
	
	/**
	 * The inflater used to turn XML into Views
	 */
	LayoutInflater mInflater;
	/**
	 * the drawable shown when a player has no avatar
	 */
	IconicFontDrawable avatarIcon;

	/**
	 * The Resource used to generate our views
	 */
	int resource = R.layout.chat_user_cell_layout;
	float defaultFontSize;
	int defaultTextColor;

	ImageManager imageManager;

	/**
	 * Creates a new ChatMessagesAdapter for displaying chat messages in a ListView
	 * 
	 * @param context
	 */
	public ChatMessagesAdapter(Context context) {
		super(context, R.layout.chat_user_cell_layout);

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Icons bound to the rows.
		avatarIcon = new IconicFontDrawable(context, FontAwesomeIcon.USER,AndroidServices.PRIMARY_COLOR);
		// Avatar placeholder is 20dp.
		avatarIcon.setSizeDP(20);
		imageManager = ImageManager.create(context);
	}

	/**
	 * Populate new items in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ChatMessage item = this.getItem(position);

		// Rows are recycled; a new view is inflated only when the list has none to reuse.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		TextView nameText = (TextView) view
				.findViewById(R.id.chatUserCellTextView);
		ImageView avatarView = (ImageView) view
				.findViewById(R.id.chatUserCellAvatarView);
		// The smiley font is set on every bind so that glyph-only messages render as icons.
		nameText.setTypeface( TypefaceManager.IconicTypeface.FONT_SMILEYS.getTypeface( getContext() ) );
		this.defaultTextColor = nameText.getCurrentTextColor();
		this.defaultFontSize = nameText.getTextSize();
		
		// A message counts as a smiley only when it is exactly one glyph, with no other text.
		if ( isSmile( item.message ) ) {
			// setTextSize(float) takes scaled pixels, so smileys render larger than text messages.
			nameText.setTextSize( 20 );
			nameText.setTextColor(AndroidServices.getColor(R.color.beer));
		} else {
			nameText.setTextSize( 15 );
			nameText.setTextColor( AndroidServices.getColor(R.color.black));
		}
		
		nameText.setText( item.message );

		// item.player must be non-null. Without an avatar URI, the shared avatarIcon drawable is
		// shown.
		if (item.player.getAvatarUri() != null) {
			// ImageManager loads the image asynchronously into the recycled view.
			imageManager.loadImage(avatarView, Uri.parse(item.player.getAvatarUri()));
		} else
			avatarView.setImageDrawable(avatarIcon);

		return view;

	}
	
	/**
	 * Throws on a null value. A message that is exactly one of the codes is a smiley.
	 */
	private boolean isSmile( String value ) {
		// Each of these code points is below 65536, so toChars returns a single char.
		return value.equals( String.valueOf( Character.toChars( codes[0] ) ) ) ||
			   value.equals( String.valueOf( Character.toChars( codes[1] ) ) ) || 
			   value.equals( String.valueOf( Character.toChars( codes[2] ) ) ) ||
			   value.equals( String.valueOf( Character.toChars( codes[3] ) ) ) ||
			   value.equals( String.valueOf( Character.toChars( codes[4] ) ) ) ||
			   value.equals( String.valueOf( Character.toChars( codes[5] ) ) ) ||
			   value.equals( String.valueOf( Character.toChars( codes[6] ) ) );
	}

}
