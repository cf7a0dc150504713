/*
 * AdRequestThread calls loadAd off the UI thread. It sends a GET with the shared query, buffers
 * the whole body, and parses it twice: a SAX pass through AdXmlHandler for the header and a DOM
 * pass for the items. Item images are fetched along the way, so AdUtil's cache holds them before
 * the banner is built. The live connection sits in a volatile field so that stopLoading can cut it
 * from another thread.
 */
package com.selrafen;

import android.content.Context;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the ad server for an ad: GET serverUrl/ad?... answers
 * <ad><adhead>adid, showtime, turns, adtype, uri, lastposition</adhead>
 * <items><item type="IMG|TEXT" imageurl imagetext text color actiontype actionvalue
 * feeuri widthpercent/>...</items></ad>.
 */
final class AdLoader {
	/**
	 * Ten seconds, used for both the connect and read timeouts here and by AdUtil and
	 * UrlPingThread.
	 */
	static final int TIMEOUT = 10000;
	private final Context context;
	private volatile HttpURLConnection connection;

	AdLoader(Context context) {
		this.context = context;
	}

	/** The next ad, its images fetched; null when there is none or the server cannot be had. */
	final CachedAd loadAd() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AdConfig.serverUrl + "/ad?"
					+ AdInitializer.params + "&pkg=" + context.getPackageName())
					.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Published only after setup, so stopLoading has something to cut; the finally block
			// clears it again.
			connection = conn;
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AdUtil.log("ad server answered " + conn.getResponseCode());
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			AdXmlHandler head = new AdXmlHandler();
			factory.newSAXParser().parse(
					new ByteArrayInputStream(body.toByteArray()), head);
			List items = readItems(body.toByteArray());
			// An answer with no header or no items counts as no ad.
			if (head.getAdData() == null || items.isEmpty()) {
				AdUtil.log("no ad in the answer");
				return null;
			}
			return new CachedAd(head.getAdData(), items);
		} catch (Exception e) {
			AdUtil.log("loadAd: " + e);
			return null;
		} finally {
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private List readItems(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList nodes = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml))
				.getElementsByTagNameNS("*", "item");
		List items = new ArrayList();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			// An empty colour falls back to the configured text colour; any other value goes to
			// Color.parseColor, which throws on a bad value.
			String color = node.getAttribute("color");
			AdItem item = new AdItem(node.getAttribute("type"),
					node.getAttribute("imageurl"), node.getAttribute("imagetext"),
					node.getAttribute("text"), color.equals("") ? AdConfig.textColor
							: Color.parseColor(color), node.getAttribute("actiontype"),
					node.getAttribute("actionvalue"), node.getAttribute("feeuri"),
					Integer.parseInt(node.getAttribute("widthpercent")));
			if (item.getType().equalsIgnoreCase("IMG")) {
				AdUtil.loadBitmap(item.getImageUrl());
			}
			items.add(item);
		}
		return items;
	}

	/** Breaks off the request under way, if any. */
	final void stopLoading() {
		// Copies the field first, because loadAd's finally block may null it between the check and
		// the call.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
