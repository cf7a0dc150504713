/*
 * Each message schedules the AdView runnable again, so the banner keeps cycling: a new ad stays up
 * for its show time, and a miss retries after 20 seconds.
 */
package com.selrafen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** On the UI thread: shows what AdRequestThread fetched and asks again in time. */
final class AdHandler extends Handler {
	static final int NEW_AD = 1;
	static final int NO_AD = 2;
	private static final int RETRY_MILLIS = 20000;
	private final AdView adView;

	AdHandler(AdView adView) {
		// Bound to the main looper, so messages sent from the request thread are handled on the UI
		// thread.
		super(Looper.getMainLooper());
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == NEW_AD) {
			CachedAd ad = (CachedAd) msg.obj;
			AdView.cachedAd = ad;
			adView.showAd(ad);
			// The long multiply keeps large show times from overflowing: showTime 30 waits 30000
			// ms.
			postDelayed(adView, ad.getAdInfo().getShowTime() * 1000L);
		} else if (msg.what == NO_AD) {
			postDelayed(adView, RETRY_MILLIS);
		}
	}
}
