package com.selrafen;

import java.net.URLEncoder;

final class AdInitializer {
	/** Who asks: the query part every request to the ad server carries. */
	static String params = "";

	/** Called once AdConfig and DeviceInfo are filled in. */
	static void initialize() {
		try {
			// Model and OS version are URL-encoded because they may hold spaces; the numbers need
			// no encoding.
			params = "appkey=" + AdConfig.appKey + "&uid=" + DeviceInfo.uid
					+ "&model=" + URLEncoder.encode(DeviceInfo.model, "UTF-8")
					+ "&os=" + URLEncoder.encode(DeviceInfo.osVersion, "UTF-8")
					+ "&net=" + DeviceInfo.networkType + "&sim="
					+ DeviceInfo.simType;
		} catch (java.io.UnsupportedEncodingException e) {
			// On failure params keeps its old value, which is empty before the first call.
			AdUtil.log("initialize: " + e);
		}
	}
}
