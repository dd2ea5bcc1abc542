/*
 * Lists the current player's stored games from a database cursor, one row per game. Six columns
 * map to six views in the order given to the constructor. The adapter is its own ViewBinder, so
 * setViewValue formats each of those columns itself. Some columns draw on extra columns of the
 * same row, such as the flag columns and the time control GamesService reads from the cursor. The
 * current player must be set before construction and before reloadCursor, because both query by
 * its id.
 */
package com.renrerio.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Result;
import com.renrerio.services.GamesService;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.Utils;
import com.google.android.gms.common.images.ImageManager;

public class MyGamesCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	Context context;
	ImageManager imageManager;
	
	public MyGamesCursorAdapter(Context context) {
		// The from-column and to-view arrays pair by index, for example "result" fills
		// resultTextView. Flags 0 turns off automatic requery, so fresh data arrives only through
		// reloadCursor.
		super(context, 
				R.layout.dialog_my_games_listl_view_cell_new, 
				GamesService.listGames( AndroidServices.Players.getCurrentPlayer().getId() ),
				new String[]{ "white_player_name",  
									"black_player_name", 
									"result",
									"create_time", 
									"white_rating", 
									"black_rating"
				}, 
				new int[]{ R.id.wpNameTextView, 
						   R.id.bpNameView, 
						   R.id.resultTextView, 
						   R.id.infoTextView, 
						   R.id.whiteRatingView, 
						   R.id.blackRatingView
				}, 
				0);
		
		this.context = context;
		imageManager = ImageManager.create( context );
		// Without this call the base class would bind the raw column text, and the formatting
		// below would not run.
		setViewBinder( this );
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;
		// Each branch matches one mapped column name and returns true so the base class skips its
		// default binding; any other column returns false.
		if ( cursor.getColumnName(columnIndex).equals( "create_time" ) ) {
			((TextView)view).setText( Utils.formatCursorDate( cursor.getString( columnIndex ) , view.getContext()));
			// The rating views also read white_flag and black_flag, so the query must return those
			// columns even though they are not mapped; getColumnIndex returns -1 for a missing
			// column and the read then fails.
			result = true;
		} else if ( cursor.getColumnName(columnIndex).equals( "white_rating" ) ) {
			((TextView)view).setText(  PlayerUtils.getPlayerRatingChangeFirst( context , cursor.getInt( cursor.getColumnIndex( "white_rating" ) ), 
													GamesService.getPlayerRatingChange( Color.WHITE , cursor ), GamesService.toTimeControl( cursor )  )
												.append( " " )
												.append( PlayerUtils.getPlayerFlag(context, cursor.getString(  cursor.getColumnIndex( "white_flag" ) ) )) );
			// The white side shows the rating change before its flag, while the black branch below
			// mirrors this with the flag first.
			result = true;
		} else if ( cursor.getColumnName(columnIndex).equals( "black_rating" ) ) {
			((TextView)view).setText( PlayerUtils.getPlayerFlag(context, cursor.getString(  cursor.getColumnIndex( "black_flag" ) ) )
												.append( " " )
												.append( PlayerUtils.getPlayerRating( context, cursor.getInt( cursor.getColumnIndex( "black_rating" ) ), 
												GamesService.getPlayerRatingChange( Color.BLACK , cursor ), GamesService.toTimeControl( cursor ), false ) ) );
			result = true;
		} else if ( cursor.getColumnName(columnIndex).equals( "result" ) ) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append( Result.VALUE.fromString( cursor.getString( cursor.getColumnIndex( "result" ) ) ).toString() );
			// The result text and the time-control span sit on two lines in one view.
			sb.append( "\n").append( PlayerUtils.getTimeControlSpan( GamesService.toTimeControl( cursor ) ) );			
			
			((TextView)view).setText( sb );
			result = true;
		} else if ( cursor.getColumnName(columnIndex).equals( "white_player_name" ) ) {
			((TextView)view).setText( cursor.getString(  cursor.getColumnIndex( "white_player_name" ) ) );
			result = true;
		} else if ( cursor.getColumnName(columnIndex).equals( "black_player_name" ) ) {
			((TextView)view).setText( cursor.getString(  cursor.getColumnIndex( "black_player_name" ) ) );
			result = true;
		}
		return result;
	}
	
	/**
	 * Reload cursor
	 */
	public void reloadCursor() {
		// changeCursor closes the previous cursor, so no caller should keep using the old one.
		changeCursor( GamesService.listGames( AndroidServices.Players.getCurrentPlayer().getId() ) );
		notifyDataSetChanged();
	}
}
