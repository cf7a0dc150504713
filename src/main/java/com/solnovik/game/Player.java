/*
 * Keeps one seat's state (hand, last play and its pattern, landlord flag, bid, round and total
 * score with a text history, a two-slot item bag, and a skill with a cooldown) and draws its head,
 * expression, hand and last play through the SolnovikCanvas it was built with. reset must run
 * before each round because it creates the bag and sets leading. For the human-flagged seat,
 * playHand only marks a hinted play as selected and playPattern checks that selection. For other
 * seats, playHand chooses cards and playPattern plays them or passes, reporting to the table.
 */
package com.solnovik.game;

import android.graphics.Bitmap;
import android.util.Log;

import com.game.player.ItemRecord;
import com.game.player.Quality;
import com.game.player.SpriteAnimation;
import com.calriLia.BaseDraw;
import com.calriLia.ResourceLoader;

import java.util.Vector;

/**
 * One seat at the Solnovik table: hand, played cards, landlord flag, score, item bag, skill, and
 * the AI that chooses bids, plays and skill use for non-human seats.
 */
public final class Player {

    /**
     * Last value given to setBid; reset does not clear it.
     */
    private int lastBid;
    public boolean isPass;
    public boolean skipped;
    public final int seat;
    /**
     * Target code 0, 1 or 2 chosen by shouldUseSkill and handed to table.prepareChoice by both
     * useSkill and useItem, so useItem reuses whatever value the last skill decision left.
     */
    private int skillTarget;
    private boolean human;
    public com.game.player.Player profile;
    public ItemRecord skill;
    public String name;
    /**
     * A skill can be used only while this is 0 or less (see canUseSkill); reset sets it back to 0.
     */
    public int cooldown;
    /**
     * True from reset until this seat first plays or passes; shouldUseSkill reads it for skills 2
     * and 6.
     */
    private boolean leading;
    private SolnovikCanvas table;
    /**
     * Cards of this seat's most recent play, drawn by showLastPlay; pass and reset set it to null.
     */
    private Card[] lastPlayed;
    private Card[] hand;
    private boolean landlord;
    /**
     * Four lines looked up by role id in the constructor and returned by getTalk for indexes 0 to
     * 3.
     */
    private String[] talks;
    private Bitmap headImage;
    private SpriteAnimation expression;
    /**
     * Timer for the current expression: playExpression starts it, and drawHead ends the expression
     * once it has no time left.
     */
    private PausableTimer effect;
    public Bitmap frameImage;
    public Bitmap glowImage;
    /**
     * Two slots holding item ids, with -1 meaning empty. It is null until the first reset, which
     * fills slot 0 and empties slot 1; setLandlord may then fill slot 1.
     */
    private int[] bag;
    private CardType lastPattern;
    /**
     * Points gained this round through appendRecord; reset sets it to 0.
     */
    private int roundScore;
    /**
     * Starts at profile.level and grows with every bid and every appendRecord delta; reset does
     * not clear it.
     */
    private int totalScore;// 得分
    /**
     * Comma-separated suffixes added by appendRecord; reset sets it to an empty string.
     */
    private String history;// 得分记录
    private boolean expressionPlaying;

    /**
     * Seat 1 is the only seat flagged human. The bag stays null here, so reset must run before
     * countItems is called.
     */
    public Player(int seat, com.game.player.Player profile, SolnovikCanvas table) {
        this.seat = seat;
        this.table = table;
        this.human = seat == 1;
        this.profile = profile;
        // A negative skillId means no skill, so skill stays null and canUseSkill returns false.
        this.skill = profile.skillId >= 0 ? new ItemRecord(profile.skillId) : null;
        // The total score starts from the profile's level, not from 0.
        this.totalScore = profile.level;
        this.name = profile.roleName;
        this.isPass = false;
        this.talks = new String[4];
        this.talks[0] = table.talkFile.getString(0, profile.roleId);
        this.talks[1] = table.talkFile.getString(1, profile.roleId);
        this.talks[2] = table.talkFile.getString(2, profile.roleId);
        this.talks[3] = table.talkFile.getString(3, profile.roleId);

        headImage = ResourceLoader.imageBitmap("/head_" + profile.roleType + ".png");

        expression = new SpriteAnimation();

        // Seat 2 loads the right-facing action file and every other seat the left-facing one; both
        // use the same image strip for the role type.
        expression.loadFromStream(
                "/expression_" + profile.roleType + ".png",
                "/expression_"
                        + (seat == 2 ? "right_" : "left_")
                        + profile.roleType
                        + ".act");

        effect = new PausableTimer();
        expressionPlaying = false;

    }

    /**
     * Picks a random row of profile.bag and returns its first column, drawing again while that
     * value is -1. It returns -1 at once when bagCount is 0, and also when profile.bag is null,
     * because the loop then never starts.
     */
    private int pickRandomItem() {
        int choice;
        if (profile.bagCount > 0) {
            choice = -1;

            while (choice == -1 && profile.bag != null) {
                choice = profile.bag[CardRules.randomInRange(0, profile.bag.length - 1)][0];
            }
            return choice;
        } else {
            return -1;
        }
    }

    /**
     * Scores a copy of the hand, so this.hand is left unchanged. A value-14 card together with a
     * value-13 card adds 8 and both are removed first; each group of four adds 6; then each
     * remaining card of rank 12, 13 or 14 adds 2, 3 or 4. The total maps to 3 at 7 or more, 2 at 5
     * or 6, 1 at 3 or 4, and 0 below that.
     */
    public final int getHandStrength() {
        Card[] hand = CardRules.copyCards(this.hand);
        int score = 0;
        if ((CardRules.findByValue(14, hand) != null)
                && CardRules.findByValue(13, hand) != null) {
            hand = CardRules.removeCards(hand, new Card[] {
                CardRules.findByValue(14, hand),
                CardRules.findByValue(13, hand)
            });
            score += 8;
        }
        Card[][] quads = CardRules.findGroups(4, hand);
        if (quads != null) {
            for (int idx = 0; idx < quads.length; ++idx) {
                score += 6;
            }
        }

        for (int idx = 0; idx < hand.length; ++idx) {
            switch (hand[idx].rank) {
                case 12:
                    score += 2;
                    break;
                // Rank 13 falls into the empty default and stops there, so it adds only 3. Rank 14
                // is the last case and adds only 4.
                case 13:
                    score += 3;
                default:
                    break;
                case 14:
                    score += 4;
            }
        }

        // Example: one card of rank 14 and two of rank 12, with no 13 and no group of four, give
        // 4+2+2 = 8, so the result is 3. A single 12 plus a single 13 give 5, so the result is 2.
        if (score >= 7) {
            return 3;
        } else if (score >= 5) {
            return 2;
        } else if (score >= 3) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Records the bid and adds the same amount to totalScore.
     */
    public final void setBid(int score) {
        this.lastBid = score;
        this.totalScore += score;
    }

    /**
     * Shifts the drawing point by a per-seat offset: (-4, -25) for seats 0 and 1 and (-10, -25)
     * for seat 2. Any other seat draws nothing. The expression animation is drawn at the shifted
     * point, not the given one.
     */
    public final void drawHead(int x, int y, boolean mirrored) {
        byte offsetX = 0;
        byte offsetY = 0;
        switch (this.seat) {
            case 0:
                offsetX = -4;
                offsetY = -25;
                x += offsetX;
                y += offsetY;
                break;
            case 1:
                offsetX = -4;
                offsetY = -25;
                x += offsetX;
                y += offsetY;
                break;
            case 2:
                offsetX = -10;
                offsetY = -25;
                x += offsetX;
                y += offsetY;
                break;
            default:
                return;
        }

        BaseDraw.drawBitmapTransformed(this.headImage,
                0,
                0,
                this.headImage.getWidth(),
                this.headImage.getHeight(),
                x,
                y,
                mirrored ? 2 : 0);

        // The expression keeps updating on each call until the effect timer reports 0 remaining,
        // then stays off until playExpression starts another.
        if (expressionPlaying) {
            this.expression.update(x, y, true);
            if (this.effect.getRemaining() == 0L) {
                this.expressionPlaying = false;
            }
        }

    }

    /**
     * For the human seat this only marks cards as selected for a later playPattern. For other
     * seats it chooses a play and calls playPattern itself. A null pattern means there is nothing
     * to beat.
     */
    public final void playHand(int index, CardType pattern) {
        // Clears earlier selections first, so hand must not be null here.
        this.deselectAll();
        CardType[] hints;
        Card[] cards = null;
        if (this.human) {
            if (pattern != null) {
                hints = CardRules.findPlays(this.hand, pattern);
                if (hints != null) {
                    // Counts hints from the end, so rising indexes walk backwards. With 3 hints,
                    // index 4 becomes 4 % 3 = 1 and then 3 - 1 - 1 = 1; index 0 selects the last
                    // hint.
                    index = index % hints.length;
                    index = hints.length - index - 1;
                    if (hints[index] != null && hints[index].kickers != null) {
                        cards = CardRules.mergeCards(hints[index].cards,
                                hints[index].kickers);
                    } else {
                        cards = hints[index].cards;
                    }

                    for (int idx = 0; idx < cards.length; ++idx) {
                        cards[idx].setSelected(true);
                    }
                } else {
                    this.table.showHint("没有更大的牌");
                }
            } else {
                Vector[] buckets = CardRules.classifyCards(hand);
                // Element 1 of the flattened groups is used, or element 0 when element 1 is null
                // or empty; index wraps by the length of the chosen list.
                Card[][] groups = CardRules.flattenGroups(buckets)[1];
                if (groups == null || groups.length == 0) {
                    groups = CardRules.flattenGroups(buckets)[0];
                }

                cards = groups[index % groups.length];

                for (int idx = 0; idx < cards.length; ++idx) {
                    cards[idx].setSelected(true);
                }
            }
            return;
        }

        // Any exception from the computer's choice below is logged and not rethrown.
        try {
            if (pattern == null) {
                Vector[] buckets = CardRules.classifyCards(hand);
                Card[][][] groups = CardRules.flattenGroups(buckets);
                // set when a single (group 5) should be played instead
                boolean preferSingle = false;

                // The lead starts from the first entry of group list 1 when that list has one,
                // otherwise from the first entry of list 0.
                if (groups.length > 1 && groups[1] != null && groups[1].length > 0) {
                    cards = groups[1][0];
                } else {
                    cards = groups[0][0];
                }

                if (cards != null) {
                    pattern = CardType.parse(cards);
                    boolean bigCard = false;
                    // A patternType 6 lead of rank 11 or more, or any lead other than patternType
                    // 3 with rank 12 or more, is swapped for an entry from bucket 5 if one exists.
                    // bigCard stays false there, so the last sorted entry is chosen.
                    if (pattern.patternType == 6 && pattern.getRank() >= 11) {
                        preferSingle = true;
                        bigCard = false;
                    } else if (pattern.patternType == 3) {
                        // A single-card lead is replaced only when the next player holds 3 cards or
                        // fewer. bigCard is true when that player is on the other side, and then
                        // the first sorted group is played instead of the last.
                        if (this.table.getNextPlayer().hand.length <= 3) {
                            preferSingle = true;
                            bigCard = this.table.getNextPlayer().isLandlord() ^ this.isLandlord();
                            CardRules.logWarningForLevel(1, "bigcard=" + bigCard);
                        }
                    } else if (pattern.getRank() >= 12) {
                        preferSingle = true;
                        bigCard = false;
                    }

                    if (preferSingle && buckets[5] != null) {
                        if (buckets[5].size() > 0) {
                            CardRules.logWarningForLevel(1, "修正-牌型：5");
                            Card[][] queue = new Card[buckets[5].size()][];
                            buckets[5].copyInto(queue);
                            Card[][] sorted = CardRules.sortGroups(queue);
                            // With 4 sorted entries, bigCard picks sorted[0] and otherwise
                            // sorted[3]. When bucket 5 is null or empty, the first choice stays.
                            cards = sorted[bigCard ? 0 : sorted.length - 1];
                        }
                    }

                    // Parsed again because cards may have been replaced by the bucket-5 entry.
                    pattern = CardType.parse(cards);
                    this.playPattern(pattern);
                }
                return;
            }

            // When following, the last candidate from findPlays is the default choice. The rules
            // below may switch it to candidates[0] or to null, and playPattern turns null into a
            // pass. Having no candidates also leaves choice null, so the seat passes.
            CardType[] candidates = CardRules.findPlays(this.hand, pattern);
            CardType choice = null;
            if (candidates != null && candidates.length > 0) {
                choice = candidates[candidates.length - 1];
                if (choice != null) {
                    boolean lastHand = false;
                    if (choice.kickers != null) {
                        cards = CardRules.mergeCards(choice.cards, choice.kickers);
                    } else {
                        cards = choice.cards;
                    }

                    // lastHand is true when the cards left after this play still parse as one
                    // pattern; the default choice is then kept without further rules.
                    Card[] remaining = CardRules.removeCards(this.hand, cards);
                    if (remaining != null) {
                        lastHand = CardType.parse(remaining) != null;
                    }

                    if (lastHand) {
                        CardRules.logWarningForLevel(2, "只剩一手牌了");
                    } else if (this.isLandlord() ^ this.table.getLastPlayer().isLandlord()) {
                        CardRules.logWarningForLevel(2, "敌对关系");
                        if (this.table.getLastPlayer().hand == null
                                || this.table.getLastPlayer().hand.length <= 10) {
                            if (this.isLandlord() ^ this.table.getNextPlayer().isLandlord()
                                    && this.table.getNextPlayer().hand != null
                                    && this.table.getNextPlayer().hand.length < 3) {
                                choice = candidates[0];
                            }
                        } else if (choice.kind < 2) {
                            // With no operator brackets, the && binds first: a patternType 5 choice of
                            // rank 12 or more, or any patternType 6 choice, becomes a pass.
                            if (choice.getRank() >= 12 && choice.patternType == 5 || choice.patternType == 6) {
                                choice = null;
                            } else if (this.isLandlord() ^ this.table.getNextPlayer().isLandlord()
                                    && this.table.getNextPlayer().hand != null
                                    && this.table.getNextPlayer().hand.length < 3) {
                                choice = candidates[0];
                            }
                        } else if (this.table.getLastPlayer().hand != null
                                && this.table.getLastPlayer().hand.length > 10) {
                            choice = null;
                        }
                    } else {
                        CardRules.logWarningForLevel(2, "同伙关系");
                        // Same side as the last player. When the next player is an opponent, the
                        // cap on what is played depends on that player's hand size: more than 6
                        // cards, 4 to 6 cards, or 3 or fewer.
                        if (this.isLandlord() ^ this.table.getNextPlayer().isLandlord()) {
                            CardRules.logWarningForLevel(2, "下家是地主");
                            if (this.table.getNextPlayer().hand != null
                                    && this.table.getNextPlayer().hand.length > 3) {
                                if (this.table.getNextPlayer().hand.length > 6) {
                                    int topRank;
                                    if (choice.patternType == 3) {
                                        // Rank caps by patternType: 12 for 3, 10 for 4
                                        // and 8 for 5 and 6. Any other patternType passes.
                                        topRank = 12;
                                    } else if (choice.patternType == 4) {
                                        topRank = 10;
                                    } else if (choice.patternType != 5 && choice.patternType != 6) {
                                        choice = null;
                                        topRank = 0;
                                    } else {
                                        topRank = 8;
                                    }

                                    if (choice != null) {
                                        // Among kind-1 candidates it keeps climbing to a higher
                                        // rank below topRank. Example for patternType 3 (topRank
                                        // 12) with candidate ranks 8, 11, 13 and 5 in array order,
                                        // the last being the default: 8 is taken, then 11, then 13
                                        // and 5 are skipped, so 11 is played.
                                        for (int idx = 0; idx < candidates.length; ++idx) {
                                            if (candidates[idx].kind == 1
                                                    && candidates[idx].getRank() < topRank
                                                    && candidates[idx].getRank() > choice.getRank()) {
                                                choice = candidates[idx];
                                            }
                                        }

                                        // The default itself may be above topRank when no
                                        // candidate replaced it, and the seat then passes; a rank
                                        // equal to topRank is still played.
                                        if (choice.getRank() > topRank) {
                                            choice = null;
                                        } else {
                                            CardRules.logWarningForLevel(2, "顶牌=" + choice.getRank());
                                        }
                                    }
                                } else if (choice.patternType == 3) {
                                    if (choice.getRank() >= 12) {
                                        choice = null;
                                    }
                                } else if (choice.patternType == 4) {
                                    if (choice.getRank() >= 10) {
                                        choice = null;
                                    }
                                } else if (choice.patternType != 5 && choice.patternType != 6) {
                                    choice = null;
                                } else if (choice.getRank() >= 8) {
                                    choice = null;
                                }
                            } else if (choice.kind >= 2 || choice.patternType != 3 && choice.patternType != 4) {
                                choice = null;
                            }
                        } else {
                            CardRules.logWarningForLevel(2, "下家 不 是地主");
                            // When the next player is a partner too, patternType 3 to 6 plays of rank 9
                            // or less are used, and only while the last player still holds more
                            // than 3 cards.
                            if (this.table.getLastPlayer().hand != null
                                    && this.table.getLastPlayer().hand.length > 3) {
                                if (choice.patternType != 3 && choice.patternType != 4 && choice.patternType != 5 && choice.patternType != 6) {
                                    choice = null;
                                } else if (choice.getRank() > 9) {
                                    choice = null;
                                }
                            } else {
                                choice = null;
                            }
                        }
                    }
                }
            }

            // A null choice reaches playPattern, which for a computer seat passes.
            this.playPattern(choice);
        } catch (Exception e) {
            Log.w("----log----", this.seat + "--thinking()电脑跟牌或者是出牌");
            Log.w("----Throwable----", e);
        }

    }

    /**
     * Expects reset to have set history to an empty string. The first suffix is added with no
     * comma and later ones after a comma, so "a" then "b" give "a,b". delta goes to both
     * roundScore and totalScore.
     */
    public final void appendRecord(int delta, String suffix) {
        String entry = (this.history != null && !this.history.equals("")) ? "," + suffix : suffix;
        this.history = this.history + entry;
        Log.w("----log----", this.name + ":" + this.history);
        this.roundScore += delta;
        this.totalScore += delta;
    }

    /**
     * reset calls this with false and null before the bag exists; that path touches neither the
     * cards nor the bag. With true, the extra cards join the hand, and when the profile has more
     * than one item a second item is drawn into slot 1.
     */
    public final void setLandlord(boolean isLandlord, Card[] cards) {
        this.landlord = isLandlord;
        if (isLandlord) {
            // New Card objects are built from the given cards, so the merged hand holds its own
            // instances rather than the caller's.
            Card[] mergedCards = new Card[cards.length];

            for (int idx = 0; idx < mergedCards.length; ++idx) {
                mergedCards[idx] = new Card(cards[idx].suit, cards[idx].rankName,
                        cards[idx].rank, cards[idx].sortOrder);
            }

            this.setHand(CardRules.mergeCards(this.hand, mergedCards));
            if (this.profile.bagCount > 1) {
                // Draws again while slot 1 repeats slot 0's item; a -1 draw ends the loop and
                // leaves slot 1 empty.
                do {
                    this.bag[1] = this.pickRandomItem();
                } while (this.bag[1] != -1 && this.bag[1] == this.bag[0]);

            }
        }
    }

    /**
     * An empty or null array is stored as null, so a null hand means no cards are left.
     * deselectAll and the human branch of playPattern expect a non-null hand.
     */
    public final void setHand(Card[] cards) {
        if (cards != null && cards.length > 0) {
            this.hand = cards;
        } else {
            this.hand = null;
        }
    }

    /**
     * Clears leading at once. For the human seat, the selected cards must form a pattern through
     * CardType.of that beats pattern, or any pattern when pattern is null; otherwise nothing
     * changes and false is returned. For other seats, a non-null pattern is played as given and a
     * null one passes. Only a play returns true.
     */
    public final boolean playPattern(CardType pattern) {
        this.leading = false;
        CardType selection = null;
        if (this.human) {
            // 验证用户选择的牌
            Vector selected = new Vector();

            for (int idx = 0; idx < this.hand.length; ++idx) {
                if (this.hand[idx].getSelected()) {
                    selected.addElement(this.hand[idx]);
                }
            }

            if (selected.size() > 0) {
                selection = CardType.of(selected);
                if (selection != null && (pattern == null
                        || CardRules.beats(selection, pattern))) {

                    Card[] outCards = new Card[selected.size()];
                    selected.copyInto(outCards);
                    this.setHand(CardRules.removeCards(this.hand, outCards));
                    // Patterns with kicker size 0 play their cards alone; the others add the
                    // kickers.
                    this.lastPlayed = selection.kickerSize == 0 ? selection.cards :
                            CardRules.mergeCardsChecked(selection.cards, selection.kickers, false);
                    this.lastPattern = selection;
                    // The table is told only after hand, lastPlayed and lastPattern already
                    // reflect this play.
                    this.table.onCardsPlayed(selection, this);
                    return true;
                }
            }
        } else if (pattern != null) {
            Card[] outCards = pattern.kickerSize == 0 ? pattern.cards :
                    CardRules.mergeCardsChecked(pattern.cards, pattern.kickers, false);
            this.setHand(CardRules.removeCards(this.hand, outCards));
            this.lastPlayed = outCards;
            this.lastPattern = pattern;
            this.table.onCardsPlayed(pattern, this);
            return true;
        } else {
            this.pass();
        }

        return false;
    }

    /**
     * Clears this seat's last play so that showLastPlay draws nothing, shows one of four lines
     * chosen by a roll from 0 to 400, then hands the turn on through table.nextTurn.
     */
    public final void pass() {
        this.leading = false;
        this.lastPlayed = null;
        this.lastPattern = null;
        this.isPass = false;
        int roll = CardRules.randomInRange(0, 400);
        // Bands of 100: a roll of 250 picks the third line, and any roll of 300 or more picks the
        // fourth.
        String line = roll < 100 ? "过" :
                roll < 200 ? "让不让人出牌了" :
                        roll < 300 ? "别看我，我真不要" : "抓的都什么呀";
        this.table.showDialog(this, line);
        this.table.nextTurn();
    }

    /**
     * Clears every slot holding itemId, so the same item held in both slots is removed from both.
     */
    public final void removeItem(int itemId) {
        if (this.bag != null) {
            for (int idx = 0; idx < this.bag.length; ++idx) {
                if (this.bag[idx] == itemId) {
                    this.bag[idx] = -1;
                }
            }
        }
    }

    /**
     * Must run before each round, and the order of steps matters. setLandlord(false, null) runs
     * first while bag may still be null. The bag array is created only once and then reused across
     * rounds. Slot 1 stays empty unless this seat becomes landlord.
     */
    public final void reset() {
        this.setLandlord(false, null);
        this.lastPlayed = null;
        this.lastPattern = null;
        this.hand = null;
        this.cooldown = 0;
        this.isPass = false;
        if (this.bag == null) {
            this.bag = new int[2];
        }

        this.bag[0] = this.pickRandomItem();
        this.bag[1] = -1;
        this.leading = true;
        this.skipped = false;
        this.roundScore = 0;
        this.history = "";
    }

    /**
     * Ignored while an expression is playing, so a new one cannot cut off the current one;
     * drawHead ends it when the timer runs out.
     */
    public final void playExpression(int index) {
        if (!this.expressionPlaying) {
            this.expression.setAction(index);
            this.effect.start();
            this.effect.resume();
            this.expressionPlaying = true;
        }
    }

    /**
     * index must be 0 to 3.
     */
    public final String getTalk(int index) {
        return this.talks == null ? "talk==null" : this.talks[index];
    }

    public final void deselectAll() {
        for (int i = 0; i < this.hand.length; ++i) {
            this.hand[i].setSelected(false);
        }
    }

    public final Card[] getHand() {
        return this.hand;
    }

    public final boolean isLandlord() {
        return this.landlord;
    }

    public final boolean isHuman() {
        return this.human;
    }

    /**
     * Draws nothing once the hand is null. The human seat also gets layoutHand at the same point.
     */
    public final void drawHand() {
        if (this.hand != null) {
            this.table.drawCardGroup(this.hand, this.table.centerX, this.table.screenHeight - 20, SolnovikCanvas.HAND_GAP, 0);
            if (this.human) {
                this.table.layoutHand(this.hand,
                        this.table.centerX,
                        this.table.screenHeight - 20);
            }
        }

    }

    /**
     * Played cards may still carry the selected flag from the human's choice, so the flag is
     * cleared before drawing.
     */
    public final void showLastPlay() {
        if (this.lastPlayed != null) {
            for (int i = 0; i < this.lastPlayed.length; ++i) {
                if (this.lastPlayed[i].getSelected()) {
                    this.lastPlayed[i].setSelected(false);
                }
            }
            this.table.drawPlayerCards(this.lastPlayed, this);
            return;
        }

    }

    /**
     * Runs only when no skill is active on the table and hasAvailableItem is true. That guarantees
     * a non-empty slot, so the random redraw loop ends. Items 0, 1, 5 and 7 start with no
     * prepareChoice call; 2, 3, 4, 6 and 8 call it with their own argument pairs; any other id
     * returns without starting anything.
     */
    public final void useItem() {
        if (!this.table.isSkillActive() && this.hasAvailableItem()) {
            int itemId;
            do {
                itemId = this.bag[CardRules.randomInRange(0, this.bag.length - 1)];
            } while (itemId == -1);

            CardRules.logWarning("player=" + this.seat + " 使用锦囊=" + itemId);
            IntSequence useFrames = new IntSequence(new int[] {6, 3, 2});
            switch (itemId) {
                case 0:
                case 1:
                case 5:
                case 7:
                    break;
                case 2:
                case 4:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            1,
                            this,
                            itemId,
                            useFrames);
                    break;
                case 3:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            1,
                            1,
                            this,
                            itemId,
                            useFrames);
                    break;
                case 6:
                case 8:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            -1,
                            this,
                            itemId,
                            useFrames);
                    break;
                default:
                    return;
            }

            this.table.startBagUse(new Quality(itemId), useFrames, this);
        }
    }

    /**
     * Ids 11 and 12 have no case, so they start without a prepareChoice call. Ids 4 and 7 pass 0
     * as the target instead of skillTarget. Every id that passes the check reaches startSkill.
     */
    public final void useSkill() {
        // Skill id 11 skips the canUseSkill check and can be used at any time; no skill, no use.
        if (!this.table.isSkillActive() && (this.skill != null && this.skill.itemId == 11 || this.canUseSkill())) {
            CardRules.logWarningForLevel(2, this.seat + " 技能使用 id=" + this.skill.itemId);
            IntSequence frames = new IntSequence(new int[] {4, 3, 2});
            switch (this.skill.itemId) {
                case 0:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            2,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 1:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            1,
                            this,
                            -1,
                            frames);
                    break;
                case 2:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 3:
                    this.table.prepareChoice(false,
                            this.skillTarget,
                            2,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 4:
                case 7:
                    this.table.prepareChoice(false,
                            0,
                            -1,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 5:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            2,
                            this,
                            -1,
                            frames);
                    break;
                case 6:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            -1,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 8:
                    this.table.prepareChoice(false,
                            this.skillTarget,
                            1,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 9:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            1,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 10:
                    this.table.prepareChoice(false,
                            this.skillTarget,
                            3,
                            -1,
                            this,
                            -1,
                            frames);
                    break;
                case 13:
                    this.table.prepareChoice(false,
                            this.skillTarget,
                            1,
                            1,
                            this,
                            -1,
                            frames);
                    break;
                case 14:
                    this.table.prepareChoice(true,
                            this.skillTarget,
                            2,
                            2,
                            this,
                            -1,
                            frames);
            }

            this.table.startSkill(this.skill, frames, this);
        }
    }

    /**
     * Computer seats only. It needs an available item, a table.passCount of at least 3, and a team
     * leader holding 3 or more cards, then a roll from 0 to 99 below 20. Any exception returns
     * false.
     */
    public final boolean shouldBoost() {
        if (!this.hasAvailableItem()) {
            return false;
        } else if (this.human) {
            return false;
        } else {
            try {
                if (this.table.passCount < 3) {
                    return false;
                }

                if (this.table.getTeamLeader(this).hand.length < 3) {
                    return false;
                }

                return CardRules.randomInRange(0, 99) < 20;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Computer seats only. Each skill id has its own test and sets skillTarget to 0, 1 or 2 for
     * useSkill. Ids 4, 11 and 12 always say yes with target 0, and unknown ids say no. Exceptions
     * are logged and give false.
     */
    public final boolean shouldUseSkill() {
        if (!this.canUseSkill()) {
            return false;
        } else if (this.human) {
            return false;
        } else {
            try {
                Card[] strippedHand;
                switch (this.skill.itemId) {
                    case 0:
                        // Three tests are tried in order. The first needs a first stripped card
                        // above rank 7, a non-landlord seat and an opponent holding more than 10
                        // cards (target 1). The second needs one below rank 7 and a team leader
                        // holding fewer than 10 (target 2). The third needs exactly 2 cards in
                        // hand (target 1). A rank of exactly 7 fails the first two tests.
                        strippedHand = CardRules.stripGroups(this.hand);
                        if (strippedHand != null && strippedHand.length > 2
                                && strippedHand[0].rank > 7
                                && !this.landlord
                                && this.table.findOpponent(this).hand.length > 10
                                && CardRules.randomInRange(1, 100) < 30) {
                            this.skillTarget = 1;
                            return true;
                        } else if (strippedHand != null
                                && strippedHand.length > 2
                                && strippedHand[0].rank < 7
                                && this.table.getTeamLeader(this).hand.length < 10
                                && CardRules.randomInRange(0, 100) < 30) {
                            this.skillTarget = 2;
                            return true;
                        } else if (this.hand.length == 2) {
                            this.skillTarget = 1;
                            return true;
                        }
                        return false;
                    case 1:
                        if (!this.landlord
                                && this.table.findOpponent(this).hand.length == 1
                                && this.hand.length > 6) {
                            this.skillTarget = 1;
                            return true;
                        } else if (!this.landlord
                                && this.table.getTeamLeader(this).hand.length > 8
                                && this.table.findOpponent(this).hand.length > 1
                                && CardRules.randomInRange(0, 100) < 30) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    case 2:
                        if (this.leading) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    case 3:
                        int strength = this.getHandStrength();
                        strippedHand = CardRules.stripGroups(this.hand);
                        if (strength >= 2 && strippedHand.length > 2) {
                            this.skillTarget = 0;
                            return true;
                        }
                        return false;
                    case 4:
                        this.skillTarget = 0;
                        return true;
                    case 5:
                        if (this.table.findOpponent(this).hand.length == 2) {
                            this.skillTarget = 1;
                            return true;
                        } else if (CardRules.randomInRange(0, 99) < 30
                                && this.table.getTeamLeader(this).hand.length > 8
                                && this.hand.length > 4) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    case 6:
                        // When leading, it sets target 0 but still returns false. Otherwise it
                        // says yes when the team leader or this seat holds fewer than 3 cards, or
                        // on a roll below 30.
                        if (this.leading) {
                            this.skillTarget = 0;
                            return false;
                        } else if (this.table.getTeamLeader(this).hand.length < 3) {
                            this.skillTarget = 2;
                            return true;
                        } else if (this.hand.length < 3) {
                            this.skillTarget = 2;
                            return true;
                        } else if (CardRules.randomInRange(0, 99) < 30) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    case 7:
                        if (this.getHandStrength() >= 2) {
                            this.skillTarget = 0;
                            return true;
                        }
                        return false;
                    case 8:
                        // Also needs more than 3 reserve cards, matching the rule canUseSkill
                        // applies to this id.
                        if (CardRules.randomInRange(0, 99) < 30
                                && this.table.reserveCards.length > 3
                                && CardRules.pickSmallestCards(this.hand, 1, 7)[0].rank < 7) {
                            this.skillTarget = 0;
                            return true;
                        }
                        return false;
                    case 9:
                        if (CardRules.randomInRange(0, 99) < 30
                                && CardRules.pickSmallestCards(this.table.findOpponent(this).hand, 1, 7)[0].rank < 7) {
                            this.skillTarget = 1;
                            return true;
                        } else if (this.hand.length == 1 && this.table.getTeamLeader(this).hand.length > 2) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    case 10:
                        // Reads the first card that pickSmallestCards returns; an empty or null
                        // result throws and ends in false through the catch.
                        if (CardRules.pickSmallestCards(this.hand, 3, 11)[0].rank < 11) {
                            this.skillTarget = 0;
                            return true;
                        }
                        return false;
                    case 11:
                        this.skillTarget = 0;
                        return true;
                    case 12:
                        this.skillTarget = 0;
                        return true;
                    case 13:
                        if (CardRules.pickSmallestCards(this.hand, 3, 7)[0].rank < 7) {
                            this.skillTarget = 0;
                            return true;
                        }
                        return false;
                    case 14:
                        if (CardRules.randomInRange(0, 99) < 30
                                && CardRules.pickSmallestCards(this.hand, 1, 7)[0].rank < 7) {
                            this.skillTarget = 2;
                            return true;
                        }
                        return false;
                    default:
                        this.skillTarget = 0;
                        return false;
                }
            } catch (Exception e) {
                Log.w("----log----", this.seat + "isUseSkill()");
                Log.w("----Throwable----", e);
                return false;
            }
        }
    }

    public final int getLastBid() {
        return this.lastBid;
    }

    public final int getRoundScore() {
        return this.roundScore;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }

    /**
     * Id 8 needs more than 3 reserve cards. Id 6 needs this seat to be the current player with no
     * last pattern on the table. Every other id needs a skill id other than -1 and
     * table.allHandsReady. All ids need a cooldown of 0 or less.
     */
    public final boolean canUseSkill() {
        if (this.skill == null) {
            return false;
        } else if (this.skill.itemId == 8) {
            return this.table.getReserveCount() > 3 && this.cooldown <= 0;
        } else if (this.skill.itemId != 6) {
            return this.cooldown <= 0 && this.skill.itemId != -1
                    && this.table.allHandsReady();
        } else {
            return this.table.getCurrentPlayer() == this
                    && this.table.getLastPattern() == null
                    && this.cooldown <= 0;
        }
    }

    /**
     * Returns false when fewer than 3 reserve cards remain and all hands are ready. Otherwise it
     * returns true only if some slot is not -1, and false with a log line when bag is null.
     */
    public final boolean hasAvailableItem() {
        if (this.table.getReserveCount() < 3 && this.table.allHandsReady()) {
            return false;
        } else {
            if (this.bag != null) {
                for (int idx = 0; idx < this.bag.length; ++idx) {
                    if (this.bag[idx] != -1) {
                        return true;
                    }
                }
            } else {
                Log.w("----log----", "packOK()  锦囊为null");
            }
            return false;
        }
    }

    public final boolean isExpressionPlaying() {
        return expressionPlaying;
    }

    /**
     * Needs a non-null bag, so reset must have run at least once.
     */
    public final int countItems() {
        int count = 0;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != -1) {
                ++count;
            }
        }
        return count;
    }

    public final String describeHistory() {
        return this.name + ":" + this.history;
    }
}
