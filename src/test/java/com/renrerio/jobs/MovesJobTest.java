package com.renrerio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.renrerio.R;
import com.renrerio.application.StateType;
import com.renrerio.game.Game;
import com.renrerio.game.model.Color;
import com.renrerio.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovesJobTest {

    static int seconds(String clock) {
        return Integer.parseInt(clock.split(":")[0]) * 60 + Integer.parseInt(clock.split(":")[1]);
    }

    @Test
    public void moves() throws Exception {
        Play p = new Play("Bob");
        p.quickGame(R.id.switch0, -1, 1);
        assertEquals(Color.WHITE, p.game().getLocalPlayerColor());
        String start = p.fen();
        int sounds = Play.sounds();

        // an illegal target leaves the board as it was, with the alert (a third touch clears it); a legal one is played, heard, listed and sent
        p.move("e2", "e5");
        assertEquals(start, p.fen());
        assertEquals(sounds + 1, Play.sounds());
        p.tap("e5");
        p.move("e2", "e4");
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1", p.fen());
        assertEquals(p.fen(), p.opponent.game.getChessboard().getPosition().toFEN());
        assertEquals(sounds + 2, Play.sounds());
        assertEquals("1.e4", Play.texts(p.activity.findViewById(R.id.movesContainer)).trim());

        // the mover got the increment; the side to move's clock runs down
        assertEquals("1:01", p.text(R.id.localClockView));
        p.idle(2500);
        assertTrue(seconds(p.text(R.id.remoteClockView)) <= 58);
        assertEquals("1:01", p.text(R.id.localClockView));

        // the opponent's move arrives; the line's ECO name shows
        p.play("d7d5");
        assertTrue(p.fen().startsWith("rnbqkbnr/ppp1pppp/8/3p4/4P3/"));
        assertTrue(p.text(R.id.ecoTextView).contains("Scandinavian Defence"));

        // a pawn on the last rank asks for its piece
        p.play("e4d5", "c7c6", "d5c6", "g8f6", "c6b7", "b8d7");
        p.move("b7", "a8");
        p.clickPopup(R.id.knightButton, null);
        assertTrue(p.fen().startsWith("N1bqkb1r/"));
        assertEquals(p.fen(), p.opponent.game.getChessboard().getPosition().toFEN());
        assertTrue(Play.texts(p.activity.findViewById(R.id.movesContainer)).contains("5.bxa8=N"));

        // mate ends the game on both sides
        p.play("a7a6", "f1c4", "a6a5", "d1h5", "a5a4", "h5f7");
        Dialog over = p.gameOver();
        assertEquals("1-0 checkmate", Play.text(over, R.id.sweet_content_text));
        assertEquals("1-0 checkmate", Utils.getResultString(p.opponent.game.getResult()));

        // a rematch with the colours swapped, played to stalemate
        p.rematch(over);
        assertEquals(Color.BLACK, p.game().getLocalPlayerColor());
        p.play("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6", "c7d7", "e8f7",
                "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6");
        over = p.gameOver();
        assertEquals("1/2-1/2 stalemate", Play.text(over, R.id.sweet_content_text));
        assertEquals("1/2-1/2 stalemate", Utils.getResultString(p.opponent.game.getResult()));

        // a new game with no time on the clocks: the app, to move, flags, and the game ends for both
        over.findViewById(R.id.sweet_cancel_button).performClick();
        p.clickMenu(R.string.title_leave);
        assertTrue(p.host.idleUntilState(StateType.ONLINE, 5000));
        p.opponent.claim = Color.WHITE;
        p.quickGame(0, 0, 0);
        p.play("e2e4");
        over = p.gameOver();
        assertEquals("1-0 flag", Play.text(over, R.id.sweet_content_text));
        assertEquals(Game.STATE.COMPLETED, p.opponent.game.getState());
        assertEquals("1-0 flag", Utils.getResultString(p.opponent.game.getResult()));
    }
}
