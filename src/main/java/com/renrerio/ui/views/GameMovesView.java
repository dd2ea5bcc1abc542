/*
 * Flow layout that lists the moves of a game as GameNodeView items and keeps one of them
 * highlighted. appendNode adds a move, scrolls the parent ScrollView to the end, and adds a single
 * result label for a non-main node that carries a result. Clicking a move only jumps the board to
 * it when the game is not in progress, then reports the node through the run callback. The parent
 * must be a ScrollView, because each scroll casts getParent() to one.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrerio.application.AndroidServices;
import com.renrerio.game.Game;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Result;
import com.renrerio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class GameMovesView extends FlowLayout implements View.OnClickListener {

    /**
     * Holds only the move views, not the result label, so selection loops never touch the label.
     */
    List<GameNodeView> nodes = new ArrayList<>();

    public RunSelectMove run;
    /**
     * Keeps the result label to one per game until clear() resets it.
     */
    boolean resultAdded;

    public GameMovesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void appendNode(GameNodeView nodeView) {
        // Clears the older selections first. A new GameNodeView selects itself in its constructor,
        // so it becomes the only selected move.
        clearSelection();
        nodes.add(nodeView);
        // Scrolls to the end of the moves, once they are laid out, so the newly added move is
        // visible.
        addView(nodeView);
        invalidate();
        final ScrollView sv = ((ScrollView) getParent());
        // Posted so the scroll happens after the new view is laid out and getBottom() includes it.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0, getBottom());
            }
        });

        // A view holds a single click listener, so this replaces the node view's own listener.
        // Clicks then go through onClick below, which checks the game state.
        nodeView.setOnClickListener(this);

        if (!nodeView.getNode().isMain() && nodeView.getNode().getResult() != Result.NO_RESULT) {
            addResultNode(nodeView.getContext(), nodeView.getNode().getResult());
        }
    }

    public void clearSelection() {
        for (GameNodeView n : nodes) {
            n.setSelected(false);
        }
    }

    public void setSelectedNode(Node node) {
        if (node != null) {
            for (GameNodeView n : nodes) {
                // Compares by reference, so the Node must be the same instance the view was built
                // with.
                if (n.getNode() == node) {
                    n.setSelected(true);
                    ScrollView sv = ((ScrollView) getParent());
                    // Scrolls so the selected move's top is at the top of the visible area.
                    sv.scrollTo(0, (int) n.getY());
                } else {
                    n.setSelected(false);
                }
            }
        }
    }

    public void addResultNode(Context context, Result result) {
        if (!resultAdded) {
            TextView view = new TextView(context);
            view.setPadding(5, 5, 5, 5);
            view.setTextColor(AndroidServices.PRIMARY_COLOR);
            view.setText(Utils.getResultString(result));
            addView(view);
            invalidate();
            ScrollView sv = ((ScrollView) getParent());
            sv.scrollTo(0, sv.getBottom());

            resultAdded = true;
        }
    }

    @Override
    public void onClick(View v) {
        GameNodeView node = (GameNodeView) v;

        // While the game is in progress, clicks are ignored, so the board cannot be moved off the
        // live position.
        if (node.getGame().getState() != Game.STATE.IN_PROGRESS) {
            node.getGame().getChessboard().goToNode(node.getNode());
            clearSelection();

            node.setSelected(true);

            if (run != null) {
                run.run(node.getNode());
            }
        }
    }

    public void clear() {
        // Removes the result label together with the moves, and resetting resultAdded lets a new
        // result be added.
        removeAllViews();
        nodes.clear();
        invalidate();
        resultAdded = false;
    }

    /**
     * Callback told which node the user jumped to.
     */
    public interface RunSelectMove {
        public void run(Node node);
    }
}
