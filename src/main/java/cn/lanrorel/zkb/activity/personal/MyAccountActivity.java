/*
 * Shows the current user's avatar and nickname, and opens the nickname and password screens. The
 * nickname screen is started with request code 1. Result 1 brings back the new name under "name",
 * and result 2 closes this screen. The password screen is started without a result. mInstance
 * gives other code a static handle on this activity.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的账户：显示头像、昵称，进入修改昵称和修改密码
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyAccountActivity";

	// 修改密码时登录失效会关闭本页面
	public static MyAccountActivity mInstance;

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

	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.rl_name)
	private RelativeLayout rl_name;
	@ViewInject(R.id.rl_password)
	private RelativeLayout rl_password;

	private User user;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		ViewUtils.inject(this);
		// Assigned on every create, so it points to the most recent instance; nothing here clears
		// it.
		mInstance = this;
		user = ((MyApplication) getApplication()).getCurrentUser();
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is fixed text here, and onPause must use the same string so analytics can
		// pair start and end.
		MobclickAgent.onPageStart("MyAccountActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAccountActivity");
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("我的账户");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		// The default avatar is set first so something shows before the download. The listener
		// uses the same drawable both while loading and on error.
		iv_head.setImageResource(R.drawable.head_default);
		// No request is made when the image is null, so the default stays; a null user name leaves
		// tv_name unchanged.
		if (user.getImage() != null) {
			MyApplication.getApplication().getImageLoader().get(user.getImage(),
					ImageLoader.getImageListener(iv_head, R.drawable.head_default, R.drawable.head_default));
		}
		if (user.getUserName() != null) {
			tv_name.setText(user.getUserName());
		}
		rl_name.setOnClickListener(this);
		rl_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.rl_name:		//修改昵称
			// Request code 1 is the only code onActivityResult handles.
			intent = new Intent(this, ChangeNameActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_password:		//修改密码
			intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			// 修改昵称成功
			tv_name.setText(data.getStringExtra("name"));
		}
		// This is a separate check rather than an else, but the two can never both match because
		// their result codes differ.
		if (requestCode == 1 && resultCode == 2) {
			// 登录失效且未重新登录
			finish();
		}
	}
}
