/*
 * Stand-in for ShareSDK's ShareSDK: no share or sign-in service; getPlatform hands out a stand-in
 * Platform of the given name.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
		// Only logs; ShareSDK's initSDK sets up the SDK.
		Log.d("ShareSDK", "initSDK");
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
