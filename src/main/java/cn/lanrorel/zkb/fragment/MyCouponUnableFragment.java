/*
 * Shows the signed-in user's coupons, fetched with State "0", in a pull-to-refresh list, with
 * loading, content, error and empty panels. onCreateView injects the views, reads the current user
 * and calls getCoupon. The POST callback maps the JSON status to a Message, and the handler
 * chooses a panel and ends any pull-down refresh through endRefresh. Unlike the State "1"
 * fragment, every fetch shows the loading panel, and server errors and empty results always
 * replace the list, even during a refresh. A status of "4" clears the user and opens login for a
 * result, and onActivityResult then reloads or closes the host activity.
 */
package cn.lanrorel.zkb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.MyCouPonUnableAdapter;
import cn.lanrorel.zkb.bean.GetCouPon;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler subclass below holds the fragment, and the lint warning about that is
 * suppressed.
 */
@SuppressLint("HandlerLeak")
public class MyCouponUnableFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyCouponUnableFragment";

    @ViewInject(R.id.lv_mycoupon)
    private PullToRefreshListView lv_mycoupon;

    private View view;

    private User user;

    /**
     * Backing list given to the adapter when it is created; it is refilled in place by
     * processCouPonData and never reassigned.
     */
    private ArrayList<GetCouPon.TableEntity> couPons = new ArrayList<GetCouPon.TableEntity>();

    private MyCouPonUnableAdapter adapter;

    /**
     * Set by a pull-down gesture and cleared by endRefresh or by the first adapter creation. Here
     * it mainly decides whether the indicator must be closed and whether a network failure also
     * toasts.
     */
    private boolean isRefresh;

    /**
     * Sent as the State request field; the other coupon fragment sends "1" to the same endpoint.
     */
    private String state = "0";

    @ViewInject(R.id.rl_null)
    RelativeLayout rl_null;
    @ViewInject(R.id.rl_loading)
    RelativeLayout rl_loading;
    @ViewInject(R.id.rl_content)
    RelativeLayout rl_content;
    @ViewInject(R.id.rl_error)
    RelativeLayout rl_error;
    @ViewInject(R.id.tv_null_one)
    private TextView tv_null_one;
    @ViewInject(R.id.tv_null_two)
    private TextView tv_null_two;
    @ViewInject(R.id.bt_null)
    private Button bt_null;
    @ViewInject(R.id.iv_null)
    private ImageView iv_null;

    private Intent intent;

    /**
     * Page codes for selectPage; they are unrelated to the handler's message codes 0 to 4.
     */
    private static final int PAGE_CONTENT = 1;
    private static final int PAGE_LOADING = 2;
    private static final int PAGE_ERROR = 3;

    private static final int PAGE_NULL = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the login screen opened by handler case 4. Result code 1 rereads the
        // user before getCoupon, which needs its id and token.
        if (requestCode == 1 && resultCode == 1) {
            user = MyApplication.getApplication().getCurrentUser();
            getCoupon();
        }
        // Cancelling login closes the host activity instead of staying on a list with no valid
        // user.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        }
    }

    /**
     * For a known page code exactly one of the four panels is visible; an unknown code leaves all
     * four as they were.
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
     * Does nothing unless a pull-down is active, so each handler branch can call it without
     * checking; otherwise it closes the indicator, stamps the date and clears the flag.
     */
    private void endRefresh() {
        if (isRefresh) {
            lv_mycoupon.onPullDownRefreshComplete();
            lv_mycoupon.setLastUpdatedLabel(CommonUtil.getStringDate());
            isRefresh = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_coupon_unable, null);
        // Injection must precede initView, which uses the injected fields, and user must be set
        // before getCoupon dereferences it.
        ViewUtils.inject(this, view);
        user = MyApplication.getApplication().getCurrentUser();
        initView();
        getCoupon();
        initListView();
        return view;
    }

    private void initView() {
        iv_null.setImageResource(R.drawable.wuyouhui);
        tv_null_one.setText("您还没有优惠券");
        tv_null_two.setText("");

        // A tap on the error panel reaches onClick, which fetches again.
        rl_error.setOnClickListener(this);
    }

    private void initListView() {
        lv_mycoupon.setPullRefreshEnabled(true);
        // Pull-up loading is disabled, matching the empty onPullUpToRefresh below.
        lv_mycoupon.setPullLoadEnabled(false);

        lv_mycoupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                getCoupon();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void getCoupon() {
        // The loading panel is shown on every fetch, pull-down included, so a refresh hides the
        // list until the handler picks a panel.
        selectPage(PAGE_LOADING);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Uid", user.getId());
        map.put("LoginToken", user.getToken());
        map.put("State", state);

        // 我的优惠券不可用
        MyHttpRequest.sendPost(map, "https://app.coupons.example/api/PreferentialApi/PreferentialPost",
                new MyHttpRequest.MyRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body is read as JSONObject for status and msg, and is parsed again with
                    // Gson only when the status is "0". Each outcome is posted to the handler so
                    // panel changes run on its thread.
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String status = obj.optString("status");
                    // Only the status strings "0", "1", "3" and "4" map to messages 0, 1, 3 and 4;
                    // any other status posts nothing.
                    if ("0".equals(status)) {
                        GetCouPon getCouPon = GsonUtils.changeGsonToBean(responseInfo.result, GetCouPon.class);
                        // This local list shadows the field of the same name; the handler passes
                        // it to processCouPonData.
                        ArrayList<GetCouPon.TableEntity> couPons = (ArrayList<GetCouPon.TableEntity>) getCouPon.getTable();
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = couPons;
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
                    if ("4".equals(status)) {
                        String msginfo = obj.optString("msg");
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = msginfo;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A body that does not parse as JSON is logged, and no message is posted.
                    Log.e(TAG, "", e);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Message 2 means the request itself failed, apart from the server's statuses.
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void processCouPonData(ArrayList<GetCouPon.TableEntity> newCouPons) {
        // Clear-then-add keeps the instance the adapter holds. An empty table ends as an empty
        // list under the content panel, not the empty panel.
        couPons.clear();
        couPons.addAll(newCouPons);
        // The first successful load creates the adapter; later loads notify it, close the
        // pull-down indicator and stamp the label.
        if (adapter == null) {
            adapter = new MyCouPonUnableAdapter(getActivity(), couPons);
            lv_mycoupon.getRefreshableView().setAdapter(adapter);
            if (isRefresh) {
                lv_mycoupon.onPullDownRefreshComplete();
                lv_mycoupon.setLastUpdatedLabel(CommonUtil.getStringDate());
                isRefresh = false;
            }
        } else {
            adapter.notifyDataSetChanged();
            lv_mycoupon.onPullDownRefreshComplete();
            lv_mycoupon.setLastUpdatedLabel(CommonUtil.getStringDate());
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that builds the fragment;
     * its cases follow the codes posted in getCoupon.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:

                    // The list is filled before the content panel is made visible, the reverse of
                    // the other coupon fragment's order.
                    ArrayList<GetCouPon.TableEntity> newCouPons = (ArrayList<GetCouPon.TableEntity>) msg.obj;
                    processCouPonData(newCouPons);


                    selectPage(PAGE_CONTENT);
                    break;
                // Server-reported failure: the msg is toasted and the error panel replaces the
                // list even during a refresh, after which endRefresh closes any indicator.
                case 1:
                    String fInfo = (String) msg.obj;
                    T.showShort(getActivity(), fInfo);
                    selectPage(PAGE_ERROR);
                    endRefresh();
                    break;
                case 2:
                    // On a first load or retry the error panel replaces everything and tapping it
                    // retries; during a refresh a toast appears as well.
                    if (!isRefresh) {
                        selectPage(PAGE_ERROR);
                    } else {
                        T.showShort(getActivity(), "网络超时");
                        selectPage(PAGE_ERROR);
                        endRefresh();
                    }
                    break;
                // Status "3" always shows the empty panel, refresh or not, then closes any
                // pull-down indicator.
                case 3:
                    selectPage(PAGE_NULL);
                    endRefresh();
                    break;
                // Status "4" clears the stored user and opens login with request code 1, whose
                // outcome onActivityResult handles.
                case 4:
                    String outInfo = (String) msg.obj;
                    T.showShort(getActivity(), outInfo);
                    endRefresh();
                    UserUtils.cleanUser(getActivity());
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking: this name must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("MyCouponUnableFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCouponUnableFragment");
    }

    @Override
    public void onClick(View v) {
        // The error panel is the only view wired to this listener, so a click on it reloads.
        switch (v.getId()) {
            case R.id.rl_error:
                getCoupon();
                break;

            default:
                break;
        }
    }

}
