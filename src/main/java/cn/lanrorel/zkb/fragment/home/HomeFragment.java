/*
 * Builds the home tab: a banner carousel sized from the screen width, a row of shortcut tiles that
 * open other screens, and a grid of featured brand shops. initView sizes the banner, starts the
 * banner request (getTop) and the first shop request (getBrandShop), then wires the
 * pull-to-refresh scroll view, which reruns both requests. Banner results flow through
 * initViewPager and initDot into a newly built carousel. Shop results flow through processData
 * into the brandShops list behind the grid adapter. The isRefresh flag links the pull gesture to
 * the shop callbacks, and those callbacks are the only place the refresh indicator is ended.
 */
package cn.lanrorel.zkb.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.lanrorel.zkb.MainActivity;
import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.activity.copyright.CopyRightApplyActivity;
import cn.lanrorel.zkb.activity.home.BrandApplyActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivityMu;
import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.home.InfoActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.patent.PatentApplyActivity;
import cn.lanrorel.zkb.adapter.BrandShopBestAdapter;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.bean.GetHomeTop;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.L;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.CommonUtil;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.MyGridView;
import cn.lanrorel.zkb.view.RollViewPagerHome;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    @ViewInject(R.id.iv_service)
    private ImageView iv_service;
    @ViewInject(R.id.ll_brand_apply)
    private LinearLayout ll_brand_apply;
    @ViewInject(R.id.ll_brand_shop)
    private LinearLayout ll_brand_shop;
    @ViewInject(R.id.ll_patent)
    private LinearLayout ll_patent;
    @ViewInject(R.id.ll_copyright)
    private LinearLayout ll_copyright;
    @ViewInject(R.id.ll_info)
    private LinearLayout ll_info;
    @ViewInject(R.id.ll_more)
    private LinearLayout ll_more;
    @ViewInject(R.id.ll_coupon)
    private LinearLayout ll_coupon;
    @ViewInject(R.id.gv_brand)
    private MyGridView gv_brand;
    @ViewInject(R.id.sv_home)
    public PullToRefreshScrollView sv_home;
    @ViewInject(R.id.ll_top_view)
    private RelativeLayout ll_top_view;

    //轮播图
    private RollViewPagerHome mViewPager;
    @ViewInject(R.id.top_news_viewpager)
    private LinearLayout top_news_viewpager;
    @ViewInject(R.id.dots_ll)
    private LinearLayout dots_ll;
    /**
     * Dot views built by initDot, one per banner image, handed to each new carousel so it can mark
     * the current page.
     */
    private List<View> mDotLists;

    private Intent intent;
    private View view;
    /**
     * One list instance shared with the grid adapter; it is cleared and refilled in place so the
     * adapter keeps the same reference, and grid clicks index into it by position.
     */
    ArrayList<GetBrandShop.BrandShop> brandShops = new ArrayList<GetBrandShop.BrandShop>();
    BrandShopBestAdapter adapter_brandshop;

    /**
     * Set to true only by the pull listener; the first load from initView runs with it false, so
     * the shop callbacks leave the refresh indicator alone until a pull has happened.
     */
    private boolean isRefresh;
    private User user;// 用户

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, null);
        // Must run right after inflating: it fills the @ViewInject fields from this view, and
        // initView dereferences them at once.
        ViewUtils.inject(this, view);

        // Read once here; the coupon tile reads it again on each tap, since login state can change
        // while the fragment lives.
        user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
        initView();
        return view;
    }

    private void initView() {
        // 轮播图
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Keeps the banner at a 1242:753 width-to-height ratio using integer math; a 1080 px wide
        // screen gives 1080 * 753 / 1242 = 654 px high, with the fraction dropped.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 753 / 1242);
        ll_top_view.setLayoutParams(params);
        getTop();
        // 点击事件
        iv_service.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        ll_brand_apply.setOnClickListener(this);
        ll_brand_shop.setOnClickListener(this);
        ll_copyright.setOnClickListener(this);
        ll_coupon.setOnClickListener(this);
        ll_patent.setOnClickListener(this);
        ll_more.setOnClickListener(this);

        // Category 0 and page 1 are the same arguments the refresh listener uses, so a refresh
        // reloads this first page rather than appending.
        getBrandShop(0, 1);
        initPullToRefresh();
    }

    private void getTop() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The POST carries no body, only the JSON content type; the server's reply decides
        // everything.
        params.setContentType("application/json");
        http.send(HttpRequest.HttpMethod.POST, "http://app.service.example/api/AdvertisementApi/GetAdvertisement", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The fragment may have left its activity while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            // status is compared as the string "0"; optString yields an empty
                            // string when the key is absent, so a missing status skips the banner
                            // rather than throwing. Only a JSONException from the first parse is
                            // caught here.
                            if (jo.optString("status").equals("0")) {
                                GetHomeTop getHomeTop = GsonUtils.changeGsonToBean(responseInfo.result, GetHomeTop.class);
                                initViewPager((ArrayList<GetHomeTop.TableEntity>) getHomeTop.getTable());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String paramString) {
                        // Failure only logs; any carousel already shown stays on screen.
                        L.e("-=================首页轮播图获取失败");
                    }
                });
    }

    private void initPullToRefresh() {

        sv_home.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        sv_home.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both requests are fired again, but only the shop request's callbacks
                // (processData or failData) end the refresh indicator; the banner request never
                // touches it.
                isRefresh = true;
                getTop();
                getBrandShop(0, 1);
            }
        });

        /**
         * 品牌商铺点击事件
         */
        gv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into brandShops because the adapter was built over that
                // same list.
                GetBrandShop.BrandShop brandShop = brandShops.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("brandShop", brandShop);
                intent = new Intent(getActivity(), BrandShopDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 发送网络请求--拿到精品店铺数据
     *
     * @param category 类别id
     * @param page     第几页
     */
    private void getBrandShop(int category, int page) {
        String url = ZKBApi.getBrandShopUrlMu(category, page);
        L.e(TAG, url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Same guard as the banner callback: the result is dropped before any parsing or
                // view work if the fragment has no activity.
                if (getActivity() == null) {
                    return;
                }
                String data = responseInfo.result;
                L.e(TAG, data);
                GetBrandShop getBrandShop = GsonUtils.changeGsonToBean(data, GetBrandShop.class);
                int status = getBrandShop.status;
                // Here status is an int and success means 200, unlike the banner API's "0" string;
                // any other status is handled like a network failure.
                if (200 == status) {
                    ArrayList<GetBrandShop.BrandShop> newBrandShops = (ArrayList<GetBrandShop.BrandShop>) getBrandShop.data;
                    processData(newBrandShops);
                } else {
                    failData();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failData();
            }
        });

    }

    /**
     * 拿到现在的BrandShop列表
     */
    private void processData(ArrayList<GetBrandShop.BrandShop> newBrandShops) {

        L.e("解析首页精品数据");

        // Clearing and adding into the same list, instead of assigning a new one, is what lets
        // notifyDataSetChanged below show the new rows.
        brandShops.clear();
        brandShops.addAll(newBrandShops);

        // The adapter is created on the first successful load, with the activity as context; later
        // loads only notify it.
        if (adapter_brandshop == null) {
            adapter_brandshop = new BrandShopBestAdapter(getActivity(), brandShops);
            gv_brand.setAdapter(adapter_brandshop);
        } else {
            adapter_brandshop.notifyDataSetChanged();
        }

        if (isRefresh) {
            sv_home.onRefreshComplete();
            // The last-updated label changes only after a successful refresh; failData ends the
            // spinner without touching it.
            sv_home.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getStringDate());
        }
    }

    /**
     * 请求失败时--结束刷新
     */
    private void failData() {
        if (isRefresh) {
            sv_home.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service:
                // 客服
                ((MainActivity) getActivity()).rb_custom_service.performClick();

                break;
            case R.id.ll_brand_apply:
                // 品牌申请
                intent = new Intent(getActivity(), BrandApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_info:
                // 知识库
                intent = new Intent(getActivity(), InfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_patent:
                // 专利申请
                intent = new Intent(getActivity(), PatentApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_copyright:
                // 版权申请
                intent = new Intent(getActivity(), CopyRightApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_brand_shop:
                // 品牌商铺

                intent = new Intent(getActivity(), BrandShopActivityMu.class);
                startActivity(intent);
                break;
            case R.id.ll_coupon:
                // 优惠券
                user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
                if (user == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    startActivity(intent);
                }

                break;
            // Opens the same screen as the brand shop tile.
            case R.id.ll_more:
                // 更多店铺
                intent = new Intent(getActivity(), BrandShopActivityMu.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void showToast(String str) {
        T.showShort(getActivity(), str);
    }

    private List<String> imageLists = new ArrayList<>();

    private void initViewPager(final ArrayList<GetHomeTop.TableEntity> datas) {
        // The image list is rebuilt from scratch on each call; imageLists and datas keep the same
        // order, so one carousel position indexes both.
        imageLists.clear();
        for (GetHomeTop.TableEntity topEntity : datas) {
            imageLists.add(topEntity.getImgsrc());
        }
        initDot(imageLists.size());
        // A new carousel is made for each response and swapped into top_news_viewpager below,
        // replacing the previous one.
        mViewPager = new RollViewPagerHome(getActivity(), mDotLists, new RollViewPagerHome.MyOnClickListener() {

            @Override
            public void pagerOnClickListener(int position) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(datas.get(position).getUrl());
                if (content_url.toString().contains("http://")) {
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        mViewPager.setImageLists(imageLists);
        mViewPager.startRoll();
        top_news_viewpager.removeAllViews();
        top_news_viewpager.addView(mViewPager);
    }

    private void initDot(int size) {
        dots_ll.removeAllViews();
        mDotLists = new ArrayList<View>();
        for (int i = 0; i < size; i++) {
            View view = new View(getActivity());
            // Each dot is 7 dp square, converted to pixels, while the side margins of 7 are raw
            // pixels because setMargins takes pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dip2px(getActivity(), 7),
                    CommonUtil.dip2px(getActivity(), 7));
            params.setMargins(7, 0, 7, 0);
            view.setLayoutParams(params);

            // The first dot starts focused to match the carousel's first page.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.point_focused);
            } else {
                view.setBackgroundResource(R.drawable.point_normal);
            }
            dots_ll.addView(view);
            mDotLists.add(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
        // TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
