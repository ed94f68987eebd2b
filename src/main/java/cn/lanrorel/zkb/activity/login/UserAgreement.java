/*
 * Shows the registration agreement: a title, a WebView that loads a bundled asset HTML page, and a
 * back button that finishes the activity.
 */
package cn.lanrorel.zkb.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;

/**
 * 描述:用户注册协议页面
 */
public class UserAgreement extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserAgreement";
	@InjectView(R.id.imgbtn_left)
	ImageButton imgbtn_left;
	@InjectView(R.id.txt_title)
	TextView txt_title;
	@InjectView(R.id.wv_agreement)
	WebView wv_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		// Fills the annotated fields, so it must follow setContentView and come before initview
		// uses them.
		ButterKnife.inject(this);
		initview();
	}

	private void initview() {
		imgbtn_left.setOnClickListener(this);
		txt_title.setText("知库宝用户注册协议");
		// Looks up the web view by id again, replacing the reference that inject already set.
		wv_agreement = (WebView) findViewById(R.id.wv_agreement);
		wv_agreement.loadUrl("file:///android_asset/UserAgreement.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_left:
				finish();
				break;

			default:
				break;
		}
	}
}
