/*
 * Runs two OnlineGame instances in one process as if they were on two devices, wired by a pair of
 * Loopback connections that hand every sent message straight to the other game. Each action taken
 * on one side is therefore applied on both before the call returns. start links the pair, builds
 * both games from separate player objects and readies them, and playOpening then plays three moves
 * with explicit move times. The tests check that offers, resignations, exits and flags end both
 * games with matching results and matching rating changes. Robolectric supplies the Android main
 * looper, which the flag test drives by hand.
 */
package com.renrerio.game.network;

import android.os.Looper;

import com.renrerio.game.Game;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Player;
import com.renrerio.game.PlayerEventsAdapter;
import com.renrerio.game.Rating;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.Color;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two devices' games joined by a loopback connection: W plays white, B black.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    /** Delivers each sendMessage to the peer's callbacks and keeps what was sent. */
    static class Loopback implements Connection {
        /**
         * Must be set to the other Loopback before any send; start does this.
         */
        Loopback peer;
        final List<byte[]> sent = new ArrayList<>();
        final List<ConnectionMessageCallback> callbacks = new ArrayList<>();

        public void connect(String playerId) {
        }

        public String getDestinationId() {
            return "peer";
        }

        public void registerConnectionMessageCallback(ConnectionMessageCallback callback) {
            callbacks.add(callback);
        }

        public void removeConnectionMessageCallback(ConnectionMessageCallback callback) {
            callbacks.remove(callback);
        }

        /**
         * Delivery is synchronous: the peer's callbacks run inside this call, and each is given
         * the peer as its connection. A copy of the list is iterated so a callback may register or
         * remove callbacks during delivery.
         */
        public void sendMessage(byte[] message) {
            assertTrue("type byte reserved by NetworkService",
                    message[0] != 7 && message[0] != 11 && message[0] != 12 && message[0] != 13);
            sent.add(message);
            for (ConnectionMessageCallback callback : new ArrayList<>(peer.callbacks)) {
                callback.onMessageReceived(peer, message);
            }
        }

        public void close() {
        }
    }

    /**
     * toB carries W's messages to B's callbacks and toW carries the reverse. Each one's sent list
     * keeps the raw bytes for counting.
     */
    private final Loopback toB = new Loopback(), toW = new Loopback();
    /**
     * Filled by both games' remote-player listeners, with one entry of game id plus player id for
     * each ready the peer reported.
     */
    private final List<String> readies = new ArrayList<>();
    private OnlineGame w, b;

    private void start(TimeCtrl timeCtrl) {
        toB.peer = toW;
        toW.peer = toB;
        w = game(toB, "w", "b", true, timeCtrl);
        b = game(toW, "b", "w", false, timeCtrl);
        w.ready();
        b.ready();
        // Two entries mean each game heard the other's ready through the loopback.
        assertEquals(2, readies.size());
        assertEquals(Game.STATE.READY, b.getState());
    }

    private OnlineGame game(Loopback connection, String local, String remote, boolean white, TimeCtrl timeCtrl) {
        // Each game gets its own pair of player objects, so ratings change separately on each
        // device and the tests check them on both.
        final OnlinePlayer l = player(local), r = player(remote);
        r.registerPlayerListener(new PlayerEventsAdapter() {
            @Override
            public void onPlayerReady(Player source, String gameId) {
                readies.add(gameId + source.getId());
            }
        });
        GameVariant rated = new GameVariant();
        rated.setRated(true);
        return new OnlineGame(new OnlineGameConfig().setConnection(connection).withGameId("1")
                .withLocalPlayer(l).withRemotePlayer(r).withWhitePlayer(white ? l : r)
                .withBlackPlayer(white ? r : l).withTimeCtrl(timeCtrl).withGameVariant(rated.toVariant()));
    }

    private static OnlinePlayer player(String id) {
        OnlinePlayer p = new OnlinePlayer(id);
        // "w" is rated 1600 and any other id 1400.
        p.getRating(Rating.TYPE.BLITZ).setValue(id.equals("w") ? 1600 : 1400);
        return p;
    }

    private static MoveImpl move(String from, String to, int moveTime) {
        MoveImpl m = new MoveImpl(square(from), square(to), 0);
        m.setMoveTime(moveTime);
        return m;
    }

    private static int square(String s) {
        // The file index plus 8 per rank, counting from a1 as 0, so e2 gives 4 + 8 * 1 = 12.
        return (s.charAt(0) - 'a') + 8 * (s.charAt(1) - '1');
    }

    private void playOpening() {
        start(new TimeCtrl(5 * 60000, 0));
        w.config.localPlayer.move("1", move("e2", "e4", 0));
        // Black reports 290000 ms left; the other two moves carry 0.
        b.config.localPlayer.move("1", move("e7", "e5", 290000));
        w.config.localPlayer.move("1", move("g1", "f3", 0));
        assertEquals(Game.STATE.IN_PROGRESS, b.getState());
        assertEquals(w.getChessboard().getPosition().toFEN(), b.getChessboard().getPosition().toFEN());
        // The ECO lookup matches this line exactly.
        assertEquals("1. e4 e5 2. Nf3", Utils.getSANLine(b));
        // Black's clock on W comes from the time B sent, not from W's own timer.
        assertEquals(290000, w.getChessboard().getClockTime(Color.BLACK));
        // Beyond the one message each side sent during start, each move is exactly one message:
        // two from W and one from B.
        assertEquals(2, toB.sent.size() - 1);
        assertEquals(1, toW.sent.size() - 1);
    }

    private void assertSameResult(Result.VALUE value, Result.REASON reason) {
        for (OnlineGame g : new OnlineGame[]{w, b}) {
            assertEquals(Game.STATE.COMPLETED, g.getState());
            assertEquals(value, g.getResult().getValue());
            assertEquals(reason, g.getResult().getReason());
        }
    }

    @Test
    public void drawOffersMatchOnBothSides() {
        playOpening();
        // The offer alone does not end the game; B only records it as white's last offer.
        w.config.localPlayer.offer("1", Game.OFFER.DRAW);
        assertEquals(Game.STATE.IN_PROGRESS, b.getState());
        assertEquals(Game.OFFER.DRAW, b.getWhiteLastOffer().offer);
        b.config.localPlayer.offer("1", Game.OFFER.DRAW);
        assertSameResult(Result.VALUE.DRAW, Result.DRAW_BY_AGREEMENT.getReason());
        // 1600 against 1400: a draw costs the stronger player 8 points on both devices.
        for (OnlineGame g : new OnlineGame[]{w, b}) {
            assertEquals(1592, g.config.whitePlayer.getRating(Rating.TYPE.BLITZ).getValue());
            assertEquals(1408, g.config.blackPlayer.getRating(Rating.TYPE.BLITZ).getValue());
            assertTrue(g.config.blackPlayer.getLastRatingChange().onDraw);
        }
    }

    @Test
    public void resignEndsBothGamesAndRatesThem() {
        playOpening();
        b.config.localPlayer.resign("1");
        assertSameResult(Result.VALUE.WHITE_WIN, Result.REASON.RESIGN);
        for (OnlineGame g : new OnlineGame[]{w, b}) {
            assertEquals(1608, g.config.whitePlayer.getRating(Rating.TYPE.BLITZ).getValue());
            assertEquals(1392, g.config.blackPlayer.getRating(Rating.TYPE.BLITZ).getValue());
            assertTrue(g.config.whitePlayer.getLastRatingChange().onWin);
            // 1600 beat 1400, giving +8 and -8, the same on both devices.
            assertEquals(-8, g.config.blackPlayer.getLastRatingChange().value);
            assertEquals(1, g.config.blackPlayer.getLosses());
        }
        // An exit arriving after the end changes nothing.
        OnlineGameProtocol.handleGameData(w, new byte[]{OnlineGameProtocol.LEFT});
        assertEquals(Result.REASON.RESIGN, w.getResult().getReason());
    }

    @Test
    public void exitReachesTheOpponent() {
        playOpening();
        // The leaving side records its own exit and the peer records an opponent exit, both as a
        // loss for the side that left.
        w.config.localPlayer.exit("1");
        assertEquals(Result.REASON.PLAYER_EXIT, w.getResult().getReason());
        assertEquals(Result.REASON.OPPONENT_EXIT, b.getResult().getReason());
        assertEquals(Result.VALUE.BLACK_WIN, w.getResult().getValue());
        assertEquals(Result.VALUE.BLACK_WIN, b.getResult().getValue());
    }

    @Test
    public void localFlagIsSentFromTheTimerThread() throws InterruptedException {
        // One second of base time and no increment, so black's clock runs out soon after white's
        // move.
        start(new TimeCtrl(1000, 0));
        w.config.localPlayer.move("1", move("e2", "e4", 0));
        // Real sleeps are needed because B's timer runs on its own thread, while idleFor only
        // advances the main looper's clock.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // B's timer flags black and posts the FLAG send to the main looper.
        for (int i = 0; i < 150 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Game.STATE.COMPLETED, b.getState());
        // W is not completed yet, because the FLAG send waits on the main looper until idle() runs
        // it.
        assertNotEquals(Game.STATE.COMPLETED, w.getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertSameResult(Result.VALUE.WHITE_WIN, Result.REASON.FLAG);
    }
}
