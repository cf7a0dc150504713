package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.player.TestHost;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.xml.parsers.SAXParserFactory;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestHost.startServer();
		// The cached ad is static, so it is cleared to make each test fetch its first ad.
		AdView.cachedAd = null;
		TestHost.giveDeviceId();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AdLayout showBanner() throws InterruptedException {
		AdView view = new AdView(activity, Color.GRAY, Color.BLACK);
		// The view gets its one child only once the ad has loaded, so frames pass until then.
		assertTrue(TestHost.until(() -> view.getChildCount() == 1, 50));
		return (AdLayout) view.getChildAt(0);
	}

	@Test
	public void bannerShowsTheServersAdThenTheNext() throws Exception {
		AdLayout banner = showBanner();
		ImageAdView image = (ImageAdView) banner.getChildAt(0);
		assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());
		TextView text = (TextView) ((TextAdView) banner.getChildAt(1)).getChildAt(0);
		assertEquals("Stand-in ad 1", text.getText().toString());
		assertEquals(Color.YELLOW, text.getCurrentTextColor());
		assertEquals(1, server.hits(StandInServer.AD_IMAGE));

		AdView view = (AdView) banner.getParent();
		// Advancing the looper clock by the server's show time runs the delayed switch to the next
		// ad, which adds a second child and requests ad 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StandInServer.SHOW_TIME));
		assertTrue(TestHost.until(() -> view.getChildCount() == 2, 50));
		assertEquals(2, server.hits(StandInServer.AD));
		assertEquals(2, AdView.cachedAd.getAdInfo().getAdId());
	}

	@Test
	public void clickOpensTheActionPaysTheFeeAndCountsOnce() throws Exception {
		AdLayout banner = showBanner();
		banner.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The landing address is built from the server URL and the ad id.
		assertEquals(AdConfig.serverUrl + "/land?adid=1", intent.getDataString());
		assertTrue(TestHost.until(() -> server.hits(StandInServer.FEE) == 1 && server.hits(StandInServer.CLICK) == 1, 50));
		assertEquals("adid=1&key=b5e35e687006c50b0faf418dd5894c58",
				server.lastQuery(StandInServer.FEE));

		// A second click on the same ad is reported as a fee again but not as a second click.
		banner.getChildAt(0).performClick();
		assertTrue(TestHost.until(() -> server.hits(StandInServer.FEE) == 2, 50));
		// Gives a late click report time to reach the server before the count is checked.
		Thread.sleep(200);
		assertEquals(1, server.hits(StandInServer.CLICK));
	}

	@Test
	public void indentedAdHeadIsRead() throws Exception {
		// The whitespace between the elements must not keep the head's id and show time from being
		// read.
		String xml = "<ad>\n  <adhead>\n    <adid>7</adid>\n    <showtime>5</showtime>\n  </adhead>\n</ad>\n";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		AdXmlHandler head = new AdXmlHandler();
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), head);
		assertEquals(7, head.getAdData().getAdId());
		assertEquals(5, head.getAdData().getShowTime());
	}

	@Test
	public void unreachableServerLeavesNoBanner() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			AdConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		AdView view = new AdView(activity, Color.GRAY, Color.BLACK);
		// Ten idle passes 50 ms apart give the failed request time to end; the view is still
		// without a banner afterwards.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, view.getChildCount());
	}
}
