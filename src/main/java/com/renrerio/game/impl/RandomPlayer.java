/*
 * Plays a randomly chosen legal move when asked, after a pause that is also stored as the move's
 * time. If there is no legal move, it prints a message and does not move.
 */
package com.renrerio.game.impl;

import com.renrerio.game.Game;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.network.OnlinePlayer;

import java.util.ArrayList;
import java.util.Random;

public class RandomPlayer extends OnlinePlayer {
    public RandomPlayer(String playerId) {
        super(playerId);
    }

    Random random = new Random();

    public void yourTurn(Game game) {
        // The cast throws ClassCastException if the board's position is not a PositionImpl, which
        // MoveGen needs.
        final PositionImpl position = (PositionImpl) game.getChessboard().getPosition();
        final ArrayList<MoveImpl> moveList = MoveGen.instance.legalMoves(position);
        if (moveList.size() > 0) {
            int index = (moveList.size() - 1);
            if(index > 0) {
                // nextInt(index + 1) returns a value from 0 to size-1. With one legal move the
                // index stays 0.
                index = random.nextInt(index + 1);
            }
            final MoveImpl move = moveList.get(index);
            // Example: nextInt(4000) returning 1500 gives 3500 ms; the pause ranges from 2000 to
            // 5999 ms.
            int moveTime = 2000;
            moveTime += random.nextInt(4000);
            move.setMoveTime(moveTime);
            try {
                Thread.sleep(moveTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted player keeps the interrupt and does not move.
                Thread.currentThread().interrupt();
                return;
            }

            // The move is sent under the id of the game that was passed in.
            move(game.getId(), move);
        } else {
            System.out.println("No move moves !!!");
        }

    }
}
