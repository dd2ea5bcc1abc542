/*
 * Image view that fits icon-font drawables to its own size and can show a blinking icon. On the
 * first layout where an IconicFontDrawable is set, it sizes that drawable to the largest square
 * that fits inside the view after an 18 dp margin on every side, then sets init so later layouts
 * leave it alone. It does the same for each IconicFontDrawable frame of an AnimationDrawable.
 * setAnimation builds a looping animation with one frame per color of one icon, and startAnimation
 * and stopAnimation run it from the first frame. The background is made fully transparent.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.renrerio.util.Icon;
import com.renrerio.util.IconicFontDrawable;

public class CustomImageView extends ImageView {
    /**
     * Set true once a drawable has been sized in onLayout, and never reset here. A drawable set
     * later, for example by setAnimation, is not resized unless a caller sets this back to false
     * before the next layout.
     */
    public boolean init = false;

    private boolean switchable;

    public CustomImageView(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Converts 18 dp to pixels with the screen density. For example, at density 2.0 this gives 36
     * px, used as the margin on each side.
     */
    private int getPxSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Drawable drawable = getDrawable();

        int margin = getPxSize();

        // Takes the smaller of the inner width and height so the icon stays square. For example, a
        // 200x120 px view with a 36 px margin gives min(128, 48) = 48 px.
        if (!init && drawable != null && drawable instanceof IconicFontDrawable) {
            int size = Math.min(getWidth() - margin * 2, getHeight() - margin * 2);

            ((IconicFontDrawable) drawable).setIntrinsicWidth(size);
            ((IconicFontDrawable) drawable).setIntrinsicHeight(size);

            // ImageView ignores setImageDrawable with the drawable it already holds, so clearing
            // it first makes the view re-read the new intrinsic size.
            setImageDrawable(null);
            setImageDrawable(drawable);

            init = true;

        } else if (!init && drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;

            int size = Math.min(getWidth() - margin * 2, getHeight() - margin * 2);

            // Only IconicFontDrawable frames are resized; frames of any other type keep their
            // size.
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {

                Drawable dr = animationDrawable.getFrame(i);

                if (dr instanceof IconicFontDrawable) {
                    ((IconicFontDrawable) dr).setIntrinsicWidth(size);
                    ((IconicFontDrawable) dr).setIntrinsicHeight(size);
                }
            }

            setImageDrawable(null);
            setImageDrawable(drawable);

            init = true;
        }
    }

    public void setAnimation(Icon icon, int[] colors) {

        // Uses 400 ms per frame by default.
        setAnimation(icon, colors, 400);
    }

    public void setAnimation(Icon icon, int[] colors, int delay) {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Not one-shot, so the frames repeat until stopAnimation is called.
        animationDrawable.setOneShot(false);

        // Adds one frame per color, all drawing the same icon. Two colors make the icon blink
        // between them every 400 ms by default.
        for (int color : colors) {

            IconicFontDrawable dr = new IconicFontDrawable(this.getContext(), icon, color);

            animationDrawable.addFrame(dr, delay);
        }

        // Shows the first color even before the animation starts.
        animationDrawable.selectDrawable(0);

        setImageDrawable(animationDrawable);
    }

    public void startAnimation() {

        Drawable drawable = getDrawable();

        // Rewinds to the first frame before starting, so each start begins on the first color.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).selectDrawable(0);
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopAnimation() {

        Drawable drawable = getDrawable();

        // Stops and then rewinds, so the resting icon always shows the first color.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }
}
