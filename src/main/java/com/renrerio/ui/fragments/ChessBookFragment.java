/*
 * Shows opening-book data for the current position: an ECO line naming the opening, and the book
 * moves with the number of games for each. Callers push data in through setEco and setBookMoves
 * once the view exists, and both write into the two TextViews looked up in onCreateView. clear
 * resets both views to a "..." placeholder.
 */
package com.renrerio.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.model.Chessboard;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Util;
import com.renrerio.services.BookService;
import com.renrerio.services.ECOService;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.TypefaceManager;

import java.util.List;

public class ChessBookFragment extends Fragment {
    private TextView bookMovesView;
    private TextView ecoView;
    public static ChessBookFragment newInstance() {
        return new ChessBookFragment();
    }


    public ChessBookFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.game_book_fragment, container, false);
        ecoView = (TextView)view.findViewById(R.id.bookEcoView);
        bookMovesView = (TextView)view.findViewById(R.id.bookMovesTextView);
        // container.getContext() is dereferenced here, so this expects to be inflated into a
        // non-null parent.
        bookMovesView.setTextAppearance(container.getContext(), android.R.style.TextAppearance_Medium);
        bookMovesView.setTypeface(TypefaceManager.IconicTypeface.CHESS_NOTATION.getTypeface(getActivity().getApplicationContext()));

        IconicFontDrawable icon = new IconicFontDrawable(getContext(), FontAwesomeIcon.PLUS, AndroidServices.PRIMARY_COLOR);
        icon.setSizeDP(12);
        icon.setBounds(0,0,icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
        return view;

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * A null node leaves the current text untouched. The result reads "ECO: <code>, <name>(<var>)"
     * with only the code bold and in the primary colour; the bracketed variation is added only
     * when it is non-blank, with no space before the bracket.
     */
    public void setEco(ECOService.ECONode eco){
        if(eco != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder("ECO: ");
            // index marks where the code starts, so the two spans cover the code alone and not the
            // "ECO: " label.
            int index = sb.length();
            sb.append(eco.eco);
            sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(", ").append(eco.name);
            if(eco.var != null && eco.var.trim().length() > 0)
             sb.append("(").append(eco.var).append(")");
            ecoView.setText(sb);
        }
    }

    /**
     * Calls made before onCreateView are ignored through the null check. All entries share the
     * same number prefix because they are alternatives from one position, and each UCI move is
     * converted against the source position. For example, moveNumber 5 with black to move gives
     * "5...<move>  <weight> games"; a null or empty list shows "...".
     */
    public void setBookMoves(List<BookService.BookMove> bookMoves, int moveNumber, Color activeColor, Chessboard source){
        if(bookMovesView!=null) {
            if (bookMoves != null && bookMoves.size() > 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (BookService.BookMove bookMove : bookMoves) {
                    sb.append(activeColor == Color.WHITE ? moveNumber + "." : moveNumber + "...");
                    sb.append(Util.uciMoveToSanNotation(bookMove.move, source.getPosition()));
                    sb.append(" ");
                    sb.append(" ");
                    // Taken after the two spaces, so the colour and the 14dp size cover only the
                    // count, " games" and the newline.
                    int index = sb.length();
                    sb.append(String.valueOf(bookMove.weight)).append(" games\n");
                    sb.setSpan(new ForegroundColorSpan(AndroidServices.getColor(R.color.app_color_2)), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan(14, true), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                bookMovesView.setText(sb);
            } else {
                bookMovesView.setText("...");
            }
        }
    }

    /**
     * Dereferences both views without a guard, so it needs onCreateView to have run.
     */
    public void clear() {
        bookMovesView.setText("...");
        ecoView.setText("...") ;

    }
}
