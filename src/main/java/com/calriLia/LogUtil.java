/*
 * Writes an error-level Android log entry whose tag joins tag and code.
 */
package com.calriLia;

import android.util.Log;

public final class LogUtil {
  public static void logError(final String tag, final int code, final String message){
    Log.e(tag + " " + code, message);
  }
}
