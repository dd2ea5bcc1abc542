/*
 * Shows a game-over alert with the local player's name, rating and the game result, and offers
 * rematch and close buttons. The constructor registers it on the shared event bus and dismiss
 * unregisters it, so in between it receives state-change messages. When it is showing and the
 * application leaves the in-progress game state, it dismisses itself.
 */
package com.renrerio.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.StateType;
import com.renrerio.application.messages.system.StateChangedMessage;
import com.renrerio.game.network.OnlineGame;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.renrerio.util.Utils;
import com.google.android.gms.common.images.ImageManager;
import com.squareup.otto.Subscribe;

public class GameOverDialog extends SweetAlertDialog {

    ImageManager imageManager;

    public GameOverDialog(Activity context) {
        super(context, 0);
        imageManager = ImageManager.create(context);
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void dismiss() {
        super.dismiss();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Sets the alert type before calling super.show, then fills in the result, title and button
     * texts.
     */
    public void show(OnlineGame game) {

        OnlinePlayer localPlayer = game.getConfig().localPlayer;

        // alert type 2 for a win or a non-negative rating change, 1 otherwise
        if (localPlayer.getLastRatingChange() != null) {

            if (localPlayer.getLastRatingChange().onWin) {
                changeAlertType(2);
            } else {
                // Without a win, the sign decides: a change of -8 gives type 1, while 0 or +5
                // gives type 2.
                changeAlertType(localPlayer.getLastRatingChange().value < 0 ? 1 : 2);
            }
        } else {
            changeAlertType(1);
        }

        super.show();

        SpannableStringBuilder resultString = new SpannableStringBuilder(Utils.getResultString(game.getResult()));
        // The colour span covers the whole result text, from 0 to its length.
        resultString.setSpan(new ForegroundColorSpan(AndroidServices.PRIMARY_COLOR), 0, resultString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        setContentText(resultString);

        SpannableStringBuilder sb = new SpannableStringBuilder(localPlayer.getName());
        sb.append("\n");
        // The title has two lines: the name, then the rating text built from this player and game.
        sb.append(PlayerUtils.getPlayerRating(parent, localPlayer, game));

        setTitleText(sb);

        setConfirmText(AndroidServices.getString(R.string.title_rematch));
        setCancelText(AndroidServices.getString(R.string.dialog_option_close));
    }

    @Subscribe
    public void onApplicationStateChangedMessage(StateChangedMessage message) {
        // Only a visible dialog reacts, and only to a change away from GAME_IN_PROGRESS; other
        // transitions leave it open.
        if (isShowing()) {
            if (message.getOldState() == StateType.GAME_IN_PROGRESS) {
                dismiss();
            }
        }
    }

}
