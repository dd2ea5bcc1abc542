/*
 * Wraps a PopupWindow around one content view, kept in parent, that sizes itself to its content,
 * takes no focus and closes on outside touches. Subclasses and callers reach that view and the
 * Context through the public fields. Each show call attaches a slide-in animation to the content
 * view, and dismiss attaches a slide-out. showAtLocation does not show at once: it polls with the
 * shared Handler until the anchor view has a window token and then calls the platform method.
 */
package com.renrerio.ui.popups;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.renrerio.R;
import com.renrerio.util.Utils;

public class AppPopupWindow extends PopupWindow {

    public View parent;
    public Context context;
    public Handler handler;
    int runCount = 0;

    public AppPopupWindow(Context context, View view){
        this.context = context;
        this.parent = view;
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        // An empty BitmapDrawable background is set because, on older Android versions, a
        // PopupWindow needs a background before outside touches will dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        //Close Popup Window if Touched outside view
        setOutsideTouchable(true);
        setPopupAnimation(R.anim.abc_slide_in_top);

        handler = new Handler();
    }

    public AppPopupWindow(Context context){
        // Used when no content view is given; the popup then starts from the
        // default_menu_background layout, which AppPopupMenu fills with rows.
        this(context, ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.default_menu_background, null));
    }

    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y){
        setPopupAnimation(R.anim.abc_slide_in_top);
        // The delay grows by 100 ms per retry, so checks run at 0, 100, 300, 600 ms and so on.
        // After 20 failed checks, the next call at 21000 ms resets the counter and the popup is
        // never shown.
        runAfterWindowTokenIsSet(parent, 100,  new Runnable() {
            public void run() {
                AppPopupWindow.super.showAtLocation(parent, gravity, x, y);
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff){
        setPopupAnimation(R.anim.abc_slide_in_top);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void dismiss(){
        // Does nothing when the popup is not showing, so repeated dismiss calls have no effect.
        if(this.isShowing()){
            setPopupAnimation(R.anim.abc_slide_out_bottom);
            super.dismiss();
        }
    }

    public void setPopupAnimation(int res){
        // The animation is loaded again on every call and attached to the content view, replacing
        // the previous one.
        this.parent.setAnimation(AnimationUtils.loadAnimation(this.context, res));
    }

    /**
     * Gives the content view's rectangle in screen coordinates; before the view is laid out, its
     * width and height are 0 and the rectangle is empty.
     */
    public Rect getBounds(){
        int location[] = new int[2];
        parent.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + parent.getWidth(), location[1] + parent.getHeight());
    }

    public void showInWindowCenter(View rootView){
        this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
    public void showInWindowTop(final View rootView){
        Handler handler = new Handler();
        // Waits 300 ms, then shows the popup at the top, 40 dp down; the show then still waits for
        // the window token as well.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAtLocation(rootView, Gravity.TOP, 0, Utils.dpToPixels(context, 40));
            }
        }, 300);

    }
    public void refresh(){
        this.parent.invalidate();
    }

    // Retries with a growing delay until the view is attached to a window, giving up after 20 attempts.
    private void runAfterWindowTokenIsSet(final View parent, final int delay, final Runnable run ) {
        if(this.runCount == 20){
            this.runCount = 0;
        }else{
            if (parent.getWindowToken() == null) {
                this.runCount++;
                handler.postDelayed(new Runnable(){
                    public void run(){ runAfterWindowTokenIsSet(parent, delay+100, run); }}, delay);
            }
            else {
                System.out.println("run after :"+this.runCount);
                run.run();
                this.runCount = 0;
            }
        }


    }

}
