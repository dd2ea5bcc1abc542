package com.renrerio.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Simple FragmentActivity to hold the main {@link #goFullScreen()} methods.
 */
@SuppressLint("Registered")
public class ImmersiveModeFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupMainWindowDisplayMode();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplied on resume because the system may bring back the bars while the activity is in
		// the background.
		goFullScreen();
	}


	/**
	 * detects when the window focus changes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		goFullScreen();
	}

	/**
	 * Goes full screen and re-applies it whenever the system UI visibility changes.
	 */
	@SuppressLint("InlinedApi")
	private void setupMainWindowDisplayMode() {
		// goFullScreen returns the decor view so the listener can be attached to the same view.
		View decorView = goFullScreen();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Whenever the bars become visible again, they are hidden once more.
				goFullScreen();
			}
		});
	}

	/**
	 * This snippet hides the system bars.
	 */
	@SuppressLint("InlinedApi")
	public View goFullScreen() {
		// On KITKAT and later a combined set of flags is applied. Older versions get only the
		// single flag.
		View decorView = this.getWindow().getDecorView();
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				: View.SYSTEM_UI_FLAG_FULLSCREEN);
		return decorView;
	}
}
