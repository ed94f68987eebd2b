/*
 * Searches trademarks by the name passed in the launching intent and shows the hits in a
 * pull-to-refresh list that pages on pull-up and can be filtered by category and state through a
 * drop-down popup. searchBrand and searchSimilarBrand post a request, parse the reply's status in
 * the callback and pass the outcome to handler as a Message. handler picks which of four layouts
 * is visible, merges pages through processData and finishes pull gestures through endRefresh. All
 * of these share the page, isRefresh, isLoad, isSimilar, category and state fields. When the first
 * unfiltered search finds nothing, a dialog offers a similar-trademark search, which then takes
 * over refreshes, paging and error retries.
 */
package cn.lanrorel.zkb.activity.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.adapter.BrandSearchAdapter;
import cn.lanrorel.zkb.adapter.PopSearchAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.GetBrand.Brand;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.view.CustomDialogMu2;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

/**
 * Serves as the click listener for the back button, both filter labels and the error layout,
 * dispatching on view id in onClick.
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener {

	// 商标展示列表
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;

	/**
	 * Stays null until the first page-0 result reaches processData, which is why case 3 of handler
	 * checks it before clearing the list.
	 */
	private BrandSearchAdapter adapter;

	/**
	 * Mutated in place rather than reassigned, because the adapter is built over it and item
	 * clicks index into it by position.
	 */
	private ArrayList<Brand> brands = new ArrayList<GetBrand.Brand>();

	/**
	 * Kept so onDestroy can cancel requests still running; each new request overwrites its handle,
	 * so only the latest of each kind is cancelled.
	 */
	private HttpHandler handler_http, handler_http_similar;

	private Intent intent;

	private CustomProgressDialog loading;

	/**
	 * Codes for selectPage, each making one of the four layouts visible and hiding the other
	 * three.
	 */
	private static final int PAGE_CONTENT = 1;
	private static final int PAGE_LOADING = 2;
	private static final int PAGE_ERROR = 3;
	private static final int PAGE_NULL = 4;

	// 标题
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

	// 商标筛选
	@ViewInject(R.id.ll_sx)
	private LinearLayout ll_sx;

	@ViewInject(R.id.tv_category)
	private TextView tv_category;

	@ViewInject(R.id.tv_state)
	private TextView tv_state;

	@ViewInject(R.id.ll_line)
	private View ll_line;

	// 加载页面
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;

	// 内容界面
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;

	// 无数据页面
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;

	// 错误页面
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;

	@ViewInject(R.id.iv_null)
	private ImageView iv_null;

	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;

	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;

	private WindowManager wm;
	/**
	 * Set by a pull-down and cleared by processData or endRefresh; while set, the search shows
	 * neither the loading layout nor the progress dialog.
	 */
	private boolean isRefresh;// 判断用户是否正处于下拉刷新
	private CustomDialogMu2 customDialogMu2;

	// 是否加载
	private boolean isLoad;

	/**
	 * Zero-based page sent with each request; 0 makes processData replace the list, and any higher
	 * page appends to it.
	 */
	private int page = 0;
	/**
	 * "0" means no filter; the loading layout and the similar-trademark dialog are used only while
	 * both category and state are "0".
	 */
	private String category = "0";
	private String name;
	private String state = "0";
	/**
	 * Set by onClick to "category" or "state" before showPopupWindow; it chooses both the list the
	 * popup shows and the filter a selection changes.
	 */
	private String flag;
	private static final String TAG = "SearchResultActivity";

	// 是否处于近似商标搜索
	private boolean isSimilar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_search);

		// 注入控件
		ViewUtils.inject(this);
		// Read before searchBrand runs, because the request sends it as Bname.
		name = getIntent().getStringExtra("name");
		// 初始化标题
		initTitle();

		// 初始化view部分
		initView();
		// 搜索商标
		searchBrand();
		// 初始化商标列表
		initListView();
	}

	/** 初始化标题 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("查询结果");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	/** 初始化view */
	private void initView() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		tv_state.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		iv_null.setImageResource(R.drawable.wuneirong);
		tv_null_one.setText("没有搜索到您要查询的商标");
		tv_null_two.setText("");
		rl_error.setOnClickListener(this);
	}

	/** 初始化listView部分 */
	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		lv_result.setPullLoadEnabled(true);
		lv_result.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 0 makes processData replace the list instead of appending to
				// it.
				isRefresh = true;// 判断用户是否正处于下拉刷新
				page = 0;
				// 近似商标模式下刷新近似商标列表
				if (isSimilar) {
					searchSimilarBrand();
					return;
				}
				// 搜索商标
				searchBrand();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoad = true;
				// Incremented before the request is sent; for example, page 2 becomes 3, and if
				// that request fails endRefresh sets it back to 2.
				page++;
				// 近似商标模式下加载更多近似商标
				if (isSimilar) {
					searchSimilarBrand();
					return;
				}
				// 搜索商标
				searchBrand();
			}
		});
		lv_result.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped Brand is handed to BrandDetailActivity as a Serializable extra under
				// the key "brand".
				Brand brand = brands.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("brand", brand);
				intent = new Intent(getApplicationContext(), BrandDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Page 0 clears brands and refills it; otherwise the new brands are appended, so with ten rows
	 * per page, pages 0 and 1 give twenty rows. The first page-0 result creates the adapter, and
	 * appending needs the adapter created by an earlier page-0 result.
	 */
	private void processData(ArrayList<Brand> newBrands) {
		if (page == 0) {
			// 刷新操作的时候，要将集合的数据清空，再将请求到的数据添加到集合中
			brands.clear();
			brands.addAll(newBrands);
			// 如果用户第一次进入该页面，adapter空时，需要给adapter赋值
			if (adapter == null) {
				adapter = new BrandSearchAdapter(SearchResultActivity.this, brands);
				lv_result.getRefreshableView().setAdapter(adapter);
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
					isRefresh = false;
				}
			} else {
				// 通知adapter更新数据集
				adapter.notifyDataSetChanged();
				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		} else {
			// 获取更多数据时，只需将将请求到的数据添加到集合中
			brands.addAll(newBrands);
			// 通知adapter更新数据集
			adapter.notifyDataSetChanged();
			lv_result.onPullUpRefreshComplete();
			isLoad = false;
		}
	}

	/**
	 * The parameter shadows the page field; it holds one of the PAGE_ layout codes, not a result
	 * page number.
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

	/**
	 * Finishes whichever pull gesture is pending and clears its flag, so the next request is not
	 * treated as a refresh or load-more. A load-more that failed steps the page back, so the next
	 * pull-up asks for the same page again.
	 */
	private void endRefresh() {
		// A pull-down only needs its header finished and its timestamp updated, while a pull-up
		// also undoes the page increment made in onPullUpToRefresh.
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

	/** 按名称、分类和状态搜索商标 */
	private void searchBrand() {
		// Only the first, unfiltered, non-refresh search uses the full-screen loading layout; a
		// filtered search or a load-more shows the modal dialog instead, and a pull-down shows
		// neither.
		if (page == 0 && !isRefresh && category.equals("0") && state.equals("0")) {
			selectPage(PAGE_LOADING);
		} else if (!isRefresh) {
			// 如果不属于下拉刷新的操作
			initLoading();
		}
		// The page is sent as an int here, while searchSimilarBrand sends it as a string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Bname", name);
		map.put("Page", page);
		map.put("Category", category);
		map.put("State", state);
		handler_http = MyHttpRequest.sendPost(map, "http://api.brandsearch.example/api/BrandApi/GetBrand", new MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.e(TAG, responseInfo.result);
				Log.d("xxx","result="+responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status "0" carries the results in Table, "1" carries an error text in msg,
					// and "3" means nothing was found. Any other status, or a body that fails to
					// parse, posts no message, so the loading state and any pull gesture stay as
					// they are.
					String status = obj.optString("status");
					if ("0".equals(status)) {
						GetBrand getBrand = GsonUtils.changeGsonToBean(responseInfo.result, GetBrand.class);
						ArrayList<Brand> brands = (ArrayList<Brand>) getBrand.Table;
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
					Log.e("SearchResultActivity", "", e);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A network failure is reported as message 2, with no payload.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/** 搜索近似商标 */
	private void searchSimilarBrand() {
		// Setting the flag first makes later pulls and error taps come back here instead of going
		// to searchBrand.
		isSimilar = true;
		// 搜索近似商标时隐藏筛选栏和分隔线
		ll_line.setVisibility(View.GONE);
		// The filter bar is hidden because this request always sends Category and State as "0", so
		// a chosen filter would have no effect.
		ll_sx.setVisibility(View.GONE);
		// Unlike searchBrand, this search never opens the progress dialog; only a first
		// non-refresh page shows the loading layout.
		if (page == 0 && !isRefresh) {
			selectPage(PAGE_LOADING);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Category", "0");
		map.put("State", "0");
		// This request always sends Type 3 and sends the page as a decimal string.
		map.put("Type", 3);
		map.put("Page", page + "");
		map.put("Name", name);
		handler_http_similar = MyHttpRequest.sendPost(map, "http://api.brandsearch.example/api/BrandApi/GetSimilarBrand", new MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				L.e(TAG, responseInfo.result);
				// An empty body ends the request here without posting any message to handler: a
				// first page shows the empty page, and a pull gesture is finished.
				if (responseInfo.result == null || responseInfo.result.equals("")) {
					Toast.makeText(SearchResultActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					dismissLoading();
					// A visible loading layout means the first page was still pending, so the
					// empty layout replaces it; during a pull gesture the current list stays.
					if (rl_loading.getVisibility() == View.VISIBLE) {
						selectPage(PAGE_NULL);
					}
					endRefresh();
					return;
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					if ("0".equals(status)) {
						GetBrand getBrand = GsonUtils.changeGsonToBean(responseInfo.result, GetBrand.class);
						ArrayList<Brand> brands = (ArrayList<Brand>) getBrand.Table;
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
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread's looper.
	 * Codes: 0 is a result list, 1 a server message, 2 a network failure, and 3 no results.
	 * dismissLoading runs first for every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				// The content layout is shown before the rows are merged, so it also replaces a
				// loading or error layout from the first page.
				selectPage(PAGE_CONTENT);
				// 数组传递到转换好的数据
				@SuppressWarnings("unchecked")
				ArrayList<Brand> newBrands = (ArrayList<Brand>) msg.obj;
				// 处理数据
				processData(newBrands);

				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// A failed first page replaces the loading layout with the error layout.
				if (rl_loading.getVisibility() == View.VISIBLE) {
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 2:
				// The error layout replaces the list only when no pull gesture is running. Tapping
				// it repeats the search (the similar one in similar mode) with the current page and
				// filters.
				if (!isRefresh && !isLoad) {
					// 如果第一次不显示数据就加载失败，就显示错误界面
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 3:
				// Only the very first unfiltered, non-similar search gets the dialog. One listener
				// starts the similar search with page still 0, and the other closes the activity.
				// Returning early skips endRefresh, which is harmless because no pull gesture can
				// be running at page 0 here.
				if (page == 0 && !isRefresh && !isSimilar && "0".equals(category) && "0".equals(state)) {
					// 首次搜索无结果时，提示并推荐近似商标
					customDialogMu2 = new CustomDialogMu2(SearchResultActivity.this, "搜索结果", "未搜索到您查询的商标，已为您推荐了近似的商标", new OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialogMu2.dismiss();
							// 查询类似的商标
							searchSimilarBrand();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialogMu2.dismiss();
							finish();
						}
					});
					customDialogMu2.setRightText("查看");
					customDialogMu2.show();
					return;
				}
				// 无结果时显示空页面
				if (!isLoad && !isRefresh && category.equals("0") && state.equals("0")) {
					selectPage(PAGE_NULL);
					return;
				}
				// A filtered search or a pull gesture with no results shows the server's message.
				// Page 0 also empties the current list. A load-more from page 1 to 2 that finds
				// nothing has its page stepped back to 1 by endRefresh.
				String noInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), noInfo);
				if (adapter != null && page == 0) {
					brands.clear();
					adapter.notifyDataSetChanged();
				}
				endRefresh();
				break;
			default:
				break;
			}
		};
	};

	/** 分类或状态筛选弹出窗 */
	private void showPopupWindow(View view) {
		// Inflated anew on every open, so each popup gets fresh adapters over the shared lists in
		// MyApplication.
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow_search, null);
		ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
		TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);

		if ("category".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(SearchResultActivity.this, MyApplication.categorys);
			lv_pop.setAdapter(adapter);
		}
		if ("state".equals(flag)) {
			PopSearchAdapter adapter = new PopSearchAdapter(SearchResultActivity.this, MyApplication.status);
			lv_pop.setAdapter(adapter);
		}
		// Half the screen wide and a fixed 330 pixels high; being focusable and touchable outside
		// lets a tap elsewhere close it.
		int width = wm.getDefaultDisplay().getWidth() / 2;
		final PopupWindow mPopupWindow = new PopupWindow(popLayout, width, 330);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.gray_line));
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(view);

		lv_pop.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择了之后，要展示查询结果列表
				page = 0;
				if ("category".equals(flag)) {
					tv_category.setText(MyApplication.categorys.get(position).getValue());
					int category_key = MyApplication.categorys.get(position).getKey();
					// Key 0 stores "0", which clears the filter; any other key is stored as its
					// decimal text, so key 25 becomes "25".
					if (category_key == 0) {
						setCategory("0");
						searchBrand();
					} else {
						setCategory(category_key + "");
						searchBrand();
					}
				}
				if ("state".equals(flag)) {
					tv_state.setText(MyApplication.status.get(position).getValue());
					int state_key = MyApplication.status.get(position).getKey();
					if (state_key == 0) {
						setState("0");
						searchBrand();
					} else {
						setState(state_key + "");
						searchBrand();
					}
				}
				mPopupWindow.dismiss();
			}
		});
		// The cancel row is hidden, so the popup closes only by choosing an item or tapping
		// outside it.
		tv_cancel.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_category:
			// 弹出分类选择
			flag = "category";
			showPopupWindow(v);
			break;
		case R.id.tv_state:
			// 弹出状态选择
			flag = "state";
			showPopupWindow(v);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.rl_error:
			// The retry reuses the current page and filters; a failed load-more has already
			// stepped page back, so the same page is asked for again.
			if (isSimilar) {
				searchSimilarBrand();
				break;
			}
			searchBrand();
			break;

		default:
			break;
		}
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

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking runs here and is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whichever search requests may still be running, since their callbacks post to
		// handler and update this activity's views.
		if (handler_http != null) {
			handler_http.cancel();
		}
		if (handler_http_similar != null) {
			handler_http_similar.cancel();
		}
	}

	private void initLoading() {
		if (loading == null) {
			// The dialog is created lazily; dismissLoading sets it back to null, so each
			// initLoading builds a new one.
			loading = new CustomProgressDialog(SearchResultActivity.this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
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
