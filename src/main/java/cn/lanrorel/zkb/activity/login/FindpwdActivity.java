/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code, then
 * submits the code and a new password. Both requests go through MyHttpRequest.sendPost, and their
 * callbacks report back only by posting numbered messages to the handler, which updates the UI and
 * closes the loading dialog. A code request must succeed before a reset: it stores mobile and
 * tokenid, and the handler stores the returned authcode and starts a 60-second countdown on the
 * code button. Text watchers on the three inputs keep the submit button and password eye icon in
 * step with what has been typed.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindpwdActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG="FindpwdActivity";
	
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
	
	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;
	@ViewInject(R.id.bt_complete)
	private Button bt_complete;
	@ViewInject(R.id.iv_eye)
	private ImageView iv_eye;

	@ViewInject(R.id.et_password)
	private EditText et_password;	
	@ViewInject(R.id.et_authcode)
	private EditText et_authcode;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	
	/**
	 * Message codes: 0 code sent, 1 code request refused, 2 network or JSON failure, 3 reset
	 * refused, 4 reset succeeded, 5 countdown tick.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Keeps the server-returned code in the field that resetPassword later compares with
			// the user's input.
			case 0:
				authcode=(String)msg.obj;
				bt_getcode.setClickable(false);
				bt_getcode.setBackgroundResource(R.drawable.gray_bg_authcode);
				startTimerCount();
				Toast.makeText(getApplicationContext(), "验证码已发送！", Toast.LENGTH_SHORT).show();
				
				break;
			case 1:
				String info =(String)msg.obj;
				T.showShort(FindpwdActivity.this, info);
				break;
				
			case 2:
				T.showShort(FindpwdActivity.this, "网络访问失败");
				break;
				
			case 3:
				String failInfo =(String)msg.obj;
				T.showShort(FindpwdActivity.this, failInfo);
				
				break;
				
			case 4:
				User obj=(User)msg.obj;
				T.showShort(FindpwdActivity.this, "找回密码成功，请使用新密码登录");
				finish();
				break;
			case 5: //更新UI 倒计时
				// count is decremented on the timer thread and read here on the main thread.
				if (count > 0) {
					bt_getcode.setText("重新获取(" + count + ")");
				} else {
					// Only the task is cancelled; the Timer stays alive and is reused by the next
					// startTimerCount. Resetting count to 60 lets the next countdown start fresh.
					timerTask.cancel(); //退出计时器 （线程）
					bt_getcode.setClickable(true);
					bt_getcode.setBackgroundResource(R.drawable.red_bg_authcode);
					bt_getcode.setText("重新获取");
					count = 60;
				}
				break;
			default:
				break;
				
			}
			// Runs after every message, including each countdown tick. Because dismissLoading
			// nulls the dialog, repeat calls do nothing.
			dismissLoading();
		};
	};
	
	
	private CustomProgressDialog loading;
	private String tokenid;
	private String password;
	private String mobile;
	private String authcode;
	private TelephonyManager tm;
	private TimerTask timerTask;
	private Timer timer;
	private boolean isText;
	private Intent intent;
	private int count = 60;
	private String password_two;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		ViewUtils.inject(this);
		
		initTitle();
		initview();
		
	}
	private void initTitle() {
		btn_left.setVisibility(View.GONE);		
		imgbtn_left.setVisibility(View.VISIBLE);	
		txt_title.setText("忘记密码");		
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}
	
	private void initview() {
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		et_phone.addTextChangedListener(this);
		et_authcode.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		iv_eye.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		bt_complete.setOnClickListener(this);
		// Submit stays unclickable until setButtonState sees all three inputs non-empty.
		bt_complete.setClickable(false);
	}
	//找回密码
	private void resetPassword()
	{
		password=et_password.getText().toString().trim();
		String authcode_input=et_authcode.getText().toString().trim();
		String mobile_input=et_phone.getText().toString().trim();
		// Must come before the mobile check. mobile is set whenever a code is requested, so once
		// authcode exists mobile is non-null, and mobile.equals cannot hit null.
		if(TextUtils.isEmpty(authcode))
		{
			T.showShort(this, "您还没有获取验证码");
			return;
		}
		// The phone number must still match the one the code was sent to. Editing it after
		// requesting a code rejects the reset.
		if(!mobile.equals(mobile_input))
		{
			T.showShort(this, "手机号错误");
			return;
		}
		if(!authcode.equals(authcode_input))
		{
			T.showShort(this, "验证码错误");
			return;
		}
		
			if (!MyUtils.isPasswordOK(password)) {
				T.showShort(this, "密码不能包含特殊字符");
				return;
			}
			// Bounds are inclusive: 5 characters are rejected, while 6 and 16 are accepted.
			if (password.length() < 6 || password.length() > 16) {
				T.showShort(this, "密码长度只能在6-16位之间！");
				return;
			}
		
		
		
		initLoading();
		
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("tokenid", tokenid);
		map.put("mobile", mobile);
		// Sends the typed code, which the check above has already proven equal to the stored one.
		map.put("code", authcode_input);
		map.put("pwd", password);
	
		
	    MyHttpRequest.sendPost(map, "https://app.service.example/api/AppUserApi/RetrievePwdPost", new MyHttpRequest.MyRequestCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					
					JSONObject obj=new JSONObject(responseInfo.result);
					// optString returns an empty string for a missing key, so a reply without
					// status takes the failure branch.
					if(obj.optString("status").equals("0"))
					{
						// The Table value is converted to a User. The handler shows a success
						// message and closes the screen.
						User user=GsonUtils.changeGsonToBean(obj.optString("Table").toString(), User.class);
						
						Message msg=Message.obtain();
						msg.obj=user;
						msg.what=4;
						
						handler.sendMessage(msg);
					}else
					{
						String	fInfo=obj.optString("msg");
						
						Message msg=Message.obtain();
						msg.obj=fInfo;
						msg.what=3;
						
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
					handler.sendEmptyMessage(2);
				}
				
			}
			
			@Override
			public void onFailure(HttpException e, String arg1) {
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	//获取验证码
	private void getAuthcode() {
		
		mobile= et_phone.getText().toString().trim();
		// tokenid is read here and reused unchanged by the later reset request.
		tokenid = tm.getDeviceId();
		// An invalid number shows an error, sends no request and leaves authcode as it was.
		boolean ismobile = MyUtils.isMobileNO(mobile);
		if (ismobile) {
			initLoading();
			
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("mobile", mobile);
			map.put("tokenid", tokenid);
			map.put("type", "1");
			
			MyHttpRequest.sendPost(map, "https://app.service.example/api/AppUserApi/Regsms", new MyHttpRequest.MyRequestCallBack() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj=new JSONObject(responseInfo.result);
						String status=obj.optString("status");
						if("0".equals(status))
						{
							// The returned code goes to the handler as message 0, so authcode is
							// only ever written on the main thread.
							String code=obj.optString("code");
							
							Message msg=Message.obtain();
							msg.what=0;
							msg.obj=code;
							handler.sendMessage(msg);
						}else
						{
							String msginfo=obj.optString("msg");
							
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=msginfo;
							handler.sendMessage(msg);
						}
						
					} catch (JSONException e) {
						Log.e(TAG, "", e);
						handler.sendEmptyMessage(2);
					}
					
					
					
				}

				@Override
				public void onFailure(HttpException e, String arg1) {
					handler.sendEmptyMessage(2);
				}
			});

		} else {
			T.showShort(this, "请输入正确的手机号");
		}
	}
	
	
	/**
	 * The task runs first with zero delay, then every 1000 ms. Starting from 60, the first run
	 * posts 59, and the run that reaches 0 makes the handler stop and reset the countdown. Once
	 * count is 0, it is no longer decremented.
	 */
	protected void startTimerCount()
	{
		if (timer == null) {
			timer = new Timer();
		}
		// A new task each time, because a cancelled TimerTask cannot be scheduled again.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (count > 0) {
					count--;
				}
				Message msg = Message.obtain();
				msg.obj = count;
				msg.what = 5;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_getcode:
			getAuthcode();
			
			break;
		case R.id.iv_eye://点击按钮时切换状态
			if(!isText)
			{
				// setSelection moves the caret back to the end after the input type changes, so
				// typing continues after the last character.
				et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				et_password.setSelection(et_password.getText().length());
				isText=true;
				iv_eye.setImageResource(R.drawable.eye_open);
			}else{
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_password.setSelection(et_password.getText().length());
				isText=false;
				iv_eye.setImageResource(R.drawable.eye_close);
			}
			break;
		case R.id.bt_complete:
			resetPassword();
			break;
			
		case R.id.imgbtn_left:
			finish();
			break;
			
		default:
			break;
		}	
	}

	@SuppressLint("NewApi")
	private void setButtonState()
	{
		// These locals shadow the authcode and password fields, so checking the button state never
		// changes the stored values.
		String phone=et_phone.getText().toString().trim();
		String authcode=et_authcode.getText().toString().trim();
		String password=et_password.getText().toString().trim();
				
		if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(authcode)&&!TextUtils.isEmpty(password))
		{
			bt_complete.setClickable(true);	
			bt_complete.setBackground(getResources().getDrawable(R.drawable.button_selector));
		}else
		{
			bt_complete.setClickable(false);	
			bt_complete.setBackground(getResources().getDrawable(R.drawable.button_enable));
		}
		
		//密码输入框监听,密码状态由实心圆变为小眼睛
		
		if (TextUtils.isEmpty(password)) {
			// The eye toggle is hidden while the password box is empty.
			iv_eye.setVisibility(View.INVISIBLE);
		} else {
			iv_eye.setVisibility(View.VISIBLE);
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
		// Shared by all three inputs, so any edit re-checks the submit button and the eye icon.
		setButtonState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired under the same name in onResume and onPause.
		MobclickAgent.onPageStart("FindpwdActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindpwdActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer here stops further tick messages from reaching the handler after
		// the screen is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	private void initLoading() {
		// The dialog is created lazily and dropped on dismiss, so each request after a dismissal
		// builds a new one.
		if (loading == null) {
			loading = new CustomProgressDialog(this,
					getResources().getString(R.string.submitcertificate_string_wait_dialog));

		}
		loading.show();
	}
	
	private void dismissLoading() {

		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
