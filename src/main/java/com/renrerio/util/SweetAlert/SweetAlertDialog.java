package com.renrerio.util.SweetAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerio.R;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

/**
 * Alert dialog with a status, a title, a content text, an optional image and custom view, and a
 * confirm and an optional cancel button. Alert types: 0 plain, 1 error, 2 success, 3 warning,
 * 5 progress (confirm button hidden), 6 custom view only. Setters called before the dialog is
 * created are kept and applied in onCreate. A button without a listener dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog {

	public static interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * The layout's root; buttonLayout is its direct child.
	 */
	protected View mDialogView;
	protected View buttonLayout;
	/**
	 * The context the dialog was built with, which must be an Activity.
	 */
	protected Activity parent;

	private int mAlertType;
	private CharSequence mTitleText;
	private CharSequence mContentText;
	private String mConfirmText;
	private String mCancelText;
	private Drawable mCustomImage;
	private View mCustomView;
	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	private ImageView mStatusImageView;
	private View mProgressView;
	private ImageView mCustomImageView;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;

	public SweetAlertDialog(Context context) {
		this(context, 0);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		parent = (Activity) context;
		mAlertType = alertType;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialogView = getLayoutInflater().inflate(R.layout.sweet_alert_dialog, null);
		setContentView(mDialogView);
		buttonLayout = findViewById(R.id.sweet_button_layout);
		mStatusImageView = (ImageView) findViewById(R.id.sweet_status_image);
		mProgressView = findViewById(R.id.sweet_progress);
		mCustomImageView = (ImageView) findViewById(R.id.sweet_custom_image);
		mTitleTextView = (TextView) findViewById(R.id.sweet_title_text);
		mContentTextView = (TextView) findViewById(R.id.sweet_content_text);
		mConfirmButton = (Button) findViewById(R.id.sweet_confirm_button);
		mCancelButton = (Button) findViewById(R.id.sweet_cancel_button);
		if (mCustomView != null) {
			((FrameLayout) findViewById(R.id.sweet_custom_view_container)).addView(mCustomView);
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnSweetClickListener listener = v == mConfirmButton ? mConfirmClickListener : mCancelClickListener;
				if (listener != null) {
					listener.onClick(SweetAlertDialog.this);
				} else {
					dismiss();
				}
			}
		};
		mConfirmButton.setOnClickListener(clickListener);
		mCancelButton.setOnClickListener(clickListener);
		setTitleText(mTitleText);
		setContentText(mContentText);
		if (mConfirmText != null) {
			setConfirmText(mConfirmText);
		}
		setCancelText(mCancelText);
		applyAlertType();
		setCustomImage(mCustomImage);
	}

	/**
	 * Also hides the custom image; callers set it again after the change when they want it.
	 */
	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		mCustomImage = null;
		if (mDialogView != null) {
			applyAlertType();
			setCustomImage(null);
		}
	}

	public int getAlertType() {
		return mAlertType;
	}

	private void applyAlertType() {
		mStatusImageView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.GONE);
		mConfirmButton.setVisibility(View.VISIBLE);
		switch (mAlertType) {
			case 1:
				showStatus(FontAwesomeIcon.REMOVE_SIGN, R.color.sweet_error_color);
				break;
			case 2:
				showStatus(FontAwesomeIcon.OK_SIGN, R.color.sweet_success_color);
				break;
			case 3:
				showStatus(FontAwesomeIcon.WARNING_SIGN, R.color.sweet_warning_color);
				break;
			case 5:
				mProgressView.setVisibility(View.VISIBLE);
				mConfirmButton.setVisibility(View.GONE);
				break;
		}
	}

	private void showStatus(FontAwesomeIcon icon, int colorId) {
		mStatusImageView.setImageDrawable(new IconicFontDrawable(getContext(), icon,
				getContext().getResources().getColor(colorId)));
		mStatusImageView.setVisibility(View.VISIBLE);
	}

	public SweetAlertDialog setTitleText(CharSequence text) {
		mTitleText = text;
		if (mTitleTextView != null) {
			showText(mTitleTextView, text);
		}
		return this;
	}

	public SweetAlertDialog setContentText(CharSequence text) {
		mContentText = text;
		if (mContentTextView != null) {
			showText(mContentTextView, text);
		}
		return this;
	}

	public CharSequence getContentText() {
		return mContentText;
	}

	private void showText(TextView view, CharSequence text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The cancel button shows only once it has a text.
	 */
	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null) {
			mCancelButton.setText(text);
			mCancelButton.setVisibility(text != null ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	/**
	 * A null drawable hides the image.
	 */
	public SweetAlertDialog setCustomImage(Drawable drawable) {
		mCustomImage = drawable;
		if (mCustomImageView != null) {
			mCustomImageView.setImageDrawable(drawable);
			mCustomImageView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	/**
	 * Inflates the layout at once, so its views can be looked up before onCreate adds it below
	 * the texts.
	 */
	protected void setCustomView(int layoutResId) {
		mCustomView = LayoutInflater.from(getContext()).inflate(layoutResId, new FrameLayout(getContext()), false);
	}

	protected View getCustomView() {
		return mCustomView;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	protected Button getConfirmButton() {
		return mConfirmButton;
	}
}
