/*
 * Loads a paged list of industry news, with a rolling banner of top items shown as the list's
 * header. getInfo posts the page number to the server. Its callback reads the status and sends a
 * Message to handler, which runs on the main thread. The handler either passes the parsed NewInfo
 * to processData, or shows an error and ends the pull gesture through refreshFail. The fields
 * page, isRefresh and isLoad are shared by the pull listeners, getInfo, processData and
 * refreshFail: a pull-down resets page to 0 and replaces both lists, while a pull-up increments
 * page and appends to the list.
 */
package cn.lanrorel.zkb.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.InfoDetailActivity;
import cn.lanrorel.zkb.activity.InfoDetailTwoActivity;
import cn.lanrorel.zkb.adapter.NewInfoAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.RollViewPager;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业资讯列表界面
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the log tag and also as the page name reported in onResume and onPause.
	 */
	private final static String TAG = "InfoActivity";
	@ViewInject(R.id.lv_info)
	private PullToRefreshListView lv_info;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	// 界面上运动的点
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.rl_content)
	private RelativeLayout rl_content;
	// 头部的viewpager的View对象
	private View top_view;
	// 头部viewpager的容器
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	@ViewInject(R.id.ll_loading)
	private RelativeLayout ll_loading;
	@ViewInject(R.id.rl_reloading)
	private RelativeLayout rl_reloading;
	private CustomProgressDialog loading;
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
	private Intent intent;
	/**
	 * Parallel lists: index i of each comes from the same top item, and initViewPager rebuilds
	 * both together.
	 */
	private List<String> titleLists = new ArrayList<String>();
	private List<String> imageLists = new ArrayList<String>();
	/**
	 * Replaced on every initDot call, so the pager only receives the dots that are currently
	 * shown.
	 */
	private List<View> mDotLists;
	private RollViewPager mViewPager;
	/**
	 * Zero-based page number sent as "Page". Page 0 replaces the data, and any higher page appends
	 * to it.
	 */
	private int page = 0;
	private NewInfoAdapter adapter;
	/**
	 * The adapter holds this same list, so changing it in place and calling notifyDataSetChanged
	 * updates the rows. Row position p maps to index p-1 because the banner header takes position
	 * 0.
	 */
	private ArrayList<NewInfo.Table1Entity> newInfos = new ArrayList<NewInfo.Table1Entity>();
	/**
	 * Banner items, looked up by pager position when a banner page is tapped.
	 */
	private ArrayList<NewInfo.TableEntity> topInfos = new ArrayList<NewInfo.TableEntity>();

	/**
	 * Message codes: 0 carries a NewInfo, 1 and 3 carry server message text, and 2 means the
	 * request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rl_content.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				processData(msg);
				break;
			case 1:
				ll_loading.setVisibility(View.GONE);
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				refreshFail();
				break;
			case 2:
				ll_loading.setVisibility(View.GONE);
				rl_reloading.setVisibility(View.VISIBLE);
				// Tapping the retry panel asks for the current page again and registers the list
				// listeners again.
				rl_reloading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getInfo(page + "");
						initListView();
					}
				});

				refreshFail();
				break;
			case 3:
				ll_loading.setVisibility(View.GONE);
				String noInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), noInfo);
				refreshFail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * isLoad is true while a pull-up is waiting for its answer, and isRefresh while a pull-down
	 * is. The listeners set these flags, and processData or refreshFail clears them.
	 */
	private boolean isLoad;
	private boolean isRefresh;

	/**
	 * Ends whichever pull gesture is running and clears its flag, so the next pull starts from a
	 * clean state. A failed pull-up takes back its page, so the next one asks for it again.
	 */
	private void refreshFail() {
		if (isLoad) {
			rl_reloading.setVisibility(View.GONE);
			lv_info.onPullUpRefreshComplete();
			page -= 1;
			isLoad = false;
		}
		if (isRefresh) {
			rl_reloading.setVisibility(View.GONE);
			lv_info.onPullDownRefreshComplete();
			lv_info.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		top_view = View.inflate(getApplicationContext(),
				R.layout.layout_roll_view, null);
		// The first inject fills fields from the activity layout, and the second fills fields
		// whose views live in the inflated banner layout, so top_view must be inflated before it.
		ViewUtils.inject(this);
		ViewUtils.inject(this, top_view);
		initTitle();
		// The first page is requested before the listeners exist. This works because the answer
		// arrives later through the handler.
		getInfo(page + "");
		initListView();
	}

	private void initListView() {
		lv_info.setPullRefreshEnabled(true);
		lv_info.setPullLoadEnabled(true);
		lv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 0 makes processData take the replace branch.
				isRefresh = true;
				page = 0;
				getInfo(page + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, and undone by refreshFail on failure. For
				// example, page 2 requests page 3, and a failure brings it back to 2.
				isLoad = true;
				page += 1;
				getInfo(page + "");

			}
		});
		lv_info.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// 第0项是头部viewpager,不对应资讯条目
						if (position < 1 || position > newInfos.size()) {
							return;
						}
						// Position 1 is the first news row, newInfos index 0.
						final String state = newInfos.get(position - 1)
								.getState();
						final NewInfo.Table1Entity info = newInfos
								.get(position - 1);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						// State "0" or empty opens InfoDetailActivity and "1" opens
						// InfoDetailTwoActivity. Any other state opens nothing. Both screens get
						// the row under key "info".
						if ("0".equals(state) || "".equals(state)) {
							intent = new Intent(getApplicationContext(),
									InfoDetailActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						if ("1".equals(state)) {
							intent = new Intent(getApplicationContext(),
									InfoDetailTwoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("行业资讯");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	/**
	 * 获取行业资讯数据
	 */
	private void getInfo(String page) {
		rl_reloading.setVisibility(View.GONE);
		// Checks the field this.page, not the parameter. The full-screen loader appears only for a
		// first-page load that is not a pull-down, because a pull-down shows its own indicator.
		if (this.page == 0) {
			if (!isRefresh) {
				ll_loading.setVisibility(View.VISIBLE);
			}

		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Page", page);
		MyHttpRequest.sendPost(map,
				"http://app.example/api/ArchivesApi/ArchivesPost/",
				new MyHttpRequest.MyRequestCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// optString yields an empty string when status is missing, so no
							// branch matches and no message is sent.
							String status = obj.optString("status");
							// "0":成功获取信息
							if ("0".equals(status)) {
								// The full body maps to NewInfo: getTable holds the banner items
								// and getTable1 holds the list rows.
								NewInfo newInfo = GsonUtils
										.changeGsonToBean(responseInfo.result,
												NewInfo.class);
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = newInfo;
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
							Log.e(TAG, "", e);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Every network failure becomes code 2, which shows the retry panel.
						handler.sendEmptyMessage(2);
					}

				});
	}

	/**
	 * 数据处理
	 * 
	 * @param msg
	 */
	private void processData(Message msg) {
		NewInfo newInfo = (NewInfo) msg.obj;
		// Page 0 means the first load, a pull-down or a retry of the first page.
		if (page == 0) {
			topInfos.clear();
			topInfos.addAll(newInfo.getTable());
			initViewPager(topInfos);
			newInfos.clear();
			newInfos.addAll(newInfo.getTable1());
			// The adapter is null only on the first successful first-page load, so the header is
			// added exactly once, along with the adapter.
			if (adapter == null) {
				adapter = new NewInfoAdapter(InfoActivity.this, newInfos);
				lv_info.getRefreshableView().addHeaderView(top_view);
				lv_info.getRefreshableView().setAdapter(adapter);
				if (isRefresh) {
					lv_info.onPullDownRefreshComplete();
					lv_info.setLastUpdatedLabel(CommonUtil.getStringDate());
					isRefresh = false;
				}
			} else {
				// Later first-page loads reuse the adapter and end the pull-down here.
				adapter.notifyDataSetChanged();
				lv_info.onPullDownRefreshComplete();
				lv_info.setLastUpdatedLabel(CommonUtil.getStringDate());
			}
		} else {
			// Pages after 0 are appended after the existing rows.
			newInfos.addAll(newInfo.getTable1());
			adapter.notifyDataSetChanged();
			lv_info.onPullUpRefreshComplete();
		}
	}

	private void initViewPager(ArrayList<NewInfo.TableEntity> infos) {
		// Cleared first so the titles and images match only the current topInfos.
		titleLists.clear();
		imageLists.clear();
		for (NewInfo.TableEntity info : infos) {
			titleLists.add(info.getTitle());
			imageLists.add(info.getZkb_img_s());
		}

		// 添加对应的点到线性布局中
		initDot(titleLists.size());
		// A new pager is built on every first-page load, and the old one is removed from the
		// container below.
		mViewPager = new RollViewPager(getApplicationContext(), mDotLists,
				new RollViewPager.MyOnClickListener() {
					@Override
					public void pagerOnClickListener(int position) {
						// 点击item的处理逻辑
						final NewInfo.TableEntity info = topInfos
								.get(position);
						// The banner item travels under key "info1", while list rows use "info",
						// so InfoDetailActivity receives either key.
						intent = new Intent(InfoActivity.this,
								InfoDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info1", info);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		mViewPager.setImageLists(imageLists);
		mViewPager.setTitleLists(top_news_title, titleLists);
		mViewPager.startRoll();
		// Removing the old views first keeps exactly one pager in the container after a refresh.
		top_news_viewpager.removeAllViews();
		top_news_viewpager.addView(mViewPager);

	}

	/**
	 * 添加对应的点到线性布局中
	 * 
	 * @param size
	 */
	private void initDot(int size) {
		mDotLists = new ArrayList<View>();
		// 先清空之前的点
		dots_ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			View dot = new View(getApplicationContext());
			// 定义布局参数
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					CommonUtil.dip2px(getApplicationContext(), 5),
					CommonUtil.dip2px(getApplicationContext(), 5));
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			if (i == 0) {
				// 让第一个点显示选中背景
				dot.setBackgroundResource(R.drawable.point_focused);
			} else {
				dot.setBackgroundResource(R.drawable.point_normal);
			}
			dots_ll.addView(dot);
			mDotLists.add(dot);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so each visible period is counted once.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
