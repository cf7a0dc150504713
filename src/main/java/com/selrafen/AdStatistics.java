package com.selrafen;

final class AdStatistics {
	/** Tells the ad server that the ad on show was clicked. */
	static void reportClick() {
		// Reads AdView.cachedAd, so call this only after an ad has been shown.
		new UrlPingThread(AdConfig.serverUrl + "/ad/click?" + AdInitializer.params
				+ "&adid=" + AdView.cachedAd.getAdInfo().getAdId()).start();
	}
}
