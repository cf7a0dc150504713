package com.solnovik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.calriLia.TouchInput;
import com.drasaNo.AchievementManager;
import com.game.player.GameScreen;
import com.game.player.GameSurfaceView;
import com.game.player.R;
import com.game.player.TestHost;
import com.game.player.gameMidlet;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SolnovikCanvasTest {
	private StandInServer server;
	private gameMidletDDZ ddz;
	private SolnovikCanvas table;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer();
		// the hub's stats ping is GameScreenTest's; here the hub goes straight to its menu
		gameMidlet.pinged = true;
	}

	@After
	public void tearDown() {
		// The table is null in a test that never opens it; stop returns at once on null.
		TestHost.stop(table);
		TestHost.stop(gameMidlet.getGameView());
		server.stop();
	}

	private void openTable() {
		openTable(hero -> { });
	}

	/**
	 * The hub's 开始游戏 picks the two AI heroes and starts gameMidletDDZ, which makes the table.
	 * The hub goes behind it: paused, its surface gone.
	 */
	private void openTable(Consumer<com.game.player.Player> prepare) {
		ActivityController<gameMidlet> hub = TestHost.startGame();
		// The hub can take up to 300 frames to load and draw its menu.
		assertTrue(until(() -> TestHost.texts().contains("开始游戏"), 300));
		prepare.accept(GameScreen.heroes[0]);
		Rect r = TouchInput.getFrameRect(0);
		tap(gameMidlet.getGameView(), r.left + r.right / 2, r.top + r.bottom / 2);
		// The hub only records the start, so the test builds the table activity itself.
		assertEquals(gameMidletDDZ.class.getName(), shadowOf(hub.get()).getNextStartedActivity().getComponent().getClassName());
		hub.pause();
		TestHost.destroySurface(gameMidlet.getGameView());
		ddz = Robolectric.buildActivity(gameMidletDDZ.class).create().start().resume().visible().get();
		table = ddz.gameView;
		TestHost.createSurface(table);
		// The table has dealt once the user's seat holds a hand.
		assertTrue(until(() -> table.seats[1].getHand() != null, 20));
	}

	private static boolean until(BooleanSupplier done, int n) {
		return TestHost.until(done, n);
	}

	private static void tap(GameSurfaceView view, int x, int y) {
		TestHost.tap(view, x, y);
	}

	/** A tap on the table, once the achievement messages that would take it are closed. */
	private void tap(int x, int y) {
		// A queued message takes the next touch, so up to six taps close them first.
		for (int i = 0; i < 6 && TestHost.pendingMessages() > 0; i++)
			tap(table, 400, 200);
		tap(table, x, y);
	}

	/** Whether a frame drawn from now on shows the text. */
	private static boolean drawn(String text) {
		return until(() -> TestHost.texts().contains(text), 10);
	}

	private void tapPlay(int button) {
		tap(SolnovikCanvas.PLAY_X[button] + 45, SolnovikCanvas.BUTTON_Y + 20);
	}

	private void tapBid(int bid) {
		tap(SolnovikCanvas.BID_X[bid] + 50, SolnovikCanvas.BUTTON_Y + 20);
	}

	private boolean userTurn() {
		// The user's turn: seat 1 is to act, no skill is waiting for a target, and the round has
		// not ended.
		return table.state != SolnovikCanvas.RESULT && table.current == 1 && !table.isSkillActive();
	}

	/** Waits for the user's turn in play; the user bids `bid` when asked. */
	private boolean untilUserPlays(int bid) {
		// Each pass taps once or waits one frame, so 200 passes bound the wait.
		for (int i = 0; i < 200; i++) {
			if (userTurn() && table.state == SolnovikCanvas.PLAYING)
				return true;
			if (userTurn())
				tapBid(bid);
			else
				until(() -> false, 1);
		}
		return false;
	}

	private static int count(Player p) {
		return p.getHand() == null ? 0 : p.getHand().length;
	}

	@Test
	public void aiSeatsPlayARoundOutAndTheResultScoresIt() {
		openTable();
		Player user = table.seats[1];
		// The user never bids and always passes, so the two AI seats play the round out.
		for (int i = 0; i < 600 && table.state != SolnovikCanvas.RESULT; i++) {
			if (!userTurn())
				until(() -> userTurn() || table.state == SolnovikCanvas.RESULT, 1);
			else if (table.state == SolnovikCanvas.BIDDING)
				tapBid(0);
			else
				tapPlay(0);
		}
		assertEquals(SolnovikCanvas.RESULT, table.state);
		assertFalse(user.isLandlord());
		assertTrue(table.passCount > 0);
		// The user always passes, so the empty hand belongs to one of the AI seats.
		Player winner = count(table.seats[0]) == 0 ? table.seats[0] : table.seats[2];
		assertEquals(0, count(winner));
		boolean userWon = winner.isLandlord() == user.isLandlord();
		for (Player p : table.seats)
			assertEquals(p.isLandlord() == winner.isLandlord() ? table.stake : -table.stake, p.getRoundScore());
		assertTrue(drawn("再来一局"));
		assertTrue(TestHost.texts().stream().anyMatch(t -> t.contains(user.describeHistory())));

		com.game.player.Player hero = GameScreen.heroes[0];
		assertTrue(hero.materials[0][0] >= 15 && hero.materials[0][0] <= 19);
		AchievementManager achievements = AchievementManager.getInstance();
		assertEquals(userWon, achievements.isUnlocked(14));
		if (userWon) {
			// The user won as a farmer, so the beaten hero is the AI landlord's.
			int beaten = table.seats[0].isLandlord() ? table.seats[0].profile.roleId : table.seats[2].profile.roleId;
			assertTrue(hero.getGold() >= table.stake * 10);
			assertTrue(gameMidlet.getGameView().heroUnlocked[beaten]);
			// Flags are kept five to a row, so role 7 sits at [1][2].
			assertTrue(gameMidlet.getGameView().ownedFlags[beaten / 5][beaten % 5]);
		}

		tap(SolnovikCanvas.AGAIN_X + 60, SolnovikCanvas.RESULT_BUTTON_Y + 20);
		// 再来一局 deals again at once: 17 cards to the user and 3 in reserve.
		assertEquals(SolnovikCanvas.BIDDING, table.state);
		assertEquals(17, count(user));
		assertEquals(3, table.reserveCards.length);

		// The Back key leaves the table as 返回 does.
		table.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(until(() -> !table.gameThread.isAlive() && ddz.isFinishing(), 20));
	}

	@Test
	public void userPlaysWithTheHintAndPassesOnlyWhenThereIsAPatternToBeat() {
		openTable();
		Player user = table.seats[1];
		boolean played = false, passed = false;
		for (int round = 0; round < 3 && !(played && passed); round++) {
			// While the table waits for the user it is dealt again with the user bidding first, so
			// the user's 3分 makes the user the landlord, who leads. An AI seat waits four ticks
			// before it bids, so none bids before the user is made the bidder.
			assertTrue(until(this::userTurn, 200));
			table.onStart();
			table.current = 1;
			assertTrue(untilUserPlays(3));
			while (!(played && passed) && table.state == SolnovikCanvas.PLAYING) {
				if (!userTurn()) {
					until(this::userTurn, 1);
				} else if (table.getLastPattern() == null) {
					int before = count(user);
					if (!played) {
						// 不出 is not offered to the seat that leads
						tapPlay(0);
						assertTrue(userTurn());
						assertEquals(before, count(user));
					}
					tapPlay(1);
					// The hint marks cards in the hand; the flagged ones are what 出牌 then plays.
					Card[] hint = CardRules.filterFlagged(user.getHand());
					assertNotNull(hint);
					tapPlay(2);
					assertEquals(before - hint.length, count(user));
					played = true;
				} else {
					int passes = table.passCount;
					tapPlay(0);
					assertTrue(table.passCount > passes);
					assertFalse(table.current == 1);
					passed = true;
				}
			}
			if (table.state == SolnovikCanvas.RESULT)
				tap(SolnovikCanvas.AGAIN_X + 60, SolnovikCanvas.RESULT_BUTTON_Y + 20);
		}
		assertTrue(played && passed);
	}

	@Test
	public void cardTapsSelectAndAWrongPlayIsRefused() {
		openTable();
		Player user = table.seats[1];
		assertTrue(untilUserPlays(3));
		Card[] hand = user.getHand();
		// Player.drawHand lays the hand out centred, 33 px apart, 70 px wide, bottom at 460
		int left = 400 - ((hand.length - 1) * 33 + 70) / 2;
		Card first = hand[0], last = hand[hand.length - 1];
		tap(left + 10, 420);
		assertTrue(first.getSelected());
		// The last card is the only one shown in full, so its tap lands 40 px in.
		tap(left + (hand.length - 1) * 33 + 40, 420);
		assertTrue(last.getSelected());
		tap(left + 10, 420);
		assertFalse(first.getSelected());
		// the highest and the lowest card of a full hand are no pattern
		tap(left + 10, 420);
		tapPlay(2);
		assertEquals(hand.length, count(user));
		assertTrue(drawn("出牌不符合规则"));
	}

	@Test
	public void skillAndBagItemMoveCardsBetweenHandsAndReserve() {
		// 赵云's 龙胆 puts the two smallest cards back; 无中生有 lets a chosen seat draw one.
		openTable(hero -> {
			GameScreen.loadRoleImage(3);
			hero.addItem((byte) 0, 2, 1);
		});
		Player user = table.seats[1];
		// Loading role 3 gives the user's seat skill 3.
		assertEquals(3, user.skill.itemId);
		assertTrue(untilUserPlays(3));

		int cards = count(user);
		int reserve = table.reserveCards.length;
		tapPlay(3);
		assertTrue(until(() -> !table.isSkillActive(), 20));
		assertEquals(cards - 2, count(user));
		assertEquals(reserve + 2, table.reserveCards.length);
		// Using the skill sets the cooldown to its tier, so a second use is refused below.
		assertEquals(user.skill.tier, user.cooldown);
		assertTrue(AchievementManager.getInstance().isUnlocked(38));
		tapPlay(3);
		assertFalse(table.isSkillActive());
		assertTrue(drawn("技能暂时不能使用"));
		assertEquals(cards - 2, count(user));

		Player right = table.seats[0];
		int rightCards = count(right);
		tapPlay(4);
		assertTrue(table.isSkillActive());
		assertTrue(drawn("无中生有：请点选目标头像"));
		tap(SolnovikCanvas.HEAD_X[0] + 32, SolnovikCanvas.HEAD_Y[0] + 32);
		assertTrue(until(() -> !table.isSkillActive(), 20));
		assertEquals(rightCards + 1, count(right));
		assertEquals(reserve + 1, table.reserveCards.length);
		assertEquals(0, user.countItems());
		assertTrue(AchievementManager.getInstance().isUnlocked(44));
		tapPlay(4);
		assertFalse(table.isSkillActive());
		assertTrue(drawn("没有可用的锦囊"));
	}

	@Test
	public void teamsTurnsBombsAndASpringFollowTheRules() {
		openTable();
		// the test plays the seats itself from here
		TestHost.stop(table);
		Player right = table.seats[0], user = table.seats[1], left = table.seats[2];
		user.setLandlord(true, table.reserveCards);
		left.setLandlord(false, null);
		right.setLandlord(false, null);
		left.setHand(new Card[] {left.getHand()[0]});
		table.state = SolnovikCanvas.PLAYING;
		table.current = 1;
		table.stake = 1;
		table.passCount = 0;
		assertSame(user, table.getTeamLeader(user));
		assertSame(left, table.getTeamLeader(right));
		assertSame(user, table.findOpponent(right));
		assertSame(left, table.findOpponent(user));

		Card[] bomb = new Card[4];
		for (int i = 0; i < 4; i++)
			bomb[i] = new Card("黑桃", "5", 2, 100 + i);
		table.onCardsPlayed(CardType.parse(bomb), user);
		// A bomb doubles the stake, from 1 to 2.
		assertEquals(2, table.stake);
		assertSame(right, table.getCurrentPlayer());
		right.pass();
		left.pass();
		// Two passes in a row clear the lead, so the user plays a new pattern next.
		assertEquals(2, table.passCount);
		assertSame(user, table.getCurrentPlayer());
		assertNull(table.getLastPattern());

		AchievementManager achievements = AchievementManager.getInstance();
		table.onCardsPlayed(CardType.parse(new Card[] {new Card("", "小王", 13, 104), new Card("", "大王", 14, 105)}), user);
		// The rocket doubles it again, from 2 to 4.
		assertEquals(4, table.stake);
		assertTrue(achievements.isUnlocked(46));
		assertTrue(achievements.isUnlocked(24));
		right.pass();
		left.pass();
		// the landlord's last card, and no farmer has played: a spring
		user.setHand(null);
		table.onCardsPlayed(CardType.parse(new Card[] {new Card("黑桃", "3", 0, 106)}), user);
		assertEquals(SolnovikCanvas.RESULT, table.state);
		// Scores are ±4, the stake after the bomb and the rocket; the spring does not double it
		// here.
		assertEquals(4, user.getRoundScore());
		assertEquals(-4, left.getRoundScore());
		assertEquals(-4, right.getRoundScore());
		assertTrue(achievements.isUnlocked(23));
		assertTrue(achievements.isUnlocked(14));
		assertFalse(achievements.isUnlocked(15));
		for (Player p : new Player[] {left, right})
			assertTrue(gameMidlet.getGameView().heroUnlocked[p.profile.roleId]);
	}

	@Test
	public void aTableMadeAgainTakesTheAdView() {
		TestHost.createHub();
		// A hub made without its menu has no AI heroes picked, so seats 1 and 2 are filled by
		// hand.
		GameScreen.heroes[1] = com.game.player.Player.forId(5, true, (byte) 2);
		GameScreen.heroes[2] = com.game.player.Player.forId(10, true, (byte) 2);
		ActivityController<gameMidletDDZ> made = Robolectric.buildActivity(gameMidletDDZ.class).create();
		// made again (a configuration change): the old table's layout still holds the ad view
		made.recreate();
		// After recreate the shared ad view sits in the new table's layout.
		assertSame(made.get().rootLayout, gameMidlet.instance.adView.getParent());
	}

	@Test
	public void settingsShowTheSoundPanelAndBackLeavesForTheHub() {
		openTable();
		tap(SolnovikCanvas.SETTINGS_X + 45, SolnovikCanvas.TOP_Y + 20);
		assertTrue(until(() -> ddz.findViewById(R.id.seekBar1).isShown(), 5));
		tap(SolnovikCanvas.SETTINGS_X + 45, SolnovikCanvas.TOP_Y + 20);
		assertTrue(until(() -> !ddz.findViewById(R.id.seekBar1).isShown(), 5));

		tap(SolnovikCanvas.BACK_X + 45, SolnovikCanvas.TOP_Y + 20);
		assertTrue(until(() -> !table.gameThread.isAlive() && ddz.isFinishing(), 20));
		// Leaving clears both the static instance and the table's view.
		assertNull(gameMidletDDZ.instance);
		assertNull(ddz.gameView);
	}
}
