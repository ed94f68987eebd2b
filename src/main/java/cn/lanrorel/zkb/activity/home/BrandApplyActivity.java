/*
 * Lists brand applications fetched page by page from a server, with pull-down refresh, pull-up
 * load-more and a tap-through to a detail screen. getBrandApply posts the current page number, and
 * its callback parses the reply and posts a message to handler. The handler runs on the main
 * thread and either merges the rows through processData or shows the error. The flags isRefresh
 * and isLoad, together with page, record which gesture started the request. The handler uses them
 * to know which pull indicator to finish and whether to roll page back. The title bar's right
 * button leads to login or to customer service, depending on the cached user.
 */
package cn.lanrorel.zkb.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.brandapply.BrandApplyDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.BrandApplyAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrandApply;
import cn.lanrorel.zkb.bean.GetBrandApply.BrandApply;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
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

/**
 * 商标申请
 *
 */
public class BrandApplyActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "BrandApplyActivity";

    private Intent intent;

    private boolean isRefresh;//下拉刷新
    private boolean isLoad;//加载更多
    /**
     * Cached in onCreate and refreshed only in onActivityResult after a login. onClick reads this
     * copy.
     */
    private User user;
    /**
     * Backing list shared with the adapter. processData changes it in place, so the adapter always
     * sees the same instance.
     */
    private ArrayList<BrandApply> brandApplys = new ArrayList<GetBrandApply.BrandApply>();
    private BrandApplyAdapter adapter;
    /**
     * 1-based page number sent to the server. Page 1 replaces the list and higher pages append to
     * it.
     */
    private int page = 1;

    @ViewInject(R.id.btn_left)
    private Button btn_left;

    @ViewInject(R.id.btn_right)
    private Button btn_right;

    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;

    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;

    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;

    @ViewInject(R.id.lv_brandapply)
    private PullToRefreshListView lv_brandapply;


    /**
     * Created along with the activity on the main thread, so handleMessage runs on the UI thread
     * and may touch the views and the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply hides the full-screen loading view first, whichever case follows.
            dismissLoading();
            switch (msg.what) {
                case 0://成功
                    ArrayList<BrandApply> newBrandApplys = (ArrayList<BrandApply>) msg.obj;
                    processData(newBrandApplys);
                    break;
                case 1://失败
                    String fInfo = (String) msg.obj;
                    T.showShort(getApplicationContext(), fInfo);
                    if (isLoad) {
                        lv_brandapply.onPullUpRefreshComplete();
                        isLoad = false;
                        // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks
                        // for the same page again. For example, page 3 becomes 4 on the pull and
                        // goes back to 3 here.
                        page--;
                    }
                    if (isRefresh) {
                        lv_brandapply.onPullDownRefreshComplete();
                        lv_brandapply.setLastUpdatedLabel(CommonUtil.getStringDate());
                        isRefresh = false;
                    }
                    break;
                case 2://网络访问失败
                    // No server message is available in this case, so a fixed text is shown
                    // instead.
                    Toast.makeText(getApplicationContext(), "访问网络失败", Toast.LENGTH_SHORT).show();
                    if (isRefresh) {
                        lv_brandapply.onPullDownRefreshComplete();
                        lv_brandapply.setLastUpdatedLabel(CommonUtil.getStringDate());
                        isRefresh = false;
                    }
                    if (isLoad) {
                        lv_brandapply.onPullUpRefreshComplete();
                        isLoad = false;
                        page--;
                    }
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandapply);
        ViewUtils.inject(this);

        user = MyApplication.getApplication().getCurrentUser();

        initTitle();
        getBrandApply();
        initListView();
    }

    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);

        txt_title.setText("商标申请");

        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.VISIBLE);

        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);

        imgbtn_right.setImageResource(R.drawable.service_msg);
        imgbtn_right.setOnClickListener(this);
    }

    private void initListView() {
        lv_brandapply.setPullRefreshEnabled(true);//允许下拉刷新
        lv_brandapply.setPullLoadEnabled(true);//允许上拉加载更多

        lv_brandapply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes processData replace the list. isRefresh also stops
                // getBrandApply from showing the loading overlay.
                isRefresh = true;
                page = 1;
                getBrandApply();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request is sent. A failed reply lowers it again in
                // handler.
                isLoad = true;
                page++;
                getBrandApply();
            }

        });
        lv_brandapply.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes brandApplys directly. The item goes to the detail screen as a
                // Serializable extra under "brandApply".
                bundle.putSerializable("brandApply", brandApplys.get(position));
                Intent intent = new Intent(BrandApplyActivity.this, BrandApplyDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getBrandApply() {
        // The full-screen loading view appears only on the first load. A pull-down sets isRefresh,
        // and a pull-up has a page above 1.
        if (page == 1 && !isRefresh) {
            initLoading();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // The page number is sent as a string.
        map.put("page", page + "");
        MyHttpRequest.sendPost(map, "http://app.shop-api.example/api/CommodityApi/CommodityPost", new MyRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String status = obj.optString("status");
                    // Status "0" carries rows, which are parsed again with Gson into
                    // GetBrandApply. Status "1" carries a message under "msg". Only these two
                    // statuses post to handler.
                    if ("0".equals(status)) {
                        GetBrandApply getBrandApply = GsonUtils.changeGsonToBean(responseInfo.result, GetBrandApply.class);
                        // This local list shadows the field. It goes to the main thread in msg.obj
                        // and is merged there, so the network callback does not touch the shared
                        // list.
                        ArrayList<BrandApply> brandApplys = (ArrayList<BrandApply>) getBrandApply.Table;
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = brandApplys;
                        handler.sendMessage(msg);
                    }
                    if ("1".equals(status)) {
                        String msginfo = obj.optString("msg");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = msginfo;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure lands in case 2 of handler, which shows the network error
                // and resets whichever pull is active.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void processData(ArrayList<BrandApply> newBrandApplys) {
        // Page 1 replaces the contents and a higher page appends. Using clear plus addAll keeps
        // the list instance the adapter holds.
        if (page == 1) {
            brandApplys.clear();
            brandApplys.addAll(newBrandApplys);

            // The adapter is created on the first successful page-1 load. Later page-1 loads only
            // notify it.
            if (adapter == null) {
                adapter = new BrandApplyAdapter(BrandApplyActivity.this, brandApplys);
                lv_brandapply.getRefreshableView().setAdapter(adapter);

                if (isRefresh) {
                    lv_brandapply.onPullDownRefreshComplete();
                    lv_brandapply.setLastUpdatedLabel(CommonUtil.getStringDate());
                    isRefresh = false;
                }
            } else {
                adapter.notifyDataSetChanged();
                lv_brandapply.onPullDownRefreshComplete();
                lv_brandapply.setLastUpdatedLabel(CommonUtil.getStringDate());
            }
        } else {
            // Appending needs the adapter, which exists only after a page-1 load has succeeded.
            brandApplys.addAll(newBrandApplys);
            adapter.notifyDataSetChanged();
            lv_brandapply.onPullUpRefreshComplete();
            isLoad = false;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.imgbtn_right:
                if (user == null) {
                    intent = new Intent(this, LoginActivity.class);
                    // onActivityResult matches request code 1 to pick up the user after login.
                    startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(this, CustomServiceActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both values must be 1: the request code from onClick and a result code of 1 from the
        // login screen. Any other result goes to the base class.
        if (requestCode == 1 && resultCode == 1) {
            user = ((MyApplication) getApplication()).getCurrentUser();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired across onResume and onPause so the analytics library
        // can time this screen.
        MobclickAgent.onPageStart("BrandApplyActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BrandApplyActivity");
        MobclickAgent.onPause(this);
    }

    public void initLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's layout space while the overlay is
        // showing.
        ll_content.setVisibility(View.INVISIBLE);
    }

    public void dismissLoading() {
        rl_loading.setVisibility(View.INVISIBLE);
        ll_content.setVisibility(View.VISIBLE);
    }

}
