/*
 * Hosts the app's screens in a full-screen WebView behind a splash image and gives the page a
 * JavaScript bridge named "duoxin" for login state, stored orders, dialogs, device info and photo
 * upload. On startup the first finished page load posts message 0 to the handler. The handler
 * either shows a tap-to-open image on first use or fades the WebView in directly. A photo upload
 * runs in a fixed order: the page calls takePhotos, the camera or gallery result is cropped by the
 * system crop activity, and the cropped file is uploaded. The returned image URL is kept in urlMap
 * under its fileType until the page reads it once through getPhotoUrl.
 */
package cn.nornevo.duoxin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.nornevo.duoxin.R;
import cn.nornevo.duoxin.application.App;
import cn.nornevo.duoxin.common.Constants;
import cn.nornevo.duoxin.model.FirstUse;
import cn.nornevo.duoxin.model.Order;
import cn.nornevo.duoxin.model.User;
import cn.nornevo.duoxin.util.ChoiceDialog;
import cn.nornevo.duoxin.util.FileUtils;
import cn.nornevo.duoxin.util.LoadingDialogUtil;
import cn.nornevo.duoxin.util.MD5;
import cn.nornevo.duoxin.util.NetWorkClient;
import cn.nornevo.duoxin.util.PreviewDialogUtil;
import cn.nornevo.duoxin.util.SharedPreferenceUtil;
import cn.nornevo.duoxin.util.ToastUtil;
import cn.nornevo.duoxin.util.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loveplusplus.demo.image.ImagePagerActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private WebView webView;

	/**
	 * Output file of the crop step, read back in onActivityResult under request code 2; being
	 * static, it stays set even if a new activity instance receives the result.
	 */
	private static File tempFile;
	/**
	 * File the camera was told to write to in takePhotos, read back in onActivityResult under
	 * request code 0.
	 */
	private static File rFile;

	/**
	 * These five values are set only when the user picks camera or gallery in takePhotos, and are
	 * read later by sentPicToNext, so an upload always uses the values from the most recent
	 * choice.
	 */
	private String fileType;
	private String paramName;
	private String userId;
	private String borrowNo;
	private String productType;

	/**
	 * Shared double-back-press flag; it is true only during the 2000 ms window after the first
	 * back press.
	 */
	private static Boolean isExit = false;
	/**
	 * Maps fileType to the uploaded image URL; writers build a new map and swap the reference
	 * rather than changing the current one.
	 */
	private Map<String, String> urlMap = Collections
			.synchronizedMap(new HashMap<String, String>());

	private ImageView welcomeImage;
	private ImageView openImage;

	/**
	 * Progress dialog for the page's showProgress/dismissProgress, created on first use.
	 */
	LoadingDialogUtil loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findView();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back without a network replaces whatever page was shown with the bundled offline
		// page.
		if (webView != null && !NetWorkClient.isNetWork()) {
			webView.loadUrl("file:///android_asset/offline.html");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void findView() {
		welcomeImage = (ImageView) findViewById(R.id.img_welcome);
		openImage = (ImageView) findViewById(R.id.img_open);
		openImage.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * The WebView starts hidden behind the welcome image; only the handler or the open-image tap
	 * makes it visible.
	 */
	private void initView() {
		welcomeImage.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		// No HTTP cache and no app cache, and clearWebViewCache also runs after every page
		// finishes, so pages are always fetched fresh.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setAppCacheEnabled(false);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Message 0 drives the splash-to-WebView transition; the handler ignores it once
				// the WebView is visible, so later page loads do nothing there.
				handler.sendEmptyMessage(0);
				clearWebViewCache();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only codes 404 and 500 swap in a bundled error page; every error, whatever its
				// code, still shows the toast.
				if (404 == errorCode && webView != null) {
					webView.loadUrl("file:///android_asset/404.html");
				} else if (500 == errorCode && webView != null) {
					webView.loadUrl("file:///android_asset/500.html");
				}
				ToastUtil.show(MainActivity.this, "服务器响应错误");
			}
		});
		try {
			if (NetWorkClient.isNetWork()) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Compares a fixed timestamp with the current time: once that moment has passed,
				// Constants.url_customer loads, otherwise Constants.url_self.
				Date date = format.parse("2015-06-05 09:30:00");
				String url = date.before(new Date()) ? Constants.url_customer
						: Constants.url_self;
				webView.loadUrl(url);
			} else {
				webView.loadUrl("file:///android_asset/offline.html");
			}
			// Page scripts reach JsFuntions as window.duoxin; this runs only if the date parse
			// above does not throw.
			webView.addJavascriptInterface(new JsFuntions(), "duoxin");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Fades out the welcome image (1000 ms) and the open image (800 ms) while fading the
		// WebView in (1000 ms); visibility is set right after each animation starts, so the final
		// state does not depend on the animations.
		openImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
				animation1.setDuration(1000);
				AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
				animation2.setDuration(800);
				AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
				animation3.setDuration(1000);
				welcomeImage.startAnimation(animation1);
				welcomeImage.setVisibility(View.GONE);
				openImage.startAnimation(animation2);
				openImage.setVisibility(View.GONE);
				webView.startAnimation(animation3);
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes chain: 0 is the camera shot into rFile, 1 is a gallery pick, and both lead
		// to startPhotoZoom, whose crop result returns as 2 and is uploaded from tempFile.
		switch (requestCode) {
		case 0:
			// The camera needs RESULT_OK, while the crop branch only checks that tempFile exists,
			// whatever the result code.
			if (resultCode == RESULT_OK) {
				if (rFile != null
						&& !Utils.isEmpty(rFile.getAbsolutePath())) {
					try {
						startPhotoZoom(Uri.fromFile(rFile));
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(this, "操作失败，请重试" + e.getMessage());
					}
				}
			}
			break;
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			} else {
				ToastUtil.showTips(this, R.drawable.tips_error, "照片未选择");
			}
			break;
		case 2:
			if (tempFile != null && tempFile.exists()) {
				sentPicToNext(tempFile.getAbsolutePath());
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("unused")
	private void cutsomBitmapCrop(String path) {
		if(!Utils.isEmpty(path) && new File(path).exists()) {
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("data", path);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Asks the system crop activity to write to a fresh timestamped file in the temp dir; with
	 * return-data false, the result is read from tempFile rather than from the returned Intent.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		try {
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", false);
			intent.putExtra("return-data", false);
			tempFile = new File(FileUtils.getTempFileDir() + getPhotoFileName());
			intent.putExtra("output", Uri.fromFile(tempFile));
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showTips(this, R.drawable.tips_error, "重新启动照片裁剪");
		}
	}

	/**
	 * Produces names of the form IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two calls in
	 * the same second give the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Uploads the cropped image with the stored context; SignMD5 is the MD5 of the five values
	 * joined by "|", e.g. userId "u1", borrowNo "b2", productType "p", fileType "f", paramName "n"
	 * hashes "u1|b2|p|f|n". paramName is used as the multipart field name rather than sent as a
	 * param, and a null field joins as "null".
	 */
	private void sentPicToNext(String path) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("memberId", userId);
			params.put("borrowNo", borrowNo);
			params.put("productType", productType);
			params.put("fileType", fileType);
			params.put("SignMD5",
					MD5.md5(userId + "|" + borrowNo + "|" + productType + "|"
							+ fileType + "|" + paramName));
			NetWorkClient.uploadFile(Constants.upload, paramName, path,
					params, new AsyncHttpResponseHandler() {
				// A dialog of its own for this upload, separate from the activity's loading field;
				// it shows in onStart and closes in onFinish.
				LoadingDialogUtil loading = new LoadingDialogUtil(MainActivity.this, "正在上传……");

				@Override
				public void onSuccess(String response) {
					System.out.print(response);
					try {
						JSONObject obj = new JSONObject(response);
						String result = obj.getString("result");
						// The server reports success as result "1"; the URL is stored under
						// fileType in a copied map, so a repeat upload of the same fileType
						// replaces the earlier URL.
						if ("1".equals(result)) {
							String imageUrl = obj.getString("imageUrl");
							Map<String, String> map = Collections
									.synchronizedMap(new HashMap<String, String>());
							map.putAll(urlMap);
							map.put(fileType, imageUrl);
							urlMap = map;
							ToastUtil.showTips(MainActivity.this, R.drawable.tips_success,
									"上传成功");
						} else {
							String msg = obj.getString("errorMsg");
							ToastUtil.showTips(MainActivity.this, R.drawable.tips_error, msg);
						}
					} catch (Exception e) {
						ToastUtil.showTips(MainActivity.this, R.drawable.tips_error,
								"服务器响应数据错误");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					ToastUtil.showTips(MainActivity.this, R.drawable.tips_error,
							"上传失败" + arg0.getMessage() + "," + arg1);
				}
				
				@Override
				public void onStart() {
					super.onStart();
					loading.show();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					loading.dismiss();
				}
			});
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				String url = webView.getUrl();
				if (webView.canGoBack() && !url.contains("index.jsp")) {
					webView.goBack();
				} else {
					exitBy2Click();
				}
			} catch (Exception e) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press arms isExit and a timer clears it after 2000 ms; a second press inside that
	 * window logs the user out in memory and in prefs, then ends the process.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			ToastUtil.show(getApplicationContext(), "再按一次返回键退出程序");
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			App.user.setUserId(null);
			SharedPreferenceUtil.clear(this, "duoxin_user_verify");
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * Removes the WebView databases and the two cache directories named below, then recurses
	 * through them with deleteFile.
	 */
	public void clearWebViewCache() {
		// 清空WebView缓存
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");

		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}

		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Deletes depth-first: a directory's children go first, because File.delete only removes empty
	 * directories.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Appended to getFilesDir() to form the app-cache directory that clearWebViewCache removes.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	/**
	 * Bridge methods the page calls through the "duoxin" name; each call arrives from the page's
	 * JavaScript.
	 */
	class JsFuntions {

		public boolean isLogin() {
			return App.isLogin(MainActivity.this);
		}

		/**
		 * Sets the user both in App.user and in the "duoxin_user_verify" prefs, the same key that
		 * removeUser and the exit path clear.
		 */
		public void saveUser(String userId) {
			App.user.setUserId(userId);
			SharedPreferenceUtil.store(MainActivity.this,
					"duoxin_user_verify", new User(userId));
		}

		public void removeUser() {
			App.user.setUserId(null);
			SharedPreferenceUtil.clear(MainActivity.this,
					"duoxin_user_verify");
		}

		/**
		 * Returns "" rather than null when not logged in, so the page always gets a string.
		 */
		public String getUserId() {
			return App.isLogin(MainActivity.this) ? App.user.getUserId() : "";
		}

		public void toast(String msg) {
			ToastUtil.show(MainActivity.this, msg);
		}

		public void successTip(String msg) {
			ToastUtil.showTips(MainActivity.this, R.drawable.tips_success,
					msg);
		}

		public void errorTip(String msg) {
			ToastUtil.showTips(MainActivity.this, R.drawable.tips_error,
					msg);
		}

		/**
		 * Shows a camera/gallery chooser; the upload context is copied into the activity only when
		 * a button is tapped, so dismissing the chooser leaves the previous values in place.
		 */
		public void takePhotos(final String userId, final String borrowNo, final String productType,
				final String fileType, final String paramName) {
			ChoicePopWindow popWindow = new ChoicePopWindow(MainActivity.this, null, new String[] {
					"拍照", "相册" }, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.this.userId = userId;
					MainActivity.this.borrowNo = borrowNo;
					MainActivity.this.productType = productType;
					MainActivity.this.fileType = fileType;
					MainActivity.this.paramName = paramName;
					Intent intent;
					switch (v.getId()) {
					case R.id.btn_func_one:
						// 照相
						String tempP = FileUtils.getTempFileDir();
						// A null temp dir means no storage to write to, so the camera is not
						// started.
						if (tempP == null) {
							ToastUtil.show(MainActivity.this, "sd卡不存在");
							break;
						}
						rFile = new File(tempP + getPhotoFileName());
						intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(rFile));
						startActivityForResult(intent, 0);
						break;
					case R.id.btn_func_two:
						intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 1);
						break;
					default:
						break;
					}
				}
			});
			popWindow.showAtLocation((View) findViewById(R.id.rel_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		/**
		 * A read-once lookup: it returns the URL and then drops that key, e.g. with {a:x, b:y},
		 * getPhotoUrl("a") returns x and leaves {b:y}, and a second call returns "".
		 */
		public String getPhotoUrl(String fileType) {
			String path;
			if (urlMap != null) {
				path = urlMap.containsKey(fileType) ? urlMap.get(fileType) : "";
			} else {
				path = "";
			}
			if (urlMap != null && urlMap.containsKey(fileType)) {
				Map<String, String> map = Collections
						.synchronizedMap(new HashMap<String, String>());
				for (String key : urlMap.keySet()) {
					if (!key.equals(fileType)) {
						map.put(key, urlMap.get(key));
					}
				}
				urlMap = map;
			}
			Log.i("duoxin", path);
			return path;
		}

		/**
		 * Orders are stored per user under "duoxin_order_info_" followed by the userId, the same
		 * key used by removeOrder and getOrder.
		 */
		public void saveOrder(String userId, String order) {
			SharedPreferenceUtil.store(MainActivity.this,
					"duoxin_order_info_" + userId,
					new Order(order));
		}

		public void removeOrder(String userId) {
			SharedPreferenceUtil.clear(MainActivity.this,
					"duoxin_order_info_" + userId);
		}

		/**
		 * Fills a blank Order from prefs, so the result is whatever fetch left in it when nothing
		 * is stored.
		 */
		public String getOrder(String userId) {
			Order order = new Order();
			SharedPreferenceUtil.fetch(MainActivity.this,
					"duoxin_order_info_" + userId, order);
			return order.getOrder();
		}

		/**
		 * While the dialog is already showing, a new call changes nothing, including the text; on
		 * first show the text is set after show().
		 */
		public void showProgress(String msg) {
			if (loading == null) {
				loading = new LoadingDialogUtil(MainActivity.this);
			}
			if (!loading.isShowing()) {
				loading.setCancelable(true);
				loading.setCanceledOnTouchOutside(false);
				loading.show();
				loading.setText(msg);
			}
		}

		public void dismissProgress() {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		}

		public boolean isNetwork() {
			return NetWorkClient.isNetWork();
		}

		/**
		 * Dials only after the user confirms in the dialog; cancel has no listener.
		 */
		public void call(final String number) {
			final ChoiceDialog choiceDialog = ChoiceDialog.getInstance(MainActivity.this);
			choiceDialog.show("提示", "确认拨打 " + number + "?", "拨打", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.makeCall(MainActivity.this, number);
						}
					}, null, true);
		}

		public String osType() {
			return "android";
		}

		/**
		 * Falls back to "" when the telephony service or the device id is null.
		 */
		public String getImeiOnAndroid() {
			TelephonyManager tm = (TelephonyManager)MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = "";
			if(tm != null) {
				imei = tm.getDeviceId();
			}
			return null == imei ? "" : imei;
		}

		public String getUuidOnIos() {
			return "";
		}

		public void openSoftInput() {
			Utils.showInputMethod(MainActivity.this, webView);
		}

		/**
		 * Values 1 to 10 pick a sample drawable; any other number leaves resId at 0.
		 */
		public void previewLocalPic(int picNum) {
			ImageView iv = new ImageView(MainActivity.this);
			int resId = 0;
			switch (picNum) {
			case 1:
				resId = R.drawable.example_1;
				break;
			case 2:
				resId = R.drawable.example_2;
				break;
			case 3:
				resId = R.drawable.example_3;
				break;
			case 4:
				resId = R.drawable.example_4;
				break;
			case 5:
				resId = R.drawable.example_5;
				break;
			case 6:
				resId = R.drawable.example_6;
				break;
			case 7:
				resId = R.drawable.example_7;
				break;
			case 8:
				resId = R.drawable.example_8;
				break;
			case 9:
				resId = R.drawable.example_9;
				break;
			case 10:
				resId = R.drawable.example_10;
				break;
			}
			iv.setImageResource(resId);
			PreviewDialogUtil.showView(MainActivity.this, true, iv);
		}

		/**
		 * Opens the pager at index position over the given URL array, using the "image_urls" and
		 * "image_index" extras.
		 */
		public void previewNetPic(int position, String[] urls) {
			Intent intent = new Intent(MainActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			MainActivity.this.startActivity(intent);
		}
	}

	/**
	 * Runs message 0 from onPageFinished; the first-use flag decides between waiting for a tap on
	 * the open image and fading straight into the WebView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (View.GONE == webView.getVisibility()) {
					FirstUse first = new FirstUse();
					SharedPreferenceUtil.fetch(MainActivity.this,
							"first_use", first);
					// A missing flag (null) counts as first use; it is then stored as false, so
					// later starts take the automatic cross-fade.
					if (first.isFirst() == null || first.isFirst()) {
						AlphaAnimation animation1 = new AlphaAnimation(0.0f,
								1.0f);
						animation1.setDuration(1000);
						openImage.startAnimation(animation1);
						openImage.setVisibility(View.VISIBLE);
						first.setFirst(false);
						SharedPreferenceUtil.store(MainActivity.this,
								"first_use", first);
					} else {
						AlphaAnimation animation1 = new AlphaAnimation(1.0f,
								0.0f);
						animation1.setDuration(1000);
						AlphaAnimation animation3 = new AlphaAnimation(0.0f,
								1.0f);
						animation3.setDuration(1000);
						welcomeImage.startAnimation(animation1);
						welcomeImage.setVisibility(View.GONE);
						webView.startAnimation(animation3);
						webView.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				break;
			}
		}
	};
}
