/*
 * Builds a popup menu whose rows are added one at a time to the content view that the one-argument
 * AppPopupWindow constructor inflates. Each addMenuItem overload turns its icon into an
 * IconicFontDrawable and ends in the drawable overload. That overload inflates a row, fills in the
 * icon and label, appends the row to the popup and wires both views to one shared listener. It
 * returns an AppPopupMenuItem, so the caller can change the row's icon or text later.
 */
package com.renrerio.ui.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.ui.views.CustomImageView;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

public class AppPopupMenu extends AppPopupWindow{

    public AppPopupMenu(Context context) {
        super(context);
    }

    public AppPopupMenuItem addMenuItem(FontAwesomeIcon icon, int iconColor, String text, View.OnClickListener onClick){

        // The icon is drawn in the caller's color and sized to 40 dp.
        IconicFontDrawable image = new IconicFontDrawable(context, icon, iconColor);
        image.setSizeDP(40);
        return addMenuItem(image, text, onClick);
    }

    public AppPopupMenuItem addMenuItem(FontAwesomeIcon icon, String text, View.OnClickListener onClick){

        // Same as the colored overload, but the icon always uses the app's primary color.
        IconicFontDrawable image = new IconicFontDrawable(context, icon, AndroidServices.PRIMARY_COLOR);
        image.setSizeDP(40);
        return addMenuItem(image, text, onClick);
    }

    public AppPopupMenuItem addMenuItem(IconicFontDrawable icon, String text, View.OnClickListener onClick){

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null root means the row's root layout_* attributes are not applied
        // here; the row gets its layout params when it is added to the parent.
        View menuItemView = layoutInflater.inflate(R.layout.default_menu_item, null);

        CustomImageView imageView = (CustomImageView) menuItemView.findViewById(R.id.menuItemIcon);
        imageView.setImageDrawable(icon);

        TextView textView = (TextView) menuItemView.findViewById(R.id.menuItemTextView);
        textView.setText(text);

        ((ViewGroup) this.parent).addView(menuItemView);

        // The popup closes before the caller's listener runs; a null listener still closes the
        // menu.
        View.OnClickListener intermediateOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(onClick != null){
                    onClick.onClick(view);
                }
            }
        };

        // Only the icon and the label take clicks, not the space around them in the row.
        imageView.setOnClickListener(intermediateOnClickListener);
        textView.setOnClickListener(intermediateOnClickListener);

        return  new AppPopupMenuItem(menuItemView, imageView, textView);
    }
}
