package com.game.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calriLia.SaveManager;
import com.drasaNo.AchievementManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Hero progress, bags, gear, achievements and the save. The hub activity is created as the
 * launcher does (its GameScreen loads the tables and the hero) but gets no surface, so no game
 * thread runs beside the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
	private Player hero;
	private AchievementManager achievements;

	@Before
	public void createHub() {
		// Every test gets a freshly created hub, with heroes[0] loaded as at launch.
		TestHost.createHub();
		hero = GameScreen.heroes[0];
		achievements = AchievementManager.getInstance();
	}

	@Test
	public void progressCarriesExpOverLevelsUpToSixtyAndRanksFollowTheLevel() {
		PlayerProgress p = new PlayerProgress(0);
		// A new progress is at level 0 with no rank (-1).
		assertEquals(-1, p.getRank());
		// 10 exp at level 0: 2 for level 1, 6 for level 2, 2 left of the 10 level 3 needs
		assertEquals(2, p.addExp(10));
		assertEquals(2, p.getLevel());
		// 10 needed for level 3, minus the 2 carried over, leaves 8.
		assertEquals(8, p.expRemaining());
		assertEquals(0, p.getRank());
		// The 40 covers the 8 still owed plus exactly what levels 4 and 5 take, leaving 0 exp.
		assertEquals(3, p.addExp(40));
		assertEquals(5, p.getLevel());
		assertEquals(0, p.getExp());
		assertEquals(1, p.getRank());
		p.setLevel(59);
		// Level 60 is the cap: a huge amount at 59 gains only one level.
		assertEquals(1, p.addExp(1000000));
		assertEquals(60, p.getLevel());
		assertEquals(9, p.getRank());
	}

	@Test
	public void bagsKeepOneRowFreeAndAMaterialStackHoldsAHundred() {
		Player p = Player.forId(1, false, (byte) 2);
		assertTrue(p.addItem((byte) 0, 0, 1));
		assertTrue(p.addItem((byte) 0, 0, 1));
		// A second 锦囊 of the same id joins its row instead of taking a new one.
		assertEquals(1, p.bagCount);
		for (int id = 1; id < 11; id++)
			assertTrue(p.addItem((byte) 0, id, 1));
		// Eleven different ids fill this group, and a twelfth is refused.
		assertFalse(p.addItem((byte) 0, 11, 1));
		assertEquals(11, p.bagCount);
		for (int i = 0; i < 29; i++)
			assertTrue(p.addItem((byte) 1, 9, 1));
		assertFalse(p.addItem((byte) 1, 9, 1));

		for (int i = 0; i < 102; i++)
			assertTrue(p.addItem((byte) 2, 15, 1));
		// useCounts[0] keeps the total across stacks, while each stack row holds at most 100.
		assertEquals(102, p.useCounts[0]);
		assertEquals(100, p.materials[0][1]);
		// the 101st and 102nd start one new stack
		assertEquals(2, p.materials[1][1]);
		assertEquals(-1, p.materials[2][0]);
	}

	@Test
	public void equipAtTheLevelNeededSwapsTheHeldItemBackIntoTheBag() {
		hero.addItem((byte) 1, 10, 1);
		hero.addItem((byte) 1, 9, 1);
		// 丈八蛇矛 needs level 3
		Player.roles[0].setLevel(3);
		hero.equip(10, 0, 1);
		assertEquals(10, hero.getGearId());
		assertEquals(9, hero.items[0][0]);
		assertEquals(-1, hero.items[1][0]);
		// Equipping 9 sends the held 10 back into the emptied row 0.
		hero.equip(9, 0, 2);
		assertEquals(9, hero.getGearId());
		assertEquals(2, hero.getGearLevel());
		assertEquals(10, hero.items[0][0]);
		// Equipping at the level needed queues no message.
		assertTrue(MessageDialog.pending.isEmpty());

		// a table hero (type 2) keeps its gear in its own progress, apart from the shared roles
		Player ai = Player.forId(1, false, (byte) 2);
		ai.addItem((byte) 1, 9, 1);
		ai.addItem((byte) 1, 10, 1);
		ai.equip(9, 0, 1);
		ai.equipSecond(10, 0, 2);
		assertEquals(9, ai.getGearId());
		assertEquals(10, ai.getSecondGearId());
		assertEquals(-1, Player.roles[1].gearId);
		assertEquals(-1, Player.roles[1].secondGearId);
	}

	@Test
	public void consumeItemSellsForAThirdOfThePowerAndEmptiesTheRow() {
		hero.addItem((byte) 1, 12, 1);
		hero.addItem((byte) 1, 9, 1);
		// three 方天画戟 (power 180) in row 0, two of them sold
		hero.items[0][1] = 3;
		hero.consumeItem(12, 2, 0);
		// A third of 180 is 60 each, and two are sold: 120.
		assertEquals(120, hero.getGold());
		assertEquals(12, hero.items[0][0]);
		assertEquals(1, hero.items[0][1]);
		hero.consumeItem(12, 1, 0);
		assertEquals(180, hero.getGold());
		// Row 0 is emptied, and id 9 moves up from row 1.
		assertEquals(9, hero.items[0][0]);
		// With 30 as the third argument, nothing is sold or removed.
		hero.consumeItem(9, 1, 30);
		assertEquals(180, hero.getGold());
		assertEquals(9, hero.items[0][0]);
	}

	@Test
	public void tryAdvancePaysTheLevelsMaterialsAndGold() {
		// achievement 34's reward (10 gold) taken before, so that it does not count below
		achievements.checkAchievement(34, hero);
		// Weapon level 2 takes 10 of material 15, 10 of 16 and 50 gold. The 3 of material 18 are
		// left alone.
		hero.weaponLevel = 2;
		for (int i = 0; i < 10; i++) {
			hero.addItem((byte) 2, 15, 1);
			hero.addItem((byte) 2, 16, 1);
		}
		for (int i = 0; i < 3; i++)
			hero.addItem((byte) 2, 18, 1);
		hero.gold = 49;
		// At 49 gold, one short, nothing is taken and the level stays.
		assertFalse(hero.tryAdvance());
		assertEquals(2, hero.weaponLevel);
		assertEquals(3, hero.materials[2][1]);
		hero.gold = 50;
		assertTrue(hero.tryAdvance());
		assertEquals(3, hero.weaponLevel);
		assertEquals(-1, hero.materials[0][0]);
		assertEquals(0, hero.useCounts[0] + hero.useCounts[1] + hero.useCounts[3]);
		// column 4 of levelTable is the gold cost
		assertEquals(0, hero.getGold());

		// weapon level 4 is the last (its row is all zero), and the default level -1 has no row
		hero.addItem((byte) 2, 15, 1);
		hero.addItem((byte) 2, 16, 1);
		hero.weaponLevel = 4;
		assertFalse(hero.tryAdvance());
		assertEquals(4, hero.weaponLevel);
		hero.weaponLevel = -1;
		assertFalse(hero.tryAdvance());
	}

	@Test
	public void anAchievementUnlocksOnceWithItsReward() {
		achievements.checkAchievement(22, hero);
		// Checked twice but rewarded once: 50 gold in all.
		achievements.checkAchievement(22, hero);
		assertTrue(achievements.isUnlocked(22));
		assertEquals(50, hero.getGold());
		// 旗开得胜 needs one win counted
		achievements.checkAchievement(14, hero);
		assertFalse(achievements.isUnlocked(14));
		achievements.addProgress(14);
		achievements.checkAchievement(14, hero);
		assertEquals(70, hero.getGold());
		// 十战十胜 needs ten, and gives material 18
		for (int i = 0; i < 10; i++) {
			assertFalse(achievements.isUnlocked(13));
			achievements.addProgress(13);
			achievements.checkAchievement(13, hero);
		}
		assertEquals(18, hero.materials[0][0]);
		// One message is queued for each of the three unlocks (22, 14 and 13).
		assertEquals(3, MessageDialog.pending.size());
	}

	@Test
	public void aLevelAchievementUnlocksWhenItsLevelIsReachedOrPassed() {
		Player.roles[0].setLevel(4);
		// The level achievement is checked inside addRoleExp; no separate call is needed.
		hero.addRoleExp(18);
		assertTrue(achievements.isUnlocked(1));
		// a win's exp (10 a stake) takes level 0 to 2 at once: level 1 (achievement 0) was passed
		achievements = new AchievementManager();
		Player.roles[0] = new PlayerProgress(0);
		hero.addRoleExp(10);
		assertEquals(2, hero.getRoleLevel());
		assertTrue(achievements.isUnlocked(0));
	}

	@Test
	public void theSaveRestoresARankAnAchievementGaveAboveTheLevelsOwn() {
		Player.roles[0].addExp(10);
		achievements.checkAchievement(22, hero);
		// Rank 7 is above the rank 0 that level 2 gives, so the save has to keep the rank itself.
		hero.setRoleRank(7);
		Player.roles[0].gearLevel = 3;
		SaveManager.save(hero);

		Player.roles[0].setLevel(0);
		Player.roles[0].setRank(-1);
		Player.roles[0].gearLevel = 1;
		// A new manager with nothing unlocked; the load has to bring back 22.
		new AchievementManager();
		hero.gold = 0;
		assertTrue(SaveManager.load(hero));
		assertEquals(2, Player.roles[0].getLevel());
		assertEquals(7, Player.roles[0].getRank());
		assertEquals(3, Player.roles[0].gearLevel);
		assertTrue(AchievementManager.getInstance().isUnlocked(22));
		assertEquals(50, hero.getGold());
	}
}
