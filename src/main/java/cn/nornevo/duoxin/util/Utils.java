/*
 * Static helpers for common app chores: checking connectivity, locating external storage, treating
 * placeholder strings as empty, showing or hiding the soft keyboard, sizing a GridView as a single
 * row, placing a phone call and formatting floats without grouping. The methods share no state;
 * makeCall relies on isEmpty to skip blank numbers.
 */
package cn.nornevo.duoxin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import java.text.NumberFormat;
import java.util.Locale;

public class Utils {
	/**
	 * 判断网络是否可用连通
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context counts as not connected, as does having no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * 获得SD卡根目录
	 * @return
	 */
	public static String getSDRootPath() {
		// Only the fully mounted state counts; read-only or removed storage returns null, so
		// callers must check for null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();// 获取根目录
		}
		return null;
	}
	
	public static boolean isEmpty(String str) {
		// Besides null and "", the literal texts "null" and "(null)" count as empty, so
		// isEmpty("null") is true while isEmpty(" ") is false.
		return (str == null || "".equals(str) || "(null)".equals(str) || "null".equals(str));
	}
	
	public static void showInputMethod(Activity activity, View view) {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown only when the input method manager is active and the activity has
		// a focused view attached to a window; otherwise nothing happens, and the request is made
		// for the view argument, not the focused one.
		boolean isOpen = mgr.isActive();
		if (isOpen) {
			View v = activity.getCurrentFocus();
			if (v != null) {
				IBinder token = v.getWindowToken();
				if (token != null) {
					mgr.showSoftInput(view, 0);
				}
			}

		}
	}
	
	public static void closeInputMethod(Activity activity) {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = mgr.isActive();
		if (isOpen) {
			View v = activity.getCurrentFocus();
			if (v != null) {
				IBinder token = v.getWindowToken();
				if (token != null) {
					// HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED.
					mgr.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}
	
	
	/**
	 * GridView一行显示多列
	 * @param activity 当前上下文实例
	 * @param gv GridView实例
	 * @param itemcount Gridview显示的列数
	 */
	public static void horizontalScrollSetting(Activity activity, GridView gv, int itemcount) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// Column width is 80dp and spacing 10dp converted to pixels; at density 2.0 with itemcount
		// 4 the grid is 4*160 + 4*20 = 720 pixels wide, one spacing per column, so all itemcount
		// columns sit in one row.
		int itemWidth = (int) (80 * density), itemHorizontal = (int) (10 * density); // 80dp / 10dp 换算成像素
		params.width = itemWidth * itemcount + itemcount * itemHorizontal;
		// NO_STRETCH keeps columns at exactly itemWidth so the computed width matches the content.
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(itemcount);
		gv.setHorizontalSpacing(itemHorizontal);
		gv.setColumnWidth(itemWidth);
		gv.setLayoutParams(params);
	}
	
	/**
	 * 拨打电话
	 * 
	 * @param phoneNumber
	 *            电话号码
	 */
	public static void makeCall(Context context, String phoneNumber) {
		if (!Utils.isEmpty(phoneNumber)) {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// call-phone permission; blank or placeholder numbers are skipped by the check above.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			context.startActivity(intent);
		}
	}
	
	/**
	 * 格式化数字(去掉小数位)
	 * 
	 * @param number
	 * @return
	 */
	public static String formatNumber(Float number) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
		// NumberFormat rounds half-even by default, so 2.5 becomes "2" and 3.5 becomes "4"; with
		// grouping off, 12345.6 becomes "12346" rather than "12,346".
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);
		return nf.format(number);
	}

	/**
	 * 格式化数字(最多保留fd位小数)
	 * 
	 * @param number
	 * @param fd
	 *            小数的位数
	 * @return
	 */
	public static String formatNumber(Float number, int fd) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.CHINA);
		// fd is an upper bound and trailing zeros are dropped, so 1.5 with fd 2 gives "1.5" and
		// 1.2345 with fd 2 gives "1.23".
		nf.setMaximumFractionDigits(fd);
		nf.setGroupingUsed(false);
		return nf.format(number);
	}
}
