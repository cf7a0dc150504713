package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.calriLia.TouchInput;
import com.lanroren.ad.util.AppDownLoad;
import com.selrafen.AdConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * The host's part for tests and the start example: a device id, the activity started, the
 * surface created (which starts the game thread), taps, frames, and the texts a frame drew.
 */
public final class TestHost {
	/**
	 * The activity on screen in the start example: there Android's clock moves on with the frames
	 * and the window is drawn each 30 ms, as on a device. Null in the tests.
	 */
	public static Activity shown;
	/**
	 * The start example draws the window into this one bitmap on each 30 ms step, so no new bitmap
	 * is made per step.
	 */
	private static final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	public static void giveDeviceId() {
		Context context = RuntimeEnvironment.getApplication();
		// The tests look for this exact id in the servers' queries, as userid= and im=.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
	}

	/** Starts the stand-in server on a free loopback port and points the three settings at it. */
	public static StandInServer startServer() throws IOException {
		StandInServer server = new StandInServer();
		// Port 0 lets the system pick a free port, and the base URL it returns carries that port.
		String base = server.start(0);
		AdConfig.serverUrl = base;
		AppDownLoad.serverUrl = base;
		gameMidlet.statsUrl = base + StandInServer.STATS;
		return server;
	}

	/** What a new process starts with: no role progress yet, hero 0, no queued message. */
	private static void newProcess() {
		// Static fields keep their values from an earlier start, so they are set back here as a
		// new process would have them.
		Player.roles = null;
		GameScreen.roleId = 0;
		MessageDialog.pending.clear();
		giveDeviceId();
	}

	/**
	 * gameMidlet created as the launcher creates it (GameScreen loads the tables and the hero),
	 * with no surface, so no game thread runs; the servers are a closed loopback port.
	 */
	public static gameMidlet createHub() {
		newProcess();
		// Nothing listens on loopback port 9, so ad and download requests fail instead of reaching
		// a server.
		AdConfig.serverUrl = AppDownLoad.serverUrl = "http://127.0.0.1:9";
		return Robolectric.buildActivity(gameMidlet.class).create().get();
	}

	/** Starts gameMidlet as the launcher does and creates its surface. */
	public static ActivityController<gameMidlet> startGame() {
		newProcess();
		ActivityController<gameMidlet> controller = Robolectric.buildActivity(gameMidlet.class)
				.create().start().resume().visible();
		createSurface(gameMidlet.getGameView());
		return controller;
	}

	/** Creates the view's surface and waits (up to 30 s) until the game thread posts a frame. */
	public static void createSurface(GameSurfaceView view) {
		// The count is taken before the surface exists, so a frame posted earlier does not end the
		// wait.
		int posted = ShadowDrawingSurfaceView.postedFrames;
		((ShadowDrawingSurfaceView.DrawingHolder) view.getHolder()).created = true;
		view.surfaceCreated(view.getHolder());
		// frames(0) is one 30 ms step, so 1000 steps give about 30 s.
		for (int i = 0; i < 1000 && ShadowDrawingSurfaceView.postedFrames == posted; i++)
			frames(0);
	}

	/** The view's surface goes, as when another activity covers it. */
	public static void destroySurface(GameSurfaceView view) {
		((ShadowDrawingSurfaceView.DrawingHolder) view.getHolder()).created = false;
		view.surfaceDestroyed(view.getHolder());
	}

	/** Ends a view's game thread (the host closing the surface). */
	public static void stop(GameSurfaceView view) {
		// Null is allowed, so a tearDown can stop a view that was never made.
		if (view == null)
			return;
		// The loop is only asked to end; a thread still alive after 2 s is left running.
		view.running = false;
		try {
			if (view.gameThread != null)
				view.gameThread.join(2000);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Lets the game thread run n frames (100 ms each) while the main looper runs posted work, and
	 * delayed work too where the clock moves.
	 */
	public static void frames(int n) {
		// Four 30 ms steps make one frame, 120 ms of sleep for a 100 ms game frame. For n = 0 one
		// step still runs.
		for (int i = 0; i < Math.max(n * 4, 1); i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (shown == null) {
				// Only work that is already due runs here; the clock does not move, so delayed
				// posts stay queued.
				shadowOf(Looper.getMainLooper()).idle();
				continue;
			}
			// Each millisecond runs the work that is due (a task takes time, as on a device; a
			// runnable that posts itself again does not stop the clock) and then passes.
			for (int ms = 0; ms < 30; ms++) {
				// At most 20 tasks run per millisecond, so a busy queue cannot hold the clock
				// still.
				for (int task = 0; task < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); task++)
					shadowOf(Looper.getMainLooper()).runOneTask();
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
			shown.getWindow().getDecorView().draw(new Canvas(screen));
		}
	}

	/** Lets at most n frames pass until done. */
	public static boolean until(BooleanSupplier done, int n) {
		// The condition is checked before each frame and once more at the end, so a change in the
		// last frame still counts.
		for (int i = 0; i < n && !done.getAsBoolean(); i++)
			frames(1);
		return done.getAsBoolean();
	}

	/** A finger down, seen by a game frame, then up, seen too: the touch has been handled. */
	public static void tap(GameSurfaceView view, float x, float y) {
		// Both events share the down time t; the up comes 200 ms later in event time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits up to 50 frames for the state to leave 1, which is taken as the frame having seen
		// the down.
		until(() -> TouchInput.state != 1, 50);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// The tap is done once the state is 0 again and TouchInput is no longer active.
		until(() -> TouchInput.state == 0 && !TouchInput.isActive(), 50);
	}

	/** The messages queued for the game loop to show (the first takes the next touch). */
	public static int pendingMessages() {
		return MessageDialog.pending.size();
	}

	/** The texts drawn in the last frame the surface posted. */
	public static List<String> texts() {
		return ShadowDrawingSurfaceView.lastFrameTexts;
	}
}
