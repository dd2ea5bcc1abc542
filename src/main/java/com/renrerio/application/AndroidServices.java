/*
 * Holds process-wide static Android resources: a sound pool with four loaded sound ids, three
 * colors, two default avatar drawables, a chess typeface and the application Context. Loading the
 * class installs the player and log services into the inherited Services statics. initContext does
 * its setup on the first call only, and it must run before getColor or getString, because both
 * read Context.
 */
package com.renrerio.application;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.renrerio.R;
import com.renrerio.services.GamesService;
import com.renrerio.services.LogService;
import com.renrerio.services.impl.LogServiceImpl;
import com.renrerio.services.LogsFactory;
import com.renrerio.services.Services;
import com.renrerio.services.impl.PlayersServiceImpl;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.TypefaceManager;

import java.io.IOException;

public class AndroidServices extends Services {
	public static SoundPool Sounds;
	public static int MOVE_SOUND_ID;
	public static int ALERT_SOUND_ID;
	public static int CAPTURE_SOUND_ID;
	public static int CASTLE_SOUND_ID;
	public static Typeface CHESS_FONT;
	public static Drawable DEFAULT_AVATAR;
	public static Drawable DEFAULT_SMALL_AVATAR;
	public static int PRIMARY_COLOR;
	public static int EXIT_COLOR;
	public static int OK_COLOR;
	public static Context Context;
	
	static {
		// This runs when the class loads, so Players and Logs are set before any initContext call.
		AndroidServices.Players = new PlayersServiceImpl();
		AndroidServices.Logs = new LogsFactory() {
			public LogService createLog(final String tag) {
				return new LogServiceImpl(tag);
			}
		};
	}

	public static void initContext(final Context context) {
		// Later calls with another Context are ignored, so sounds and drawables are loaded once
		// per process.
		if (Context == null) {
			Context = context;
			// API 21 and up builds the pool with sonification audio attributes; older devices use
			// the older constructor with up to 4 streams on the notification stream.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				AudioAttributes attr = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
				Sounds = new SoundPool.Builder().setAudioAttributes(attr).build();
			}else {
				Sounds = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
			}
			
			GamesService.initDbHelper(context);
			
			// If any asset fails to open, every step after it is skipped. The later sound ids then
			// stay 0, and colors, avatars and CHESS_FONT stay unset. Context is already assigned,
			// so a second initContext call will not retry.
			try {
				MOVE_SOUND_ID = Sounds.load(context.getResources().getAssets().openFd("sounds/move.wav"), 1);
				ALERT_SOUND_ID = Sounds.load(context.getResources().getAssets().openFd("sounds/alert.wav"), 1);
				CAPTURE_SOUND_ID = Sounds.load(context.getResources().getAssets().openFd("sounds/capture.wav"), 1);
				CASTLE_SOUND_ID = Sounds.load(context.getResources().getAssets().openFd("sounds/castle.wav"), 1);
				// getColor works here only because Context was assigned at the top of this block.
				PRIMARY_COLOR = getColor(R.color.app_color_1);
				EXIT_COLOR = getColor(R.color.exit);
				OK_COLOR = getColor(R.color.green);
				
				// Each avatar's bounds are set to its intrinsic size: 50dp for the normal one,
				// 35dp for the small one. This lets the drawable be drawn without further sizing.
				IconicFontDrawable iconDrawable = new IconicFontDrawable(context, FontAwesomeIcon.USER, PRIMARY_COLOR);
		        iconDrawable.setSizeDP(50);
		        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		        DEFAULT_AVATAR = iconDrawable;
		        
		        IconicFontDrawable iconDrawableSmall = new IconicFontDrawable(context, FontAwesomeIcon.USER, PRIMARY_COLOR);
		        iconDrawableSmall.setSizeDP(35);
		        iconDrawableSmall.setBounds(0, 0, iconDrawableSmall.getIntrinsicWidth(), iconDrawableSmall.getIntrinsicHeight());
		        DEFAULT_SMALL_AVATAR = iconDrawableSmall;
		        
		        CHESS_FONT = TypefaceManager.IconicTypeface.CHESS_NOTATION.getTypeface(context);
		        
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getColor(int code) {
		// From API 23 the overload with a null theme is used; older versions use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Context.getResources().getColor(code, null);
		} else {
			return Context.getResources().getColor(code);
		}
	}

	public static String getString(int code) {
		return Context.getResources().getString(code);
	}

}
