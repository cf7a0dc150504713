/*
 * StandInServer: a plain stand-in for the ad network, the app poster service and the stats
 * page that the game talks to. Those services are not rebuilt; this only answers, on 127.0.0.1
 * alone, what the app asks of them, so that tests and the start example run without a network.
 * Point com.selrafen.AdConfig.serverUrl, com.lanroren.ad.util.AppDownLoad.serverUrl and
 * com.game.player.gameMidlet.statsUrl (base + STATS) at start(port)'s answer.
 *
 *   GET /ad?appkey=..&uid=..   the next ad (ad ids 1, 2, ... in turn), XML:
 *       <ad><adhead><adid/><showtime/><turns/><adtype/><uri/><lastposition/></adhead>
 *       <items><item type="IMG|TEXT" imageurl imagetext text color actiontype actionvalue
 *       feeuri widthpercent/>...</items></ad>
 *   GET /ad/img.png            the image item's picture (PNG, drawn here)
 *   GET /ad/click, /ad/fee     click and fee pings (counted, "ok")
 *   GET POSTERS                the poster list, JSON [{"id","type","name","apk"}]
 *   GET DOWNLOAD               the APK bytes (a small placeholder zip) with Content-Length
 *   GET /dds.php               the stats page (counted, "ok")
 * Every request is counted per path (hits) and its query kept (lastQuery).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {
	public static final String AD = "/ad";
	public static final String AD_IMAGE = "/ad/img.png";
	public static final String CLICK = "/ad/click";
	public static final String FEE = "/ad/fee";
	public static final String POSTERS = "/AppManager/index.php/AppPoster/posterList";
	public static final String DOWNLOAD = "/AppManager/index.php/AppPoster/mgPdownLog/downMore";
	public static final String STATS = "/dds.php";
	/** Seconds each ad is shown. */
	public static final int SHOW_TIME = 5;

	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
	private final Map<String, String> lastQuery = new ConcurrentHashMap<>();
	private final AtomicInteger adCount = new AtomicInteger();
	private HttpServer server;
	private String baseUrl;
	private byte[] png;
	private byte[] apk;

	/** Serves on 127.0.0.1:port (0: a free port) and returns the base URL, http://127.0.0.1:PORT. */
	public String start(int port) throws IOException {
		png = drawPng();
		apk = makeApk();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	/** Requests seen for path (e.g. CLICK). */
	public int hits(String path) {
		AtomicInteger n = hits.get(path);
		return n == null ? 0 : n.get();
	}

	/** The query of the last request for path, null if none. */
	public String lastQuery(String path) {
		return lastQuery.get(path);
	}

	/** The length of the APK served at DOWNLOAD. */
	public int apkSize() {
		return apk.length;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
		lastQuery.put(path, query == null ? "" : query);
		switch (path) {
		case AD:
			reply(exchange, "text/xml; charset=UTF-8", adXml(adCount.incrementAndGet()));
			break;
		case AD_IMAGE:
			reply(exchange, "image/png", png);
			break;
		case POSTERS:
			reply(exchange, "application/json; charset=UTF-8",
					"[{\"id\":1,\"type\":1,\"name\":\"斗斗杀助手\",\"apk\":\"standin.apk\"}]"
							.getBytes(StandardCharsets.UTF_8));
			break;
		case DOWNLOAD:
			reply(exchange, "application/vnd.android.package-archive", apk);
			break;
		case CLICK:
		case FEE:
		case STATS:
			reply(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private byte[] adXml(int adId) {
		String host = baseUrl.substring("http://".length());
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ad xmlns=\"http://ad.adserver.example/ad\"><adhead><adid>" + adId + "</adid>"
				+ "<showtime>" + SHOW_TIME + "</showtime><turns>1</turns><adtype>1</adtype>"
				+ "<uri>" + baseUrl + "/land?adid=" + adId + "</uri><lastposition>" + adId + "</lastposition></adhead>"
				+ "<items><item type=\"IMG\" imageurl=\"" + baseUrl + AD_IMAGE + "\" imagetext=\"\""
				+ " actiontype=\"url\" actionvalue=\"" + host + "/land?adid=" + adId + "\""
				+ " feeuri=\"" + baseUrl + FEE + "?adid=" + adId + "&amp;key=\" widthpercent=\"30\"/>"
				+ "<item type=\"TEXT\" text=\"Stand-in ad " + adId + "\" color=\"#FFFF00\""
				+ " actiontype=\"url\" actionvalue=\"" + host + "/land?adid=" + adId + "\""
				+ " feeuri=\"\" widthpercent=\"70\"/></items></ad>";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] drawPng() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xC0, 0x20, 0x20));
		g.fillRect(0, 0, 48, 48);
		g.setColor(Color.WHITE);
		g.fillOval(8, 8, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A placeholder "APK": a zip a few kilobytes long, so that the download has steps. */
	private static byte[] makeApk() throws IOException {
		byte[] filler = new byte[4000];
		new Random(1).nextBytes(filler);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("placeholder.bin"));
			zip.write(filler);
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
