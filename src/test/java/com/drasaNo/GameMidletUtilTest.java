package com.drasaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.player.GameScreen;
import com.game.player.R;
import com.game.player.TestHost;
import com.game.player.gameMidlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameMidletUtilTest {
	private StandInServer server;
	private gameMidlet hub;

	/**
	 * The server is started before the game, and pinged is set true before startGame runs.
	 */
	@Before
	public void startHub() throws Exception {
		server = TestHost.startServer();
		gameMidlet.pinged = true;
		hub = TestHost.startGame().get();
	}

	@After
	public void stopHub() throws Exception {
		// The game view is stopped before the server it was started against.
		TestHost.stop(gameMidlet.getGameView());
		server.stop();
	}

	/**
	 * setup() runs the activity through create, start and resume. Idling the main looper then lets
	 * queued layout and posted work finish before the test reads any view.
	 */
	private gameMidletUtil open(int type) {
		Intent intent = new Intent(hub, gameMidletUtil.class).putExtra("type", type);
		gameMidletUtil util = Robolectric.buildActivity(gameMidletUtil.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return util;
	}

	/**
	 * The activity's own view is the first child of the android.R.id.content frame.
	 */
	private static View content(gameMidletUtil util) {
		return ((ViewGroup) util.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Equal x values give a tap made only of DOWN and UP. Different values add two MOVE events, at
	 * the midpoint and at x2. For example, 600 to 520 moves through 560 and 520, a swipe left of
	 * 80 px.
	 */
	private static void touch(View view, float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		if (x1 != x2) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, x2, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Both DOWN and UP are sent, so a handler acting on either one sees the key.
	 */
	private static void back(gameMidletUtil util) {
		util.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		util.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Only the given heroes unlocked: the gallery shows them first, in id order. */
	private void unlockOnly(int... ids) {
		// This changes the game view's array in place, so it must run before open(0) builds the
		// gallery from it.
		boolean[] unlocked = gameMidlet.getGameView().heroUnlocked;
		Arrays.fill(unlocked, false);
		for (int id : ids)
			unlocked[id] = true;
	}

	private static List<String> texts(View view) {
		// ShadowCanvas records each drawText call, so the list holds the drawn strings in drawing
		// order and nothing has to be read back from the bitmap.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	@Test
	public void tappingTheMiddleUnlockedHeroMakesItTheUsersHero() {
		// With only 7 and 9 unlocked, the gallery still holds 15 items. The initial selection
		// centres hero 7, so a tap at 400,240 returns 7 with result code 2.
		unlockOnly(7, 9);
		gameMidletUtil util = open(0);
		cUtilGallery gallery = (cUtilGallery) content(util);
		assertEquals(15, gallery.getCount());

		touch(gallery, 400, 400, 240);

		assertTrue(util.isFinishing());
		assertEquals(2, shadowOf(util).getResultCode());
		Intent result = shadowOf(util).getResultIntent();
		assertEquals(7, result.getIntExtra("data", -1));
		shadowOf(hub).callOnActivityResult(0, 2, result);
		assertEquals(7, GameScreen.roleId);
		assertEquals(7, GameScreen.heroes[0].roleId);
	}

	@Test
	public void sideTapsAndLockedHeroesAreNotReturned() {
		unlockOnly(7, 9);
		gameMidletUtil util = open(0);
		cUtilGallery gallery = (cUtilGallery) content(util);

		// Index 2 comes after the two unlocked heroes, so it is a locked one.
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		touch(gallery, 400, 400, 240);
		assertFalse(util.isFinishing());

		// hero 9, unlocked, right of the middle strip (the looper is not idled after it: the
		// gallery's scroll to it would never end on the host's frozen clock)
		gallery.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		touch(gallery, 700, 700, 240);
		assertFalse(util.isFinishing());
	}

	@Test
	public void backLeavesTheGalleryWithNoHero() {
		// The previous hero is kept so the test can show that a cancelled result leaves it
		// unchanged.
		int before = GameScreen.heroes[0].roleId;
		gameMidletUtil util = open(0);

		back(util);

		assertTrue(util.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(util).getResultCode());
		shadowOf(hub).callOnActivityResult(0, shadowOf(util).getResultCode(), shadowOf(util).getResultIntent());
		assertEquals(before, GameScreen.roleId);
		assertEquals(before, GameScreen.heroes[0].roleId);
	}

	@Test
	public void achievementTabsCountUnlockedAndPickTheList() {
		// Unlocking achievement 22 makes the totals read 1 of 50 overall and 1 of 10 in the third
		// tab. The reward sum is read from column 2 of row 22.
		AchievementManager.getInstance().checkAchievement(22, GameScreen.heroes[0]);
		gameMidletUtil util = open(1);
		ViewGroup root = (ViewGroup) content(util);
		ResultView tabs = (ResultView) root.getChildAt(0);
		View list = root.getChildAt(1);

		List<String> drawn = texts(tabs);
		assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("全部 1/50", "一 0/10", "三 1/10",
				"奖励合计：" + gameMidletUtil.resourceHolder.getInt(22, 2))));
		assertTrue(texts(list).contains(gameMidletUtil.resourceHolder.getString(0, 0)));

		// the last tab, ids 30-49
		touch(tabs, tabs.getWidth() - 200 - 10, tabs.getWidth() - 200 - 10, 30);
		assertEquals(4, ResultView.selectedIndex);
		touch(tabs, 0, 0, 30);
		assertEquals(0, ResultView.selectedIndex);
	}

	/**
	 * Returns the index of the dot whose drawable was created from page_focused, or -1 if no dot
	 * was.
	 */
	private static int focusedDot(ViewGroup dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.page_focused)
				return i;
		}
		return -1;
	}

	@Test
	public void aFlingTurnsTheHelpPageAndTheDotFollows() {
		gameMidletUtil util = open(2);
		ViewGroup root = (ViewGroup) content(util);
		cUtilViewGroup pages = (cUtilViewGroup) root.getChildAt(0);
		ViewGroup dots = (ViewGroup) root.getChildAt(1);
		assertTrue(pages.getChildCount() > 1);
		assertEquals(pages.getChildCount(), dots.getChildCount());
		assertEquals(0, focusedDot(dots));

		// An 80 px swipe to the left moves the help pages on from page 0 to page 1.
		touch(pages, 600, 520, 200);

		assertEquals(1, pages.currentPage);
		assertEquals(1, focusedDot(dots));
	}

	@Test
	public void backTurnsBackAPageAndTheCornerClosesHelpOnTheFirst() {
		gameMidletUtil util = open(2);
		cUtilViewGroup pages = (cUtilViewGroup) ((ViewGroup) content(util)).getChildAt(0);
		touch(pages, 600, 520, 200);

		// On page 1, back only returns to page 0. On the first page, a tap at the bottom-left
		// corner closes help once the looper has run.
		back(util);
		assertEquals(0, pages.currentPage);
		assertFalse(util.isFinishing());

		touch(pages, 40, 40, 460);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(util.isFinishing());
	}
}
