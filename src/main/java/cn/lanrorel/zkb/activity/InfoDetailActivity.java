/*
 * Shows one news article in a WebView, keeps its comment count current and offers comment and
 * share actions. onCreate picks the article from the intent, preferring the "info" extra (a
 * Table1Entity) and falling back to "info1" (a TableEntity), and builds infoUrl from its id. Every
 * later method checks info == null to decide which of the two to read. The count starts from the
 * entity's own number and is replaced by getComment, which posts the article id to the
 * comment-total API and passes the "Total" string to the handler. The comment text and the count
 * button both open CommentActivity with the same extra key the article arrived under.
 */
package cn.lanrorel.zkb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DetailPage";
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.wv_detail)
    private WebView wv_detail;
    @ViewInject(R.id.loading_view)
    private View loading_view;
    @ViewInject(R.id.tv_number_comment)
    private Button tv_number_comment;
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    /**
     * Set only when the intent has no "info" extra; read wherever info is null.
     */
    private NewInfo.TableEntity info1;
    /**
     * Set when the intent carries "info"; whether it is null selects between it and info1
     * throughout the class.
     */
    private NewInfo.Table1Entity info;
    /**
     * Article page address, built once in onCreate and used for loading, for the share links and
     * inside the share text.
     */
    private String infoUrl;
    private String total;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;
    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;
    /**
     * Stays null until the first share, so ShareSDK.initSDK runs only on the first share of this
     * activity instance.
     */
    OnekeyShare oks;
    /**
     * Bound to the thread that creates the activity, so messages are handled there. what 0 carries
     * the comment total for the count button, what 1 carries text to toast, and what 2 shows a
     * fixed timeout toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    total = (String) msg.obj;
                    tv_number_comment.setText(total);
                    break;
                case 1:
                    String fInfo = (String) msg.obj;
                    T.showShort(getApplicationContext(), fInfo);
                    break;
                case 2:
                    T.showShort(getApplicationContext(), "网络超时");
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodetail);
        ViewUtils.inject(this);

        // If neither extra is present, info1 is null and getId throws, so callers must send one of
        // the two. An id of 42 gives ".../Archives/Template?id=42".
        if (getIntent().getSerializableExtra("info") == null) {
            info1 = (NewInfo.TableEntity) getIntent().getSerializableExtra("info1");
            infoUrl = "http://app.newsportal.example/Archives/Template?id=" + info1.getId();
        } else {
            info = (NewInfo.Table1Entity) getIntent().getSerializableExtra("info");
            infoUrl = "http://app.newsportal.example/Archives/Template?id=" + info.getId();
        }
        // These must run after the entity is chosen, because initview reads info or info1 and
        // initWebView loads infoUrl.
        initTitle();
        initview();
        getComment();
    }

    @Override
    protected void onStart() {
        // Requests the count on every start, so it is refreshed after returning from
        // CommentActivity; onResume requests it again.
        getComment();
        super.onStart();
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("行业资讯");
        btn_right.setVisibility(View.GONE);
        imgbtn_right.setVisibility(View.VISIBLE);
    }

    /**
     * 获取评论数目
     */
    private void getComment() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Picks the same entity onCreate chose; the id is sent under the key "Aid".
        if (info == null) {
            map.put("Aid", info1.getId());
        } else {
            map.put("Aid", info.getId());
        }
        MyHttpRequest.sendPost(map, "http://app.newsportal.example/api//CommentApi/GetCommentTotal/", new MyHttpRequest.MyRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    String result = responseInfo.result;
                    // A body that is not JSON or lacks "Total" raises JSONException, which is
                    // printed and leaves the button text unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    String Total = jsonObject.getString("Total");
                    // The value goes through the handler so that setText runs on the handler's
                    // thread rather than the callback's.
                    android.os.Message msg = android.os.Message.obtain();
                    msg.obj = Total;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 初始化界面
     */
    private void initview() {

        // Both image buttons share this activity as listener; onClick tells them apart by view id.
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);
        imgbtn_right.setImageResource(R.drawable.share);
        imgbtn_right.setOnClickListener(this);


        tv_comment.setClickable(true);
        tv_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends the article on under the key it arrived with, so CommentActivity receives
                // the same entity type.
                if (info == null) {
                    Intent intent = new Intent(getApplicationContext(),
                            CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info1", info1);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        });
        // Shows the count delivered with the entity until the server total arrives through the
        // handler.
        if (info == null) {
            tv_number_comment.setText(info1.getNumber());
        } else {
            tv_number_comment.setText(info.getNumber());
        }
        tv_number_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info == null) {
                    Intent intent = new Intent(getApplicationContext(),
                            CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info1", info1);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }

            }
        });

        initWebView();
    }

    /**
     * 判断是否登录
     *
     * @return 登录返回true,否则返回false
     */
    public boolean isLogin() {
        // True when MyApplication has a current user, false otherwise.
        return ((MyApplication) getApplication()).getCurrentUser() != null;
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebSettings webSettings = wv_detail.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应网页大小
        webSettings.setUseWideViewPort(true);//设定支持viewport		
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持打开新窗口
        webSettings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        wv_detail.setWebViewClient(new WebViewClient() {

            // 网页开始加载时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view is shown for every page start, including links followed inside
                // the WebView.
                loading_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loading_view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The superclass receives a fixed timeout text and an empty URL in place of the
                // real description and failing URL. The loading view is hidden so it does not stay
                // up after an error.
                super.onReceivedError(view, errorCode, "网络超时", "");
                loading_view.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true tells WebView the URL was
                // handled here rather than by another app.
                view.loadUrl(url);
                return true;
            }
        });
        wv_detail.loadUrl(infoUrl);
    }

    private void reLoading() {
        // Reapplies all settings and the client, then loads infoUrl again from the start.
        initWebView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.imgbtn_right:
                showShare();
                break;

            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        if (oks == null) {
            ShareSDK.initSDK(this);
        }
        // A new OnekeyShare is built on each tap, so settings from an earlier share do not carry
        // over.
        oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        if (info == null) {

            oks.setTitle(info1.getTitle());
            // The brief and the URL are joined with no separator between them.
            oks.setText(info1.getBrief() + infoUrl);
            oks.setImageUrl(info1.getZkb_img_r());
        } else {
            oks.setTitle(info.getTitle());
            oks.setText(info.getBrief() + infoUrl);
            // The two entity types name their image getter differently, so each branch must call
            // its own.
            oks.setImageUrl(info.getZkbImgR());
        }

        oks.setTitleUrl(infoUrl);
        oks.setUrl(infoUrl);


        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl("http://share.newsportal.example/");

        // 启动分享GUI
        oks.show(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers entirely to the default key handling, so Back finishes the activity as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getComment();
        MobclickAgent.onPageStart("DetailPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DetailPage"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
