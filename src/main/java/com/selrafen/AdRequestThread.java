package com.selrafen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

/** Fetches one ad off the UI thread and hands it to the AdView's handler. */
final class AdRequestThread extends Thread {
	static Context context;
	static Handler handler;
	static AdLoader loader;
	static volatile boolean running;

	@Override
	public void run() {
		// Returning without a message means AdHandler never schedules a retry, so no ad is asked
		// for again.
		if (AdUtil.checkPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			AdUtil.log("no INTERNET permission, no ads");
			return;
		}
		// Set before asking, so stopping the view while loadAd runs can clear it.
		running = true;
		CachedAd ad = loader.loadAd();
		if (!running) {
			// the view was stopped while the server was asked
			return;
		}
		if (ad == null) {
			handler.sendEmptyMessage(AdHandler.NO_AD);
		} else {
			handler.sendMessage(handler.obtainMessage(AdHandler.NEW_AD, ad));
		}
	}
}
