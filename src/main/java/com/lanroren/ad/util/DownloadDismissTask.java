package com.lanroren.ad.util;

import android.view.View;

/** Hides the progress bar when the download is over. */
public class DownloadDismissTask implements Runnable {
	private AppDownLoad download;

	public DownloadDismissTask(AppDownLoad download) {
		this.download = download;
	}

	@Override
	public void run() {
		// GONE rather than INVISIBLE, so the bar also gives up its space in the layout.
		download.progressBar.setVisibility(View.GONE);
	}
}
