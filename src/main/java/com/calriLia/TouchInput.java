/*
 * Tracks one touch gesture and a virtual handle in static state shared across the game loop.
 * touchDown records the down point and sets state 1, moveCurrent and pressAt record the current
 * and press points, and endFrame advances the state once per frame, resetting every point to -1
 * when it returns to 0. The hit tests compare those points with rectangles or with frames read
 * from the DataTable built by loadFrames. handState holds the handle and is null until loadFrames
 * runs, so loadFrames must come before any method that reads it.
 */
package com.calriLia;

import android.graphics.Rect;

public final class TouchInput {
	private static int heldMask = 0;

	/**
	 * 1 after touchDown, 2 after the next endFrame, 3 after an endFrame that sees pressAt's flag,
	 * and 0 again at the endFrame after that.
	 */
	public static int state = 0;
	/**
	 * Set by touchDown and cleared by reset, and also by moveTo and endFrame while the handle is
	 * armed; isPressedIn, isDownIn, isCurIn and the frame tests return false without it.
	 */
	public static boolean active = false;
	/**
	 * Slot 0 is -1 while the handle is idle and PicX once initHandRects arms it, slot 1 is PicY,
	 * slots 2-3 are the knob position, and slots 4-5 are its start.
	 */
	public static float[] handState = null; // 手柄虚拟按钮焦点变量
	private static int prevState = 0;

	private static int filterMask = 0;
	private static int pendingMask = 0;
	private static boolean inputLocked = false;
	private static Rect[] hitRects = null; // 手柄虚拟按钮的Size
	/**
	 * -1 until touchUp picks a rect, and 0 when the knob overlaps none of rects 1 and up.
	 */
	private static int hitIndex = -1;
	private static DataTable frames;
	private static boolean moved = false;
	private static boolean pressed = false;
	private static boolean hasEvent = false;
	private static boolean mirrored;
	private static float downX = -1f, downY = -1f;
	private static float pressX = -1f, pressY = -1f;
	private static float curX = -1f, curY = -1f;

	/** Point类型上一桢触屏的位置 */
	private static float historyX[] = { -1, -1 };
	private static float historyY[] = { -1, -1 };

	/** 设置按键输入（虚拟方向键） */
	public static void setKeyState() {
		int key = 0;

		key = Math.abs(key);

		if (mirrored) {
			switch (key) {
			case 6:
				key = 2;
				break;
			case 2:
				key = 3;
				break;
			case 5:
				key = 4;
				break;
			case 1:
				key = 1;
				break;
			default:
				break;
			}
		}
		// Codes 10 and 21 fold into 6, 11 and 22 into 7, and 20 into 5 before the mask lookup.
		switch (key) {
		case 10:
		case 21:
			key = 6;
			break;

		case 11:
		case 22:
			key = 7;
			break;

		case 20:
			key = 5;
			break;

		default:
			break;
		}

		// 转换为按键位掩码
		switch (key) {
		// Each code becomes one bit, for example 4 or 54 gives 4 and 6 gives 4096; unlisted codes
		// give 0.
		case 1:
		case 50:
			key = 1;
			break;

		case 2:
		case 56:
			key = 16;
			break;

		case 3:
		case 52:
			key = 64;
			break;

		case 4:
		case 54:
			key = 4;
			break;

		case 5:
		case 53:
			key = 256;
			break;

		case 6:
			key = 4096;
			break;

		case 7:
			key = 8192;
			break;

		case 35:
			key = 512;
			break;

		case 42:
			key = 2048;
			break;

		case 48:
			key = 1024;
			break;

		case 49:
			key = 128;
			break;

		case 51:
			key = 2;
			break;

		case 55:
			key = 32;
			break;

		case 57:
			key = 8;
			break;

		default:
			key = 0;
			break;
		}

		// A key present in filterMask is cleared from heldMask, and any other key is added to
		// pendingMask, where 0 adds nothing.
		if ((filterMask & key) != 0)
			heldMask &= (key ^ 0xffffffff);
		else
			pendingMask |= key;
	}

	/**
	 * 添加手柄焦点
	 *
	 * @param curx
	 * @param cury
	 */
	public static void moveTo(float curx, float cury) {
		// While the handle is armed, the knob follows the drag from its start: a start of 100, a
		// down x of 40 and a finger at 70 give 130. Clearing active keeps the hit tests false
		// during the drag.
		if (handState[0] != -1.0F) {
			active = false;
			handState[2] = handState[4] + (curx - downX);
			handState[3] = handState[5] + (cury - downY);
		}
		// Shifts the two-point history, so slot 0 gets the previous point and slot 1 the new one.
		historyX[0] = historyX[1];
		historyY[0] = historyY[1];
		historyX[1] = curx;
		historyY[1] = cury;
	}

	/**
	 * 添加手柄碰撞Size对象，用于虚拟按钮画面检测
	 *
	 * @param PicX
	 * @param PicY
	 * @param rects
	 */
	public static void initHandRects(
			int PicX, int PicY, Rect[] rects) {
		// Only logs on null; the rects.length just below then throws.
		if (rects == null) {
			LogUtil.logError("cGame", 1140, "createHandImage's temp is null");
		}
		if (hitRects != null) {
			hitRects = null;
		}
		// Rect 0 is the knob; its left and top seed both the knob position and its start, and
		// touchUp reads its right and bottom as the knob's width and height.
		hitRects = new Rect[rects.length];
		System.arraycopy(rects, 0, hitRects, 0, rects.length);
		// Slot 0 stops being -1 here, which arms the handle for moveTo, touchUp and endFrame, and
		// once it is 0 or more touchDown ignores touches.
		handState[0] = PicX;
		handState[1] = PicY;

		handState[2] = rects[0].left;
		handState[3] = rects[0].top;

		handState[4] = rects[0].left;
		handState[5] = rects[0].top;
		hitIndex = -1;
	}

	/**
	 * Creates handState only once, idle with slot 0 at -1; a second call replaces frames but keeps
	 * the handle state.
	 */
	public static void loadFrames(String frameName) {
		frames = new DataTable(frameName);
		if (handState == null) {
			handState = new float[6];
			handState[0] = -1f;
			handState[1] = 1f;

			handState[2] = 0f;
			handState[3] = 0f;

			handState[4] = 0f;
			handState[5] = 0f;
		}
	}

	/**
	 * The left and top edges are outside and the right and bottom edges inside: with x 10 and w
	 * 20, a pressX of 10 misses and one of 30 hits.
	 */
	public static boolean isPressedIn(float x, float y, float w, float h) {
		if (!active)
			return false;
		return pressX > x && pressX <= x + w && pressY > y && pressY <= y + h;
	}

	/**
	 * Frame columns 1 to 4 give x, y, width and height, shifted by ox and oy; edges count as
	 * inside, and fid -1 always misses.
	 */
	public static boolean isDownOnFrame(int fid, int ox, int oy) {
		if (!active)
			return false;
		if (fid == -1)
			return false;
		int lx = ox + frames.getInt(fid, 1);
		int ly = oy + frames.getInt(fid, 2);
		int lw = frames.getInt(fid, 3);
		int lh = frames.getInt(fid, 4);
		if (downX < lx)
			return false;
		if (downX > lx + lw)
			return false;
		if (downY < ly)
			return false;
		if (downY > ly + lh)
			return false;
		return true;
	}

	/**
	 * Ignores active, reads right and bottom as width and height, and keeps edges outside, so
	 * Rect(10,10,20,20) spans x strictly between 10 and 30.
	 */
	public static boolean containsDown(Rect r) {
		return downX > r.left && downX < r.left + r.right &&

		downY > r.top && downY < r.top + r.bottom;
	}

	/**
	 * Type 1 is the down point, 2 the current point and 3 the press point, 4 and 5 are offsets
	 * from the down point, and any other type gives 0.
	 */
	public static float getX(int type) {
		switch (type) {
		case 1:
			return (downX);
		case 2:
			return (curX);
		case 3:
			return (pressX);
		case 4:
			return (curX - downX);
		case 5:
			return (pressX - downX);
		}
		return (0.0F);
	}

	public static float getY(int type) {
		switch (type) {
		case 1:
			return (downY);
		case 2:
			return (curY);
		case 3:
			return (pressY);
		case 4:
			return (curY - downY);
		case 5:
			return (pressY - downY);
		}

		return (0.0F);
	}

	/**
	 * 松手碰撞检测
	 */
	public static void touchUp() {
		// Runs only while the handle is armed. It tests the knob, placed at slots 2-3 with rect
		// 0's size, against rects 1 and up, adding right and bottom to left and top as sizes, and
		// keeps the first overlap. Slot 0 then goes back to -1, which disarms the handle.
		if (handState[0] != -1.0F) {

			boolean isTouch = false;
			Rect knob = new Rect((int) handState[2], (int) handState[3],
					hitRects[0].right, hitRects[0].bottom);
			for (int i = 1; i < hitRects.length; i++) {
				try {
					isTouch = (hitRects[i].top + hitRects[i].bottom >= knob.top
							&& knob.top + knob.bottom >= hitRects[i].top
							&& knob.left + knob.right >= hitRects[i].left && hitRects[i].left
							+ hitRects[i].right >= knob.left);
					if (isTouch) {
						hitIndex = i;
						break;
					}
				} catch (Exception e) {
					LogUtil.logError("BaseKey", 367, "TouchUp()碰撞框出现Null");
				}
			}
			if (hitIndex < 0)
				hitIndex = 0;

			handState[0] = -1.0F;
		}
	}

	/**
	 * Ignored while the handle is armed with slot 0 at 0 or more, and while a touch is already
	 * active, so the first down point of a gesture is kept.
	 */
	public static void touchDown(float downX, float downY) {
		if (handState[0] >= 0.0F)
			return;

		if (!TouchInput.active) {
			TouchInput.state = 1;
			TouchInput.active = true;
			// The parameters shadow the fields, so the class name is needed to write them.
			TouchInput.downX = downX;
			TouchInput.downY = downY;
		}
	}

	public static boolean isDownIn(float x, float y, float w, float h) {
		if (!active)
			return false;
		if (downX < x)
			return false;
		if (downX > x + w)
			return false;
		if (downY < y)
			return false;
		if (downY > y + h)
			return false;
		return true;
	}

	public static boolean isCurOnFrame(int fid, int ox, int oy) {
		if (!active)
			return false;
		if (fid == -1)
			return false;
		int lx = ox + frames.getInt(fid, 1);
		int ly = oy + frames.getInt(fid, 2);
		int lw = frames.getInt(fid, 3);
		int lh = frames.getInt(fid, 4);
		if (curX < lx)
			return false;
		if (curX > lx + lw)
			return false;
		if (curY < ly)
			return false;
		if (curY > ly + lh)
			return false;
		return true;
	}

	/**
	 * The Rect's right and bottom hold the frame's width and height, not its far edges.
	 */
	public static Rect getFrameRect(int fid) {
		return new Rect(frames.getInt(fid, 1), frames.getInt(fid, 2),
				frames.getInt(fid, 3), frames.getInt(fid, 4));
	}

	/**
	 * A pending press moves the state to 3 even when the switch just set it to 2, so the next
	 * frame resets every point. While the handle is armed, active is cleared each frame; otherwise
	 * hasEvent is cleared.
	 */
	public static void endFrame() {
		switch (state) {
		case 1:
			state = 2;
			break;
		case 3:
			state = 0;
			downX = -1f;
			downY = -1f;
			pressX = -1f;
			pressY = -1f;
			curX = -1f;
			curY = -1f;
			break;
		}
		if (pressed) {
			moved = false;
			pressed = false;
			state = 3;
		}
		if (handState[0] != -1.0F) {
			active = false;

		} else
			hasEvent = false;
	}

	/**
	 * Keeps the first press point until endFrame clears the flag, so later calls in the same frame
	 * are ignored.
	 */
	public static void pressAt(float x, float y) {
		if (!pressed) {
			pressed = true;
			pressX = x;
			pressY = y;
		}
	}

	public static boolean isCurIn(float x, float y, float w, float h) {
		if (!active)
			return false;
		if (curX < x)
			return false;
		if (curX > x + w)
			return false;
		if (curY < y)
			return false;
		if (curY > y + h)
			return false;
		return true;
	}

	/**
	 * Returns -1 while the handle is still armed, and after touchUp the index it chose.
	 */
	public static int getHitIndex() {
		if (handState[0] != -1.0F)
			return -1;
		else
			return hitIndex;
	}

	/**
	 * Updates the current point on every call, with no check of active.
	 */
	public static void moveCurrent(float x, float y) {
		moved = true;
		curX = x;
		curY = y;
	}

	public static boolean isDownFrame(int fid) {
		return isDownOnFrame(fid, 0, 0);
	}

	/**
	 * 清除手柄Hold住的固定按键位置的信息(回到原来的位置)
	 */
	public static void clearHold() {
		// Disarms the handle without touchUp, so hitIndex keeps its earlier value.
		handState[0] = -1.0F;
	}

	public static boolean isCurFrame(int fid) {
		return isCurOnFrame(fid, 0, 0);
	}

	/**
	 * Clears the touch but leaves handState, hitIndex and hasEvent as they are.
	 */
	public static void reset() {
		active = false;
		moved = false;
		pressed = false;
		state = 0;
		downX = -1f;
		downY = -1f;
		pressX = -1f;
		pressY = -1f;
		curX = -1f;
		curY = -1f;
	}

	/**
	 * pressed lasts until the next endFrame, so this can be true while active is false.
	 */
	public static boolean isActive() {
		return (active || pressed);
	}

	public static boolean hasEventPending() {
		return hasEvent;
	}
}
