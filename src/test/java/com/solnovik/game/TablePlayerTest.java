package com.solnovik.game;

import static com.solnovik.game.CardRulesTest.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.player.GameScreen;
import com.game.player.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A seat's own rules at a table built as the program builds it (hub, then gameMidletDDZ), with
 * no surface: no game thread deals or plays, the test sets the hands.
 */
@RunWith(RobolectricTestRunner.class)
public class TablePlayerTest {
	private SolnovikCanvas table;
	private Player[] seats;

	@Before
	public void openTable() {
		TestHost.createHub();
		// as the hub's 开始游戏 does: two other heroes for the AI seats
		GameScreen.heroes[1] = com.game.player.Player.forId(5, true, (byte) 2);
		GameScreen.heroes[2] = com.game.player.Player.forId(10, true, (byte) 2);
		table = Robolectric.buildActivity(gameMidletDDZ.class).create().get().gameView;
		seats = table.seats;
	}

	/**
	 * Seat `last` has played `lead` and holds lastCards; the seat that is neither it nor 2 holds
	 * otherCards. The AI at seat 2 answers from `hand`: what it played, or null for a pass.
	 */
	private CardType answer(int landlord, int last, int lastCards, int otherCards, int[] lead, int... hand) {
		// Only the hand sizes matter for the seats other than 2: new int[n] gives n cards, all of
		// rank 0.
		for (int i = 0; i < 3; i++) {
			seats[i].reset();
			seats[i].setHand(cards(new int[i == last ? lastCards : otherCards]));
		}
		// This replaces the hand the loop gave seat 2.
		seats[2].setHand(cards(hand));
		// The landlord gets no extra cards here, so the hand sizes stay as the caller set them.
		seats[landlord].setLandlord(true, new Card[0]);
		// The lead is played on seat last's turn, then the turn passes to the AI at seat 2.
		table.current = last;
		table.onCardsPlayed(CardType.parse(cards(lead)), seats[last]);
		table.current = 2;
		seats[2].playHand(0, table.getLastPattern());
		// On a pass the last player stays seats[last], so null stands for a pass.
		return table.getLastPlayer() == seats[2] ? table.getLastPattern() : null;
	}

	/**
	 * Selects one unselected card per listed rank: a repeated rank takes a second copy, and a
	 * missing rank selects nothing.
	 */
	private static void select(Player p, int... ranks) {
		for (int r : ranks)
			for (Card c : p.getHand())
				if (c.rank == r && !c.getSelected()) {
					c.setSelected(true);
					break;
				}
	}

	@Test
	public void bidStrengthCountsTheRocketBombsJokersAndTwos() {
		Player ai = seats[0];
		int[][] hands = { { 14, 13, 0 }, { 14, 12, 12 }, { 13, 12, 5 }, { 13, 0 }, { 12, 11 }, { 5, 5, 5, 5 } };
		// For example, the bomb {5,5,5,5} bids 2 and {12,11} bids 0.
		int[] bids = { 3, 3, 2, 1, 0, 2 };
		for (int i = 0; i < hands.length; i++) {
			ai.setHand(cards(hands[i]));
			assertEquals(bids[i], ai.getHandStrength());
			// Rating the hand must leave its cards in place.
			assertEquals(hands[i].length, ai.getHand().length);
		}
	}

	@Test
	public void aiAnswersTheLandlordByHowManyCardsItHolds() {
		int[] three = { 0 }, fourWithThree = { 1, 1, 1, 0 };
		// landlord (seat 1, next to play after the AI) holds 5: the smallest card that beats
		assertEquals(1, answer(1, 1, 5, 10, three, 1, 5, 10).getRank());
		// landlord down to 2 cards: the biggest
		assertEquals(10, answer(1, 1, 2, 10, three, 1, 5, 10).getRank());
		// landlord holds 15: no triple with a kicker and no bomb is spent on it ...
		assertNull(answer(1, 1, 15, 10, fourWithThree, 2, 2, 2, 4, 6, 10));
		// Only the bomb beats the 10, so the AI passes.
		assertNull(answer(1, 1, 15, 10, new int[] { 10 }, 5, 5, 5, 5, 0, 1));
		// ... unless what is left after it is one pattern (99)
		assertEquals(6, answer(1, 1, 15, 10, fourWithThree, 2, 2, 2, 4, 6, 6).patternType);
	}

	@Test
	public void aiPlaysOnItsPartnerOnlyToHoldTheLandlordOff() {
		int[] five = { 2 };
		// partner (seat 0) led, the landlord (seat 1) is next with 10: the highest single below 2
		assertEquals(11, answer(1, 0, 8, 10, five, 3, 8, 11, 12).getRank());
		// landlord next with 5: not a 2; with 2 cards left: anything
		assertNull(answer(1, 0, 8, 5, five, 12, 0, 1));
		// Same hand as above: the 2 (rank 12) is held back only while the landlord has 5 cards.
		assertEquals(12, answer(1, 0, 8, 2, five, 12, 0, 1).getRank());
		// the user (seat 1) led and the landlord (seat 0) passed: up to a 9 while the user holds 8
		assertEquals(5, answer(0, 1, 8, 10, five, 5, 10, 0).getRank());
		assertNull(answer(0, 1, 8, 10, five, 10, 0, 1));
		assertNull(answer(0, 1, 3, 10, five, 5, 10, 0));
	}

	@Test
	public void skillUseNeedsASkillAndItsFramesRunToTheLastPosition() {
		com.game.player.Player profile = com.game.player.Player.forId(5, true, (byte) 2);
		profile.skillId = -1;
		Player noSkill = new Player(0, profile, table);
		noSkill.useSkill();
		assertFalse(table.isSkillActive());
		// a frame count repeated at the end is not the end
		IntSequence frames = new IntSequence(new int[] {2, 4, 2});
		assertFalse(frames.isLast());
		frames.advance();
		frames.advance();
		assertTrue(frames.isLast());
		IntSequence none = new IntSequence(new int[0]);
		none.advance();
		// An empty sequence stays at -1 after advance.
		assertEquals(-1, none.getCurrent());
	}

	@Test
	public void userPlayMustBeatTheLeadUnlessTheUserLeads() {
		for (int i = 0; i < 3; i++) {
			seats[i].reset();
			seats[i].setHand(cards(new int[10]));
		}
		Player user = seats[1];
		user.setHand(cards(2, 2, 10, 10, 0));
		table.current = 0;
		table.onCardsPlayed(CardType.parse(cards(6, 6)), seats[0]);
		table.current = 1;
		// With nothing selected the play is refused.
		assertFalse(user.playPattern(table.getLastPattern()));
		// 55 does not beat 99
		select(user, 2, 2);
		assertFalse(user.playPattern(table.getLastPattern()));
		assertEquals(5, user.getHand().length);
		assertSame(seats[0], table.getLastPlayer());
		// Otherwise the 55 would still be selected along with the 99.
		user.deselectAll();
		select(user, 10, 10);
		assertTrue(user.playPattern(table.getLastPattern()));
		assertEquals(3, user.getHand().length);
		assertEquals(10, table.getLastPattern().getRank());
		assertSame(user, table.getLastPlayer());
		// leading, any pattern goes
		select(user, 0);
		// A null lead means the user leads.
		assertTrue(user.playPattern(null));
		assertEquals(2, user.getHand().length);
	}
}
