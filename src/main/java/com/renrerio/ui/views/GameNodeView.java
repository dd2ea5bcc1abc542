/*
 * Text view showing one move of a game in a move list, such as "3.Nf3". It is selected on
 * creation, and its background swaps between a normal and a selected drawable. A click jumps the
 * game's chessboard to its node, unless another listener replaces this one.
 */
package com.renrerio.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.model.Node;
import com.renrerio.game.network.OnlineGame;

public class GameNodeView extends TextView implements View.OnClickListener {

    private Node node;
    /**
     * Overrides setSelected without calling super, so only this field and the background track
     * selection; View's own selected state is not changed.
     */
    private boolean selected;
    private OnlineGame game;

    //---< Constructor >------------------------------------------------------------------------------

    public GameNodeView(Context context, OnlineGame parent, Node node) {
        super(context);

        game = parent;
        this.node = node;

        selected = true;

        setTextSize(18);
        setTextColor(AndroidServices.getColor(R.color.black));
        setTypeface(AndroidServices.CHESS_FONT);

        setOnClickListener(this);

        refresh();
        setSelected(true);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        setBackgroundResource(selected ? R.drawable.move_node_view_selected : R.drawable.move_node_view);
        invalidate();
    }


    public void refresh() {
        StringBuffer sb = new StringBuffer();

        int fullMoveNumber = node.getNodeMoveFullNumber();
        // An odd number gets a move-number prefix and an even one gets none. For example, 1 gives
        // "1.", 5 gives 5/2+1 = "3.", and 6 gives "".
        sb.append(fullMoveNumber % 2 != 0 ? (fullMoveNumber / 2) + 1 + "." : "");

        String move = node.getMove().toSANString();
        sb.append(move);

        // The two trailing spaces separate moves when they are laid out side by side.
        setText(sb.toString() + "  ");
    }

    public Node getNode() {
        return node;
    }

    public OnlineGame getGame() {
        return game;
    }

    @Override
    public void onClick(View v) {
        game.getChessboard().goToNode(node);
        setSelected(true);
    }

}
