package com.renrerio.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.StateType;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.ui.views.ChessboardView;
import com.renrerio.ui.views.CustomSpinnerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The app playing an online game against an Opponent, driven by a user's touches on its board, menu and dialogs. */
class Play extends Steps {
    final Opponent opponent;
    final ChessboardView board;

    Play(String account) throws Exception {
        opponent = new Opponent(host, account);
        board = activity.findViewById(R.id.chessboard);
    }

    OnlineGame game() {
        return host.app.getState().getOnlineGame();
    }

    void quickGame(int preset, int customMinutes, int increment) throws Exception {
        quickGame(preset, customMinutes, increment, true);
    }

    /** Quick game from the menu: the time preset (or, with custom minutes >= 0, the custom page), the increment in s, rated or not; both accept. */
    void quickGame(int preset, int customMinutes, int increment, boolean rated) throws Exception {
        clickMenu(R.string.title_quick_game);
        Dialog setup = ShadowDialog.getLatestDialog();
        if (customMinutes >= 0) spin(setup.findViewById(R.id.incrementMinSpinner), customMinutes);
        else setup.findViewById(preset).performClick();
        spin(setup.findViewById(R.id.incrementSpinner), increment);
        if (!rated) setup.findViewById(R.id.switch4).performClick();
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        assertTrue(host.idleUntilState(StateType.WAITING_IN_GAME_ROOM, 5000));
        opponent.quickGame(game().config.gameVariant);
        assertTrue(host.idleUntilState(StateType.GAME_ROOM_CONNECTED, 5000));
        setup.findViewById(R.id.sweet_confirm_button).performClick();
        idle(1500);
        opponent.accept();
        assertTrue(host.idleUntilState(StateType.GAME_IN_PROGRESS, 5000));
        idle(300);
        // a frame drawn, as the screen would, so the board knows its square size
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void spin(CustomSpinnerView spinner, int value) {
        while (spinner.getCurrentValue() != value)
            spinner.findViewById(spinner.getCurrentValue() < value ? R.id.spinnerUpButton : R.id.spinnerDownButton).performClick();
    }

    /** The entry of the open popup (leave menu, promotion) whose view has this id or text. */
    void clickPopup(int id, String text) throws Exception {
        View content = shadowOf(host.app).getLatestPopupWindow().getContentView();
        View v = id != 0 ? content.findViewById(id) : Screen.text(text);
        v.performClick();
        idle(400);
    }

    static String texts(View root) {
        if (root instanceof TextView) return ((TextView) root).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            sb.append(texts(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    /** Touches a square on the board (by its name, e.g. "e2"), as seen from the side the board shows. */
    void tap(String square) {
        int size = Math.min(board.getWidth(), board.getHeight()) / 8;
        int f = square.charAt(0) - 'a', r = square.charAt(1) - '1';
        float x = (board.isFlipped() ? 7 - f : f) * size + size / 2f, y = (board.isFlipped() ? r : 7 - r) * size + size / 2f;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    void move(String from, String to) throws Exception {
        tap(from);
        tap(to);
        idle(300);
    }

    /** The app's moves for its side and the opponent's for the other, alternately, in UCI. */
    void play(String... moves) throws Exception {
        for (String m : moves) {
            if (game().getChessboard().getPosition().getActiveColor() == game().getLocalPlayerColor())
                move(m.substring(0, 2), m.substring(2, 4));
            else
                opponent.move(m);
            idle(300);
        }
    }

    String fen() {
        return board.getPosition().toFEN();
    }

    static int sounds() {
        return ((List<?>) ReflectionHelpers.getField(shadowOf(AndroidServices.Sounds), "playedSounds")).size();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The game-over dialog once it shows: its result text; confirm asks for a rematch. */
    Dialog gameOver() throws Exception {
        idle(800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Both offer a rematch (the app from the game-over dialog); the new game's opening moves start from here. */
    void rematch(Dialog gameOver) throws Exception {
        gameOver.findViewById(R.id.sweet_confirm_button).performClick();
        idle(300);
        opponent.offer(com.renrerio.game.Game.OFFER.REMATCH);
        idle(500);
    }
}
