package com.solnovik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card rules; Robolectric only for android.util.Log, which pickSmallestCards writes to. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
	/**
	 * This counter runs across every card made, so each card gets its own sortOrder, even with
	 * equal ranks.
	 */
	private static int order;

	/** One card of each rank given (0 is a 3 ... 12 a 2, 13 the small joker, 14 the big one). */
	static Card[] cards(int... ranks) {
		Card[] c = new Card[ranks.length];
		for (int i = 0; i < c.length; i++)
			c[i] = new Card("黑桃", String.valueOf(ranks[i]), ranks[i], order++);
		return c;
	}

	private static CardType t(int... ranks) {
		return CardType.parse(cards(ranks));
	}

	/** kind:patternType:rank, and kicker size x sub groups when there are kickers; "-" for no pattern. */
	private static String shape(CardType t) {
		// For example, 1, 1, 9, 1 gives "1:6:1:1x1": kind 1, pattern 6, rank 1, and one group of
		// one kicker.
		return t == null ? "-" : t.kind + ":" + t.patternType + ":" + t.getRank() + (t.kickers == null ? "" : ":" + t.kickerSize + "x" + t.subGroups);
	}

	private static void is(String expect, int... ranks) {
		assertEquals(Arrays.toString(ranks), expect, shape(t(ranks)));
	}

	/** What findPlays offers from the hand against the lead, strongest first. */
	private static String plays(Card[] hand, int... lead) {
		CardType[] found = CardRules.findPlays(hand, t(lead));
		if (found == null)
			return "-";
		StringBuilder s = new StringBuilder();
		for (CardType p : found)
			s.append(s.length() == 0 ? "" : " ").append(shape(p));
		return s.toString();
	}

	private static int[] ranks(Card[] c) {
		int[] r = new int[c.length];
		for (int i = 0; i < c.length; i++)
			r[i] = c[i] == null ? -1 : c[i].rank;
		return r;
	}

	@Test
	public void parseNamesEveryPatternAndNoneForOtherHands() {
		is("1:3:5", 5);
		is("1:4:7", 7, 7);
		// The two jokers are the only kind 3 pattern and four of a rank the only kind 2; every
		// other pattern is kind 1.
		is("3:1:14", 13, 14);
		is("1:5:12", 12, 12, 12);
		is("1:6:1:1x1", 1, 1, 9, 1);
		is("2:2:5", 5, 5, 5, 5);
		is("1:6:1:2x1", 9, 1, 1, 9, 1);
		// Cards need not come in order: 2, 0, 4, 1, 3 is a straight ranked by its top card, 4.
		is("1:7:4", 2, 0, 4, 1, 3);
		is("1:7:11", 7, 8, 9, 10, 11);
		is("1:8:2", 0, 0, 1, 1, 2, 2);
		is("1:9:1", 0, 0, 0, 1, 1, 1);
		is("1:10:1:1x2", 0, 0, 0, 1, 1, 1, 5, 9);
		is("1:10:1:2x2", 0, 0, 0, 1, 1, 1, 5, 5, 9, 9);
		is("1:11:3:1x2", 3, 3, 3, 3, 0, 9);
		is("1:11:3:2x2", 3, 3, 3, 3, 0, 0, 9, 9);

		assertNull(CardType.parse(null));
		is("-");
		is("-", 0, 1);
		is("-", 0, 0, 1);
		is("-", 0, 0, 1, 1);
		is("-", 0, 1, 2, 3);
		is("-", 0, 1, 2, 3, 5);
		// A straight that reaches 12 (a 2) is no pattern, and neither are the pairs up to 12
		// below.
		is("-", 8, 9, 10, 11, 12);
		is("-", 0, 0, 0, 1, 2);
		// Four of a rank take two singles or two pairs; a single kicker makes no pattern.
		is("-", 3, 3, 3, 3, 0);
		is("-", 0, 0, 1, 1, 3, 3);
		is("-", 10, 10, 11, 11, 12, 12);
		// Trios 0 and 2 are not next to each other, so they make no plane.
		is("-", 0, 0, 0, 2, 2, 2);
		is("-", 0, 0, 0, 1, 1, 1, 5);
	}

	@Test
	public void beatsTakesAHigherKindOrTheSameShapeRankedHigher() {
		assertTrue(CardRules.beats(t(7, 7), t(6, 6)));
		assertFalse(CardRules.beats(t(6, 6), t(6, 6)));
		assertFalse(CardRules.beats(t(9, 9), t(2)));
		// Trios with a kicker compare on the trio alone: 111 beats 000 even though its kicker 0 is
		// lower than 12.
		assertTrue(CardRules.beats(t(1, 1, 1, 0), t(0, 0, 0, 12)));
		assertFalse(CardRules.beats(t(1, 1, 1, 0), t(0, 0, 0, 5, 5)));
		assertTrue(CardRules.beats(t(1, 2, 3, 4, 5), t(0, 1, 2, 3, 4)));
		// Straights of different lengths never beat each other.
		assertFalse(CardRules.beats(t(1, 2, 3, 4, 5, 6), t(0, 1, 2, 3, 4)));
		// A bomb beats any kind 1 pattern, and the rocket beats a bomb of 2s, never the other way
		// round.
		assertTrue(CardRules.beats(t(0, 0, 0, 0), t(12, 12)));
		assertTrue(CardRules.beats(t(13, 14), t(12, 12, 12, 12)));
		assertFalse(CardRules.beats(t(12, 12, 12, 12), t(13, 14)));
		// A null on either side never beats.
		assertFalse(CardRules.beats(null, t(0)));
		assertFalse(CardRules.beats(t(0), null));
	}

	@Test
	public void findPlaysAnswersEachKindOfLead() {
		// rocket, bomb of 6s, Q, 7, 4: the rocket and the bomb are offered whole, never split
		int[] h1 = { 14, 13, 3, 3, 3, 3, 9, 4, 1 };
		// Nothing answers the rocket, so no list is offered.
		assertEquals("-", plays(cards(h1), 13, 14));
		// The rocket comes first, then the bomb, then singles from high to low.
		assertEquals("3:1:14 2:2:3 1:3:9 1:3:4", plays(cards(h1), 2));
		assertEquals("3:1:14 2:2:3", plays(cards(h1), 2, 2, 2, 2));
		// Four 3s are lower than four 5s, so only the rocket is left.
		assertEquals("3:1:14", plays(cards(h1), 5, 5, 5, 5));
		assertEquals("3:1:14 2:2:3", plays(cards(h1), 2, 2, 2, 2, 0, 1));
		// 22, 999, 77, 33, 5: pairs come from the triple too; the kicker is the lowest spare card
		int[] h2 = { 12, 12, 6, 6, 6, 4, 4, 0, 0, 2 };
		assertEquals("1:4:12 1:4:6 1:4:4", plays(cards(h2), 1, 1));
		assertEquals("1:5:6", plays(cards(h2), 1, 1, 1));
		assertEquals("1:6:6:1x1", plays(cards(h2), 1, 1, 1, 5));
		assertEquals("1:6:6:2x1", plays(cards(h2), 1, 1, 1, 5, 5));
		// 555: no card is left outside the trio to go with it
		assertEquals("-", plays(cards(2, 2, 2), 1, 1, 1, 5));
		// 4 to 9, A, 2: straights of the lead's length, never up to a 2
		int[] h3 = { 1, 2, 3, 4, 5, 6, 11, 12 };
		assertEquals("1:7:6 1:7:5", plays(cards(h3), 0, 1, 2, 3, 4));
		assertEquals("-", plays(cards(h3), 7, 8, 9, 10, 11));
		assertEquals("1:8:4 1:8:3", plays(cards(1, 1, 2, 2, 3, 3, 4, 4), 0, 0, 1, 1, 2, 2));
	}

	@Test
	public void findPlaysAnswersAPlaneWithAHigherPlane() {
		// 555666 with 9 and J over 333444, bare and with two singles
		assertEquals("1:9:3", plays(cards(2, 2, 2, 3, 3, 3, 6, 8), 0, 0, 0, 1, 1, 1));
		assertEquals("1:10:3:1x2", plays(cards(2, 2, 2, 3, 3, 3, 6, 8), 0, 0, 0, 1, 1, 1, 4, 5));
	}

	@Test
	public void dealLandlordGivesSeventeenEachRoundTheTableAndThreeInReserve() {
		// With null a new deck is dealt.
		Card[][] deal = CardRules.dealLandlord(null);
		Set<Integer> seen = new HashSet<>();
		for (int p = 0; p < 4; p++) {
			// Seats 0 to 2 hold 17 cards each, sorted by rank from high to low; index 3 holds the
			// reserve of 3.
			assertEquals(p < 3 ? 17 : 3, deal[p].length);
			for (int i = 0; i < deal[p].length; i++) {
				seen.add(deal[p][i].sortOrder);
				if (p < 3 && i > 0)
					assertTrue(deal[p][i - 1].rank >= deal[p][i].rank);
			}
		}
		// 54 different sortOrders means every card of the deck was dealt exactly once.
		assertEquals(54, seen.size());

		Card[] deck = CardRules.newDeck();
		deal = CardRules.dealLandlord(deck.clone());
		// Card j goes to seat j % 3, for example deck[4] to seat 1.
		for (int j = 0; j < 51; j++)
			assertTrue(Arrays.asList(deal[j % 3]).contains(deck[j]));
		// The reserve holds the last three cards in reverse order, from deck[53] down to deck[51].
		assertSame(deck[53], deal[3][0]);
		assertSame(deck[51], deal[3][2]);
	}

	@Test
	public void pickSmallestCardsTakesLowSinglesElseTheLowestCards() {
		// 33 5 7 99 K: the free singles are 5, 7 and K
		Card[] hand = cards(0, 0, 2, 4, 6, 6, 10);
		// Asking for 8 cards from a 7-card hand gives null.
		assertNull(CardRules.pickSmallestCards(hand, 8, 7));
		assertEquals("[2, 4]", Arrays.toString(ranks(CardRules.pickSmallestCards(hand, 2, 7))));
		// the second smallest single is not below 4: the two lowest cards, from the pair
		assertEquals("[0, 0]", Arrays.toString(ranks(CardRules.pickSmallestCards(hand, 2, 4))));
	}

	@Test
	public void pickSmallestCardsFillsUpFromTheLowestPairWhenSinglesRunShort() {
		// 44 5 99: one free single (5) below 7; the second card comes from the lowest pair (44)
		assertEquals("[2, 1]", Arrays.toString(ranks(CardRules.pickSmallestCards(cards(1, 1, 2, 6, 6), 2, 7))));
		// 333 5: no pair outside the trio; the second card is the lowest other card
		assertEquals("[2, 0]", Arrays.toString(ranks(CardRules.pickSmallestCards(cards(0, 0, 0, 2), 2, 7))));
	}

	@Test
	public void classifyCardsKeepsALoneJokerBesideATrioAsASingle() {
		// 小王 888 3: the 3 goes with the trio, the joker is no wing but is still a single
		Vector[] kinds = CardRules.classifyCards(cards(13, 5, 5, 5, 0));
		// In this result index 2 holds the trio with its kicker and index 5 the singles.
		assertEquals("[0, 5, 5, 5]", Arrays.toString(ranks((Card[]) kinds[2].elementAt(0))));
		StringBuilder singles = new StringBuilder();
		for (Object c : kinds[5])
			singles.append(Arrays.toString(ranks((Card[]) c)));
		assertEquals("[13][0]", singles.toString());
	}
}
