/*
 * Tracks one player's level, experience and rank. Added experience turns into levels, each costing
 * 4*level+2, up to level 60. Rank is the highest index from 9 down whose threshold from
 * resourceHolder the level reaches. The unlocked flag comes from Player.readField(playerId, 7).
 */
package com.game.player;

import com.drasaNo.gameMidletUtil;

public final class PlayerProgress {
	private int playerId;
	private boolean unlocked = false;
	private int exp;
	private int rank;
	private int level = 0;
	public int gearId = -1;
	public int gearLevel = 1;
	public int secondGearId = -1;
	public int secondGearLevel = 1;

	public PlayerProgress(int playerId) {
		this.playerId = playerId;
		unlocked = Player.readField(playerId, 7) > 0;
		// At level 0 with 0 exp, addExp(0) gains nothing. setLevel(0) computes a rank that the
		// next line replaces with -1.
		addExp(0);
		setLevel(0);
		rank = -1;
		gearId = -1;
		secondGearId = -1;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
		// Scans from 9 down, so the highest reached threshold wins; if none is reached, rank keeps
		// its old value.
		for (int i = 9; i >= 0; i--) {
			int threshold = gameMidletUtil.resourceHolder.getInt(i, 3);
			if (this.level >= threshold) {
				rank = i;
				break;
			}
		}
	}

	public final int getExp() { return exp; }
	public final void setExp(int exp) { this.exp = exp; }
	public final void setRank(int rank) { this.rank = rank; }
	public final int getRank() { return rank; }

	// returns the number of levels gained, capped at level 60
	public final int addExp(int exp) {
		int leveledUp = 0;
		this.exp += exp;
		// From level 0 with 0 exp, addExp(7) spends 2 to reach level 1 and leaves 5, which is less
		// than the 6 needed next, so it returns 1. At level 60 the loop stops and exp keeps
		// accumulating.
		while (this.exp >= expForNextLevel() && level < 60) {
			this.exp -= expForNextLevel();
			setLevel(level + 1);
			leveledUp++;
		}
		return leveledUp;
	}

	public final int expForNextLevel() {
		return (level * 4) + 2;
	}

	public final int expRemaining() {
		return expForNextLevel() - exp;
	}
}
