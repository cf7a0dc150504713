package com.selrafen;

import java.util.List;

/** The ad last fetched, kept between AdViews (AdView.cachedAd) with the time it came. */
final class CachedAd {
	private final AdInfo adInfo;
	private final List items;
	private final long cacheTime;
	private boolean deleted;

	CachedAd(AdInfo adInfo, List items) {
		this.adInfo = adInfo;
		this.items = items;
		// Wall-clock milliseconds at the moment the ad was fetched.
		this.cacheTime = System.currentTimeMillis();
	}

	public final AdInfo getAdInfo() {
		return adInfo;
	}

	public final List getItems() {
		return items;
	}

	public final long getCacheTime() {
		return cacheTime;
	}

	public final boolean isDeleted() {
		return deleted;
	}

	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
