/*
 * Static helpers used across the app: drawable-to-bitmap and dp conversion, clock and date
 * formatting, time-control classification, Elo rating updates for online players, walks over the
 * move tree for move lists and SAN text, and readable strings for Play Games status codes, rooms
 * and participants. Rating updates change the players' Rating objects in place and record the
 * change on each player, and the two players of a game always get equal and opposite deltas. The
 * tree helpers use only a node's children, its main-line flag and its move.
 */
package com.renrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.renrerio.game.Rating;
import com.renrerio.game.RatingChange;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.Move;
import com.renrerio.game.model.Node;
import com.renrerio.game.model.Result;
import com.renrerio.game.model.impl.NodeImpl;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the UI, the services and the online game.
 */
public final class Utils {

    /**
     * Rating points at stake in one game.
     */
    private static final int K_FACTOR = 32;

    private Utils() {
    }

    /**
     * Null gives null. A drawable without a size is drawn at 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable that already holds a bitmap returns that bitmap itself and nothing is
        // drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // hence the floor of 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds are saved and put back so drawing into the bitmap does not change how the
        // drawable is laid out where it is already used.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    public static int dpToPixels(Context context, int dp) {
        // e.g. 10 dp at density 2.75 is 27.5, rounded to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a clock reading as m:ss, or h:mm:ss from one hour on; a negative time shows as 0:00.
     */
    public static void timeToText(TextView view, long millis) {
        long seconds = Math.max(0L, millis) / 1000;
        // e.g. 3,725,000 ms is 3725 s: h 1, m 2, s 5, shown "1:02:05"; 59,999 ms shows "0:59"
        // because partial seconds are dropped.
        long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
        view.setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s));
    }

    /**
     * The input is SQLite's CURRENT_TIMESTAMP text (UTC); unparseable text is returned as is.
     */
    public static CharSequence formatCursorDate(String dbDateTime, Context context) {
        // Parsing in UTC gives the stored text's true instant; formatDateTime then shows it in the
        // device's zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return DateUtils.formatDateTime(context, format.parse(dbDateTime).getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
        } catch (ParseException e) {
            return dbDateTime;
        }
    }

    public static CharSequence formatDate(long millis, Context context) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Classifies by the estimated game length, time plus 40 increments: under 3 minutes is
     * bullet, under 15 minutes blitz, anything longer standard.
     */
    public static Rating.TYPE getGameType(TimeCtrl timeCtrl) {
        // Times are in milliseconds: 2 min + 1 s gives 120,000 + 40,000 = 160,000, bullet; 3 min +
        // 2 s gives 260,000, blitz; 15 min + 10 s gives 1,300,000, standard.
        long estimate = timeCtrl.getTime() + 40 * timeCtrl.getIncrement();
        if (estimate < 3 * 60 * 1000L) {
            return Rating.TYPE.BULLET;
        }
        return estimate < 15 * 60 * 1000L ? Rating.TYPE.BLITZ : Rating.TYPE.STANDARD;
    }

    public static void updateRatingsOnResult(OnlinePlayer winner, OnlinePlayer loser, Rating.TYPE type) {
        // The winner scores 1; between equal ratings the expected score is 0.5, so the winner
        // gains round(32 * 0.5) = 16 and the loser drops 16.
        int delta = ratingDelta(winner.getRating(type).getValue(), loser.getRating(type).getValue(), 1.0);
        applyRatingChange(winner, type, delta, true, false);
        applyRatingChange(loser, type, -delta, false, false);
    }

    public static void updateRatingsOnDraw(OnlinePlayer white, OnlinePlayer black, Rating.TYPE type) {
        // White is scored 0.5: white 1600 against black 1400 expects about 0.76, so the delta is
        // round(32 * -0.26) = -8, and black gains 8.
        int delta = ratingDelta(white.getRating(type).getValue(), black.getRating(type).getValue(), 0.5);
        applyRatingChange(white, type, delta, false, true);
        applyRatingChange(black, type, -delta, false, true);
    }

    /**
     * Elo: K times (score minus expected score) for the first player; the second player loses
     * what the first gains. StrictMath gives both devices the same result.
     */
    private static int ratingDelta(int rating, int opponentRating, double score) {
        // Logistic expectation on a 400-point scale: a 400-point edge gives 1 / (1 + 10^-1), about
        // 0.91.
        double expected = 1.0 / (1.0 + StrictMath.pow(10.0, (opponentRating - rating) / 400.0));
        // Only one rounded value is computed and the other player gets its negation, so the sum of
        // the two ratings stays the same.
        return (int) StrictMath.round(K_FACTOR * (score - expected));
    }

    private static void applyRatingChange(OnlinePlayer player, Rating.TYPE type, int delta, boolean onWin, boolean onDraw) {
        // The Rating returned by getRating is changed in place, and the delta with its win or draw
        // flags becomes the player's last change.
        Rating rating = player.getRating(type);
        rating.setValue(rating.getValue() + delta);
        player.setLastRatingChange(new RatingChange(type, delta, onWin, onDraw));
    }

    /**
     * Main-line moves from root, in order.
     */
    public static void collectMoves(Node root, List<Move> moves) {
        // Follows the first child marked main at each node; the root's own move is never added,
        // and the walk ends at a node with no main child.
        Node node = root;
        while (node != null) {
            Node next = null;
            for (Node child : node.getChildren()) {
                if (child.isMain()) {
                    next = child;
                    break;
                }
            }
            if (next != null) {
                moves.add(next.getMove());
            }
            node = next;
        }
    }

    /**
     * Depth-first, root first, variations included.
     */
    public static void collectNodes(OnlineGame game, NodeImpl root, List<NodeImpl> nodes) {
        // Pre-order: each node comes before its subtree, and siblings keep their getChildren
        // order.
        nodes.add(root);
        for (Node child : root.getChildren()) {
            collectNodes(game, (NodeImpl) child, nodes);
        }
    }

    // The SAN line from the start to the selected node, e.g. "1. e4 e5 2. Nf3 Nc6"; books/eco.json's lines use this format.
    public static String getSANLine(OnlineGame game) {
        // If the selected node is not in the tree, findPath leaves path empty and the result is
        // "".
        List<Node> path = new ArrayList<>();
        findPath(game.getChessboard().getMovesTree().getRoot(),
                game.getChessboard().getMovesTree().getSelectedNode(), path);
        StringBuilder sb = new StringBuilder();
        int ply = 0;
        for (Node node : path) {
            // A node without a move is skipped and does not advance the ply count.
            if (node.getMove() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Even plies get a move number: plies 0, 1, 2 give "1. e4 e5 2. Nf3".
            if (ply % 2 == 0) {
                sb.append(ply / 2 + 1).append(". ");
            }
            sb.append(node.getMove().toSANString());
            ply++;
        }
        return sb.toString();
    }

    /**
     * Depth-first search comparing by identity: a node is pushed on entry and popped when no
     * branch below it holds the target, so on success path runs from root to target.
     */
    private static boolean findPath(Node node, Node target, List<Node> path) {
        path.add(node);
        if (node == target) {
            return true;
        }
        for (Node child : node.getChildren()) {
            if (findPath(child, target, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    public static String getResultString(Result result) {
        String score;
        // Any value other than the three listed, such as a game still running, gives "*".
        switch (result.getValue()) {
            case WHITE_WIN:
                score = "1-0";
                break;
            case BLACK_WIN:
                score = "0-1";
                break;
            case DRAW:
                score = "1/2-1/2";
                break;
            default:
                score = "*";
                break;
        }
        // The reason name is appended in lower case with underscores turned to spaces, e.g. a
        // reason A_B gives "1-0 a b".
        return result == Result.NO_RESULT ? score
                : score + " " + result.getReason().toString().toLowerCase(Locale.US).replace('_', ' ');
    }

    public static String gameStatusCodeToString(int statusCode) {
        // Covers OK and the real-time multiplayer failure codes; any other code prints as "Status"
        // and its number.
        switch (statusCode) {
            case GamesStatusCodes.STATUS_OK:
                return "OK";
            case GamesStatusCodes.STATUS_INTERNAL_ERROR:
                return "Internal error";
            case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
                return "Reconnect required";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA:
                return "Network error: no data";
            case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED:
                return "Network error: operation failed";
            case GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED:
                return "Real-time connection failed";
            case GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED:
                return "Real-time message send failed";
            case GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID:
                return "Invalid room";
            case GamesStatusCodes.STATUS_PARTICIPANT_NOT_CONNECTED:
                return "Participant not connected";
            case GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED:
                return "Room not joined";
            case GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM:
                return "Room inactive";
            default:
                return "Status " + statusCode;
        }
    }

    public static String roomStatusToString(int roomStatus) {
        // An unknown status keeps its number in the text.
        switch (roomStatus) {
            case Room.ROOM_STATUS_INVITING:
                return "INVITING";
            case Room.ROOM_STATUS_AUTO_MATCHING:
                return "AUTO_MATCHING";
            case Room.ROOM_STATUS_CONNECTING:
                return "CONNECTING";
            case Room.ROOM_STATUS_ACTIVE:
                return "ACTIVE";
            default:
                return "UNKNOWN(" + roomStatus + ")";
        }
    }

    public static String participantStatusToString(int participantStatus) {
        switch (participantStatus) {
            case Participant.STATUS_NOT_INVITED_YET:
                return "NOT_INVITED_YET";
            case Participant.STATUS_INVITED:
                return "INVITED";
            case Participant.STATUS_JOINED:
                return "JOINED";
            case Participant.STATUS_DECLINED:
                return "DECLINED";
            case Participant.STATUS_LEFT:
                return "LEFT";
            case Participant.STATUS_FINISHED:
                return "FINISHED";
            case Participant.STATUS_UNRESPONSIVE:
                return "UNRESPONSIVE";
            default:
                return "UNKNOWN(" + participantStatus + ")";
        }
    }

    public static String roomToString(Room room) {
        if (room == null) {
            return "null";
        }
        // Output has the form Room{id=..., status=..., creator=..., participants=[id:STATUS ...]},
        // and each participant entry is followed by a space, including the last.
        StringBuilder sb = new StringBuilder("Room{id=").append(room.getRoomId())
                .append(", status=").append(roomStatusToString(room.getStatus()))
                .append(", creator=").append(room.getCreatorId()).append(", participants=[");
        for (String id : room.getParticipantIds()) {
            sb.append(id).append(':')
                    .append(participantStatusToString(room.getParticipant(id).getStatus())).append(' ');
        }
        return sb.append("]}").toString();
    }
}
