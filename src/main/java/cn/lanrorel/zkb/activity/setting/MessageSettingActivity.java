/*
 * Shows and toggles whether push notifications are on, keeping the choice under the preference key
 * "notefication_message", which defaults to on. onCreate reads the flag and initView picks the on
 * or off icon. Each tap on the icon goes through changMessage, which flips the flag, resumes or
 * stops JPush, swaps the icon and saves the new value.
 */
package cn.lanrorel.zkb.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageSettingActivity extends Activity implements
		View.OnClickListener {

	@ViewInject(R.id.btn_left)
	private Button btn_left;

	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	
	@ViewInject(R.id.rl_message)
	private RelativeLayout rl_message;
	
	@ViewInject(R.id.iv_message)
	private ImageView iv_message;

	private BasicPushNotificationBuilder builder;
	
	/**
	 * Mirrors the stored preference; it is read once in onCreate and flipped only by changMessage.
	 */
	private boolean message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
		ViewUtils.inject(this);

		message = SharedPreferencesUtils.getBoolean(getApplicationContext(),
				"notefication_message", true);
		initTitle();
		initView();
	}

	private void initTitle() {
		// 左边按钮显示
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("新消息通知");
		btn_right.setVisibility(View.GONE);
		imgbtn_right.setVisibility(View.VISIBLE);

		imgbtn_left.setOnClickListener(this);
		// The icon itself acts as the toggle switch.
		iv_message.setOnClickListener(this);
	}

	private void initView() {
		if (message) {
			iv_message.setImageResource(R.drawable.on);
		} else {
			iv_message.setImageResource(R.drawable.off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message:
			changMessage();
			break;
		
		case R.id.imgbtn_left:
			finish();
			break;
		}
	}

	/**
	 * Both branches change JPush, the icon and the saved value together, so the three stay in
	 * step. For example, starting from on, a tap calls stopPush, shows the off icon and saves
	 * false.
	 */
	private void changMessage() {
		message = !message;
		if (message) {
			JPushInterface.resumePush(getApplicationContext());
			iv_message.setImageResource(R.drawable.on);
			SharedPreferencesUtils.saveBoolean(getApplicationContext(),
					"notefication_message", message);
		} else {
			JPushInterface.stopPush(getApplicationContext());
			iv_message.setImageResource(R.drawable.off);
			SharedPreferencesUtils.saveBoolean(getApplicationContext(),
					"notefication_message", message);
		}
	}
}
