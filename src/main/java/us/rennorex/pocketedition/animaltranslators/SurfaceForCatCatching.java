/*
 * The holder callbacks tie the camera to the surface: surfaceCreated opens it and starts the
 * preview, while surfaceDestroyed or any failure releases it through removeCamera. start, showDot
 * and stop only change the flags, the blip count and the line position, then call invalidate, so
 * onDraw paints from that shared state on the next frame.
 */
package us.rennorex.pocketedition.animaltranslators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Background of the catch round: the camera preview on the surface, with a scanning overlay drawn
 * over it. CatCatching calls start() on every 35 ms tick, showDot() when a creature appears, and
 * stop() when it is hidden again. Without a camera the overlay still shows.
 */
@SuppressWarnings("deprecation")
public class SurfaceForCatCatching extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Null whenever no camera is held; removeCamera tests for that, so calling it twice, or after
	 * a failed open, does nothing.
	 */
	private Camera camera;
	private boolean scanning = false, dot = false;
	private int ghosts = 0, scanLine = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SurfaceForCatCatching(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// The overlay is drawn by onDraw, over the hole through which the preview shows.
		setWillNotDraw(false);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or no permission for it: the round is played without a preview.
			removeCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		removeCamera();
	}

	/** One tick of the scan: the line moves down and that many ghost blips ride on it. */
	public void start(int ghosts) {
		scanning = true;
		this.ghosts = ghosts;
		// Moves 8 px per tick and wraps at the view height; Math.max keeps the divisor at 1 before
		// layout, when the height is still 0. With height 100, 96 becomes 4.
		scanLine = (scanLine + 8) % Math.max(getHeight(), 1);
		invalidate();
	}

	/** Marks the creature that has just appeared. */
	public void showDot() {
		dot = true;
		invalidate();
	}

	public void stop() {
		scanning = false;
		dot = false;
		invalidate();
	}

	public void removeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (scanning) {
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(4);
			canvas.drawLine(0, scanLine, getWidth(), scanLine, paint);
			// Spreads the blips evenly along the line: 3 blips on a width of 400 sit at x 100, 200
			// and 300.
			for (int i = 1; i <= ghosts; i++)
				canvas.drawCircle(getWidth() * i / (ghosts + 1), scanLine, 12, paint);
		}
		if (dot) {
			paint.setColor(Color.RED);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, 24, paint);
		}
	}
}
