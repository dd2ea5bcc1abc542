/*
 * Shows an avatar image and substitutes the shared DEFAULT_SMALL_AVATAR whenever a null drawable
 * is set. It skips setting the default again if it is already displayed.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrerio.application.AndroidServices;

public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable){

        if(drawable == null){
            if(getDrawable() != AndroidServices.DEFAULT_SMALL_AVATAR){
                super.setImageDrawable(AndroidServices.DEFAULT_SMALL_AVATAR);
            }
        }else{
            super.setImageDrawable(drawable);
        }
    }

}
