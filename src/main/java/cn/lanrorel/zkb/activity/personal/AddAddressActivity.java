/*
 * Collects a delivery address from six fields, validates it, and posts it with the user's id and
 * login token. The HTTP callback only parses the JSON status and passes a message to the handler,
 * which dismisses the loading dialog and then shows the message, finishes, or sends the user to
 * log in. The two hooks, url(map) and saved(), let a subclass change where the request goes and
 * what result is returned. url is called with the filled map just before sending, so a subclass
 * can add fields. An expired login opens LoginActivity with request code 1, and onActivityResult
 * then either reloads the user or closes with result 3.
 */
package cn.lanrorel.zkb.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.MyUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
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

/**
 * 新建收货地址。返回码：2 保存成功；3 登录失效且未重新登录
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AddAddressActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.txt_title)
	protected TextView txt_title;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;

	/**
	 * These inputs are protected so a subclass can prefill and read them. They stay null until
	 * ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.et_name)
	protected EditText et_name;
	@ViewInject(R.id.et_mobile)
	protected EditText et_mobile;
	@ViewInject(R.id.et_phone)
	protected EditText et_phone;
	@ViewInject(R.id.et_zipcode)
	protected EditText et_zipcode;
	@ViewInject(R.id.et_szdq)
	protected EditText et_szdq;
	@ViewInject(R.id.et_detailaddr)
	protected EditText et_detailaddr;

	/**
	 * Created on demand by initLoading and reset to null by dismissLoading, so each submission
	 * gets a new dialog.
	 */
	private CustomProgressDialog loading;
	/**
	 * Read in onCreate and replaced after a successful re-login; its id and token go into every
	 * request.
	 */
	private User user;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		ViewUtils.inject(this);
		user = ((MyApplication) getApplication()).getCurrentUser();
		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("新建地址");
		btn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_right.setText("保存");
		btn_right.setOnClickListener(this);
	}

	private void addAddress() {
		String name = et_name.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String zipcode = et_zipcode.getText().toString().trim();
		String szdq = et_szdq.getText().toString().trim();
		String detailaddr = et_detailaddr.getText().toString().trim();
		// The checks run in order and stop at the first failure with a toast. Phone and zipcode
		// are optional and are sent even when empty; mobile must also pass MyUtils.isMobileNO.
		if (TextUtils.isEmpty(name)) {
			T.showShort(getApplicationContext(), "收货人不能为空");
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			T.showShort(getApplicationContext(), "手机号码不能为空");
			return;
		}
		if (!MyUtils.isMobileNO(mobile)) {
			T.showShort(getApplicationContext(), "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(szdq)) {
			T.showShort(getApplicationContext(), "所在地区不能为空");
			return;
		}
		if (TextUtils.isEmpty(detailaddr)) {
			T.showShort(getApplicationContext(), "详细地址不能为空");
			return;
		}
		// The dialog appears only after validation passes, so a rejected form never opens it.
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.getId());
		map.put("logintoken", user.getToken());
		map.put("Person", name);
		map.put("Mobile", mobile);
		map.put("Phone", phone);
		map.put("Zipcode", zipcode);
		map.put("City", szdq);
		map.put("Daddress", detailaddr);
		// url(map) is evaluated with the completed map, so a subclass can add keys before the
		// request is sent.
		MyHttpRequest.sendPost(map, url(map), new MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status "0" means saved, "1" a rejection with a server message and "4" an
					// expired login. Any other status, or a body that does not parse, sends
					// nothing to the handler, so dismissLoading does not run.
					String status = obj.optString("status");
					if ("0".equals(status)) {// 添加成功
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = msginfo;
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
					Log.e(TAG, "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Transport failures use what 2, which no server status maps to, so the handler
				// can tell a network failure from a server reply.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Created on the activity's main thread, so toasts, finish and startActivityForResult run
	 * there instead of in the HTTP callback. Every message dismisses the dialog first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				// saved() sets the result before finish so the caller receives it; the subclass
				// replaces result 2 with result 1 plus the edited values.
				saved();
				finish();
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
			case 2:// 网络超时
				T.showShort(getApplicationContext(), "访问网络失败");
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// The stored login is cleared before LoginActivity opens, and request code 1 links
				// its answer to onActivityResult.
				UserUtils.cleanUser(AddAddressActivity.this);
				intent = new Intent(AddAddressActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		};
	};

	/** Where the address goes; EditAddressActivity adds the address's Id to the request. */
	protected String url(Map<String, Object> map) {
		return ZKBApi.ADDRESS_ADD_URL;
	}

	/** The result once the server has saved the address. */
	protected void saved() {
		setResult(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from LoginActivity means the user logged in again. Any other result for request
		// 1, including a cancel, closes this screen with result 3 so the caller can close too.
		if (requestCode == 1 && resultCode == 1) {
			// 重新登录成功，重新获取user
			user = MyApplication.getApplication().getCurrentUser();
		} else if (requestCode == 1) {
			// 取消登录，关闭当前页面和上一页面
			setResult(3);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.btn_right:
			addAddress();
			break;
		default:
			break;
		}
	}

	private void initLoading() {
		// An existing dialog is reused, so a second tap while a request is pending shows the same
		// dialog rather than a second one.
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources()
					.getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Clearing the reference after dismiss makes the next initLoading build a new dialog.
			loading = null;
		}
	}
}
