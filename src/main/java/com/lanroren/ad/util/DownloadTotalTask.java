package com.lanroren.ad.util;

/** Sizes the progress bar to the file's length. */
public class DownloadTotalTask implements Runnable {
	private AppDownLoad download;
	/**
	 * An int, so a length above Integer.MAX_VALUE cannot be given here.
	 */
	private int totalSize;

	public DownloadTotalTask(AppDownLoad download, int totalSize) {
		this.download = download;
		this.totalSize = totalSize;
	}

	@Override
	public void run() {
		download.progressBar.setMax(totalSize);
	}
}
