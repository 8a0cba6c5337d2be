/*
 * Holds process-wide state: the application context, set in onCreate, and one shared User whose id
 * isLogin reads back from preferences when the in-memory copy has none.
 */
package cn.nornevo.duoxin.application;

import android.app.Application;
import android.content.Context;

import cn.nornevo.duoxin.model.User;
import cn.nornevo.duoxin.util.SharedPreferenceUtil;
import cn.nornevo.duoxin.util.Utils;

public class App extends Application {
	public static Context ctx;
	public static User user = new User();

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;
	}

	/**
	 * 是否已登录：内存中没有用户时从 duoxin_user_verify 读回
	 */
	public static boolean isLogin(Context context) {
		if (Utils.isEmpty(user.getUserId())) {
			SharedPreferenceUtil.fetch(context, "duoxin_user_verify", user);
		}
		return !Utils.isEmpty(user.getUserId());
	}
}
