package com.solnovik.game;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;

import com.calriLia.BaseDraw;
import com.calriLia.DataTable;
import com.calriLia.ResourceLoader;
import com.drasaNo.AchievementManager;
import com.game.player.GameScreen;
import com.game.player.GameSurfaceView;
import com.game.player.ItemRecord;
import com.game.player.MessageDialog;
import com.game.player.Quality;
import com.game.player.gameMidlet;

import java.util.Vector;

/**
 * The card table: seat 1 is the user's hero, seats 0 (right) and 2 (left) the two AI heroes. A
 * round is dealt, bid for, played out and scored here; the seats' own rules and AI live in
 * com.solnovik.game.Player, which calls back into this class.
 */
public class SolnovikCanvas extends GameSurfaceView {
	// 牌局状态：叫分、出牌、结算
	static final byte BIDDING = 0, PLAYING = 1, RESULT = 2;
	// An AI seat waits this many frames before it bids or plays.
	private static final int AI_DELAY = 4;
	/**
	 * How long a bubble or hint stays, counted in ticks.
	 */
	private static final int TALK_FRAMES = 20;
	// Player.drawHand lays the user's hand out with this gap.
	static final int HAND_GAP = 33;
	/**
	 * The gap between the cards of a play shown on the table; the user's hand uses HAND_GAP.
	 */
	private static final int PLAYED_GAP = 20;

	// Seats 0, 1 and 2: head box (64 x 64), landlord mark, name and card count, talk bubble.
	static final int[] HEAD_X = {716, 16, 20};
	static final int[] HEAD_Y = {100, 272, 100};
	private static final int[] MARK_X = {718, 84, 22};
	private static final int[] MARK_Y = {66, 244, 66};
	private static final int[] NAME_X = {716, 84, 20};
	private static final int[] NAME_Y = {166, 276, 166};
	private static final int[] BUBBLE_Y = {64, 244, 64};
	// back.png, the image whose id ImageResources keeps private
	private static final int BACK_IMAGE = ImageResources.idCardBaseSmall1 + 1;
	// The user's turn buttons: 不出 提示 出牌 技能 锦囊
	static final int BUTTON_Y = 296;
	/**
	 * release tests each button as a 90 x 40 box, whatever size its image has.
	 */
	static final int[] PLAY_X = {190, 290, 390, 490, 590};
	private static final String[] PLAY_LABELS = {"不出", "提示", "出牌", "技能", "锦囊"};
	private static final String[] PLAY_IMAGES = {"/btn_buchu.png", "/btn_tishi.png", "/btn_chupai.png", "/btn_jineng.png", "/btn_jinnang.png"};
	// The bid buttons: 不叫 1分 2分 3分 (the rows of point.png)
	static final int[] BID_X = {190, 300, 410, 520};
	/**
	 * The index is the bid: 0 passes, 1 to 3 bid that many points.
	 */
	private static final String[] BID_LABELS = {"不叫", "1分", "2分", "3分"};
	// 返回 and 设置 at the top left; 再来一局 and 返回 on the result panel.
	static final int BACK_X = 10, SETTINGS_X = 110, TOP_Y = 8;
	/**
	 * release tests 再来一局 as a 120 x 40 box and 返回 as 90 x 40.
	 */
	static final int AGAIN_X = 270, LEAVE_X = 440, RESULT_BUTTON_Y = 372;

	DataTable talkFile;
	int passCount, centerX, screenHeight;
	/**
	 * The three landlord cards come first, then any cards that skills gave back; drawCards never
	 * takes the first three.
	 */
	Card[] reserveCards;

	private final com.game.player.Player[] heroes;
	/**
	 * Indexed by seat number, which equals Player.seat.
	 */
	final Player[] seats = new Player[3];
	private final Bitmap[] cardImages = new Bitmap[ImageResources.cardImagePaths.length];
	private final Bitmap[] images = new Bitmap[ImageResources.imagePaths.length];
	private final Bitmap[] playButtons = new Bitmap[PLAY_IMAGES.length];
	private final Bitmap settingsButton, againButton;

	byte state;
	int current;
	/**
	 * The round's multiplier: the winning bid, doubled by each bomb or rocket.
	 */
	int stake;
	/**
	 * bidWinner stays -1 until someone bids above 0.
	 */
	private int bidsMade, highestBid, bidWinner;
	private CardType lastPattern;
	/**
	 * When the turn comes back to lastPlayer, lastPattern is cleared and that seat leads.
	 */
	private Player lastPlayer;
	private int hintIndex;
	private int waitFrames;
	private boolean skillTried, itemTried;
	/**
	 * Bumped whenever a turn or a round begins; tick compares it to learn whether the AI acted.
	 */
	private int turnSerial;
	private boolean soundShown, leaving;
	// What the round's end needs: plays by each side, the user's bombs and rockets.
	private int landlordPlays, farmerPlays, userBombs;
	String[] resultLines;
	private boolean userWon;

	// The pending effect kept by prepareChoice, and the running one.
	private boolean prepared, chooseTarget, effectActive, choosing;
	private int pendingTarget, give, take;
	private Player effectUser, effectTarget;
	private IntSequence effectFrames;
	private int effectTimer, effectStep;
	private String effectName;

	private String hintText;
	private int hintTimer;
	private final String[] talkText = new String[3];
	private final int[] talkTimer = new int[3];

	// Where the user's hand lies, set by layoutHand while it is drawn.
	private Card[] handCards;
	private int handLeft, handTop, handWidth, handHeight;

	public SolnovikCanvas(gameMidletDDZ activity, com.game.player.Player[] heroes) {
		super(activity);
		this.heroes = heroes;
		centerX = BaseDraw.screenWidth / 2;
		screenHeight = BaseDraw.screenHeight;
		talkFile = new DataTable("/talk");
		for (int i = 0; i < cardImages.length; i++) {
			cardImages[i] = ResourceLoader.imageBitmap(ImageResources.cardImagePaths[i]);
		}
		for (int i = 0; i < images.length; i++) {
			images[i] = ResourceLoader.imageBitmap(ImageResources.imagePaths[i]);
		}
		for (int i = 0; i < playButtons.length; i++) {
			playButtons[i] = ResourceLoader.imageBitmap(PLAY_IMAGES[i]);
		}
		settingsButton = ResourceLoader.imageBitmap("/btn_shezhi.png");
		againButton = ResourceLoader.imageBitmap("/btn_again.png");
		// heroes[0] is the user and sits at seat 1; the two AI heroes take seats 0 and 2.
		seats[0] = new Player(0, heroes[1], this);
		seats[1] = new Player(1, heroes[0], this);
		seats[2] = new Player(2, heroes[2], this);
	}

	void pause() {
		paused = true;
	}

	void resume() {
		paused = false;
	}

	/************************************ 牌局 ************************************/

	/** Resets the seats, deals, and starts the bidding from a random seat. */
	private void startRound() {
		// deal[0] to deal[2] go to the seats by index; deal[3] is the reserve.
		Card[][] deal = CardRules.dealLandlord(null);
		for (int i = 0; i < seats.length; i++) {
			seats[i].reset();
			seats[i].setHand(deal[i]);
		}
		reserveCards = deal[3];
		state = BIDDING;
		// Any seat may open the bidding, the user's included.
		current = CardRules.randomInRange(0, 2);
		bidsMade = 0;
		highestBid = 0;
		bidWinner = -1;
		stake = 0;
		lastPattern = null;
		lastPlayer = null;
		passCount = 0;
		landlordPlays = 0;
		farmerPlays = 0;
		userBombs = 0;
		prepared = false;
		effectActive = false;
		choosing = false;
		resultLines = null;
		handCards = null;
		waitFrames = AI_DELAY;
		// A new serial makes tick's fallback skip an AI play that is still pending from the old
		// round.
		turnSerial++;
	}

	/** The seat after the given one: bottom, right, left, bottom again. */
	private static int next(int seat) {
		// The order is 1, 0, 2: (1+2)%3 = 0, (0+2)%3 = 2, (2+2)%3 = 1.
		return (seat + 2) % 3;
	}

	private void placeBid(int bid) {
		Player p = seats[current];
		p.setBid(bid);
		showDialog(p, bid == 0 ? "不叫" : bid + "分");
		// Only a strictly higher bid takes the lead; an equal bid does not replace the holder.
		if (bid > highestBid) {
			highestBid = bid;
			bidWinner = current;
		}
		bidsMade++;
		// A bid of 3 ends the bidding at once; otherwise each seat bids exactly once.
		if (highestBid == 3 || bidsMade == seats.length) {
			finishBidding();
		} else {
			current = next(current);
			waitFrames = AI_DELAY;
		}
	}

	/** The highest bid takes the reserve and leads; when nobody bids, the cards are dealt again. */
	private void finishBidding() {
		if (highestBid == 0) {
			showHint("都不叫，重新发牌");
			// All three passed, so there is a fresh deal with a new random opener.
			startRound();
			return;
		}
		for (int i = 0; i < seats.length; i++) {
			// Every seat is handed the reserve, but only bidWinner is made landlord.
			seats[i].setLandlord(i == bidWinner, reserveCards);
		}
		stake = highestBid;
		state = PLAYING;
		current = bidWinner;
		if (seats[bidWinner].isHuman()) {
			count(42);
			check(45);
			if (highestBid == 3) {
				check(22);
			}
		}
		// The landlord leads; lastPattern is still null from startRound.
		beginTurn();
	}

	private void beginTurn() {
		// A new serial tells tick that the turn has moved.
		turnSerial++;
		skillTried = false;
		itemTried = false;
		hintIndex = 0;
		waitFrames = AI_DELAY;
		// Cooldown counts down only on the seat's own turns.
		if (seats[current].cooldown > 0) {
			seats[current].cooldown--;
		}
	}

	/**
	 * Moves the turn on. A seat that did not make the last play has passed; when the turn comes
	 * back to the seat that did, it leads afresh.
	 */
	void nextTurn() {
		// Counted only for a seat that did not make the last play.
		if (lastPlayer != seats[current]) {
			passCount++;
		}
		current = next(current);
		// Back at the last player means both others passed, so it leads with nothing to beat.
		if (seats[current] == lastPlayer) {
			lastPattern = null;
		}
		beginTurn();
	}

	void onCardsPlayed(CardType t, Player p) {
		lastPattern = t;
		lastPlayer = p;
		if (p.isLandlord()) {
			landlordPlays++;
		} else {
			farmerPlays++;
		}
		// 炸弹、王炸翻倍
		if (t.kind >= 2) {
			// Doubles once per bomb: a bid of 2 with two bombs gives 8.
			stake *= 2;
			gameMidletDDZ.instance.vibrate();
			p.playExpression(2);
			showDialog(p, p.getTalk(3));
		}
		if (p.isHuman()) {
			countPattern(t);
		}
		// A null hand means the seat played its last card and wins the round.
		if (p.getHand() == null) {
			endRound(p);
		} else {
			nextTurn();
		}
	}

	/** The user's plays that achievements count. */
	private void countPattern(CardType t) {
		if (t.kind == 2) {
			count(17);
			count(47);
		} else if (t.kind == 3) {
			count(18);
			check(46);
		}
		// userBombs counts bombs and rockets together; the check fires only on the second.
		if (t.kind >= 2 && ++userBombs == 2) {
			check(24);
		}
		switch (t.patternType) {
		case 7:
			count(39);
			break;
		case 8:
			count(41);
			break;
		case 9:
		case 10:
			count(40);
			break;
		}
	}

	/** Scores the round for every seat, rewards the user's hero and unlocks the beaten heroes. */
	private void endRound(Player winner) {
		state = RESULT;
		effectActive = false;
		choosing = false;
		boolean landlordWon = winner.isLandlord();
		Player user = seats[1];
		// The user wins when it sits on the winner's side.
		userWon = user.isLandlord() == landlordWon;
		Vector lines = new Vector();
		lines.addElement((userWon ? "胜利！ " : "失败… ") + (landlordWon ? "地主" : "农民") + "获胜   倍数 " + stake);
		for (int i = 0; i < seats.length; i++) {
			Player p = seats[i];
			boolean won = p.isLandlord() == landlordWon;
			// Each seat gains or loses stake points by its side alone.
			p.appendRecord(won ? stake : -stake, (won ? "+" : "-") + stake);
			p.playExpression(won ? 0 : 1);
			showDialog(p, p.getTalk(won ? 0 : 1));
			lines.addElement((p.isLandlord() ? "[地主] " : "[农民] ") + p.describeHistory() + "   总分 " + p.getTotalScore());
		}
		com.game.player.Player hero = heroes[0];
		count(31);
		if (userWon) {
			// The reward scales with stake: stake 4 gives 40 experience and 40 gold.
			int exp = stake * 10;
			int gold = stake * 10;
			boolean leveledUp = hero.addRoleExp(exp) > 0;
			hero.addGold(gold);
			lines.addElement("经验 +" + exp + "   金币 +" + gold + (leveledUp ? "   等级提升！" : ""));
			count(13);
			count(14);
			count(30);
			count(32);
			count(user.isLandlord() ? 15 : 16);
			if (user.isLandlord() && farmerPlays == 0) {
				check(23);
			}
			if (!user.isLandlord() && landlordPlays == 1) {
				check(25);
			}
			unlockBeaten(lines);
		}
		// Win or lose, a material drawn by randomInRange(15, 19) is offered; the line shows only
		// when addItem accepts it.
		int material = CardRules.randomInRange(15, 19);
		if (hero.addItem((byte) 2, material, 1)) {
			lines.addElement("获得材料：" + new Quality(material).name);
		}
		resultLines = new String[lines.size()];
		lines.copyInto(resultLines);
	}

	/** The first win against an AI hero unlocks it in the hub's gallery. */
	private void unlockBeaten(Vector lines) {
		GameScreen hub = gameMidlet.getGameView();
		boolean unlocked = false;
		for (int i = 0; i < seats.length; i++) {
			Player p = seats[i];
			int r = p.profile.roleId;
			// Skips the user and its partner; only heroes on the opposing side are unlocked.
			if (p.isHuman() || p.isLandlord() == seats[1].isLandlord()) {
				continue;
			}
			// ownedFlags holds five heroes per row, so hero 7 is row 1, column 2.
			if (!hub.heroUnlocked[r] || !hub.ownedFlags[r / 5][r % 5]) {
				hub.heroUnlocked[r] = true;
				hub.ownedFlags[r / 5][r % 5] = true;
				unlocked = true;
				lines.addElement("解锁英雄：" + p.name);
			}
		}
		if (unlocked) {
			AchievementManager.getInstance().checkAchievements(new int[] {10, 11, 12}, heroes[0]);
		}
	}

	/**
	 * Adds one to the achievement's progress, then checks it.
	 */
	private void count(int id) {
		AchievementManager.getInstance().addProgress(id);
		AchievementManager.getInstance().checkAchievement(id, heroes[0]);
	}

	/**
	 * Checks without adding progress.
	 */
	private void check(int id) {
		AchievementManager.getInstance().checkAchievement(id, heroes[0]);
	}

	private void leave() {
		// leaving keeps a second back press from posting message 3 again.
		if (!leaving) {
			leaving = true;
			running = false;
			gameMidlet.postMessage(3, 0);
		}
	}

	/************************************ 座位 ************************************/

	Player getCurrentPlayer() {
		return seats[current];
	}

	Player getNextPlayer() {
		return seats[next(current)];
	}

	Player getLastPlayer() {
		return lastPlayer;
	}

	CardType getLastPattern() {
		return lastPattern;
	}

	private static int cardsOf(Player p) {
		return p.getHand() == null ? 0 : p.getHand().length;
	}

	private Player landlord() {
		for (int i = 0; i < seats.length; i++) {
			if (seats[i].isLandlord()) {
				return seats[i];
			}
		}
		return null;
	}

	/** Of the two seats other than p, the one holding fewer cards. */
	private Player fewerOfOthers(Player p) {
		Player a = seats[next(p.seat)];
		Player b = seats[next(a.seat)];
		// On a tie, a, the seat right after p, is chosen.
		return cardsOf(b) < cardsOf(a) ? b : a;
	}

	/** The landlord for the landlord; for a farmer the farmer holding fewer cards. */
	Player getTeamLeader(Player p) {
		Player landlord = landlord();
		if (landlord == null || p == landlord) {
			return p;
		}
		// Seats are 0, 1 and 2, so the third seat is 3 minus the other two.
		Player partner = seats[3 - p.seat - landlord.seat];
		// On a tie, p stays the leader.
		return cardsOf(partner) < cardsOf(p) ? partner : p;
	}

	/** The landlord for a farmer; for the landlord the farmer holding fewer cards. */
	Player findOpponent(Player p) {
		Player landlord = landlord();
		if (landlord == null || p == landlord) {
			return fewerOfOthers(p);
		}
		return landlord;
	}

	int getReserveCount() {
		return reserveCards == null ? 0 : reserveCards.length;
	}

	boolean allHandsReady() {
		for (int i = 0; i < seats.length; i++) {
			if (seats[i].getHand() == null) {
				return false;
			}
		}
		return landlord() != null;
	}

	void showHint(String s) {
		hintText = s;
		hintTimer = TALK_FRAMES;
	}

	void showDialog(Player p, String s) {
		talkText[p.seat] = s;
		talkTimer[p.seat] = TALK_FRAMES;
	}

	/************************************ 技能与锦囊 ************************************/

	boolean isSkillActive() {
		return effectActive;
	}

	/**
	 * Keeps one pending effect for the next startSkill or startBagUse: target 0 is the user, 1 its
	 * opponent, 2 its team leader (the user picks a head instead when chooseTarget); give moves the
	 * user's smallest cards to the target (to the reserve when that is the user), take lets the
	 * target draw from the reserve.
	 */
	void prepareChoice(boolean chooseTarget, int target, int give, int take, Player user, int itemId, IntSequence frames) {
		prepared = true;
		// Only the user can pick a target; for an AI seat, pendingTarget decides.
		this.chooseTarget = chooseTarget && user.isHuman();
		pendingTarget = target;
		this.give = give;
		this.take = take;
	}

	void startSkill(ItemRecord skill, IntSequence frames, Player user) {
		beginEffect(skill.name, frames, user);
		// column 2 of the skill table: the user's turns until the skill is ready again
		user.cooldown = skill.tier;
		if (user.isHuman()) {
			count(20);
			count(43);
			check(38);
		}
	}

	void startBagUse(Quality q, IntSequence frames, Player user) {
		beginEffect(q.name, frames, user);
		user.removeItem(q.id);
		// a 锦囊 takes the place of this turn's skill
		user.cooldown = Math.max(user.cooldown, 1);
		if (user.isHuman()) {
			count(21);
			check(44);
		}
	}

	private void beginEffect(String name, IntSequence frames, Player user) {
		// Without prepareChoice, the effect moves no cards and targets the user.
		if (!prepared) {
			give = -1;
			take = -1;
			chooseTarget = false;
			pendingTarget = 0;
		}
		// Cleared so that one choice serves only one effect.
		prepared = false;
		effectName = name;
		effectUser = user;
		effectFrames = frames;
		// Reset so that a sequence reused from an earlier effect starts again from its first
		// frame.
		effectFrames.reset();
		effectTimer = effectFrames.getCurrent();
		effectStep = 0;
		effectActive = true;
		choosing = chooseTarget;
		// While the user is choosing, release sets effectTarget when a head is tapped.
		if (!choosing) {
			effectTarget = pendingTarget == 1 ? findOpponent(user) : pendingTarget == 2 ? getTeamLeader(user) : user;
		}
		showDialog(user, name);
	}

	/** One frame of the running effect: the give on its first step, the take on its second. */
	private void stepEffect() {
		// Nothing advances while the user is still picking a target.
		if (choosing || --effectTimer > 0) {
			return;
		}
		// give or take below 1, such as beginEffect's -1, does nothing.
		if (effectStep == 0 && give >= 1) {
			giveCards();
		} else if (effectStep == 1 && take >= 1) {
			drawCards();
		}
		effectStep++;
		// Also stops when the give ended the round.
		if (effectFrames.isLast() || state != PLAYING) {
			effectActive = false;
		} else {
			effectFrames.advance();
			effectTimer = effectFrames.getCurrent();
		}
	}

	private void giveCards() {
		Card[] hand = effectUser.getHand();
		// Below rank 0 no single is preferred: the plainly smallest cards go.
		Card[] given = hand == null ? null : CardRules.pickSmallestCards(hand, give, 0);
		if (given == null) {
			return;
		}
		for (int i = 0; i < given.length; i++) {
			given[i].setSelected(false);
		}
		effectUser.setHand(CardRules.removeCards(hand, given));
		if (effectTarget == effectUser) {
			reserveCards = CardRules.mergeCardsChecked(reserveCards, given, false);
		} else {
			effectTarget.setHand(CardRules.mergeCards(effectTarget.getHand(), given));
		}
		// Giving away the last card wins the round, just as playing it would.
		if (effectUser.getHand() == null) {
			endRound(effectUser);
		}
	}

	/** The target draws from the reserve beyond its first three cards, the landlord's. */
	private void drawCards() {
		// With 5 reserve cards and take 4, n = 2: cards 3 and 4 are drawn, and rest keeps cards 0
		// to 2.
		int n = Math.min(take, reserveCards.length - 3);
		if (n <= 0) {
			return;
		}
		Card[] drawn = new Card[n];
		Card[] rest = new Card[reserveCards.length - n];
		System.arraycopy(reserveCards, 3, drawn, 0, n);
		System.arraycopy(reserveCards, 0, rest, 0, 3);
		System.arraycopy(reserveCards, 3 + n, rest, 3, rest.length - 3);
		reserveCards = rest;
		effectTarget.setHand(CardRules.mergeCards(effectTarget.getHand(), drawn));
	}

	/************************************ 循环 ************************************/

	public void onStart() {
		startRound();
	}

	public void tick() {
		try {
			for (int i = 0; i < talkTimer.length; i++) {
				if (talkTimer[i] > 0) {
					talkTimer[i]--;
				}
			}
			if (hintTimer > 0) {
				hintTimer--;
			}
			// While an effect runs nothing else happens, AI turns included.
			if (state == PLAYING && effectActive) {
				stepEffect();
				return;
			}
			// The user's turn waits for touches; an AI seat first counts waitFrames down to 0.
			if (state == RESULT || seats[current].isHuman() || --waitFrames > 0) {
				return;
			}
			Player p = seats[current];
			if (state == BIDDING) {
				int bid = p.getHandStrength();
				// The AI bids its hand strength only when that beats the highest bid; otherwise it
				// passes.
				placeBid(bid > highestBid ? bid : 0);
				return;
			}
			// Skill and item are each tried at most once a turn; a seat that uses one plays on a
			// later tick.
			if (!skillTried) {
				skillTried = true;
				if (p.shouldUseSkill()) {
					p.useSkill();
					return;
				}
			}
			if (!itemTried) {
				itemTried = true;
				if (p.shouldBoost()) {
					p.useItem();
					return;
				}
			}
			// An unchanged serial after playHand means the seat neither played nor passed.
			int serial = turnSerial;
			p.playHand(0, lastPattern);
			// The AI may fail to choose (it logs and returns); then it passes, or plays its
			// smallest card when it leads.
			if (serial == turnSerial && state == PLAYING) {
				if (lastPattern != null) {
					p.pass();
				} else {
					Card[] hand = p.getHand();
					p.playPattern(CardType.parse(new Card[] {hand[hand.length - 1]}));
				}
			}
		} catch (Exception e) {
			// The exception is logged and only this tick is dropped.
			Log.w("----Throwable----", e);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the table and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The table queues no confirm dialog of its own, so one that reaches it is just closed. */
	public boolean handleDialog(MessageDialog dialog) {
		dialog.close();
		return false;
	}

	public void onStop() {
		Log.w("----log----", "SolnovikCanvas stopped");
	}

	/** A card of the user's hand is picked, or put back, as soon as it is touched. */
	public void onPress(float x, float y) {
		if (state == PLAYING && seats[current].isHuman() && !effectActive) {
			touchHand(x, y);
		}
	}

	public void onDrag(float x, float y) {
		// Dragging selects nothing: a card is picked by touching it.
	}

	/**
	 * Buttons and heads act when the finger is lifted. The loop clears the touch only after this
	 * returns, so nothing may escape from here.
	 */
	public void onRelease(float x, float y) {
		try {
			release(x, y);
		} catch (Exception e) {
			Log.w("----Throwable----", e);
		}
	}

	private void release(float x, float y) {
		// 返回 works in every state, even during an effect or another seat's turn.
		if (inside(x, y, BACK_X, TOP_Y, 90, 40) || state == RESULT && inside(x, y, LEAVE_X, RESULT_BUTTON_Y, 90, 40)) {
			leave();
			return;
		}
		if (inside(x, y, SETTINGS_X, TOP_Y, 90, 40)) {
			soundShown = !soundShown;
			gameMidlet.postMessage(soundShown ? 10 : 11, 0);
			return;
		}
		if (state == RESULT) {
			if (inside(x, y, AGAIN_X, RESULT_BUTTON_Y, 120, 40)) {
				// startRound resets the stake, the bids and the counts for a fresh deal.
				startRound();
			}
			return;
		}
		// While choosing, only a head tap counts; a tap on no head leaves the choice open.
		if (choosing) {
			for (int i = 0; i < seats.length; i++) {
				if (inside(x, y, HEAD_X[i], HEAD_Y[i], 64, 64)) {
					effectTarget = seats[i];
					choosing = false;
				}
			}
			return;
		}
		if (!seats[current].isHuman() || effectActive) {
			return;
		}
		Player user = seats[current];
		if (state == BIDDING) {
			for (int i = 0; i < BID_X.length; i++) {
				// A bid button works only when it beats the highest bid; 不叫 always works.
				if ((i == 0 || i > highestBid) && inside(x, y, BID_X[i], BUTTON_Y, 100, 40)) {
					placeBid(i);
					return;
				}
			}
			return;
		}
		if (inside(x, y, PLAY_X[0], BUTTON_Y, 90, 40)) {
			// 不出 only when there is a pattern to beat
			if (lastPattern != null) {
				user.deselectAll();
				user.pass();
			}
		} else if (inside(x, y, PLAY_X[1], BUTTON_Y, 90, 40)) {
			// hintIndex grows with each tap so the next hint can offer another play; beginTurn
			// resets it to 0.
			user.playHand(hintIndex++, lastPattern);
		} else if (inside(x, y, PLAY_X[2], BUTTON_Y, 90, 40)) {
			if (CardRules.filterFlagged(user.getHand()) == null) {
				showHint("请先选择要出的牌");
			} else if (!user.playPattern(lastPattern)) {
				showHint("出牌不符合规则");
			}
		} else if (inside(x, y, PLAY_X[3], BUTTON_Y, 90, 40)) {
			if (user.skill != null) {
				user.useSkill();
			}
			// effectActive still false after useSkill means no effect began.
			if (!effectActive) {
				showHint("技能暂时不能使用");
			}
		} else if (inside(x, y, PLAY_X[4], BUTTON_Y, 90, 40)) {
			user.useItem();
			if (!effectActive) {
				showHint("没有可用的锦囊");
			}
		}
	}

	/** A tap on a card of the user's hand selects it, or clears it when selected. */
	private void touchHand(float x, float y) {
		// Takes touches from a quarter card height above the hand's top down to its bottom.
		if (handCards == null || y < handTop - handHeight / 4 || y > handTop + handHeight) {
			return;
		}
		// Scanned from the right, so the card on top of an overlap wins; only the last card shows
		// its full width.
		for (int i = handCards.length - 1; i >= 0; i--) {
			int left = handLeft + i * HAND_GAP;
			int width = i == handCards.length - 1 ? handWidth : HAND_GAP;
			if (x >= left && x < left + width) {
				handCards[i].setSelected(!handCards[i].getSelected());
				return;
			}
		}
	}

	private static boolean inside(float x, float y, int left, int top, int w, int h) {
		// Left and top are inclusive, right and bottom exclusive.
		return x >= left && x < left + w && y >= top && y < top + h;
	}

	/************************************ 绘制 ************************************/

	/** Draws cards centred on x with their bottom at y: mode 0 large, 1 small, 2 small landlord cards. */
	void drawCardGroup(Card[] cards, int x, int y, int gap, int mode) {
		Bitmap base = mode == 0 ? cardImages[0] : mode == 1 ? cardImages[2] : images[ImageResources.idCardBaseSmall1];
		Bitmap glyphs = mode == 0 ? cardImages[1] : cardImages[3];
		// Each image holds three frames side by side, so one card is a third of its width.
		int w = base.getWidth() / 3;
		int h = base.getHeight();
		// Centred on x: 5 cards, gap 20 and w 60 span 140, so left = x - 70.
		int left = x - ((cards.length - 1) * gap + w) / 2;
		for (int i = 0; i < cards.length; i++) {
			cards[i].draw(base, glyphs, left + i * gap, y - h, w, h, 2);
		}
	}

	void layoutHand(Card[] cards, int x, int y) {
		handCards = cards;
		handWidth = cardImages[0].getWidth() / 3;
		handHeight = cardImages[0].getHeight();
		// Uses the same sums as drawCardGroup with HAND_GAP, so touches match the cards as drawn.
		handLeft = x - ((cards.length - 1) * HAND_GAP + handWidth) / 2;
		handTop = y - handHeight;
	}

	/** A seat's last play: right of the table for seat 0, left for seat 2, above the hand for the user. */
	void drawPlayerCards(Card[] cards, Player p) {
		int span = (cards.length - 1) * PLAYED_GAP + cardImages[2].getWidth() / 3;
		// Seat 0's group ends at x 676 and seat 2's starts at x 124; the user's is centred.
		int x = p.seat == 0 ? 676 - span / 2 : p.seat == 2 ? 124 + span / 2 : centerX;
		drawCardGroup(cards, x, p.seat == 1 ? 290 : 164, PLAYED_GAP, 1);
	}

	/** A frame that throws would skip the touch the loop hands on after it, so nothing escapes. */
	public void render() {
		try {
			drawTable();
		} catch (Exception e) {
			Log.w("----Throwable----", e);
		}
	}

	private void drawTable() {
		BaseDraw.fillClipColor(BaseDraw.screenWidth, screenHeight, 0xff1e6b3a);
		drawReserve();
		drawButton(images[BACK_IMAGE], "返回", BACK_X, TOP_Y);
		drawButton(settingsButton, "设置", SETTINGS_X, TOP_Y);
		if (state != BIDDING) {
			BaseDraw.setDrawColor(0xffffffff);
			BaseDraw.drawText("倍数 " + stake, 640, TOP_Y + 8);
		}
		for (int i = 0; i < seats.length; i++) {
			drawSeat(seats[i]);
		}
		// With the user's hand empty, touchHand finds no cards.
		if (seats[1].getHand() == null) {
			handCards = null;
		}
		seats[1].drawHand();
		if (state == RESULT) {
			drawResult();
		} else if (seats[current].isHuman() && !effectActive) {
			drawTurnButtons();
		}
		if (effectActive) {
			BaseDraw.drawBitmap(images[ImageResources.idInfoBox], centerX - 100, 140);
			BaseDraw.setDrawColor(0xff000000);
			GameScreen.drawCentered(choosing ? effectName + "：请点选目标头像" : effectName, 156);
		}
		if (hintTimer > 0 && hintText != null) {
			drawBubble(hintText, centerX - ((int) BaseDraw.measureText(null, hintText) + 16) / 2, 206);
		}
	}

	/** The landlord cards at the top, face down while bidding, and the cards the skills put back. */
	private void drawReserve() {
		if (reserveCards == null) {
			return;
		}
		if (state == BIDDING) {
			for (int i = 0; i < 3; i++) {
				BaseDraw.drawBitmap(images[ImageResources.idCardIcon], centerX - 52 + i * 36, 14);
			}
			return;
		}
		Card[] landlordCards = new Card[3];
		// Only the three landlord cards are drawn; any others are shown as a count.
		System.arraycopy(reserveCards, 0, landlordCards, 0, 3);
		drawCardGroup(landlordCards, centerX, 64, 44, 2);
		if (reserveCards.length > 3) {
			BaseDraw.setDrawColor(0xffffffff);
			BaseDraw.drawText("牌堆 " + (reserveCards.length - 3), centerX + 76, 24);
		}
	}

	private void drawSeat(Player p) {
		int s = p.seat;
		// drawHead moves the head up 25 and left 4 (seat 2: 10). Heads face left, as the
		// expressions do; seat 2's is turned to face the table from the left.
		p.drawHead(HEAD_X[s] + (s == 2 ? 10 : 4), HEAD_Y[s] + 25, s == 2);
		if (state != BIDDING) {
			BaseDraw.drawBitmapRegion(images[ImageResources.idMarks], p.isLandlord() ? 0 : 60, 0, 60, 30, MARK_X[s], MARK_Y[s]);
		}
		// The arrow marks an AI seat's turn; on the user's turn the buttons show instead.
		if (state != RESULT && s != 1 && p == seats[current]) {
			BaseDraw.drawBitmap(images[ImageResources.idArrow], s == 0 ? 682 : 88, HEAD_Y[s] + 17);
		}
		BaseDraw.setDrawColor(0xffffffff);
		BaseDraw.drawText(p.name, NAME_X[s], NAME_Y[s]);
		BaseDraw.drawText(cardsOf(p) + "张", NAME_X[s], NAME_Y[s] + BaseDraw.lineHeight);
		p.showLastPlay();
		if (talkTimer[s] > 0 && talkText[s] != null) {
			int w = (int) BaseDraw.measureText(null, talkText[s]) + 16;
			// Seat 0's bubble ends at x 710; the other seats' bubbles start at a fixed x.
			drawBubble(talkText[s], s == 0 ? 710 - w : s == 1 ? 150 : 90, BUBBLE_Y[s]);
		}
	}

	private void drawTurnButtons() {
		if (state == BIDDING) {
			for (int i = 0; i < BID_X.length; i++) {
				// The same rule as release, so only bids that can be made are shown.
				if (i == 0 || i > highestBid) {
					BaseDraw.drawBitmapRegion(images[ImageResources.idPoint], 0, i * 40, 100, 40, BID_X[i], BUTTON_Y);
					drawLabel(BID_LABELS[i], BID_X[i], BUTTON_Y, 100, 40);
				}
			}
			return;
		}
		// 不出 shows only when there is a pattern to beat.
		for (int i = lastPattern == null ? 1 : 0; i < PLAY_X.length; i++) {
			drawButton(playButtons[i], PLAY_LABELS[i], PLAY_X[i], BUTTON_Y);
		}
	}

	private void drawResult() {
		BaseDraw.drawBox(180, 66, 440, 356, -1);
		drawButton(images[ImageResources.idWordTitle], "结算", centerX - 100, 74);
		BaseDraw.setDrawColor(0xff000000);
		for (int i = 0; resultLines != null && i < resultLines.length; i++) {
			BaseDraw.drawText(resultLines[i], 196, 130 + i * BaseDraw.lineHeight);
		}
		drawButton(againButton, "再来一局", AGAIN_X, RESULT_BUTTON_Y);
		drawButton(images[BACK_IMAGE], "返回", LEAVE_X, RESULT_BUTTON_Y);
	}

	private void drawButton(Bitmap image, String label, int x, int y) {
		BaseDraw.drawBitmap(image, x, y);
		// A missing image is taken as 90 x 40 when the label is centred.
		drawLabel(label, x, y, image == null ? 90 : image.getWidth(), image == null ? 40 : image.getHeight());
	}

	private static void drawLabel(String label, int x, int y, int w, int h) {
		BaseDraw.setDrawColor(0xff000000);
		BaseDraw.drawText(label, x + (w - (int) BaseDraw.measureText(null, label)) / 2, y + (h - BaseDraw.lineHeight) / 2 + 2);
	}

	private static void drawBubble(String s, int x, int y) {
		// 8 px of padding on each side, the same +16 that callers use to place the bubble.
		int w = (int) BaseDraw.measureText(null, s) + 16;
		BaseDraw.drawNinePatch(null, x, y, w, BaseDraw.lineHeight + 6, 0xfffff4d6);
		BaseDraw.setDrawColor(0xff000000);
		BaseDraw.drawText(s, x + 8, y + 3);
	}
}
