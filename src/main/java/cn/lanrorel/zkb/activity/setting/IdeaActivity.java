/*
 * Collects a feedback text of up to 400 characters and a contact that must be an email or a
 * number, then posts both with the current user's id to the feedback endpoint. The submit button
 * runs checkinput, which toasts the first failed rule or calls sendIdea. sendIdea shows a progress
 * dialog, and the request callback forwards the reply status to the main-thread handler. Every
 * handler message first dismisses the dialog and then toasts the server or network text; a
 * status-0 reply also closes the screen.
 */
package cn.lanrorel.zkb.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.MyUtils;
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

public class IdeaActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "IdeaActivity";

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

	@ViewInject(R.id.et_idea)
	private EditText et_idea;

	@ViewInject(R.id.et_contact)
	private EditText et_contact;

	@ViewInject(R.id.bt_submit)
	private Button bt_submit;

	@ViewInject(R.id.tv_length)
	private TextView tv_length;

	private String idea;
	private String contact;

	/**
	 * Read from the application in onCreate and again in onResume, so a login made while this
	 * screen was paused is used on the next submit; when it is null, uid "0" is sent.
	 */
	private User user;
	
	/**
	 * Built by initLoading only when null and set back to null on dismiss, so each submit gets a
	 * new dialog.
	 */
	private CustomProgressDialog loading;

	/**
	 * Codes match the server status: 0 is success, which shows the msg and then finishes; 1 and 4
	 * only show the msg; 2 is a network or parse failure shown with a fixed text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				finish();
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
			case 2:
				T.showShort(getApplicationContext(), "访问网络失败");
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		ViewUtils.inject(this);
		user = ((MyApplication) getApplication()).getCurrentUser();

		initTitle();
		initView();
	}

	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		user = ((MyApplication) getApplication()).getCurrentUser();
		MobclickAgent.onPageStart("IdeaActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IdeaActivity");
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		// 左边按钮显示
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("意见反馈");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		bt_submit.setOnClickListener(this);

		et_idea.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = et_idea.getText().toString();
				tv_length.setText(content.length() + "/400");
			}
		});
	}

	/**
	 * Checks in a fixed order and stops at the first failure: empty text, text over 400
	 * characters, empty contact, then a contact that MyUtils accepts as neither email nor number.
	 * A text of exactly 400 passes, while 401 is rejected. Only when every check passes is
	 * sendIdea called, and it reads the idea and contact fields stored here.
	 */
	private void checkinput() {
		idea = et_idea.getText().toString();
		contact = et_contact.getText().toString();
		if (TextUtils.isEmpty(idea)) {
			T.showShort(getApplicationContext(), "请输入反馈内容！");
		} else if (idea.length() > 400) {
			T.showShort(getApplicationContext(), "反馈内容不能大于400字");
		} else if (TextUtils.isEmpty(contact)) {
			T.showShort(getApplicationContext(), "请输入您的联系方式！");
		} else if (MyUtils.isEmail(contact) || MyUtils.isNumber(contact)) {
			sendIdea();

		} else {
			T.showShort(getApplicationContext(), "联系方式格式不正确，请检查后重新输入！");
		}
	}

	private void sendIdea() {
		// The dialog is shown before the request is sent and is dismissed by the handler on
		// whichever message arrives.
		initLoading();
		
		Map<String, Object> map = new HashMap<String, Object>();
		// With no logged-in user the feedback is sent under uid "0".
		if (user == null) {
			map.put("uid", "0");
		} else {
			map.put("uid", user.getId());
		}
		map.put("content", idea);
		map.put("contact", contact);
		MyHttpRequest.sendPost(map, "http://app.trademark-search.example/api/FeedBackApi/AddFeedBackPost", new MyHttpRequest.MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					String info = obj.optString("msg");
					// Each of the three known statuses posts one message carrying the server's msg
					// text.
					if ("0".equals(status)) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = info;
						handler.sendMessage(msg);
					}
					if ("1".equals(status)) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = info;
						handler.sendMessage(msg);
					}
					if ("4".equals(status)) {
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = info;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A malformed reply is treated like a network failure, code 2.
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
		case R.id.imgbtn_left:
			finish();
			break;

		case R.id.bt_submit:
			checkinput();
			break;
		default:
			break;
		}
	}

	// 点击空白处隐藏掉软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}
	
	private void dismissLoading(){
		if (loading!=null) {
			loading.dismiss();
			loading = null;
		}
	}
}
