/*
 * Queues on-screen messages that the game loop draws one at a time. The static pending Vector
 * holds them, and only its first element is drawn or handled. draw animates a slide open and
 * closed using timer, speed, slideOffset and delayFrames. close resets that animation and removes
 * the head of the queue. Type 1 is a confirm panel on GameScreen.skillBack with two corner buttons
 * that checkButtonTouch tests.
 */
package com.game.player;

import android.graphics.Rect;

import com.calriLia.BaseDraw;
import com.calriLia.ScrollingText;
import com.calriLia.TouchInput;

import java.util.Vector;

public final class MessageDialog {
    String title;
    /**
     * Current drawn height in pixels, clamped to between 1 and dialogHeight after each step.
     */
    int slideOffset;
 	int cursor;
 	/**
 	 * Divisor for each slide step. It doubles every frame up to 32, so each step shrinks.
 	 */
 	int speed;
 	/**
 	 * A value of -1 means stay open: the slide-in still uses 40 frames, but the slide-out branch
 	 * is skipped.
 	 */
 	int delayFrames;
    int type;
    String[] lines;
 	/**
 	 * FIFO queue shared by all dialogs; index 0 is the one on screen.
 	 */
 	static Vector pending = new Vector();
 	private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int timer;
    int selectedIndex = -1;
    public int[] colors = null;

	public int touchResult = 0;

	// 1 = left button touched, 2 = right button touched, 0 = none
	public final int checkButtonTouch() {
		// skillBack is centred on screen, and each button is a 60x60 square in one of its bottom
		// corners. With an 800x480 screen and a 400x300 image, x0=200 and y0=90, the left square
		// starts at (200,330) and the right at (540,330). Clearing active afterwards consumes the
		// touch.
		touchResult = 0;
		if (!TouchInput.active) {
			touchResult = 0;
		};
		int x0 = (BaseDraw.screenWidth - GameScreen.skillBack.getWidth()) >> 1;
		int y0 = (BaseDraw.screenHeight - GameScreen.skillBack.getHeight()) >> 1;
		if (TouchInput.isDownIn(x0, y0 + GameScreen.skillBack.getHeight() - 60, 60.0F, 60.0F)) { 
			touchResult = 1;
		} else if (TouchInput.isDownIn(x0 + GameScreen.skillBack.getWidth() - 60, y0 + GameScreen.skillBack.getHeight() - 60, 60.0F, 60.0F)) {
			touchResult = 2;
		};
		TouchInput.active = false;
		return touchResult;
	}

	public final void draw() {
		switch (type) {
		case 0:
			if (pending.size() > 0) {
				int delay = delayFrames;
				int delayRaw = delayFrames;
				if (delay == -1) { delay = 40; }
				dialogWidth = BaseDraw.screenWidth / 3;
				dialogHeight = (lines.length + 3) * BaseDraw.lineHeight;
				if (dialogWidth > BaseDraw.screenWidth) { dialogWidth = BaseDraw.screenWidth; }
				if (dialogHeight > BaseDraw.screenHeight) { dialogHeight = BaseDraw.screenHeight; }
				dialogX = (BaseDraw.screenWidth - dialogWidth) / 2;
				dialogY = BaseDraw.screenHeight / 2;
				// With two lines, a lineHeight of 20 and speed 2, dialogHeight is 100 and
				// slideOffset grows 50, 75, 87, 93, 96, then adds 3 per frame until it is clamped
				// at 100.
				if (timer < delay) {
					slideOffset += dialogHeight / speed;
				} else if (delayRaw != -1) {
					// Speed is reset to 2 when the delay is reached, so the close starts with a
					// large step. From 100 it goes 50, 25, 13, 7, 4, 1, then -2. That last value
					// closes the dialog before the clamp can raise it back to 1.
					if (timer == delay) { speed = 2; }
					slideOffset -= dialogHeight / speed;
					if (timer > delay && slideOffset <= 0) { close(); break; }
				}
				speed <<= 1;
				if (speed >= 32) { speed = 32; }
				if (slideOffset >= dialogHeight) { slideOffset = dialogHeight; }
				if (slideOffset <= 1) { slideOffset = 1; }
				// Halving and doubling keeps the box height even, so the box stays centred on
				// dialogY.
				BaseDraw.drawBox(dialogX, dialogY - slideOffset / 2, dialogWidth, (slideOffset / 2) * 2, -1);
				int textWidth0 = (int)ScrollingText.measureText(lines[0]);
				int totalHeight = lines.length * BaseDraw.lineHeight;
				int textX = dialogX + (dialogWidth - textWidth0) / 2;
				int textY = dialogY - slideOffset / 2 + ((slideOffset / 2) * 2 - totalHeight) / 2 - BaseDraw.lineHeight / 4;
				BaseDraw.setDrawColor(0xff000000);
				// Lines that would pass the box bottom minus 7 pixels are skipped, so text appears
				// only as the box opens.
				for (int i = 0; i < lines.length && textY + 5 + BaseDraw.lineHeight * i + BaseDraw.lineHeight <= dialogY - slideOffset / 2 + (slideOffset / 2) * 2 - 7; i++) {
					BaseDraw.drawText(lines[i], textX, textY + 5 + BaseDraw.lineHeight * i);
				}
				timer++;
			}
			break;
		case 1:
			if (pending.size() > 0) {
				int delay = delayFrames;
				int delayRaw = delayFrames;
				if (delay == -1) { delay = 40; }
				// Adding three character widths and then clamping always gives the full screen
				// width. No branch in this case calls close.
				dialogWidth = BaseDraw.screenWidth + BaseDraw.charWidth * 3;
				dialogHeight = (lines.length + 1) * BaseDraw.lineHeight;
				if (dialogWidth > BaseDraw.screenWidth) { dialogWidth = BaseDraw.screenWidth; }
				if (dialogHeight > BaseDraw.screenHeight) { dialogHeight = BaseDraw.screenHeight; }
				dialogX = (BaseDraw.screenWidth - dialogWidth) / 2;
				dialogY = BaseDraw.screenHeight / 2;
				if (timer < delay) {
					slideOffset += dialogHeight / speed;
				} else if (delayRaw != -1) {
					if (timer == delay) { speed = 2; }
					slideOffset -= dialogHeight / speed;
				}
				speed <<= 1;
				if (speed >= 32) { speed = 32; }
				if (slideOffset >= dialogHeight) { slideOffset = dialogHeight; }
				if (slideOffset <= 1) { slideOffset = 1; }
				int x0 = (BaseDraw.screenWidth - GameScreen.skillBack.getWidth()) >> 1;
				int y0 = (BaseDraw.screenHeight - GameScreen.skillBack.getHeight()) >> 1;
				BaseDraw.drawBitmapRect(GameScreen.skillBack, new Rect(0, 0, GameScreen.skillBack.getWidth(), GameScreen.skillBack.getHeight()), new Rect(x0, y0, GameScreen.skillBack.getWidth(), GameScreen.skillBack.getHeight()));
				BaseDraw.setDrawColor(0xff000000);
				for (int i = 0; i < lines.length; i++) {
					int lineWidth = (int)ScrollingText.measureText(lines[i]);
					BaseDraw.drawText(lines[i], ((GameScreen.skillBack.getWidth() - lineWidth) >> 1) + x0, y0 + 20 + BaseDraw.lineHeight * i);
				}
				// The two labels sit near the bottom corners of skillBack, over the squares that
				// checkButtonTouch tests.
				BaseDraw.drawText("确定", x0 + 20, y0 - BaseDraw.lineHeight * 2 + GameScreen.skillBack.getHeight() + 6);
				BaseDraw.drawText("返回", x0 + GameScreen.skillBack.getWidth() - (int)ScrollingText.measureText("返回") - 20, y0 - BaseDraw.lineHeight * 2 + GameScreen.skillBack.getHeight() + 6);
			}
			break;
		case 2:
			if (pending.size() > 0) {
				int delay = delayFrames;
				int delayRaw = delayFrames;
				if (delay == -1) { delay = 40; }
				dialogWidth = BaseDraw.screenWidth / 3;
				dialogHeight = (lines.length + 3) * BaseDraw.lineHeight;
				if (dialogWidth > BaseDraw.screenWidth) { dialogWidth = BaseDraw.screenWidth; }
				if (dialogHeight > BaseDraw.screenHeight) { dialogHeight = BaseDraw.screenHeight; }
				dialogX = (BaseDraw.screenWidth - dialogWidth) / 2;
				dialogY = BaseDraw.screenHeight / 2;
				if (timer < delay) {
					slideOffset += dialogHeight / speed;
				} else if (delayRaw != -1 && gameMidlet.enabledFlags[7]) {
					if (timer == delay) { speed = 2; }
					slideOffset -= dialogHeight / speed;
					if (timer > delay && slideOffset <= 0) { close(); break; }
				}
				speed <<= 1;
				if (speed >= 32) { speed = 32; }
				if (slideOffset >= dialogHeight) { slideOffset = dialogHeight; }
				if (slideOffset <= 1) { slideOffset = 1; }
				BaseDraw.drawResultPanel(dialogX, dialogY - slideOffset / 2, dialogWidth, (slideOffset / 2) * 2, selectedIndex, null);
				// Until flag 7 is set, showMessage is called each frame with first8; a true result
				// clears messageBox and sets the flag.
				if (!gameMidlet.enabledFlags[7]) {
					if (gameMidlet.showMessage(R.string.first8, true)) {
						gameMidlet.messageBox = null;
						gameMidlet.enabledFlags[7] = true;
					}
				}
				timer++;
			}
			break;
		}
	}

	/**
	 * Assumes this dialog is the queue head, and removes element 0. Types 0 and 2 set
	 * GameScreen.scriptState to 2 when the queue empties; type 1 does not.
	 */
	public final void close() {
		timer = 0;
		speed = 2;
		slideOffset = 0;
		lines = null;
		title = null;
		switch (type) {
		case 0:
		case 2:
			pending.removeElementAt(0);
			if (pending.size() == 0) { GameScreen.scriptState = 2; }
			break;
		case 1:
			pending.removeElementAt(0);
			break;
		}
	}
}
