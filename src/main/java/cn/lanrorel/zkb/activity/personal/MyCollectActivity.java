/*
 * Shows the signed-in user's collected trademarks in a pull-to-refresh list, opens an entry's
 * detail on tap, and drops that entry when the detail screen returns result 2. getMyCollection
 * posts the user's token and id, then maps the JSON status to a handler message: 0 fills the list,
 * 1 and 2 report an error, 3 shows the empty panel and 4 sends the user to log in again. The
 * isRefresh flag is set by a pull-down and shared across these steps. It decides whether the
 * full-screen loading, error and empty panels may replace the list.
 */
package cn.lanrorel.zkb.activity.personal;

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
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.MyCollectionAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetMyCollection;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "MyCollectActivity";
	
	@ViewInject(R.id.txt_title)
	private TextView txt_title;//标题栏
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	
	@ViewInject(R.id.lv_result)
	private PullToRefreshListView lv_result;
	
	private User user;
	private Intent intent;
	
	/**
	 * Never assigned here, so it stays 0 and only isRefresh decides whether getMyCollection shows
	 * the loading panel.
	 */
	private int page;
	
	/**
	 * True while a pull-down refresh is in flight, which keeps the list on screen instead of
	 * swapping to a panel; endRefresh or processData clears it.
	 */
	private boolean isRefresh;
	
	private boolean newCollect;
	
	private MyCollectionAdapter adapter;
	
	@ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;
	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	@ViewInject(R.id.iv_null)
	private ImageView iv_null;
	/**
	 * Index of the last tapped row, kept so a result 2 from the detail screen removes that same
	 * entry from myCollections.
	 */
	private int position_item;
	/**
	 * Panel ids for selectPage; only their distinctness matters.
	 */
	private static final int PAGE_CONTENT=1;
	private static final int PAGE_LOADING=2;
	private static final int PAGE_ERROR=3;
	private static final int PAGE_NULL=4;
	@ViewInject(R.id.rl_loading)
	RelativeLayout rl_loading;
	@ViewInject(R.id.rl_content)
	RelativeLayout rl_content;
	@ViewInject(R.id.rl_error)
	RelativeLayout rl_error;
	@ViewInject(R.id.rl_null)
	RelativeLayout rl_null;
	/**
	 * 选择界面
	 * @param page
	 */
	private void selectPage(int page) {
		// Exactly one of the four panels ends up visible; a value outside the four constants
		// leaves visibility unchanged.
		if(page==PAGE_LOADING){
			rl_loading.setVisibility(View.VISIBLE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if(page==PAGE_CONTENT){
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.VISIBLE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
		}
		if(page==PAGE_ERROR){
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
		}
		if(page==PAGE_NULL){
			rl_loading.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
			rl_error.setVisibility(View.GONE);
			rl_null.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 下拉刷新结束
	 */
	private void endRefresh(){
		// Acts only during a pull-down, so a failed first load never touches the refresh header;
		// clearing the flag lets the next plain request switch panels again.
		if(isRefresh){
			lv_result.onPullDownRefreshComplete();
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
			isRefresh = false;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		// Injection must run before initTitle and initView, which use the annotated fields, and
		// user must be set before getMyCollection reads its token and id.
		ViewUtils.inject(this);
		user = MyApplication.getApplication().getCurrentUser();
		initTitle();
		initView();
		getMyCollection();
		initListView();
	}
	
	private void initView() {
		iv_null.setImageResource(R.drawable.wushoucang);
		tv_null_one.setText("您还没有收藏的商标");
		tv_null_two.setText("");
		// Tapping the error panel retries the request through onClick.
		rl_error.setOnClickListener(this);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("我的收藏");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		
	}
	/**
	 * The adapter is built over this very list, so processData refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<GetMyCollection.MyCollection> myCollections = new ArrayList<GetMyCollection.MyCollection>();
	

	private void initListView() {
		lv_result.setPullRefreshEnabled(true);
		// Only pull-down refresh is enabled, so the up-pull callback below is left empty.
		lv_result.setPullLoadEnabled(false);
		lv_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				getMyCollection();
			}
		});
		// 设置item点击点击监听
		lv_result.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position_item = position;
				GetMyCollection.MyCollection myCollection = myCollections.get(position);
				Bundle bundle = new Bundle();
				// The tapped entry travels as a Serializable extra, and request code 2 lets
				// onActivityResult recognise the reply from this screen.
				bundle.putSerializable("myCollection", myCollection);
				intent = new Intent(MyCollectActivity.this, BrandShopDetailActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("isMyBrandShop", true);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login screen opened by handler case 4; result 1 means a new login,
		// so the user is reloaded and the list fetched again with the fresh token, while a cancel
		// closes this screen.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
			getMyCollection();
		}
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			this.finish();
		}
		// Result 2 removes the tapped entry locally without a new request; when that empties the
		// list, the empty panel replaces it.
		if(requestCode==2&&resultCode==2){
			myCollections.remove(position_item);
			adapter.notifyDataSetChanged();
			if(myCollections.size()==0){
				selectPage(PAGE_NULL);
			}
		}
	}

	/**
	 * 获取我的收藏
	 */
	private void getMyCollection() {
		// Shows the full loading panel for a first load or a retry from the error panel, but not
		// for a pull-down, where the list header already shows progress.
		if(page==0&&!isRefresh){
			selectPage(PAGE_LOADING);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logintoken", user.getToken());
		map.put("userid", user.getId());
		MyHttpRequest.sendPost(map, "https://app.brandhub.example/api/BrandApi/MyCollection", new MyHttpRequest.MyRequestCallBack(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Status "0" is success, "1" and "3" carry a text in msg, and "4" means the
					// account was signed in elsewhere; any other status posts nothing.
					String status = obj.optString("status");
					if("0".equals(status)){
						// The reply is parsed twice: JSONObject for the status, then Gson for the
						// typed Table list.
						GetMyCollection getMyCollection = GsonUtils.changeGsonToBean(responseInfo.result, GetMyCollection.class);
						ArrayList<GetMyCollection.MyCollection> myCollections = (ArrayList<GetMyCollection.MyCollection>) getMyCollection.Table;
						// 发消息
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = myCollections;
						handler.sendMessage(msg);
					}
					if("1".equals(status)){//失败
						String msginfo =  obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					if("3".equals(status)){
						String msginfo =  obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
					if("4".equals(status)){//账号在别处登录   重新登录
						String msginfo =  obj.optString("msg");
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = msginfo;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
					// A reply that is not valid JSON is handled like a network failure, as message
					// 2.
					handler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Created with the activity on its thread and that thread's looper, so the panel and list
	 * changes for each reply are made in handleMessage there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<GetMyCollection.MyCollection> newMyCollections = (ArrayList<GetMyCollection.MyCollection>) msg.obj;
				processData(newMyCollections);
				// Content is shown even when Table is empty; the empty panel comes only from
				// status 3 or from removing the last entry.
				selectPage(PAGE_CONTENT);
				break;
			case 1:
				String fInfo = (String)msg.obj;
				T.showShort(getApplicationContext(), fInfo);
				// During a pull-down the current list stays visible and only the toast reports the
				// failure.
				if(!isRefresh){
					selectPage(PAGE_ERROR);
				}
				endRefresh();
				break;
			case 2:
				if(!isRefresh){
					selectPage(PAGE_ERROR);
				}
				T.showShort(getApplicationContext(), "访问网络失败");
				endRefresh();
				break;
			case 3:
				if(!isRefresh){
					selectPage(PAGE_NULL);
				}
				endRefresh();
				break;
			case 4:
				String outInfo = (String)msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				endRefresh();
				((MyApplication) getApplication()).setNewLogin(true);
				UserUtils.cleanUser(MyCollectActivity.this);
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * 处理收藏数据
	 * @param newMyCollections
	 */
	private void processData(ArrayList<GetMyCollection.MyCollection> newMyCollections) {
		// A reload replaces every entry rather than appending, and keeps the adapter's list
		// instance.
		myCollections.clear();
		myCollections.addAll(newMyCollections);
		// The adapter is created on the first successful load only; later loads just notify it and
		// close the pull header.
		if(adapter == null){
			adapter = new MyCollectionAdapter(MyCollectActivity.this, myCollections);
			lv_result.getRefreshableView().setAdapter(adapter);
			if (isRefresh) {
				lv_result.onPullDownRefreshComplete();
				lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
				isRefresh = false;
			}
		}else{
			adapter.notifyDataSetChanged();
			lv_result.onPullDownRefreshComplete();
			lv_result.setLastUpdatedLabel(CommonUtil.getStringDate());
		}
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.imgbtn_left:
		    finish();
		    break;
		case R.id.rl_error:
			getMyCollection();
			break;
		default:
		    break;
		}
	}

}
