/*
 * Tests the picture previews. previewLocalPic shows a bundled example picture in a dialog, which
 * pinches to zoom and closes on a tap. previewNetPic starts the pager activity on URLs served by a
 * local UploadServer. The net pictures are told apart by the colour of their top-left pixel,
 * awaited on the main looper.
 */
package cn.nornevo.duoxin.ui;

import static cn.nornevo.duoxin.ui.MainActivityTest.drawableId;
import static cn.nornevo.duoxin.ui.MainActivityTest.idleUntil;
import static cn.nornevo.duoxin.ui.MainActivityTest.js;
import static cn.nornevo.duoxin.ui.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.nornevo.duoxin.R;
import cn.nornevo.duoxin.common.Constants;

import com.loveplusplus.demo.image.ImagePagerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest {

	/** A touch event with one pointer for each x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// Each pointer takes two values and gets its index as id; (100,100,200,200) makes pointers
		// 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both the down time and the event time are 0 and both precisions are 1; the remaining
		// arguments are zero.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void examplePictureZoomsAndClosesOnATap() throws Exception {
		MainActivity activity = launch();
		js(activity).previewLocalPic(3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView picture = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.example_3, drawableId(picture));
		// Idling lets queued work run before the fitted scale is read.
		shadowOf(Looper.getMainLooper()).idle();
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		float fitted = values[Matrix.MSCALE_X];

		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second pointer goes down 141.4 px from the first, so the zoom starts about the
		// midpoint (150,150).
		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
		// Spreading the pointers to 282.8 px apart gives a scale of 282.8 / 141.4 = 2 on the saved
		// matrix.
		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
		picture.getImageMatrix().getValues(values);
		assertEquals(2 * fitted, values[Matrix.MSCALE_X], 0.01f);
		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 250, 250));
		// The zoom marked the gesture as moved, so lifting does not count as a tap and the dialog
		// stays open.
		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
		assertTrue(dialog.isShowing());

		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 80, 80));
		// A touch with no movement is a tap, which closes the dialog.
		picture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 80));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void netPicturesOpenAtThePositionAndMoveOn() throws Exception {
		File dir = Files.createTempDirectory("uploads").toFile();
		HttpServer server = UploadServer.start(dir);
		try {
			MainActivity activity = launch();
			String[] urls = new String[2];
			int[] colours = new int[2];
			for (int i = 0; i < 2; i++) {
				int id = i == 0 ? R.drawable.example_4 : R.drawable.example_5;
				// Files in dir are served under base plus files/.
				Files.write(new File(dir, i + ".png").toPath(), PhotoUploadTest.bytes(activity, id));
				urls[i] = Constants.base + "files/" + i + ".png";
				colours[i] = ((BitmapDrawable) activity.getResources().getDrawable(id)).getBitmap().getPixel(0, 0);
			}
			// The two pictures must differ in that pixel, or the waits below could not tell them
			// apart.
			assertNotEquals(colours[0], colours[1]);
			js(activity).previewNetPic(1, urls);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// The started intent is replayed into a new pager activity, as the system would do.
			final ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
			final ImageView picture = (ImageView) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
			awaitPixel(picture, colours[1]);
			// Position 1 opens the second picture, and the title counts from 1, out of 2.
			assertEquals("2/2", pager.getTitle().toString());
			// A click moves from the last picture back to the first.
			picture.performClick();
			awaitPixel(picture, colours[0]);
			assertEquals("1/2", pager.getTitle().toString());
		} finally {
			server.stop(0);
		}
	}

	private static void awaitPixel(final ImageView picture, final int colour) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The drawable is checked for a bitmap first, since it may be some other drawable
				// until the download ends.
				return picture.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == colour;
			}
		});
	}
}
