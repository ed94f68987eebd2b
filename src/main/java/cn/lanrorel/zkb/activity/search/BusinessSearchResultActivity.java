/*
 * Shows the results of a business search whose name and address come from the launching Intent.
 * searchBrand posts the query, and its callbacks turn each reply into a Message code for handler,
 * which runs on the UI thread. The handler switches among four stacked panels through selectPage
 * and refills msgs, the list the adapter shows. A pull-down sets isRefresh so the current panel
 * stays on screen, and endRefresh or processData closes the refresh header. attentionBusinessBrand
 * records a row position and posts a bind request; on success the handler flips that row's
 * delstate, and login prompts use request code 1 so onActivityResult can search again.
 */
package cn.lanrorel.zkb.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.lanrorel.zkb.activity.MyBusinessDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.BusinessSearchAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetMsg;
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

public class BusinessSearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.btn_left)
	private Button btn_left;

	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;

	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;

	@ViewInject(R.id.iv_null)
	private ImageView iv_null;

	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;

	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading ;
	
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content ;
	
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error ;	
	
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null ;
	
	/**
	 * Only selectPage reads these; their values just need to differ from each other.
	 */
	private static final int PAGE_CONTENT = 1;

	private static final int PAGE_LOADING = 2;

	private static final int PAGE_ERROR = 3;

	private static final int PAGE_NULL = 4;	

	/**
	 * One field is reused for every outgoing Intent, whether it targets login or detail.
	 */
	private Intent intent;

	/**
	 * Decides whether a search swaps the whole page to the loading, error or empty panel, or
	 * leaves the list visible under the pull header.
	 */
	private boolean isRefresh;// 确定是不是下拉刷新调用的网络

	/**
	 * Set by attentionBusinessBrand and read later in handler case 10 to find the row whose state
	 * changes.
	 */
	private int position;// 点击的位置

	/**
	 * The adapter holds this same instance, so new results are copied into it in place rather than
	 * assigned.
	 */
	private ArrayList<GetMsg.Msg> msgs = new ArrayList<>();

	private String name;

	private String address;

	private User user;	

	/**
	 * Built lazily by initLoading and set back to null by dismissLoading, so each bind request
	 * gets a fresh dialog.
	 */
	private CustomProgressDialog loading;	
	
	private BusinessSearchAdapter adapter;

	private static final String TAG = "BusinessSearchResultActivity";	

	/**
	 * Codes: 0 result list, 1 server message, 2 network failure, 3 empty result, 4 login expired,
	 * 10 bind succeeded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every code; the null check makes it a no-op when no dialog was opened, as
			// on a plain search.
			dismissLoading();
			switch (msg.what) {
			case 0:
				selectPage(PAGE_CONTENT);
				ArrayList<GetMsg.Msg> newMsgs = (ArrayList<GetMsg.Msg>) msg.obj;
				processData(newMsgs);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// 首次搜索失败时，显示错误界面
				if (rl_loading.getVisibility() == View.VISIBLE) {
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 2:
				// During a pull-down the old list stays visible and only the toast reports the
				// failure.
				if (!isRefresh) {
					selectPage(PAGE_ERROR);
				}
				T.showShort(getApplicationContext(), "网络访问失败");
				endRefresh();
				break;
			case 3:
				if (!isRefresh) {
					selectPage(PAGE_NULL);
				}
				endRefresh();
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				endRefresh();
				// The stored user is cleared before login opens with code 1, so a successful login
				// reruns the search through onActivityResult.
				UserUtils.cleanUser(BusinessSearchResultActivity.this);
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			case 10:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				// 数据模拟无刷新直接改变数据状态
				msgs.get(position).delstate = msgs.get(position).delstate
						.equals("1030") ? "1031" : "1030";
				adapter.notifyDataSetChanged();
				break;
			}

		};
	};

	/**
	 * Does nothing unless a pull-down started the search; clearing the flag makes the next search
	 * show the loading panel again.
	 */
	private void endRefresh() {
		if (isRefresh) {
			lv_result.onPullDownRefreshComplete();
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
	}

	/**
	 * Leaves exactly one of the four panels visible; any other page value changes nothing.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_businesssearch);
		// Must run before initTitle and initView, which use the injected views.
		ViewUtils.inject(this);
		// May be null when nobody is logged in; searchBrand then sends empty credentials.
		user = ((MyApplication) getApplication()).getCurrentUser();
		name = getIntent().getStringExtra("name");
		address = getIntent().getStringExtra("address");
		initTitle();
		initView();
		// isRefresh is still false here, so the first search shows the loading panel.
		searchBrand();
		initListView();
	}

	private void initView() {
		iv_null.setImageResource(R.drawable.wuneirong);
		tv_null_one.setText("没有搜索到您要查询的企业信息");
		tv_null_two.setText("");
		rl_error.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the user again so that a login or logout done on another screen applies to the
		// next request.
		user = MyApplication.getApplication().getCurrentUser();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("查询结果");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		// Only pull-down is active, which is why onPullUpToRefresh is empty.
		lv_result.setPullLoadEnabled(false);
		lv_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						searchBrand();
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
						// Without a user, the detail screen is replaced by login, started with the
						// same request code 1.
						if (user == null) {
							intent = new Intent(BusinessSearchResultActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, 1);
						} else {
							intent = new Intent(
									BusinessSearchResultActivity.this,
									MyBusinessDetailActivity.class);
							intent.putExtra("trademarkID",
									msgs.get(position).trademarkID);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 1 counts; the user is read again and the search
		// repeated so the results use the new credentials.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
			searchBrand();
		}
	}

	private void processData(ArrayList<GetMsg.Msg> newMsgs) {
		// The list is cleared and refilled, so each result replaces the previous list instead of
		// adding to it.
		msgs.clear();
		msgs.addAll(newMsgs);
		// The adapter is created on the first result only; later results just notify it, because
		// it already wraps msgs.
		if (adapter == null) {
			adapter = new BusinessSearchAdapter(BusinessSearchResultActivity.this,
					msgs);
			lv_result.getRefreshableView().setAdapter(adapter);
			if (isRefresh) {
				// 完成刷新
				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		} else {
			adapter.notifyDataSetChanged();
			// 完成刷新
			lv_result.onPullDownRefreshComplete();
			// 更新刷新时间
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
	}

	private void searchBrand() {
		// On a pull-down the list stays on screen instead of switching to the loading panel.
		if (!isRefresh) {
			selectPage(PAGE_LOADING);
		}
		Map<String, Object> map = new HashMap<>();
		map.put("regname", name);
		map.put("regaddrcn", address);
		// With no user, empty strings are sent in place of userid and logintoken.
		if (user == null) {
			map.put("userid", "");
			map.put("logintoken", "");
		} else {
			map.put("userid", user.getId());
			map.put("logintoken", user.getToken());
		}
		MyHttpRequest.sendPost(map, "https://app.brandsearch.example/api/BrandApi/GetBrandPost",
				new MyHttpRequest.MyRequestCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// status "0" carries the result table, "1" a message to show, "3" an
							// empty result.
							String status = obj.optString("status");
							if ("0".equals(status)) {
								GetMsg getMsg = GsonUtils.changeGsonToBean(
										responseInfo.result, GetMsg.class);
								// This local list goes to the handler, which copies it into the
								// field of the same name.
								ArrayList<GetMsg.Msg> msgs = (ArrayList<GetMsg.Msg>) getMsg.Table;
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = msgs;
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
						// Every transport failure becomes code 2, with no detail passed on.
						handler.sendEmptyMessage(2);
					}
				});
	}

	/**
	 * Public entry point; the position is stored first so the handler can flip that row once the
	 * reply arrives.
	 */
	public void attentionBusinessBrand(int position, String trademarkID) {
		this.position = position;
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
		} else {
			initLoading();
			Map<String, Object> map = new HashMap<>();
			map.put("trademarkID", trademarkID);
			map.put("intregid", "");
			map.put("logintoken", user.getToken());
			map.put("userid", user.getId());
			map.put("type", "1");
			// Sends the row's current state: "1031" is sent as is, anything else as "1030"; the
			// handler flips it after success.
			map.put("state", msgs.get(position).delstate.equals("1031") ? "1031"
					: "1030");
			MyHttpRequest.sendPost(map, "https://app.brandsearch.example/api/BrandApi/BindBrandPost",
					new MyHttpRequest.MyRequestCallBack() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								String status = obj.optString("status");
								// Success changes the row locally through code 10 instead of
								// reloading the search.
								if ("0".equals(status)) {
									String msginfo = obj.optString("msg");
									Message msg = Message.obtain();
									msg.what = 10;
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

								// Status "4" leads to code 4: the user is cleared and login is
								// opened.
								if ("4".equals(status)) {
									String msginfo = obj.optString("msg");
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
						public void onFailure(HttpException e, String s) {
							handler.sendEmptyMessage(2);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;
		// Tapping the error panel retries; isRefresh is false here, so the loading panel shows
		// again.
		case R.id.rl_error:
			searchBrand();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reuses an existing dialog if dismissLoading has not cleared it yet.
	 */
	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(
					this, getResources().getString(
							R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Dropping the reference makes the next initLoading build a new dialog.
			loading = null;
		}
	}

}
