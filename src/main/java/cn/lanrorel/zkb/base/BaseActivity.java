/*
 * Base class for activities that can color the status bar; on devices below API 21 setTintColor
 * does nothing.
 */
package cn.lanrorel.zkb.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

	/**
	 * 设置状态栏颜色（API 21 起有效）
	 */
	@TargetApi(21)
	public void setTintColor(int color) {
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(color);
		}
	}

}
