/*
 * A titled screen whose content comes entirely from activity_newmsg; the code only sets up the
 * back button and analytics page tracking.
 */
package cn.lanrorel.zkb.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 新信息推送
 */
public class NewMsgActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "NewMsgActivity";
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmsg);
		ViewUtils.inject(this);
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This name must match the one passed to onPageEnd for analytics to pair them.
		MobclickAgent.onPageStart("NewMsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewMsgActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Same title-bar setup as the other screens: image back button visible, text button gone,
	 * right controls kept invisible.
	 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("新消息");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a listener here, so any other id falls through.
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
