/*
 * Writes error-level log lines under the shared "zkb" tag, unless the caller passes its own tag.
 */
package cn.lanrorel.zkb.myutils;

import android.util.Log;

/**
 * Log统一管理
 */
public class L {

	private static final String TAG = "zkb";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

}
