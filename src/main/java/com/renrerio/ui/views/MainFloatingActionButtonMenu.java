/*
 * Drives a floating actions menu with two mini buttons whose icons, titles and click actions
 * depend on a STATE. MAIN shows quick game and options, GAME_IN_PROGRESS shows draw and leave,
 * GAME_NO_STARTED shows rematch and leave, and DISABLED collapses and disables the menu. Clicks go
 * by button and state to the public Runnable fields, a leave popup, or a bottom sheet of further
 * options. The draw, abort and rematch icons are built from two colors, so they are
 * AnimationDrawables that the switch methods make blink while an offer is pending and stop and
 * rewind otherwise.
 */
package com.renrerio.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.DoLogoutMessage;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.ui.dialogs.MyGamesDialog;
import com.renrerio.ui.popups.AppPopupMenu;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.Utils;
import com.cocosw.bottomsheet.BottomSheet;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class MainFloatingActionButtonMenu implements View.OnClickListener {

    public static enum STATE {
        MAIN,
        GAME_IN_PROGRESS,
        GAME_NO_STARTED,
        DISABLED
    }

    /**
     * Read by onClick to choose each button's action, so it must match the icons set by setState.
     */
    private STATE state;

    Context context;
    FloatingActionsMenu rootMenu;

    FloatingActionButton menuButton1;
    FloatingActionButton menuButton2;

    /**
     * Only drawIcon, abortIcon and rematchIcon get more than one color, so only they are
     * AnimationDrawables. The casts in the switch methods depend on that.
     */
    Drawable drawIcon;
    Drawable quickGameIcon;
    Drawable abortIcon;
    Drawable resignIcon;
    Drawable menuIcon;
    Drawable inviteFriendIcon;
    Drawable leaveIcon;
    Drawable rematchIcon;

    private AppPopupMenu leaveMenu;


    /**
     * These are run without null checks, so each one a reachable menu item uses must be set before
     * the user can click it.
     */
    public Runnable runOnQuickGameMenu;
    public Runnable runOnInvitePlayerMenu;
    public Runnable runOnInviteGooglePlayerMenu;
    public Runnable runOnDrawGameMenu;
    public Runnable runOnResignMenu;
    public Runnable runOnAbortGameMenu;
    public Runnable runOnRematchMenu;

    //---< Constructor >----------------------------------------------------------------------

    public MainFloatingActionButtonMenu(Context context, FloatingActionsMenu menu) {
        rootMenu = menu;
        this.context = context;

        // Two colors make this icon an animation that blinks between white and green.
        drawIcon = createMenuIcon(FontAwesomeIcon.FLAG, new int[]{AndroidServices.getColor(R.color.white),
                AndroidServices.getColor(R.color.green)});

        quickGameIcon = createMenuIcon(FontAwesomeIcon.BOLT, new int[]{AndroidServices.getColor(R.color.bolt)});

        abortIcon = createMenuIcon(FontAwesomeIcon.REMOVE, new int[]{AndroidServices.getColor(R.color.resign),
                AndroidServices.getColor(R.color.white)});

        resignIcon = createMenuIcon(FontAwesomeIcon.THUMBS_DOWN, new int[]{AndroidServices.getColor(R.color.resign)});

        menuIcon = createMenuIcon(FontAwesomeIcon.BARS, new int[]{AndroidServices.getColor(R.color.white)});

        inviteFriendIcon = createMenuIcon(FontAwesomeIcon.GOOGLE_PLUS, new int[]{AndroidServices.getColor(R.color.white)});

        leaveIcon = createMenuIcon(FontAwesomeIcon.REMOVE, new int[]{AndroidServices.getColor(R.color.resign)});

        rematchIcon = createMenuIcon(FontAwesomeIcon.REFRESH, new int[]{AndroidServices.getColor(R.color.white),
                AndroidServices.getColor(R.color.green)});


        // Popup with abort and resign items, shown from menuButton2 while a game is in progress.
        leaveMenu = new AppPopupMenu(context);

        leaveMenu.addMenuItem(FontAwesomeIcon.REMOVE, AndroidServices.getColor(R.color.exit),
                AndroidServices.getString(R.string.title_abort_game), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnAbortGameMenu.run();
                    }
                });

        leaveMenu.addMenuItem(FontAwesomeIcon.HAND_DOWN, AndroidServices.getColor(R.color.exit),
                AndroidServices.getString(R.string.title_resign), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnResignMenu.run();
                    }
                });

        // The placeholder titles are replaced by the setState call at the end of the constructor.
        menuButton1 = createActionMenuButton("Menu1");
        menuButton2 = createActionMenuButton("Menu2");

        rootMenu.addButton(menuButton2);
        rootMenu.addButton(menuButton1);

        menuButton1.setOnClickListener(this);
        menuButton2.setOnClickListener(this);

        // Must come after the buttons and icons are created, because setState sets icons on both
        // buttons.
        setState(STATE.MAIN);
    }

    //--------------------------------------------------------------------------------------------

    public void setState(STATE newState) {

        state = newState;

        // DISABLED does not change icons or titles, so the previous state's icons stay until
        // another state is set.
        switch (state) {
            case MAIN:
                rootMenu.setEnabled(true);

                menuButton1.setIconDrawable(quickGameIcon);
                menuButton1.setTitle(AndroidServices.getString(R.string.title_quick_game));

                menuButton2.setIconDrawable(menuIcon);
                menuButton2.setTitle(AndroidServices.getString(R.string.title_options));

                // Stops any blinking offer and rewinds it to its first color when the state
                // changes.
                switchOfferButtons(false);

                break;

            case GAME_IN_PROGRESS:
                rootMenu.setEnabled(true);

                menuButton1.setIconDrawable(drawIcon);
                menuButton1.setTitle(AndroidServices.getString(R.string.title_draw));

                menuButton2.setIconDrawable(abortIcon);
                menuButton2.setTitle(AndroidServices.getString(R.string.title_leave));

                switchOfferButtons(false);

                break;

            case GAME_NO_STARTED:
                rootMenu.setEnabled(true);

                menuButton1.setIconDrawable(rematchIcon);
                menuButton1.setTitle(AndroidServices.getString(R.string.title_rematch));

                menuButton2.setIconDrawable(leaveIcon);
                menuButton2.setTitle(AndroidServices.getString(R.string.title_leave));

                switchOfferButtons(false);

                break;

            case DISABLED:
                rootMenu.collapse();
                rootMenu.setEnabled(false);

                break;
        }
    }

    public void switchAbortOfferButton(boolean on) {

        // Starting the blink also opens the menu so the offer can be seen; turning it off also
        // closes the menu. Unlike switchOfferButtons, this does not rewind the frame.
        if (on) {
            ((AnimationDrawable) abortIcon).start();
            rootMenu.expand();
        } else {
            ((AnimationDrawable) abortIcon).stop();
            rootMenu.collapse();
        }
    }

    public void switchDrawOfferButton(boolean on) {

        if (on) {
            ((AnimationDrawable) drawIcon).start();
            rootMenu.expand();
        } else {
            ((AnimationDrawable) drawIcon).stop();
            rootMenu.collapse();
        }
    }

    public void switchRematchOfferButton(boolean on) {

        if (on) {
            ((AnimationDrawable) rematchIcon).start();
            rootMenu.expand();
        } else {
            ((AnimationDrawable) rematchIcon).stop();
            rootMenu.collapse();
        }
    }

    /**
     * Turning on starts all three animations without expanding the menu. Turning off also selects
     * frame 0, so each icon rests on its first color.
     */
    public void switchOfferButtons(boolean on) {

        if (on) {
            ((AnimationDrawable) drawIcon).start();
            ((AnimationDrawable) abortIcon).start();
            ((AnimationDrawable) rematchIcon).start();
        } else {
            ((AnimationDrawable) drawIcon).stop();
            ((AnimationDrawable) drawIcon).selectDrawable(0);

            ((AnimationDrawable) abortIcon).stop();
            ((AnimationDrawable) abortIcon).selectDrawable(0);

            ((AnimationDrawable) rematchIcon).stop();
            ((AnimationDrawable) rematchIcon).selectDrawable(0);
        }
    }

    //--------------------------------------------------------------------------------------------

    // One color gives a static icon, several colors give a blinking animation cycling through them.
    private Drawable createMenuIcon(FontAwesomeIcon icon, int[] colors) {

        // A single color gives a static IconicFontDrawable. Any other length, including an empty
        // array, takes the animation branch, and an empty array yields an animation with no
        // frames.
        if (colors.length == 1) {

            IconicFontDrawable dr = new IconicFontDrawable(context, icon, colors[0]);

            dr.setSizeDP(4);
            dr.setIconPadding();

            return dr;

        } else {

            AnimationDrawable animationDrawable = new AnimationDrawable();
            animationDrawable.setOneShot(false);

            for (int i = 0; i < colors.length; i++) {

                IconicFontDrawable dr = new IconicFontDrawable(context, icon, colors[i]);

                dr.setSizeDP(4);
                dr.setIconPadding();

                // 400 ms per frame, so a two-color icon completes one cycle every 800 ms and
                // repeats.
                animationDrawable.addFrame(dr, 400);
            }

            return animationDrawable;
        }
    }

    private FloatingActionButton createActionMenuButton(String title) {

        // A mini button in the app's primary color, which turns app_color_2 while pressed.
        FloatingActionButton button = new FloatingActionButton(context);
        button.setSize(FloatingActionButton.SIZE_MINI);

        button.setColorNormal(AndroidServices.PRIMARY_COLOR);
        button.setColorPressed(AndroidServices.getColor(R.color.app_color_2));

        button.setTitle(title);

        return button;
    }

    //--------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {

        // Compared by identity, since both buttons share this listener.
        if (v == menuButton1) {

            // DISABLED has no case, so clicks then do nothing. In MAIN the menu is collapsed
            // before the callback runs.
            switch (state) {
                case MAIN:
                    collapse();
                    runOnQuickGameMenu.run();
                    break;
                case GAME_IN_PROGRESS:
                    runOnDrawGameMenu.run();
                    break;
                case GAME_NO_STARTED:
                    runOnRematchMenu.run();
                    break;
            }

        } else if (v == menuButton2) {

            switch (state) {
                case MAIN:
                    collapse();
                    showBottomMenu();
                    break;

                case GAME_IN_PROGRESS:
                    // Drops the popup below menuButton2, moved up by 16 dp so it overlaps the
                    // button slightly.
                    leaveMenu.showAsDropDown(menuButton2, 0, -Utils.dpToPixels(context, 16));
                    break;
                case GAME_NO_STARTED:
                    // After a game, leave runs the abort callback directly, without the popup.
                    runOnAbortGameMenu.run();
                    break;
            }

        }
    }

    //--------------------------------------------------------------------------------------------

    public void show(boolean visible) {
        rootMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        rootMenu.invalidate();
    }

    /**
     * The delay is in milliseconds. The Handler posts to the calling thread's Looper, so a delayed
     * call must come from a thread that has one, such as the UI thread.
     */
    public void expand(int delay) {
        if (delay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootMenu.expand();
                }
            }, delay);
        } else {
            rootMenu.expand();
        }
    }

    public void expand() {
        expand(0);
    }

    public void collapse() {
        rootMenu.collapse();
    }

    //--------------------------------------------------------------------------------------------

    private void showBottomMenu() {
        // Casts the context to Activity, so this menu must be built with an Activity context.
        BottomSheet sheet = new BottomSheet.Builder((Activity) context, R.style.BottomSheet_StyleDialog)
                .sheet(1, new IconicFontDrawable(context, FontAwesomeIcon.USER, AndroidServices.PRIMARY_COLOR),
                        AndroidServices.getString(R.string.title_invite_player))
                .sheet(2, new IconicFontDrawable(context, FontAwesomeIcon.GOOGLE_PLUS_SIGN, AndroidServices.PRIMARY_COLOR),
                        AndroidServices.getString(R.string.title_invite_friend))
                .sheet(3, new IconicFontDrawable(context, FontAwesomeIcon.DATABASE, AndroidServices.PRIMARY_COLOR),
                        AndroidServices.getString(R.string.title_my_games))
                .sheet(4, new IconicFontDrawable(context, FontAwesomeIcon.CIRCLE_ARROW_UP, AndroidServices.getColor(R.color.logout)),
                        AndroidServices.getString(R.string.title_logout))
                .sheet(5, new IconicFontDrawable(context, FontAwesomeIcon.CIRCLE_ARROW_LEFT, AndroidServices.EXIT_COLOR),
                        AndroidServices.getString(R.string.title_exit))
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id given to .sheet(...) above, from 1 to 5.
                        switch (which) {
                            case 1:
                                runOnInvitePlayerMenu.run();
                                break;
                            case 2:
                                runOnInviteGooglePlayerMenu.run();
                                break;
                            case 3:
                                new MyGamesDialog(context).show();
                                break;
                            case 4:
                                // Posts a logout request on the shared event bus instead of
                                // logging out here.
                                BusProvider.getInstance().post(new DoLogoutMessage((Activity) context));
                                break;
                            // Requires the context to be an ActivityOnlineGame, or this cast
                            // fails.
                            case 5:
                                ((ActivityOnlineGame) context).handleExitAction();
                                break;
                        }
                        // The sheet is closed after any choice, even an id with no case.
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Dialog) dialog).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                })
                .grid()
                .build();

        // Not focusable while it shows, so showing does not take the activity out of immersive mode.
        sheet.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        sheet.show();

        // Keep the activity's system UI visibility (e.g. immersive mode) while the sheet is shown.
        sheet.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());

        // Restores focus to the sheet only after it is shown and its system UI flags are copied,
        // so the sheet works normally from then on.
        sheet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
