/*
 * Launches MainActivity under Robolectric and drives it through its WebView and the JavaScript
 * bridge object added under the name duoxin, checking loaded URLs, toasts, dialogs, started
 * intents and stored preferences. The photo and preview tests reuse these static helpers. App.user
 * and the preferences outlive an activity within a test, so a second launch sees what the first
 * one stored.
 */
package cn.nornevo.duoxin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nornevo.duoxin.R;
import cn.nornevo.duoxin.application.App;
import cn.nornevo.duoxin.common.Constants;
import cn.nornevo.duoxin.model.User;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the manifest's launcher activity as a phone's launcher does. */
	static MainActivity launch() throws Exception {
		// Resolving the launcher through the package manager makes the test follow whichever
		// activity the manifest marks as launcher; the cast fails if that activity is not
		// MainActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		// setup runs the activity through create, start, post-create, resume and visible before it
		// is returned.
		return (MainActivity) Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	static WebView webView(MainActivity activity) {
		return (WebView) activity.findViewById(R.id.webView);
	}

	static MainActivity.JsFuntions js(MainActivity activity) {
		// Returns the object the activity added under the name duoxin; if nothing was added it is
		// null, which the instanceof check in launchLoadsTheSiteWithTheBridge catches.
		return (MainActivity.JsFuntions) shadowOf(webView(activity))
				.getJavascriptInterface("duoxin");
	}

	/** The text of the latest toast, from ToastUtil's plain view or TipsToast's. */
	static String toastText() {
		// Throws if no toast has been shown yet, so callers that poll must check getLatestToast
		// first.
		View view = ShadowToast.getLatestToast().getView();
		TextView text = (TextView) view.findViewById(R.id.tips_msg);
		// A view without tips_msg is treated as a ViewGroup whose first child holds the text.
		return String.valueOf((text != null ? text
				: (TextView) ((ViewGroup) view).getChildAt(0)).getText());
	}

	static int drawableId(ImageView view) {
		// The id of the resource the drawable was created from lets tests compare icons and
		// pictures by id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper until done holds, for replies that come from other threads. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		// Runs at most 500 rounds of idling plus a 20 ms sleep, about 10 s in all, so that
		// callbacks posted to the main looper by background threads get run; the final assert
		// fails the test on timeout.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	static void networkOff() {
		// A null active network makes the connectivity manager report no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void pageFinished(MainActivity activity) {
		WebView web = webView(activity);
		// The shadow WebView loads nothing, so the finish callback is called by hand and the
		// looper is idled to run whatever it posts.
		shadowOf(web).getWebViewClient().onPageFinished(web, Constants.url_customer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchLoadsTheSiteWithTheBridge() throws Exception {
		MainActivity activity = launch();
		// At launch the welcome image shows while the site loads.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img_welcome).getVisibility());
		assertEquals(Constants.url_customer, shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(js(activity) instanceof MainActivity.JsFuntions);
		System.out.println("MainActivity loaded " + shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkTheOfflinePageShows() throws Exception {
		// The first activity starts online; turning the network off and cycling pause and resume
		// must switch it to the offline page, and a fresh launch while offline goes there at once
		// and shows the network_error toast.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		networkOff();
		controller.pause().resume();
		assertEquals("file:///android_asset/offline.html", shadowOf(webView(controller.get())).getLastLoadedUrl());

		MainActivity activity = launch();
		assertEquals("file:///android_asset/offline.html", shadowOf(webView(activity)).getLastLoadedUrl());
		assertEquals(activity.getString(R.string.network_error), toastText());
	}

	@Test
	public void firstUseFadesInOpenThenLaterLaunchesGoStraightToThePage() throws Exception {
		MainActivity activity = launch();
		// On a first launch, the finished page brings up img_open and keeps the WebView hidden
		// until img_open is tapped.
		pageFinished(activity);
		View open = activity.findViewById(R.id.img_open);
		assertEquals(View.VISIBLE, open.getVisibility());
		assertEquals(View.GONE, webView(activity).getVisibility());
		// getBoolean defaults to true here, so this passes only if false was stored under first.
		assertFalse(activity.getSharedPreferences("first_use", 0).getBoolean("first", true));
		open.performClick();
		assertEquals(View.VISIBLE, webView(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.img_welcome).getVisibility());

		// The second launch reads the stored flag and shows the page with no img_open.
		MainActivity later = launch();
		pageFinished(later);
		assertEquals(View.GONE, later.findViewById(R.id.img_open).getVisibility());
		assertEquals(View.VISIBLE, webView(later).getVisibility());
	}

	@Test
	public void loadErrorsShowTheirPages() throws Exception {
		MainActivity activity = launch();
		WebView web = webView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The WebViewClient maps error codes 404 and 500 to their asset pages, and the 404 also
		// shows a tip.
		client.onReceivedError(web, 404, "Not Found", Constants.url_customer);
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("服务器响应错误", toastText());
		client.onReceivedError(web, 500, "Server Error", Constants.url_customer);
		assertEquals("file:///android_asset/500.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesBackElseAsksForASecondPress() throws Exception {
		MainActivity activity = launch();
		WebView web = webView(activity);
		// Two history entries give the WebView a page to go back to, so the first back press calls
		// goBack.
		shadowOf(web).pushEntryToHistory(Constants.url_customer);
		shadowOf(web).pushEntryToHistory(Constants.base + "customer/loan.jsp");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// With the home page url_customer current again, back no longer calls goBack even though
		// canGoBack is true; instead it shows the exit prompt and sets isExit.
		shadowOf(web).pushEntryToHistory(Constants.url_customer);
		assertTrue(web.canGoBack());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("再按一次返回键退出程序", toastText());
		// isExit is a private static field, so it is read by reflection.
		final Field isExit = MainActivity.class.getDeclaredField("isExit");
		isExit.setAccessible(true);
		assertTrue((Boolean) isExit.get(null));
		// The window closes after 2 s; a second press within it would end the process.
		Thread.sleep(2000);
		// After the 2 s window, idling runs the delayed reset that clears isExit.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !(Boolean) isExit.get(null);
			}
		});
	}

	@Test
	public void loginSessionOutlivesTheProcess() throws Exception {
		MainActivity.JsFuntions js = js(launch());
		js.saveUser("u100");
		assertTrue(js.isLogin());
		// Replacing App.user empties memory the way a new process would, so the next calls must
		// read the id back from preferences.
		App.user = new User();
		assertEquals("u100", js.getUserId());
		js.removeUser();
		App.user = new User();
		assertFalse(js.isLogin());
		// After removeUser, the id reads as an empty string rather than null.
		assertEquals("", js.getUserId());
	}

	@Test
	public void messagesShowTextAndIcons() throws Exception {
		MainActivity activity = launch();
		MainActivity.JsFuntions js = js(activity);
		js.toast("你好");
		assertEquals("你好", toastText());
		// successTip and errorTip differ only in their icon, tips_success or tips_error.
		js.successTip("成功");
		ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_icon);
		assertEquals("成功", toastText());
		assertEquals(R.drawable.tips_success, drawableId(icon));
		js.errorTip("失败");
		icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_icon);
		assertEquals("失败", toastText());
		assertEquals(R.drawable.tips_error, drawableId(icon));
	}

	@Test
	public void orderDraftIsKeptPerUser() throws Exception {
		MainActivity.JsFuntions js = js(launch());
		// Drafts are kept per user id; removing u1's draft leaves u2's, and a removed draft reads
		// as null.
		js.saveOrder("u1", "{\"amount\":5000}");
		js.saveOrder("u2", "{\"amount\":800}");
		assertEquals("{\"amount\":5000}", js.getOrder("u1"));
		js.removeOrder("u1");
		assertNull(js.getOrder("u1"));
		assertEquals("{\"amount\":800}", js.getOrder("u2"));
	}

	@Test
	public void progressShowsTheMessageUntilDismissed() throws Exception {
		MainActivity.JsFuntions js = js(launch());
		js.showProgress("正在提交");
		// showProgress and dismissProgress act on the same dialog, found here as the latest one
		// shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在提交", ((TextView) dialog.findViewById(R.id.text_loading_msg)).getText().toString());
		js.dismissProgress();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void networkState() throws Exception {
		MainActivity.JsFuntions js = js(launch());
		// Robolectric starts with a connected network; once the network is off, isNetwork also
		// shows the network_error toast.
		assertTrue(js.isNetwork());
		networkOff();
		assertFalse(js.isNetwork());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), toastText());
	}

	@Test
	public void callAsksThenDials() throws Exception {
		MainActivity activity = launch();
		js(activity).call("10086");
		// call asks for confirmation first, and only the confirm button starts the ACTION_CALL
		// intent with a tel: Uri.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认拨打 10086?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		assertEquals("拨打", ((TextView) dialog.findViewById(R.id.dialog_confirm)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		assertFalse(dialog.isShowing());

		js(activity).call("10086");
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		// getNextStartedActivity already consumed the earlier dial intent, so null here proves
		// that cancelling started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deviceInfo() throws Exception {
		MainActivity activity = launch();
		MainActivity.JsFuntions js = js(activity);
		assertEquals("android", js.osType());
		assertEquals("", js.getUuidOnIos());
		// getImeiOnAndroid gives an empty string until the telephony service has a device id.
		assertEquals("", js.getImeiOnAndroid());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", js.getImeiOnAndroid());
	}

	/** Plays the input method of a device, which is active while a view has focus. */
	@Implements(InputMethodManager.class)
	public static class ActiveInputMethodManager extends ShadowInputMethodManager {
		/**
		 * Reporting an active input method lets code that checks isActive go on to show the
		 * keyboard.
		 */
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	/**
	 * The shadow applies to this test only.
	 */
	@Test
	@Config(shadows = ActiveInputMethodManager.class)
	public void openSoftInputShowsTheKeyboardForTheFocusedPage() throws Exception {
		MainActivity activity = launch();
		// The WebView is made the focused view, the one openSoftInput shows the keyboard for.
		shadowOf(activity).setCurrentFocus(webView(activity));
		js(activity).openSoftInput();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}
}
