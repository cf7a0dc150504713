/*
 * Reads bitmaps, raw bytes and pipe-separated text from the app's assets. Paths lose one leading
 * slash before they are opened, and the prefixed helpers join a fixed prefix to the name and load
 * through gameMidlet.instance. Text goes through loadBytes, then readText, which decodes UTF-8
 * after a 6-byte header, then splitPipe, which counts '|' characters to size an array that
 * splitFields fills. Most failures are printed or logged and yield null.
 */
package com.calriLia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.game.player.gameMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {
	
	/**
	 * Returns null when the open or the decode fails. Only the stripped form is trimmed, so
	 * "/a.png " is opened as "a.png" but "a.png " is opened as it stands; the trimmed src is used
	 * only in the log.
	 */
	public static Bitmap loadBitmap(Context c, String resName) {
		Bitmap ret = null;
		String realSrc, src = resName.trim();
		if (resName.startsWith("/")) {
			realSrc = resName.substring(1, resName.length()).trim();
		} else {
			realSrc = resName;
		}
		try (InputStream is = c.getAssets().open(realSrc)) {
			ret = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			System.out.println(realSrc + "!!");
			Log.e("error", "image is null: " + realSrc + "src : " + src);
		}
		return ret;

	}

	/**
	 * The prefix is joined with no separator, so "1.png" is loaded as "image1.png".
	 */
	public static Bitmap imageBitmap(String name) {
		if (name == null)
			return null;
		return loadResourceBitmap("image" + name);
	}

	public static Bitmap roleBitmap(String name) {
		if (name == null)
			return null;
		return loadResourceBitmap("role" + name);
	}

	public static Bitmap mapBitmap(String name) {
		if (name == null)
			return null;
		return loadResourceBitmap("map" + name);
	}

	public static Bitmap spriteBitmap(String name) {
		if (name == null)
			return null;
		return loadResourceBitmap("sprite" + name);
	}

	/**
	 * Returns the whole asset as an exact-size array, or null when it can't be opened.
	 */
	public static byte[] loadBytes(Context c, String resName){
		byte[] ret = null;
		String realSrc;
		if (resName.startsWith("/")) {
			realSrc = resName.substring(1, resName.length()).trim();
		} else {
			realSrc = resName;
		}
		try {
			// 先读一遍统计长度，再重新打开读入全部内容
			InputStream is = c.getResources().getAssets()
					.open(realSrc.trim());
			int size = 0;
			while (is.read() != -1) {
				size++;
			}
			is.close();
			is = c.getResources().getAssets().open(realSrc.trim());

			// A single read may return fewer bytes than requested, so the array is filled in full.
			ret = new byte[size];
			new DataInputStream(is).readFully(ret);
			is.close();
		} catch (Exception e) {
			System.out.println("Error:  " + realSrc);
		}
		return ret;
	}

	public static byte[] loadSpriteBytes(String name) {
		return loadBytes(gameMidlet.instance, "sprite" + name);
	}

	/**
	 * Loads with gameMidlet.instance as the context; any exception is logged through LogUtil and
	 * turned into null.
	 */
	private static Bitmap loadResourceBitmap(String resourceName) {
		try {
			return loadBitmap(gameMidlet.instance, resourceName);
		} catch (Exception e) {
			LogUtil.logError(resourceName, 47, e.getMessage());
		}
		return null;
	}

	/**
	 * An asset shorter than 6 bytes gives a negative length, which throws inside the try, so the
	 * method returns null.
	 */
	private static String readText(String fileName) {
		String retString = null;
		byte[] bt = loadBytes(gameMidlet.instance, fileName);
		if (bt == null)
			return null;
		try {
			// 跳过前 6 个字节
			retString = new String(bt, 6, bt.length - 6, "UTF-8");
		} catch (Exception e) {
			System.out.println("!" + fileName);
		}
		return retString;
	}

	/**
	 * Walks source once and gives each separator-ended piece to the arrays in turn, f1 up to the
	 * last non-null one, then moves to the next row index. The array count comes from which of f2
	 * to f4 are null, so the arrays must be filled in left to right, and text after the last
	 * separator is dropped. For example, with two arrays and ',' the input "a,b,c,d," gives
	 * f1={a,c} and f2={b,d}.
	 */
	public static void splitFields(String source, String[] f1, String[] f2,
			String[] f3, String[] f4, char seperator) {
		char c;
		int fieldPos = 0;
		int sectionPos = 0;
		int start = 0;
		int fieldCount;
		if (f2 == null && f3 == null && f4 == null) {
			fieldCount = 1;
		} else if (f3 == null && f4 == null) {
			fieldCount = 2;
		} else if (f4 == null) {
			fieldCount = 3;
		} else {
			fieldCount = 4;
		}
		for (int i = 0; i < source.length(); i++) {
			c = source.charAt(i);
			if (c == seperator) {
				switch (fieldPos) {
				case 0:
					f1[sectionPos] = new String(source.substring(start, i));
					break;
				case 1:
					f2[sectionPos] = new String(source.substring(start, i));
					break;
				case 2:
					f3[sectionPos] = new String(source.substring(start, i));
					break;
				case 3:
					f4[sectionPos] = new String(source.substring(start, i));
					break;
				}
				fieldPos++;
				if (fieldPos >= fieldCount) {
					fieldPos = 0;
					sectionPos++;
				}
				start = i + 1;
			}
		}
	}

	/**
	 * The array is sized by the '|' count and each piece must end at a pipe, so "a|b|c" gives
	 * {"a","b"}; returns null when the text can't be read.
	 */
	public static String[] splitPipe(String resourceName) {
		String[] t = null;
		try {
			String pipeText = readText(resourceName);
			if (pipeText == null)
				return null;
			int pipeCount = 0;
			for (int i = 0; i < pipeText.length(); i++) {
				if (pipeText.charAt(i) == '|') {
					pipeCount++;
				}
			}
			t = new String[pipeCount];
			ResourceLoader.splitFields(pipeText, t, null, null, null, '|');
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
