/*
 * Changes the signed-in user's password. Confirm runs changePassword, which checks the old
 * password is present and the new one's length and characters, then posts the token, id, old and
 * new passwords. The HTTP callback maps the reply's status to a message code for handler, which
 * works on the UI thread. Status 0 replaces the application user with the returned one, saves the
 * new password under "password" and closes. Status 4 clears the session and opens login with
 * request code 1. Any login outcome other than result 1 closes both this screen and
 * MyAccountActivity.mInstance. The eye icon toggles whether the new password is shown.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ChangePasswordActivity";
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

	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.et_newpwd)
	private EditText et_newpwd;
	@ViewInject(R.id.iv_look)
	private ImageView iv_look;

	private CustomProgressDialog loading;

	private String password;
	private String newpwd;
	/**
	 * True while the new password is shown as plain text; it starts false, matching the password
	 * style.
	 */
	private boolean isText;
	/**
	 * Session user whose token and id authorise the request, and which is reloaded after re-login.
	 */
	private User user;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Unlike the nickname screen, every outcome except request 1 with result 1 goes to the
		// else branch, including cancelled login. That branch finishes MyAccountActivity.mInstance
		// as well as this screen.
		if (requestCode == 1 && resultCode == 1) {
			// 用户重新登录成功，重新获取user
			user = MyApplication.getApplication().getCurrentUser();

		} else {// 关闭当前activity
			MyAccountActivity.mInstance.finish();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		// 获取个人信息
		MyApplication app = (MyApplication) ChangePasswordActivity.this
				.getApplication();
		// The user is read before injection; nothing here touches views.
		user = app.getCurrentUser();
		ViewUtils.inject(this);
		initTitle();
		initview();
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("修改密码");
		btn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_right.setText("确定");
		btn_right.setOnClickListener(this);
	}

	private void initview() {
		iv_look.setOnClickListener(this);
		et_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The eye icon shows only while the new-password field has text.
				if (et_newpwd.getText().length() > 0) {
					iv_look.setVisibility(View.VISIBLE);
				} else {
					iv_look.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	private void changePassword() {
		// The old password is trimmed, but the new one is used as typed. This means spaces count
		// toward its 6–16 length and are passed to isPasswordOK.
		password = et_password.getText().toString().trim();
		newpwd = et_newpwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			T.showShort(this, "原始密码不能为空");
			return;
		}

		// Example: "abc12" (5) and 17 characters are rejected; "abc123" (6) passes on to the
		// character check.
		if (newpwd.length() < 6 || newpwd.length() > 16) {
			T.showShort(this, "新密码长度只能在6-16位之间！");
			return;
		}
		
		if (!MyUtils.isPasswordOK(newpwd)) {
			T.showShort(this, "密码不能包含特殊字符");
			return;
		}
		// Shows the wait dialog before posting; handler dismisses it on any message it receives.
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", user.getToken());
		map.put("userid", user.getId());
		map.put("oldpwd", password);
		map.put("pwd", newpwd);
		MyHttpRequest.sendPost(map, "https://app.server.example/api/AppUserApi/ChChangePwd",
				new MyHttpRequest.MyRequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// optString turns a numeric status into text, so 0 and "0" match
							// alike. Only statuses 0, 1 and 4 send a message.
							String status = obj.optString("status");
							if ("0".equals(status)) {// 请求成功且修改成功
								// This local shadows the field and only travels as the payload for
								// code 0.
								User user = GsonUtils
										.changeGsonToBean(
												obj.optString("Table"),
												User.class);
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = user;
								handler.sendMessage(msg);
							}
							if ("1".equals(status)) {
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = msginfo;
								handler.sendMessage(msg);
							}
							if ("4".equals(status)) {// 登录信息过期
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 4;
								msg.obj = msginfo;
								handler.sendMessage(msg);
							}

						} catch (Exception e) {
							Log.e(TAG, "", e);
							handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						handler.sendEmptyMessage(2);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_look:
			if (!isText) {
				et_newpwd
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_newpwd.setSelection(et_newpwd.getText().length());
				isText = true;
				iv_look.setImageResource(R.drawable.eye_open);
			} else {
				// Both class and variation flags are set to restore masking; the variation alone
				// does not put the field back in password mode.
				et_newpwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_newpwd.setSelection(et_newpwd.getText().length());
				isText = false;
				iv_look.setImageResource(R.drawable.eye_close);
			}
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.btn_right:
			changePassword();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Built on the main thread during construction, so replies from the callback are handled on
	 * the UI thread. Codes: 0 changed, 1 server message, 2 failure, 4 session expired.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {

			case 0:// 请求成功并且修改成功
				User user = (User) msg.obj;
				((MyApplication) getApplication()).setUser(user);
				// Saves the untrimmed new password as entered, read from the field captured when
				// confirm was tapped.
				SharedPreferencesUtils.saveString(getApplicationContext(),
						"password", newpwd);
				T.showShort(getApplicationContext(), "修改成功");
				// No result is set, so the caller sees the default result.
				finish();
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);

				break;

			case 2:// 网络超时
				T.showShort(getApplicationContext(), "网络超时");
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// The session is cleared with the application context before login starts, so
				// returning without logging in leaves no user.
				UserUtils.cleanUser(getApplicationContext());
				Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
				// Request code 1 routes the login outcome to onActivityResult.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		};
	};

	private void initLoading() {
		// A dialog is built only when none is held.
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources()
					.getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Dropping the reference makes the next initLoading build a fresh dialog.
			loading = null;
		}
	}

}
