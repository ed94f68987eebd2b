/*
 * Handles phone-and-password sign-in and Sina Weibo or QQ sign-in, and sends every outcome through
 * one Handler on the main thread. A click either calls login(), which posts the credentials and
 * device id to the login endpoint, or authorizes a ShareSDK platform, whose callbacks post
 * MSG_AUTH_* codes. An auth completion then calls toThirdLogin to sign in the platform user. Both
 * HTTP callbacks turn the JSON reply into message 0 (a User), 1 (the server's message) or 2
 * (network or parse failure), and handleMessage stores the user and finishes on success. The
 * forbidBack flag and the shadow_view overlay are raised together while a request is pending and
 * lowered together on every failure path.
 */
package cn.lanrorel.zkb.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.KeyBoardUtils;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, Handler, text and ShareSDK listener, so all these events arrive
 * in the methods below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, TextWatcher,
		PlatformActionListener {
	private static final String TAG = "LoginActivity";
	private Intent intent;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.shadow_view)
	private RelativeLayout shadow_view;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_password)
	private EditText et_password;
	@ViewInject(R.id.iv_clean)
	private ImageView iv_clean;
	@ViewInject(R.id.iv_eye)
	private ImageView iv_eye;
	@ViewInject(R.id.tv_findpwd)
	private TextView tv_findpwd;
	@ViewInject(R.id.bt_login)
	private Button bt_login;
	/**
	 * True while the password is shown as plain text; each iv_eye click reads it to pick the input
	 * type to switch to, then flips it.
	 */
	private boolean isText;
	@ViewInject(R.id.login_sina)
	private ImageView login_sina;
	@ViewInject(R.id.login_qq)
	private ImageView login_qq;

	private String mobile;
	private String password;

	private TelephonyManager tm;
	private String tokenid;

	/**
	 * These codes share the Handler with the HTTP codes 0 to 2, so they must stay distinct from
	 * them.
	 */
	private static final int MSG_AUTH_COMPLETE = 3;
	private static final int MSG_AUTH_CANCEL = 4;
	private static final int MSG_AUTH_ERROR = 5;
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static LoginActivity mLoginActivity;

	/**
	 * Created lazily by initLoading and set back to null by dismissLoading, so each request gets a
	 * new dialog.
	 */
	private CustomProgressDialog loading;

	@ViewInject(R.id.parent_view)
	private LinearLayout parent_view;

	@ViewInject(R.id.parent_my_linear)
	private LinearLayout parent_my_linear;

	@ViewInject(R.id.login_weixin)
	private ImageView login_weixin;

	private Handler handler;

	/**
	 * While true, Back does nothing, so the user cannot leave during a sign-in request or a
	 * platform authorization.
	 */
	private boolean forbidBack;

	@Override
	public boolean handleMessage(Message msg) {
		// This runs for every code, including auth cancel and error where no dialog was opened;
		// dismissLoading allows a null dialog.
		dismissLoading();
		switch (msg.what) {
		case 0: {
			// On success the overlay and the Back block stay up because the activity is about to
			// finish.
			forbidBack = true;
			shadow_view.setVisibility(View.VISIBLE);
			User user = (User) msg.obj;
			T.showShort(LoginActivity.this, "登录成功");
			((MyApplication) this.getApplication()).setUser(user);
			SharedPreferencesUtils.setObject(this, "user", user);
			// The user id becomes the push alias; the callback only logs the result code.
			JPushInterface.setAlias(this.getApplication(), user.getId(), new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					L.e("JPushAlias", code+"");
				}
			});
			// Result 1 tells the calling activity that sign-in succeeded.
			setResult(1);
			finish();
		}
			break;
		case 1:
			String failInfo = (String) msg.obj;
			T.showShort(this, failInfo);
			forbidBack = false;
			shadow_view.setVisibility(View.GONE);
			break;
		case 2:
			T.showShort(this, "访问网络失败");
			forbidBack = false;
			shadow_view.setVisibility(View.GONE);
			break;
		// The Back block is not lowered here; the reply to toThirdLogin decides the outcome.
		case MSG_AUTH_COMPLETE:
			// name, uid
			String[] strs = (String[]) msg.obj;
			// onComplete packs the user name at index 0 and the uid at index 1.
			toThirdLogin(strs[0], strs[1]);
			break;
		case MSG_AUTH_CANCEL:
			T.showShort(this, R.string.auth_cancel);
			forbidBack = false;
			shadow_view.setVisibility(View.GONE);
			break;
		case MSG_AUTH_ERROR:
			T.showShort(this, R.string.auth_error);
			forbidBack = false;
			shadow_view.setVisibility(View.GONE);
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Injection must come before initTitle and initview, because both use the @ViewInject
		// fields.
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
		// The Handler is created in onCreate on the main thread, so messages posted from network
		// or ShareSDK threads are handled on the UI thread.
		handler = new Handler(this);
		mLoginActivity = this;
		initTitle();
		initview();
		forbidBack = false;
	}

	// 标题栏的初始化
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("登录");
		btn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_right.setText("注册");
		btn_right.setTextColor(getResources().getColor(R.color.white));
		btn_right.setOnClickListener(this);
	}

	// 界面的初始化
	private void initview() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		bt_login.setOnClickListener(this);
		tv_findpwd.setOnClickListener(this);
		et_phone.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		et_phone.setOnClickListener(this);
		et_password.setOnClickListener(this);
		iv_clean.setOnClickListener(this);
		iv_eye.setOnClickListener(this);
		login_sina.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		login_weixin.setOnClickListener(this);
		shadow_view.setOnClickListener(this);

		// Any press on the background closes the keyboard; returning false lets the touch still
		// reach the views below.
		parent_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Log.d("xxx", "down");
					KeyBoardUtils.closeKeybordMu(parent_view, LoginActivity.this);
				}

				return false;
			}
		});
	}

	// 登录的逻辑
	private void login() {
		// Only the phone is trimmed, so " 13800000000 " still passes, while a password with spaces
		// reaches the check below and is rejected.
		mobile = et_phone.getText().toString().trim();
		password = et_password.getText().toString();
		tokenid = tm.getDeviceId();
		// Checks run in order: both fields non-empty, then no spaces in the password, then the
		// mobile format. The loading dialog opens and the request is sent only when all three
		// pass.
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			if (password.contains(" ")) {
				T.showShort(LoginActivity.this, "密码不能包含空格");
			} else if (!MyUtils.isMobileNO(mobile)) {
				T.showShort(LoginActivity.this, "请输入正确的手机号");
			} else {
				initLoading();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("loginId", mobile);
				map.put("Password", password);
				map.put("tokenid", tokenid);
				MyHttpRequest.sendPost(map, "https://app.loginservice.example/api/AppUserApi/LoginPost",
						new MyHttpRequest.MyRequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Status "0" means success and type "1" marks a third-party account.
							// The two status checks are opposites, so exactly one message is sent.
							String status = obj.optString("status");
							if ("0".equals(status)) {
								String type = obj.optString("type");
								// The User is parsed from the JSON string held in the "Table"
								// field.
								User user = GsonUtils.changeGsonToBean(obj.optString("Table"), User.class);
								if ("1".equals(type)) {
									user.setIsThird(true);
								}
								// 验证成功，保存登录状态和用户信息，并进入下一界面
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = user;
								handler.sendMessage(msg);
							}
							if (!"0".equals(status)) {
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = msginfo;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Log.e(TAG, "", e);
							handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						handler.sendEmptyMessage(2);
					}

				});
			}
		} else {
			T.showShort(this, "用户名或密码不能为空");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clean:
			et_phone.setText(null);
			break;
		case R.id.iv_eye:
			if (!isText) {
				// Changing the input type can move the cursor, so the cursor is put back at the
				// end of the text.
				et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_password.setSelection(et_password.getText().length());
				isText = true;
				iv_eye.setImageResource(R.drawable.eye_open);

			} else {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_password.setSelection(et_password.getText().length());
				isText = false;
				iv_eye.setImageResource(R.drawable.eye_close);

			}
			break;
		case R.id.parent_view:
			Log.d("xxx", "parent_view");
			KeyBoardUtils.closeKeybordMu(parent_view, this);
			break;
		case R.id.tv_findpwd:
			intent = new Intent(LoginActivity.this, FindpwdActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			login();
			break;
		case R.id.login_sina:
			// The overlay and the Back block go up before authorizing so the user cannot leave
			// while authorization is running.
			forbidBack = true;
			shadow_view.setVisibility(View.VISIBLE);
			Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.login_qq:
			forbidBack = true;
			shadow_view.setVisibility(View.VISIBLE);
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			authorize(qq);
			break;
		case R.id.imgbtn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
		default:
			break;

		}

	}

	@Override
	public void onBackPressed() {
		if (!forbidBack) {
			super.onBackPressed();
		}
	}

	/** 执行授权,获取用户信息
	 * @param plat */
	private void authorize(Platform plat) {
		// Results come back through onComplete, onError or onCancel on this activity.
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// The name and id are read before the account is removed below, because the values come
		// from the platform's stored data.
		String name = platform.getDb().getUserName();
		String id = platform.getDb().getUserId();
		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = new String[] { name, id };
		handler.sendMessage(msg);
		// Removing the account means the next sign-in asks the platform to authorize again.
		platform.removeAccount();
		platform.getDb().removeAccount();
	}

	@Override
	public void onError(Platform platform, int what, Throwable thr) {
		handler.sendEmptyMessage(MSG_AUTH_ERROR);
		platform.removeAccount();
		thr.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int i) {
		handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		platform.removeAccount();
	}

	/**
	 * Registers or signs in the platform user with type "0", empty mobile, code and pwd, and the
	 * platform uid and name. The reply is handled exactly as in login().
	 */
	private void toThirdLogin(String name, String uid) {
		tokenid = tm.getDeviceId();
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "0");
		map.put("mobile", "");
		map.put("code", "");
		map.put("tokenid", tokenid);
		map.put("pwd", "");
		map.put("userid", uid);
		map.put("username", name);
		MyHttpRequest.sendPost(map, "https://app.loginservice.example/api/AppUserApi/AddUserPost",
				new MyHttpRequest.MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					if ("0".equals(status)) {
						String type = obj.optString("type");
						User user = GsonUtils.changeGsonToBean(obj.optString("Table"), User.class);
						if ("1".equals(type)) {
							user.setIsThird(true);
						}
						// 验证成功，保存登录状态和用户信息，并进入下一界面
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = user;
						handler.sendMessage(msg);
					}
					if (!"0".equals(status)) {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(HttpException error, String errorMsg) {
				handler.sendEmptyMessage(2);
			}

		});
	}

	/**
	 * Both fields are trimmed here, unlike in login(). For example, a password of "   " trims to
	 * empty and keeps the button disabled.
	 */
	private void setButtonState() {
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
			bt_login.setEnabled(true);
			bt_login.setBackgroundResource(R.drawable.button_selector);
		} else {
			bt_login.setEnabled(false);
			bt_login.setBackgroundResource(R.drawable.button_enable);
		}
		// The clear icon and the eye icon each show only when their own field has text.
		if (TextUtils.isEmpty(phone)) {
			iv_clean.setVisibility(View.INVISIBLE);
		} else {
			iv_clean.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(password)) {
			iv_eye.setVisibility(View.INVISIBLE);
		} else {
			iv_eye.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking uses TAG as the page name; the start here is paired with the end in
		// onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d("xxx", "beforeTextChanged");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("xxx", "onTextChanged");

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, so every edit to either one updates the button and the
		// icons.
		setButtonState();
		Log.d("xxx", "afterTextChanged");

	}

	public void initLoading() {
		// An existing dialog is reused rather than created a second time.
		if (loading == null) {
			loading = new CustomProgressDialog(this, "正在加载中...");
		}
		loading.show();
	}

	public void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
