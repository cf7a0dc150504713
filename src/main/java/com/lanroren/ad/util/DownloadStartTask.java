/*
 * Runs to make the download's progress bar visible; since it touches a view, it has to run on the
 * UI thread.
 */
package com.lanroren.ad.util;

import android.view.View;

/** Shows the download's progress bar. */
public class DownloadStartTask implements Runnable {
	private AppDownLoad download;

	public DownloadStartTask(AppDownLoad download) {
		this.download = download;
	}

	@Override
	public void run() {
		download.progressBar.setVisibility(View.VISIBLE);
	}
}
