/*
 * Shows the picture at extra "imageurl" and lets the user zoom it. The image starts in the view's
 * own scale type. The first pinch or double tap switches to MATRIX mode, seeded with the matrix
 * currently in use, so zooming carries on from what is on screen. After that, pinches scale, drags
 * pan, and a double tap returns to FIT_CENTER.
 */
package com.telvador.umi;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图: 显示 extra "imageurl" 的图片, 双指缩放, 双击放大/还原, 放大后可拖动
 */
public class ImageViewZoomActivity extends BaseActivity {

	private static final float DOUBLE_TAP_SCALE = 2f;

	private ImageView iv_zoom;
	/**
	 * Used only while zoomed; startZoom overwrites it each time zooming begins, so old transforms
	 * never carry over.
	 */
	private Matrix matrix = new Matrix();
	// 是否已离开原始的居中显示
	private boolean zoomed = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header)
			.showImageOnFail(R.drawable.default_header).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_zoom_activity);
		iv_zoom = (ImageView) findViewById(R.id.iv_zoom);

		String imageurl = getIntent().getStringExtra("imageurl");
		ImageLoader.getInstance().displayImage(imageurl, iv_zoom, options);

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				startZoom();
				// The factor is relative to the previous scale event, so repeated postScale calls
				// multiply: two steps of 1.1 give 1.21.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				iv_zoom.setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoomed) {
					// 还原为居中显示
					zoomed = false;
					// The matrix is not reset here because the next startZoom replaces it anyway.
					iv_zoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					startZoom();
					matrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					iv_zoom.setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Before zooming, drags do nothing but are still consumed.
				if (zoomed) {
					matrix.postTranslate(-distanceX, -distanceY);
					iv_zoom.setImageMatrix(matrix);
				}
				return true;
			}
		});
		iv_zoom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event, so one touch stream can drive pinch, double tap
				// and scroll; returning true keeps the rest of the gesture coming to this
				// listener.
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	// 从当前居中显示的矩阵开始缩放
	private void startZoom() {
		if (!zoomed) {
			zoomed = true;
			// Copying the drawn matrix before switching to MATRIX keeps the image where it was, so
			// it does not jump when the scale type changes.
			matrix.set(iv_zoom.getImageMatrix());
			iv_zoom.setScaleType(ImageView.ScaleType.MATRIX);
		}
	}

	@Override
	void backClicked() {
		// Back is always allowed here; there is no request or loading indicator to cancel.
		isBackAllowed = true;
	}
}
