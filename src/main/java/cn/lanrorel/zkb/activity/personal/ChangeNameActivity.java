/*
 * Lets the signed-in user change their nickname. onCreate loads the session user from the
 * application and pre-fills the field with the current name. Tapping confirm runs changeNickName,
 * which validates the trimmed text, shows a wait dialog and posts the token, id and new name. The
 * HTTP callback turns the reply into a message code for handler, which closes the dialog and acts
 * on the UI thread. Status 0 updates and stores the user, then returns result 1 with a "name"
 * extra. Status 4 clears the session and opens login with request code 1, whose outcome
 * onActivityResult handles.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ChangeNameActivity";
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

	@ViewInject(R.id.et_newname)
	private EditText et_newname;
	@ViewInject(R.id.iv_clean)
	private ImageView iv_clean;
	
	private CustomProgressDialog loading;

	/**
	 * Session user; its token and id go into the request, and its name is the baseline the new
	 * name must differ from.
	 */
	private User user;
	private String new_name;
	/**
	 * Reused for both the result intent and the login intent.
	 */
	private Intent intent;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen opened on an expired session. Result 1 means login
		// succeeded, so the fresh session user replaces the cleared one. Cancelling login ends
		// this screen with result 2.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
		} else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			setResult(2);
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changenickname);
		ViewUtils.inject(this);
		//获取个人信息
		MyApplication app = (MyApplication) ChangeNameActivity.this.getApplication();
		user = app.getCurrentUser();
		initTitle();
		initview();
		
	}
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("修改昵称");
		btn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_right.setText("确定");
		btn_right.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangeNameActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangeNameActivity");
		MobclickAgent.onPause(this);
	}
	private void initview() {
		iv_clean.setOnClickListener(this);
		et_newname.setText(user.getUserName());
		// Puts the cursor after the pre-filled name.
		et_newname.setSelection(et_newname.getText().length());
		et_newname.addTextChangedListener(new TextWatcher() {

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
				// The clear icon shows only while the field has text, so emptying it hides the
				// icon again.
				if (et_newname.getText().length() != 0) {
					iv_clean.setVisibility(View.VISIBLE);
				} else {
					iv_clean.setVisibility(View.INVISIBLE);

				}
			}
		});
	}
	private void changeNickName(){
		new_name = et_newname.getText().toString().trim();
		// Length is measured after trimming. "  abc " counts as 3 and passes, while 16 characters
		// are rejected before the character rule runs.
		if (new_name.length() > 15||new_name.length() < 1) {
			T.showShort(getApplicationContext(), "昵称长度应该在1-15个字符之间！");
			return;
		}
		if(!MyUtils.isNameOK(new_name)){
			T.showShort(getApplicationContext(), "昵称只能由中英文、数字、“_”、“-”组成");
			return;
		}
		// Comparison is exact and case-sensitive, so "Bob" to "bob" still goes to the server.
		if (new_name.equals(user.getUserName())) {
			T.showShort(getApplicationContext(), "新昵称与原昵称相同，无需修改！");
			return;
		}
		if (TextUtils.isEmpty(new_name)) {
			T.showShort(getApplicationContext(), "新昵称不能为空！");
			return;
		}
		// The dialog stays up until handler receives a message; every handled code dismisses it
		// first.
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", user.getToken());
		map.put("userid", user.getId());
		map.put("username", new_name);
		MyHttpRequest.sendPost(map, "https://app.server.example/api/AppUserApi/EidtUsernamePost",
				new MyHttpRequest.MyRequestCallBack() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// optString returns a numeric status as text, so 0 and "0" both match.
							// Only statuses 0, 1 and 4 send a message.
							if ("0".equals(status)) {// 请求成功且修改成功
								// This local shadows the field and is used only as the message
								// payload.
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

						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON is reported with the same code as a
							// network failure.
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
		case R.id.iv_clean:
			// Clearing fires the text watcher, which hides the clear icon.
			et_newname.setText(null);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.btn_right:
			changeNickName();
			break;

		default:
			break;
		}
	}
	/**
	 * Created during construction on the main thread, this no-argument Handler runs handleMessage
	 * on that thread. Codes: 0 changed, 1 server message, 2 failure, 4 session expired.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {

			case 0:// 请求成功并且修改成功
				// Only the name is copied from the returned user, so the existing token and id are
				// kept. The result is then stored both in the application and in preferences under
				// "user".
				user.setUserName(((User) msg.obj).getUserName());
				MyApplication.getApplication().setUser(user);
				SharedPreferencesUtils.setObject(getApplicationContext(), "user", user);
				T.showShort(getApplicationContext(), "修改成功");
				intent = new Intent();
				intent.putExtra("name", user.getUserName());
				// Result 1 with the new name under "name" lets the caller refresh without
				// reloading.
				setResult(1, intent);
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
				UserUtils.cleanUser(ChangeNameActivity.this);
				intent = new Intent(ChangeNameActivity.this,LoginActivity.class);
				// The result returns through onActivityResult as request code 1.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		};
	};
	private void initLoading() {
		// The dialog is built only when none is held.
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
