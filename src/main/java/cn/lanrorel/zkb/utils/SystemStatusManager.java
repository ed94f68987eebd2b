/*
 * Colors an Activity's status bar from a color resource. This only works after
 * setStatusBarTintEnabled(true) and only from API 21 on; otherwise the call does nothing.
 */
package cn.lanrorel.zkb.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * 状态栏着色
 */
public class SystemStatusManager {

	private Activity mActivity;
	private boolean mEnabled;

	public SystemStatusManager(Activity activity) {
		mActivity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * 用颜色资源给状态栏着色，0 为透明（API 21 起有效）
	 */
	@TargetApi(21)
	public void setStatusBarTintResource(int res) {
		if (mEnabled && Build.VERSION.SDK_INT >= 21) {
			// Resource ids are never 0, so 0 is free to mean transparent.
			int color = res == 0 ? Color.TRANSPARENT : mActivity.getResources().getColor(res);
			mActivity.getWindow().setStatusBarColor(color);
		}
	}

}
