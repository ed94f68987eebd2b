/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and returns the tapped coupon to
 * the calling screen. getMyCoupon posts the user's id and token to the coupon service. The network
 * callback turns the response status into a Handler message, and handleMessage applies it on the
 * main thread. That either fills the list, or switches between the loading, error and empty
 * panels, or sends the user to log in. The isRefresh flag is shared by the request, the handler
 * and the list. It decides whether a result replaces the whole page or only ends the pull-down
 * indicator.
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
import cn.lanrorel.zkb.adapter.MyCouPonAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetCouPon;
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

/**
 * 品牌立即申请-选择优惠券界面
 */
public class ChooseCouponActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Page ids understood only by selectPage; any other value leaves the panels unchanged.
	 */
	private static final int PAGE_CONTENT = 1;
	private static final int PAGE_LOADING = 2;
	private static final int PAGE_ERROR = 3;
	private static final int PAGE_NULL = 4;
	/**
	 * Four sibling panels, of which selectPage keeps exactly one visible.
	 */
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;
	/**
	 * Empty-state widgets, given their image and text once in initView.
	 */
	@ViewInject(R.id.iv_null)
	private ImageView iv_null;
	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;
	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	@ViewInject(R.id.bt_null)
	private Button bt_null;

	@ViewInject(R.id.lv_coupon)
	private PullToRefreshListView lv_coupon;
	private MyCouPonAdapter adapter;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.btn_left)
	private Button btn_left;

	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;

	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;

	/**
	 * Reused both for the result sent back on item click and for launching the login screen.
	 */
	private Intent intent;

	private User user;

	private static final String TAG = "ChooseCouponActivity";
	/**
	 * True only between a pull-down gesture and the end of its handling; while set, results do not
	 * swap the full-page panels.
	 */
	private boolean isRefresh;

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<GetCouPon.TableEntity> coupons = new ArrayList<>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes only from the re-login launched for status 4; on success the fresh
		// user is read before the coupons are requested again.
		if(requestCode==1&&resultCode==1){//登录成功
			user = MyApplication.getApplication().getCurrentUser();
			getMyCoupon();
		}
		if(requestCode==1&&resultCode==RESULT_CANCELED){//登录失败
			// Result code 3 tells the caller that login was abandoned, so no coupon can be chosen.
			setResult(3);
			finish();
		}
	}

	/**
	 * Ends the pull-down animation and stamps the update time; it does nothing when no pull-down
	 * is in progress.
	 */
	private void endRefresh() {
		if (isRefresh) {
			lv_coupon.onPullDownRefreshComplete();
			lv_coupon.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecoupon);
		ViewUtils.inject(this);
		// The user must be read before getMyCoupon, which dereferences it for the id and token.
		user = ((MyApplication) getApplication()).getCurrentUser();
		initTitle();
		initView();
		getMyCoupon();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseCouponActivity");
		MobclickAgent.onResume(this);
		// 获取最新的user
		user = ((MyApplication) getApplication()).getCurrentUser();

	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseCouponActivity");
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("选择优惠券");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {

		iv_null.setImageResource(R.drawable.wuyouhui);
		tv_null_one.setText("您还没有优惠券");
		tv_null_two.setText("");
		rl_error.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initListView() {
		// 设置下拉刷新可用，上拉加载不可用
		lv_coupon.setPullRefreshEnabled(true);
		// Pull-up loading stays off because the request has no paging and always returns the full
		// list.
		lv_coupon.setPullLoadEnabled(false);
		// 下拉刷新
		lv_coupon
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Set before the request so getMyCoupon skips the loading panel and the
						// handler only ends the refresh.
						isRefresh = true;
						getMyCoupon();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});

		// 列表项的点击事件：返回所选优惠券
		lv_coupon.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is used directly as an index into coupons, which mirrors
						// the adapter's data.
						GetCouPon.TableEntity coupon_show = coupons
								.get(position);
						intent = new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("coupon_show", coupon_show);
						intent.putExtras(bundle);
						intent.putExtra("count_coupon", coupons.size());
						// Result code 2 carries the chosen coupon as a Serializable and the total
						// number of coupons in the list.
						setResult(2, intent);

						finish();
					}
				});
	}

	/**
	 * 获取用户优惠券接口
	 */
	private void getMyCoupon() {
		// A first load or a retry from the error panel shows the loading panel; a pull-down keeps
		// the current list visible instead.
		if (!isRefresh) {
			selectPage(PAGE_LOADING);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("Uid", user.getId());
		map.put("LoginToken", user.getToken());
		// State is always sent as "1"; the response is filtered by the server.
		map.put("State", "1");
		MyHttpRequest.sendPost(map,
				"https://api.couponapp.example/api/PreferentialApi/PreferentialPost",
				new MyHttpRequest.MyRequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							String status = obj.optString("status");
							// Status 0 means data; the whole body is parsed again into GetCouPon
							// and its table is passed on as message 0.
							if ("0".equals(status)) {
								GetCouPon getCouPon = GsonUtils
										.changeGsonToBean(responseInfo.result,
												GetCouPon.class);
								ArrayList<GetCouPon.TableEntity> couPons = (ArrayList) getCouPon
										.getTable();
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = couPons;
								handler.sendMessage(msg);
							}
							// Statuses 1, 3 and 4 forward the server's msg text under the same
							// what code. Any other status, or a JSONException, posts no message,
							// so the page keeps its current panel.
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
						// A transport failure becomes message 2 with no text.
						handler.sendEmptyMessage(2);
					}
				});

	}

	/**
	 * 有网络的情况下请求数据成功后用要来填充数据的方法
	 * 
	 * @param newCoupons
	 */
	private void processBrandData(ArrayList<GetCouPon.TableEntity> newCoupons) {
		// Refilling in place keeps the adapter's reference valid, so notifyDataSetChanged is
		// enough after the first load.
		coupons.clear();
		coupons.addAll(newCoupons);
		// listview是否存在adapter;
		if (adapter == null) {
			adapter = new MyCouPonAdapter(this, coupons);
			lv_coupon.getRefreshableView().setAdapter(adapter);
			// On the first fill, the refresh is closed only if a pull-down started it.
			if (isRefresh) {
				lv_coupon.onPullDownRefreshComplete();
				lv_coupon.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		} else {
			adapter.notifyDataSetChanged();
			lv_coupon.onPullDownRefreshComplete();
			lv_coupon.setLastUpdatedLabel(CommonUtil.getStringDate());
		}
	}

	/**
	 * Callbacks from the request are routed through this Handler so that every view change happens
	 * on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 表示有数据可处理
				// The content panel is shown even after a pull-down, covering the case where the
				// list was reached from the error or empty panel.
				selectPage(PAGE_CONTENT);
				ArrayList<GetCouPon.TableEntity> newCoupons = (ArrayList<GetCouPon.TableEntity>) msg.obj;
				processBrandData(newCoupons);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// For example, a first load answered with status 1 shows a toast with the server
				// message and the error panel, while a pull-down gets only the toast and the ended
				// indicator.
				if (!isRefresh) {
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 2:// 请求失败的状态码
				if (!isRefresh) {
					selectPage(PAGE_ERROR);

				} else {
					T.showShort(ChooseCouponActivity.this, "访问网络失败");
					endRefresh();// 结束刷新效果
				}
				break;
			case 3:// 当前数据为空集合的时候
				if (!isRefresh) {
					// Status 3 means no coupons. It shows the empty panel on a first load; on a
					// pull-down only the indicator stops and the old rows remain.
					selectPage(PAGE_NULL);
				} else {

					endRefresh();// 结束刷新效果
				}
				break;
			case 4:// 清除用户并重新登录
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				endRefresh();
				// The stored user is cleared before login is launched with request code 1, whose
				// result onActivityResult handles.
				UserUtils.cleanUser(ChooseCouponActivity.this);
				intent = new Intent(ChooseCouponActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.rl_error:
			// Tapping the error panel retries. isRefresh is false then, so the loading panel
			// appears again.
			getMyCoupon();
			break;
		default:
			break;
		}
	}

	/**
	 * Each branch sets all four panels explicitly, so the final state does not depend on which
	 * panel was shown before.
	 */
	private void selectPage(int page) {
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

}
