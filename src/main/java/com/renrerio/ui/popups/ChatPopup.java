/*
 * Shows a centered chat popup with a text field and a send button. The send button and the
 * keyboard's Done action both end in onEnter. onEnter runs the caller's runOnEnter and, 300 ms
 * later, hides the keyboard and dismisses the popup. Unlike the base popup, this one takes focus
 * and ignores outside touches, so the field can receive typing. Below KitKat, show lets the game
 * activity's window take focus, and dismiss makes it non-focusable again and posts a
 * FullScreenRequestMessage.
 */
package com.renrerio.ui.popups;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.FullScreenRequestMessage;
import com.renrerio.ui.views.CustomImageButton;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

public class ChatPopup extends AppPopupWindow {

    /**
     * Runs before the popup closes, so the field's text is still there to be read; show clears it
     * the next time the popup opens.
     */
    public Runnable runOnEnter;
    public EditText editText;
    private Handler handler;

    public ChatPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popup_chat_layout, null));

        editText = (EditText) parent.findViewById(R.id.popupChatEditView);

        CustomImageButton sendButton = (CustomImageButton) parent.findViewById(R.id.sendChatMessageButton);
        sendButton.setImageDrawable(new IconicFontDrawable(context, FontAwesomeIcon.COMMENT, AndroidServices.PRIMARY_COLOR));

        this.handler = new Handler();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnter();
            }
        });

        // Turns focus on so the EditText gets keyboard input, and turns outside-touch dismissal
        // off so a stray tap does not close the chat.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    onEnter();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs after onEnter.
                return false;
            }
        });

    }

    public void show(View rootView){
        // The field starts empty each time the popup opens.
        editText.setText("");

        showInWindowCenter(rootView);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Window window = ((ApplicationContext)rootView.getContext().getApplicationContext()).getGameActivity().getWindow();
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(uiOptions);
            // Lets the game activity's window take focus again so that the soft keyboard can
            // appear below KitKat; dismiss sets the flag back.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // The keyboard is requested 300 ms later, giving showInWindowCenter's deferred show time
        // to put the popup on screen first.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 300);

    }

    @Override
    public void dismiss(){
        super.dismiss();
        // This restore step runs on every dismiss call, even when super.dismiss found the popup
        // already closed and did nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Window window = ((ApplicationContext) parent.getContext().getApplicationContext()).getGameActivity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            BusProvider.getInstance().post(new FullScreenRequestMessage());
        }
    }

    private void onEnter() {
        if(runOnEnter != null){
            runOnEnter.run();
        }

        // Hiding the keyboard and closing the popup wait 300 ms after runOnEnter has run.
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dismiss();
            }
        }, 300);
    }
}
