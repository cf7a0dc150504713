package com.lanroren.ad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Equipment {
	/** The phone's device id (IMEI); null where the device gives none. */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; without it getDeviceId throws a
		// SecurityException.
		return telephonyManager.getDeviceId();
	}
}
