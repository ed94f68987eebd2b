/*
 * Stand-in for Umeng analytics' AnalyticsConfig: nothing is sent, so the setting is only logged.
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
		Log.d("AnalyticsConfig", "enableEncrypt " + enable);
	}
}
