package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part (Robolectric has no compositor): a surface whose lockCanvas gives a Canvas,
 * so that each frame's drawing is recorded. The texts of the last posted frame are kept.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
	/**
	 * Written by the game thread and read by the test thread, hence volatile. The list is replaced
	 * whole and never changed in place.
	 */
	public static volatile List<String> lastFrameTexts = Collections.emptyList();
	public static volatile int postedFrames;
	private final DrawingHolder holder = new DrawingHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	static final class DrawingHolder extends FakeSurfaceHolder {
		// Made on the thread that builds the view; the game thread only draws on it. No bitmap
		// stands behind it: the drawing is recorded, not painted.
		private final Canvas canvas = new Canvas();
		// Whether the surface exists: a covered activity's surface is gone and gives no Canvas.
		volatile boolean created;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (!created)
				return null;
			// Cleared on every lock, so the history holds only the frame being drawn.
			shadowOf(canvas).resetCanvasHistory();
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas posted) {
			ShadowCanvas shadow = shadowOf(posted);
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < shadow.getTextHistoryCount(); i++)
				texts.add(shadow.getDrawnTextEvent(i).text);
			lastFrameTexts = texts;
			// Lets a waiting test tell that a new frame has been posted.
			postedFrames++;
		}
	}
}
