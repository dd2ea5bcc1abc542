/*
 * Number picker with an up button, a down button and a text value shown with a unit suffix. The
 * button clicks change the value by step and clamp it to the configured range. Every change,
 * whether from a click, config or setCurrentValue, updates the text and runs the optional change
 * callback. The constructor inflates the layout and applies a default range of 0 to 60 starting at
 * 0 with the suffix "s".
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

public class CustomSpinnerView extends RelativeLayout {

    /**
     * Runs after every value update, including when the value is clamped back to the same number.
     */
    Runnable runOnChange;

    CustomImageView upButton;
    CustomImageView downButton;
    TextView valueView;

    int minValue;
    int maxValue;
    int currentValue;
    int step;

    String valueSign;

    public CustomSpinnerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        View view = LayoutInflater.from(context).inflate(R.layout.custom_spinner_layout, null);
        addView(view);

        // These ids must exist in custom_spinner_layout with these view types, or the casts and
        // later calls fail.
        upButton = (CustomImageView) view.findViewById(R.id.spinnerUpButton);
        downButton = (CustomImageView) view.findViewById(R.id.spinnerDownButton);
        valueView = (TextView) view.findViewById(R.id.spinnerValueView);
        valueView.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));

        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at maxValue. For example, with max 60 and a value of 60, a click gives
                // 61, which is set back to 60. updateViewValue still runs, so the callback fires
                // anyway.
                currentValue += step;

                if (currentValue > maxValue) {
                    currentValue = maxValue;
                }

                updateViewValue();
            }
        });

        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at minValue in the same way. For example, with min 0 and a value of 0, a
                // click gives -1, which is set back to 0.
                currentValue -= step;

                if (currentValue < minValue) {
                    currentValue = minValue;
                }

                updateViewValue();
            }
        });

        // The icon drawables are skipped in the layout editor preview.
        if (!isInEditMode()) {
            upButton.setImageDrawable(new IconicFontDrawable(context, FontAwesomeIcon.SORT_UP));
            downButton.setImageDrawable(new IconicFontDrawable(context, FontAwesomeIcon.SORT_DOWN));
        }

        config(0, 60, 0, "s");
    }

    public void config(int minValue, int maxValue, int currentValue, String valueSign) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = currentValue;
        // The step is always reset to 1 here, and no setter for it is shown.
        this.step = 1;
        this.valueSign = valueSign;

        updateViewValue();
    }

    private void updateViewValue() {
        // For example, a value of 30 with the suffix "s" shows "30s".
        valueView.setText(currentValue + valueSign);

        if (runOnChange != null) {
            runOnChange.run();
        }
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Unlike the buttons, this does not clamp, so a value outside the range is shown as given.
     */
    public void setCurrentValue(int value) {
        this.currentValue = value;
        updateViewValue();
    }

    public void hideButtons(boolean hide) {
        // INVISIBLE keeps the space the buttons take, so the value text does not move.
        upButton.setVisibility(hide ? INVISIBLE : VISIBLE);
        downButton.setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    public void setOnChangeAction(Runnable runnable) {
        this.runOnChange = runnable;
    }
}
