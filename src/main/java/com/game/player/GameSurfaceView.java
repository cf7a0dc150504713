/*
 * Runs a game loop on its own thread and draws each frame to the surface. surfaceCreated starts
 * the thread once. run calls onStart, then loops while running: it paces frames at least 100 ms
 * apart, calls tick, locks the surface canvas and hands it to BaseDraw, renders, and overlays the
 * first queued MessageDialog. It then sends the TouchInput state to onPress, onDrag or onRelease.
 * onTouch writes raw touch events into the static TouchInput, and the loop reads them on its next
 * frame. Subclasses supply the lifecycle, render, dialog and touch hooks.
 */
package com.game.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calriLia.BaseDraw;
import com.calriLia.LogUtil;
import com.calriLia.TouchInput;

public abstract class GameSurfaceView
		extends SurfaceView
		implements GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener, Runnable {
	private SurfaceHolder surfaceHolder;
	private Context context = null;
	private Vibrator vibrator = null;
	private Canvas canvas = null;
	/**
	 * When true, onTouch passes events to SurfaceView's own touch handling and leaves TouchInput
	 * untouched.
	 */
	private boolean forwardTouch = false;

	/**
	 * Offscreen ARGB_8888 bitmap sized to BaseDraw's screen dimensions, wrapped by backCanvas.
	 */
	private Bitmap backBuffer = null;
	private Canvas backCanvas = null;

	/**
	 * run exits its loop once running is false; while paused it only yields and does no tick or
	 * drawing.
	 */
	protected boolean running = false;
	protected boolean paused = false;
	public static boolean vibrateEnabled = false;

	public Thread gameThread = null;
	/**
	 * Static, so the count is shared by every instance; it rises by one after each tick.
	 */
	static long frameCount = 0L;

	public boolean onDown(MotionEvent event) { return false; }

	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		return false;
	}

	public void onIdle() {}

	public abstract void onStart();
	public abstract void tick();
	public abstract void render();
	public abstract boolean handleDialog(MessageDialog dialog);
	public abstract void onStop();
	public abstract void onRelease(float x, float y);
	public abstract void onDrag(float x, float y);
	public abstract void onPress(float x, float y);

	/**
	 * While any dialog is queued, keys return false and are not consumed. Back is always consumed
	 * otherwise, even when the exit dialog is not shown because the game is paused or stopped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (MessageDialog.pending == null || MessageDialog.pending.isEmpty()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (running && !paused && gameMidlet.instance != null) {
					gameMidlet.instance.showExitDialog();
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (MessageDialog.pending != null && !MessageDialog.pending.isEmpty()) {
			return false;
		}
		TouchInput.setKeyState();
		return super.onKeyUp(keyCode, event);
	}

	public void onLongPress(MotionEvent event) {}

	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent event) {}

	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Each event first updates the tracked position. Down, move and up then map to TouchInput
	 * calls, and the run loop acts on them later. Every TouchInput path returns false.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (forwardTouch) {
			return super.onTouchEvent(event);
		}
		TouchInput.moveTo(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			TouchInput.touchDown(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			TouchInput.moveCurrent(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			TouchInput.pressAt(event.getX(), event.getY());
			break;
		default:
			return false;
		}
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The thread is only created while gameThread is null, so a recreated surface does not start a
	 * second loop.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		paused = false;
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public GameSurfaceView(Context context) {
		super(context);
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// gameThread and backBuffer start out null, so the bitmap is always allocated here.
		if (backBuffer == null) {
			backBuffer = Bitmap.createBitmap(
					BaseDraw.screenWidth, BaseDraw.screenHeight,
					Bitmap.Config.ARGB_8888);
		}
		backCanvas = new Canvas();
		backCanvas.setBitmap(backBuffer);
		setKeepScreenOn(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		forwardTouch = false;
	}

	public void run() {
		onStart();
		TouchInput.reset();
		long lastTime = 0L;
		while (running) {
			if (paused) { Thread.yield(); continue; }
			// The mask keeps the low four bits, so System.gc runs on frames 0, 16, 32 and so on.
			if ((frameCount & 0xF) == 0L) { System.gc(); }
			Thread.yield();
			// wait until at least 100 ms have passed since the last frame
			while (System.currentTimeMillis() >= lastTime && System.currentTimeMillis() < lastTime + 100L) {
				Thread.yield();
			}
			lastTime = System.currentTimeMillis();
			tick();
			frameCount += 1L;
			try {
				// If lockCanvas returns null, nothing is drawn this frame, but touch dispatch and
				// endFrame still run.
				canvas = surfaceHolder.lockCanvas(null);
				if (canvas != null) { BaseDraw.setCanvas(canvas); }
				if (canvas != null) {
					canvas.clipRect(0, 0, BaseDraw.screenWidth, BaseDraw.screenHeight);
					boolean handled = false;
					MessageDialog pending = null;
					// Only the head of the queue is handled. A type 1 dialog with a button touched
					// goes to handleDialog, and a true result skips render for this frame. A type
					// 0 dialog, or a type 2 once enabledFlags[7] is set, closes on any touch.
					if (MessageDialog.pending != null && !MessageDialog.pending.isEmpty()) {
						pending = (MessageDialog)MessageDialog.pending.firstElement();
						if (pending.type == 1 && pending.checkButtonTouch() > 0) {
							handled = handleDialog(pending);
						} else if ((pending.type == 0 || pending.type == 2 && gameMidlet.enabledFlags[7]) && TouchInput.active) {
							pending.close();
							pending.lines = null;
							TouchInput.reset();
							handled = false;
						} else {
							handled = false;
						}
						// Null lines mark a dialog closed this frame, so it is not drawn.
						if (pending.lines == null) {
							pending = null;
						}
					}
					if (!handled) {
						if (BaseDraw.canvas != null && running) {
							render();
							if (pending != null) {
								pending.draw();
								// A touch on a type 2 dialog closes it. If flag 7 is still clear,
								// the pending messageBox is drawn once, then the box is dropped
								// and the flag is set.
								if (pending.type == 2 && TouchInput.active) {
									if (!gameMidlet.enabledFlags[7]) {
										if (gameMidlet.messageBox != null) {
											gameMidlet.messageBox.draw();
										}
										gameMidlet.messageBox = null;
										gameMidlet.enabledFlags[7] = true;
									}
									pending.close();
									TouchInput.reset();
								} else if (pending.type == 0) {
									if (TouchInput.active) {
										pending.close();
									}
								}
							}
						}
					}
				}
				// State 1 is a press, 2 a drag and 3 a release. The coordinate index matches the
				// state. A release calls touchUp before onRelease and then clears active, so the
				// touch is delivered once.
				switch (TouchInput.state) {
				case 1:
					onPress(TouchInput.getX(1), TouchInput.getY(1));
					break;
				case 2:
					onDrag(TouchInput.getX(2), TouchInput.getY(2));
					break;
				case 3:
					TouchInput.touchUp();
					onRelease(TouchInput.getX(3), TouchInput.getY(3));
					TouchInput.active = false;
					break;
				}
			} catch (Exception e) {
				// Any exception is logged and the loop continues with the next frame.
				LogUtil.logError("*****runGame*****", 152, "Error=" + e.toString());
			} finally {
				// These steps run even after an exception, so TouchInput always ends the frame and
				// a locked canvas is always posted back.
				TouchInput.endFrame();
				if (canvas != null) { surfaceHolder.unlockCanvasAndPost(canvas); }
				canvas = null;
			}
		}
		canvas = null;
		// Once running turns false, touch state is cleared before onStop.
		TouchInput.reset();
		onStop();
	}
}
