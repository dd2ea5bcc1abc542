/*
 * Root node and selected node of a chessboard's moves tree.
 */
package com.renrerio.game.model;

public interface Tree {

    Node getRoot();

    Node getSelectedNode();
}
