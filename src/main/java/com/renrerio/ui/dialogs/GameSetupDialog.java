/*
 * Builds a game-creation dialog where the player picks a preset time (1, 3 or 5 minutes) on the
 * first pager page or custom minutes on the second, plus an increment and a rated flag, and then
 * posts game messages on the bus according to the application's connection state. The pager
 * adapter assigns group and customMinutes only when it instantiates their pages, so getGameVariant
 * falls back to fixed defaults until the first page exists. show() calls update(null), which sets
 * the dialog type, buttons, opponent and title for the current state. The confirm and cancel
 * listeners branch on that same state, and avatars arrive asynchronously through onImageLoaded.
 */
package com.renrerio.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.game.CreateGameRequestMessage;
import com.renrerio.application.messages.game.CreateQuickGameMessage;
import com.renrerio.application.messages.game.GameAcceptedMessage;
import com.renrerio.application.messages.game.LeaveGameMessage;
import com.renrerio.game.GameVariant;
import com.renrerio.game.Rating;
import com.renrerio.game.TimeCtrl;
import com.renrerio.game.model.Color;
import com.renrerio.game.network.OnlinePlayer;
import com.renrerio.ui.views.CustomSpinnerView;
import com.renrerio.util.PlayerUtils;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.renrerio.util.Utils;
import com.google.android.gms.common.images.ImageManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

public class GameSetupDialog extends SweetAlertDialog implements ImageManager.OnImageLoadedListener {

    CustomSpinnerView customMinutes;
    CustomSpinnerView increment;
    RadioGroup group;
    View playerLayout;
    TextView playerNameTextView;
    Switch ratedSwitch;
    Drawable avatar;
    ApplicationContext applicationContext;
    ImageManager imgManager;
    OnlinePlayer player;
    GameVariant gameVariant;

    /**
     * Type 6 matches what update's default branch sets; imgManager is created here so setPlayer
     * can request avatar images later.
     */
    public GameSetupDialog(Context context) {
        super(context, 6);
        applicationContext = (ApplicationContext) context.getApplicationContext();
        imgManager = ImageManager.create(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomView(R.layout.dialog_game_setup);
        View customView = getCustomView();

        ViewPager viewPager = (ViewPager) customView.findViewById(R.id.gameSetupViewpager);
        increment = (CustomSpinnerView) customView.findViewById(R.id.incrementSpinner);
        increment.config(0, 60, 0, "s");

        playerLayout = customView.findViewById(R.id.playerLayout);
        playerNameTextView = (TextView) customView.findViewById(R.id.gameSetupPlayerName);

        ratedSwitch = (Switch) customView.findViewById(R.id.switch4);

        // Page 0 holds the preset radio buttons and page 1 the custom-minutes spinner;
        // instantiateItem depends on these positions.
        AdapterImpl adapter = new AdapterImpl(ViewPagerItems.with(parent)
                .add(AndroidServices.getString(R.string.title_blitz), R.layout.dialog_game_setup_times)
                .add(AndroidServices.getString(R.string.title_custom), R.layout.dialog_game_setup_custom_times)
                .create());
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) customView.findViewById(R.id.gameSetupViewpagerTab);
        viewPagerTab.setViewPager(viewPager);

        // Must follow the increment and ratedSwitch lookups above, because installListeners
        // dereferences both.
        installListeners();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        // A null drawable keeps the earlier avatar, which setPlayer may already have set to the
        // default.
        if (drawable != null) {
            avatar = drawable;
            setCustomImage(avatar);
        }
    }

    /**
     * Wires each page's views as the pager instantiates them; this is the only place that assigns
     * group and customMinutes.
     */
    private class AdapterImpl extends ViewPagerItemAdapter {

        public AdapterImpl(ViewPagerItems pages) {
            super(pages);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) super.instantiateItem(container, position);
            if (position == 0) {
                group = (RadioGroup) view.findViewById(R.id.switchGroup);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        updateContentText();
                    }
                });

                // Restores a stored variant: time 1, 3 or 5 checks the matching radio button, and
                // any other time, e.g. 10, clears the selection so the custom page supplies it.
                if (gameVariant != null) {
                    switch (gameVariant.getTime()) {
                        case 1:
                            group.check(R.id.switch0);
                            break;
                        case 3:
                            group.check(R.id.switch1);
                            break;
                        case 5:
                            group.check(R.id.switch2);
                            break;
                        default:
                            group.check(View.NO_ID);
                            break;
                    }
                    increment.setCurrentValue(gameVariant.getIncrement());
                    ratedSwitch.setChecked(gameVariant.isRated());
                }
            }
            // The null check means only the first instantiation of page 1 configures a spinner;
            // later instantiations keep the earlier reference.
            if (position == 1 && customMinutes == null) {
                customMinutes = (CustomSpinnerView) view.findViewById(R.id.incrementMinSpinner);
                customMinutes.config(0, 120, 15, AndroidServices.getString(R.string.label_min));
                customMinutes.setOnChangeAction(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the radio selection makes getGameVariant take its default
                        // branch and read the custom spinner value.
                        group.check(View.NO_ID);
                        updateContentText();
                    }
                });
                // Applied only when page 0 left no preset checked, e.g. a stored time of 10 puts
                // 10 in the spinner while a stored 3 leaves the spinner as configured.
                if (gameVariant != null && group.getCheckedRadioButtonId() == View.NO_ID) {
                    customMinutes.setCurrentValue(gameVariant.getTime());
                }
            }
            return view;
        }
    }

    /**
     * Every control change re-renders the content text so the summary always reflects the current
     * selection.
     */
    protected void installListeners() {
        setConfirmClickListener(new OkListener())
                .setCancelClickListener(new CancelListener());
        increment.setOnChangeAction(new Runnable() {
            @Override
            public void run() {
                updateContentText();
            }
        });
        ratedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ratedSwitch.setText(isChecked ? AndroidServices.getString(R.string.title_rated)
                        : AndroidServices.getString(R.string.title_unrated));
                updateContentText();
            }
        });
    }

    /**
     * Confirm handling: in GAME_ROOM_CONNECTED it accepts the offered game, and in ONLINE it asks
     * for a quick game when no opponent is set or sends a request to the chosen player's id; all
     * other states do nothing.
     */
    private class OkListener implements SweetAlertDialog.OnSweetClickListener {

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            switch (applicationContext.getState().getState()) {
                case GAME_ROOM_CONNECTED:
                    // The type must change before updateTitle, which shows the searching title
                    // only when no player is set and the type is 5.
                    sweetAlertDialog.changeAlertType(5);
                    updateTitle();
                    sweetAlertDialog.setCustomImage(avatar);
                    BusProvider.getInstance().post(new GameAcceptedMessage());
                    break;
                case ONLINE:
                    if (player == null) {
                        // The posted variant comes from getGameVariant, so it matches the controls
                        // at the moment of the click.
                        BusProvider.getInstance().post(new CreateQuickGameMessage(this, getGameVariant().toVariant()));
                    }
                    else {
                        BusProvider.getInstance().post(new CreateGameRequestMessage(this, player.getId(), getGameVariant().toVariant()));
                    }
                    sweetAlertDialog.changeAlertType(5);
                    updateTitle();
                    if (player != null) {
                        sweetAlertDialog.setCustomImage(avatar);
                    }
                    else {
                        sweetAlertDialog.setCustomImage(null);
                    }
                    break;
            }
        }

    }

    /**
     * Cancel handling: in the three game-room states it only posts LeaveGameMessage and leaves
     * dismissing to others, while in ONLINE it dismisses unless the type is 5, where it shows a
     * wait toast instead.
     */
    private class CancelListener implements SweetAlertDialog.OnSweetClickListener {

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            switch (applicationContext.getState().getState()) {
                case WAITING_IN_GAME_ROOM:
                    BusProvider.getInstance().post(new LeaveGameMessage());
                    break;
                case GAME_ROOM_CONNECTED:
                    BusProvider.getInstance().post(new LeaveGameMessage());
                    break;
                case GAME_IN_PROGRESS:
                    BusProvider.getInstance().post(new LeaveGameMessage());
                    break;
                case ONLINE:
                    if (getAlertType() != 5) {
                        sweetAlertDialog.dismiss();
                    }
                    else {
                        Toast.makeText(parent, AndroidServices.getString(R.string.message_please_wait), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public void update() {
        update(player);
    }

    public OnlinePlayer getPlayer() {
        return player;
    }

    /**
     * Stores the player and rebuilds the content, then reconfigures the buttons, type and opponent
     * for the current state, which may append the player's colour to the content; the title is
     * rebuilt at the end.
     */
    public void update(OnlinePlayer player) {
        this.player = player;
        // Content is rebuilt before setPlayer, so the colour suffix setPlayer appends for
        // GAME_ROOM_CONNECTED lands on fresh text and is not doubled.
        updateContentText();
        switch (applicationContext.getState().getState()) {
            case WAITING_IN_GAME_ROOM:
                // Keeps an existing type 5 rather than calling changeAlertType again.
                if (getAlertType() != 5) {
                    changeAlertType(5);
                }
                setCancelText(AndroidServices.getString(R.string.dialog_option_abort));
                setPlayer(player, null);
                break;
            case GAME_ROOM_CONNECTED:
                changeAlertType(2);
                Color color;
                // The current player is white only if their id equals the configured white
                // player's id; every other case gives black.
                if (applicationContext.getState().getOnlineGame().config.whitePlayer.getId()
                        .equals(AndroidServices.Players.getCurrentPlayer().getId())) {
                    color = Color.WHITE;
                }
                else {
                    color = Color.BLACK;
                }
                // setPlayer also assigns this.player, so the following updateTitle shows the
                // remote player's name and rating.
                setPlayer(applicationContext.getState().getOnlineGame().config.remotePlayer, color);
                setCancelText(AndroidServices.getString(R.string.dialog_option_abort))
                        .setConfirmText(AndroidServices.getString(R.string.dialog_option_accept));
                break;
            case GAME_IN_PROGRESS:
                changeAlertType(2);
                break;
            default:
                changeAlertType(6);
                setCancelText(AndroidServices.getString(R.string.dialog_option_cancel))
                        .setConfirmText(AndroidServices.getString(R.string.dialog_option_ok));
                setPlayer(player, null);
                break;
        }
        updateTitle();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, by which point the first show has called onCreate, so the view
        // fields used by update are assigned.
        update(null);
    }

    private void updateContentText() {
        SpannableStringBuilder sb = PlayerUtils.gameVariantToString(parent, getGameVariant());
        // The rated or unrated label is lowercased and appended after a space to the variant
        // description.
        sb.append(ratedSwitch.isChecked() ? " "+AndroidServices.getString(R.string.label_rated_game).toLowerCase()
                : " "+AndroidServices.getString(R.string.label_unrated_game).toLowerCase());
        setContentText(sb);
    }

    /**
     * Builds a new variant on each call. If page 0 has not been created yet, the defaults are 5
     * minutes, 0 increment, rated and rating 1500.
     */
    public GameVariant getGameVariant() {
        GameVariant gameVariant = new GameVariant();
        if (group != null) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.switch0:
                    gameVariant.setTime(1);
                    break;
                case R.id.switch1:
                    gameVariant.setTime(3);
                    break;
                case R.id.switch2:
                    gameVariant.setTime(5);
                    break;
                default:
                    if (customMinutes != null) {
                        gameVariant.setTime(customMinutes.getCurrentValue());
                    }
                    else {
                        // With no preset checked and no custom page yet, this checks the 5-minute
                        // option for later calls but leaves this call's time unset.
                        group.check(R.id.switch2);
                    }

            }
            gameVariant.setIncrement(increment.getCurrentValue());
            gameVariant.setRated(ratedSwitch.isChecked());
            // The rating is the current player's rating for the game type of the selected time
            // control, e.g. 3 minutes plus 2 s gives TimeCtrl(180000, 2000).
            gameVariant.setRating(((OnlinePlayer) AndroidServices.Players.getCurrentPlayer()).getRating(
                    Utils.getGameType(getTimeControl(gameVariant))).getValue()
            );
        }
        else {
            gameVariant.setTime(5);
            gameVariant.setIncrement(0);
            gameVariant.setRated(true);
            gameVariant.setRating(1500);
        }
        return gameVariant;
    }

    public void setGameVariant(GameVariant gv) {
        gameVariant = gv;
    }

    /**
     * Does nothing until onCreate has set playerLayout. A non-null player makes the layout visible
     * and loads the avatar from its URI, or uses the default avatar when there is none; null hides
     * the layout and clears the name.
     */
    private void setPlayer(OnlinePlayer player, Color color) {
        if (playerLayout != null) {
            if (player != null) {
                this.player = player;
                playerLayout.setVisibility(View.VISIBLE);
                if (player.getAvatarUri() != null) {
                    imgManager.loadImage(this, Uri.parse(player.getAvatarUri()));
                } else {
                    avatar = AndroidServices.DEFAULT_AVATAR;
                    setCustomImage(AndroidServices.DEFAULT_AVATAR);
                }
            } else {
                this.player = null;
                playerLayout.setVisibility(View.GONE);
                avatar = AndroidServices.DEFAULT_AVATAR;
                playerNameTextView.setText("");
            }
            if (color != null) {
                // Appends to whatever content is present, so it relies on update having just
                // rebuilt the content.
                setContentText(getContentText() + " -> " + (color == Color.WHITE
                                ? AndroidServices.getString(R.string.label_white_color)
                                : AndroidServices.getString(R.string.label_black_color)));
            }
        }
    }

    private CharSequence getPlayerRating(Rating.TYPE type) {
        // At most one flag is true, depending on whether the type is BLITZ, BULLET or STANDARD;
        // any other type passes all three false, and no player gives an empty string.
        return player != null ? PlayerUtils.getPlayerInfo(parent, player,
                type == Rating.TYPE.BLITZ,
                type == Rating.TYPE.BULLET,
                type == Rating.TYPE.STANDARD,
                0L) : "";
    }

    private TimeCtrl getTimeControl(GameVariant gameVariant) {
        // Converts minutes and seconds to milliseconds, e.g. 5 minutes and 3 s become 300000 and
        // 3000.
        return new TimeCtrl(gameVariant.getTime() * 60 * 1000,
                gameVariant.getIncrement() * 1000);
    }

    private void updateTitle() {
        // With no player, the title depends only on the type: 5 gives the searching title, and
        // anything else gives the setup title.
        if (player == null) {
            if (getAlertType() == 5) {
                setTitleText(AndroidServices.getString(R.string.title_searching));
            } else {
                setTitleText(AndroidServices.getString(R.string.title_game_setup));
            }
        }
        else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(player.getName());
            sb.append("\n");
            int i = sb.length();
            sb.append(getPlayerRating(Utils.getGameType(getGameVariant().toTimeControl())));
            // The span starts just after the newline, so only the rating is drawn at 16 dp while
            // the name keeps the title size.
            sb.setSpan(new AbsoluteSizeSpan(16, true),
                    i, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleText(sb);
        }
    }
}
