package com.renrerio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one icon glyph in one color, scaled to fit and centred in the drawable's bounds. The size
 * set here is only the intrinsic size that views read.
 */
public class IconicFontDrawable extends Drawable {

	private static final int DEFAULT_SIZE_DP = 24;
	private static final int ICON_PADDING_DP = 2;

	private final char[] glyph;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect glyphBounds = new Rect();
	private final float density;

	private int intrinsicWidth;
	private int intrinsicHeight;
	private int padding;

	public IconicFontDrawable(Context context, Icon icon) {
		this(context, icon, Color.BLACK);
	}

	public IconicFontDrawable(Context context, Icon icon, int color) {
		glyph = new char[] {(char) icon.getIconUtfValue()};
		density = context.getResources().getDisplayMetrics().density;
		paint.setTypeface(icon.getIconicTypeface().getTypeface(context));
		paint.setColor(color);
		setSizeDP(DEFAULT_SIZE_DP);
	}

	/**
	 * Sets both intrinsic dimensions, e.g. 40 dp gives 120 px at density 3.
	 */
	public void setSizeDP(int dp) {
		intrinsicWidth = intrinsicHeight = Math.round(dp * density);
	}

	public void setIntrinsicWidth(int px) {
		intrinsicWidth = px;
	}

	public void setIntrinsicHeight(int px) {
		intrinsicHeight = px;
	}

	/**
	 * Keeps the glyph 2 dp away from every edge of the bounds.
	 */
	public void setIconPadding() {
		padding = Math.round(ICON_PADDING_DP * density);
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int width = bounds.width() - 2 * padding;
		int height = bounds.height() - 2 * padding;
		if (width <= 0 || height <= 0) {
			return;
		}
		// Measured at the box size first, then rescaled so the glyph's ink fits the box exactly.
		float size = Math.min(width, height);
		paint.setTextSize(size);
		paint.getTextBounds(glyph, 0, 1, glyphBounds);
		if (glyphBounds.width() > 0 && glyphBounds.height() > 0) {
			paint.setTextSize(size * Math.min((float) width / glyphBounds.width(), (float) height / glyphBounds.height()));
			paint.getTextBounds(glyph, 0, 1, glyphBounds);
		}
		canvas.drawText(glyph, 0, 1, bounds.exactCenterX() - glyphBounds.exactCenterX(),
				bounds.exactCenterY() - glyphBounds.exactCenterY(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
