/*
 * Shows the move list of a game and, next to it, the opening reached so far. Each node passed to
 * appendNode is added to the moves view, and the game's SAN line is then looked up in ECOService
 * to refresh the opening label; clear resets both. Both views are found in onCreateView, so
 * appendNode must not be called before it.
 */
package com.renrerio.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.services.ECOService;
import com.renrerio.ui.views.GameMovesView;
import com.renrerio.ui.views.GameNodeView;
import com.renrerio.util.Utils;

public class GameMovesFragment extends Fragment {

    private TextView ecoTextView;
    public GameMovesView gameMovesView;

    public static GameMovesFragment newInstance() {
        return new GameMovesFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_moves_fragment, container, false);

        gameMovesView = (GameMovesView) view.findViewById(R.id.movesContainer);
        ecoTextView = (TextView) view.findViewById(R.id.ecoTextView);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setEco(ECOService.ECONode eco) {
        if (eco != null && ecoTextView != null) {
            // Builds the label as "ECO: " and then the code, styled bold in the primary color,
            // followed by ", " and the name, with the variation in parentheses only when it is not
            // blank. The spans cover only the code, from index 5 (the length of "ECO: ") to the
            // end of the code. For code "C20", name "N" and variation "v", the text is "ECO: C20,
            // N(v)" with characters 5 to 8 styled.
            SpannableStringBuilder builder = new SpannableStringBuilder("ECO: ");
            int start = builder.length();
            builder.append(eco.eco);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(", ").append(eco.name);
            if (eco.var != null && eco.var.trim().length() > 0) {
                builder.append("(").append(eco.var).append(")");
            }

            ecoTextView.setText(builder);

        }
    }

    public void clear() {
        if (ecoTextView != null) {
            ecoTextView.setText("...");
        }

        if (gameMovesView != null) {
            gameMovesView.clear();
        }
    }

    public void appendNode(GameNodeView gameNodeView) {
        gameMovesView.appendNode(gameNodeView);
        // If the lookup yields null, setEco keeps the previous label.
        setEco(ECOService.findNodeByLine(getContext(), Utils.getSANLine(gameNodeView.getGame())));
    }
}
