/*
 * Shows short toasts while keeping one Toast and one TipsToast in static fields, so repeated calls
 * reuse the same instance instead of creating a new one each time. show builds a fresh white-text
 * view for the shared Toast on every call, and the showTips pair update icon and text on the
 * shared TipsToast.
 */
package cn.nornevo.duoxin.util;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornevo.duoxin.R;

public class ToastUtil {
	/**
	 * Created on the first show call with that call's Context and kept in this static field
	 * afterwards.
	 */
	private static Toast toast;

	public static synchronized Toast show(Context ctx, String content) {

		// Only the first call creates the toast; later calls keep it and just swap its view, so
		// the text given to makeText is never what is displayed.
		if (null == toast) {
			toast = Toast.makeText(ctx, content, Toast.LENGTH_SHORT);
		}

		LinearLayout layout = new LinearLayout(ctx);

		layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.util_toast_shape));

		TextView tv = new TextView(ctx);

		tv.setText(content);
		tv.setTextColor(ctx.getResources().getColor(android.R.color.white));

		// The value 18 is read in scaled pixels, the TextView default unit.
		tv.setTextSize(18);

		layout.addView(tv);

		toast.setView(layout);
		toast.show();

		return toast;
	}

	private static TipsToast tipsToast;

	/**
	 * 需要参数为字符串资源的ID
	 * 
	 * @param context
	 * @param icon
	 * @param contentId
	 * @return
	 */
	public static TipsToast showTips(Context context, int icon, int contentId) {
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE) {
				tipsToast.cancel();
			}
		} else {
			// Created on first use only; later calls reuse it with a new icon and text.
			tipsToast = TipsToast.makeText(context, contentId, Toast.LENGTH_SHORT);
		}
		tipsToast.setIcon(icon);
		tipsToast.setText(contentId);
		tipsToast.show();
		return tipsToast;
	}

	/**
	 * 接收字符串参数
	 * 
	 * @param context
	 * @param icon
	 * @param content
	 * @return
	 */
	public static TipsToast showTips(Context context, int icon, String content) {
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText(context, content, Toast.LENGTH_SHORT);
		}
		tipsToast.setIcon(icon);
		tipsToast.setText(content);
		tipsToast.show();
		return tipsToast;
	}
}
