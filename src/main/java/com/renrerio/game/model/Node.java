package com.renrerio.game.model;

import java.util.List;

/**
 * One move of the moves tree; the root has no move.
 */
public interface Node {

    Move getMove();

    /**
     * True for a node of the main line.
     */
    boolean isMain();

    Result getResult();

    List<Node> getChildren();

    /**
     * The 1-based ply of the node's move.
     */
    int getNodeMoveFullNumber();
}
