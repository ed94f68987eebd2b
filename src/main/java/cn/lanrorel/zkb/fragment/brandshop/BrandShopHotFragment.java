/*
 * Loads the "hot" brand shops page by page from the ZKBApi URL over HTTP GET, parses the JSON with
 * GsonUtils, and shows the shops in a pull-to-refresh list. HTTP callbacks only post messages to
 * the main-thread handler; the handler dismisses the loading dialog, closes the pull indicators
 * and passes shop data to processData. The listeners set the page, isRefresh and isLoad fields
 * before each request, and the handler reads and resets them when the reply lands. Tapping a row
 * opens BrandShopDetailActivity with that shop attached as a Serializable extra.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.adapter.BrandShopAdapter;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.bean.GetBrandShop.BrandShop;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

/**
 * 品牌店铺最火商品
 * 
 */
public class BrandShopHotFragment extends Fragment {
	private static final String TAG = "BrandShopHotFragment";
	private View view;
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;
	private BrandShopAdapter adapter;
	/**
	 * Marks a pull-down in progress so its indicator gets closed; while it is set, page 1 requests
	 * show no progress dialog.
	 */
	private boolean isRefresh;
	/**
	 * Marks a pull-up in progress so the handler can close the pull-up indicator.
	 */
	private boolean isLoad;
	/**
	 * The one list the adapter is bound to; processData mutates it in place, and clicks index into
	 * it by row position.
	 */
	private ArrayList<BrandShop> brandShops = new ArrayList<BrandShop>();
	/**
	 * Last page requested; processData decides between replacing and appending from this field,
	 * not from the reply.
	 */
	private int page = 1;
	private Intent intent;
	/**
	 * Built lazily and set to null on dismiss, so each loading phase creates a new dialog.
	 */
	private CustomProgressDialog loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_result_brandshop, null);
		// Fills lv_result from the inflated view, so it must come before initListView and any data
		// update.
		ViewUtils.inject(this, view);
		// Initial request: page 1 with no refresh in progress, so the progress dialog appears.
		getBrandShop(page);
		initListView();
		return view;
	}

	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		lv_result.setPullLoadEnabled(true);
		lv_result.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// Resetting to 1 makes processData clear the list and show the new first page.
				page = 1;
				getBrandShop(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isLoad = true;
				// Advanced before sending; for example, page 3 becomes 4, and if that request
				// fails the handler steps it back to 3.
				page++;
				getBrandShop(page);
			}
		});
		lv_result.getRefreshableView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position is used straight as an index into brandShops.
						BrandShop brandShop = brandShops.get(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("brandShop", brandShop);
						intent = new Intent(getActivity(),
								BrandShopDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	private void getBrandShop(int page) {
		// The dialog appears only for the first-page load that no pull started, because pulls
		// already show their own indicator.
		if (page == 1 && !isRefresh) {
			initLoading();
		}
		// This parameter hides the page field; every call passes the field's current value.
		String url = ZKBApi.getBrandShopUrl("hot", page);
		System.out.println(url);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				GetBrandShop getBrandShop = GsonUtils.changeGsonToBean(result,
						GetBrandShop.class);
				// An unparsable body yields a null bean and is treated as status 0.
				int status = getBrandShop != null ? getBrandShop.status : 0;
				// Status 200 posts the list to the main thread in msg.obj with what 0. Any other
				// reply, or an empty body, posts the failure message 2.
				if (200 == status) {
					ArrayList<BrandShop> brandShops = (ArrayList<BrandShop>) getBrandShop.data;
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
				// A network error takes the same failure path as a bad status.
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Bound to the thread that creates the fragment, so handleMessage runs there and may update
	 * the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog never outlives a reply, whether it succeeded
			// or failed.
			dismissLoading();
			switch (msg.what) {
			// 0 carries shop data, 1 a text to show, 2 a failed request. Cases 1 and 2 end whichever pull
			// indicator is running.
			case 0:
				ArrayList<BrandShop> brandShops = (ArrayList<BrandShop>) msg.obj;
				processData(brandShops);
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getActivity(), fInfo);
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
				Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_SHORT).show();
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

	/**
	 * With page 1, the list content is replaced and the adapter is created on the first success;
	 * with any later page, items are appended and the pull-up indicator is closed.
	 */
	private void processData(ArrayList<BrandShop> newBrandShops) {
		if (page == 1) {
			brandShops.clear();
			brandShops.addAll(newBrandShops);
			// The adapter appears only after the first page 1 success, and the append branch
			// assumes it already exists.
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
			brandShops.addAll(newBrandShops);
			adapter.notifyDataSetChanged();
			lv_result.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same TAG, so analytics time this fragment only while it
		// is resumed.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initLoading() {
		// An undismissed dialog is shown again instead of creating a second one.
		if (loading == null) {
			loading = new CustomProgressDialog(getActivity(), getResources()
					.getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();
	}

	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			// Nulled so the next initLoading creates a new dialog.
			loading = null;
		}
	}
}
