/*
 * Shows the app version and the customer-service phone number under a title bar whose only action
 * is Back. Both texts are set once in onCreate, each after a fixed label: the version from
 * MyUtils.getVersion and the phone from ZKBApi.PHONE. Page tracking pairs onPageStart in onResume
 * with onPageEnd in onPause under the same name.
 */
package cn.lanrorel.zkb.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.ZKBApi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：版本号和客服电话
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AboutUsActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;

	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		ViewUtils.inject(this);
		initTitle();
		// This must follow ViewUtils.inject, because tv_version is null until injection.
		tv_version.setText("版本号  " + MyUtils.getVersion(getApplicationContext()));
		tv_phone.setText("客服电话  " + ZKBApi.PHONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same name must be used in onPageEnd below for analytics to pair them.
		MobclickAgent.onPageStart("AboutUsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * The title bar hides the text-style left button and shows the image back button. The right
	 * controls are INVISIBLE, so they keep their space without being seen.
	 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("关于我们");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired, so any other id falls through with no effect.
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
