/*
 * Builds a Toast whose view is view_tips_toast, with the text in tips_msg and an optional icon in
 * tips_icon.
 */
package cn.nornevo.duoxin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornevo.duoxin.R;

/**
 * 带图标的Toast
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText(Context context, String text, int duration) {
		TipsToast result = new TipsToast(context);
		// The view has to be set before setText, because the overrides write into getView().
		result.setView(LayoutInflater.from(context).inflate(
				R.layout.view_tips_toast, null));
		result.setDuration(duration);
		result.setText(text);
		return result;
	}

	public static TipsToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getString(resId),
				duration);
	}

	/**
	 * Works only on a TipsToast made by makeText, since the bare constructor sets no view.
	 */
	public void setIcon(int iconResId) {
		((ImageView) getView().findViewById(R.id.tips_icon))
				.setImageResource(iconResId);
	}

	@Override
	public void setText(int resId) {
		// Resolves the string through the view's context and passes it on to the CharSequence
		// overload.
		setText(getView().getContext().getResources().getString(resId));
	}

	@Override
	public void setText(CharSequence s) {
		((TextView) getView().findViewById(R.id.tips_msg)).setText(s);
	}
}
