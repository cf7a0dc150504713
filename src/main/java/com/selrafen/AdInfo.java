/*
 * Holds an ad's header fields as parsed from the server's answer; only the id and the show time
 * can be read back.
 */
package com.selrafen;

final class AdInfo {
	private int adId;
	private int showTime;
	private int turns;
	private int adType;
	private String uri;
	private int lastPosition;

	public final int getAdId() {
		return adId;
	}

	public final void setAdId(int adId) {
		this.adId = adId;
	}

	/**
	 * In seconds: AdHandler multiplies it by 1000 to schedule the next request.
	 */
	public final int getShowTime() {
		return showTime;
	}

	public final void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public final void setTurns(int turns) {
		this.turns = turns;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
}
