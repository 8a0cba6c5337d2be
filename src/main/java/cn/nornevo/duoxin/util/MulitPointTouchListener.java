/*
 * Tracks each gesture in mode. One finger drags from where it went down, and two fingers scale
 * about their midpoint. Every move rebuilds matrix from savedMatrix, the matrix captured at the
 * gesture's start, so changes never compound. moved records whether the gesture changed anything;
 * if it did not, lifting the finger counts as a click.
 */
package cn.nornevo.duoxin.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 单指拖动、双指缩放ImageView；轻点仍交给它的点击监听
 */
public class MulitPointTouchListener implements View.OnTouchListener {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;
	private boolean moved;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Copying the shown matrix before switching to MATRIX keeps the picture where the
			// previous scale type placed it.
			matrix.set(view.getImageMatrix());
			view.setScaleType(ImageView.ScaleType.MATRIX);
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A spacing of 10 px or less is ignored, so the ratio never divides by a near-zero
			// distance; pointers at (100,100) and (200,200) give 141.4 and a midpoint of
			// (150,150).
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - start.x;
			float dy = event.getY() - start.y;
			// A drag starts only once the finger passes the touch slop; after moved is set,
			// smaller moves follow too.
			if (mode == DRAG && (moved || Math.hypot(dx, dy) > ViewConfiguration
					.get(v.getContext()).getScaledTouchSlop())) {
				moved = true;
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM && spacing(event) > 10f) {
				// Scale is the current spacing over the starting spacing; spreading to 282.8 px
				// gives 282.8 / 141.4 = 2.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture, so the finger that remains no longer
			// drags.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// onTouch returns true and consumes every event, so the click listener runs only
				// through this call.
				v.performClick();
			}
			mode = NONE;
			break;
		default:
			break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1),
				event.getY(0) - event.getY(1));
	}
}
