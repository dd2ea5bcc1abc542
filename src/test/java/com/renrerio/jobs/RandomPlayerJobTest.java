/*
 * Checks that RandomPlayer, told it is its turn, adds exactly one move to the game's moves tree
 * and that the move is among MoveGen's legal moves, and that in a mated position it adds none; the
 * played moves are read back by walking the tree from its root.
 */
package com.renrerio.jobs;

import static org.junit.Assert.*;

import com.renrerio.game.Game;
import com.renrerio.game.impl.RandomPlayer;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.impl.MoveGen;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 13: RandomPlayer, given a game, plays one of the legal moves; with none it plays nothing. */
@RunWith(RobolectricTestRunner.class)
public class RandomPlayerJobTest {

    @Test
    public void playsALegalMove() throws Exception {
        // Brings the app up to ONLINE through Steps' constructor before any game is built.
        new Steps();
        OnlinePlayer ann = new OnlinePlayer("gAnn", "Ann");
        RandomPlayer random = new RandomPlayer("gRandom");
        OnlineGame game = Screen.game(ann, random, ann);
        // Legal moves are taken before the turn, from the start position with random as White.
        List<MoveImpl> legal = MoveGen.instance.legalMoves((PositionImpl) game.getChessboard().getPosition());

        random.yourTurn(game);
        List<Move> played = new ArrayList<>();
        Utils.collectMoves(game.getChessboard().getMovesTree().getRoot(), played);
        assertEquals(1, played.size());
        assertTrue(legal.contains(played.get(0)));
        assertEquals(Game.STATE.IN_PROGRESS, game.getState());
        assertEquals(Color.BLACK, game.getChessboard().getPosition().getActiveColor());

        // mated (1. f3 e5 2. g4 Qh4#): no legal move, nothing played
        game = Screen.game(ann, random, ann);
        Screen.move(game, random, "f2f3");
        Screen.move(game, ann, "e7e5");
        Screen.move(game, random, "g2g4");
        Screen.move(game, ann, "d8h4");
        random.yourTurn(game);
        played.clear();
        Utils.collectMoves(game.getChessboard().getMovesTree().getRoot(), played);
        // Only the four moves played here remain: the turn added nothing.
        assertEquals(4, played.size());
    }
}
