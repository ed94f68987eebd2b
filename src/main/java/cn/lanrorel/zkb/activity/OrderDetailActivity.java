/*
 * Shows one order's details and lets the user dial customer service from it. onCreate reads the
 * order id from the intent, takes the current user and calls getOrderDetail. That call shows a
 * progress dialog and posts user id, login token and order id. The callback turns the JSON status
 * into a Message for the Handler, which always closes the dialog first. It then fills the views,
 * shows the server text, or on status 4 opens login and closes this screen.
 */
package cn.lanrorel.zkb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetOrderDetail;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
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

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";
	// 标题栏控件
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;

	@ViewInject(R.id.tv_number_order)
	private TextView tv_number_order;
	@ViewInject(R.id.tv_name_person)
	private TextView tv_name_person;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_brandname)
	private TextView tv_brandname;
	@ViewInject(R.id.tv_coupon)
	private TextView tv_coupon;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	@ViewInject(R.id.ll_kefu)
	private LinearLayout ll_kefu;

	/**
	 * Created lazily by initLoading and set back to null by dismissLoading, so every request gets
	 * a new dialog.
	 */
	private CustomProgressDialog loading;

	private String orderId;
	private User user;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login only refreshes the stored user; the order is not fetched again here.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		orderId = getIntent().getStringExtra("orderId");
		user = ((MyApplication) getApplication()).getCurrentUser();
		initTitle();
		initView();
		// Runs last, after the views are injected and the order id and user are read, because the
		// request needs all of them.
		getOrderDetail();
	}

	private void initView() {
		ll_kefu.setOnClickListener(this);
	}

	/**
	 * Copies the fields of the first order row into the views, works out the payable price, and
	 * loads the logo image into iv_logo.
	 */
	protected void processOrderData(GetOrderDetail.OrderDetail orderDetail) {
		tv_number_order.setText(orderDetail.OrderId);
		tv_name_person.setText(orderDetail.Person);
		tv_address.setText(orderDetail.Address);
		tv_phone.setText(orderDetail.Mobile);
		tv_brandname.setText(orderDetail.BrandName);
		// An empty Denomination means no coupon and shows Price as is; otherwise both are parsed
		// as integers and subtracted, so Price "100" with Denomination "20" shows "已抵用￥20" and
		// "￥80".
		if ("".equals(orderDetail.Denomination)) {
			tv_coupon.setText("未使用优惠券");
			tv_price.setText("￥" + orderDetail.Price);
		} else {
			tv_coupon.setText("已抵用￥" + orderDetail.Denomination);
			tv_price.setText("￥"
					+ (Integer.parseInt(orderDetail.Price) - Integer
							.parseInt(orderDetail.Denomination)));
		}
		// Matches the order's category code against each key as a decimal string; the loop does
		// not stop at a match, so the last match sets the label, and with no match the label is
		// left unchanged.
		for (MyKeyValue keyValue : MyApplication.categorys) {
			if (orderDetail.Catagory.equals("" + keyValue.getKey())) {
				tv_category.setText(keyValue.getValue());
			}
		}
		tv_desc.setText(orderDetail.Remark);
		tv_name.setText(orderDetail.Name);
		MyApplication.loadImage(orderDetail.ImageCurl, iv_logo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Reads the current user again on each resume, so a login done on another screen is picked
		// up.
		user = ((MyApplication) getApplication()).getCurrentUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderDetailActivity");
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("订单详情");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);

		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void getOrderDetail() {
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", user.getId());
		map.put("logintoken", user.getToken());
		map.put("orderid", orderId);
		MyHttpRequest.sendPost(map,
				"https://app.tradeapp.example/api/OrderFromApi/GetOrderFromDail",
				new MyHttpRequest.MyRequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							String status = obj.optString("status");
							// Status is matched against "0", "1", "3" and "4"; any other status,
							// or a body that is not JSON, sends no message, so the progress dialog
							// stays open.
							if ("0".equals(status)) {
								GetOrderDetail getOrderDetail = GsonUtils
										.changeGsonToBean(responseInfo.result,
												GetOrderDetail.class);
								// Only the first row of Table is shown.
								GetOrderDetail.OrderDetail orderdetail = getOrderDetail.Table
										.get(0);
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = orderdetail;
								handler.sendMessage(msg);
							}
							if ("1".equals(status)) {
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = msginfo;
								handler.sendMessage(msg);
							}
							if ("3".equals(status)) {
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = msginfo;
								handler.sendMessage(msg);
							}
							if ("4".equals(status)) {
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
						// What = 2 is reserved for transport failure and shows a fixed
						// network-failure toast.
						handler.sendEmptyMessage(2);
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every reply, whether data, server message or failure, closes the dialog before it is
			// handled.
			dismissLoading();
			switch (msg.what) {
			case 0:
				GetOrderDetail.OrderDetail orderDetail = (GetOrderDetail.OrderDetail) msg.obj;
				processOrderData(orderDetail);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
			case 2:
				T.showShort(getApplicationContext(), "访问网络失败");
				break;
			case 3:
				String noInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), noInfo);
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// Opens login and then finishes this screen at once, so the login result is not
				// handled here.
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(intent, 1);
				finish();
				break;
			}
		}
	};

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_kefu:
			// 调用拨号界面，拨打号码
			intent = new Intent(android.content.Intent.ACTION_DIAL, Uri
					.parse("tel:400-000-0000"));
			startActivity(intent);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the dialog if one exists, otherwise builds it with the wait text, then shows it.
	 */
	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources().getString(
					R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Cleared so that initLoading builds a fresh dialog for the next request.
			loading = null;
		}
	}
}
