package com.lanroren.ad.util;

/** Moves the progress bar to the bytes read so far. */
public class DownloadProgressTask implements Runnable {
	private AppDownLoad download;
	/**
	 * Bytes read so far, measured against the max that DownloadTotalTask set.
	 */
	private int readSize;

	public DownloadProgressTask(AppDownLoad download, int readSize) {
		this.download = download;
		this.readSize = readSize;
	}

	@Override
	public void run() {
		// The bar clamps readSize to its max, so an overshoot shows as a full bar.
		download.progressBar.setProgress(readSize);
	}
}
