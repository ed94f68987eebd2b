/*
 * Formats the current time as text and converts dp values to pixels.
 */
package cn.lanrorel.zkb.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/**
	 * 获取当前时间，用作"最后更新"时间
	 */
	public static String getStringDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

}
