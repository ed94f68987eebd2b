/*
 * Stand-in for appkefu's KFLog: writes to the Android log.
 */
package com.appkefu.lib.utils;

import android.util.Log;

public class KFLog {

	public static void d(String msg) {
		Log.d("KFLog", msg);
	}
}
