package com.selrafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class AdUtil {
	static AdEventListener eventListener;
	/**
	 * Keyed by URL. A failed decode stores null, and containsKey then returns that null as cached.
	 */
	private static final Map bitmaps = new HashMap();

	static void log(String message) {
		Log.d("adsdk", message);
	}

	static Drawable createGradient(int[] colors) {
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// backgroundTransparent is a percent: 100 gives alpha 255, 40 gives 102.
		gradient.setAlpha(255 * AdConfig.backgroundTransparent / 100);
		return gradient;
	}

	/**
	 * The image at url. AdLoader fetches an ad's images in the background, so that the
	 * banner, built on the UI thread, finds them here; null when it cannot be had.
	 */
	static Bitmap loadBitmap(String url) {
		// The lock is not held during the download, so two threads may fetch one URL at once; the
		// last put wins.
		synchronized (bitmaps) {
			if (bitmaps.containsKey(url)) {
				return (Bitmap) bitmaps.get(url);
			}
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AdLoader.TIMEOUT);
			connection.setReadTimeout(AdLoader.TIMEOUT);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			synchronized (bitmaps) {
				// Once more than 16 images are kept, all of them are dropped before the new one
				// goes in.
				if (bitmaps.size() > 16) {
					bitmaps.clear();
				}
				bitmaps.put(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			log("loadBitmap " + url + ": " + e);
		} catch (RuntimeException e) {
			// a network call on the UI thread is refused on the phone
			log("loadBitmap " + url + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	static RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	static int checkPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName());
	}

	/** The fee key: hex MD5 of ad id, app key and uid written one after the other. */
	static String createKey(int adId, int appKey, long uid) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(String.valueOf(adId) + appKey + uid).getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Two hex digits per byte, 32 in all.
				key.append(String.format("%02x", digest[i] & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
