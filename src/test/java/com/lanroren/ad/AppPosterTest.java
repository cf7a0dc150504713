package com.lanroren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.player.TestHost;
import com.game.player.gameMidlet;
import com.lanroren.ad.model.PosterInfo;
import com.lanroren.ad.poster.AppPosterManager;
import com.lanroren.ad.util.AppDownLoad;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppPosterTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The device id set next is what later appears as userid in the download query and as im
		// in the stats query.
		server = TestHost.startServer();
		TestHost.giveDeviceId();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The poster dialog's column: name, progress bar, download button. */
	private ViewGroup showPoster() throws InterruptedException {
		// The manager is kept only for its side effect: the dialog appears after posted work runs,
		// so the test lets frames pass until it exists.
		new AppPosterManager(Robolectric.buildActivity(Activity.class).setup().get(), true);
		assertTrue(TestHost.until(() -> ShadowDialog.getLatestDialog() != null, 50));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The content view's first child is the poster column: child 0 the name, 1 the progress
		// bar, 2 the button.
		ViewGroup poster = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("斗斗杀助手", ((TextView) poster.getChildAt(0)).getText().toString());
		return poster;
	}

	@Test
	public void downloadShowsProgressThenOffersTheApk() throws Exception {
		ViewGroup poster = showPoster();
		ProgressBar bar = (ProgressBar) poster.getChildAt(1);
		Button button = (Button) poster.getChildAt(2);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The click disables the button at once, before the download thread has done anything.
		assertFalse(button.isEnabled());

		assertTrue(TestHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 50));
		assertTrue(TestHost.until(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()), 50));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		File apk = new File(started.getData().getPath());
		assertEquals("standin.apk", apk.getName());
		// The saved file, the bar's maximum and its progress all equal the server's APK size, so
		// the whole body was written and reported.
		assertEquals(server.apkSize(), apk.length());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(server.apkSize(), bar.getMax());
		assertEquals(server.apkSize(), bar.getProgress());
		assertTrue(server.lastQuery(StandInServer.DOWNLOAD).contains("appid=1&userid=860000000000001"));

		// Advancing the main looper's clock by 500 ms runs the delayed work that hides the bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void failedConnectionTellsTheUserAndTheButtonWorksAgain() throws Exception {
		Button button = (Button) showPoster().getChildAt(2);
		// Binding port 0 and closing the socket at once leaves a loopback port with no listener,
		// so the connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppDownLoad.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		button.performClick();
		// Waiting for the button to be enabled again is how the test knows the failure path has
		// finished.
		assertTrue(TestHost.until(() -> button.isEnabled(), 50));
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelDuringDownloadReturnsAtOnceAndOffersNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> results = new ArrayList<>();
		// Every message AppDownLoad sends through this handler is recorded by its what code.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));
		ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		try (ServerSocket slow = new ServerSocket(0)) {
			AppDownLoad.serverUrl = "http://127.0.0.1:" + slow.getLocalPort();
			AppDownLoad download = new AppDownLoad(activity, handler, new PosterInfo(1, 1, "app", "cancel.apk"),
					bar, "1", "d", "cancel.apk", new Button(activity));
			Thread thread = new Thread(download);
			thread.start();
			try (Socket client = slow.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Reads the request headers up to the blank line so the response follows the whole
				// request.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream out = client.getOutputStream();
				// The header promises 2048 bytes but only 1024 are sent, so the download thread
				// stays blocked waiting for the rest.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
				out.write(new byte[1024]);
				out.flush();
				// half is read, the rest is still to come
				assertTrue(TestHost.until(() -> bar.getProgress() == 1024, 50));
				// cancel runs on its own thread and must return within 2 s while the download
				// thread is still blocked mid-read.
				Thread canceller = new Thread(download::cancel);
				canceller.start();
				canceller.join(2000);
				assertFalse(canceller.isAlive());
				// The remaining bytes arrive only after the cancel.
				out.write(new byte[1024]);
			}
			thread.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After the cancel no result reached the handler and no install activity was started.
		assertTrue(results.isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void statsPageIsPingedOnceAndNotAgainAfterRestart() throws Exception {
		// Cleared so the first start sends the ping.
		gameMidlet.pinged = false;
		TestHost.startGame();
		// the game reports itself online as its thread starts
		assertTrue(TestHost.until(() -> server.hits(StandInServer.STATS) == 1, 50));
		assertEquals("im=860000000000001", server.lastQuery(StandInServer.STATS));

		// a restart: the game loop ends and saves (SaveManager), the new process starts without
		// the flag and reads it back
		TestHost.stop(gameMidlet.getGameView());
		gameMidlet.pinged = false;
		TestHost.startGame();
		// Five frames give the restarted game thread time to ping again if it were going to.
		TestHost.frames(5);
		assertEquals(1, server.hits(StandInServer.STATS));
		assertTrue(gameMidlet.pinged);
		// Ends the game thread so it does not keep running into the next test.
		TestHost.stop(gameMidlet.getGameView());
	}
}
