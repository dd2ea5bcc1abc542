/*
 * Builds and posts the custom notification for an incoming Play Games invitation.
 * showInvitationNotification looks up the inviter among the registered players.
 * configNotificationView fills a RemoteViews layout with the name, a rated or friendly
 * description, a flag, and accept and decline icons. The body and both buttons open
 * ActivityOnlineGame through PendingIntents from createPendingIntent. The avatar is either loaded
 * asynchronously, with the notification posted once it arrives, or replaced by a user icon, in
 * which case the notification is posted at once. Notifications are keyed by invitation ID as tag
 * with id 1, so posting for the same invitation replaces the earlier one.
 */
package com.renrerio.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.ui.activities.ActivityOnlineGame;
import com.renrerio.util.FlagManager;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.Utils;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.multiplayer.Invitation;

public class NotificationsHelper {
    /**
     * Used as PendingIntent request codes and to choose which extra carries the invitation id.
     */
    public static final int NOTIFICATIONS_INVITATION_ACCEPTED = 10007;
    public static final int NOTIFICATIONS_INVITATION_REMOVED = 10008;
    /**
     * Intent extra keys written by createPendingIntent.
     */
    public static final String EXTRA_INVITATION_PLAYER_ID = "player_id";
    public static final String EXTRA_ACCEPTED_INVITATION_ID = "accepted_invitation_id";
    public static final String EXTRA_DECLINED_INVITATION_ID = "declined_invitation_id";
    public static final String EXTRA_INVITATION_VARIANT = "variant";


    /**
     * The inviter must already be registered in Services.Players as an OnlinePlayer, because the
     * result is cast and used without a null check. Tapping the notification body sends the same
     * accept intent as the accept button.
     */
    public static void showInvitationNotification(final Context context, final Invitation invitation) {
        String playerId = invitation.getInviter().getPlayer().getPlayerId();
        OnlinePlayer remotePlayer = (OnlinePlayer) Services.Players.findPlayerById(playerId);
        final RemoteViews remoteViews = configNotificationView(context,remotePlayer,invitation);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentIntent(createPendingIntent(context,invitation.getInvitationId(), NOTIFICATIONS_INVITATION_ACCEPTED, remotePlayer.getId(),invitation.getVariant()))
                        .setContent(remoteViews);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With an avatar URI, nothing is shown until the image load calls back, and only then is
        // notify called.
        if (remotePlayer.getAvatarUri() != null) {
            ImageManager.create(context).loadImage(new ImageManager.OnImageLoadedListener() {
                                                       @Override
                                                       public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                                                           remoteViews.setImageViewBitmap(R.id.notificationAvatarImageView, Utils.drawableToBitmap(drawable));
                                                           notificationManager.notify(invitation.getInvitationId(), 1, builder.build());
                                                       }
                                                   }
                    , Uri.parse(remotePlayer.getAvatarUri()));
        } else {
            IconicFontDrawable icon = new IconicFontDrawable(context,FontAwesomeIcon.USER, AndroidServices.PRIMARY_COLOR);
            icon.setSizeDP(40);
            remoteViews.setImageViewBitmap(R.id.notificationAvatarImageView, Utils.drawableToBitmap(icon));
            notificationManager.notify(invitation.getInvitationId(), 1, builder.build());
        }
    }

    /**
     * A rated variant shows the inviter's info for the single rating type of its time control. For
     * example, a blitz time control passes true only for the blitz flag, then appends ", Time: "
     * and " rated". An unrated variant shows "Friendly game," followed by "Time :" and the variant
     * text.
     */
    private static RemoteViews configNotificationView(Context context, OnlinePlayer remotePlayer, Invitation invitation) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.notificationNameTextView, remotePlayer.getName());
        GameVariant gv = GameVariant.fromVariant(invitation.getVariant());
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (gv.isRated())
        {
            Rating.TYPE type = Utils.getGameType(gv.toTimeControl());
            sb.append(PlayerUtils.getPlayerInfo(context,remotePlayer,type==Rating.TYPE.BLITZ,type==Rating.TYPE.BULLET,type==Rating.TYPE.STANDARD,0L));
            sb.append(", Time: ").append(PlayerUtils.gameVariantToString(context,gv));
            sb.append(" rated");
        }
        else
        {
            sb.append("Friendly game,");
            sb.append("Time :").append(PlayerUtils.gameVariantToString(context,gv));
        }
        remoteViews.setTextViewText(R.id.notificationRatingLabelView,sb.toString());
        remoteViews.setImageViewBitmap(R.id.notificationFlagImageView, FlagManager.getFlagBitmap(context,remotePlayer.getCountryCode()));
        IconicFontDrawable acceptIcon = new IconicFontDrawable(context,FontAwesomeIcon.OK,context.getResources().getColor(R.color.green));
        acceptIcon.setSizeDP(20);
        remoteViews.setImageViewBitmap(R.id.notificationAcceptButton, Utils.drawableToBitmap(acceptIcon));
        IconicFontDrawable declineIcon = new IconicFontDrawable(context,FontAwesomeIcon.CLOSE,context.getResources().getColor(R.color.resign));
        declineIcon.setSizeDP(20);
        remoteViews.setImageViewBitmap(R.id.notificationDeclineButton, Utils.drawableToBitmap(declineIcon));

        // Both buttons carry the same invitation and differ only in request code, which selects
        // the extra key.
        remoteViews.setOnClickPendingIntent(R.id.notificationAcceptButton,  createPendingIntent(context,invitation.getInvitationId(), NOTIFICATIONS_INVITATION_ACCEPTED, remotePlayer.getId(),invitation.getVariant()));
        remoteViews.setOnClickPendingIntent(R.id.notificationDeclineButton, createPendingIntent(context,invitation.getInvitationId(), NOTIFICATIONS_INVITATION_REMOVED, remotePlayer.getId(),invitation.getVariant()));
        return remoteViews;
    }


    /**
     * The request code decides which extra carries the invitation id, so the activity tells accept
     * from decline by which key is present. Accept and decline also use different request codes,
     * and the invitation id is the intent's data, which keeps each invitation's PendingIntents
     * distinct.
     */
    private static PendingIntent createPendingIntent(Context context, String invitationId, int requestCode, String playerId, int variant) {
        // FLAG_UPDATE_CURRENT means a later intent with the same data and request code replaces
        // the extras of the existing PendingIntent.
        Intent gameIntent = new Intent(context, ActivityOnlineGame.class);
        gameIntent.setData(Uri.fromParts("invitation", invitationId, null));
        gameIntent.putExtra(requestCode == NOTIFICATIONS_INVITATION_ACCEPTED ? EXTRA_ACCEPTED_INVITATION_ID : EXTRA_DECLINED_INVITATION_ID, invitationId);
        gameIntent.putExtra(EXTRA_INVITATION_PLAYER_ID, playerId);
        gameIntent.putExtra(EXTRA_INVITATION_VARIANT, variant);
        // With SINGLE_TOP, an ActivityOnlineGame already on top receives the intent through
        // onNewIntent instead of starting a new instance.
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode,
                gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
