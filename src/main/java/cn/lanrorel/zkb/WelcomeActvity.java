/*
 * Splash screen that shows a layout under a translucent status bar and, 3000 ms later, chooses
 * where to go based on the "is_first" flag. Despite the name, the flag reads false on a first
 * launch: that run sets it to true, starts a background POST and opens GuideActivity, and every
 * later run opens MainActivity. Both branches finish this activity so Back does not return to it.
 * onDestroy cancels the pending message so no navigation happens after the screen is gone.
 */
package cn.lanrorel.zkb;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.utils.HttpUtils;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.utils.SystemStatusManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActvity extends BaseActivity {
	protected static final String TAG = "WelcomeActvity";
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTintColor(getResources().getColor(R.color.colorless));
		setTranslucentStatus();
		setContentView(R.layout.activity_splash);
		// The Handler is created on the main thread, so handleMessage runs there 3000 ms after
		// this screen is created, unless the screen is destroyed before then.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				boolean isFirst = SharedPreferencesUtils.getBoolean(WelcomeActvity.this, "is_first", false);
				if (isFirst) {
					// 跳到主页面
					Intent intent = new Intent(WelcomeActvity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					// 跳到新手引导页面
					SharedPreferencesUtils.saveBoolean(WelcomeActvity.this, "is_first", true);
					DownloadNumber();
					Intent intent = new Intent(WelcomeActvity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				}
			}
			
		};
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@TargetApi(19)
	private void setTranslucentStatus() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the opaque bar
		// while the tint manager is still created.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits =WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}

		// 创建状态栏的管理实例
		SystemStatusManager tintManager = new SystemStatusManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(0);// 通知栏所需颜色

	}


	/**
	 * Runs on a new Thread because Android does not allow network calls on the main thread; the
	 * thread is not tied to this activity and keeps running after finish().
	 */
	private void DownloadNumber() {
		
		new Thread(){
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				// Request body is the JSON form of the map {"app":"8","sys":"1"} built by
				// MyUtils.getJsonStr.
				map.put("app", "8");
				map.put("sys", "1");
				String params = MyUtils.getJsonStr(map);
				String result = HttpUtils
						.sendPost("http://app.example-service.example/api/SourceApi/SourcePost", params);
				// An empty result or a JSONException ends the loop; only a parsed response whose
				// status differs from "0" causes another attempt.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj=new JSONObject(result);
						// 状态不为"0"时重新提交
						if (!obj.optString("status").equals("0")) {
							// Each retry starts a further thread, and there is no count or delay
							// between attempts.
							DownloadNumber();
						}
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}
			};
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must use the same name so analytics can pair
		// them.
		MobclickAgent.onPageStart("WelcomeActvity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeActvity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes message 0, the only one this activity sends, so handleMessage cannot start an
		// activity after the screen is destroyed.
		handler.removeMessages(0);
	}
}
