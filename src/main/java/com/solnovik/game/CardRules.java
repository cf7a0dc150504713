/*
 * Static rules and helpers for a 54-card game in which each card carries a rank from 0 to 14 (the
 * twos are rank 12 and the two jokers are 13 and 14) and a unique sortOrder. The low-level scans
 * findLargestGroup, findGroups, findStraights and findConsecutiveGroups feed the two planners:
 * classifyCards splits a hand into play buckets, and findPlays lists candidate answers to a
 * previous CardType. beats and sortHands rank the resulting plays, and newDeck, shuffle and the
 * deal methods produce hands. One static Random is shared by every random step. sortDescending
 * reorders the array it is given, so many methods here also reorder their callers' arrays.
 */
package com.solnovik.game;

import android.util.Log;

import com.calriLia.MathUtils;

import java.util.Random;
import java.util.Vector;

public final class CardRules
{
	/**
	 * The single generator behind randomInRange, and so behind shuffle, dealRandom and
	 * pickRandomCards.
	 */
	private static Random random = new Random();

	/**
	 * 返回[m, n]之间的随机整数
	 */
	public static int randomInRange(int m, int n)
	{
		if (n < m) throw new IllegalArgumentException();
		// The result counts down from n: for m=0 and n=3 the remainder is 0 to 3, so the result is
		// 3 down to 0.
		return n - MathUtils.abs(random.nextInt()) % (n - m + 1);
	}

	/**
	 * 日志工具
	 * 
	 * @param level
	 *            日志等级
	 * @param debugString
	 *            日志内容
	 */
	public static void logWarningForLevel(int level, String debugString)
	{
		// Calls with any level other than 2 are ignored.
		if (2 == level) {
			Log.w("----log----", new StringBuilder(String.valueOf(level)).append("-").append(debugString).toString());
		}
	}

	/**
	 * 记录日志
	 * 
	 * @param debugString
	 *            日志内容
	 */
	public static void logWarning(String debugString)
	{
		Log.w("----log----", "-.-" + debugString);
	}

	/**
	 * 清除容器中空项目
	 * 
	 * @param v
	 */
	private static void removeNulls(Vector v)
	{
		for (int i = 0; i < v.size(); i++) {
			if (null == v.elementAt(i)) {
				v.removeElementAt(i);
				// Stepping back makes the element that shifted into slot i get checked as well.
				i--;
			}
		}
	}

	/**
	 * 压比对
	 * 
	 * @param cardTypeA
	 *            压牌
	 * @param cardTypeB
	 *            被压牌
	 * @return
	 */
	public static boolean beats(CardType cardTypeA, CardType cardTypeB)
	{
		boolean result = true;
		if (null != cardTypeA && null != cardTypeB) {
			// A higher kind wins regardless of patternType. Otherwise the two plays must match in patternType,
			// kicker size, sub groups and card count, and the highest rank decides. Equal ranks do
			// not beat, and a null on either side gives false.
			if (cardTypeA.kind > cardTypeB.kind) {
				result = true;
			}
			else if (cardTypeA.patternType == cardTypeB.patternType
					&& cardTypeA.kickerSize == cardTypeB.kickerSize
					&& cardTypeA.subGroups == cardTypeB.subGroups) {
				// sortDescending works in place, so this comparison also reorders the cards arrays
				// of both CardTypes.
				result = sortDescending(cardTypeA.cards)[0].rank > sortDescending(cardTypeB.cards)[0].rank
						&& cardTypeA.cards.length == cardTypeB.cards.length;
			}
			else {
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * 按压牌强弱排序牌型，能压过的排在前面
	 * 
	 * @param cardTypes
	 *            牌型
	 * @return
	 */
	private static CardType[] sortHands(CardType[] cardTypes)
	{
		// The array is reordered in place and returned. Whenever a later entry beats an earlier
		// one, the two swap, so stronger plays move toward the front.
		for (int i = 0; i < cardTypes.length; i++) {
			for (int j = i + 1; j < cardTypes.length; j++) {
				if (beats(cardTypes[j], cardTypes[i])) {
					CardType temp = cardTypes[i];
					cardTypes[i] = cardTypes[j];
					cardTypes[j] = temp;
				}
			}
		}
		return cardTypes;
	}

	/**
	 * 拼牌
	 * 
	 * @param cards
	 * @param lastType
	 * @return
	 */
	public static CardType[] findPlays(Card[] cards, CardType lastType)
	{
		// lastType must not be null. The result is null when nothing is found, and otherwise is a
		// non-empty array of the plays that parsed.
		CardType[] playList = null;
		Vector plays = new Vector();
		// The caller's array is sorted descending in place. From here on, each removeCards call
		// gives hand a new array.
		Card[] hand = sortDescending(cards);
		// A previous play of patternType 1 always yields null, so nothing is offered against it.
		if (lastType.patternType == 1) {
			playList = null;
		}
		else {
			// The two jokers together are offered against any previous play reached here. They
			// leave the hand only if they parse.
			if (hand.length >= 2 && null != findByValue(14, hand)
					&& null != findByValue(13, hand)) {
				Card[] t = new Card[] { findByValue(14, hand),
						findByValue(13, hand) };
				CardType temp = CardType.parse(t);
				if (null != temp) {
					plays.addElement(temp);
					hand = removeCards(hand, t);
				}
			}
			if (hand.length >= 4) {
				Vector bombs = new Vector();
				Card[] newHand = new Card[hand.length];
				for (int i = 0; i < newHand.length; i++) {
					newHand[i] = hand[i];
				}
				// The largest group is taken again and again while it has exactly four cards. The
				// first trio, pair or single that is largest ends the search, and so does a hand
				// of fewer than four cards.
				for (Card[] bomb = null; null != (bomb = findLargestGroup(newHand))
						&& bomb.length == 4;) {
					bombs.addElement(bomb);
					newHand = removeCards(newHand, bomb);
					if (newHand.length < 4) {
						break;
					}
				}
				for (int i = 0; i < bombs.size(); i++) {
					Card[] t = (Card[]) bombs.elementAt(i);
					// Against a patternType 2 play, a bomb must outrank the last play's first card.
					// Against any other type, every bomb is offered.
					if (lastType.patternType != 2
							|| t[0].rank > lastType.cards[0].rank) {
						plays.addElement(CardType.parse(t));
						hand = removeCards(hand, t);
					}
				}
			}
			// This snapshot is taken after the jokers and any offered bombs are removed. The patternType
			// 8 branch searches it instead of the hand.
			Card[] backupHand = copyCards(hand);
			// Every single card that outranks the previous play's first card is offered.
			if (lastType.patternType == 3) {
				for (int i = 0; i < hand.length; i++) {
					if (hand[i].rank > lastType.cards[0].rank) {
						plays.addElement(CardType.parse(new Card[] { hand[i] }));
					}
				}
			}
			else if (lastType.patternType == 7) {
				if (hand.length >= lastType.cards.length) {
					// The candidate runs have the same length as the previous play and start above
					// its lowest rank.
					Card[][] s = findConsecutiveGroups(hand, lastType.cards);
					if (null != s) {
						for (int i = 0; i < s.length; i++) {
							plays.addElement(CardType.parse(s[i]));
						}
					}
				}
			}
			else if (lastType.patternType == 4) {
				// Four-of-a-kinds were removed above, so each group here is a real pair. The first
				// card of a pair gives its rank.
				Card[][] temp = findGroups(2, hand);
				if (null != temp) {
					Card[] template = lastType.cards;
					for (int i = 0; i < temp.length; i++) {
						Card[] t = temp[i];
						if (t[0].rank > template[0].rank) {
							plays.addElement(CardType.parse(t));
						}
					}
				}
			}
			else if (lastType.patternType == 10 || lastType.patternType == 9) {
				if (hand.length >= lastType.cards.length) {
					// Cutting pairs from the trios leaves one card per trio rank. For a plain
					// 333444 the template becomes one 3 and one 4, so it forms a two-rank run.
					Card[] template = removeGroups(lastType.cards, findGroups(2, lastType.cards));
					Card[][] groups = findGroups(3, hand);
					// The cards outside the trios are the pool that kickers are drawn from.
					Card[] filtered = removeGroups(hand, groups);
					if (null != groups && groups.length >= template.length) {
						Card[] temp = new Card[groups.length];
						for (int i = 0; i < groups.length; i++) {
							temp[i] = groups[i][0];
						}
						// One card per trio rank stands for its trio, so a run of these cards is a
						// run of trios.
						Card[][] s = findConsecutiveGroups(temp, template);
						if (null != s) {
							Vector aux = new Vector();
							for (int i = 0; i < s.length; i++) {
								aux.removeAllElements();
								for (int j = 0; j < s[i].length; j++) {
									for (int k = 0; k < groups.length; k++) {
										// Each card in the run is swapped back for its full trio.
										// aux is cleared for each run so that the candidates stay
										// separate.
										if (s[i][j].rank == groups[k][0].rank) {
											Card[] t = groups[k];
											for (int l = 0; l < t.length; l++) {
												aux.addElement(t[l]);
											}
										}
									}
								}
								if (lastType.patternType == 9) {
									Card[] plane = new Card[aux.size()];
									aux.copyInto(plane);
									plays.addElement(CardType.parse(plane));
								}
								else if (lastType.patternType == 10) {
									if (lastType.kickerSize == 1) {
										if (filtered.length >= lastType.subGroups) {
											filtered = sortDescending(filtered);
											for (int j = 1; j < lastType.subGroups + 1; j++) {
												// filtered is sorted descending, so counting back
												// from its end attaches the subGroups lowest spare
												// cards.
												aux.addElement(filtered[filtered.length
														- j]);
											}
											plays.addElement(CardType.of(aux));
										}
									}
									else if (lastType.kickerSize == 2) {
										if (filtered.length >= lastType.subGroups * 2) {
											Card[] cs = copyCards(filtered);
											Card[][] twoGroups = findGroups(2,
													cs);
											if (null != twoGroups
													&& twoGroups.length >= lastType.subGroups) {
												// The first subGroups pairs that findGroups returns
												// are attached. On a descending pool these are the
												// largest groups first, and the lowest rank wins a
												// tie.
												for (int j = 0; j < lastType.subGroups; j++) {
													aux.addElement(twoGroups[j][0]);
													aux.addElement(twoGroups[j][1]);
												}
												plays.addElement(CardType
														.of(aux));
											}
										}
									}
								}
							}
						}
					}
				}
			}
			else if (lastType.patternType == 5 || lastType.patternType == 6) {
				if (hand.length >= lastType.cards.length) {
					// Bombs that were offered are gone already. Any four-of-a-kind that was not
					// offered is cut to a trio here.
					Card[][] cardGroups = findGroups(3, hand);
					if (null != cardGroups) {
						Card[] spareCards = removeGroups(hand, cardGroups);
						Card[] t = lastType.cards;
						Vector temp = new Vector();
						for (int i = 0; i < cardGroups.length; i++) {
							if (t[0].rank < cardGroups[i][0].rank) {
								if (lastType.patternType == 5) {
									plays.addElement(CardType
											.parse(cardGroups[i]));
								}
								else if (lastType.patternType == 6) {
									temp.removeAllElements();
									for (int j = 0; j < cardGroups[i].length; j++) {
										temp.addElement(cardGroups[i][j]);
									}
									if (lastType.kickerSize == 1 && spareCards.length > 0) {
										// The attached single is the lowest card left outside
										// trios; with none left, no trio with a single is offered.
										temp.addElement(spareCards[spareCards.length - 1]);
										plays.addElement(CardType.of(temp));
									}
									else if (lastType.kickerSize == 2) {
										// The first pair found in the spare cards becomes the
										// kicker. When there is none, this trio is offered with no
										// kicker.
										Card[][] twoGroups = findGroups(2,
												spareCards);
										if (null != twoGroups) {
											temp.addElement(twoGroups[0][0]);
											temp.addElement(twoGroups[0][1]);
											plays.addElement(CardType.of(temp));
										}
									}
								}
							}
						}
					}
				}
			}
			else if (lastType.patternType == 8) {
				if (backupHand.length >= lastType.cards.length) {
					Card[] template = sortDescending(lastType.cards);
					Card[][] fullGroups = findGroups(2, backupHand);
					if (null != fullGroups) {
						Card[] fullCards = new Card[fullGroups.length];
						for (int i = 0; i < fullCards.length; i++) {
							fullCards[i] = fullGroups[i][0];
						}
						// The template is sorted descending, so pair partners sit next to each
						// other, and every second card gives one card per pair rank. For example,
						// 554433 gives 5, 4, 3.
						Card[] filteredTemplate = new Card[template.length / 2];
						for (int i = 0; i < filteredTemplate.length; i++) {
							filteredTemplate[i] = template[i * 2];
						}
						Card[][] sequences = findConsecutiveGroups(fullCards,
								filteredTemplate);
						if (null != sequences) {
							Vector temp = new Vector();
							for (int i = 0; i < sequences.length; i++) {
								temp.removeAllElements();
								for (int j = 0; j < sequences[i].length; j++) {
									// Each rank in the run is swapped back for its whole pair from
									// the snapshot.
									for (int k = 0; k < fullGroups.length; k++) {
										if (sequences[i][j].rank == fullGroups[k][0].rank) {
											Card[] t = fullGroups[k];
											for (int l = 0; l < t.length; l++) {
												temp.addElement(t[l]);
											}
										}
									}
								}
								if (temp.size() > 0) {
									plays.addElement(CardType.of(temp));
								}
							}
						}
					}
				}
			}
			// parse can return null, as the check on the rocket shows, so those entries are
			// dropped before the array is built.
			removeNulls(plays);
			if (plays.size() > 0) {
				CardType[] temp = new CardType[plays.size()];
				plays.copyInto(temp);
				playList = sortHands(temp);
			}
			else {
				playList = null;
			}
		}
		return playList;
	}

	public static Card[] newDeck()
	{
		Card[] cards = new Card[54];
		// The outer index j is the rank. Passes 0 to 12 give the four suits of ranks 3 through 2.
		// The thirteenth pass adds only the small joker (13) and the big joker (14).
		for (int j = 0; j < 14; j++) {
			if (j < 13) {
				for (int k = 0; k < 4; k++) {
					String suitName = k == 0 ? "红桃"
							: (k == 1 ? "黑桃" : (k == 2 ? "方片" : "梅花"));
					String rankName = j < 8 ? String.valueOf(j + 3)
							: (j == 8 ? "J" : (j == 9 ? "Q" : (j == 10 ? "K"
									: (j == 11 ? "A" : "2"))));
					// j*4+k gives the ordinary cards sortOrder 0 to 51, and the jokers take 52 and
					// 53. removeCards relies on these values being unique.
					cards[(j * 4 + k)] = new Card(suitName, rankName, j, j * 4
							+ k);
				}
			}
			else {
				cards[53] = new Card("", "大王", 14, 53);
				cards[52] = new Card("", "小王", 13, 52);
			}
		}
		cards = shuffle(cards);
		return cards;
	}

	/**
	 * 从牌组中挑出count张小牌，优先使用不成组的单牌
	 * 
	 * @param cards
	 * @param count
	 * @param rankLimit
	 * @return
	 */
	public static Card[] pickSmallestCards(Card[] cards, int count, int rankLimit)
	{
		Card[] stripped = null;
		Card[] temp = null;
		// If there are fewer cards than requested, the result is null.
		if (cards.length < count) {
			return null;
		}
		// stripped holds the free singles, sorted descending. The smallest of them sit at the end.
		stripped = stripGroups(cards);
		temp = new Card[count];
		if (null != stripped && stripped.length >= count) {
			// The smallest free singles are used only if the count-th smallest is below rankLimit.
			if (stripped[stripped.length - count].rank < rankLimit) {
				int i = stripped.length - 1;
				for (int j = 0; j < temp.length; j++) {
					temp[j] = stripped[i--];
				}
				logWarningForLevel(2, "最小单牌");
				return temp;
			}
		}
		// This path runs when some singles exist but not enough, and even the highest single is
		// below rankLimit. All the singles are used first, lowest first.
		if (null != stripped && stripped.length > 0 && stripped.length < count
				&& stripped[0].rank < rankLimit) {
			int i = stripped.length - 1;
			for (int j = 0; i >= 0 && j < temp.length; j++) {
				temp[j] = stripped[i--];
			}
			Card[][] pairGroups = findGroups(2,
					removeGroups(cards, findGroups(3, cards)));
			// The rest comes from the lowest pair outside trios, or without one from the lowest
			// other cards.
			Card[] fillCards = null != pairGroups ? sortGroups(pairGroups)[pairGroups.length - 1]
					: sortDescending(removeCards(cards, stripped));
			// Only slots that are still null are filled, from the lowest end of fillCards.
			// Example: one single 4, count 4 and lowest pair 55 give 4, 5, 5, and the last slot
			// stays null.
			int j = fillCards.length - 1;
			for (i = 0; j >= 0 && i < temp.length; i++) {
				if (temp[i] == null) {
					temp[i] = fillCards[j--];
				}
			}
		}
		else {
			// This is the fallback: the count lowest cards of the whole hand. It also reorders the
			// caller's array.
			Card[] sorted = sortDescending(cards);
			int i = sorted.length - 1;
			for (int j = 0; j < temp.length; j++) {
				temp[j] = sorted[i--];
			}
			logWarningForLevel(2, "最小牌");
		}
		return temp;
	}

	public static Card[] mergeCards(Card[] dest, Card[] src)
	{
		// The merged cards are always sorted descending.
		return mergeCardsChecked(dest, src, true);
	}

	public static Card[] mergeCardsChecked(Card[] dest, Card[] src, boolean doSort)
	{
		Vector v = new Vector();
		for (int i = 0; i < dest.length; i++) {
			v.addElement(dest[i]);
		}
		for (int i = 0; i < src.length; i++) {
			v.addElement(src[i]);
		}
		// Null entries in either array are dropped. The arrays themselves must not be null.
		removeNulls(v);
		Card[] r = new Card[v.size()];
		v.copyInto(r);
		r = doSort ? sortDescending(r) : r;
		return r;
	}

	public static Card[] removeGroups(Card[] from, Card[][] group)
	{
		// With a null group list, the input array itself is returned. Otherwise each removal makes
		// a new array.
		Card[] c = from;
		if (null != group) {
			for (int i = 0; i < group.length; i++) {
				c = removeCards(c, group[i]);
			}
		}
		return c;
	}

	public static Vector[] classifyCards(Card[] cards)
	{
		// The buckets are: 0 trio runs with wings, 1 trio runs without, 2 trios with one
		// attachment, 3 runs of three or more pairs, 4 other pairs, 5 singles, 6 the joker pair
		// and four-of-a-kinds, 7 straights of at least five.
		Vector[] vector = new Vector[8];
		int cursor = 0;
		while (cursor < 8) {
			vector[cursor] = new Vector();
			cursor++;
		}
		Vector temp = new Vector();
		Card[][] group = null;
		Card[][] group2 = null;
		Card[][] group3 = null;
		Card[] cs = null;
		Card[] ts;
		// The joker pair leaves the working hand, so it is never counted as a single.
		if (null != findByValue(14, cards) && null != findByValue(13, cards)) {
			ts = new Card[] { findByValue(14, cards), findByValue(13, cards) };
			vector[6].addElement(ts);
			cards = removeCards(cards, ts);
		}
		// The four-of-a-kinds are removed before any other grouping, so their cards never form
		// trios or pairs.
		group = findGroups(4, cards);
		if (null != group) {
			cards = removeGroups(cards, group);
			for (int j = 0; j < group.length; j++) {
				ts = group[j];
				vector[6].addElement(ts);
			}
		}
		// Straights are built from a copy without the twos and jokers. Their cards stay in cards,
		// so the same card can also appear in a later bucket.
		cs = removeValue(cards, 12);
		cs = removeValue(cs, 13);
		cs = removeValue(cs, 14);
		group3 = findStraights(cs, 5);
		if (null != group3) {
			for (int k = 0; k < group3.length; k++) {
				ts = group3[k];
				vector[7].addElement(ts);
			}
		}
		group = findGroups(3, cards);
		if (null != group) {
			cards = removeGroups(cards, group);
			group2 = findGroups(2, cards);
			if (null != group2) {
				// Every rank-12 card is stripped out, so a pair of twos disappears from group2.
				// The rest are sorted with the highest first, so the lowest pairs sit at the end.
				group2 = sortGroups(removeTwoFromGroups(group2));
				cs = sortDescending(removeGroups(cards, group2));
			}
			else {
				cs = sortDescending(cards);
			}
			// 2s and jokers are kept out of the single wings only; a joker stays in cards.
			cs = removeValue(cs, 12);
			cs = removeValue(cs, 14);
			cs = removeValue(cs, 13);
			Card[] trips = new Card[group.length];
			for (int i = 0; i < group.length; i++) {
				trips[i] = group[i][0];
			}
			// A run needs at least two consecutive trio ranks.
			group3 = findStraights(trips, 2);
			if (null != group3) {
				for (int j = 0; j < group3.length; j++) {
					temp.removeAllElements();
					int bucket;
					// Wings are the lowest pairs first, and failing those the lowest singles, one
					// for each trio. They are not removed from their pools, so later trios can
					// reuse them.
					if (group2 != null && group2.length >= group3[j].length) {
						bucket = 0;
						int k = group2.length - 1;
						int n = 0;
						while (n < group3[j].length) {
							for (int l = 0; l < group2[k].length; l++) {
								temp.addElement(group2[k][l]);
							}
							n++;
							k--;
						}
					}
					else if (cs != null && cs.length >= group3[j].length) {
						bucket = 0;
						int k = cs.length - 1;
						int n = 0;
						while (n < group3[j].length) {
							temp.addElement(cs[k]);
							n++;
							k--;
						}
					}
					else {
						// Without enough pairs or singles, the bare run goes to bucket 1.
						bucket = 1;
					}
					for (int p = 0; p < group3[j].length; p++) {
						for (int o = 0; o < group.length; o++) {
							if (group[o] != null
									&& group3[j][p].rank == group[o][0].rank) {
								for (int k = 0; k < group[o].length; k++) {
									temp.addElement(group[o][k]);
								}
								group[o] = null;
							}
						}
					}
					ts = new Card[temp.size()];
					temp.copyInto(ts);
					vector[bucket].addElement(ts);
				}
			}
			// Each trio left over gets the lowest single, or failing that the lowest pair.
			for (int i = 0; i < group.length; i++) {
				if (group[i] != null) {
					temp.removeAllElements();
					if (cs != null && cs.length > 0) {
						temp.addElement(cs[cs.length - 1]);
					}
					else if (group2 != null && group2.length > 0) {
						for (int o = 0; o < group2[group2.length - 1].length; o++) {
							temp.addElement(group2[group2.length - 1][o]);
						}
					}
					for (int o = 0; o < group[i].length; o++) {
						temp.addElement(group[i][o]);
					}
					ts = new Card[temp.size()];
					temp.copyInto(ts);
					vector[2].addElement(ts);
				}
			}
		}
		// The trios were removed earlier, so cards now holds only pairs and singles.
		group = findGroups(2, cards);
		if (null != group) {
			cards = removeGroups(cards, group);
			Card[] pairRanks = new Card[group.length];
			for (int i = 0; i < group.length; i++) {
				pairRanks[i] = group[i][0];
			}
			// findStraights never goes past rank 11, so twos cannot join a pair run.
			group3 = findStraights(pairRanks, 3);
			if (null != group3) {
				for (int j = 0; j < group3.length; j++) {
					temp.removeAllElements();
					for (int k = 0; k < group3[j].length; k++) {
						for (int l = 0; l < group.length; l++) {
							if (group[l] != null
									&& group3[j][k].rank == group[l][0].rank
									&& group[l][0].rank != 12) {
								for (int p = 0; p < group[l].length; p++) {
									temp.addElement(group[l][p]);
								}
								group[l] = null;
							}
						}
					}
					ts = new Card[temp.size()];
					temp.copyInto(ts);
					vector[3].addElement(ts);
				}
			}
			for (int i = 0; i < group.length; i++) {
				if (group[i] != null) {
					temp.removeAllElements();
					for (int o = 0; o < group[i].length; o++) {
						temp.addElement(group[i][o]);
					}
					ts = new Card[temp.size()];
					temp.copyInto(ts);
					vector[4].addElement(ts);
				}
			}
		}
		// Whatever is left goes in as one single per array, and this can include twos and a lone
		// joker.
		if (null != cards && cards.length > 0) {
			for (int i = 0; i < cards.length; i++) {
				vector[5].addElement(new Card[] { cards[i] });
			}
		}
		return vector;
	}

	public static Card[][] findGroups(int groupSize, Card[] source)
	{
		Card[][] groups = null;
		Vector temp = new Vector();
		Card[] filtered = source;
		Card[] largest = null;
		do {
			largest = findLargestGroup(filtered);
			// Groups are cut to groupSize cards. For example, a four-of-a-kind with groupSize 2 gives
			// two pairs on two passes. The result is null when no group qualifies.
			if (null == largest || largest.length < groupSize) {
				break;
			}
			Card[] cs = new Card[groupSize];
			for (int i = 0; i < cs.length; i++) {
				cs[i] = largest[i];
			}
			temp.addElement(cs);
			// Removal is by sortOrder, so the unused cards of a cut group stay in filtered for the
			// next pass.
			filtered = removeCards(filtered, cs);
		} while (null != filtered && filtered.length > 0);
		removeNulls(temp);
		if (temp.size() > 0) {
			groups = new Card[temp.size()][];
			temp.copyInto(groups);
		}
		return groups;
	}

	private static Card[][] findStraights(Card[] src, int minLength)
	{
		Vector v = new Vector();
		Vector v2 = new Vector();
		Card[] newSrc = src;
		int offset = 0;
		Card[] sqs = null;
		do {
			int start = offset;
			v2.removeAllElements();
			// One card per rank is collected upward from offset until the first missing rank.
			// Ranks 12 and up are never reached.
			for (int j = start; j < 12; j++) {
				Card t = findByValue(j, newSrc);
				if (t != null) {
					v2.addElement(t);
				}
				else {
					break;
				}
			}
			sqs = new Card[v2.size()];
			v2.copyInto(sqs);
			// After a long enough run, offset stays where it is, so duplicate cards can form a
			// second run from the same start.
			if (sqs.length >= minLength) {
				v.addElement(sqs);
			}
			else {
				offset++;
			}
			// Short runs are thrown away too. Example: ranks 0,1,3,4,5,6,7 with minLength 5. Here
			// 0 and 1 are dropped, the offset moves up to 3, and 3 to 7 is recorded.
			newSrc = removeCards(newSrc, sqs);
		} while (offset < 13 && newSrc.length >= minLength);
		Card[][] result = null;
		if (v.size() > 0) {
			result = new Card[v.size()][];
			v.copyInto(result);
		}
		return result;
	}

	public static Card[][] sortGroups(Card[][] e)
	{
		// The groups are sorted in place, highest first rank first. Every group must be non-empty.
		for (int i = 0; i < e.length; i++) {
			for (int k = i + 1; k < e.length; k++) {
				if (e[i][0].rank < e[k][0].rank) {
					Card[] t = e[i];
					e[i] = e[k];
					e[k] = t;
				}
			}
		}
		return e;
	}

	/**
	 * 将分类结果拆成炸弹组(第0项)和其余按强弱排序的牌组(第1项)
	 */
	public static Card[][][] flattenGroups(Vector[] src)
	{
		// Each bucket is copied into an array. Bucket 6 becomes entry 0, and buckets 0 to 5 and 7
		// are joined in index order into entry 1.
		Card[][][] newSrc = new Card[2][][];
		Card[][][] srcs = new Card[src.length][][];
		int cursor = 0;
		while (cursor < srcs.length) {
			Card[][] t = new Card[src[cursor].size()][];
			src[cursor].copyInto(t);
			srcs[cursor] = t;
			cursor++;
		}
		Card[][] temp = null;
		newSrc[0] = srcs[6];
		cursor = 0;
		for (int j = 0; j < srcs.length; j++) {
			if (j != 6) {
				cursor += srcs[j].length;
			}
		}
		temp = new Card[cursor][];
		cursor = 0;
		int n = 0;
		while (n < srcs.length) {
			if (n != 6) {
				for (int j = 0; j < srcs[n].length; j++) {
					temp[cursor++] = srcs[n][j];
				}
			}
			n++;
		}
		// Two non-empty groups swap when the group at i is shorter, or when it beats the group at
		// k. k scans the whole array from the end, including positions before i.
		for (int i = 0; i < temp.length; i++) {
			for (int k = temp.length - 1; k > 0; k--) {
				if (temp[i] != null && temp[i].length != 0 && temp[k] != null
						&& temp[k].length != 0) {
					if (temp[i].length >= temp[k].length
							&& !beats(CardType.parse(temp[i]), CardType.parse(temp[k]))) {
						continue;
					}
					Card[] t = temp[i];
					temp[i] = temp[k];
					temp[k] = t;
				}
			}
		}
		newSrc[1] = temp;
		return newSrc;
	}

	public static Card findByValue(int value, Card[] src)
	{
		int i = 0;
		Card result = null;
		// The first card with the rank is returned, or null if there is none.
		while (i < src.length) {
			if (value == src[i].rank) {
				result = src[i];
				break;
			}
			i++;
		}
		return result;
	}

	public static Card[] sortDescending(Card[] arg)
	{
		// The array is sorted in place by a swap sort with the highest rank first and returned.
		// Its order among equal ranks is not kept.
		for (int i = 0; i < arg.length; i++) {
			for (int k = i + 1; k < arg.length; k++) {
				if (arg[i].rank < arg[k].rank) {
					Card tmp = arg[i];
					arg[i] = arg[k];
					arg[k] = tmp;
				}
			}
		}
		return arg;
	}

	private static Card[] removeValue(Card[] from, int rank)
	{
		// A new array is built and the input is left unchanged.
		Vector fromVector = new Vector();
		Card entry = null;
		for (int index = 0; index < from.length; index++) {
			entry = from[index];
			if (entry.rank != rank) {
				fromVector.addElement(entry);
			}
		}
		from = new Card[fromVector.size()];
		fromVector.copyInto(from);
		return from;
	}

	public static Card[] removeCards(Card[] from, Card[] toRemove)
	{
		Card[] result = null;
		Vector temp = new Vector();
		int i = 0;
		Card card1, card2;
		while (i < from.length) {
			card1 = from[i];
			boolean keep = true;
			for (int j = 0; j < toRemove.length; j++) {
				card2 = toRemove[j];
				// Cards match by sortOrder, not by reference. The cards kept stay in their order,
				// and the result is always a new array.
				if (card1.sortOrder == card2.sortOrder) {
					keep = false;
					break;
				}
			}
			if (keep) {
				temp.addElement(card1);
			}
			i++;
		}
		result = new Card[temp.size()];
		temp.copyInto(result);
		return result;
	}

	private static Card[][] removeTwoFromGroups(Card[][] groups)
	{
		Vector v = new Vector();
		for (int k = 0; k < groups.length; k++) {
			// Each group is overwritten in place, and groups left empty are dropped.
			groups[k] = removeValue(groups[k], 12);
			if (null != groups[k] && groups[k].length > 0) {
				v.addElement(groups[k]);
			}
		}
		groups = new Card[v.size()][];
		v.copyInto(groups);
		return groups;
	}

	public static Card[] pickRandomCards(int count, Card[] source)
	{
		// count must not be more than the number of distinct objects in source, or the retry loop
		// never finishes.
		Card[] buf = new Card[count];
		for (int k = 0; k < buf.length; k++) {
			if (buf[k] == null) {
				while (true) {
					buf[k] = source[randomInRange(0, source.length - 1)];
					boolean isReChoose = false;
					for (int j = 0; j < buf.length; j++) {
						if (buf[j] != null && k != j) {
							// Repeats are found by reference. A pick equal to one taken already is
							// drawn again.
							if (buf[k] == buf[j]) {
								isReChoose = true;
								break;
							}
						}
					}
					if (!isReChoose) {
						break;
					}
				}
			}
		}
		return buf;
	}

	public static Card[] asStraight(Card[] e)
	{
		e = sortDescending(e);
		// The check only runs when the top card is below the twos. Each card must be exactly one
		// rank above the next, so a repeat or a gap gives null. Example: 7,6,6,5 fails at 6 versus
		// 6.
		if (e[0].rank < 12) {
			int cursor = 1;
			while (cursor < e.length) {
				if (e[cursor - 1].rank != e[cursor].rank + 1) {
					return null;
				}
				cursor++;
			}
			cursor = 0;
			Card[] b = new Card[e.length];
			while (cursor < e.length) {
				b[cursor] = e[cursor];
				cursor++;
			}
			return b;
		}
		return null;
	}

	private static Card[][] findConsecutiveGroups(Card[] src, Card[] sqs0)
	{
		// The template is sorted in place. Windows start one rank above its lowest card and have
		// the same length.
		Card[] sqs = sortDescending(sqs0);
		Card lowest = sqs[sqs.length - 1];
		int runLength = sqs.length;
		Vector v = new Vector();
		Vector v2 = new Vector();
		Card[] sqs1 = null;
		Card[] sqs2 = null;
		int i = 1;
		Card[] newSrc = src;
		do {
			int offset = i;
			v.removeAllElements();
			for (int j = offset; j < runLength + offset; j++) {
				Card temp = findByValue(lowest.rank + j, newSrc);
				if (null != temp) {
					v.addElement(temp);
				}
				else {
					break;
				}
			}
			sqs1 = new Card[v.size()];
			v.copyInto(sqs1);
			// After a full run, only the lowest remaining card is removed, and that array is
			// sorted in place too. After a partial run, the cards collected are removed.
			if (sqs1.length == runLength) {
				v2.addElement(sqs1);
				sqs2 = sortDescending(newSrc);
				sqs1 = new Card[] { sqs2[sqs2.length - 1] };
			}
			newSrc = removeCards(newSrc, sqs1);
			i++;
		} while (i <= 12 - runLength - lowest.rank && newSrc.length >= runLength);
		Card[][] result = null;
		if (v2.size() > 0) {
			result = new Card[v2.size()][];
			v2.copyInto(result);
		}
		return result;
	}

	public static Card[] copyCards(Card[] src)
	{
		// This is a shallow copy: the new array holds the same Card objects.
		Card[] t = new Card[src.length];
		for (int k = 0; k < t.length; k++) {
			t[k] = src[k];
		}
		return t;
	}

	public static Card[] findLargestGroup(Card[] src)
	{
		Card[] group = null;
		int seq = 0;
		int currentLargestStock = 0;
		int i = 0;
		// For each index, this counts the cards that share its rank. An empty array gives zero and
		// so returns null.
		do {
			int stock = 0;
			for (int j = 0; j < src.length; j++) {
				if (src[i].rank == src[j].rank) {
					stock++;
				}
			}
			currentLargestStock = MathUtils.max(currentLargestStock, stock);
			// Ties go to the last index scanned. On a descending hand 9,9,4,4 the pair of 4s is
			// returned.
			if (currentLargestStock == stock) {
				seq = i;
			}
			i++;
		} while (i < src.length);
		// When no rank repeats, the result is null.
		if (currentLargestStock > 1) {
			group = new Card[currentLargestStock];
			int j = 0;
			for (int z = 0; z < src.length; z++) {
				if (j < group.length) {
					if (src[seq].rank == src[z].rank) {
						group[j] = src[z];
						j++;
					}
				}
				else {
					break;
				}
			}
		}
		return group;
	}

	public static Card[][] dealLandlord(Card[] source)
	{
		Vector[] players;
		int playerCount;
		Card[][] arrangement;
		// A deck that is missing or not 54 cards long is replaced. newDeck has already shuffled
		// it, and it is shuffled once more.
		if (source == null || source.length != 54) {
			source = newDeck();
			source = shuffle(source);
		}
		playerCount = 3;
		players = new Vector[playerCount];
		players[0] = new Vector();
		players[1] = new Vector();
		players[2] = new Vector();
		// The first 51 cards go round-robin, 17 to each player.
		for (int j = 0; j < source.length - 3; j++) {
			players[j % playerCount].addElement(source[j]);
		}
		arrangement = new Card[4][];
		for (int player = 0; player < players.length; player++) {
			arrangement[player] = new Card[players[player].size()];
			players[player].copyInto(arrangement[player]);
			arrangement[player] = sortDescending(arrangement[player]);
		}
		// The bottom three are stored in reverse: index 0 is the deck's last card.
		arrangement[3] = new Card[3];
		arrangement[3][2] = source[source.length - 3];
		arrangement[3][1] = source[source.length - 2];
		arrangement[3][0] = source[source.length - 1];
		return arrangement;
	}

	//传入已经洗好的牌
	public static Card[][] dealRandom(Card[] source)
	{
		Vector[] players;
		int playerCount;
		boolean[] used;
		Card[][] dealt;
		if (source == null || source.length != 54) {
			source = newDeck();
			source = shuffle(source);
		}
		playerCount = 4;
		players = new Vector[playerCount];
		players[0] = new Vector();
		players[1] = new Vector();
		players[2] = new Vector();
		players[3] = new Vector();
		// The used flags let the random picks skip cards already dealt.
		used = new boolean[source.length];
		// 先给第二家发两张"2"
		for (int index = 0, twoCount = 0, twoRank = 12; index < source.length; index++) {
			if (source[index].rank == twoRank) {
				players[1].addElement(source[index]);
				used[index] = true;
				twoCount++;
				if (twoCount == 2) {
					break;
				}
			}
		}
		for (int player = 0; player < players.length; player++) {
			// 拼凑17张牌、底牌3张
			while (players[player].size() < (player == 3 ? 3 : 17)) {
				// The quotas add up to 54, so every card is dealt and the retries always end.
				int index = randomInRange(0, source.length - 1);
				if (!used[index]) {
					players[player].addElement(source[index]);
					used[index] = true;
				}
			}
		}
		dealt = new Card[4][];
		for (int player = 0; player < players.length; player++) {
			dealt[player] = new Card[players[player].size()];
			players[player].copyInto(dealt[player]);
			dealt[player] = sortDescending(dealt[player]);
		}
		return dealt;
	}

	public static Card[] shuffle(Card[] original)
	{
		Card[] r = null;
		Vector p = new Vector();
		Vector interleaveds = new Vector();
		Vector interleaveds0 = new Vector();
		// Cards at even positions go to p and cards at odd positions to the other list.
		for (int j = 0; j < original.length; j++) {
			if (j % 2 == 0) {
				p.addElement(original[j]);
			}
			else {
				interleaveds.addElement(original[j]);
			}
		}
		// Each pass moves a randomly chosen element to the end. The chosen element may be one that
		// was already moved.
		for (int k = 0; k < p.size(); k++) {
			int rand_idx = randomInRange(0, p.size() - 1);
			p.addElement(p.elementAt(rand_idx));
			p.removeElementAt(rand_idx);
		}
		for (int k = 0; k < interleaveds.size(); k++) {
			int rand_idx = randomInRange(0, interleaveds.size() - 1);
			interleaveds.addElement(interleaveds.elementAt(rand_idx));
			interleaveds.removeElementAt(rand_idx);
		}
		// The first interleaveds.size() steps take the odd-position cards. So the merge is the odd
		// list followed by p.
		for (int cursor = 0, x = 0, y = 0; x < p.size() || y < interleaveds
				.size(); cursor++) {
			if (cursor < interleaveds.size()) {
				interleaveds0.addElement(interleaveds.elementAt(y));
				y++;
				continue;
			}
			interleaveds0.addElement(p.elementAt(x));
			x++;
		}
		// The merged list gets one more move-to-end pass. The original array is never changed.
		for (int k = 0; k < interleaveds0.size(); k++) {
			int rand_idx = randomInRange(0, interleaveds0.size() - 1);
			interleaveds0.addElement(interleaveds0.elementAt(rand_idx));
			interleaveds0.removeElementAt(rand_idx);
		}
		r = new Card[interleaveds0.size()];
		interleaveds0.copyInto(r);
		return r;
	}

	/**
	 * 返回被选中的牌，没有则返回null
	 * 
	 * @param source
	 * @return
	 */
	public static Card[] filterFlagged(Card[] source)
	{
		// The result is null, not an empty array, when no card is selected.
		Card[] buf = null;
		Vector v = new Vector();
		for (int i = 0; i < source.length; i++) {
			if (source[i].getSelected()) {
				v.addElement(source[i]);
			}
		}
		if (v.size() > 0) {
			buf = new Card[v.size()];
			v.copyInto(buf);
		}
		return buf;
	}

	public static Card[] stripGroups(Card[] cards)
	{
		// Trios are removed before pairs. A four-of-a-kind loses three cards as a trio, and its
		// fourth card stays as a single. Example: 8,8,8,8,5 gives 8, 5.
		Card[] temp = removeGroups(cards, findGroups(3, cards));
		temp = removeGroups(temp, findGroups(2, temp));
		return temp != null ? sortDescending(temp) : null;
	}
}
