/*
 * Builds and shows a confirmation dialog from the view_choice_dialog layout, with one or two
 * buttons. getInstance must come first: each call creates and shows a new AlertDialog, sizes its
 * window and stores the context, dialog and window in static fields. A show overload then inflates
 * a fresh layout, fills in whichever texts are non-null and replaces the window's content with it.
 * Each button runs the caller's listener, if one was given, and then dismisses the dialog.
 */
package cn.nornevo.duoxin.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.nornevo.duoxin.R;

public class ChoiceDialog {
	/**
	 * Context from the most recent getInstance call, used for inflating layouts and resolving
	 * string ids.
	 */
	private static Context ctx;
	/**
	 * Replaced on every getInstance call, so the show methods and the click handlers always act on
	 * the newest dialog.
	 */
	private static AlertDialog dialog;
	/**
	 * The same object is returned every time; all working state lives in the static fields, not in
	 * this object.
	 */
	private static ChoiceDialog instanse;

	private static Window window;

	private ChoiceDialog() {
	}

	public static ChoiceDialog getInstance(Context ctx) {
		if (instanse == null) {
			instanse = new ChoiceDialog();
		}
		ChoiceDialog.ctx = ctx;
		// A new dialog is built on every call, even when the instance already exists, so the
		// previous dialog is no longer tracked here.
		dialog = new AlertDialog.Builder(ctx).create();
		dialog.setCancelable(true);

		// The dialog is shown before any content is set, so a show overload later replaces the
		// window content of a dialog that is already visible.
		dialog.show();
		window = dialog.getWindow();
		// The width is the display width minus 80 pixels, e.g. 1080 gives 1000, and the height
		// wraps the content.
		window.setLayout(window.getWindowManager().getDefaultDisplay()
				.getWidth() - 80,
				LayoutParams.WRAP_CONTENT);
		return instanse;
	}

	/**
	 * 只有一个按钮
	 * 
	 * @param content
	 * @param confirmText
	 * @param confirmClickListener
	 * @param cancelable
	 */
	public void show(String content, String confirmText,
			final View.OnClickListener confirmClickListener, boolean cancelable) {
		window.setContentView(initDialogView(content, confirmText,
				confirmClickListener, cancelable));
	}

	private View initDialogView(String content, String confirmText,
			final View.OnClickListener confirmClickListener, boolean cancelable) {
		// Single-button form: the layout is the same as the two-button one, but the cancel button
		// is hidden further down.
		View dialogView = LayoutInflater.from(ctx).inflate(
				R.layout.view_choice_dialog, null);

		dialog.setCancelable(cancelable);
		// Null texts leave the layout's default text in place.
		if (content != null) {
			((TextView) dialogView.findViewById(R.id.dialog_content))
					.setText(content);
		}
		if (confirmText != null) {
			((Button) dialogView.findViewById(R.id.dialog_confirm))
					.setText(confirmText);
		}
		// Hiding the cancel button, together with the view whose id is view, leaves the confirm
		// button alone in the dialog.
		dialogView.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
		dialogView.findViewById(R.id.view).setVisibility(View.GONE);
		// A null cancel listener is passed here; its button is hidden anyway.
		initListener(confirmClickListener, null, dialogView);
		return dialogView;
	}

	public void show(int contentId,
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, boolean cancelable) {
		// Only the content comes from a resource; the title and button texts keep their layout
		// defaults.
		window.setContentView(initDialogView(null,
				getResVal(contentId),
				null,
				null,
				confirmClickListener, cancelClickListener, cancelable));
	}

	public void show(int titleId, int contentId, int confirmTextId,
			int cancelTextId,
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, boolean cancelable) {
		window.setContentView(initDialogView(getResVal(titleId),
				getResVal(contentId),
				getResVal(confirmTextId),
				getResVal(cancelTextId),
				confirmClickListener, cancelClickListener, cancelable));
	}

	public void show(String content,
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, boolean cancelable) {
		window.setContentView(initDialogView(null, content,
				null, null,
				confirmClickListener, cancelClickListener, cancelable));
	}

	public void show(String title, String content, String confirmText,
			String cancelText,
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, boolean cancelable) {
		window.setContentView(initDialogView(title, content,
				confirmText, cancelText,
				confirmClickListener, cancelClickListener, cancelable));
	}

	private View initDialogView(String title, String content,
			String confirmText, String cancelText,
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, boolean cancelable) {
		// Cancelability is set on each show, overriding the true set in getInstance.
		dialog.setCancelable(cancelable);

		View dialogView = LayoutInflater.from(ctx).inflate(
				R.layout.view_choice_dialog, null);
		// Each text is set only when it is non-null, so callers pass null to keep the layout's
		// default wording.
		if (title != null) {
			((TextView) dialogView.findViewById(R.id.dialog_title))
					.setText(title);
		}
		if (content != null) {
			((TextView) dialogView.findViewById(R.id.dialog_content))
					.setText(content);
		}
		if (confirmText != null) {
			((Button) dialogView.findViewById(R.id.dialog_confirm))
					.setText(confirmText);
		}
		if (cancelText != null) {
			((Button) dialogView.findViewById(R.id.dialog_cancel))
					.setText(cancelText);
		}
		initListener(confirmClickListener, cancelClickListener, dialogView);
		return dialogView;
	}

	private void initListener(
			final View.OnClickListener confirmClickListener,
			final View.OnClickListener cancelClickListener, View dialogView) {

		// The listeners are attached to the views of the freshly inflated layout, so they belong
		// to this showing only.
		dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (confirmClickListener != null) {
							confirmClickListener.onClick(v);
						}
						// The dialog is dismissed after the caller's listener runs, whether or not
						// a listener was given.
						dialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (cancelClickListener != null) {
							cancelClickListener.onClick(v);
						}
						// Dismisses the dialog held in the static field, which is the one from the
						// latest getInstance call.
						dialog.dismiss();
					}
				});
	}

	private String getResVal(int resId) {
		// Resolved through the context saved by the latest getInstance call.
		return ctx.getResources().getString(resId);
	}
}
