/*
 * Provides an image button with a transparent background, optional color-cycling animation and
 * one-time icon sizing. On its first layout with an IconicFontDrawable, or an AnimationDrawable
 * holding such frames, it sizes the icon to fit within an 8 dp margin on each side. setAnimation
 * builds an AnimationDrawable with one frame per color, left stopped. startAnimation,
 * stopAnimation and switchAnimation drive it. If the button is switchable, a click toggles it on
 * and off.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.renrerio.util.Icon;
import com.renrerio.util.IconicFontDrawable;

public class CustomImageButton extends ImageButton {

    private boolean switchable;
    public boolean init = false;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        installListener();
        setBackgroundColor(Color.parseColor("#00000000"));

    }

    private int getPxSize(){
        // Converts 8 dp to pixels with the current display density; at density 2 this gives 16.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        if(!init && drawable != null &&  drawable instanceof IconicFontDrawable){
            int pxSize = getPxSize();
            // The icon becomes a square the size of the smaller side minus the margin on both
            // sides; with a 100x80 button at density 2, that is min(68, 48) = 48 px.
            int x = Math.min(getWidth() - pxSize * 2, getHeight() - pxSize * 2);
            ((IconicFontDrawable)drawable).setIntrinsicWidth(x);
            ((IconicFontDrawable)drawable).setIntrinsicHeight(x);
            // ImageView ignores setting the drawable it already holds, so clearing it first makes
            // the view reread the new intrinsic size.
            setImageDrawable(null);
            setImageDrawable(drawable);
            // Sizing happens only once, so only the drawable present at the first qualifying
            // layout is resized.
            init = true;
        }else if(!init && drawable != null && drawable instanceof AnimationDrawable){
            int pxSize = getPxSize();
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;

            int x =  Math.min(getWidth() - pxSize * 2, getHeight() - pxSize * 2);
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable frame = animationDrawable.getFrame(i);
                if(frame instanceof IconicFontDrawable){
                    ((IconicFontDrawable)frame).setIntrinsicWidth(x);
                    ((IconicFontDrawable)frame).setIntrinsicHeight(x);
                }
            }
            setImageDrawable(null);
            setImageDrawable(drawable);
            init = true;
        }


    }

    public void setAnimation(Icon icon, int[] colors){
        this.setAnimation(icon, colors, 400);
    }

    /**
     * Each color becomes one frame shown for the given number of milliseconds, looping; three
     * colors at 400 ms make a 1200 ms cycle. The animation stays stopped until startAnimation
     * runs.
     */
    public void setAnimation(Icon icon, int[] colors, int duration){
        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false);

        for (int color : colors) {
            IconicFontDrawable frame = new IconicFontDrawable(getContext(), icon, color);
            anim.addFrame(frame, duration);
        }
        anim.stop();
        setImageDrawable(anim);
    }

    public void startAnimation(){
        Drawable d = getDrawable();
        if (d != null && d instanceof AnimationDrawable){
            ((AnimationDrawable)d).start();
        }
    }

    public void stopAnimation(){
        Drawable d = getDrawable();
        if (d != null && d instanceof AnimationDrawable){
            ((AnimationDrawable)d).selectDrawable(0);
            ((AnimationDrawable)d).stop();
        }
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }

    private void installListener(){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable d = getDrawable();
                // Clicks toggle the animation only for switchable buttons showing an
                // AnimationDrawable; stopping also returns to the first frame.
                if (d != null && d instanceof AnimationDrawable && switchable){
                    if(((AnimationDrawable)d).isRunning()){
                        ((AnimationDrawable)d).stop();
                        ((AnimationDrawable)d).selectDrawable(0);
                    }else{
                        ((AnimationDrawable)d).start();
                    }

                }
            }
        });
    }

    /**
     * Stops the animation and shows the frame at index, which must be below the number of colors
     * given to setAnimation.
     */
    public void switchAnimation(int index){
        Drawable d = getDrawable();
        if (d != null && d instanceof AnimationDrawable){
            ((AnimationDrawable)d).stop();
            ((AnimationDrawable)d).selectDrawable(index);
        }
    }
}
