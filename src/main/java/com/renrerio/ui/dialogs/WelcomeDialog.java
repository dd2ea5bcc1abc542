/*
 * Greets the signed-in player with name, flag, three ratings, performance and avatar, and shows a
 * loading state while there is no current player yet. Showing the dialog registers it on the event
 * bus. While the alert type is 5, a StateChangedMessage either fills in the player on SIGN_IN_OK
 * or switches to an error title. The avatar loads asynchronously through the image manager, whose
 * callback puts it in place and sets alert type 6. Dismissing unregisters the dialog from the bus.
 */
package com.renrerio.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.Trigger;
import com.renrerio.application.messages.system.StateChangedMessage;
import com.renrerio.game.Rating;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.util.FlagManager;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.google.android.gms.common.images.ImageManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;

public class WelcomeDialog extends SweetAlertDialog implements ImageManager.OnImageLoadedListener {

    private RoundedImageView avatarView;

    private TextView playerNameView;
    private TextView blitzView;
    private TextView bulletView;
    private TextView standardView;
    private TextView perfView;
    private ImageView playerFlag;

    /**
     * Created once from the constructor's context; it loads the avatar URI and reports back
     * through onImageLoaded.
     */
    private ImageManager imgManager;

    public WelcomeDialog(Context context) {
        super(context, 6);
        imgManager = ImageManager.create(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomView(R.layout.dialog_welcome);
        View v = getCustomView();
        avatarView = (RoundedImageView)v.findViewById(R.id.notificationAvatarImageView);
        avatarView.setImageDrawable(AndroidServices.DEFAULT_AVATAR);
        playerNameView = (TextView)v.findViewById(R.id.notificationNameTextView);
        blitzView = (TextView)v.findViewById(R.id.blitzLabel);
        bulletView = (TextView)v.findViewById(R.id.bulletLabel);
        standardView = (TextView)v.findViewById(R.id.standardLabel);
        perfView = (TextView)v.findViewById(R.id.performanceLabel);
        playerFlag = (ImageView)v.findViewById(R.id.notificationFlagImageView);
        // Back presses and outside taps do not cancel the dialog.
        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BusProvider.getInstance().unregister(this);
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Bus registration comes before showing. With no current player, the dialog waits in alert
        // type 5 with a loading title for a state message.
        BusProvider.getInstance().register(this);
        super.show();
        OnlinePlayer p = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        if (p == null) {
            changeAlertType(5);
            setTitleText(AndroidServices.getString(R.string.title_loading));
        } else {
            changeAlertType(6);
            updatePlayerView();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Expects a current player: show calls it only when one exists, and the message handler calls
     * it only after SIGN_IN_OK.
     */
    public void updatePlayerView() {
        OnlinePlayer p = (OnlinePlayer) AndroidServices.Players.getCurrentPlayer();
        setTitleText(AndroidServices.getString(R.string.title_welcome));
        setConfirmText(AndroidServices.getString(R.string.dialog_option_ok));
        blitzView.setText(PlayerUtils.getRatingView(parent, p.getRating(Rating.TYPE.BLITZ)));
        bulletView.setText(PlayerUtils.getRatingView(parent, p.getRating(Rating.TYPE.BULLET)));
        standardView.setText(PlayerUtils.getRatingView(parent, p.getRating(Rating.TYPE.STANDARD)));
        perfView.setText(PlayerUtils.getPlayerPerformance(parent, p));
        playerFlag.setImageDrawable(FlagManager.getFlag(parent, p.getCountryCode()));
        playerNameView.setText(p.getName());

        // With an avatar URI, the alert type stays as it is until onImageLoaded sets 6; without
        // one, the default avatar is shown and type 6 is set at once.
        if (p.getAvatarUri() != null) {
            imgManager.loadImage(this, Uri.parse(p.getAvatarUri()));
        } else {
            avatarView.setImageDrawable(AndroidServices.DEFAULT_AVATAR);
            changeAlertType(6);
        }
    }

    @Subscribe
    public void onApplicationStateChangedMessage(StateChangedMessage message) {
        // Acts only while the dialog is showing and in type 5, so messages in any other state are
        // ignored. Any trigger other than SIGN_IN_OK moves the dialog to type 1 with the error
        // title.
        if (isShowing()) {
            int type = getAlertType();
            if (type == 5) {
                if (message.getTrigger() == Trigger.SIGN_IN_OK) {
                    updatePlayerView();
                } else {
                    changeAlertType(1);
                    setTitleText(AndroidServices.getString(R.string.message_default_error));
                }
            }
        }
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        // The drawable the manager delivers is shown, whatever the boolean holds; with none the
        // default avatar stays.
        avatarView.setImageDrawable(drawable != null ? drawable : AndroidServices.DEFAULT_AVATAR);
        // Setting type 6 here ends the wait that updatePlayerView began by requesting the avatar.
        changeAlertType(6);
    }
}
