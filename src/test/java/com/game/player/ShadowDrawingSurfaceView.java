package com.game.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part (Robolectric has no compositor): a surface whose lockCanvas gives a Canvas,
 * so that each frame's drawing is recorded. The last posted frame is kept for reading.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
	public static volatile Canvas lastFrame;
	private final DrawingHolder holder = new DrawingHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	static final class DrawingHolder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = canvas;
		}
	}
}
