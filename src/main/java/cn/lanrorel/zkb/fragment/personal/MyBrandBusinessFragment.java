/*
 * Shows the signed-in user's brand list, filtered by category and state, in a pull-to-refresh
 * list, and cancels single brands on request. Each request goes through MyHttpRequest.sendPost.
 * Its callback reads the JSON "status" field, turns it into a Message code and posts it to one of
 * two Handlers. Those handlers update the shared msgs list and switch among three stacked views:
 * content, empty and loading. The isRefresh flag links getMyBrand, the handlers,
 * processBusinessData and endRefresh: it decides whether the loading page appears and whether the
 * pull-down indicator must be closed.
 */
package cn.lanrorel.zkb.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.lanrorel.zkb.MainActivity;
import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.MyBusinessDetailActivity;
import cn.lanrorel.zkb.adapter.MyBusinessAdapter;
import cn.lanrorel.zkb.bean.GetMsg;
import cn.lanrorel.zkb.bean.GetMsg.Msg;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

public class MyBrandBusinessFragment extends Fragment {
    private static final String TAG="MyBrandBusinessFragment";
    @ViewInject(R.id.lv_mybrand_business)
    private PullToRefreshListView lv_mybrand_business;//我的品牌列表

    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;//内容部分
    @ViewInject(R.id.rl_null)
    private RelativeLayout rl_null;//空页面
    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;//加载页面

    /**
     * Codes accepted by selectPage; any other value leaves all three views as they are.
     */
    private static final int PAGE_CONTENT=1;
    private static final int PAGE_NULL=2;
    private static final int PAGE_LOADING=3;

    private View view;

    private boolean isRefresh;//是否刷新，true:刷新
    private User user;
    /**
     * This one list object backs the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter built in processBusinessData always sees current rows.
     */
    private ArrayList<Msg> msgs=new ArrayList<Msg>();

    private MyBusinessAdapter businessAdapter;//品牌列表适配器

    private boolean newBusiness;//是否刷新列表，true：刷新

    /**
     * Written by cancelBusinessBrand before its request and read by handler_attention on success,
     * so only one pending cancel is tracked at a time.
     */
    private int position_item;//被操作的条目位置

    /**
     * Both filters start empty and are sent unchanged as request parameters; the setters below
     * only store new values.
     */
    private String category="";//标志：产品，商标，名企
    private String state="";//标志：注册，审核

    private CustomProgressDialog loading;//加载进度条

    /**
     * Handles replies to getMyBrand; codes 0, 1, 3 and 4 mirror the server status of the same
     * value and code 2 means the request failed. dismissLoading runs first for every code, so it
     * also closes a cancel dialog that is still open.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            dismissLoading();
            switch (msg.what){
                case 0://获取数据成功
                    ArrayList<Msg> newMsgs=(ArrayList<Msg>) msg.obj;
                    // processBusinessData replaces the whole list and closes the pull-down
                    // indicator itself, so endRefresh is not needed here.
                    processBusinessData(newMsgs);//显示数据
                    selectPage(PAGE_CONTENT);
                    break;
                case 1://获取数据失败
                    String fInfo=(String)msg.obj;
                    T.showShort(getActivity(), fInfo);
                    selectPage(PAGE_CONTENT);
                    endRefresh();
                    break;
                case 2://访问网络异常
                    T.showShort(getActivity(),"访问网络失败");
                    selectPage(PAGE_CONTENT);
                    endRefresh();
                    break;
                // The toast appears only for a user pull; the list is emptied so no stale rows
                // stay behind the empty page.
                case 3://暂无数据
                    String noInfo=(String)msg.obj;
                    if(isRefresh){
                        T.showShort(getActivity(),noInfo);
                    }
                    if(businessAdapter!=null){
                        msgs.clear();
                        businessAdapter.notifyDataSetChanged();
                    }
                    endRefresh();
                    selectPage(PAGE_NULL);
                    break;
                // No page switch is made because the host activity is finished right after the
                // login screen is started.
                case 4://未登录或已超时
                    String outInfo=(String)msg.obj;
                    T.showShort(getActivity(),outInfo);
                    endRefresh();
                    MyApplication.toLogin(getActivity());//跳转到登录页面
                    ((MyApplication)getActivity().getApplication()).setNewLogin(true);//重新登录
                    getActivity().finish();//关闭我的关注页面
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Handles replies to cancelBusinessBrand. Example: with three rows and position 1 cancelled,
     * msgs drops to two and the list stays visible; with one row it drops to zero and the empty
     * page is shown.
     */
    private Handler handler_attention=new Handler(){
        public void handleMessage(android.os.Message msg) {
            dismissLoading();
            switch (msg.what){
                case 0:
                    String sInfo=(String)msg.obj;
                    T.showShort(getActivity(), sInfo);
                    //从列表中移除
                    msgs.remove(position_item);
                    businessAdapter.notifyDataSetChanged();
                    if(msgs.size()==0){
                        selectPage(PAGE_NULL);
                    }
                    break;
                case 1:
                    String fInfo=(String)msg.obj;
                    T.showShort(getActivity(), fInfo);
                    break;
                case 2:
                    T.showShort(getActivity(),"网络超时");
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_mybrand_business, null);
        // Fills the @ViewInject fields from the inflated view; this must come before getMyBrand,
        // whose selectPage call uses them.
        ViewUtils.inject(this,view);

        // getMyBrand reads the id and token from user, so user must be non-null before the first
        // request.
        user=((MyApplication)getActivity().getApplication()).getCurrentUser();

        getMyBrand(category,state);//获取产品列表
        initBusinessListView();//初始化列表组件
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        user=((MyApplication)getActivity().getApplication()).getCurrentUser();
        // The "newBusiness" preference triggers one reload and is then reset to false, so a later
        // resume does not reload again unless the flag is true again.
        newBusiness=SharedPreferencesUtils.getBoolean(getActivity(), "newBusiness", false);
        if(newBusiness){
            getMyBrand(category,state);
            SharedPreferencesUtils.saveBoolean(getActivity(), "newBusiness", false);
        }
    }
    /**
     * 初始化列表选项及加载监听
     */
    private void initBusinessListView(){
        // Only pull-down is enabled, which is why onPullUpToRefresh is empty.
        lv_mybrand_business.setPullRefreshEnabled(true);
        lv_mybrand_business.setPullLoadEnabled(false);
        //监听
        lv_mybrand_business.setOnRefreshListener(new OnRefreshListener<ListView>(){
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Setting isRefresh before the call makes getMyBrand skip the loading page, so the
                // current rows stay visible under the refresh indicator.
                isRefresh=true;//刷新
                getMyBrand(category,state);//获取产品列表
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * 获取我的品牌列表（我的名企列表，注册，审核等）
     * category:类型（产品，商标，名企）
     * state:状态（注册，审核等）
     */
    public void getMyBrand(String category,String state) {
        // The first load and reloads from onResume hide the content behind the loading page until
        // a handler switches it back.
        if(!isRefresh){
            //非刷新时显示加载页面
            selectPage(PAGE_LOADING);
        }
        Map<String,Object> maps=new HashMap<String, Object>();
        maps.put("userid", user.getId());
        maps.put("logintoken", user.getToken());
        maps.put("type", "1");
        maps.put("category", category);
        maps.put("state", state);
        MyHttpRequest.sendPost(maps,"https://app.service.example/api/BrandApi/MyBrand", new MyHttpRequest.MyRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Status "0" posts code 0 with the parsed Table list; "1", "3" and "4" post their
                // own code with the "msg" text. Any other status, or JSON that fails to parse and
                // is only logged, posts nothing, so no handler case runs.
                try {
                    JSONObject obj=new JSONObject(responseInfo.result);
                    String status=obj.optString("status");
                    if("0".equals(status)){
                        GetMsg getMsg=GsonUtils.changeGsonToBean(responseInfo.result, GetMsg.class);
                        // This local list hides the field of the same name; the handler copies it
                        // into the field in processBusinessData.
                        ArrayList<Msg> msgs=(ArrayList<Msg>) getMsg.Table;
                        Message msg=Message.obtain();
                        msg.what=0;
                        msg.obj=msgs;
                        handler.sendMessage(msg);
                    }
                    if("1".equals(status)){
                        String msginfo=obj.optString("msg");
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=msginfo;
                        handler.sendMessage(msg);
                    }
                    if("3".equals(status)){
                        String msginfo=obj.optString("msg");
                        Message msg=Message.obtain();
                        msg.what=3;
                        msg.obj=msginfo;
                        handler.sendMessage(msg);
                    }
                    if("4".equals(status)){//未登录或已超时
                        String msginfo=obj.optString("msg");
                        Message msg=Message.obtain();
                        msg.what=4;
                        msg.obj=msginfo;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // Every transport failure becomes code 2, whatever the error or message.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 处理产品列表数据
     * @param newMsgs
     */
    private void processBusinessData(ArrayList<Msg> newMsgs) {
        // The adapter is created on the first successful load, when it gets this fragment and the
        // shared list. In that branch the pull-down indicator is closed only when isRefresh is
        // true. On later loads notifyDataSetChanged refreshes the rows, and the indicator is
        // always closed.
        msgs.clear();
        msgs.addAll(newMsgs);
        if(businessAdapter==null){
            businessAdapter=new MyBusinessAdapter(getActivity(),this,msgs);
            lv_mybrand_business.getRefreshableView().setAdapter(businessAdapter);
            if(isRefresh){
                lv_mybrand_business.onPullDownRefreshComplete();
                lv_mybrand_business.setLastUpdatedLabel(CommonUtil.getStringDate());
                isRefresh=false;
            }
        }else{
            businessAdapter.notifyDataSetChanged();
            lv_mybrand_business.onPullDownRefreshComplete();
            lv_mybrand_business.setLastUpdatedLabel(CommonUtil.getStringDate());
        }
    }

    /**
     * 查看品牌详情
     * @param trademarkID
     */
    public void lookBusinessBrand(String trademarkID){
        Intent intent=new Intent(getActivity(), MyBusinessDetailActivity.class);
        // The detail activity receives only the brand ID, under the "trademarkID" extra.
        intent.putExtra("trademarkID",trademarkID);
        startActivity(intent);
    }

    /**
     * 取消名企品牌
     * @param position
     */
    public void cancelBusinessBrand(int position) {
        // position must be a valid index into msgs, because the row's trademarkID is read from it
        // now and the same index is removed on success.
        position_item=position;
        // The dialog shown here is closed by handler_attention for every reply code.
        initLoading();
        Map<String,Object> maps=new HashMap<String, Object>();
        maps.put("trademarkID", msgs.get(position).trademarkID);
        maps.put("intregid", "");
        maps.put("logintoken", user.getToken());
        maps.put("userid", user.getId());
        maps.put("type", "1");
        maps.put("state", "1030");

        MyHttpRequest.sendPost(maps,"https://app.service.example/api/BrandApi/BindBrandPost", new MyHttpRequest.MyRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject obj=new JSONObject(responseInfo.result);
                    String status=obj.optString("status");
                    // Only statuses "0" and "1" are passed on; any other status posts nothing.
                    if("0".equals(status)){
                        String msginfo=obj.optString("msg");
                        Message msg=Message.obtain();
                        msg.what=0;
                        msg.obj=msginfo;
                        handler_attention.sendMessage(msg);
                    }
                    if("1".equals(status)){
                        String msginfo=obj.optString("msg");
                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=msginfo;
                        handler_attention.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                handler_attention.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 选择页面
     * @param page
     */
    private void selectPage(int page){
        // Each case makes exactly one of the three views visible and hides the other two.
        if(page==PAGE_CONTENT){
            ll_content.setVisibility(View.VISIBLE);
            rl_null.setVisibility(View.GONE);
            rl_loading.setVisibility(View.GONE);
        }
        if(page==PAGE_NULL){
            ll_content.setVisibility(View.GONE);
            rl_null.setVisibility(View.VISIBLE);
            rl_loading.setVisibility(View.GONE);
        }
        if(page==PAGE_LOADING){
            ll_content.setVisibility(View.GONE);
            rl_null.setVisibility(View.GONE);
            rl_loading.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化提示框
     */
    private void initLoading() {
        // The dialog is built lazily. dismissLoading sets it back to null, so each cancel creates
        // a new one.
        if(loading==null){
            loading=new CustomProgressDialog(getActivity(),getResources().getString(R.string.submitcertificate_string_wait_dialog));
        }
        loading.show();
    }
    /**
     * 关闭提示框
     */
    private void dismissLoading() {
        if(loading!=null){
            loading.dismiss();
            loading=null;
        }
    }
    /**
     * 结束刷新
     */
    private void endRefresh() {
        // This does nothing when no pull-down is active, which lets the handlers call it without
        // checking first.
        if(isRefresh){//刷新
            lv_mybrand_business.onPullDownRefreshComplete();//结束刷新
            lv_mybrand_business.setLastUpdatedLabel(CommonUtil.getStringDate());
            isRefresh=false;
        }

    }

    public String getCategory() {
        return category;
    }

    /**
     * The new value takes effect only on the next getMyBrand call, which uses these fields.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


}
