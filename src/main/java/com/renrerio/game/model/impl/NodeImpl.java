/*
 * A node of a game tree. Each node holds the move that led to it (null at the root), whether it
 * lies on the main line, a result and a list of child nodes. The result starts as NO_RESULT and
 * nodeMoveFullNumber as 0. Only code in this package can change either, through the
 * package-private setters.
 */
package com.renrerio.game.model.impl;

import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Result;

import java.util.ArrayList;
import java.util.List;

public class NodeImpl implements Node {

    private Move move;
    private boolean main;
    private Result result;
    /**
     * Variations are the entries of this list; it starts empty and is never replaced.
     */
    private List<Node> children;
    private int nodeMoveFullNumber;

    /**
     * A root: no move, on the main line.
     */
    public NodeImpl() {
        this(null, true);
    }

    public NodeImpl(Move move, boolean main) {
        this.move = move;
        this.main = main;
        this.result = Result.NO_RESULT;
        this.children = new ArrayList<>();
    }

    @Override
    public Move getMove() {
        return move;
    }

    @Override
    public boolean isMain() {
        return main;
    }

    @Override
    public Result getResult() {
        return result;
    }

    void setResult(Result result) {
        this.result = result;
    }

    @Override
    public List<Node> getChildren() {
        // Returns the field itself, not a copy, so adding to this list changes the tree.
        return children;
    }

    @Override
    public int getNodeMoveFullNumber() {
        return nodeMoveFullNumber;
    }

    void setNodeMoveFullNumber(int nodeMoveFullNumber) {
        this.nodeMoveFullNumber = nodeMoveFullNumber;
    }

    @Override
    public String toString() {
        return "NodeImpl{" +
                "move=" + move +
                ", main=" + main +
                ", result=" + result +
                ", nodeMoveFullNumber=" + nodeMoveFullNumber +
                '}';
    }
}
