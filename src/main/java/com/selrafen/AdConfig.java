package com.selrafen;

public final class AdConfig {
	/** The ad server; a run or a test points it at its own server. */
	public static String serverUrl = "http://ad.adserver.example:7500";

	static int appKey;
	static int startBackgroundColor;
	static int endBackgroundColor;
	static int textColor;
	/**
	 * A percent: createGradient turns 100 into alpha 255 and 50 into 127.
	 */
	static int backgroundTransparent = 100;
	static boolean autoFit;
	static int orientation;
	static float adWidth;
	static float adHeight;
	static float scale;
	static float widthRatio;
	static float heightRatio;
	static String filesDir;
}
