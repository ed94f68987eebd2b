/*
 * Shows the signed-in user's own brands in a pull-to-refresh list that can be filtered by category
 * and by state through drop-down popups. getMyBrand posts the user's id, token and the current
 * category and state strings. Its callback turns the response status into a Message, and the what
 * code of that message picks a branch of the handler, which swaps between the list, empty and
 * loading panels. The brands list is shared by the handler, the adapter and the row click path,
 * and it is refilled in place. The detail and login screens report back through onActivityResult.
 */
package cn.lanrorel.zkb.fragment.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.search.BrandDetailActivity;
import cn.lanrorel.zkb.adapter.BrandSearchAdapter;
import cn.lanrorel.zkb.adapter.PopSearchAdapter;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBrandSingleFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "MyBrandSingleFragment";
	
	@ViewInject(R.id.lv_mybrand_single)
	private PullToRefreshListView lv_mybrand_single;
	
	@ViewInject(R.id.ll_mybrand)
	private LinearLayout ll_mybrand;
	
	@ViewInject(R.id.rl_mybrand_no)
	private RelativeLayout rl_mybrand_no;
	
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;

	private View view;
	
	/**
	 * Backing list handed to the adapter. It is cleared and refilled, never replaced, so the
	 * adapter always sees the current rows.
	 */
	private ArrayList<GetBrand.Brand> brands = new ArrayList<GetBrand.Brand>();
	
	private BrandSearchAdapter singleAdapter;
	
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	
	/**
	 * Panel selectors for selectPage: each one shows one of the list, empty and loading panels and
	 * hides the other two.
	 */
	private static final int PAGE_MYBRAND = 1;
	private static final int PAGE_NULL = 2;
	private static final int PAGE_LOADING = 3;
	
	private User user;
	
	/**
	 * Filter values sent with every request. "0" on both is the unfiltered view, which getMyBrand
	 * and handler code 3 treat specially.
	 */
	private String category = "0";
	private String state = "0";

	/**
	 * Which popup is open, "category" or "state". onClick sets it before showPopupWindow, and the
	 * popup's item listener reads it again when an item is picked.
	 */
	private String flag;
	
	private boolean newBrand;
	/**
	 * Set when a pull-down starts a request, so that the list header can be stopped when the
	 * response arrives.
	 */
	private boolean isRefresh;
	
	private CustomProgressDialog loading;
	
	private Intent intent;
	/**
	 * Row last opened in the detail screen; onActivityResult removes it from brands when that
	 * screen returns result 1.
	 */
	private int position_click;
	
	private WindowManager wm;
	
	/**
	 * Message codes: 0 is a brand list, 1 a server message, 2 a network failure, 3 no results and
	 * 4 an expired login. The handler binds to the looper of the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Runs for every code, so a filter dialog is closed whatever the outcome.
			dismissLoading();
			
			switch (msg.what) {
			
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<GetBrand.Brand> newBrands = (ArrayList<GetBrand.Brand>) msg.obj;
				processBrandData(newBrands);
				selectPage(PAGE_MYBRAND);
				break;
				
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getActivity(), fInfo);
				selectPage(PAGE_MYBRAND);
				endRefresh();
				break;
				
			case 2:
				T.showShort(getActivity(), "访问网络失败");
				selectPage(PAGE_MYBRAND);
				endRefresh();
				break;
				
			case 3:
				// With no filter set, no results means the user has no brands, so the empty panel
				// shows. With a filter set, the old rows are cleared and the server text is
				// toasted instead.
				if(category.equals("0") && state.equals("0")){
					selectPage(PAGE_NULL);
				}else{
					String noInfo = (String) msg.obj;
					T.showShort(getActivity(), noInfo);
					if(singleAdapter != null){
						brands.clear();
						singleAdapter.notifyDataSetChanged();
					}
				}
				endRefresh();
				break;
				
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getActivity(), outInfo);
				endRefresh();
				// Clears the stored user and opens login with request 2. onActivityResult then
				// reloads on result 1 or closes the host activity on cancel.
				UserUtils.cleanUser(getActivity());
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 2);
				break;

			}
			
		}
	};

	/**
	 * Acts only after a pull-down, so loads started any other way leave the list header alone.
	 */
	private void endRefresh() {
		
		if(isRefresh){
			lv_mybrand_single.onPullDownRefreshComplete();
			lv_mybrand_single.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_mybrand_single, null);
		// Fills the @ViewInject fields; initView and every later view access depend on this
		// running first.
		ViewUtils.inject(this, view);
		
		user = MyApplication.getApplication().getCurrentUser();
		
		initView();
		
		// The request starts before the adapter exists; processBrandData creates the adapter on
		// the first successful response.
		getMyBrand();
		
		initSingleListView();
		
		return view;
		
	}

	private void initView() {
		
		wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);  

		tv_state.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();

		user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
		// A true newBrand flag triggers a reload, and the flag is then reset so the next resume
		// does not load again.
		newBrand = SharedPreferencesUtils.getBoolean(getActivity(), "newBrand", false);
		if(newBrand){
			getMyBrand();
			SharedPreferencesUtils.saveBoolean(getActivity(), "newBrand", false);
		}
		
	}
	
	private void initSingleListView() {
		
		lv_mybrand_single.setPullRefreshEnabled(true);
		lv_mybrand_single.setPullLoadEnabled(false);
		lv_mybrand_single.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@SuppressWarnings("static-access")
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Set before getMyBrand so that it skips both the loading panel and the dialog,
				// because the pull header already shows progress.
				isRefresh = true;
				
				getMyBrand();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
		});
		lv_mybrand_single.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unused", "static-access" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
				// Saved so that onActivityResult knows which row to drop.
				position_click = position;
				
				GetBrand.Brand brand = brands.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("brand", brand);
				intent = new Intent(getActivity(), BrandDetailActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("isMyBrand", true);
				// Request code 1 pairs with the removal branch in onActivityResult.
				getActivity().startActivityForResult(intent, 1);
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 1 from the detail screen drops the opened row; if that was the last row, the
		// empty panel is shown.
		if(requestCode == 1 && resultCode == 1){	
			brands.remove(position_click);
			singleAdapter.notifyDataSetChanged();		
			if(brands.size() == 0){
				selectPage(PAGE_NULL);
			}				
		}
		
		// Login succeeded: re-read the user so the new token is sent, then reload.
		if (requestCode == 2 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
			getMyBrand();
		}
		
		if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
			getActivity().finish();
		}
		
	}

	public void getMyBrand(){
				
		// Unfiltered first load shows the loading page; filtered loads show a dialog instead
		if(!isRefresh && category.equals("0") && state.equals("0")){
			selectPage(PAGE_LOADING);
		}else if(!isRefresh){
			initLoading();
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Keys are sent exactly as written, including "catagory".
		map.put("userid", user.getId());
		map.put("logintoken", user.getToken());
		map.put("type", "0");
		map.put("catagory", category);
		map.put("state", state);
						
		MyHttpRequest.sendPost(map, "https://app.brandservice.example/api/BrandApi/MyBrand", new MyHttpRequest.MyRequestCallBack(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {				
				
				try {
					
					JSONObject obj= new JSONObject(responseInfo.result);
					// Statuses "0", "1", "3" and "4" each send one handler message; any other
					// status sends none.
					String status = obj.optString("status");
					
					if("0".equals(status)){
						// Gson maps the whole body onto GetBrand, and its Table field holds the
						// rows.
						GetBrand getBrand = GsonUtils.changeGsonToBean(responseInfo.result, GetBrand.class);
						ArrayList<GetBrand.Brand> brands = (ArrayList<GetBrand.Brand>) getBrand.Table;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = brands;
						handler.sendMessage(msg);
					}
					
					if("1".equals(status)){
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					
					if("3".equals(status)){
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					
					if("4".equals(status)){
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
										
				} catch (JSONException e) {
					
					// A body that is not JSON is only logged, and no message is sent.
					Log.e(TAG, "", e);
					
				}			
			
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// HTTP or network failure: code 2 toasts a fixed error text and returns to the
				// list panel.
				handler.sendEmptyMessage(2);

			}
			
		});
		
	}

	/**
	 * Copies into the shared list because the adapter holds that list. The first success builds
	 * and attaches the adapter; later ones only notify it.
	 */
	private void processBrandData(ArrayList<GetBrand.Brand> newBrands) {
		brands.clear();
		brands.addAll(newBrands);
		if(singleAdapter == null){
			singleAdapter = new BrandSearchAdapter(getActivity(), brands);
			lv_mybrand_single.getRefreshableView().setAdapter(singleAdapter);
			if(isRefresh){
				lv_mybrand_single.onPullDownRefreshComplete();
				lv_mybrand_single.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		}else{
			singleAdapter.notifyDataSetChanged();
			lv_mybrand_single.onPullDownRefreshComplete();
			lv_mybrand_single.setLastUpdatedLabel(CommonUtil.getStringDate());
		}	
	}
	
	/**
	 * An index other than the three PAGE constants changes no visibility.
	 */
	private void selectPage(int index){
		
		if(index == PAGE_MYBRAND){
			ll_mybrand.setVisibility(View.VISIBLE);
			rl_mybrand_no.setVisibility(View.GONE);
			rl_loading.setVisibility(View.GONE);
		}
		
		if(index == PAGE_NULL){
			ll_mybrand.setVisibility(View.GONE);
			rl_mybrand_no.setVisibility(View.VISIBLE);
			rl_loading.setVisibility(View.GONE);
		}
		
		if(index == PAGE_LOADING){
			ll_mybrand.setVisibility(View.GONE);
			rl_mybrand_no.setVisibility(View.GONE);
			rl_loading.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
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
		}
		
	}

	/**
	 * Builds a new popup on each click. It lists MyApplication.categorys or status according to
	 * flag and is anchored under the tapped label.
	 */
	private void showPopupWindow(View view) {
		
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_search, null);
		ListView lv_pop = (ListView) popLayout.findViewById(R.id.lv_pop);
		final TextView tv_cancel = (TextView) popLayout.findViewById(R.id.tv_cancel);
		
		if("category".equals(flag)){
			PopSearchAdapter adapter = new PopSearchAdapter(getActivity(), MyApplication.categorys);
			lv_pop.setAdapter(adapter);
		}
		
		if("state".equals(flag)){
			PopSearchAdapter adapter = new PopSearchAdapter(getActivity(), MyApplication.status);
			lv_pop.setAdapter(adapter);
		}
		
		// Half the display width in pixels; for example, a 1080-pixel display gives a 540-pixel
		// popup.
		int width = wm.getDefaultDisplay().getWidth() / 2;
		
		@SuppressWarnings("deprecation")
		final PopupWindow mPopupWindow = new PopupWindow(popLayout, width, 330);  		
        mPopupWindow.setFocusable(true);        
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.gray_line));
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setInputMethodMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(view); 
        
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Both branches store the key as a decimal string, for example key 3 becomes "3",
				// and then reload. Key 0 gives "0", the no-filter value.
				if("category".equals(flag)){
					tv_category.setText(MyApplication.categorys.get(position).getValue());
					int category_key = MyApplication.categorys.get(position).getKey();
					if(category_key == 0){
						setCategory("0");
						getMyBrand();
					}else{
						setCategory(category_key + "");
						getMyBrand();
					}
				}
				if("state".equals(flag)){
					tv_state.setText(MyApplication.status.get(position).getValue());
					int state_key = MyApplication.status.get(position).getKey();
					if(state_key == 0){
						setState("0");
						getMyBrand();
					}else{
						setState(state_key + "");
						getMyBrand();
					}
				}
				// Closed after the reload has been started, so the chosen label and filter are
				// already set.
				mPopupWindow.dismiss();
				
			}
		});
        
        // This screen does not use the cancel label of the shared popup layout.
        tv_cancel.setVisibility(View.GONE);
		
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

	/**
	 * Reuses an existing dialog; dismissLoading sets the field to null, so the next filtered load
	 * builds a new one.
	 */
	private void initLoading() {
		
		if(loading == null){
			loading = new CustomProgressDialog(getActivity(),getResources().getString(R.string.submitcertificate_string_wait_dialog));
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
