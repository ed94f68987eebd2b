/*
 * Shows a pull-to-refresh list of brand shops loaded page by page from the "new" brand shop
 * address, and opens a detail screen for a tapped row. getBrandShop sends an HTTP GET whose
 * callback posts a Message to the handler, and the handler closes the loading dialog and then
 * either passes the parsed rows to processData or shows a timeout toast. The page counter and the
 * isRefresh and isLoad flags are shared by the pull listeners, the request, the handler and
 * processData: the listeners set them before a request, and the handler paths clear them once the
 * matching indicator is stopped. processData replaces the rows on page 1 and appends them on later
 * pages.
 */
package cn.lanrorel.zkb.fragment.brandshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.adapter.BrandShopAdapter;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BrandShopNewFragment extends Fragment {
	private View view;

	private BrandShopAdapter adapter;
	/**
	 * True while a pull-down refresh is running; it also keeps getBrandShop from showing the
	 * loading dialog for that page-1 request.
	 */
	private boolean isRefresh;
	/**
	 * True while a pull-up load is running, so the failure path knows to stop the pull-up
	 * indicator.
	 */
	private boolean isLoad;
	/**
	 * All rows loaded so far, changed in place with clear and addAll and followed by
	 * notifyDataSetChanged; onItemClick indexes it by click position, so it must stay in display
	 * order.
	 */
	private ArrayList<GetBrandShop.BrandShop> brandShops = new ArrayList<GetBrandShop.BrandShop>();
	private static final String TAG = "BrandShopNewFragment";

	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;

	private Intent intent;
	private CustomProgressDialog loading;
	/**
	 * 1-based page of the latest request: pull-down resets it to 1, pull-up raises it before
	 * sending, and a failure steps it back.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_result_brandshop, null);
		ViewUtils.inject(this, view);
		// Loads page 1 before the pull listeners exist; isRefresh is still false here, so this
		// request shows the loading dialog.
		getBrandShop(page);
		initListView();
		return view;
	}

	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		lv_result.setPullLoadEnabled(true);
		lv_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = true;
						page = 1;
						getBrandShop(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isLoad = true;
						// Raised before the request, e.g. from 2 to 3, so processData sees page 3
						// and appends instead of replacing.
						page++;
						getBrandShop(page);
					}
				});
		lv_result.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GetBrandShop.BrandShop brandShop = brandShops.get(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("brandShop", brandShop);
						intent = new Intent(getActivity(),
								BrandShopDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	/**
	 * The parameter shadows the field, but processData reads the field, so every caller passes the
	 * field's current value.
	 */
	private void getBrandShop(int page) {
		// Only the first load shows the dialog; a pull-down has its own indicator, and later pages
		// use the pull-up one.
		if (page == 1 && !isRefresh) {
			initLoading();
		}
		String url = ZKBApi.getBrandShopUrl("new", page);
		System.out.println(url);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				GetBrandShop getBrandShop = GsonUtils.changeGsonToBean(result,
						GetBrandShop.class);
				int status = getBrandShop != null ? getBrandShop.status : 0;
				// Status 200 posts the list to the handler. Any other reply, or an empty body, posts
				// the failure message 2.
				if (200 == status) {
					ArrayList<GetBrandShop.BrandShop> brandShops = (ArrayList<GetBrandShop.BrandShop>) getBrandShop.data;
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = brandShops;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println();
				// A transport error takes the same failure path as a reply that is not 200.
				handler.sendEmptyMessage(2);
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before every message, so the first-load dialog closes whatever the outcome;
			// dismissLoading does nothing when no dialog exists.
			dismissLoading();
			switch (msg.what) {
			case 0:
				ArrayList<GetBrandShop.BrandShop> brandShops = (ArrayList<GetBrandShop.BrandShop>) msg.obj;
				processData(brandShops);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				cn.lanrorel.zkb.myutils.T.showShort(getActivity(), fInfo);
				if (isLoad) {
					lv_result.onPullUpRefreshComplete();
					isLoad = false;
				}
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
					isRefresh = false;
				}
				break;
			case 2:
				// The same timeout toast covers transport errors and bad replies, then whichever
				// indicator is active is stopped.
				Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_SHORT)
						.show();
				if (isRefresh) {
					lv_result.onPullDownRefreshComplete();
					lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
					isRefresh = false;
				}
				if (isLoad) {
					lv_result.onPullUpRefreshComplete();
					isLoad = false;
				}
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (page > 1) {
					page--;
				}
				break;
			default:
				break;
			}
		}

	};

	private void processData(ArrayList<GetBrandShop.BrandShop> newBrandShops) {
		// Page 1 means either the first load or a pull-down, so the old rows are dropped before
		// the new ones are added.
		if (page == 1) {
			brandShops.clear();
			brandShops.addAll(newBrandShops);
			// The adapter is built once, on the first successful page-1 reply, and reused after
			// that.
			if (adapter == null) {
				adapter = new BrandShopAdapter(getActivity(), brandShops);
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
			// Later pages are appended, e.g. 20 shown rows plus 20 new ones give 40, and only the
			// pull-up indicator is stopped.
			brandShops.addAll(newBrandShops);
			adapter.notifyDataSetChanged();
			lv_result.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts MobclickAgent page timing; onPause ends it under the same TAG, so the two calls
		// must stay paired.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * The dialog is built lazily, so a fresh one is created after each dismissLoading.
	 */
	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(getActivity(), getResources()
					.getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Dropping the reference makes the next initLoading build a new dialog instead of
			// reshowing a dismissed one.
			loading = null;
		}
	}
}
