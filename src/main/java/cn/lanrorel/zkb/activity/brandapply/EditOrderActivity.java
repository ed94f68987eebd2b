/*
 * Builds and submits a trademark order. onCreate reads the base price, Name and cid from the
 * launching Intent, then requests the user's addresses and usable coupons. The HTTP callbacks
 * never touch views; they post Message codes to the handler, which closes the loading dialog and
 * updates the address panel, coupon count or order result. Address and coupon choices come back
 * through onActivityResult with request codes 1 and 2, and the category comes from a popup list.
 * Submitting runs checkInput and then sendOrder; a status "4" reply clears the stored user and
 * opens LoginActivity with request code 3, and cancelling that login closes this screen.
 */
package cn.lanrorel.zkb.activity.brandapply;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.PopSearchAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetAddress;
import cn.lanrorel.zkb.bean.GetCouPon;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.KeyBoardUtils;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单编辑
 */
public class EditOrderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EditOrderActivity";
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static EditOrderActivity mInstance;
	/**
	 * Read from MyApplication in onCreate, onResume and after a login result; sendOrder checks it
	 * for null before building the request.
	 */
	private User user;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	/**
	 * Address panel; selectPage shows either it or no_addr, never both.
	 */
	@ViewInject(R.id.addr)
	private RelativeLayout addr;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.tv_addr)
	private TextView tv_addr;
	@ViewInject(R.id.tv_default)
	private TextView tv_default;
	@ViewInject(R.id.no_addr)
	private RelativeLayout no_addr;
	@ViewInject(R.id.rl_choosecoupon)
	private RelativeLayout rl_choosecoupon;
	@ViewInject(R.id.tv_count_coupon)
	private TextView tv_count_coupon;
	@ViewInject(R.id.tv_status_quan)
	private TextView tv_status_quan;
	@ViewInject(R.id.rl_category)
	private RelativeLayout rl_category;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_desc)
	private EditText et_desc;
	@ViewInject(R.id.tv_count_desc)
	private TextView tv_count_desc;
	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice;
	@ViewInject(R.id.ll_sendorder)
	private LinearLayout ll_sendorder;
	/**
	 * Created lazily by initLoading and set back to null by dismissLoading, so the next request
	 * builds a fresh dialog.
	 */
	private CustomProgressDialog loading;
	private Intent intent;
	private String name;
	/**
	 * Key of the picked category, stored as a string and sent as Catagory; stays "0" until a popup
	 * item is chosen.
	 */
	private String category="0";
	private String desc;
	/**
	 * Coupon id sent as Pid; stays "0" until setCouponInfo runs.
	 */
	private String pid="0";
	private String CouponNumber="0";
	/**
	 * Coupon returned by ChooseCouponActivity; while null, sendOrder sends CouponNumber "0".
	 */
	private GetCouPon.TableEntity coupon_show;
	private int count_coupon;
	/**
	 * Index into the fetched address list; showAddress treats 0 as "use the default address".
	 */
	private int position_select;
	private int position_select_coupon=-1;
	/**
	 * Address on screen, whose Id is sent as Aid; null blocks submission in checkInput and is set
	 * again on PAGER_NULL.
	 */
	private GetAddress.Address addr_show;
	/**
	 * Base price from the "price" extra, 0 when absent; always sent unchanged as Price.
	 */
	private int price;
	/**
	 * Taken from the Intent and sent as "Name", unlike name, which is the typed trademark name
	 * sent as BrandName.
	 */
	private String Name;
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorder);
		// Must follow setContentView, because the @ViewInject fields are looked up in the inflated
		// layout.
		ViewUtils.inject(this);
		user = ((MyApplication) getApplication()).getCurrentUser();
		mInstance = this;
		// 接收价格参数
		price = getIntent().getIntExtra("price", 0);
		// Start the payable amount at the full price, so an order with no coupon submits Plan
		// equal to Price.
		price_new=price;
		//获取商标名称
		Name=getIntent().getStringExtra("Name");
		//获取商标类别
		cid=getIntent().getStringExtra("cid");
		// Views are set up before the two requests, because their replies write into these views
		// through the handler.
		initTitle();
		initView();
		getAddr();
		getMyCoupon();
	}

	/**
	 * The caller supplies a non-empty list, because getAddr posts PAGER_ADDRESS only when size() >
	 * 0. With position_select 0 the loop keeps the last entry whose Dft is "1"; for example [A(0),
	 * B(1), C(1)] shows C. If none is marked, the first entry is shown.
	 */
	protected void showAddress(ArrayList<GetAddress.Address> newAddrs) {
		if (position_select == 0) {
			//在默认地址中选择默认地址
			addr_show = null;
			for (GetAddress.Address addr : newAddrs) {
				if ("1".equals(addr.Dft)) {
					addr_show =addr;
				}
			}
			if (addr_show == null) {
				addr_show = newAddrs.get(0);
			}
		} else {
			addr_show = newAddrs.get(position_select);
		}
		//显示地址信息
		setAddrInfo();
	}

	// 显示地址信息
	private void setAddrInfo() {
		// Requires addr_show to be non-null; the default badge is visible only when Dft is "1".
		tv_name.setText(addr_show.Person);
		tv_mobile.setText(addr_show.Mobile);
		tv_addr.setText("地址：" + addr_show.City + addr_show.Daddress);
		if ("1".equals(addr_show.Dft)) {
			tv_default.setVisibility(View.VISIBLE);
		} else {
			tv_default.setVisibility(View.GONE);
		}
	}

	// 显示选中的礼券
	private void setCouponInfo() {
		tv_count_coupon.setText(count_coupon + "张可用");
		tv_status_quan.setText("已优惠" + coupon_show.getDenomination());
		//计算优惠后的价格 
		price_new=price-Integer.parseInt(coupon_show.getDenomination());
		tv_totalprice.setText("应付款 ￥"+price_new);
		pid=coupon_show.getId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditOrderActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// Re-read on every resume, so a login completed on another screen is seen before
		// submitting.
		user = ((MyApplication) getApplication()).getCurrentUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditOrderActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取用户收货地址列表接口
	 */
	private void getAddr() {
		// Opens the shared loading dialog; whichever handler message arrives next closes it.
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.getId());
		map.put("logintoken", user.getToken());
		MyHttpRequest.sendPost(map, "https://app.brandorder.example/api/AddressApi/AddressPost", new MyHttpRequest.MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					// Status "0" with an empty Table still falls to PAGER_NULL, as does any other
					// status; the msg text attached here is never shown by the handler.
					if ("0".equals(status)) {
						GetAddress geAddress = GsonUtils.changeGsonToBean(responseInfo.result, GetAddress.class);
						ArrayList<GetAddress.Address> newAddrs = (ArrayList<GetAddress.Address>) geAddress.Table;
						if (newAddrs.size() > 0) {
							Message msg = Message.obtain();
							msg.what = PAGER_ADDRESS;
							msg.obj = newAddrs;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(PAGER_NULL);
						}
					} else {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = PAGER_NULL;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A body that is not JSON is only logged and posts no message, so the handler
					// does not run for this reply.
					Log.e(TAG, "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(ERROR_NET_REQUEST);
			}
		});
	}

	// 查询我的礼券
	private void getMyCoupon() {
		// Opens no dialog of its own, yet its reply still triggers dismissLoading in the handler.
		// Parameter names here are capitalised differently from getAddr, and are sent exactly as
		// written.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Uid", user.getId());
		map.put("LoginToken", user.getToken());
		map.put("State", "1");
		MyHttpRequest.sendPost(map, "https://app.brandorder.example/api/PreferentialApi/PreferentialPost", new MyHttpRequest.MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					// Status "0" delivers the coupon list, "1" and "3" reset the count to zero,
					// and "4" logs the user out; any other status posts nothing.
					if ("0".equals(status)) {
						GetCouPon getCouPon = GsonUtils.changeGsonToBean(responseInfo.result, GetCouPon.class);
						ArrayList<GetCouPon.TableEntity> couPons = (ArrayList<GetCouPon.TableEntity>) getCouPon.getTable();
						Message msg = Message.obtain();
						msg.what = CODE_COUPON;
						msg.obj = couPons;
						handler.sendMessage(msg);
					}
					if ("1".equals(status)) {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = CODE_COUPON_NULL;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					if ("3".equals(status)) {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = CODE_COUPON_FAILED;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					if ("4".equals(status)) {
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = CODE_OUT;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(ERROR_NET_REQUEST);
			}
		});
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("填写订单");
		btn_right.setVisibility(View.GONE);
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		addr.setOnClickListener(this);
		no_addr.setOnClickListener(this);
		rl_choosecoupon.setOnClickListener(this);
		rl_category.setOnClickListener(this);
		// Starting label carries ".00" (300 shows "应付款  ￥300.00"), while setCouponInfo later
		// writes the integer alone.
		tv_totalprice.setText("应付款  ￥"+price+".00");
		ll_sendorder.setOnClickListener(this);
		et_desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 50, for example 12 characters gives "12/50".
				tv_count_desc.setText(et_desc.getText().length() + "/50");
			}
		});
	}

	// 校验提交的数据填写是否合理
	private void checkInput() {
		name = et_name.getText().toString();
		desc = et_desc.getText().toString();
		// Checks run in order (address, then name, then description), and the first failure shows
		// its toast. TextUtils.isEmpty rejects only null or zero length, so whitespace-only text
		// passes.
		if (addr_show == null) {
			T.showShort(getApplicationContext(), "您还没有选择地址");
		} else if (TextUtils.isEmpty(name)) {
			T.showShort(getApplicationContext(), "请输入商标名称");
		} else if (TextUtils.isEmpty(desc)) {
			T.showShort(getApplicationContext(), "请输入需求描述");
		} else {
			sendOrder();
		}
	}

	// 发送订单请求
	private void sendOrder() {
		// With no user, LoginActivity is opened with request code 3; onActivityResult reloads the
		// user on result 1 and finishes this screen on cancel.
		if (user == null) {
			T.showShort(getApplicationContext(), "用户信息异常，请重新登陆");
			intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 3);
		} else {
			initLoading();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Uid", user.getId());
			map.put("Logintoken", user.getToken());
			map.put("Num", "0");
			//优惠后价格
			map.put("Plan", price_new + "");
			map.put("Name", Name);
			//商标名称
			map.put("BrandName", name);
			//商标类别
			map.put("Catagory", category);
			// 收货地址ID
			map.put("Aid", addr_show.Id);
			// 优惠券ID
			map.put("Pid", pid);
			//优惠券NO
			if (coupon_show != null) {
				map.put("CouponNumber", coupon_show.getCouponnumber());
			} else {
				map.put("CouponNumber", "0");
			}
			map.put("Cid", cid);
			//需求描述
			map.put("Remark", desc);
			map.put("Price", price + "");
			MyHttpRequest.sendPost(map, "https://app.brandorder.example/api/OrderFromApi/AddOrderFrom", new MyHttpRequest.MyRequestCallBack() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						String status = obj.optString("status");
						// "0" shows msg and finishes, "1" only shows msg, and "4" logs out; other
						// statuses post nothing.
						if ("0".equals(status)) {
							String msginfo = obj.optString("msg");
							Message msg = Message.obtain();
							msg.what = ORDER_SUCCESS;
							msg.obj = msginfo;
							handler.sendMessage(msg);
						}
						if ("1".equals(status)) {
							String msginfo = obj.optString("msg");
							Message msg = Message.obtain();
							msg.what = ORDER_FAILED;
							msg.obj = msginfo;
							handler.sendMessage(msg);
						}
						if ("4".equals(status)) {
							String msginfo = obj.optString("msg");
							Message msg = Message.obtain();
							msg.what = CODE_OUT;
							msg.obj = msginfo;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					handler.sendEmptyMessage(ERROR_NET_REQUEST);
				}
			});
		}
	}

	private void showPopupWindow(View parent) {
		// A new popup is built on every tap, listing MyApplication.categorys through
		// PopSearchAdapter.
		LinearLayout mPopTitle = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_search, null);
		ListView lv_pop = (ListView) mPopTitle.findViewById(R.id.lv_pop);
		TextView tv_cancel = (TextView) mPopTitle.findViewById(R.id.tv_cancel);
		ArrayList<MyKeyValue> categorys = MyApplication.categorys;
		PopSearchAdapter adapter = new PopSearchAdapter(this, categorys);
		lv_pop.setAdapter(adapter);
		// Full width and a fixed height of 450 pixels, anchored to the bottom of the parent
		// window.
		final PopupWindow mPopupWindow = new PopupWindow(mPopTitle, LayoutParams.MATCH_PARENT, 450);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.white));
		// The background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list given to the adapter; the label is shown and the
				// key is stored in category.
				tv_category.setText(MyApplication.categorys.get(position).getValue());
				category=""+MyApplication.categorys.get(position).getKey();
				mPopupWindow.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both address panels open ChooseAddressActivity with request code 1, passing the current
		// address id when one is shown.
		case R.id.addr:
			intent = new Intent(this, ChooseAddressActivity.class);
			if (addr_show != null) {
				intent.putExtra("id",addr_show.Id);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.no_addr:
			intent = new Intent(this, ChooseAddressActivity.class);
			if (addr_show != null) {
				intent.putExtra("id",addr_show.Id);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_choosecoupon:
			intent = new Intent(this, ChooseCouponActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.rl_category:
			// Hide the keyboard from whichever field has focus before the popup slides up from the
			// bottom.
			if (et_name.isFocused()) {
				KeyBoardUtils.closeKeybord(et_name, getApplicationContext());
			}
			if (et_desc.isFocused()) {
				KeyBoardUtils.closeKeybord(et_desc, getApplicationContext());
			}
			showPopupWindow(rl_category);
			break;
		case R.id.ll_sendorder:
			checkInput();
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed close the soft keyboard, then default handling
		// continues.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//增加地址
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			getAddr();
		}
		//选择地址
		else if (requestCode == 1 && resultCode == 1) {
			selectPage(PAGER_ADDRESS);
			// Result 1 carries the chosen address as a serializable extra and replaces the one on
			// screen without a new request.
			addr_show =(GetAddress.Address)data.getSerializableExtra("addr_show");
			setAddrInfo();
		}
		// 选择优惠卷
		else if (requestCode == 2 && resultCode == 2) {
			// The coupon screen returns both the chosen coupon and the count to display.
			coupon_show=(GetCouPon.TableEntity)data.getSerializableExtra("coupon_show");
			count_coupon=data.getIntExtra("count_coupon", 0);
			setCouponInfo();
		} else if (requestCode == 3 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
		} else if (requestCode == 3 && resultCode == RESULT_CANCELED) {
			// Without a successful login there is no user to submit with, so this screen closes.
			finish();
		}
	}

	private void selectPage(int page) {
		// Any value other than these two leaves both panels as they are.
		if (page == PAGER_ADDRESS) {
			addr.setVisibility(View.VISIBLE);
			no_addr.setVisibility(View.GONE);
		}
		if (page == PAGER_NULL) {
			addr.setVisibility(View.GONE);
			no_addr.setVisibility(View.VISIBLE);
		}
	}

	private void initLoading() {
		// An undismissed dialog is reused, so overlapping requests share one dialog.
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		// Does nothing when no dialog exists.
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	/**
	 * Message codes for the handler; they share one switch, so each value must be distinct.
	 */
	private static final int ERROR_NET_REQUEST = 2;
	private static final int PAGER_ADDRESS = 0;
	private static final int PAGER_NULL = 1;
	private static final int CODE_COUPON = 10;
	private static final int CODE_COUPON_NULL = 11;
	private static final int CODE_COUPON_FAILED = 13;
	private static final int ORDER_SUCCESS = 3;
	private static final int ORDER_FAILED = 4;
	private static final int CODE_OUT = 5;
	/**
	 * Created during construction, so it binds to the Looper of the thread that built the
	 * activity, and messages posted from the HTTP callbacks run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first, even the coupon reply.
			dismissLoading();
			switch (msg.what) {
			case PAGER_ADDRESS:
				selectPage(PAGER_ADDRESS);
				ArrayList<GetAddress.Address> newAddrs = (ArrayList<GetAddress.Address>) msg.obj;
				showAddress(newAddrs);
				break;
			case PAGER_NULL:
				selectPage(PAGER_NULL);
				// Clearing the address makes checkInput refuse to submit until one is chosen.
				addr_show = null;
				break;
			case ERROR_NET_REQUEST:
				T.showShort(getApplicationContext(), "访问网络失败");
				break;
			case CODE_COUPON:
				// 刷新优惠券信息
				ArrayList<GetCouPon.TableEntity> coupons=(ArrayList<GetCouPon.TableEntity>)msg.obj;
				count_coupon=coupons.size();
				tv_count_coupon.setText(coupons.size() + "张可用");
				break;
			case CODE_COUPON_NULL:
				count_coupon=0;
				tv_count_coupon.setText("0张可用");
				break;
			case CODE_COUPON_FAILED:
				count_coupon=0;
				tv_count_coupon.setText("0张可用");
				break;
			case ORDER_SUCCESS:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				// Stores the "newOrder" flag as true in shared preferences before closing.
				SharedPreferencesUtils.saveBoolean(getApplicationContext(), "newOrder", true);
				finish();
				break;
			case ORDER_FAILED:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
			case CODE_OUT:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// Clears the stored user, then asks for login with request code 3, which
				// onActivityResult handles.
				UserUtils.cleanUser(EditOrderActivity.this);
				intent = new Intent(EditOrderActivity.this, LoginActivity.class);
				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
		}
	};
	//价格
	private int price_new;
}
