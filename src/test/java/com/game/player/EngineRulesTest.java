package com.game.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calriLia.BaseDraw;
import com.calriLia.BaseMusicService;
import com.calriLia.DataTable;
import com.calriLia.SaveManager;
import com.calriLia.ScrollPanel;
import com.calriLia.ScrollingText;
import com.calriLia.SoundManager;
import com.calriLia.TouchInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables, sprites, touch state, the message queue, drawing, saves and sound, from the shipped
 * assets. The hub is created without a surface: no game thread shares the static touch and
 * dialog state.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	@Before
	public void createHub() {
		TestHost.createHub();
		// as the host's surface gives: a Canvas that records, with no bitmap behind it
		BaseDraw.setCanvas(new Canvas());
	}

	@Test
	public void dataTablesReadIntsByRowAndTextsByColumn() {
		DataTable role = new DataTable("/role"), talk = new DataTable("/talk");
		DataTable achievement = new DataTable("/achievement"), touch = new DataTable("/touch");
		// The text columns are read by column, then row.
		assertEquals(3, role.getInt(3, 8));
		assertEquals("赵云", role.getString(0, 3));
		assertEquals("常胜将军", role.getString(1, 3));
		// four text columns; the last of the last row
		assertEquals("年轻人还嫩得很", talk.getString(3, 14));
		assertEquals("奖励：金币400", achievement.getString(2, 49));
		assertEquals(60, achievement.getInt(9, 3));
		assertEquals(640, touch.getInt(6, 1));
		// no text columns, or outside them
		assertNull(touch.getString(0, 0));
		// Column 4 is one past the four text columns, and row 15 one past the last row, 14.
		assertNull(talk.getString(4, 0));
		assertNull(talk.getString(0, 15));
	}

	@Test
	public void spritesPlayOnceAndHoldOrLoopBack() {
		SpriteAnimation teaching = new SpriteAnimation();
		teaching.loadFromStream("/teaching.png", "/teaching.act");
		// -240,-70 is half of 480,140, so this box is centred on the sprite's anchor.
		assertArrayEquals(new int[] { -240, -70, 480, 140 }, teaching.getBox((byte) 0, (byte) 6));
		assertArrayEquals(new int[4], teaching.getBox((byte) 0, (byte) 7));
		teaching.setAction(0);
		for (int i = 0; i < 6; i++)
			teaching.update(400, 240, false);
		assertFalse(teaching.finished);
		// Only the eighth update ends the action. With false it holds on its last frame and does
		// not loop.
		teaching.update(400, 240, false);
		teaching.update(400, 240, false);
		assertTrue(teaching.finished);
		assertTrue(teaching.isLastFrame());

		// an expression (4 frames an action) loops when drawn at a seat
		SpriteAnimation face = new SpriteAnimation();
		face.loadFromStream("/expression_2.png", "/expression_left_2.act");
		face.setAction(3);
		for (int i = 0; i < 3; i++)
			face.update(100, 100, true);
		assertTrue(face.isLastFrame());
		// The fourth update wraps to the first frame and keeps the action. With true, finished is
		// never set.
		face.update(100, 100, true);
		assertFalse(face.isLastFrame());
		assertEquals(3, face.currentAction);
		assertFalse(face.finished);
	}

	@Test
	public void touchGoesDownHeldReleasedAndClearedFrameByFrame() {
		TouchInput.reset();
		TouchInput.clearHold();
		TouchInput.touchDown(600, 60);
		// only the first finger down counts
		TouchInput.touchDown(10, 10);
		// The states go 1 down, 2 held, 3 released, 0 cleared, one step for each endFrame.
		assertEquals(1, TouchInput.state);
		// touch frame 0 is 540,40 220x56; frame 1 lies below it
		assertTrue(TouchInput.isDownFrame(0));
		assertFalse(TouchInput.isDownFrame(1));
		// isDownIn counts its edges: a zero-size area at the touch point still matches, unlike
		// containsDown below.
		assertTrue(TouchInput.isDownIn(600, 60, 0, 0));
		// a Rect's right and bottom are its width and height here, and its edges are out
		assertTrue(TouchInput.containsDown(new Rect(590, 50, 20, 20)));
		assertFalse(TouchInput.containsDown(new Rect(600, 60, 20, 20)));
		TouchInput.endFrame();
		assertEquals(2, TouchInput.state);
		TouchInput.moveCurrent(620, 70);
		// 620 minus the 600 where the touch went down is 20.
		assertEquals(20f, TouchInput.getX(4), 0f);
		TouchInput.pressAt(630, 80);
		TouchInput.endFrame();
		assertEquals(3, TouchInput.state);
		// 630 minus 600.
		assertEquals(30f, TouchInput.getX(5), 0f);
		assertTrue(TouchInput.isPressedIn(620, 70, 20, 20));
		TouchInput.endFrame();
		assertEquals(0, TouchInput.state);
		// Once cleared, these read -1.
		assertEquals(-1f, TouchInput.getX(1), 0f);
		assertEquals(-1f, TouchInput.getX(3), 0f);
		TouchInput.reset();
	}

	@Test
	public void messagesCloseInTurnAndTheLastSetsTheScriptState() {
		// The script state is static, so it is reset here before the queue sets it.
		GameScreen.scriptState = 0;
		GameScreen.addMessage(-1, "甲", 2, 0, null);
		GameScreen.addMessage(-1, "乙", 20, 1, null);
		GameScreen.addMessage(-1, "丙", -1, 0, null);
		MessageDialog first = (MessageDialog) MessageDialog.pending.get(0);
		// slides in for its 2 frames, out again, and leaves the queue
		for (int i = 0; i < 30 && MessageDialog.pending.get(0) == first; i++)
			first.draw();
		assertEquals(2, MessageDialog.pending.size());
		assertEquals(0, GameScreen.scriptState);
		// the confirm box goes when it is answered
		((MessageDialog) MessageDialog.pending.get(0)).close();
		MessageDialog last = (MessageDialog) MessageDialog.pending.get(0);
		// no delay: it stays until touched
		for (int i = 0; i < 60; i++)
			last.draw();
		assertSame(last, MessageDialog.pending.get(0));
		last.close();
		assertTrue(MessageDialog.pending.isEmpty());
		assertEquals(2, GameScreen.scriptState);
	}

	@Test
	public void aHalfAlphaColourANarrowPanelAndShortTextAfterLongTextDrawInPlace() {
		// the host's Paint keeps its alpha apart from its colour: a half-transparent colour leaves
		// it as the colour gives it, not forced to 255
		BaseDraw.paint.setAlpha(0x80);
		BaseDraw.setDrawColor(0x80ff0000);
		assertEquals(0x80, BaseDraw.paint.getAlpha());
		// two 50 px items in a 300 px panel at x 100 stay at its left edge, frame after frame
		List<Integer> firstItemX = new ArrayList<Integer>();
		ScrollPanel panel = new ScrollPanel(gameMidlet.instance, 2) {
			@Override
			public void drawItem(int index, int x, int y, Canvas g) {
				if (index == 0)
					firstItemX.add(x);
			}
		};
		panel.setBounds(100, 50, 300, 80, 50, 80);
		panel.draw(BaseDraw.canvas);
		panel.draw(BaseDraw.canvas);
		assertEquals(Arrays.asList(100, 100), firstItemX);
		// one short line where three lines were is centred in its 100 px high box
		ScrollingText box = new ScrollingText();
		box.setMultiLineText("甲\n乙\n丙", 0, 0, 300, 100, 0);
		box.setSingleLineText("短", 0, 0, 300, 100);
		box.draw();
		ShadowCanvas canvas = shadowOf(BaseDraw.canvas);
		// With a line height of 24, for example, this is 38 + 24 - 8 = 54.
		assertEquals((100 - BaseDraw.lineHeight) / 2 + BaseDraw.lineHeight - 8,
				canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1).y, 0f);
	}

	@Test
	public void aSaveThatFailsKeepsThePreviousSave() {
		SaveManager.save(GameScreen.heroes[0]);
		File file = gameMidlet.instance.getFileStreamPath("morbe_ddz_001");
		// The length of the good save, compared after the failed one.
		long length = file.length();
		// no hero yet: the player's part of the save throws
		SaveManager.save(null);
		// The file is left as it was, not cut short by the failed write.
		assertEquals(length, file.length());
		assertTrue(SaveManager.load(GameScreen.heroes[0]));
	}

	@Test
	public void theSoundServiceOutlivesAFailedTrackAndARestartAndEffectsFollowTheirVolume() {
		BaseMusicService service = Robolectric.buildService(BaseMusicService.class).create().get();
		AudioManager audio = (AudioManager) gameMidlet.instance.getSystemService(Context.AUDIO_SERVICE);
		// Recorded to show the service touches only the music stream.
		int alarm = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		// the hub's track (the host's MediaPlayer.create gives no player), asked for again
		BaseMusicService.load(gameMidlet.instance, 0, R.raw.bk, -1);
		// the effect's volume: 3 of the music stream's 15 steps
		BaseMusicService.load(gameMidlet.instance, 1, R.raw.chengjiu, 0);
		BaseMusicService.setVolume(gameMidlet.instance, 1, 3);
		Intent started;
		// The service is not started on its own here, so each intent it was asked to start is
		// handed to it in turn.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.onStartCommand(started, 0, 1);
		// restarted after its process died
		service.onStartCommand(null, 0, 2);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(alarm, audio.getStreamVolume(AudioManager.STREAM_ALARM));

		SoundManager sounds = new SoundManager(gameMidlet.instance);
		sounds.load(R.raw.chengjiu);
		sounds.play(R.raw.chengjiu);
		// The pool is a private field, so it is read by reflection.
		SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
		// 3 / 15 = 0.2, from the effect's volume set above.
		assertEquals(0.2f, shadowOf(pool).getResourcePlaybacks(R.raw.chengjiu).get(0).leftVolume, 0.001f);
	}
}
