package com.renrerio.game.network;

import android.os.Handler;
import android.os.Looper;

import com.renrerio.game.Game;
import com.renrerio.game.Player;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.impl.MoveImpl;
import com.renrerio.game.model.impl.Util;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Encodes the game messages sent over an OnlineGame's connection and applies the received ones
 * through the remote player. Byte 0 is the message type; 7, 11, 12 and 13 belong to NetworkService.
 * READY, RESIGN, LEFT and FLAG carry nothing else; MOVE carries from, to and promoteTo (one byte
 * each) and the move time (4 bytes, big-endian); OFFER carries the offer kind (one byte).
 */
public class OnlineGameProtocol {
    private static final Logger LOG = Logger.getLogger("OnlineGameProtocol");

    static final byte READY = 1;
    static final byte MOVE = 2;
    static final byte RESIGN = 3;
    static final byte LEFT = 4;
    static final byte FLAG = 5;
    static final byte OFFER = 6;

    private static final Game.OFFER[] OFFERS = {Game.OFFER.DRAW, Game.OFFER.ABORT, Game.OFFER.REMATCH};

    public static void handleGameData(OnlineGame game, byte[] data) {
        Player remote = game.config.remotePlayer;
        // The remote identity may not have arrived yet.
        if (remote == null) {
            LOG.warning("handleGameData :: no remote player yet");
            return;
        }
        String id = game.getId();
        boolean inProgress = game.getState() == Game.STATE.IN_PROGRESS;
        switch (data[0]) {
            case READY:
                remote.ready(id);
                break;
            case MOVE:
                if (data.length == 8) {
                    MoveImpl move = new MoveImpl(data[1], data[2], data[3]);
                    move.setMoveTime(ByteBuffer.wrap(data, 4, 4).getInt());
                    remote.move(id, move);
                }
                break;
            // A late resign, exit or flag would overwrite a finished game's result.
            case RESIGN:
                if (inProgress) remote.resign(id);
                break;
            case LEFT:
                if (inProgress) remote.exit(id);
                break;
            case FLAG:
                if (inProgress) remote.flag(id);
                break;
            case OFFER:
                if (data.length == 2 && data[1] >= 0 && data[1] < OFFERS.length) {
                    remote.offer(id, OFFERS[data[1]]);
                }
                break;
            default:
                LOG.warning("handleGameData :: unknown message type " + data[0]);
        }
    }

    public static void sendReady(OnlineGame game) {
        send(game, new byte[]{READY});
    }

    public static void sendMove(OnlineGame game, Move move) {
        MoveImpl m = Util.convertMove(move);
        send(game, ByteBuffer.allocate(8).put(MOVE).put((byte) m.from).put((byte) m.to)
                .put((byte) m.promoteTo).putInt(move.getMoveTime()).array());
    }

    public static void sendResign(OnlineGame game) {
        send(game, new byte[]{RESIGN});
    }

    public static void sendLeft(OnlineGame game) {
        send(game, new byte[]{LEFT});
    }

    public static void sendFlag(OnlineGame game) {
        send(game, new byte[]{FLAG});
    }

    public static void sendDrawOffer(OnlineGame game) {
        send(game, new byte[]{OFFER, 0});
    }

    public static void sendAbortOffer(OnlineGame game) {
        send(game, new byte[]{OFFER, 1});
    }

    public static void sendRematchOffer(OnlineGame game) {
        send(game, new byte[]{OFFER, 2});
    }

    /**
     * The connection posts to the main-thread bus, so a send from another thread, such as the
     * game timer's flag, is handed to the main looper.
     */
    private static void send(final OnlineGame game, final byte[] data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            game.config.connection.sendMessage(data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    game.config.connection.sendMessage(data);
                }
            });
        }
    }
}
