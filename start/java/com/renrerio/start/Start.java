/*
 * Starts the app under Robolectric with native graphics on a 360x740 dp screen, waits until it is
 * ONLINE, and writes a PNG of what is on screen. The activity's decor view is drawn first. The
 * latest dialog, if still showing, is drawn centred over it, so the picture holds both layers.
 */
package com.renrerio.start;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrerio.application.StateType;
import com.renrerio.ui.activities.ActivityOnlineGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start with Robolectric as its host: creates ApplicationContext, launches ActivityOnlineGame, runs until
 * the app is ONLINE through the Play Games stand-in, and saves a picture of the window to target/start.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        ActivityOnlineGame activity = host.start();
        assertTrue("the app did not reach ONLINE", host.idleUntilState(StateType.ONLINE, 30000));
        // An extra 1.5 seconds so views shown after ONLINE, such as a dialog, are laid out before
        // drawing.
        host.idleUntil(() -> false, 1500);

        View window = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel, since createBitmap rejects zero; a window not yet laid
        // out gives a 1x1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            // Centres the dialog on the picture: a 300-pixel-wide dialog on a 360-pixel-wide
            // picture is moved 30 pixels right.
            canvas.translate((picture.getWidth() - dialogWindow.getWidth()) / 2f, (picture.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        File file = new File("target/start.png");
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("State: " + host.app.getState().getState() + "; picture of the window: " + file.getAbsolutePath());
    }
}
