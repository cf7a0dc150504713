package com.lanroren.ad.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class IoUtil {
	/** A new empty file of that name on the external storage; null when it cannot be made. */
	public static File createApkFile(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try {
			// An old file of that name is deleted first, so that createNewFile below can succeed.
			if (file.exists()) {
				file.delete();
			}
			// Makes any folders in the name; if this fails, createNewFile reports it.
			file.getParentFile().mkdirs();
			if (file.createNewFile()) {
				return file;
			}
		} catch (IOException e) {
			Println.E("createApkFile " + file + ": " + e);
		}
		// Also reached when createNewFile returns false.
		return null;
	}

	/** Offers the downloaded APK to the package installer. */
	public static void openFile(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
