/*
 * Keeps the views of one menu row so the caller can change its icon or label after it is built;
 * each setter updates the view and then invalidates the whole row so it redraws.
 */
package com.renrerio.ui.popups;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.renrerio.ui.views.CustomImageView;

public class AppPopupMenuItem {

    View parent;
    CustomImageView iconView;
    TextView textView;

    public AppPopupMenuItem(View parent, CustomImageView iconView, TextView textView) {
        this.parent = parent;
        this.iconView = iconView;
        this.textView = textView;
    }

    public void setIcon(Drawable icon){
        this.iconView.setImageDrawable(icon);
        parent.invalidate();
    }

    public void setText(CharSequence sequence){
        this.textView.setText(sequence);
        parent.invalidate();
    }
}
