/*
 * Lists the user's saved addresses fetched by a POST request and returns the tapped one to the
 * caller with result code 1. The network callback turns the reply's status into a Handler message,
 * and handleMessage then switches among four panels (loading, content, error, empty) and updates
 * the list. Editing, adding and re-login are started with request codes 1, 2 and 5, and
 * onActivityResult either patches the cached list in place or fetches it again. The isRefresh flag
 * marks a pull-down refresh in flight. While it is set, panel switches are skipped and the pull
 * header is completed instead.
 */
package cn.lanrorel.zkb.activity.brandapply;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.AddAddressActivity;
import cn.lanrorel.zkb.activity.personal.EditAddressActivity;
import cn.lanrorel.zkb.adapter.ChooseAddressAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetAddress;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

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
 * 选择收货地址的页面<br/>
 * 用户可以对已有的地址进行编辑
 *
 */
public class ChooseAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Page name reported to the analytics start and end calls.
	 */
	private static final String TAG = "ChooseAddressActivity";
	/**
	 * Page ids passed to selectPage.
	 */
	private static final int PAGE_CONTENT = 1;
	private static final int PAGE_LOADING = 2;
	private static final int PAGE_ERROR = 3;
	private static final int PAGE_NULL = 4;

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

	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;
	@ViewInject(R.id.lv_address)
	private PullToRefreshListView lv_address;

	@ViewInject(R.id.iv_null)
	private ImageView iv_null;
	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;
	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	@ViewInject(R.id.bt_null)
	private Button bt_null;

	/**
	 * True only while a pull-down refresh is running. While it is true, getAddress keeps the list
	 * visible and failures only show a toast instead of switching panels.
	 */
	private boolean isRefresh;
	private User user;

	/**
	 * Id of the address the caller is currently showing, from the "id" extra; it may be null. The
	 * back button compares it with the edited entry.
	 */
	private String addr_show_id;
	private Intent intent;
	/**
	 * The adapter holds this same list object, so its contents are replaced in place rather than
	 * the field being reassigned.
	 */
	private ArrayList<GetAddress.Address> addrs = new ArrayList<GetAddress.Address>();
	private ChooseAddressAdapter adapter;
	/**
	 * Index of the last address opened for editing; -1 means none, which the back button checks.
	 */
	private int position_edit = -1;
	/**
	 * Progress dialog that initLoading creates on first use; dismissLoading resets it to null.
	 */
	private CustomProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseaddress);
		ViewUtils.inject(this);
		user = ((MyApplication) getApplication()).getCurrentUser();

		addr_show_id = getIntent().getStringExtra("id");
		initTitle();
		initView();
		// The reply arrives through the handler's message queue, so it is handled after onCreate
		// returns and initListView has already run.
		getAddress();
		initListView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Re-read on every resume because a login elsewhere may have changed the current user.
		user = ((MyApplication) getApplication()).getCurrentUser();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化头部控件
	 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("选择收货地址");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	/**
	 * 初始化剩下的工作
	 */
	private void initView() {
		iv_null.setImageResource(R.drawable.wudizhi);
		tv_null_one.setText("您还没有收货地址");
		tv_null_two.setText("");
		bt_null.setVisibility(View.VISIBLE);
		bt_null.setText("新建地址");
		bt_null.setOnClickListener(this);
		rl_error.setOnClickListener(this);
	}

	/**
	 * 初始化ListView的相关事件
	 */
	@SuppressLint("NewApi")
	private void initListView() {
		lv_address.setPullRefreshEnabled(true);
		// Only pull-down refresh is used; the whole list comes back in one request.
		lv_address.setPullLoadEnabled(false);

		lv_address
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						getAddress();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		lv_address.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The tapped position is used directly as the index into addrs.
						GetAddress.Address addr_show = addrs.get(position);
						intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("addr_show", addr_show);
						intent.putExtras(bundle);

						// Result code 1 with the "addr_show" extra hands the chosen address back
						// to the caller.
						setResult(1, intent);
						finish();
					}
				});

		// listview的底部添加按钮
		View view = View.inflate(getApplicationContext(),
				R.layout.button_foot, null);
		Button button = (Button) view.findViewById(R.id.bt_foot);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(ChooseAddressActivity.this,
						AddAddressActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		// The footer is added as non-selectable, so taps on it do not reach the item listener. Its
		// button starts AddAddressActivity with request code 2.
		lv_address.getRefreshableView().addFooterView(view, null, false);

	}

	/**
	 * 从网络获取用户地址-----addresspost
	 */
	private void getAddress() {
		// The loading panel is shown only for first loads and retries; during a pull refresh the
		// list stays on screen.
		if (!isRefresh) {
			selectPage(PAGE_LOADING);
		}

		// A current user is required here, because user.getId is called on it directly.
		user = ((MyApplication) getApplication()).getCurrentUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.getId());
		map.put("logintoken", user.getToken());
		MyHttpRequest.sendPost(
				map,
				"https://api.shop.example/api/AddressApi/AddressPost",
				new MyHttpRequest.MyRequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.optString("status");
							// Maps status to a message: "0" sends what 0 with the parsed list, "1"
							// what 1 with msg, "4" what 4 with msg, and "3" what 3. Any other
							// status, or a JSONException, sends nothing.
							if ("0".equals(status)) {// 处理成功走这里
								GetAddress geAddress = GsonUtils
										.changeGsonToBean(responseInfo.result,
												GetAddress.class);
								ArrayList<GetAddress.Address> newAddrs = (ArrayList<GetAddress.Address>) geAddress.Table;
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = newAddrs;
								handler.sendMessage(msg);
							} else {
								String msginfo = obj.optString("msg");
								Message msg = Message.obtain();
								msg.obj = msginfo;
								if ("1".equals(status)) {
									// 失败，msg为错误具体信息，直接显示即可
									msg.what = 1;
									handler.sendMessage(msg);
								}
								if ("4".equals(status)) {
									// 提示msg，并且注销该用户
									msg.what = 4;
									handler.sendMessage(msg);
								}
								if ("3".equals(status)) {
									// 没有找到地址，显示没有地址的提示
									handler.sendEmptyMessage(3);
								}
							}

						} catch (JSONException e) {
							Log.e(TAG, "", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// Transport failures map to what 2, the same panel handling as a server
						// error but without a toast.
						handler.sendEmptyMessage(2);
					}
				});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This is a no-op unless initLoading created the dialog.
			dismissLoading();
			switch (msg.what) {
			case 0:// 处理成功时
				// processBrandData completes the pull header itself, so this case does not call
				// endRefresh.
				selectPage(PAGE_CONTENT);
				ArrayList<GetAddress.Address> newAddrs = (ArrayList<GetAddress.Address>) msg.obj;
				processBrandData(newAddrs);
				break;
			case 1:// 处理失败时
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				if (!isRefresh) {
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 2:// 请求失败时
				if (!isRefresh) {
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 3:// 请求成功，但是没有地址的时候
				if (!isRefresh) {
					selectPage(PAGE_NULL);
				}
				endRefresh();
				break;
			case 4:// 需要注销用户并重新登录的时候
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				endRefresh();
				// Clears the stored login, then opens login with request code 5. On success
				// onActivityResult fetches again; on cancel it closes this page and the order
				// page.
				UserUtils.cleanUser(getApplicationContext());
				intent = new Intent(ChooseAddressActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 5);

				break;
			default:
				break;

			}
		}

		// Completes the pull header, stamps the update time and clears the flag, but only when a
		// refresh is in flight.
		private void endRefresh() {
			if (isRefresh) {
				lv_address.onPullDownRefreshComplete();
				lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		}

	};

	/**
	 * 处理得到的请求结果
	 * 
	 * @param newAddrs
	 */
	private void processBrandData(ArrayList<GetAddress.Address> newAddrs) {
		// Clearing and refilling keeps the list object the adapter already holds.
		addrs.clear();
		addrs.addAll(newAddrs);

		// The adapter is created and bound on the first successful load only.
		if (adapter == null) {
			adapter = new ChooseAddressAdapter(ChooseAddressActivity.this,
					ChooseAddressActivity.this, addrs);
			lv_address.getRefreshableView().setAdapter(adapter);

			// adapter刷新之后处理一些操作
			if (isRefresh) {
				lv_address.onPullDownRefreshComplete();
				lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		} else {
			// Later loads reuse the adapter, notify it and complete the pull header.
			adapter.notifyDataSetChanged();
			lv_address.onPullDownRefreshComplete();
			lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
		}

	}

	/**
	 * 编辑地址按钮点击事件
	 * 
	 * @param position
	 */
	public void editAddr(int position) {
		// Remembered so that onActivityResult knows which cached entry to patch when the edit
		// returns with code 1.
		position_edit = position;
		GetAddress.Address address = addrs.get(position);
		Intent intent = new Intent(ChooseAddressActivity.this,
				EditAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies the edited fields from the extras name, mobile, phone, zipcode, szdq and
		// detailaddr into the cached entry instead of fetching again.
		if (requestCode == 1 && resultCode == 1) { // 编辑地址成功返回
			Log.d("xxx", "resultCode == 1");
			addrs.get(position_edit).Person = data.getStringExtra("name");
			addrs.get(position_edit).Mobile = data.getStringExtra("mobile");
			addrs.get(position_edit).Phone = data.getStringExtra("phone");
			addrs.get(position_edit).Zipcode = data.getStringExtra("zipcode");
			addrs.get(position_edit).City = data.getStringExtra("szdq");
			addrs.get(position_edit).Daddress = data
					.getStringExtra("detailaddr");
			adapter.notifyDataSetChanged();
			selectPage(PAGE_CONTENT);
		}
		// A new address was saved, so the whole list is fetched again.
		if (requestCode == 2 && resultCode == 2) {// 添加地址成功返回
			Log.d("xxx", "resultCode == 2");
			getAddress();
		}
		// Closes both this page and the order page through EditOrderActivity.mInstance, which must
		// be set at this point.
		if (requestCode == 2 && resultCode == 3) {// 添加地址并提交成功返回
			ChooseAddressActivity.this.finish();
			EditOrderActivity.mInstance.finish();
		}
		if (requestCode == 5 && resultCode == 1) {// 登录成功之后返回
			Log.d("xxx", "resultCode == 5");
			user = MyApplication.getApplication().getCurrentUser();
			getAddress();
		}
		// Cancelling the forced login closes this page and the order page.
		if (requestCode == 5 && resultCode == RESULT_CANCELED) {// 登录失败之后返回
			ChooseAddressActivity.this.finish();
			EditOrderActivity.mInstance.finish();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			// No result is set unless the edited entry is the one the caller shows. For example,
			// if the caller passed id "7" and index 2, whose Id is "7", was edited, the caller
			// gets result 1 with that updated address.
			if (addr_show_id == null || position_edit == -1 ) {// 没有传数据过来或者没有点击任何项直接返回
				ChooseAddressActivity.this.finish();
			} else {
				// 编辑过的地址正是当前显示的地址时，把它传回去
				if (addrs.get(position_edit).Id.equals(addr_show_id)) {
					intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("addr_show", addrs.get(position_edit));
					intent.putExtras(bundle);
					setResult(1, intent);

				}
				ChooseAddressActivity.this.finish();
			}
			break;

		case R.id.rl_error:
			// Retries the fetch. isRefresh is false here, so the loading panel is shown.
			getAddress();
			break;
		case R.id.bt_null:
			Intent intent = new Intent(getApplicationContext(),
					AddAddressActivity.class);
			// Does the same as the footer button and uses request code 2, so a saved address
			// triggers a new fetch.
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示哪一页内容
	 * 
	 * @param page
	 */
	private void selectPage(int page) {
		// Each known page id makes exactly one of the four panels visible; any other value leaves
		// them unchanged.
		if (page == PAGE_LOADING) {
			rl_loading.setVisibility(View.VISIBLE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_CONTENT) {
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_ERROR) {
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_NULL) {
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the dialog on first use and shows it.
	 */
	public void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(ChooseAddressActivity.this,
					getResources().getString(
							R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	public void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Set to null so that the next initLoading builds a new dialog.
			loading = null;
		}
	}

}
