package com.game.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.calriLia.BaseDraw;
import com.calriLia.SaveManager;
import com.calriLia.TouchInput;
import com.drasaNo.gameMidletUtil;
import com.solnovik.game.gameMidletDDZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private StandInServer server;
	private ActivityController<gameMidlet> controller;
	/**
	 * Set only by start(), so it stays unset in a test that never calls start().
	 */
	private GameScreen view;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer();
		// This static flag is cleared once per test, not per start(). A test that starts twice, as
		// progressIsLoadedAtStartFromTheSave does, therefore still expects one STATS hit.
		gameMidlet.pinged = false;
	}

	@After
	public void tearDown() {
		TestHost.stop(view);
		server.stop();
	}

	private static void frames(int n) {
		TestHost.frames(n);
	}

	private void tap(float x, float y) {
		TestHost.tap(view, x, y);
	}

	private void start() {
		controller = TestHost.startGame();
		view = gameMidlet.getGameView();
		// onStart's report (a first HTTP client load) runs before the menu shows
		for (int i = 0; i < 100 && view.screen == 0; i++)
			frames(1);
		// Once the screen has left 0, two more frames are run before the menu's texts are read.
		frames(2);
	}

	private void tapFrame(int id) {
		Rect r = TouchInput.getFrameRect(id);
		tap(r.left + r.right / 2, r.top + r.bottom / 2);
	}

	/** A cell of the bag's grids: 0 锦囊, 1 道具, 2 材料. */
	private void tapCell(int group, int index) {
		// Cells are 110 px wide and 90 px tall, starting at 80,50, and the tap lands 55,40 inside
		// a cell. For example, tapCell(1, 0) taps 135,180 and tapCell(2, 0) taps 135,270.
		tap(80 + 110 * index + 55, 50 + 90 * group + 40);
	}

	private static boolean drawn(String text) {
		return TestHost.texts().contains(text);
	}

	/** A message queued for the loop to show (the host's fonts have no height to draw type 0 in). */
	private static boolean queued(String line) {
		// Each pending entry is cast to MessageDialog, and only its first line is compared.
		for (Object dialog : MessageDialog.pending)
			if (((MessageDialog) dialog).lines[0].equals(line))
				return true;
		return false;
	}

	@Test
	public void startShowsMenuWithHeroAndPingsOnce() {
		start();
		assertEquals(GameScreen.SCREEN_MENU, view.screen);
		// Exactly one hit means the start reported to STATS once.
		assertEquals(1, server.hits(StandInServer.STATS));
		for (String label : new String[] { "开始游戏", "英雄", "背包", "成就", "帮助", "设置" })
			assertTrue(label, drawn(label));
		assertTrue(drawn("刘备"));
		assertTrue(drawn("等级：0"));
		assertTrue(drawn("经验：0/2"));
		assertTrue(drawn("军衔：无"));
		assertTrue(drawn("金币：0"));

		// At level 0 the hero needs 2 exp, so adding 2 reaches level 1. The next two frames redraw
		// the level and the rank.
		Player.roles[0].addExp(2);
		frames(2);
		assertTrue(drawn("等级：1"));
		assertTrue(drawn("军衔：军候"));

		// On the menu, Back is expected to open a confirming AlertDialog instead of leaving.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void menuEntriesOpenGalleryAchievementsHelpAndTable() {
		start();
		ShadowActivity activity = shadowOf(controller.get());
		tapFrame(1);
		// ShadowActivity records a start in two queues. This line reads the for-result entry with
		// request code 0, and the next line reads the same start from the plain queue.
		assertEquals(0, activity.getNextStartedActivityForResult().requestCode);
		Intent gallery = activity.getNextStartedActivity();
		assertEquals(gameMidletUtil.class.getName(), gallery.getComponent().getClassName());
		assertEquals(0, gallery.getIntExtra("type", -1));
		// the gallery hands back 赵云
		activity.receiveResult(gallery, 2, new Intent().putExtra("data", 3));
		frames(2);
		assertEquals(3, GameScreen.heroes[0].roleId);
		assertTrue(drawn("赵云"));

		tapFrame(3);
		assertEquals(1, activity.getNextStartedActivity().getIntExtra("type", -1));
		tapFrame(4);
		assertEquals(2, activity.getNextStartedActivity().getIntExtra("type", -1));

		tapFrame(0);
		assertEquals(gameMidletDDZ.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
		// Starting the table launched nothing else.
		assertEquals(null, activity.getNextStartedActivity());
		Player left = GameScreen.heroes[1], right = GameScreen.heroes[2];
		// The two table heroes differ from each other and from the player's role 3. Each one's
		// first bag entry is an id from 0 to 8.
		assertNotEquals(left.roleId, right.roleId);
		assertNotEquals(3, left.roleId);
		assertNotEquals(3, right.roleId);
		assertTrue(left.bag[0][0] >= 0 && left.bag[0][0] <= 8);
		assertTrue(right.bag[0][0] >= 0 && right.bag[0][0] <= 8);
	}

	@Test
	public void bagShowsItemsAndEquipsSellsWithPlayersRules() {
		start();
		Player hero = GameScreen.heroes[0];
		hero.addItem((byte)0, 2, 1);
		hero.addItem((byte)1, 9, 1);
		hero.addItem((byte)2, 15, 1);
		tapFrame(2);
		assertEquals(GameScreen.SCREEN_BAG, view.screen);
		assertTrue(drawn("无中生有"));
		assertTrue(drawn("青釭剑"));
		assertTrue(drawn("精铁"));
		assertTrue(drawn("x1"));

		tapCell(1, 0);
		assertTrue(drawn("需要等级：1"));
		assertTrue(drawn("副装备"));
		// Frame 7 tries to equip the sword here; on the material cell further down, it sells.
		tapFrame(7);
		// level 0 is too low: Player says so and keeps the sword
		assertTrue(queued("需要等级满足1"));
		assertEquals(9, hero.items[0][0]);
		tap(700, 20);

		tapCell(1, 0);
		// Unlike frame 7, frame 9 puts the sword in the weapon slot at level 0 and empties its bag
		// row.
		tapFrame(9);
		assertEquals(9, hero.weapon);
		assertEquals(-1, hero.items[0][0]);
		assertTrue(drawn("武器：青釭剑 1级"));

		tapCell(2, 0);
		tapFrame(7);
		// Selling one 精铁 brings in 10 gold.
		assertEquals(10, hero.getGold());
		assertEquals(-1, hero.materials[0][0]);
	}

	@Test
	public void aPickedItemsPanelSlidesAllTheWayToItsPlace() {
		TestHost.createHub();
		// from a first cell (x 135), about 420 px from the panel's place at 550,50
		InfoPanel panel = new InfoPanel("青釭剑", "品质：普通的", new Rect(550, 50, 230, 250));
		panel.slideTo(135);
		for (int i = 0; i < 100 && !panel.isFinished(); i++)
			panel.update();
		assertEquals(550, panel.bounds.left);
		assertEquals(50, panel.bounds.top);
	}

	@Test
	public void upgradeIsAskedFirstAndDoneOnConfirm() {
		start();
		Player hero = GameScreen.heroes[0];
		hero.addItem((byte)1, 9, 1);
		hero.equipWeapon(9, 0, 1);
		// These 13 materials and 20 gold cover the upgrade from level 1 to level 2.
		int[] need = { 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 17, 17, 17 };
		for (int id : need)
			hero.addItem((byte)2, id, 1);
		hero.addGold(20);
		tapFrame(2);
		tapCell(2, 0);
		tapFrame(8);
		assertTrue(drawn("金币20，是否强化？"));

		// The confirm box is centred on the screen at skillBack's size, and x0 and bottom are its
		// left and bottom edges.
		int x0 = (BaseDraw.screenWidth - GameScreen.skillBack.getWidth()) / 2;
		int bottom = (BaseDraw.screenHeight - GameScreen.skillBack.getHeight()) / 2 + GameScreen.skillBack.getHeight();
		// A tap 30 px in from the bottom-right corner declines. No message is queued and the level
		// stays at 1.
		tap(x0 + GameScreen.skillBack.getWidth() - 30, bottom - 30);
		assertTrue(MessageDialog.pending.isEmpty());
		assertEquals(1, hero.weaponLevel);

		tapFrame(8);
		// A tap 30 px in from the bottom-left corner confirms. That pays the cost, raises the
		// level and queues the success message.
		tap(x0 + 30, bottom - 30);
		assertEquals(2, hero.weaponLevel);
		assertTrue(queued("强化成功，青釭剑升到2级"));
	}

	@Test
	public void pauseKeepsTheScreenAndResumeReturnsToIt() {
		start();
		tapFrame(2);
		controller.pause();
		assertEquals(GameScreen.SCREEN_PAUSED, view.screen);
		frames(2);
		assertTrue(drawn("游戏暂停"));
		controller.resume();
		assertEquals(GameScreen.SCREEN_BAG, view.screen);

		// the options menu's pause: a tap goes on
		shadowOf(controller.get()).clickMenuItem(1);
		assertEquals(GameScreen.SCREEN_PAUSED, view.screen);
		// While the game is paused from the options menu, a tap anywhere goes back to the bag.
		tap(400, 240);
		assertEquals(GameScreen.SCREEN_BAG, view.screen);
	}

	@Test
	public void progressIsLoadedAtStartFromTheSave() {
		start();
		GameScreen.heroes[0].addGold(123);
		Player.roles[0].addExp(10);
		view.ownedFlags[1][1] = true;
		SaveManager.save(GameScreen.heroes[0]);
		TestHost.stop(view);

		// With roles cleared, the second start has to rebuild them from the save. The 10 exp then
		// reads back as level 2, that is 2 exp plus 6 exp with 2 left over.
		Player.roles = null;
		start();
		assertEquals(123, GameScreen.heroes[0].getGold());
		assertEquals(2, Player.roles[0].getLevel());
		assertTrue(view.ownedFlags[1][1]);
		assertTrue(drawn("金币：123"));
		// The hit count is still 1 because the flag set by the first start was not cleared.
		assertEquals(1, server.hits(StandInServer.STATS));
	}

	@Test
	public void theFirstAchievementMessageShowsTheHintAndLaterOnesCloseByThemselves() {
		start();
		// Clearing flag 7 marks the hint as unseen, so the first achievement message shows it.
		gameMidlet.enabledFlags[7] = false;
		String hint = controller.get().getString(R.string.first8);
		GameScreen.addMessage(45, "成功完成：第一次当地主", 20, 2, null);
		GameScreen.addMessage(22, "成功完成：叫3分成为地主", 20, 2, null);
		assertTrue(TestHost.until(() -> drawn(hint), 20));
		// the tap that closes the hint marks it seen and closes that message only
		tap(400, 200);
		assertTrue(gameMidlet.enabledFlags[7]);
		assertEquals(1, TestHost.pendingMessages());
		assertTrue(queued("成功完成：叫3分成为地主"));
		boolean hinted = false;
		// The second message closes by itself within 60 frames, and the hint is never drawn again.
		for (int i = 0; i < 60 && TestHost.pendingMessages() > 0; i++) {
			frames(1);
			hinted |= drawn(hint);
		}
		assertFalse(hinted);
		assertEquals(0, TestHost.pendingMessages());
	}

	@Test
	public void settingsShowTheSoundPanelUntilBack() {
		start();
		tapFrame(5);
		assertEquals(GameScreen.SCREEN_SETTINGS, view.screen);
		// The settings panel can take a few frames to draw, so the test waits up to 5.
		assertTrue(TestHost.until(() -> drawn("音乐、音效与震动"), 5));
		assertTrue(controller.get().findViewById(R.id.seekBar1).isShown());
		tapFrame(6);
		assertEquals(GameScreen.SCREEN_MENU, view.screen);
		assertFalse(controller.get().findViewById(R.id.seekBar1).isShown());
	}
}
