package com.renrerio.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's asset fonts. Each one is read from assets on first use and kept for the process.
 */
public class TypefaceManager {

	public enum IconicTypeface {

		FONT_AWESOME("fonts/fontawesome.ttf"),
		CHESS_PIECES("fonts/chess_pieces.ttf"),
		CHESS_CLOCK("fonts/chess_clock.ttf"),
		CHESS_NOTATION("fonts/chess_notation.ttf"),
		FONT_SMILEYS("fonts/smileys.ttf");

		private final String assetPath;
		private Typeface typeface;

		private IconicTypeface(String assetPath) {
			this.assetPath = assetPath;
		}

		public Typeface getTypeface(Context context) {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			}
			return typeface;
		}
	}
}
