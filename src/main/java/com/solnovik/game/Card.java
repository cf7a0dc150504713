/*
 * Holds one playing card's suit, rank and selection flag, and renders it from two sprite sheets: a
 * card sheet three card-widths wide and a glyph strip of 15 columns by two rows. Ranks above 12
 * take a whole face from column 1 or 2 of the card sheet. Lower ranks draw the blank face in
 * column 0 and overlay a rank glyph and a suit glyph. createFaceBitmap builds that face as a new
 * bitmap, while draw paints the same layout onto BaseDraw's canvas and lifts the card when it is
 * selected.
 */
package com.solnovik.game;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.calriLia.BaseDraw;

public final class Card {
	public final String suit, rankName;
	public final int rank, sortOrder;
	/**
	 * Both flags are derived once from the suit string; isRed picks the glyph row, and
	 * isHeartOrSpade picks suit glyph column 13, with any other suit using column 14.
	 */
	private final boolean isRed, isHeartOrSpade;
	/**
	 * Starts false and only setSelected changes it; draw reads it to raise the card.
	 */
	private boolean selected;

	public Card(String suit, String rankName, int rank, int sortOrder) {
		this.suit = suit;
		isRed = suit.equals("红桃") || suit.equals("方片");																			//红桃和方片
		isHeartOrSpade = suit.equals("红桃") || suit.equals("黑桃");
		this.rankName = rankName;
		this.rank = rank;
		this.sortOrder = sortOrder;
		selected = false;
	}

	public final Bitmap createFaceBitmap(Bitmap bitmap, Bitmap glyphBitmap) {									//牌的位图
		int cardWidth = bitmap.getWidth() / 3;																									//各牌的宽度
		int cardHeight = bitmap.getHeight();																										//各牌的高度
		if (rank > 12) {																													//扑克的种类
			// Rank 13 takes column 2 of the card sheet and every higher rank takes column 1.
			int column = rank != 13 ? 1 : 2;
			return BaseDraw.composeBitmap(new Bitmap[] {bitmap}, new Rect[] {new Rect(cardWidth * column, 0, cardWidth, cardHeight)}, 
					new Rect[] {new Rect(0, 0, cardWidth, cardHeight)}, new Rect(0, 0, cardWidth, cardHeight));
		} else {
			//点数图分15列，上行红色、下行黑色
			int glyphWidth = glyphBitmap.getWidth() / 15;
			int glyphHeight = glyphBitmap.getHeight() / 2;
			// Example: a black rank-5 card of suit 黑桃 takes its rank glyph from column 5 and its
			// suit glyph from column 13, both from the bottom row; the suit glyph is placed
			// glyphHeight - 8 down, so it overlaps the rank glyph by 8 pixels.
			return BaseDraw.composeBitmap(new Bitmap[] {bitmap, glyphBitmap, glyphBitmap}, 
					new Rect[] {new Rect(0, 0, cardWidth, cardHeight), new Rect(glyphWidth * rank, !isRed ? glyphHeight : 0, glyphWidth, glyphHeight), 
					new Rect(glyphWidth * (13 + (isHeartOrSpade ? 0 : 1)), !isRed ? glyphHeight : 0, glyphWidth, glyphHeight)}, new Rect[] 
							{
						new Rect(0, 0, cardWidth, cardHeight), new Rect(0, 0, glyphWidth, glyphHeight), new Rect(0, glyphHeight - 8, glyphWidth, glyphHeight)
							}, new Rect(0, 0, cardWidth, cardHeight));
		}
	}

	public final void draw(Bitmap bitmap, Bitmap glyphBitmap, int x, int y, int width, int height, int glyphOffsetX) {
		// The save and restore pair keeps the clip below from affecting later drawing.
		BaseDraw.saveCanvas();																												//保存画布
		// With height 100, a selected card is drawn 25 pixels higher, and the clip uses this
		// raised y.
		y -= !selected ? 0 : height / 4;																		//选中的牌上移
		BaseDraw.clipArea(x, y, width, height);
		if (rank > 12) {
			int column = rank != 13 ? 1 : 2;
			BaseDraw.drawBitmapRegion(bitmap, width * column, 0, width, height, x, y);
		} else {
			BaseDraw.drawBitmapRegion(bitmap, 0, 0, width, height, x, y);
			int glyphWidth = glyphBitmap.getWidth() / 15;
			int glyphHeight = glyphBitmap.getHeight() / 2;
			BaseDraw.drawBitmapRegion(glyphBitmap, glyphWidth * rank, !isRed ? glyphHeight : 0, glyphWidth, glyphHeight, x + glyphOffsetX, y);
			BaseDraw.drawBitmapRegion(glyphBitmap, glyphWidth * (13 + (isHeartOrSpade ? 0 : 1)), !isRed ? glyphHeight : 0, glyphWidth, glyphHeight, x + glyphOffsetX, y + glyphHeight - 8);
		}
		BaseDraw.restoreCanvas();																										//恢复画布
	}

	public final void setSelected(boolean flag) {
		selected = flag;
	}

	public final boolean getSelected() {
		return selected;
	}
}
