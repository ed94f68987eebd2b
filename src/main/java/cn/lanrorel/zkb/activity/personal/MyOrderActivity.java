/*
 * Lists the signed-in user's orders in a pull-to-refresh list and opens an order's detail on tap.
 * getMyOrder posts the user's id and token and maps the JSON status onto handler messages: 0 fills
 * the list, 1 and 2 show the error panel, 3 the empty panel, and 4 sends the user to log in again.
 * The shared isRefresh flag, set by a pull-down, decides whether those full-screen panels may
 * replace the list. A login returning result 1 reloads the user and the orders, while a cancelled
 * one closes this screen.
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
import cn.lanrorel.zkb.activity.OrderDetailActivity;
import cn.lanrorel.zkb.activity.home.BrandApplyActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.MyOrderAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetMyOrder;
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
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MyOrderActivity";
    
    /**
     * Button on the empty panel; initView shows and labels it, and onClick uses it to open the
     * brand application screen.
     */
    @ViewInject(R.id.bt_null)
    private Button bt_null;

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

    @ViewInject(R.id.lv_myorder)
    private PullToRefreshListView lv_myorder;

    private User user;
    private Intent intent;
    private MyOrderAdapter adapter;
    
    /**
     * Panel ids passed to selectPage; only their distinctness matters.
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
    @ViewInject(R.id.tv_null_one)
	private TextView tv_null_one;
	@ViewInject(R.id.tv_null_two)
	private TextView tv_null_two;
	@ViewInject(R.id.iv_null)
	private ImageView iv_null;

    
    /**
     * 选择界面
     * @param page
     */
    private void selectPage(int page) {
        // Leaves exactly one of the four panels visible; any other value changes nothing.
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen started from handler case 4; result 1 means the login
        // succeeded, so the user is read again and the orders reloaded with the new token.
        if (requestCode == 1 && resultCode == 1) {
            user = MyApplication.getApplication().getCurrentUser();
            getMyOrder();
        }
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            this.finish();
        }
    }

    /**
     * True only between a pull-down and the handling of its reply; while set, failures keep the
     * list visible instead of switching panels.
     */
    private boolean isRefresh;
    
    /**
     * 下拉刷新结束
     */
    private void endRefresh(){
        // Does nothing outside a pull-down; resetting the flag makes the next plain load show the
        // loading panel again.
        if(isRefresh){
            lv_myorder.onPullDownRefreshComplete();
            lv_myorder.setLastUpdatedLabel(CommonUtil.getStringDate());
            isRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_myorder);
        // Views must be injected before initTitle and initView touch them, and user must be loaded
        // before getMyOrder reads its id and token.
        ViewUtils.inject(this);
        user = ((MyApplication) getApplication()).getCurrentUser();
        initTitle();
        initView();
        getMyOrder();
        initListView();
    }
    @Override
	protected void onResume() {
		super.onResume();
	}
    private void initView() {
    	tv_null_one.setText("您还没有相关订单");
    	tv_null_two.setText("");
    	// The empty panel gets a button here, handled in onClick, and the error panel retries the
    	// request when tapped.
    	bt_null.setVisibility(View.VISIBLE);
		bt_null.setText("随便逛逛");
		bt_null.setOnClickListener(this);
		rl_error.setOnClickListener(this);
	}
	private void initTitle() {
        btn_left.setVisibility(View.INVISIBLE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("我的订单");
        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.GONE);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);

    }

    /**
     * The adapter wraps this same list, so processBrandData refills it in place and notifies
     * instead of swapping lists.
     */
    private ArrayList<GetMyOrder.MyOrder> myOrders = new ArrayList<GetMyOrder.MyOrder>();

    private void initListView() {
        lv_myorder.setPullRefreshEnabled(true);
        // The request carries no page, so only pull-down refresh is enabled and the up-pull
        // callback is left empty.
        lv_myorder.setPullLoadEnabled(false);
        lv_myorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                getMyOrder();
            }
        });
        //设置item点击点击监听
        lv_myorder.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	// Shadows the activity's intent field; the detail screen is opened here with
        	// startActivity, so order taps get no result back.
        	private Intent intent;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the order's OrderId string is sent, under the extra key orderId.
                String orderId = myOrders.get(position).OrderId;
                intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });

    }

    /**
     * 获取我的订单
     */
    private void getMyOrder() {
        // Every non-refresh call, whether the first load or an error-panel retry, covers the
        // screen with the loading panel.
        if(!isRefresh){
            selectPage(PAGE_LOADING);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", user.getId());
        map.put("logintoken", user.getToken());
        MyHttpRequest.sendPost(map, "https://app.brandhub.example/api/OrderFromApi/GetOrderFrom", new MyHttpRequest.MyRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	try {
            		JSONObject obj = new JSONObject(responseInfo.result);
            		// Status "0" carries the order list in Table, "1" and "3" come with a msg
            		// text, and "4" means the account was signed in elsewhere; other statuses post
            		// nothing.
            		String status = obj.optString("status");
            		if("0".equals(status)){
            			// The reply is read twice: JSONObject for the status, Gson for the typed
            			// order list.
            			GetMyOrder getMyOrder = GsonUtils.changeGsonToBean(responseInfo.result, GetMyOrder.class);
            			ArrayList<GetMyOrder.MyOrder> newMyOrders = (ArrayList<GetMyOrder.MyOrder>) getMyOrder.Table;
            			// 发消息
            			Message msg = Message.obtain();
            			msg.what = 0;
            			msg.obj = newMyOrders;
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
            	}
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request becomes message 2, which shows the error panel when not
                // refreshing, with no toast.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Created on the activity's thread, so handleMessage makes all view changes on that thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                ArrayList<GetMyOrder.MyOrder> newMyOrders = (ArrayList<GetMyOrder.MyOrder>) msg.obj;
                processBrandData(newMyOrders);
                // The content panel is shown even for an empty order list; the empty panel appears
                // only for status 3.
                selectPage(PAGE_CONTENT);
                break;
            case 1:
                String fInfo = (String)msg.obj;
                T.showShort(MyOrderActivity.this, fInfo);
                // During a pull-down the list stays and only the toast reports the failure.
                if(!isRefresh){
                    selectPage(PAGE_ERROR);
                }
                endRefresh();
                break;
            case 2:
                if(!isRefresh){
                    selectPage(PAGE_ERROR);
                }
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
                // Opens login with request code 1, which onActivityResult answers, and then clears
                // the stored user; this local intent shadows the field.
                final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, 1);
                UserUtils.cleanUser(MyOrderActivity.this);
                break;
            default:
                break;
            }
        };
    };

    /**
     * 处理订单数据
     * @param newMyOrders
     */
    private void processBrandData(ArrayList<GetMyOrder.MyOrder> newMyOrders) {
        // A reload replaces all orders instead of appending them.
        myOrders.clear();
        myOrders.addAll(newMyOrders);
        // The adapter is built on the first successful load, which closes the pull header only if
        // it came from a pull-down; later loads notify the adapter and close the header each time.
        if(adapter == null){
            adapter = new MyOrderAdapter(this, myOrders);
            lv_myorder.getRefreshableView().setAdapter(adapter);
            if (isRefresh) {
                lv_myorder.onPullDownRefreshComplete();
                lv_myorder.setLastUpdatedLabel(CommonUtil.getStringDate());
                isRefresh = false;
            }
        }else{
            adapter.notifyDataSetChanged();
            lv_myorder.onPullDownRefreshComplete();
            lv_myorder.setLastUpdatedLabel(CommonUtil.getStringDate());
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgbtn_left:
            finish();
            break;
        case R.id.rl_error:
        	getMyOrder();
        	break;
        // From the empty panel, opens the brand application screen as a plain activity with no
        // result expected.
        case R.id.bt_null:
            intent = new Intent(this, BrandApplyActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }
}
