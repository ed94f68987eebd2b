/*
 * Shows the trademarks returned by a similar-brand search and pages through them with pull-down
 * refresh and pull-up load; the category, type and name come from the launching intent.
 * searchBrand posts the conditions and current page to the server. Its callback turns each reply
 * status into a Message for the main-thread handler. The handler picks one of four page views and
 * either hands the list to processData or ends the pull through refreshFail. The fields page,
 * isRefresh and isLoad are shared by all these steps: the pull listeners set them before calling
 * searchBrand, and the handler paths clear them again.
 */
package cn.lanrorel.zkb.activity.search;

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

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.adapter.BrandSearchAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimilarSearchResultActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SimilarSearchResultActivity";

	// 整个页面的状态，这里分布为4个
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

	// 查询无结果时
	@ViewInject(R.id.iv_null)
	private ImageView iv_null;

	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;

	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;

	// 下拉刷新，上拉加载
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;

	// 整个页面状态监听
	// 加载时显示
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;

	// 正常显示
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;

	// 网络等出错
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;

	// 查询不到数据
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;

	/**
	 * Created on the first page-0 reply and bound to the brands list itself, so later replies only
	 * change brands and call notifyDataSetChanged.
	 */
	private BrandSearchAdapter adapter;

	/**
	 * Backing list for the adapter and for item clicks; a page-0 reply replaces its contents, any
	 * later page appends to it.
	 */
	private ArrayList<GetBrand.Brand> brands = new ArrayList<GetBrand.Brand>();

	private Intent intent;

	// 刷新的状态，并显示在刷新的组件中
	private boolean isRefresh;
	/**
	 * Set by a pull-up before its request and cleared when that load finishes or fails; together
	 * with isRefresh it tells the handler whether a reply belongs to a pull or to a full-page
	 * load.
	 */
	private boolean isLoad;

	// 页码
	private int page;

	// 搜索条件
	private String category = "0";
	/**
	 * Taken from the launching intent in onCreate, falling back to 3 when the intent carries no
	 * type; state keeps "0" because nothing here changes it.
	 */
	private int type;
	private String state = "0";
	private String name;

	/**
	 * Holds only the most recently started request, which is the one onDestroy cancels.
	 */
	private HttpHandler handler_http;

	/**
	 * Runs on the main thread and maps the codes set by searchBrand's callback: 0 carries a brand
	 * list, 1 and 3 carry the server's msg text, and 2 is a network failure with no payload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				selectPage(PAGE_CONTENT);
				ArrayList<GetBrand.Brand> brands = (ArrayList<GetBrand.Brand>) msg.obj;
				processData(brands);
				break;

			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// A failed first load replaces the loading view with the error view.
				if (rl_loading.getVisibility() == View.VISIBLE) {
					selectPage(PAGE_ERROR);
				}
				refreshFail();
				break;

			// A network failure shows the error view only when no pull was running, as on the
			// first load or a retry from the error view; during a pull the current list stays on
			// screen.
			case 2:
				if (!isRefresh && !isLoad) {
					selectPage(PAGE_ERROR);
				}
				refreshFail();
				break;
			// Status 3 on a full-page load means nothing matched, so the empty view is shown;
			// during a pull the text is only toasted. For example, pulling up from page 2 asks for
			// page 3, and a status-3 reply toasts the msg while refreshFail sets page back to 2.
			case 3:
				if (!isLoad && !isRefresh) {
					selectPage(PAGE_NULL);
				} else {
					String noInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), noInfo);

					refreshFail();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_result_search_similar);
		ViewUtils.inject(this);

		// getStringExtra returns null when the extra is absent, replacing the "0" default.
		category = getIntent().getStringExtra("category");
		type = getIntent().getIntExtra("type", 3);
		name = getIntent().getStringExtra("name");

		initTitle();
		initView();
		// page is still 0 and no pull is running here, so this first request swaps in the loading
		// view.
		searchBrand();
		initListView();
	}

	private void initTitle() {
		// 左边按钮显示
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("查询结果");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	/**
	 * Makes exactly one of the four state layouts visible and hides the rest; any value other than
	 * the four constants changes nothing.
	 */
	private void selectPage(int page) {
		if (page == PAGE_LOADING) {
			// 显示正在加载数据视图
			rl_loading.setVisibility(View.VISIBLE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_CONTENT) {
			// 显示主页内容
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_ERROR) {
			// 显示服务器错误提示视图
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
		}
		if (page == PAGE_NULL) {
			// 显示搜索无结果提示视图
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		iv_null.setImageResource(R.drawable.wuneirong);
		tv_null_one.setText("没有搜索到您要查询的商标");
		tv_null_two.setText("");

		// Tapping the error view retries through onClick with the current page and flags.
		rl_error.setOnClickListener(this);

	}

	private void initListView() {

		// 设置可以触发上拉下拉刷新
		lv_result.setPullRefreshEnabled(true);
		lv_result.setPullLoadEnabled(true);

		// 刷新加载数据
		lv_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// A refresh restarts from page 0, so processData replaces the list rather than
				// appending to it.
				page = 0;
				searchBrand();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoad = true;
				// Asks for the next page; if the request fails, refreshFail steps page back down.
				page++;
				searchBrand();
			}
		});

		// 设置条目点击事件
		lv_result.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes brands directly, which is the same list the adapter
				// shows.
				GetBrand.Brand brand = brands.get(position);

				Bundle bundle = new Bundle();
				bundle.putSerializable("brand", brand);
				intent = new Intent(getApplicationContext(), BrandDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * Ends whichever pull is running and clears its flag, so later messages treat the page as
	 * idle. Only a pull-down updates the last-updated label. A failed pull-up steps the page back,
	 * so the next one asks for the same page again.
	 */
	private void refreshFail() {
		if (isRefresh) {
			lv_result.onPullDownRefreshComplete();
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}

		if (isLoad) {
			lv_result.onPullUpRefreshComplete();
			isLoad = false;
			page--;
		}
	}

	/**
	 * Page 0 means a first load or a refresh, so the list is replaced; any other page is a pull-up
	 * whose rows are appended. For example, with 10 rows shown, a page-1 reply of 10 more leaves
	 * 20 in brands.
	 */
	private void processData(ArrayList<GetBrand.Brand> newBrands) {
		if (page == 0) {
			brands.clear();
			brands.addAll(newBrands);
			// The adapter is created on the first page-0 reply; after that the same adapter is
			// only notified.
			if (adapter == null) {
				adapter = new BrandSearchAdapter(this, brands);
				lv_result.getRefreshableView().setAdapter(adapter);

				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
					isRefresh = false;
				}

			} else {
				adapter.notifyDataSetChanged();

				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
			}
		} else {
			// This branch relies on adapter having been created by an earlier page-0 reply.
			brands.addAll(newBrands);
			adapter.notifyDataSetChanged();

			lv_result.onPullUpRefreshComplete();
			isLoad = false;
		}

	}

	private void searchBrand() {
		// Only a full-page load (page 0 and not a pull-down) swaps in the loading view; pulls keep
		// the list visible under the pull indicator.
		if (page == 0 && isRefresh == false) {
			selectPage(PAGE_LOADING);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Category", category);
		map.put("State", state);
		map.put("Type", type);
		// The page number is sent as a string, while Type goes in as an Integer.
		map.put("Page", page + "");
		map.put("Name", name);

		handler_http = MyHttpRequest.sendPost(map, "http://app.trademark-search.example/api/BrandApi/GetSimilarBrand", new MyHttpRequest.MyRequestCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					// Each known status becomes one handler message; a status other than 0, 1 or 3
					// posts none.
					if ("0".equals(status)) {
						GetBrand getBrand = GsonUtils.changeGsonToBean(responseInfo.result, GetBrand.class);
						ArrayList<GetBrand.Brand> brands = (ArrayList<GetBrand.Brand>) getBrand.Table;

						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = brands;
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
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Network failures carry no text; the handler uses the pull flags to decide
				// whether to show the error view.
				handler.sendEmptyMessage(2);
				Log.d("xxx", "e" + e.getMessage());
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;

		case R.id.rl_error:
			searchBrand();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SimilarSearchResultActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SimilarSearchResultActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler_http != null) {
			handler_http.cancel();
		}
	}
}
