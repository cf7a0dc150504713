/*
 * Sends one request and logs its status; the body is never read, and failures are only logged.
 */
package com.selrafen;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs one URL in the background and drops the answer. */
final class UrlPingThread extends Thread {
	private final String url;

	UrlPingThread(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AdLoader.TIMEOUT);
			connection.setReadTimeout(AdLoader.TIMEOUT);
			// getResponseCode is what sends the request and waits for the status line, within the
			// ten-second timeouts.
			AdUtil.log("ping " + url + ": " + connection.getResponseCode());
		} catch (IOException e) {
			AdUtil.log("ping " + url + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
