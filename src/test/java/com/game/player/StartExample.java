package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovik.game.gameMidletDDZ;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/**
 * The start example, not a test: starts the game under Robolectric with the host's part done
 * (an 800x480 landscape device with a device id, the stand-in server, the surface and its
 * Canvas, the activity manager launching what an intent names and handing back results), plays
 * the steps given as -Dtaps="x,y;back;wait;ok;cancel" (a tap, the Back key, a wait, the
 * buttons of the dialog shown) and prints what each screen draws and what the
 * game reports in its log.
 */
public final class StartExample {
	public static void main(String[] args) {
		// Robolectric's sandbox reads its classes from java.class.path: add the androidx.test
		// monitor classes that Maven cannot put there (they come in an AAR).
		System.setProperty("java.class.path", System.getProperty("java.class.path")
				+ File.pathSeparator + System.getProperty("monitor.jar"));
		for (Failure failure : JUnitCore.runClasses(Run.class).getFailures())
			System.out.println(failure.getTrace());
		System.exit(0);
	}

	@RunWith(RobolectricTestRunner.class)
	public static final class Run {
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		private int logShown;
		private String lastToast;

		@Test
		public void start() throws Exception {
			StandInServer server = TestHost.startServer();

			stack.add(TestHost.startGame());
			show();
			for (String step : System.getProperty("taps", "").split(";")) {
				step = step.trim();
				if (step.isEmpty())
					continue;
				System.out.println("== " + step);
				if (step.equals("back"))
					key(KeyEvent.KEYCODE_BACK);
				else if (step.equals("wait"))
					TestHost.frames(10);
				else if (step.equals("ok") || step.equals("cancel"))
					ShadowAlertDialog.getLatestAlertDialog().getButton(step.equals("ok")
							? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				else {
					String[] xy = step.split(",");
					tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				}
				manageActivities();
				show();
			}
			server.stop();
		}

		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		private View surface(Activity activity) {
			if (activity instanceof gameMidlet)
				return ((gameMidlet) activity).getCurrentGame();
			if (activity instanceof gameMidletDDZ)
				return ((gameMidletDDZ) activity).gameView;
			return null;
		}

		private void tap(float x, float y) {
			View view = surface(top());
			if (view instanceof GameSurfaceView) {
				TestHost.tap((GameSurfaceView) view, x, y);
				return;
			}
			View root = top().getWindow().getDecorView();
			long t = android.os.SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
			TestHost.frames(3);
		}

		private void key(int code) {
			Activity activity = top();
			View view = surface(activity);
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
			if (view == null || !view.onKeyDown(code, down))
				activity.onKeyDown(code, down);
			activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			TestHost.frames(3);
		}

		/**
		 * The activity manager's part: start what an intent names over the current activity
		 * (which pauses and loses its surface), and when the top one finishes, hand its result
		 * back and resume the one below.
		 */
		private void manageActivities() {
			Activity activity = top();
			ShadowActivity shadow = shadowOf(activity);
			if (activity.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
				View view = surface(activity);
				if (view instanceof GameSurfaceView)
					TestHost.stop((GameSurfaceView) view);
				finished.pause().stop().destroy();
				shadowOf(top()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				stack.get(stack.size() - 1).resume();
				if (surface(top()) instanceof GameSurfaceView)
					TestHost.createSurface((GameSurfaceView) surface(top()));
				System.out.println("-- back to " + top().getClass().getSimpleName());
				return;
			}
			Intent intent = shadow.getNextStartedActivity();
			if (intent == null || intent.getComponent() == null)
				return;
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				stack.get(stack.size() - 1).pause();
				if (surface(activity) instanceof GameSurfaceView)
					TestHost.destroySurface((GameSurfaceView) surface(activity));
				ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create().start().resume().visible();
				stack.add(next);
				if (surface(top()) instanceof GameSurfaceView)
					TestHost.createSurface((GameSurfaceView) surface(top()));
				System.out.println("-- started " + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				System.out.println("-- no activity for " + intent);
			}
		}

		private void show() {
			TestHost.frames(5);
			Activity activity = top();
			System.out.println("[" + activity.getClass().getSimpleName() + "]");
			if (surface(activity) instanceof GameSurfaceView)
				System.out.println("  draws: " + TestHost.texts());
			else {
				View root = activity.getWindow().getDecorView();
				printTexts(root, "  ");
				Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
				root.draw(canvas);
				List<String> drawn = new ArrayList<String>();
				for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
					drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
				System.out.println("  draws: " + drawn);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing())
				System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
			else if (dialog != null && dialog.isShowing())
				printTexts(dialog.getWindow().getDecorView(), "  dialog ");
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
				lastToast = ShadowToast.getTextOfLatestToast();
				System.out.println("  toast: " + lastToast);
			}
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (int i = logShown; i < logs.size(); i++) {
				ShadowLog.LogItem item = logs.get(i);
				if (item.type >= Log.WARN && item.tag.startsWith("----log"))
					System.out.println("  log: " + item.msg);
			}
			logShown = logs.size();
		}

		private void printTexts(View view, String indent) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				System.out.println(indent + "text: " + ((TextView) view).getText());
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
