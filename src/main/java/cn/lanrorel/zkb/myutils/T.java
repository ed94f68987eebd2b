/*
 * Shows short-duration toasts from plain text, or from a string resource id through the int
 * overload.
 */
package cn.lanrorel.zkb.myutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
