package cn.lanrorel.zkb.activity.copyright;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseFragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 *  版权申请界面
 */
public class CopyRightApplyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "CopyRightApplyActivity";

    private Intent intent;

    @ViewInject(R.id.txt_title)
    private TextView txt_title; // 标题
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.imgbtn_left)
    private ImageButton imgbtn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.imgbtn_right)
    private ImageButton imgbtn_right;
    @ViewInject(R.id.copyright_web_view)
    private WebView webView;  //版权申请WebView
    @ViewInject(R.id.copyright_image)
    private RelativeLayout copyright_image; //版权申请Image
    @ViewInject(R.id.copyright_image_error)
    private RelativeLayout copyright_image_error; //版权申请Image
    @ViewInject(R.id.copyright_btn_apply)
    private LinearLayout btn_apply;      //申请版权按钮
    @ViewInject(R.id.copyright_detail_service)
    private LinearLayout copyright_detail_service;  //拨打客服电话
    @ViewInject(R.id.tv_service)
    private TextView tv_service;   //客服电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_right_apply);
        // Fills the @ViewInject fields from the layout just set; it must run after setContentView
        // and before initTitle or initWebView, which would otherwise dereference null views.
        ViewUtils.inject(CopyRightApplyActivity.this);
        initTitle();
        initWebView();
        // Loaded only after initWebView, so the custom client and settings apply to this first
        // load and to its in-page navigations.
        webView.loadUrl("http://app.patentdesk.example/copyright.html"); // 加载网页
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start/end and resume/pause are reported in matching pairs under the same TAG, so
        // analytics can time this screen.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    // 初始化标题栏
    private void initTitle() {
        btn_left.setVisibility(View.GONE);
        imgbtn_left.setVisibility(View.VISIBLE);
        txt_title.setText("版权申请");
        btn_right.setVisibility(View.INVISIBLE);
        imgbtn_right.setVisibility(View.VISIBLE);
        imgbtn_right.setImageResource(R.drawable.comment);
        imgbtn_right.setOnClickListener(this);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);

        // All click targets share this activity as listener, so each id registered here needs a
        // matching case in onClick.
        btn_apply.setOnClickListener(this);
        copyright_image_error.setOnClickListener(this);
        copyright_detail_service.setOnClickListener(this);

        tv_service.setCompoundDrawablePadding(10); //设置文字与图片间的间隙
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        //允许使用js代码
        webView.getSettings().setJavaScriptEnabled(true);
        //不从缓存读取
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //在同一个web
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL into the same view keeps link navigation inside
            // this WebView instead of handing it to an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);   //固定写法,在本Web内加载页面
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading placeholder stays up until the page reports it has finished; a
                // load that failed keeps only the retry image.
                copyright_image.setVisibility(View.INVISIBLE);
                // onReceivedError can run before onPageFinished for the same load, so the WebView
                // is revealed only when no error image is showing; otherwise a failed page would
                // cover the retry image.
                if (copyright_image_error.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps to the error image and hides both the page and the placeholder; because
                // cache loading is turned off, an offline load lands here instead of showing an
                // old copy.
                copyright_image_error.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                copyright_image.setVisibility(View.INVISIBLE);
                Toast.makeText(CopyRightApplyActivity.this, "网络超时", Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:    //返回按钮
                CopyRightApplyActivity.this.finish();
                break;
            case R.id.imgbtn_right:
                // Chatting with customer service needs a logged-in user; with none, the login
                // screen opens instead, and the user must tap again afterwards.
                if (MyApplication.getApplication().getCurrentUser() == null) {
                    intent = new Intent(CopyRightApplyActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(CopyRightApplyActivity.this, CustomServiceActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.copyright_image_error:  // 网络不给力，重新加载
                // Resets to the loading state before reloading, so the next onPageFinished sees
                // the error image gone and reveals the WebView; if the reload fails again,
                // onReceivedError brings the error image back.
                copyright_image_error.setVisibility(View.GONE);
                webView.setVisibility(View.INVISIBLE);
                copyright_image.setVisibility(View.VISIBLE);
                webView.reload();
                break;

            case R.id.copyright_btn_apply:         //申请版权
                intent = new Intent(CopyRightApplyActivity.this,CopyRightApplyDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.copyright_detail_service:               //拨打客服电话
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0199"));
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; the new-task flag starts it in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            default:
                break;
        }

    }
}
