/*
 * Shows three radio buttons labelled with minute values and checks the one at the selected index.
 * setTimes writes to the buttons directly, so it works only after onCreateView has found them, and
 * times needs at least three entries.
 */
package com.renrerio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrerio.R;

public class TimesFragment extends Fragment {

    int times[];
    int selected;

    RadioGroup group;

    RadioButton switch0;
    RadioButton switch1;
    RadioButton switch2;

    public void setTimes(int times[], int selected) {
        this.times = times;
        this.selected = selected;

        updateSwitches();
    }

    private void updateSwitches() {
        switch0.setText(times[0] + " min");
        switch1.setText(times[1] + " min");
        switch2.setText(times[2] + " min");

        // Exactly one button is checked when selected is 0, 1 or 2; any other value leaves all
        // three unchecked.
        switch0.setChecked(selected == 0);
        switch1.setChecked(selected == 1);
        switch2.setChecked(selected == 2);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_game_setup_times, container, false);

        switch0 = (RadioButton) view.findViewById(R.id.switch0);
        switch1 = (RadioButton) view.findViewById(R.id.switch1);
        switch2 = (RadioButton) view.findViewById(R.id.switch2);

        group = (RadioGroup) view.findViewById(R.id.switchGroup);

        return view;
    }
}
