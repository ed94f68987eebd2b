/*
 * Runs the registration screen. The user enters a phone number, requests an SMS code, then submits
 * the phone, code and password. Both network calls report back by posting numbered messages to the
 * shared handler, which updates the views: what 0, 1 and 2 cover the code request and network
 * errors, 3 is a countdown tick, and 4 and 5 carry the registration result. The code request
 * stores mobile, tokenid and the returned code in fields that submitRegist later checks against
 * the current input, so a code must be fetched before registering succeeds.
 */
package cn.lanrorel.zkb.activity.login;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册页面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private static final String TAG = "RegistActivity";

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.tv_useragreement)
	private TextView tv_useragreement;
	@ViewInject(R.id.cb_useragreement)
	private CheckBox cb_useragreement;
	@ViewInject(R.id.et_authcode)
	private EditText et_authcode;
	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.iv_eye)
	private ImageView iv_eye;
	@ViewInject(R.id.bt_regist)
	private Button bt_regist;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	private Intent intent;
	/**
	 * Seconds left on the resend countdown: decremented by the timer thread, shown by the handler,
	 * and put back to 60 by the handler once it reaches 0.
	 */
	private int count = 60;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Code returned by the server for the last successful code request; submitRegist requires the
	 * typed code to equal it exactly, so it stays null until a code request succeeds.
	 */
	private String authcode;
	/**
	 * Phone number the last code was requested for; it stays empty until a number passes the
	 * format check, and registration is refused if the phone field no longer matches it.
	 */
	private String mobile;
	/**
	 * True while the password is shown as plain text; the eye icon flips it.
	 */
	private boolean isText;
	/**
	 * Device id from TelephonyManager, taken at code-request time and sent again with the
	 * registration.
	 */
	private String tokenid;
	private TelephonyManager tm;
	private CustomProgressDialog loading;
	public RegistActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mInstance = this;
		// Injection has to come after setContentView so the annotated views exist, and before
		// initTitle and initview, which use them.
		ViewUtils.inject(this);
		initTitle();
		initview();
	}

	@SuppressLint("NewApi")
	private void setButtonState() {
		String mobile_input = et_phone.getText().toString().trim();
		String authcode_input = et_authcode.getText().toString().trim();
		String pwd_input = et_pwd.getText().toString().trim();
		if ((TextUtils.isEmpty(mobile_input)) || TextUtils.isEmpty(authcode_input)
				|| TextUtils.isEmpty(pwd_input) || !cb_useragreement.isChecked()) {
			bt_regist.setEnabled(false);
			bt_regist.setBackground(getResources().getDrawable(
					R.drawable.button_enable));
		} else {
			bt_regist.setEnabled(true);
			bt_regist.setBackground(getResources().getDrawable(
					R.drawable.button_selector));
		}
		if (TextUtils.isEmpty(pwd_input)) {
			iv_eye.setVisibility(View.INVISIBLE);
		} else {
			iv_eye.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("注册");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);

	}

	private void initview() {
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		et_phone.addTextChangedListener(this);
		et_authcode.addTextChangedListener(this);
		et_pwd.addTextChangedListener(this);
		iv_eye.setOnClickListener(this);
		tv_useragreement.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		bt_regist.setOnClickListener(this);
		cb_useragreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setButtonState();
					}
				});
		// Starts with the agreement accepted; if this changes the box's state, the listener above
		// recomputes the button state.
		cb_useragreement.setChecked(true);
	}

	/**
	 * Ticks on a background Timer thread and never touches views directly; each tick lowers count,
	 * never below 0, and posts what 3 so the handler updates the button on the main thread.
	 * Starting from 60, the first message carries 59.
	 */
	protected void startTimerCount() {
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (count > 0) {
					count--;
				}
				Message msg = Message.obtain();
				msg.obj = count;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		};
		// No initial delay, then one tick every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 获取验证码
	 */
	private void getAuthcode() {
		String mobile_input = et_phone.getText().toString().trim();
		// An invalid number is rejected with a toast before any request is made, so mobile keeps
		// its previous value.
		if (!MyUtils.isMobileNO(mobile_input)) {
			T.showShort(getApplicationContext(), "请输入正确的手机号");
			return;
		}
		mobile = mobile_input;
		tokenid = tm.getDeviceId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("tokenid", tokenid);
		// Type "0" marks the code request; the registration call sends "1".
		map.put("type", "0");
		MyHttpRequest.sendPost(map, "https://app.example/api/AppUserApi/Regsms", new MyHttpRequest.MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					// A status of "0" means success: the returned code goes to the handler as what
					// 0. Any other status forwards the server's msg as what 1.
					if ("0".equals(status)) {
						String code = obj.optString("code");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = code;
						handler.sendMessage(msg);
					} else {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A malformed response is only logged; no message is posted, so the screen
					// does not change.
					Log.e(TAG, "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 提交注册
	 */
	private void submitRegist() {
		String mobile_input = et_phone.getText().toString();
		String input_authcode = et_authcode.getText().toString();
		String pwd_input = et_pwd.getText().toString();

		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(this, "您还没有获取验证码！", Toast.LENGTH_SHORT).show();
		} else if (!mobile.equals(mobile_input)) {
			Toast.makeText(this, "您的手机号已改变，请重新获取验证码！", Toast.LENGTH_SHORT)
					.show();
		} else if (pwd_input.length() < 6 || pwd_input.length() > 16) {
			T.showShort(getApplicationContext(), "密码长度只能在6-16位之间！");
		} else {
			if (!MyUtils.isPasswordOK(pwd_input)) {
				T.showShort(getApplicationContext(), "密码不能包含特殊字符");
			} else {
				if (!input_authcode.equals(authcode)) {
					Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is shown before the request; the handler dismisses it on whatever
					// message comes back.
					initLoading();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", "1");
					map.put("mobile", mobile_input);
					map.put("code", input_authcode);
					map.put("tokenid", tokenid);
					map.put("pwd", pwd_input);
					map.put("userid", "");
					map.put("username", "");
					MyHttpRequest.sendPost(map, "https://app.example/api/AppUserApi/AddUserPost", new MyHttpRequest.MyRequestCallBack() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								String status = obj.optString("status");
								// On success the "Table" field is parsed into a User and sent as
								// what 4; otherwise the server's msg goes out as what 5.
								if ("0".equals(status)) {
									User user = GsonUtils.changeGsonToBean(obj
											.optString("Table"), User.class);
									Message msg = Message.obtain();
									msg.what = 4;
									msg.obj = user;
									handler.sendMessage(msg);
								} else {
									String msginfo = obj.optString("msg");
									Message msg = Message.obtain();
									msg.what = 5;
									msg.obj = msginfo;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								Log.e(TAG, "", e);
								// A parse failure here also posts what 2, so the loading dialog is
								// dismissed and a timeout toast appears.
								handler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							handler.sendEmptyMessage(2);
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_getcode:
				getAuthcode();
				break;
			case R.id.iv_eye:
				if (!isText) {
					// Switches between visible and masked password input. The cursor is set back
					// to the end of the text after each input-type change.
					et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_pwd.setSelection(et_pwd.getText().length());
					isText = true;
					iv_eye.setImageResource(R.drawable.eye_open);
				} else {
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_pwd.setSelection(et_pwd.getText().length());
					isText = false;
					iv_eye.setImageResource(R.drawable.eye_close);
				}
				break;
			case R.id.imgbtn_left:
				finish();
				break;
			case R.id.tv_useragreement:
				intent = new Intent(this, UserAgreement.class);
				startActivity(intent);
				break;
			case R.id.bt_regist:
				submitRegist();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause under the same TAG.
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
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		setButtonState();
	}

	/**
	 * Reuses the dialog if one exists; dismissLoading clears the field, so the next call builds a
	 * new dialog.
	 */
	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(RegistActivity.this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there. Every message,
	 * including countdown ticks, first dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
				case 0:
					authcode = (String) msg.obj;
					// The code button stays unclickable until the countdown reaches zero.
					bt_getcode.setClickable(false);
					bt_getcode.setBackgroundResource(R.drawable.gray_bg_authcode);
					startTimerCount();
					Toast.makeText(getApplicationContext(), "验证码已发送！",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					String fInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), fInfo);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "网络超时",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (count > 0) {
						bt_getcode.setText("重新获取(" + count + ")");
					} else {
						// At zero the task is cancelled, the button is re-enabled, and count
						// returns to 60 for the next request.
						timerTask.cancel();
						bt_getcode.setClickable(true);
						bt_getcode
								.setBackgroundResource(R.drawable.red_bg_authcode);
						bt_getcode.setText("重新获取");
						count = 60;
					}
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "注册成功,已为您自动登录！", Toast.LENGTH_LONG).show();
					User user = (User) msg.obj;
					// The new user is stored in preferences under "user", set on the application,
					// and its id is registered as the push alias.
					SharedPreferencesUtils.setObject(RegistActivity.this, "user", user);
					MyApplication.getApplication().setUser(user);
					JPushInterface.setAlias(getApplication(), user.getId(),
							new TagAliasCallback() {
								@Override
								public void gotResult(int i, String s, Set<String> set) {
								}
							});
					// Closes this screen and also the login screen through its static reference,
					// setting result 1 on it first.
					finish();
					LoginActivity.mLoginActivity.setResult(1);
					LoginActivity.mLoginActivity.finish();
					break;
				case 5:
					String failInfo = (String) msg.obj;
					T.showShort(RegistActivity.this, failInfo);
					break;
			}
		}
	};
}
