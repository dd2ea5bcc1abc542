/*
 * Shows an image with a red circular count badge near its top-right corner whenever count is above
 * zero. setCount stores the number and requests a redraw. onDraw first draws the image through the
 * superclass, then draws the circle and the centred digits over it. The tab-selected flag is only
 * stored and returned; onDraw never reads it.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class NotificationImageView extends ImageView {

    private Paint paint;
    private boolean tabSelected;
    private Paint circlePaint;
    /**
     * Package-private, so code in this package can set it without triggering a redraw. Zero or a
     * negative value draws no badge.
     */
    int count;
    private Rect bounds;

    public NotificationImageView(Context context) {
        super(context);
        init();
    }

    public NotificationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.WHITE);
        // Converts 12 sp to pixels for this screen, so the digits follow the device's density and
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getContext().getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#ffff0000"));
        circlePaint.setAntiAlias(true);
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            String countString = String.valueOf(count);
            int width = getWidth();
            // The measured range 0..1 covers one character of the sample text, so the badge size
            // does not depend on count.
            paint.getTextBounds("99", 0, 1, bounds);
            // Circle centre: with a 100 px wide view and a 7x9 px glyph, x = 100 - 7 - 11 = 82 and
            // y = 5 + 9 = 14, and the radius is 7 + 11 = 18.
            float x = width - bounds.width() - 11;
            float y = 5 + bounds.height();
            canvas.drawCircle(x, y, bounds.width() + 11, circlePaint);
            // Centre alignment from init puts the text's middle on x. Moving the baseline down by
            // half the glyph height (9 / 2 = 4 in integer division) centres the digits vertically
            // in the circle.
            canvas.drawText(countString, x, y + bounds.height() / 2, paint);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }
}
