/*
 * Shows a patent information page in a WebView, swapping a loading placeholder, the WebView and a
 * tap-to-retry error view as the WebViewClient callbacks and onClick report load progress.
 * onCreate has to inject the annotated views before initTitle and initWebView run, because both
 * use those fields. The header and body buttons go back, open login or customer service depending
 * on whether a user is logged in, open the dialer, or move on to PatentApplyDetailActivity.
 */
package cn.lanrorel.zkb.activity.patent;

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
import cn.lanrorel.zkb.base.BaseActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class PatentApplyActivity extends BaseActivity implements View.OnClickListener {
/**
 * Names this page in the analytics page start and end calls made in onResume and onPause.
 */
private static final String TAG = "PatentApplyActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_left)
	private  ImageButton  imgbtn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_right)
	private  ImageButton  imgbtn_right;   
	@ViewInject(R.id.tv_service)
	private TextView tv_service;
	@ViewInject(R.id.patent_web_view)
	private WebView webView;
	@ViewInject(R.id.patent_image_error)
	private RelativeLayout patent_image_error;
	@ViewInject(R.id.patent_image)
	private RelativeLayout patent_image;
	@ViewInject(R.id.patent_btn_apply)
	private LinearLayout btn_apply;
	@ViewInject(R.id.patent_detail_service)
	private LinearLayout patent_detail_service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patent_apply);
		// Must run after setContentView and before initTitle and initWebView, since the annotated
		// fields are only bound to the inflated layout here.
		ViewUtils.inject(this);
		initTitle();
		this.initWebView();
		// Loaded after initWebView so the settings and client are in place for the first load; the
		// client's finish or error callback then decides which of the three views is visible.
		webView.loadUrl("http://app.example/patent.html");
	}
	/***
	 * 友盟显示页面开始
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause so each visit to this screen is timed.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);	
	}
	/***
	 * 友盟显示页面结束
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);	
	}
	private void initTitle(){
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("专利申请");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.comment);
		// This activity is the one click listener for every header and body control; onClick tells
		// them apart by view id.
		imgbtn_right.setOnClickListener(this);
		tv_service.setCompoundDrawablePadding(10);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		patent_image_error.setOnClickListener(this);
		patent_detail_service.setOnClickListener(this);
	}
	private void initWebView(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {

		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                // Loads the link into this same WebView and returns true, so navigation
		                // stays on this screen instead of going to another app.
		                view.loadUrl(url);
		                return true;
		            }

		            /***
		        	 * 在页面加载结束时调用。我们可以关闭loading条，切换程序动作。
		        	 * **/
		           @Override
					public void onPageFinished(WebView view, String url) {
		        	   // The placeholder stays until a load completes; only then does the WebView
		        	   // become visible, unless the load failed.
		        	   patent_image.setVisibility(View.INVISIBLE);
		        	   if (patent_image_error.getVisibility() != View.VISIBLE) {
		        	   	webView.setVisibility(View.VISIBLE);
		        	   }
		        		super.onPageFinished(view, url);
					}
		           /***
		        	 * 在页面加载出现错误
		        	 * **/
		           @Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        	   // On a failed load the error view replaces both the WebView and the
		        	   // placeholder; onPageFinished checks this view's visibility, so a failed
		        	   // page that still finishes stays hidden.
		        	   patent_image_error.setVisibility(View.VISIBLE);   
		        	   webView.setVisibility(View.INVISIBLE);
		        	   patent_image.setVisibility(View.INVISIBLE);
		        	   Toast.makeText(PatentApplyActivity.this, "网络超时", Toast.LENGTH_SHORT).show();
		        		super.onReceivedError(view, errorCode, description, failingUrl);
					}
		        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left:
			this.finish();
			break;
		case R.id.imgbtn_right:
			// Customer service needs a current user; without one the tap opens the login screen
			// instead.
			if(MyApplication.getApplication().getCurrentUser()==null){
			Intent intent=new Intent(PatentApplyActivity.this,LoginActivity.class);
			startActivity(intent);
			}else{
			Intent intent_service=new Intent(PatentApplyActivity.this,CustomServiceActivity.class);
			startActivity(intent_service);
			}
			break;
		case R.id.patent_image_error:
			// The error view is hidden first so that onPageFinished, finding it not visible, shows
			// the WebView once the reload completes; the placeholder covers the wait.
			patent_image_error.setVisibility(View.GONE);
			webView.setVisibility(View.INVISIBLE);            
		    patent_image.setVisibility(View.VISIBLE);             
			webView.reload();
			break;
		case R.id.patent_detail_service:
			Intent intent_service = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			intent_service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent_service);
			break;
	    case R.id.patent_btn_apply:
			Intent intent=new Intent(PatentApplyActivity.this,PatentApplyDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
}
