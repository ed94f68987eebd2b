/*
 * Shows one enterprise trademark's list of brands, fetched from the server and filtered by a
 * category code and a state code that the user picks from drop-down popups. lookBusinessBrand
 * posts the login token, user id, trademark ID and both filter codes. Its callback turns the JSON
 * status into a Message for the Handler, which updates the list or shows the server text on the UI
 * thread. A missing user, or a status 4 reply, opens LoginActivity with request code 1.
 * onActivityResult then either repeats the fetch or closes the screen. Pull-down refresh and every
 * filter change call the same fetch again.
 */
package cn.lanrorel.zkb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.search.BrandDetailActivity;
import cn.lanrorel.zkb.adapter.BrandSearchAdapter;
import cn.lanrorel.zkb.adapter.PopSearchAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.UserUtils;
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

public class MyBusinessDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MyBusinessDetailActivity";
	// 弹出窗口需要的属性
	private WindowManager wm;
	// 标题栏按钮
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

	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;
	private BrandSearchAdapter adapter;
	/**
	 * Passed to BrandSearchAdapter when the adapter is first built, so it is refilled in place and
	 * never reassigned; the adapter and the item-click lookup both read this same instance.
	 */
	private ArrayList<GetBrand.Brand> brands = new ArrayList<GetBrand.Brand>();

	/**
	 * Both filter codes go out with every request; when both are still "0", handler case 3 keeps
	 * the current list instead of clearing it.
	 */
	private String category = "0";
	private String state = "0";
	/**
	 * Set by onClick to "category" or "state" before the popup opens, and read again when an item
	 * is picked, so it decides both which list is shown and which filter changes.
	 */
	private String flag;
	private User user;
	private String trademarkID;

	private Intent intent;
	/**
	 * True only while a pull-down refresh is in progress, so the refresh header is closed and its
	 * time label updated only for pulls and not for filter-driven reloads.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_mybusiness);
		ViewUtils.inject(this);
		trademarkID = getIntent().getStringExtra("trademarkID");
		user = ((MyApplication) getApplication()).getCurrentUser();
		initTitle();
		initView();
		lookBusinessBrand();
		initListView();
	}

	// 初始化title
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("企业商标详情");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);

		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		tv_state.setOnClickListener(this);
		tv_category.setOnClickListener(this);
	}

	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		lv_result.setPullLoadEnabled(false);
		lv_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						lookBusinessBrand();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		lv_result.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GetBrand.Brand brand = brands.get(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("brand", brand);
						Intent intent = new Intent(getApplicationContext(),
								BrandDetailActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("isMyBusiness", true);
						startActivity(intent);
					}
				});
	}

	public void lookBusinessBrand() {
		// With no logged-in user no request is sent; the login result comes back to
		// onActivityResult under request code 1.
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("LoginToken", user.getToken());
			map.put("Uid", user.getId());
			map.put("TrademarkID", trademarkID);
			map.put("Category", category);
			map.put("State", state);
			MyHttpRequest
					.sendPost(
							map,
							"https://app.tradeapp.example/api/BrandApi/BrandDil",
							new MyHttpRequest.MyRequestCallBack() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject obj = new JSONObject(
												responseInfo.result);
										String status = obj
												.optString("status");
										// Status is matched against "0", "1", "3" and "4"; any
										// other value, or a body that is not JSON, sends no
										// message, so the list and the refresh header stay as they
										// were.
										if ("0".equals(status)) {
											GetBrand getBrand = GsonUtils
													.changeGsonToBean(
															responseInfo.result,
															GetBrand.class);
											// This local list shadows the field; it goes to the
											// handler, and processData copies it into the field on
											// the UI thread.
											ArrayList<GetBrand.Brand> brands = (ArrayList<GetBrand.Brand>) getBrand.Table;
											Message msg = Message.obtain();
											msg.what = 0;
											msg.obj = brands;
											handler.sendMessage(msg);
										}
										if ("1".equals(status)) {
											String msginfo = obj
													.optString("msg");
											Message msg = Message.obtain();
											msg.what = 1;
											msg.obj = msginfo;
											handler.sendMessage(msg);
										}
										if ("3".equals(status)) {
											String msginfo = obj
													.optString("msg");
											Message msg = Message.obtain();
											msg.what = 3;
											msg.obj = msginfo;
											handler.sendMessage(msg);
										}
										if ("4".equals(status)) {
											String msginfo = obj
													.optString("msg");
											Message msg = Message.obtain();
											msg.what = 4;
											msg.obj = msginfo;
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException e,
										String s) {
									// What = 2 is used only for transport failure, so the handler
									// shows a timeout toast instead of server text.
									handler.sendEmptyMessage(2);
								}
							});
		}
	}

	/**
	 * Built as a field while the activity is constructed, so it posts to the main looper and every
	 * view change here runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<GetBrand.Brand> newBrands = (ArrayList<GetBrand.Brand>) msg.obj;
				processData(newBrands);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				endRefresh();
				break;
			case 2:
				T.showShort(getApplicationContext(), "网络超时");
				endRefresh();
				break;
			case 3:
				String noInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), noInfo);
				endRefresh();
				// With a category or state filter active, an empty-result reply clears the shown
				// brands, so stale rows from the previous filter disappear; with both codes "0"
				// the old list is kept.
				if (!("0".equals(category) && "0".equals(state))) {
					brands.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// The stored user is cleared before login opens, and the login result returns to
				// onActivityResult under request code 1.
				UserUtils.cleanUser(MyBusinessDetailActivity.this);
				intent = new Intent(MyBusinessDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 1);
				endRefresh();
				break;
			}
		}

		// Does nothing unless a pull-down started the request, and resets the flag so the next
		// filter reload does not touch the header.
		private void endRefresh() {
			if (isRefresh) {
				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		}
	};

	/**
	 * The first successful reply builds the adapter and attaches it to the list; later replies
	 * only notify the existing adapter about the refilled list.
	 */
	private void processData(ArrayList<GetBrand.Brand> newBrands) {
		brands.clear();
		brands.addAll(newBrands);
		if (adapter == null) {
			adapter = new BrandSearchAdapter(getApplicationContext(), brands);
			lv_result.getRefreshableView().setAdapter(adapter);
			if (isRefresh) {
				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		} else {
			// On this path the refresh header is closed and relabelled whether or not a pull
			// started the request, and isRefresh is not reset.
			adapter.notifyDataSetChanged();
			lv_result.onPullDownRefreshComplete();
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_category:
			flag = "category";
			showPopupWindow(v);
			break;
		case R.id.tv_state:
			flag = "state";
			showPopupWindow(v);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from login reloads the user from the application and repeats the fetch; a
		// cancelled login closes this screen, because nothing can be shown without a user.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
			lookBusinessBrand();
		}
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	// 显示弹出窗口
	private void showPopupWindow(View view) {
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popupwindow_search, null);
		ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
		TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);

		if ("category".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(this,
					MyApplication.categorys);
			lv_pop.setAdapter(adapter);
		}
		if ("state".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(this,
					MyApplication.status);
			lv_pop.setAdapter(adapter);
		}
		// Half the display width, in pixels; the popup height is a fixed 330 pixels.
		int width = wm.getDefaultDisplay().getWidth() / 2;
		final PopupWindow mPopupWindow = new PopupWindow(popLayout, width, 330);

		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(
				R.color.gray_line));
		// The popup is given a background and made focusable and outside-touchable, so a tap
		// outside it or the back key dismisses it.
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(view);

		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked entry's value becomes the label, and its integer key becomes the
				// filter code as a decimal string; for example key 5 gives "5" and key 0 gives
				// "0". The list is then fetched again with the new code.
				if ("category".equals(flag)) {
					tv_category.setText(MyApplication.categorys.get(position)
							.getValue());
					int category_key = MyApplication.categorys.get(position)
							.getKey();
					if (category_key == 0) {
						setCategory("0");
						lookBusinessBrand();
					} else {
						setCategory(category_key + "");
						lookBusinessBrand();
					}
				}
				if ("state".equals(flag)) {
					tv_state.setText(MyApplication.status.get(position)
							.getValue());
					int state_key = MyApplication.status.get(position).getKey();
					if (state_key == 0) {
						setState("0");
						lookBusinessBrand();
					} else {
						setState(state_key + "");
						lookBusinessBrand();
					}
				}
				// Dismissed after the new request has been sent, so the popup closes even before
				// the reply arrives.
				mPopupWindow.dismiss();
			}
		});
		tv_cancel.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts in onResume and ends in onPause under the same name.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyBusinessDetailActivity");
		MobclickAgent.onPause(this);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
