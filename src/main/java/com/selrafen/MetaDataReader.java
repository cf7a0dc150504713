/*
 * Reads one integer from the app's manifest meta-data; an absent key or a missing package yields
 * 0.
 */
package com.selrafen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class MetaDataReader {
	/** The int value of the manifest's <meta-data android:name="name">, 0 when absent. */
	static int readMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest has no meta-data entries; getInt gives 0 for a
			// missing key.
			return metaData == null ? 0 : metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
			AdUtil.log("no meta-data " + name);
			return 0;
		}
	}
}
