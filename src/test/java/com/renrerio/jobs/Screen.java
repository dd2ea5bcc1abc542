package com.renrerio.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.impl.PositionImpl;
import com.renrerio.game.model.impl.TextIO;
import com.renrerio.game.network.Connection;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlineGameConfig;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.services.GamesService;
import com.renrerio.start.Host;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a user sees and taps: the views of every window on screen (activity, dialogs, sheets, popups). */
public class Screen {

    public static View find(Predicate<View> match) {
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    public static View text(String text) {
        return find(v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text));
    }

    /** Taps a view: an item of a list or grid is clicked as its item, anything else through its clickable ancestor. */
    public static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    public static void tap(String text) {
        View view = text(text);
        if (view == null) throw new AssertionError("not on screen: " + text);
        tap(view);
    }

    /** Opens a saved game as a user does: the menu's Options sheet, My games, the row naming `name`, Analyze. */
    public static void openSavedGame(Steps steps, String name) throws Exception {
        Host host = steps.host;
        steps.clickMenu(R.string.title_options);
        tap("My games");
        host.idleUntil(() -> text(name) != null, 3000);
        tap(name);
        host.idleUntil(() -> text("Analyze") != null, 3000);
        tap("Analyze");
        host.idleUntil(() -> false, 1000);
    }

    /** A rated 5-minute game between white and black, ready, seen from `local`, on a connection that goes nowhere. */
    public static OnlineGame game(OnlinePlayer local, OnlinePlayer white, OnlinePlayer black) {
        Connection none = new Connection() {
            public void connect(String playerId) { }
            public String getDestinationId() { return null; }
            public void registerConnectionMessageCallback(ConnectionMessageCallback callback) { }
            public void removeConnectionMessageCallback(ConnectionMessageCallback callback) { }
            public void sendMessage(byte[] message) { }
            public void close() { }
        };
        OnlineGame game = new OnlineGame(new OnlineGameConfig().setConnection(none).withGameId("saved").withLocalPlayer(local)
                .withWhitePlayer(white).withBlackPlayer(black).withTimeCtrl(new TimeCtrl(300000, 0)).withGameVariant(1005001500));
        game.ready();
        return game;
    }

    public static void move(OnlineGame game, OnlinePlayer player, String uci) {
        player.move(game.getId(), TextIO.uciStringToMove(uci, (PositionImpl) game.getChessboard().getPosition()));
    }

    /** Saves a game as the app does when one finishes: the moves (uci) are played, then the player `loser` resigns. */
    public static void saveGame(OnlinePlayer local, OnlinePlayer white, OnlinePlayer black, OnlinePlayer loser, String... moves) {
        OnlineGame game = game(local, white, black);
        for (int i = 0; i < moves.length; i++)
            move(game, i % 2 == 0 ? white : black, moves[i]);
        loser.resign(game.getId());
        GamesService.saveGame(local.getId(), game);
    }
}
