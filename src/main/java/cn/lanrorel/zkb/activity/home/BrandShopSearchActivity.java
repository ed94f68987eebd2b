/*
 * Shows the brand shops found for a search name passed in the starting intent, fetched a page at a
 * time over HTTP GET. getBrandShopSearchJsonString reads the JSON reply and switches among the
 * list, no-data, failed and login views. Shop lists and end-of-pull signals go through handler,
 * which calls processData to change the shared brands list behind the adapter. The shared page
 * field decides whether results replace or extend that list, and isRefresh and isLoad record which
 * pull indicator still has to be ended.
 */
package cn.lanrorel.zkb.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.adapter.BrandShopSearchAdapterMu;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.bean.GetBrandShop.BrandShop;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.CustomDialogMu;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandShopSearchActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "BrandShopSearchActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;
	private BrandShopSearchAdapterMu adapter;
	@ViewInject(R.id.brandshop_search_no_data)
	private RelativeLayout brandshop_search_no_data;
	@ViewInject(R.id.brandshop_search_failed)
	private RelativeLayout  brandshop_search_failed;
	@ViewInject(R.id.brandshop_search_login)
	private RelativeLayout  brandshop_search_login;
	private Intent intent;
	/**
	 * Backing list for the adapter and for item clicks; processData changes it in place, so the
	 * adapter keeps its reference to this same list.
	 */
	private ArrayList<GetBrandShop.BrandShop> brands = new ArrayList<BrandShop>();
	private boolean fromOtherActivity;
	private String name;
	/**
	 * Page to request next: 1 after the first load or a pull-down, raised by one on each pull-up.
	 */
	private int page = 1;
	private boolean isLoad;
	private boolean isRefresh;
	private CustomDialogMu customDialogMu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_search_mu);
		ViewUtils.inject(this);
		// The first request passes true as its last argument, so an empty first result shows the
		// no-data view instead of a toast.
		name = getIntent().getStringExtra("name");
		fromOtherActivity = getIntent().getBooleanExtra("fromOtherActivity",
				false);
		initTitle();
		page = 1;
		getBrandShopSearchJsonString(name, page,true);
		initListView();
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("查询结果");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		brandshop_search_failed.setOnClickListener(this);
	}

	private void initListView() {
		// 允许下拉刷新
		lv_result.setPullRefreshEnabled(true);
		// 允许上拉加载
		lv_result.setPullLoadEnabled(true);
		lv_result.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Set before the request so a later handler message knows the pull-down indicator
				// must be ended.
				isRefresh = true;
				page = 1;
				getBrandShopSearchJsonString(name, page,false);
				lv_result.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isLoad = true;
				// Raised before the request, so processData sees page > 1 and appends; for
				// example, a first pull-up after the initial load asks for page 2.
				page++;
				// Passing false makes a "no data" reply show a toast and keep the list instead of
				// switching to the no-data view.
				getBrandShopSearchJsonString(name, page,false);
			}
		});

		lv_result.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position indexes brands directly, so it relies on brands
						// matching the adapter's rows.
						BrandShop brand = brands.get(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("brandShop", brand);
						intent = new Intent(getApplicationContext(),
								BrandShopDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * The boolean argument shadows the field of the same name and only picks which "no data"
	 * branch runs. Every reply triggers view changes here; data and pull-indicator endings are
	 * handed to handler.
	 */
	private void getBrandShopSearchJsonString(String name, int page,final boolean fromOtherActivity) {
		String url = ZKBApi.getBrandShopSearchUrlMu(name, page);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("xxx", "onSuccess" + responseInfo.result);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// getString throws JSONException when the key is missing, which lands in the
					// catch block below.
					String status = object.getString("status");
					String msg = object.getString("msg");
					// Status "200" with msg "ok" or "no data" is handled; any other pair shows the
					// failed view, as a failed request does.
					if (status.equals("200") && msg.equals("ok")) {
						GetBrandShop getBrandShop = GsonUtils
								.changeGsonToBean(responseInfo.result,
										GetBrandShop.class);
					    lv_result.setVisibility(View.VISIBLE);
						brandshop_search_failed.setVisibility(View.GONE);
						brandshop_search_login.setVisibility(View.GONE);
						// Message 0 carries the parsed list to handler, which passes it to
						// processData.
						ArrayList<GetBrandShop.BrandShop> brandShops = (ArrayList<GetBrandShop.BrandShop>) getBrandShop.data;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = brandShops;
						handler.sendMessage(message);
					} else if (status.equals("200") && msg.equals("no data")&&fromOtherActivity) {
						brandshop_search_failed.setVisibility(View.GONE);
						brandshop_search_login.setVisibility(View.GONE);
						lv_result.setVisibility(View.GONE);
						brandshop_search_no_data.setVisibility(View.VISIBLE);
					} else if (status.equals("200") && msg.equals("no data")&&!fromOtherActivity) {
						brandshop_search_failed.setVisibility(View.GONE);
						brandshop_search_login.setVisibility(View.GONE);
						lv_result.setVisibility(View.VISIBLE);
						brandshop_search_no_data.setVisibility(View.GONE);
						Toast.makeText(BrandShopSearchActivity.this, "没有更多数据",
								Toast.LENGTH_SHORT).show();
						Message message = Message.obtain();
						message.what = 3;
						// Message 3 only ends whichever pull indicator is active.
						handler.sendMessage(message);
					} else {
						brandshop_search_failed.setVisibility(View.VISIBLE);
						brandshop_search_login.setVisibility(View.GONE);
						lv_result.setVisibility(View.GONE);
						handler.sendEmptyMessage(1);
						Toast.makeText(BrandShopSearchActivity.this, "请检查网络状态",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.d("xxx", "JSONException e" + e.getMessage());
					brandshop_search_failed.setVisibility(View.VISIBLE);
					brandshop_search_login.setVisibility(View.GONE);
					lv_result.setVisibility(View.GONE);
					Toast.makeText(BrandShopSearchActivity.this, "请检查网络状态",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				brandshop_search_failed.setVisibility(View.VISIBLE);
				brandshop_search_login.setVisibility(View.GONE);
				lv_result.setVisibility(View.GONE);
				Message message = Message.obtain();
				message.what = 1;
				// The error text is attached, but case 1 in handler reads only the flags.
				message.obj = error.getMessage();
				handler.sendMessage(message);
				Toast.makeText(BrandShopSearchActivity.this, "请检查网络状态",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces brands with the new results when page is 1, otherwise appends them. The first
	 * page-1 result creates the adapter and attaches it to the list; later ones only notify it.
	 * For example, with 10 shops shown, a page-2 reply of 10 leaves 20 and ends the pull-up
	 * indicator.
	 */
	private void processData(ArrayList<BrandShop> newBrands) {
		if (page == 1) {
			brands.clear();
			brands.addAll(newBrands);
			if (adapter == null) {
				adapter = new BrandShopSearchAdapterMu(BrandShopSearchActivity.this,
						brands);
				lv_result.getRefreshableView().setAdapter(adapter);
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					isRefresh = false;
				}
			} else {
				adapter.notifyDataSetChanged();
				lv_result.onPullDownRefreshComplete();
			}
		} else {
			brands.addAll(newBrands);
			adapter.notifyDataSetChanged();
			lv_result.onPullUpRefreshComplete();
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it uses the Looper
	 * of the thread that constructs the activity. Messages: 0 delivers shop data, 1 is a failure,
	 * 2 shows a timeout toast, and 3 means no more data. Cases 1 to 3 end any active pull
	 * indicator.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 获取数据成功
				@SuppressWarnings("unchecked")
				ArrayList<BrandShop> newBrands = (ArrayList<BrandShop>) msg.obj;
				processData(newBrands);
				break;
			case 1:
				// 获取数据失败
				// Each flag is cleared once its indicator is ended, so a later message does not
				// end a pull that never started.
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					isRefresh = false;
				}
				if (isLoad) {
					lv_result.onPullUpRefreshComplete();
					isLoad = false;
				}
				break;
			case 2:
				T.showShort(getApplicationContext(), "网络超时");
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					isRefresh = false;
				}
				if (isLoad) {
					lv_result.onPullUpRefreshComplete();
					isLoad = false;
				}
				break;
			case 3:// 没有更多数据
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					isRefresh = false;
				}
				if (isLoad) {
					lv_result.onPullUpRefreshComplete();
					isLoad = false;
				}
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
		case R.id.brandshop_search_failed:
			// Shows the brandshop_search_login view while the same name and current page are
			// requested again. With true, a "no data" reply shows the no-data view.
			brandshop_search_failed.setVisibility(View.GONE);
			brandshop_search_login.setVisibility(View.VISIBLE);
			getBrandShopSearchJsonString(name, page, true);
			Log.d("xxx", "name"+name);
			break;
		default:
			break;
		}

	}

	/**
	 * 友盟应用统计
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BrandShopSearchActivity");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BrandShopSearchActivity");
		MobclickAgent.onPause(this);
	}
}
