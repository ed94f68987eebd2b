/*
 * Stand-in for JPush's JPushInterface: no push service. The on/off state is kept in memory;
 * setAlias answers success (code 0) with the alias on the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	/**
	 * Only logs here; JPush's init starts its push service.
	 */
	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void setAlias(Context context, final String alias,
			final TagAliasCallback callback) {
		Log.d(TAG, "setAlias " + alias);
		// Always answers success (code 0) without a server, unlike JPush, which reports its
		// server's result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
