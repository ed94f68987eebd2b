/*
 * Shows brand shops in a pull-to-refresh grid that is filtered by a category list beside it, and
 * sends text searches and grid taps on to other screens. The first load, a category tap, a
 * pull-down, a pull-up and the broken-network retry each call getBrandShopVolley with a category
 * index and a page. The Volley reply is parsed there and its result is posted to the handler,
 * which closes the loading dialog and passes the shops to processData. The page and brandCategory
 * fields are shared by all of these paths. The page field must be set before a request goes out,
 * because processData reads it when the reply arrives to decide whether to replace the list or
 * append to it.
 */
package cn.lanrorel.zkb.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.BrandShopAdapter;
import cn.lanrorel.zkb.adapter.BrandShopListAdapter;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.myutils.KeyBoardUtils;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.ZKBApi;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements four listener interfaces, so this one object handles button clicks, the keyboard's
 * editor action, taps from both the category list and the grid, and scrolling of both.
 */
public class BrandShopActivityMu extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.title)
    private RelativeLayout title;
    @ViewInject(R.id.brandshop_listview)
    private ListView brandshop_listview;
    @ViewInject(R.id.brandshop_search_edit_text)
    private EditText brandshop_search_edit_text;
    @ViewInject(R.id.btn_search)
    private Button btn_search;
    @ViewInject(R.id.brandshop_gridview)
    private PullToRefreshGridView brandshop_gridview;
    @ViewInject(R.id.image_broken_network)
    private RelativeLayout image_broken_network;
    @ViewInject(R.id.relative_layout)
    private RelativeLayout relative_layout;
    @ViewInject(R.id.img_search)
    private ImageView img_search;
    @ViewInject(R.id.another_linear)
    private LinearLayout another_linear;
    @ViewInject(R.id.parent_linear)
    private LinearLayout parent_linear;
    @ViewInject(R.id.relative_layout_another)
    private LinearLayout relative_layout_another;
    @ViewInject(R.id.relative_layout_login)
    private RelativeLayout relative_layout_login;
    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;
    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;
    /**
     * Display labels built from MyApplication.categorys in the same order, so a row's position
     * doubles as the category index sent with each request.
     */
    private List<String> brandCategoryList;
    private BrandShopAdapter gridAdapter;
    private BrandShopListAdapter brandshop_listview_adapter;
    /**
     * Index of the selected category; its default of 0 matches the category used by the first load
     * in onCreate.
     */
    private int brandCategory;
    private String ediTextString;
    /**
     * Created by initLoading only when null, and nulled by dismissLoading, so a new dialog is
     * built each time one is shown after a dismiss.
     */
    private CustomProgressDialog loading;
    /**
     * The page most recently requested; processData treats 1 as "replace the list" and anything
     * higher as "append".
     */
    private int page = 1;
    private boolean isBottom = false;
    /**
     * The one list backing the grid adapter and indexed by grid taps; it is cleared and refilled
     * but never reassigned, so the adapter keeps the same instance.
     */
    private ArrayList<GetBrandShop.BrandShop> brandShops = new ArrayList<GetBrandShop.BrandShop>();
    /**
     * Every outcome of a request comes through here: 0 carries the shop list, 1 a network error or
     * a failed reply, 2 a timeout. Any message closes the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    // This local shadows the field and holds only the shops from the page just
                    // received.
                    ArrayList<GetBrandShop.BrandShop> brandShops = (ArrayList<GetBrandShop.BrandShop>) msg.obj;
                    processData(brandShops);
                    break;
                case 1:
                    // A failed pull-up gives its page back, so the next pull-up asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(BrandShopActivityMu.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(BrandShopActivityMu.this, "网络超时", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brandshop_mu);
        ViewUtils.inject(this);
        initTitle();
        initBrandCategoryData();
        // Built after initBrandCategoryData because the adapter needs the filled label list.
        brandshop_listview_adapter = new BrandShopListAdapter(this, brandCategoryList);
        brandshop_listview.setAdapter(brandshop_listview_adapter);
        // 有效保持listView被点击过的item高亮
        brandshop_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        brandshop_listview.setOnItemClickListener(this);
        brandshop_gridview.setOnItemClickListener(this);
        title.setOnClickListener(this);
        brandshop_gridview.setOnScrollListener(this);
        brandshop_listview.setOnScrollListener(this);
        // gridAdapter is still null at this point; processData creates the real adapter and sets
        // it when the first page arrives.
        brandshop_gridview.setAdapter(gridAdapter);
        brandshop_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                KeyBoardUtils.closeKeybordMu(refreshView, BrandShopActivityMu.this);
                // Resetting to 1 makes processData replace the grid contents instead of appending
                // to them.
                page = 1;
                getBrandShopVolley(brandCategory, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                KeyBoardUtils.closeKeybordMu(refreshView, BrandShopActivityMu.this);
                initIndicator();
                // The pre-increment updates the field before the request, so processData sees the
                // new value: the first pull-up asks for page 2, and a failure steps it back to 1
                // in the handler.
                getBrandShopVolley(brandCategory, ++page);
            }
        });
        page = 1;
        // No loading dialog is shown for this first load, so the handler's dismiss does nothing
        // until a category tap has opened one.
        getBrandShopVolley(0, page);
        // 给外围LinearLayout 绑定触摸事件
        another_linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                another_linear.setFocusable(true);
                another_linear.setFocusableInTouchMode(true);
                another_linear.requestFocus();
                return false;
            }
        });
    }

    private void initIndicator() {
        // false, true selects the labels of the bottom (pull-up) indicator only.
        ILoadingLayout endLables = brandshop_gridview.getLoadingLayoutProxy(false, true);
        endLables.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLables.setRefreshingLabel("正在加载");// 刷新时
        endLables.setReleaseLabel("上拉加载更多");// 上拉达到一定距离时，显示的提示
    }

    /**
     * 初始化分类列表数据
     */
    private void initBrandCategoryData() {
        // The "全部" entry gets a fixed label. Every other value must contain "类", and only the part
        // between its first and second occurrence is kept. For example, "A类B" gives "B", and
        // "A类B类C" also gives "B".
        brandCategoryList = new ArrayList<String>();
        for (MyKeyValue obj :
                MyApplication.categorys) {
            String value = obj.getValue();
            if (value.equals("全部")) {
                brandCategoryList.add("所有分类");
            } else {
                String[] strings = value.split("类");
                brandCategoryList.add(strings[1]);
            }
        }
    }

    /**
     * Hides the text buttons in favour of image buttons, sets the title, and wires the back,
     * service and search controls and the broken-network view to this activity.
     */
    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("商标购买");
        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.VISIBLE);
        imgbtn_right.setImageResource(R.drawable.comment);
        imgbtn_right.setOnClickListener(this);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        brandshop_search_edit_text.setOnEditorActionListener(this);
        brandshop_search_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recolours the search button after every edit to the field.
                setSearchState();
            }
        });
        image_broken_network.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                // A softInputMode of 0 means both the state and adjust parts are unspecified; only
                // then does a tap on the title close the keyboard.
                if (BrandShopActivityMu.this.getWindow().getAttributes().softInputMode == 0) {
                    KeyBoardUtils.closeKeybordMu(title, this);
                }
                break;
            case R.id.image_broken_network:
                image_broken_network.setVisibility(View.GONE);
                relative_layout_login.setVisibility(View.VISIBLE);
                // Retries the current category from its first page after the broken-network view
                // was tapped; page 1 replaces the list.
                page = 1;
                getBrandShopVolley(brandCategory,1);
                break;
            case R.id.btn_search:
                DoSearch();
                break;
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.imgbtn_right:
                // Without a logged-in user the right button opens the login screen instead of
                // customer service.
                if (MyApplication.getApplication().getCurrentUser() == null) {
                    intent = new Intent(BrandShopActivityMu.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(BrandShopActivityMu.this, CustomServiceActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so each visible period is
        // counted as a session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The parameters shadow the fields and only build the URL; processData still reads the page
     * field, so every caller sets that field to the same value first.
     */
    private void getBrandShopVolley(int brandCategory, int page) {
        String url = ZKBApi.getBrandShopUrlMu(brandCategory, page);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetBrandShop getBrandShop = GsonUtils.changeGsonToBean(response, GetBrandShop.class);
                // Status 200 sends the list. Any other reply ends the refresh indicator and sends
                // the failure message, which closes the loading dialog.
                if (getBrandShop != null && getBrandShop.status == 200) {
                    // On success the grid, category list and side panel are shown, and the
                    // broken-network and relative_layout_login views are hidden.
                    brandshop_gridview.setVisibility(View.VISIBLE);
                    image_broken_network.setVisibility(View.GONE);
                    brandshop_listview.setVisibility(View.VISIBLE);
                    relative_layout_another.setVisibility(View.VISIBLE);
                    relative_layout_login.setVisibility(View.GONE);
                    // Unchecked cast: data must be an ArrayList of BrandShop for the handler to
                    // accept it.
                    ArrayList<GetBrandShop.BrandShop> brandShops = (ArrayList<GetBrandShop.BrandShop>) getBrandShop.data;
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = brandShops;
                    handler.sendMessage(msg);
                } else {
                    brandshop_gridview.onRefreshComplete();
                    handler.sendEmptyMessage(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BrandShopActivityMu.this, "请检查网络状态", Toast.LENGTH_SHORT).show();
                brandshop_gridview.onRefreshComplete();
                // The content views are replaced by the broken-network view; tapping it runs the
                // retry in onClick.
                image_broken_network.setVisibility(View.VISIBLE);
                brandshop_gridview.setVisibility(View.GONE);
                brandshop_listview.setVisibility(View.GONE);
                relative_layout_another.setVisibility(View.GONE);
                relative_layout_login.setVisibility(View.GONE);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = volleyError.getMessage();
                handler.sendMessage(msg);
            }
        });
        // Queued on the request queue held by NetworkSingleton, so requests from every path share
        // one queue.
        NetworkSingleton.createInstance(this).getRequestQueue().add(stringRequest);
    }

    private void initLoading() {
        // An existing dialog is shown again instead of being rebuilt.
        if (loading == null) {
            loading = new CustomProgressDialog(this,
                    getResources().getString(
                            R.string.submitcertificate_string_wait_dialog));
        }
        loading.show();
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /**
     * Example: page 1 with 20 shops leaves 20 in the grid; page 2 with 20 more makes 40. An empty
     * later page leaves the list as it was but still ends the refresh indicator.
     */
    private void processData(ArrayList<GetBrandShop.BrandShop> newBrandShops) {
        if (page == 1) {
            brandShops.clear();
            brandShops.addAll(newBrandShops);
            // The adapter is created on the first page 1 and reused for later pages.
            if (gridAdapter == null) {
                gridAdapter = new BrandShopAdapter(BrandShopActivityMu.this, brandShops);
                brandshop_gridview.setAdapter(gridAdapter);
            }
            gridAdapter.notifyDataSetChanged();
            brandshop_gridview.onRefreshComplete();
        } else {
            // Appending assumes an earlier page 1 has already created gridAdapter.
            brandShops.addAll(newBrandShops);
            gridAdapter.notifyDataSetChanged();
            brandshop_gridview.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tells the two sources apart by type: the category ListView, or the grid inside the
        // pull-to-refresh view.
        if (parent instanceof ListView) {
            // Scrolls the grid back to the top, since its contents are about to be replaced by the
            // new category's page 1.
            brandshop_gridview.getRefreshableView().setSelection(0);
            initLoading();
            // The tapped row's position becomes the category index sent to the server.
            brandCategory = position;
            page = 1;
            getBrandShopVolley(brandCategory, page);
            // Marks the tapped row in the adapter so that row is drawn as selected.
            brandshop_listview_adapter.setSelectionPosition(position);
            brandshop_listview_adapter.notifyDataSetChanged();
            // Scrolls the tapped row to the top unless the last category is already on screen. For
            // example, with 10 categories and row 9 visible, the list stays where it is.
            if (brandCategoryList.size() - 1 != brandshop_listview.getLastVisiblePosition()) {
                brandshop_listview.setSelection(position);
            }
        } else {
            // The grid position maps straight onto brandShops, and the shop is passed to the
            // detail screen as a Serializable extra.
            GetBrandShop.BrandShop brandShop = brandShops.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("brandShop", brandShop);
            intent = new Intent(this, BrandShopDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        DoSearch();
        return true;
    }

    /**
     * Blank input after trimming only shows a prompt. Otherwise one kind of ASCII quote is swapped
     * for a typographic one before the text goes to the search screen. The single-quote branch is
     * checked first, so "a'b\"c" becomes "a‘b\"c".
     */
    private void DoSearch() {
        ediTextString = brandshop_search_edit_text.getText().toString().trim();
        Log.d("xxx123", "DoSearch=" + ediTextString);
        if (TextUtils.isEmpty(ediTextString)) {
            T.showShort(this, "请输入要查询的商标名称");
        } else {
            if (ediTextString.contains("'")) {
                ediTextString = ediTextString.replaceAll("'", "‘");
                Intent intent = new Intent(this, BrandShopSearchActivity.class);
                intent.putExtra("name", ediTextString);
                intent.putExtra("fromOtherActivity", true);
                startActivity(intent);
            } else if (ediTextString.contains("\"")) {
                ediTextString = ediTextString.replaceAll("\"", "“");
                Intent intent = new Intent(this, BrandShopSearchActivity.class);
                intent.putExtra("name", ediTextString);
                intent.putExtra("fromOtherActivity", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BrandShopSearchActivity.class);
                intent.putExtra("name", ediTextString);
                intent.putExtra("fromOtherActivity", true);
                startActivity(intent);
            }
        }
    }

    protected void setSearchState() {
        // Uses the untrimmed text, so a field holding only spaces still gives the button its
        // active colour, although DoSearch would reject it.
        String name = brandshop_search_edit_text.getText().toString();
        if (TextUtils.isEmpty(name)) {
            btn_search.setTextColor(getResources().getColor(R.color.gray_text));
        } else {
            btn_search.setTextColor(getResources().getColor(R.color.search));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state in either the category list or the grid closes the keyboard.
        KeyBoardUtils.closeKeybordMu(view,this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
