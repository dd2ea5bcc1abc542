/*
 * Lists saved games from a cursor adapter, and tapping a row stores that row's _id and opens a
 * popup with analyze, delete and close actions. Analyze posts LoadGameMessage and closes both
 * popup and dialog, delete removes the game and reloads the cursor, and close only hides the
 * popup. show() strips the button area so the list fills the dialog, and dismiss() closes the
 * adapter's cursor.
 */
package com.renrerio.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.LoadGameMessage;
import com.renrerio.services.GamesService;
import com.renrerio.ui.adapters.MyGamesCursorAdapter;
import com.renrerio.ui.popups.AppPopupMenu;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.SweetAlert.SweetAlertDialog;
import com.renrerio.util.Utils;

public class MyGamesDialog extends SweetAlertDialog {

    private ListView gameList;
    private MyGamesCursorAdapter myGamesCursorAdapter;
    private AppPopupMenu optionsMenu;
    /**
     * Written by each row tap and read by the menu actions, so they always act on the last tapped
     * game.
     */
    private int selectedId;

    public MyGamesDialog(Context context) {
        super(context);
        optionsMenu = new AppPopupMenu(context);
        optionsMenu.addMenuItem(FontAwesomeIcon.SEARCH, AndroidServices.PRIMARY_COLOR,
                context.getString(R.string.title_analyze), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.getInstance().post(new LoadGameMessage(selectedId));
                        optionsMenu.dismiss();
                        dismiss();
                    }
                });
        optionsMenu.addMenuItem(FontAwesomeIcon.EJECT, AndroidServices.getColor(R.color.exit),
                context.getString(R.string.title_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GamesService.deleteGame(selectedId);
                        // Reloading makes the deleted row disappear while the dialog stays open.
                        myGamesCursorAdapter.reloadCursor();
                        optionsMenu.dismiss();
                    }
                });
        optionsMenu.addMenuItem(FontAwesomeIcon.CLOSE, AndroidServices.PRIMARY_COLOR,
                AndroidServices.getString(R.string.dialog_option_close), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsMenu.dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomView(R.layout.dialog_my_games);
        gameList = (ListView) getCustomView().findViewById(R.id.myGamesListView);
        myGamesCursorAdapter = new MyGamesCursorAdapter(parent.getApplicationContext());
        gameList.setAdapter(myGamesCursorAdapter);
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) myGamesCursorAdapter.getItem(position);
                selectedId = cursor.getInt(cursor.getColumnIndex("_id"));
                int[] locations = new int[2];
                view.getLocationOnScreen(locations);
                // 160 dp is the height reserved for the popup; with a 3x density that is 480 px,
                // so a row whose top is at y=1700 on a 2000 px screen gives 2180 and opens upward.
                int h = Utils.dpToPixels(getContext(), 160);
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Open the menu upwards when it would not fit below the tapped row
                if (locations[1] + h >= size.y) {
                    optionsMenu.showAsDropDown(view, 0, -h);
                }
                else {
                    // Offsetting by the row height places the popup at the tapped row's top
                    // instead of below it.
                    optionsMenu.showAsDropDown(view, 0, -view.getHeight());
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Type, title, empty content and confirm text are set before super.show; afterwards the
        // button layout is removed and the confirm button hidden, leaving the dialog without
        // buttons.
        changeAlertType(6);
        setTitleText(AndroidServices.getString(R.string.title_my_games));
        setContentText("");
        setConfirmText(AndroidServices.getString(R.string.dialog_option_close));
        super.show();
        ((ViewGroup) mDialogView).removeView(buttonLayout);
        getConfirmButton().setVisibility(View.GONE);
        ((ViewGroup) mDialogView).removeView(buttonLayout);
        mDialogView.invalidate();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cursor is closed after super.dismiss, so each dismissal releases the adapter's
        // current query.
        myGamesCursorAdapter.getCursor().close();
    }
}
