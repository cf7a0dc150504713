/*
 * An immutable value that AdLoader builds from one item element; the banner views read it back
 * through the getters.
 */
package com.selrafen;

/** One part of an ad: an image (IMG) or a line of text (TEXT) and what a tap on it does. */
final class AdItem {
	/**
	 * AdLoader fetches the image only when this equals "IMG", ignoring case.
	 */
	private final String type;
	private final String imageUrl;
	private final String imageText;
	private final String text;
	/**
	 * An ARGB colour that is already resolved: AdLoader puts AdConfig.textColor here when the
	 * element has no colour.
	 */
	private final int color;
	private final String actionType;
	private final String actionValue;
	private final String feeUri;
	/**
	 * Read with Integer.parseInt from the widthpercent attribute, so an item without it makes the
	 * whole ad load fail.
	 */
	private final int widthPercent;

	AdItem(String type, String imageUrl, String imageText, String text,
			int color, String actionType, String actionValue, String feeUri,
			int widthPercent) {
		this.type = type;
		this.imageUrl = imageUrl;
		this.imageText = imageText;
		this.text = text;
		this.color = color;
		this.actionType = actionType;
		this.actionValue = actionValue;
		this.feeUri = feeUri;
		this.widthPercent = widthPercent;
	}

	public final String getType() {
		return type;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final String getImageText() {
		return imageText;
	}

	public final String getText() {
		return text;
	}

	public final int getColor() {
		return color;
	}

	public final String getActionType() {
		return actionType;
	}

	public final String getActionValue() {
		return actionValue;
	}

	public final String getFeeUri() {
		return feeUri;
	}

	public final int getWidthPercent() {
		return widthPercent;
	}
}
