/*
 * Thin wrappers that send info and error messages to the log under one shared tag.
 */
package com.lanroren.ad.util;

import android.util.Log;

public class Println {
	private static final String TAG = "----log----";

	public static void I(String message) {
		Log.i(TAG, message);
	}

	public static void E(String message) {
		Log.e(TAG, message);
	}
}
