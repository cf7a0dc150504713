package com.calriLia;

import android.util.Log;

public final class LogUtil {
  public static void logError(final String s, final int code, final String s1){
    // The code is appended to the tag.
    Log.e(s + " " + code, s1);
  }
}
