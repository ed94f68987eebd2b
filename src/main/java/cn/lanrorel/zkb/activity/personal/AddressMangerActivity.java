/*
 * Shows the signed-in user's addresses in a pull-to-refresh list, loaded by a POST that carries
 * the user id and login token. Each row can be deleted, made the default or opened for editing.
 * Network callbacks never touch views: each one posts a Message to one of three Handlers (list
 * load, delete, set default). That Handler closes the progress dialog, shows the server message as
 * a toast and updates the shared addrs list that the adapter draws. selectPage switches between
 * four overlay layouts (loading, content, error, empty), and isRefresh decides whether a failed
 * load replaces the page or only closes the pull header. A status "4" reply from any request
 * clears the stored user and opens the login screen with request code 3.
 */
package cn.lanrorel.zkb.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.MyAddressAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetAddress;
import cn.lanrorel.zkb.bean.GetAddress.Address;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.UserUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

public class AddressMangerActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AddressMangerActivity";
	
	/**
	 * Page codes for selectPage; each one makes exactly one of rl_loading, rl_content, rl_error
	 * and rl_null visible and hides the other three.
	 */
	private static final int PAGE_CONTENT=1;
	private static final int PAGE_LOADING=2;
	private static final int PAGE_ERROR=3;
	private static final int PAGE_NULL=4;

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button  btn_right;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private  ImageButton imgbtn_right;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.lv_address)
	private PullToRefreshListView lv_address;

	/**
	 * Re-read from the application before every request, so a token obtained after logging in
	 * again is the one sent.
	 */
	private User user;
	private Intent intent;

	/**
	 * The one list instance handed to the adapter; it is cleared and refilled in place, never
	 * replaced, so the adapter always reads current data.
	 */
	private ArrayList<Address> addrs = new ArrayList<Address>();

	private MyAddressAdapter adapter;
	/**
	 * True only while a pull-down gesture started the load; failures then keep the visible page
	 * and only close the header. Reset by endRefresh or processBrandData.
	 */
	private boolean isRefresh;
	/**
	 * Built lazily by initLoading and set to null on dismiss, so every show creates a new dialog.
	 */
	private CustomProgressDialog loading;
	
	


	/**
	 * Row index saved when the delete request is sent, so the reply is applied to the same row.
	 */
	private int position_delete;

	/**
	 * Row index saved when the set-default request is sent; the success branch marks and moves
	 * this row.
	 */
	private int position_default;

	/**
	 * Row index of the address opened in the editor; onActivityResult writes the edited fields
	 * back into this row.
	 */
	private int position_edit;
	
	/** 自定义ListView的显示内容 **/
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;
	/** 自定义ListView的正在加载效果 **/
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;
	/** 自定义ListView的加载失败效果 **/
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;
	/** 自定义ListView的数据为空 **/
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;
	
	@ViewInject(R.id.iv_null)
	private ImageView iv_null;
	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;
	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	@ViewInject(R.id.bt_null)
	private Button bt_null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);
		user = ((MyApplication) getApplication()).getCurrentUser(); 
		initTitle();
		initView();
		// The first load runs with isRefresh false, so the full loading page is shown.
		getAddress();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = ((MyApplication) getApplication()).getCurrentUser();
		
		//页面统计分析
		MobclickAgent.onPageStart("AddressMangerActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		//页面统计分析
		MobclickAgent.onPageEnd("AddressMangerActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	// 初始化titlebar；
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("地址管理");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}
	
	private void initView(){
		
		// Sets up the empty page: bt_null opens the add screen, and tapping rl_error retries the
		// load.
		iv_null.setImageResource(R.drawable.wudizhi);
		tv_null_one.setText("您还没有收货地址");
		tv_null_two.setText("");
		bt_null.setVisibility(View.VISIBLE);
		bt_null.setText("新建地址");

		bt_null.setOnClickListener(this);
		rl_error.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	private void initListView() {
		
		// Pull-up loading is turned off because one request returns every address; that is why
		// onPullUpToRefresh is empty.
		lv_address.setPullRefreshEnabled(true);
	    lv_address.setPullLoadEnabled(false);
	    lv_address.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh=true;
				getAddress();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		// Footer button under the list, which uses request code 2 like bt_null, so both ways of
		// adding an address reload the list on result 2.
		View view = View.inflate(getApplicationContext(), R.layout.button_foot, null);
		Button button = (Button) view.findViewById(R.id.bt_foot);
		button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				intent = new Intent(getApplicationContext(), AddAddressActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		lv_address.getRefreshableView().addFooterView(view);
	}

	/**
	 * Message codes for handler. Code 0 carries the parsed list. REFRESH_LOGIN is also sent by the
	 * delete and set-default callbacks.
	 */
	private static final int REFRESH_MSG=1;
	private static final int REFRESH_ERROR=2;
	private static final int REFRESH_NULL=3;
	private static final int REFRESH_LOGIN=4;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, so any reply closes the dialog, including list loads that
			// never opened one.
			dismissLoading();
			switch(msg.what){
			case 0:
				ArrayList<Address> newAddrs = (ArrayList<Address>) msg.obj;
				processBrandData(newAddrs);
				selectPage(PAGE_CONTENT);
				break;
			case REFRESH_MSG:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// During a pull, the list already on screen stays and only a toast is shown; a
				// fresh load switches to the error page.
				if(!isRefresh){
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;

			case REFRESH_ERROR:
				if(!isRefresh){
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;

			case REFRESH_NULL:
				if(!isRefresh){
					selectPage(PAGE_NULL);
				}
				endRefresh();
				break;
				
			case REFRESH_LOGIN:
		    	String outInfo = (String) msg.obj;
		    	T.showShort(getApplicationContext(), outInfo);
				endRefresh();
				// Clears the stored user before opening login. Result 1 reloads the list; a cancel
				// closes this screen.
				UserUtils.cleanUser(AddressMangerActivity.this);
				intent=new Intent(getApplicationContext(),LoginActivity.class);
				startActivityForResult(intent,3);
		    	break;
			}
		};
		// Does nothing unless a pull is running; otherwise it closes the header and stamps it with
		// the current date string.
		private void endRefresh() {
			if(isRefresh){
				lv_address.onPullDownRefreshComplete();
				lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh=false;
			}
			}
	};

	/**
	 * <p>
	 * Description:获取所有地址信息
	 * <p>
	 */
	private void getAddress(){
		
		// During a pull the header already shows progress, so the loading page is skipped.
		if(!isRefresh){
			selectPage(PAGE_LOADING);
		}
		user = ((MyApplication) getApplication()).getCurrentUser();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.getId());
		map.put("logintoken", user.getToken());
		
		// Replies are routed by their status field: 0 parses into GetAddress and passes its Table
		// list, 1 shows msg, 3 means empty and 4 means the login expired. Any other status sends
		// no message, so the loading page stays up.
		MyHttpRequest.sendPost(map, "https://app.shop.example/api/AddressApi/AddressPost", new MyRequestCallBack() {
			
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					String status=obj.optString("status");
					//状态 1 错误  0 完成
					if("0".equals(status)){

						GetAddress geAddress = GsonUtils.changeGsonToBean(responseInfo.result, GetAddress.class);
						ArrayList<Address> newAddrs = (ArrayList<Address>) geAddress.Table;
				          Message msg = Message.obtain();
				          msg.what=0;
				          msg.obj=newAddrs;
				          handler.sendMessage(msg);
					}
					if("1".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=REFRESH_MSG;
				          msg.obj=msginfo;
				          handler.sendMessage(msg);
					}
					if("3".equals(status)){
				          handler.sendEmptyMessage(REFRESH_NULL);
					}
					if("4".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=REFRESH_LOGIN;
				          msg.obj=msginfo;
				          handler.sendMessage(msg);
					} 
				} catch (JSONException e) {
					// Unparseable JSON is treated the same as a network failure.
					Log.e(TAG, "", e);
					handler.sendEmptyMessage(REFRESH_ERROR);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(REFRESH_ERROR);
			}
		});
	}

	/**
	 * Replaces the contents of addrs with the new list. For example, if three rows are shown and a
	 * refresh returns two, addrs ends up holding those two. The first call creates the adapter;
	 * later calls only redraw.
	 */
	private void processBrandData(ArrayList<Address> newAddrs) {
		addrs.clear();
		addrs.addAll(newAddrs);
		if(adapter == null){
			adapter = new MyAddressAdapter(this, this, addrs);
			lv_address.getRefreshableView().setAdapter(adapter);
			
			if(isRefresh){
				lv_address.onPullDownRefreshComplete();
				lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh=false;
			}
		}else{
			adapter.notifyDataSetChanged();
			// On this branch the pull header is closed whether or not isRefresh is set.
			lv_address.onPullDownRefreshComplete();
			lv_address.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh=false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			finish();
			break;

		case R.id.rl_error:
			getAddress();
			break;
			
		case R.id.bt_null:
			intent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(intent, 2);
			break;

			
		default:
			break;
		}
	}

	private Handler handler_delete = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				// Removes the row at the saved index; if that empties the list, the empty page is
				// shown instead of redrawing.
				addrs.remove(position_delete);
				if(addrs.size()==0){
					selectPage(PAGE_NULL);
				}else{
				adapter.notifyDataSetChanged();
				}
				break;
				
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
				
			case 2:  
				T.showShort(getApplicationContext(), "访问网络失败");
				break;

			default:
				break;
			 
			}
		}
		
	};
	
	//删除
	public void deleteAddr(int position){
		position_delete=position;
		initLoading();
		 user = ((MyApplication) getApplication()).getCurrentUser(); 
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", user.getId());
		map.put("logintoken", user.getToken());
		// The server expects the address Id under "ids", and the user id under "userid" rather
		// than the "uid" key used by the list load.
		map.put("ids", addrs.get(position).Id);
		
		MyHttpRequest.sendPost(map, "https://app.shop.example/api/AddressApi/DelAddressPost", new MyRequestCallBack() {
			
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					String status=obj.optString("status");
					//状态 1 错误  0 完成
					if("0".equals(status)){
						String msgInfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what=0;
						msg.obj=msgInfo;
						handler_delete.sendMessage(msg);
					}
					if("1".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=1;
				          msg.obj=msginfo;
				          handler_delete.sendMessage(msg);
					}
					// Login expiry goes to the main handler so the login flow is shared; that
					// handler's dismissLoading also closes the dialog opened here.
					if("4".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=REFRESH_LOGIN;
				          msg.obj=msginfo;
				          handler.sendMessage(msg);
					} 
				} catch (Exception e) {
					Log.e(TAG, "", e);
					handler_delete.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				handler_delete.sendEmptyMessage(2);
			}
		});
	}
	
	private Handler handler_setdefault = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), sInfo);
				// Marks only the chosen row with Dft "1", then moves it to the front. For example,
				// with position_default 2 and rows [A,B,C], C becomes default, the list becomes
				// [C,A,B] and the view scrolls to the top.
				for(int i = 0 ; i< addrs.size(); i++){
					
					if(i==position_default){
						addrs.get(i).Dft="1";
					}else{
						addrs.get(i).Dft="0";
					}
				}
				
				Address addr_default =addrs.get(position_default);
				addrs.remove(position_default);
				addrs.add(0, addr_default);
				
				adapter.notifyDataSetChanged();
				ListView list = lv_address.getRefreshableView();
				list.setSelection(0);
				break;
				
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				break;
				
			case 2:  
				T.showShort(getApplicationContext(), "访问网络失败");
				break;

			default:
				break;
			}
		}
	};
	
	//设置默认地址
	public void setDefault(int position){
		position_default=position;
		initLoading();
		 user = ((MyApplication) getApplication()).getCurrentUser(); 
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", user.getId());
		map.put("logintoken", user.getToken());
		// This endpoint expects the address id under the key "Id".
		map.put("Id", addrs.get(position).Id);
		
		MyHttpRequest.sendPost(map, "https://app.shop.example/api/AddressApi/EditDefault", new MyRequestCallBack() {
			
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject obj=new JSONObject(responseInfo.result);
					String status=obj.optString("status");
					//状态 1 错误  0 完成
					if("0".equals(status)){
						String msgInfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what=0;
						msg.obj=msgInfo;
						handler_setdefault.sendMessage(msg);
					}
					if("1".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=1;
				          msg.obj=msginfo;
				          handler_setdefault.sendMessage(msg);
					}
					if("4".equals(status)){
						String msginfo = obj.optString("msg");
				          Message msg = Message.obtain();
				          msg.what=REFRESH_LOGIN;
				          msg.obj=msginfo;
				          handler.sendMessage(msg);
					} 
				} catch (Exception e) {
					Log.e(TAG, "", e);
					handler_setdefault.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				handler_setdefault.sendEmptyMessage(2);
			}
		});
	}
	
	//编辑地址
	public void editAddr(int position){
		// Passes the Address as a Serializable under "address" and uses request code 1, so the
		// result is handled by the edit branch.
		position_edit=position;
		Address address = addrs.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", address);
		Intent intent = new Intent(this, EditAddressActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful edit copies the returned extras into the cached row without reloading;
		// "szdq" fills City and "detailaddr" fills Daddress.
		if(requestCode == 1 && resultCode == 1){
			//修改地址的返回结果
			addrs.get(position_edit).Person=data.getStringExtra("name");
			addrs.get(position_edit).Mobile=data.getStringExtra("mobile");
			addrs.get(position_edit).Phone=data.getStringExtra("phone");
			addrs.get(position_edit).Zipcode=data.getStringExtra("zipcode");
			addrs.get(position_edit).City=data.getStringExtra("szdq");
			addrs.get(position_edit).Daddress=data.getStringExtra("detailaddr");

			adapter.notifyDataSetChanged();
		}
		// Result 3 from either the edit or the add screen also closes this screen.
		if(requestCode == 1 && resultCode == 3){
			finish();
		} 
		// After an address is added, the whole list is fetched again instead of inserting a row
		// locally.
		if(requestCode == 2 && resultCode == 2){
			//新建地址的返回结果;重新获取地址信息展示
			selectPage(PAGE_CONTENT);
			getAddress();
		}
		if(requestCode == 2 && resultCode == 3){
			finish();
		} 
		// Login succeeded; the user is re-read so the new token is used for the reload.
		if(requestCode == 3 &&resultCode == 1){
			//登录返回获取token
			 user = MyApplication.getApplication().getCurrentUser();
			getAddress();
		}
		if(requestCode == 3 && resultCode == RESULT_CANCELED){
			//取消登录
			finish();
		}
	}
	
	/**
	 * Only one of the four branches can match; any other value leaves the visibility unchanged.
	 */
	private void selectPage(int page){
		if(page == PAGE_LOADING){
			//正在加载
			rl_loading.setVisibility(View.VISIBLE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		
		if(page == PAGE_CONTENT){
			//显示数据
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		
		if(page == PAGE_ERROR){
			//处理失败
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
		}
		
		if(page == PAGE_NULL){
			//数据为空
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.VISIBLE);
			
		}
	}
	
    /**
     * Reuses the dialog if it is still open; otherwise builds one with the shared wait text.
     */
    public void initLoading(){
    	if(loading == null){
        	loading = new CustomProgressDialog(this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
    	}
    	loading.show();
	}

	public void dismissLoading(){
		if(loading !=null){
			loading.dismiss();
			loading=null;
		}
	}
	
	
}
