/*
 * Tests the photo path. takePhotos opens a two-button pop-up, and the test plays the camera, the
 * gallery and the crop app by writing files and feeding results back. The cropped picture is then
 * uploaded to an UploadServer on the local machine. Completion shows as a tip, awaited on the main
 * looper, after which getPhotoUrl hands the uploaded URL to the page once per key.
 */
package cn.nornevo.duoxin.ui;

import static cn.nornevo.duoxin.ui.MainActivityTest.idleUntil;
import static cn.nornevo.duoxin.ui.MainActivityTest.js;
import static cn.nornevo.duoxin.ui.MainActivityTest.launch;
import static cn.nornevo.duoxin.ui.MainActivityTest.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nornevo.duoxin.R;
import cn.nornevo.duoxin.util.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoUploadTest.MediaScanner.class)
public class PhotoUploadTest {
	/**
	 * Plays the device's media scanner, which Android asks for a Uri of the camera's output file
	 * (a content Uri on a device): here it names the same file.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		/**
		 * Returning the file's own Uri makes the crop intent's data equal the Uri the test wrote
		 * to, which crop asserts.
		 */
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/**
	 * One server serves the whole class; it is started before the first test and stopped after the
	 * last.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = UploadServer.start(Files.createTempDirectory("uploads").toFile());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void mountStorage() {
		// Storage is remounted before each test because the last test removes it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps the pop-up's button and returns the intent that it started. */
	static Intent choose(MainActivity activity, int button) {
		// Clicking a button also dismisses the pop-up; the result is null when nothing was started
		// for a result, as when storage is missing.
		PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertEquals("拍照", ((TextView) pop.getContentView().findViewById(R.id.btn_func_one)).getText().toString());
		assertEquals("相册", ((TextView) pop.getContentView().findViewById(R.id.btn_func_two)).getText().toString());
		pop.getContentView().findViewById(button).performClick();
		assertFalse(pop.isShowing());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	/** Plays the crop app: writes the cropped picture where asked and returns its result. */
	static byte[] crop(MainActivity activity, Uri picture) throws Exception {
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		byte[] cropped = bytes(activity, R.drawable.example_2);
		// The result carries no data, so the cropped picture reaches the activity only through the
		// output file.
		Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), cropped);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		return cropped;
	}

	static byte[] bytes(Activity activity, int drawable) throws Exception {
		InputStream in = activity.getResources().openRawResource(drawable);
		return FileUtils.getBytes(in);
	}

	static void awaitTip(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because toastText throws when no toast exists.
				return ShadowToast.getLatestToast() != null && text.equals(toastText());
			}
		});
	}

	@Test
	public void cameraPhotoIsCroppedUploadedAndHandedToThePage() throws Exception {
		MainActivity activity = launch();
		MainActivity.JsFuntions js = js(activity);
		// The fourth argument is the key that getPhotoUrl reads later.
		js.takePhotos("u1", "B2015", "car", "idCard", "file");
		Intent camera = choose(activity, R.id.btn_func_one);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is played by writing example_1 to the path it was asked to fill.
		Files.write(new File(photo.getPath()).toPath(), bytes(activity, R.drawable.example_1));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		byte[] cropped = crop(activity, photo);

		// The latest dialog is the upload progress, already dismissed by the time the tip appears.
		awaitTip("上传成功");
		Dialog uploading = ShadowDialog.getLatestDialog();
		assertEquals("正在上传……", ((TextView) uploading.findViewById(R.id.text_loading_msg)).getText().toString());
		assertFalse(uploading.isShowing());

		// Clearing the toasts keeps awaitTip from matching the first upload's tip.
		ShadowToast.reset();
		js.takePhotos("u1", "B2015", "car", "bankCard", "file");
		Intent gallery = choose(activity, R.id.btn_func_two);
		// The gallery returns the same photo Uri, so this second upload, under bankCard, also ends
		// as example_2.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		crop(activity, photo);
		awaitTip("上传成功");
		String url = js.getPhotoUrl("idCard");
		assertArrayEquals(cropped, FileUtils.getBytes(new URL(url).openStream()));
		// A URL is handed out only once; reading the same key again gives an empty string.
		assertEquals("", js.getPhotoUrl("idCard"));
		url = js.getPhotoUrl("bankCard");
		assertArrayEquals(cropped, FileUtils.getBytes(new URL(url).openStream()));
	}

	@Test
	public void theServersErrorShowsAsATip() throws Exception {
		MainActivity activity = launch();
		// A null second argument makes the server answer with an error, which shows as the tip and
		// leaves no URL.
		js(activity).takePhotos("u1", null, "car", "idCard", "file");
		Intent gallery = choose(activity, R.id.btn_func_two);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// The picked file sits in the temp directory from FileUtils.
		File picked = new File(FileUtils.getTempFileDir(), "picked.jpg");
		Files.write(picked.toPath(), bytes(activity, R.drawable.example_3));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(activity, Uri.fromFile(picked));

		awaitTip("缺少参数borrowNo");
		assertEquals("", js(activity).getPhotoUrl("idCard"));
	}

	@Test
	public void noPhotoNoCropAppOrNoStorageIsReported() throws Exception {
		MainActivity activity = launch();
		js(activity).takePhotos("u1", "B2015", "car", "idCard", "file");
		Intent gallery = choose(activity, R.id.btn_func_two);
		// A cancelled pick only shows a tip and starts no crop.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertEquals("照片未选择", toastText());

		js(activity).takePhotos("u1", "B2015", "car", "idCard", "file");
		gallery = choose(activity, R.id.btn_func_two);
		// With checkActivities on, starting an intent that no activity handles fails, so the crop
		// cannot start and a tip asks to restart it; the setting is switched back afterwards so
		// later intents are only recorded.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked.jpg")));
		assertEquals("重新启动照片裁剪", toastText());
		shadowOf(activity.getApplication()).checkActivities(false);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		js(activity).takePhotos("u1", "B2015", "car", "idCard", "file");
		// With storage removed, the camera choice starts nothing and reports the missing card.
		assertNull(choose(activity, R.id.btn_func_one));
		assertEquals("sd卡不存在", toastText());
	}
}
