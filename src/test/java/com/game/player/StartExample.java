package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovik.game.gameMidletDDZ;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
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
 * Canvas, a clock that moves on as the steps take time, the activity manager launching what an
 * intent names and handing results back to startActivityForResult), plays the steps given as
 * -Dtaps="x,y;x1,y1>x2,y2;back;menu;menu:N;wait;ok;cancel" (a tap, a swipe, the Back key, the
 * Menu key and a pick from the options menu, a wait, the buttons of the dialog shown) and prints
 * what each screen draws and shows, the dialogs, the intents it does not launch and what the game
 * reports in its log.
 */
public final class StartExample {
	public static void main(String[] args) {
		// Robolectric's sandbox reads its classes from java.class.path: add the androidx.test
		// monitor classes that Maven cannot put there (they come in an AAR).
		System.setProperty("java.class.path", System.getProperty("java.class.path")
				+ File.pathSeparator + System.getProperty("monitor.jar"));
		// Runs Run through JUnit so that RobolectricTestRunner builds the sandbox. Failures are
		// only printed.
		for (Failure failure : JUnitCore.runClasses(Run.class).getFailures())
			System.out.println(failure.getTrace());
		// Ends the JVM whatever the result, so a failure shows only in the printed traces.
		System.exit(0);
	}

	@RunWith(RobolectricTestRunner.class)
	public static final class Run {
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		// The request code each activity on the stack was started with, -1 for startActivity.
		private final List<Integer> requestCodes = new ArrayList<Integer>();
		// The texts of the window's text views, which its drawn texts are not printed again for.
		private final StringBuilder viewTexts = new StringBuilder();
		/**
		 * Index of the first log entry not yet looked at.
		 */
		private int logShown;
		private String lastToast;

		@Test
		public void start() throws Exception {
			StandInServer server = TestHost.startServer();

			stack.add(TestHost.startGame());
			// The launched game was not started for a result.
			requestCodes.add(-1);
			onScreen();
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
					press(step.equals("ok"));
				else if (step.startsWith("menu"))
					menu(step.equals("menu") ? 0 : Integer.parseInt(step.substring(5)));
				else if (step.contains(">")) {
					String[] from = step.split(">")[0].split(","), to = step.split(">")[1].split(",");
					swipe(Float.parseFloat(from[0]), Float.parseFloat(from[1]), Float.parseFloat(to[0]), Float.parseFloat(to[1]));
				} else {
					String[] xy = step.split(",");
					tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				}
				// Starts or finishes activities as the step asked, then prints the screen.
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
			// Game surfaces take taps through TestHost. Other windows get a down and, 100 ms
			// later, an up on their decor view.
			if (view instanceof GameSurfaceView) {
				TestHost.tap((GameSurfaceView) view, x, y);
				return;
			}
			View root = top().getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
			TestHost.frames(3);
		}

		/** A finger moved from x1,y1 to x2,y2 in 200 ms, ten moves, on the top view. */
		private void swipe(float x1, float y1, float x2, float y2) {
			View view = surface(top());
			View target = view instanceof GameSurfaceView ? view : top().getWindow().getDecorView();
			long t = SystemClock.uptimeMillis();
			target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
			for (int i = 1; i <= 10; i++) {
				// Only a game surface runs a frame between moves, so its loop sees each one.
				if (target == view)
					TestHost.frames(1);
				// 0,0>100,0 moves the finger to x 10, 20 … 100, one step every 20 ms.
				target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
			}
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
			TestHost.frames(3);
		}

		/** The Menu key: the activity builds its options menu; pick 0 prints it, N selects item N. */
		private void menu(int pick) {
			RoboMenu menu = new RoboMenu(top());
			top().onCreateOptionsMenu(menu);
			if (pick > 0)
				top().onOptionsItemSelected(menu.getItem(pick - 1));
			else
				for (int i = 0; i < menu.size(); i++)
					System.out.println("  menu:" + (i + 1) + " " + menu.getItem(i).getTitle());
			TestHost.frames(3);
		}

		/** An AlertDialog's buttons; on another dialog, ok presses its button and cancel closes it. */
		private void press(boolean ok) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog)
				((AlertDialog) dialog).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			else if (!ok)
				dialog.cancel();
			else {
				// Takes the first Button in depth-first order.
				button(dialog.getWindow().getDecorView()).performClick();
				TestHost.frames(1);
				printTexts(dialog.getWindow().getDecorView(), "  dialog ");
			}
		}

		private Button button(View view) {
			if (view instanceof Button)
				return (Button) view;
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
				if (button(((ViewGroup) view).getChildAt(i)) != null)
					return button(((ViewGroup) view).getChildAt(i));
			return null;
		}

		private void key(int code) {
			Activity activity = top();
			View view = surface(activity);
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
			// The surface gets the key first. The activity gets it when no surface exists or the
			// surface leaves it unhandled; the key-up always goes to the activity.
			if (view == null || !view.onKeyDown(code, down))
				activity.onKeyDown(code, down);
			activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			TestHost.frames(3);
		}

		/**
		 * The activity manager's part: start what an intent names over the current activity
		 * (which pauses, is hidden and loses its surface), and when the top one finishes, hand its
		 * result back if it was started for one and resume the one below.
		 */
		private void manageActivities() {
			Activity activity = top();
			ShadowActivity shadow = shadowOf(activity);
			// The bottom activity is never removed, even when it is finishing.
			if (activity.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
				View view = surface(activity);
				if (view instanceof GameSurfaceView)
					TestHost.stop((GameSurfaceView) view);
				finished.pause().stop().destroy();
				// A result is handed back only for startActivityForResult, whose request code is 0
				// or more.
				if (requestCodes.remove(requestCodes.size() - 1) >= 0)
					shadowOf(top()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				// The activity below resumes, comes on screen and only then gets its surface back.
				stack.get(stack.size() - 1).resume();
				onScreen();
				if (surface(top()) instanceof GameSurfaceView)
					TestHost.createSurface((GameSurfaceView) surface(top()));
				System.out.println("-- back to " + top().getClass().getSimpleName());
				return;
			}
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started == null)
				return;
			// Drops the same start from the other queue, so it is not seen twice.
			shadow.getNextStartedActivity();
			Intent intent = started.intent;
			// An implicit intent is printed, not launched.
			if (intent.getComponent() == null) {
				System.out.println("-- not launched: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
				return;
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// As on a device: the covered activity pauses, its window is hidden and its
				// surface destroyed, so its lockCanvas gives null.
				stack.get(stack.size() - 1).pause();
				activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
				if (surface(activity) instanceof GameSurfaceView)
					TestHost.destroySurface((GameSurfaceView) surface(activity));
				// Brought through the whole lifecycle up to visible, as a device would show it.
				ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create().start().resume().visible();
				stack.add(next);
				requestCodes.add(started.requestCode);
				onScreen();
				if (surface(top()) instanceof GameSurfaceView)
					TestHost.createSurface((GameSurfaceView) surface(top()));
				System.out.println("-- started " + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				System.out.println("-- no activity for " + intent);
			}
		}

		/** The top activity comes on screen: its window is shown and drawn from now on. */
		private void onScreen() {
			TestHost.shown = top();
			top().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		}

		private void show() {
			TestHost.frames(5);
			Activity activity = top();
			System.out.println("[" + activity.getClass().getSimpleName() + "]");
			View root = activity.getWindow().getDecorView();
			viewTexts.setLength(0);
			printTexts(root, "  ");
			if (surface(activity) instanceof GameSurfaceView)
				System.out.println("  draws: " + TestHost.texts());
			else {
				// Other windows are drawn once into an 800x480 bitmap, so that their drawn texts
				// are recorded.
				Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
				root.draw(canvas);
				List<String> drawn = new ArrayList<String>();
				for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
					if (viewTexts.indexOf(shadowOf(canvas).getDrawnTextEvent(i).text) < 0)
						drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
				System.out.println("  draws: " + drawn);
			}
			// A message box's text is not drawn here (the font has no height): print what waits.
			Object[] queued = MessageDialog.pending.toArray();
			// Only the first waiting message is printed.
			String[] lines = queued.length > 0 ? ((MessageDialog) queued[0]).lines : null;
			if (lines != null)
				System.out.println("  message: " + String.join(" ", lines));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing())
				System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
			else if (dialog != null && dialog.isShowing())
				printTexts(dialog.getWindow().getDecorView(), "  dialog ");
			// A toast is printed only when its text differs from the last one printed, so the same
			// text twice in a row prints once.
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
				lastToast = ShadowToast.getTextOfLatestToast();
				System.out.println("  toast: " + lastToast);
			}
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (int i = logShown; i < logs.size(); i++) {
				ShadowLog.LogItem item = logs.get(i);
				// Only warnings and above whose tag starts with "----log".
				if (item.type >= Log.WARN && item.tag.startsWith("----log"))
					System.out.println("  log: " + item.msg);
			}
			logShown = logs.size();
		}

		/** The texts, check boxes, bars and list selections of the views on screen. */
		private void printTexts(View view, String indent) {
			// Collected before the visibility check, so the texts of hidden views are also left
			// out of the drawn list.
			if (view instanceof TextView)
				viewTexts.append(((TextView) view).getText()).append('\n');
			// Views that are hidden or outside the window are neither printed nor descended into.
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
				return;
			if (view instanceof CompoundButton)
				System.out.println(indent + "box: " + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? " on" : " off"));
			else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				System.out.println(indent + "text: " + ((TextView) view).getText());
			else if (view instanceof ProgressBar)
				System.out.println(indent + "bar: " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
			else if (view instanceof AdapterView)
				System.out.println(indent + "selected: " + ((AdapterView<?>) view).getSelectedItemPosition());
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
