package com.renrerio.game.model.impl;

import com.renrerio.game.model.Node;
import com.renrerio.game.model.Tree;
import com.renrerio.game.model.exception.ChessParseError;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements moves tree, first NodeImpl is always root.
 * A NodeImpl may have several children, the one marked as main is the next node.
 */
public class TreeImpl implements Tree {


    /**
     * Tree root
     */
    private NodeImpl root;

    /**
     * Last selected node, and default starting point for move construction
     */
    private NodeImpl selectedNode;

    /**
     * First appended node
     */
    private NodeImpl firstNode;

    /**
     * Last appended node
     */
    private NodeImpl lastNode;

    /**
     * Selection starts at the root so the first appendNode hangs under it; firstNode and lastNode
     * stay null until then.
     */
    public TreeImpl(final NodeImpl root) {
        this.root = root;
        this.selectedNode = root;
    }

    public Node getRoot() {
        return root;
    }

    public List<Node> getTree(){

        ArrayList<Node> tree = new ArrayList<Node>();
        // Depth-first pre-order over every child, so variations come right after the move they
        // branch from.
        collectNodes(root, tree);

        return tree;
    }

    public Node getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(Node node) {
        this.selectedNode = (NodeImpl) node;
    }

    public Node getNextNode() {

        // Returns the first child marked main, or null when nothing is selected or no child is
        // main.
        if(selectedNode != null && selectedNode.getChildren().size() > 0){
            for (Node node : selectedNode.getChildren()) {
                if(node.isMain())
                    return node;
            }

        }

        return null;
    }

    public Node getLastNode() {
        return lastNode;
    }

    public Node getFirstNode() {
        return firstNode;
    }

    public void appendNode(Node node) {

        // Selection advances to the new node so repeated appends extend one line; firstNode is set
        // only once.
        this.selectedNode.getChildren().add(node);
        this.selectedNode = (NodeImpl) node;
        this.lastNode = (NodeImpl) node;

        if(firstNode == null)
            firstNode = (NodeImpl) node;

    }

    public void insertNode(Node nodeToInsertAfter, Node nodeToInsert) {
        NodeImpl node = (NodeImpl) nodeToInsert;
        // Unlike appendNode, firstNode and lastNode are left as they were.
        nodeToInsertAfter.getChildren().add(node);
        this.selectedNode = (NodeImpl) nodeToInsert;
    }

    public String print(){


        try {

            StringBuffer notationBuff = new StringBuffer();

            List<Node> tree = getTree();


            // The tree stores moves only, so the standard start position is rebuilt and the main
            // line's moves replayed in order; side variations are left out.
            PositionImpl pos = TextIO.readFEN(TextIO.startPosFEN);

            int count = 1;
            int moveCount = 1;

            for (Node node : tree) {

              // Nodes without a move, or off the main line, are skipped and do not affect
              // numbering.
              if(node.getMove() != null && node.isMain()){

                MoveImpl m = Util.convertMove(node.getMove());

                UndoInfo undoInfo = new UndoInfo();
                pos.makeMove(m, undoInfo);



                String moveStrUCI = TextIO.moveToUCIString(m);

                // count is bumped first, so count-1 is the number of moves so far: move 1 writes
                // "1.", move 2 writes nothing, move 3 writes "2.".
                count++;

                // move number is written before each white move
                if( ((count-1) %2) != 0 ){
                    notationBuff.append(moveCount).append(".");

                    moveCount++;
                }

                notationBuff.append(moveStrUCI);
                notationBuff.append(" ");
            }

        }

            return notationBuff.toString();


        } catch (ChessParseError chessParseError) {
            // On a parse error the trace is printed and an empty string is returned.
            chessParseError.printStackTrace();
        }


        return "";

    }

    private void collectNodes(Node node, ArrayList<Node> tree){

        tree.add(node);

        if(node.getChildren().size()>0){
            for (Node child : node.getChildren()) {
                collectNodes(child, tree);
            }
        }


    }

    @Override
    public String toString() {
        return "TreeImpl{" +
                "root=" + root +
                ", selectedNode=" + selectedNode +
                ", tree=" +  print() +
                '}';
    }
}
