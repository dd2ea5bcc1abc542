/*
 * Displays a chess engine's live analysis and offers a switch that asks for the engine to start.
 * As an EngineListener it receives search callbacks, and each callback moves onto the UI thread
 * with runOnUiThread before it touches views or fields. Depth, current move, node count and speed
 * arrive in separate callbacks, so they are cached in fields and the stats line is rebuilt from
 * the latest of each. onPV instead writes the principal variation, a score verdict and its own
 * stats into the moves view, reading positions from the online game's chessboard in the
 * application state.
 */
package com.renrerio.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.StartEngineMessage;
import com.renrerio.engines.EngineListener;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.model.impl.UndoInfo;
import com.renrerio.services.LogService;
import com.renrerio.ui.views.CustomImageView;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

import java.util.List;

public class CpuFragment extends Fragment implements EngineListener {
    private static final LogService LOG = AndroidServices.Logs.createLog("CpuFragment");
    String fen;
    private TextView cpuMovesView;
    private TextView cpuStatsView;
    private IconicFontDrawable onIcon, offIcon;
    private CustomImageView onOffEngine,ponderImageButton;

// EngineListener fields //
    private int depth; // Search depth in plies
    /**
     * Latest values from onCurrMove, onDepth and onStats, kept so that any one partial callback
     * can redraw the whole stats line; they are written only inside UI-thread runnables and are
     * reset by clear.
     */
    private String currentMove;
    private long nodes; // Number of nodes searched
    private int nps; // Nodes per second

    public CpuFragment(){
        System.out.println("CpuFragment create");
    }

    public static CpuFragment newInstance(){
        return new CpuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cpu_fragment, container, false);
        cpuStatsView = (TextView) view.findViewById(R.id.cpuStatsView);
        cpuMovesView = (TextView) view.findViewById(R.id.cpuMovesTextView);
        cpuMovesView.setTextAppearance(getActivity().getApplicationContext(), android.R.style.TextAppearance_Medium);
        cpuMovesView.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
        cpuMovesView.setTypeface(AndroidServices.CHESS_FONT);
        cpuStatsView.setTypeface(AndroidServices.CHESS_FONT);
        ponderImageButton = (CustomImageView) view.findViewById(R.id.ponderImageView);
        // The animation is stopped at once so the icon stays idle until onStartEngine starts it.
        ponderImageButton.setAnimation(FontAwesomeIcon.PLAY, new int[]{AndroidServices.PRIMARY_COLOR, AndroidServices.OK_COLOR}, 600);
        ponderImageButton.stopAnimation();
        onOffEngine = (CustomImageView) view.findViewById(R.id.onOffEngine);
        onIcon = new IconicFontDrawable(getContext(), FontAwesomeIcon.TOGGLE_ON, AndroidServices.PRIMARY_COLOR);
        offIcon = new IconicFontDrawable(getContext(), FontAwesomeIcon.TOGGLE_OFF, AndroidServices.PRIMARY_COLOR);
        offIcon.setSizeDP(30);
        onIcon.setSizeDP(30);
        // Starts in the off state. The click handler does not flip this icon; it changes only when
        // onStartEngine or onStopEngine is called back.
        onOffEngine.setImageDrawable(offIcon);
        onOffEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a StartEngineMessage carrying this fragment on the shared bus; this class
                // does not start the engine itself.
                BusProvider.getInstance().post(new StartEngineMessage(CpuFragment.this));
            }
        });

        // Must come after both TextViews are assigned, because clear dereferences them.
        clear();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onStartEngine() {
        // Callbacks may arrive on any thread, so each one posts its work to the UI thread;
        // getActivity() has to be attached when the callback arrives.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("onStartEngine :");
                ponderImageButton.startAnimation();
                onOffEngine.setImageDrawable(onIcon);
            }
        });
    }

    @Override
    public void onStopEngine() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("onStopEngine :");
                ponderImageButton.stopAnimation();
                onOffEngine.setImageDrawable(offIcon);
            }
        });
    }

    @Override
    public void onDepth(final int depth) {
      getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is stored before redrawing so that later onCurrMove and onStats calls
                // reuse this depth.
                CpuFragment.this.depth = depth;
                cpuStatsView.setText(getCpuStatsLine(currentMove,depth, nodes, nps, 0));
             }
        });

    }

    @Override
    public void onCurrMove(final Move m, final int moveNr) {
      getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Renders the move in the online game's current position, with "... " after the
                // number when black is to move. For example, moveNr 7 with black to move gives
                // "7... " followed by the move text; a null move blanks the prefix, so the stats
                // line starts at " d=".
                if(m != null)
                    CpuFragment.this.currentMove = String.valueOf(moveNr) + (getEngineColor() == Color.BLACK ? "... " : "." ) + TextIO.moveToString(getPosition(), (MoveImpl)m, false,true);
      else
        CpuFragment.this.currentMove = "";
                cpuStatsView.setText(getCpuStatsLine(currentMove,CpuFragment.this.depth, nodes, nps, 0));
            }
        });

    }

    /**
     * Rebuilds the moves view from scratch: the principal variation with move numbers, then the
     * score verdict, then a stats part that includes time. It uses its own parameters and does not
     * update the cached depth, nodes or nps fields.
     */
    @Override
    public void onPV(final int depth, final int score, final int time, final long nodes, final int nps, final boolean isMate, final boolean upperBound, final boolean lowerBound, final List<Move> pv) {

      getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableStringBuilder sb = new SpannableStringBuilder();

            sb.setSpan(new TextAppearanceSpan(getActivity().getApplicationContext(), android.R.style.TextAppearance_Small), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int moveNumber = getPosition().getFullMoveNumber();
                // move counts half-moves and starts even with white to move, so white's moves get
                // the number. With white to move at move 12 the result is "12.e4 e5  13.Nf3 Nc6  ",
                // with black to move "12...e5  13.Nf3 Nc6  ".
                int move = moveNumber*2 - (getPosition().getActiveColor() == Color.BLACK ? 1 : 0);
                if (getPosition().getActiveColor() == Color.BLACK)
                    sb.append(String.valueOf(moveNumber)).append("...");

                // The variation is played on a copy so the game's own position is not changed.
                // Each move is turned into text before makeMove, because the notation depends on
                // the position the move is played from.
                PositionImpl p = new PositionImpl(getPosition()) ;
                for(Move m:pv) {
                    // An even counter is a white move and gets its number. A black move is
                    // followed by two spaces that separate one move pair from the next.
                    if(move % 2 == 0) {
                        if(getPosition().getActiveColor() == Color.BLACK)
                        moveNumber = move/2 + 1;
                        else moveNumber = move/2;
                        sb.append(String.valueOf(moveNumber)).append(".");
                        sb.append(TextIO.moveToString(p, (MoveImpl) m, false, true)).append(" ");
                    }else
                        sb.append(TextIO.moveToString(p, (MoveImpl) m, false, true)).append("  ");
                    move++;
                    p.makeMove((MoveImpl) m, new UndoInfo());
                }
                int index = sb.length();
                // The side to move is passed along so that formatScoreEvaluation can turn a
                // side-relative score into a verdict about white or black.
                sb.append("\n").append(formatScoreEvaluation(score, getPosition().getActiveColor(), isMate));
                sb.setSpan(new TextAppearanceSpan(getActivity().getApplicationContext(), android.R.style.TextAppearance_Small), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = sb.length();
                sb.append(" ,");
                // An empty current move drops the prefix, and time is passed here so this part
                // ends with " time:Ns".
                sb.append(getCpuStatsLine("",depth, nodes, nps, time).toString()).append("\n");
                sb.setSpan(new TextAppearanceSpan(getActivity().getApplicationContext(), android.R.style.TextAppearance_Small), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                cpuMovesView.setText(sb);
            }
        });

    }

    @Override
    public void onStats(final long nodes, final int nps, final int time) {
       // Caches nodes and speed and redraws the stats line without time, keeping the last current
       // move and depth.
       getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CpuFragment.this.nodes = nodes;
                CpuFragment.this.nps = nps;
                cpuStatsView.setText(getCpuStatsLine(currentMove,depth, nodes, nps,0));

            }
        });

    }


    /**
     * A null currentMove makes getCpuStatsLine skip the move prefix, so the next stats line starts
     * at " d=".
     */
    public void clear(){
        cpuMovesView.setText("...");
        currentMove     = null;
        depth           = 0;
        nodes           = 0;
        nps             = 0;
        cpuStatsView.setText("...");

    }

    /**
     * Turns a score for the side to move into a verdict about the side that stands better, while
     * the bracketed number is shown from white's point of view. Black to move with 150 gives "-/+
     * (-1.50) black is much better."; white to move with -30 becomes (30, BLACK, -30) and prints
     * "= (-0.30) Equal".
     */
    private SpannableStringBuilder formatScoreEvaluation(int score, Color color, boolean isMate) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
         if(color == Color.BLACK){
             if(score > 0){
                 sb.append(formatScoreEvaluationForColor(score, color, isMate,-score));
             }else
                 sb.append(formatScoreEvaluationForColor(Math.abs(score),  Color.WHITE, isMate,-score));
         }else{
             if(score > 0)
                 sb.append(formatScoreEvaluationForColor(score, color, isMate,score));
             else
                 sb.append(formatScoreEvaluationForColor(Math.abs(score),  Color.BLACK, isMate,score));

         }

        return sb;
    }

    /**
     * Bands the absolute score: up to 50 is equal, 51–100 slightly better, 101–200 much better and
     * above 200 winning, with the symbol direction following activeColor. With isMate the score is
     * printed as the mate distance and originalScore is not used.
     */
    private SpannableStringBuilder formatScoreEvaluationForColor(int score, Color activeColor, boolean isMate, int originalScore){
        SpannableStringBuilder sb = new SpannableStringBuilder();
                if(isMate){
                    sb.append("#").append(" Mate in ").append(String.valueOf(score)).append(".");
                } else if(score <=  50){
                    sb.append("=").append(" (").append(formatScoreValue(originalScore)).append(") ").append("Equal");
                } else if(score > 50 && score <=  100){
                    sb.append(activeColor == Color.WHITE ? "+/=" : "=/+").append(" (").append(formatScoreValue(originalScore)).append(") ").append(activeColor.toString().toLowerCase()).append(" is slightly better.");
                }else if(score > 100 && score <=  200){
                    sb.append(activeColor == Color.WHITE ? "+/-" : "-/+").append(" (").append(formatScoreValue(originalScore)).append(") ").append(activeColor.toString().toLowerCase()).append(" is much better.");
                }else{
                    sb.append(activeColor == Color.WHITE ? "+−" : "-+").append(" (").append(formatScoreValue(originalScore)).append(") ").append(activeColor.toString().toLowerCase()).append(" is winning.");
                }

        return sb;
    }

    /**
     * Divides by 100, prints two decimals and adds "+" only for positive values: 150 gives
     * "+1.50", -75 gives "-0.75" and 0 gives "0.00". String.format uses the default locale, so the
     * decimal separator follows it.
     */
    private String formatScoreValue(int score){
        double dScore = score / 100.00d;
        return (score > 0 ? "+" : "")  + String.format("%.2f",dScore);
    }

    /**
     * Below 100,000 the exact count is shown; below a million, rounded thousands (456,789 gives
     * "457K"); otherwise millions with two decimals (2,500,000 gives "2.50M").
     */
    private String nodesToString(long nodes){
        double n = nodes;
        String s = "";
        if(n < 1e5){
            s = String.valueOf(nodes);
        }else
        if(n < 1e6){
            s = String.format("%.0f",nodes / 1e3) + "K";
        }else{
            s = String.format("%.2f",nodes / 1e6) + "M";
        }
        return s;
    }

    /**
     * Builds " d=… n=… nps=…" with each value bold and in the primary colour. The current move
     * comes first when it is non-blank, and " time:Ns" is added only when time is positive. Time
     * uses integer division by 1000, so 2999 shows "2s".
     */
    private SpannableStringBuilder getCpuStatsLine(String currentMove, int depth, final long nodes, final long nps, final long time){
                SpannableStringBuilder sb = new SpannableStringBuilder();

        if(currentMove != null && currentMove.trim().length() > 0) {
            sb.append(currentMove);
            sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

       sb.append(" d=");
        int index = sb.length();
       sb.append(String.valueOf(depth)) ;

        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" n=");
        index = sb.length();
        sb.append(nodesToString(nodes)) ;
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" nps=");
        index = sb.length();
        sb.append(nodesToString(nps));
        sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(time > 0){
            sb.append(" time:");
            index = sb.length();
            sb.append(String.valueOf(time/1000));
            sb.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("s");
        }

        return sb;
    }

    /**
     * Returns the side to move on the online game's board, not a stored engine colour; onCurrMove
     * uses it to choose between the "." and "..." separators.
     */
    private Color getEngineColor() {
        ApplicationContext applicationContext = (ApplicationContext) getActivity().getApplicationContext();
        return applicationContext.getState().getOnlineGame().getChessboard().getPosition().getActiveColor();
    }
    /**
     * Casts both the application context and the position to their implementation types, so it
     * expects the app's ApplicationContext and a PositionImpl-backed board.
     */
    public PositionImpl getPosition() {
        ApplicationContext applicationContext = (ApplicationContext) getActivity().getApplicationContext();
        return (PositionImpl) applicationContext.getState().getOnlineGame().getChessboard().getPosition();
    }

}
