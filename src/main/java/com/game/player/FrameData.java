package com.game.player;

/**
 * Per-frame data for a SpriteAnimation; ints and box always start with four entries and rows
 * starts out null.
 */
public final class FrameData {
	public int count;
	public int[] ints;
	public int[] box;
	public int[][] rows;
	private SpriteAnimation owner;

	public FrameData(SpriteAnimation owner) {
		this.owner = owner;
		ints = new int[4];
		box = new int[4];
		rows = null;
		count = 0;
	}
}
