/*
 * Logs the user out by writing null under the "user" preference and clearing the user held by
 * MyApplication.
 */
package cn.lanrorel.zkb.utils;

import android.content.Context;

import cn.lanrorel.zkb.MyApplication;

public class UserUtils {

	public static void cleanUser(Context context) {

		SharedPreferencesUtils.setObject(context, "user", null);
		MyApplication.getApplication().setUser(null);

	}


}
