/*
 * An AlertDialog that shows a single message from the view_loading layout. The message is kept in
 * a field until onCreate puts it into the layout's TextView, and setText updates both afterwards.
 */
package cn.nornevo.duoxin.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.nornevo.duoxin.R;

/**
 * 
 * 正在加载dialog
 */
@SuppressLint("InlinedApi")
public class LoadingDialogUtil extends AlertDialog {
	private TextView text_loading_msg;

	/**
	 * Null until a constructor sets it; only the context-only constructor falls back to the
	 * loading string resource.
	 */
	private String message = null;

	public LoadingDialogUtil(Context context) {
		super(context);
		message = getContext().getResources().getString(
				R.string.loading);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * This constructor leaves the message null and does not turn off dismissal on outside touches.
	 */
	public LoadingDialogUtil(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialogUtil(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Uses the holo light theme with the given message.
	 */
	public LoadingDialogUtil(Context context, String message) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		this.message = message;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_loading);
		// The TextView exists only after onCreate, which runs when the dialog is first shown.
		text_loading_msg = (TextView) findViewById(R.id.text_loading_msg);
		text_loading_msg.setText(message);
	}

	public void setText(String message) {
		this.message = message;
		// Call this only after the dialog has been shown; before onCreate the TextView field is
		// still null.
		text_loading_msg.setText(message);
	}

	public void setText(int resID) {
		this.setText(getContext().getResources().getString(resID));
	}
}
