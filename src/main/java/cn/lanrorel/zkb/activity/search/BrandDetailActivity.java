/*
 * Shows one brand passed in through the "brand" intent extra, and lets a logged-in user follow or
 * unfollow it. The header is filled at once from that extra, then a detail request is posted. Its
 * callback turns the reply status into a Message for handler, whose handleMessage fills the detail
 * page and sets the follow button. Clicking the right button runs attentionBrand, whose replies go
 * to handler_attention, which flips isAttention and the button label. Both requests share the
 * lazily created loading dialog and the user field, which is refreshed in onResume and after a
 * login result.
 */
package cn.lanrorel.zkb.activity.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.GetBrandDetail;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomProgressDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandDetailActivity extends BaseActivity implements View.OnClickListener,Handler.Callback{

	/**
	 * Reused each time the login screen is launched, from onClick or from a status 4 follow reply.
	 */
	private Intent intent;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	
	@ViewInject(R.id.tv_brand_info)
	private TextView tv_brand_info;
	@ViewInject(R.id.tv_brand_trend)
	private TextView tv_brand_trend;
	@ViewInject(R.id.page_brand_info)
	private ScrollView page_brand_info;
	@ViewInject(R.id.page_brand_trend)
	private LinearLayout page_brand_trend;
	
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_state)
	private TextView tv_state;
	
	@ViewInject(R.id.tv_one)
	private TextView tv_one;
	@ViewInject(R.id.tv_two)
	private TextView tv_two;
	@ViewInject(R.id.tv_three)
	private TextView tv_three;
	@ViewInject(R.id.tv_four)
	private TextView tv_four;
	@ViewInject(R.id.tv_five)
	private TextView tv_five;
	@ViewInject(R.id.tv_six)
	private TextView tv_six;
	@ViewInject(R.id.tv_seven)
	private TextView tv_seven;
	@ViewInject(R.id.tv_eight)
	private TextView tv_eight;
	@ViewInject(R.id.tv_nine)
	private TextView tv_nine;
	@ViewInject(R.id.tv_ten)
	private TextView tv_ten;
	@ViewInject(R.id.tv_eleven)
	private TextView tv_eleven;
	@ViewInject(R.id.tv_twelve)
	private TextView tv_twelve;
	@ViewInject(R.id.tv_thirteen)
	private TextView tv_thirteen;
	
	private static final String TAG = "BrandDetailActivity";
	/**
	 * Tab ids understood by changePage; any other value leaves both tabs unchanged.
	 */
	private static final int BRAND_INFO = 0;
	private static final int BRAND_TREND = 1;
	
	/**
	 * Must be present in the intent, since initTitle, initTop, getBrandinfo and onClick all
	 * dereference it.
	 */
	private GetBrand.Brand brand;
	/**
	 * When true the button starts as unfollow, setButtonState ignores the server state, and
	 * attentionBrand always sends state "1030".
	 */
	private boolean isMyBrand;
	/**
	 * Hides the right button with INVISIBLE, which keeps its layout space, so no follow action is
	 * offered.
	 */
	private boolean isMyBusiness;
	/**
	 * Null means nobody is logged in; getBrandinfo then sends empty userid and logintoken.
	 */
	private User user;
	/**
	 * Created only when needed and set back to null on dismiss, so each request shows a fresh
	 * dialog.
	 */
	private CustomProgressDialog loading;
	/**
	 * Built with this activity as its Callback, so posted messages reach handleMessage(Message)
	 * below; it is created in onCreate and so delivers on the main thread.
	 */
	private Handler handler;
	/**
	 * Follow state currently shown on the button; attentionBrand reads it to choose the state to
	 * send.
	 */
	private boolean isAttention;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_detail);
		// Fills every @ViewInject field; it must run before any init method touches a view.
		ViewUtils.inject(this);
		isMyBusiness = getIntent().getBooleanExtra("isMyBusiness", false);
		isMyBrand = getIntent().getBooleanExtra("isMyBrand", false);
		brand = (GetBrand.Brand) getIntent().getSerializableExtra("brand");
		// Created before getBrandinfo so the request callback has somewhere to post.
		handler = new Handler(this);
		user = ((MyApplication)getApplication()).getCurrentUser();
		
		// initTitle sets isAttention from isMyBrand before the reply arrives, and setButtonState
		// may later overwrite it.
		initTitle();
		initTop();
		changePage(BRAND_INFO);
		initView();
		getBrandinfo();
	}
	
	
	private void initView(){
		tv_brand_info.setOnClickListener(this);
		tv_brand_trend.setOnClickListener(this);
	}
	
	
	/**
	 * Posts goodsid with the user's id and token. Reply status "0" becomes what 0 carrying the
	 * first detail row, "1" and "3" carry the server msg, and a transport failure becomes what 2.
	 */
	private void getBrandinfo(){
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsid", brand.goodsid);
		if(user==null){//用户没登录
			map.put("userid", "");
			map.put("logintoken", "");
		}else{
			map.put("userid", user.getId());
			map.put("logintoken", user.getToken());
		}
		MyHttpRequest.sendPost(map, "https://api.brandapp.example/api/BrandApi/GetBrandDetailPost", new MyHttpRequest.MyRequestCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					if("0".equals(status)){//请求成功！
						GetBrandDetail getBrandDetail = GsonUtils.changeGsonToBean(responseInfo.result, GetBrandDetail.class);
						// Only the first row of Table is used.
						GetBrandDetail.BrandDetail brandDetail = getBrandDetail.Table.get(0);
						Message msg = Message.obtain();
						msg.what=0;
						msg.obj=brandDetail;
						handler.sendMessage(msg);
					}
					if("1".equals(status)){//失败
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what=1;
						msg.obj=msginfo;
						handler.sendMessage(msg);
					}
					if("3".equals(status)){
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.what=3;
						msg.obj=msginfo;
						handler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged; no message reaches the
					// handler.
					Log.e(TAG, "", e);
				}
				
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				handler.sendEmptyMessage(2);
				
			}
			
		});
	}
	
	/**
	 * Shows the back image and the text button on the right. Example: opened with isMyBusiness
	 * false and isMyBrand true, the button reads unfollow and isAttention becomes true.
	 */
	private void initTitle(){
		btn_left.setVisibility(Button.GONE);
		imgbtn_left.setVisibility(ImageButton.VISIBLE);
		txt_title.setText(brand.name);
		btn_right.setVisibility(Button.VISIBLE);
		imgbtn_right.setVisibility(ImageButton.GONE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		btn_right.setTextColor(getResources().getColor(R.color.white));
		btn_right.setOnClickListener(this);
		if(isMyBusiness){
			btn_right.setVisibility(Button.INVISIBLE);
		}else{
			btn_right.setVisibility(Button.VISIBLE);
			if(isMyBrand){//说明是我关注的品牌
				btn_right.setText("取消关注");
				isAttention = true;
			}else{//不是我的品牌,但是得从服务器请求这个品牌是否被我关注了,
				btn_right.setText("关注");
			}
		}
		
	}

	/**
	 * Handles only follow or unfollow replies, kept apart from the detail handler so the codes do
	 * not clash: 0 success, 1 server message, 2 network failure, 4 login required.
	 */
	private Handler handler_attention = new Handler(){
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0://操作成功
				String sInfo = (String) msg.obj;
				T.showShort(getApplicationContext(),sInfo);
				// The success toggles the state. If it was followed, it becomes unfollowed;
				// otherwise it becomes followed.
				if(isAttention){
					btn_right.setText("关注");
					isAttention = false;
					//我的业务里面的品牌取消关注了,就更新数据
					if(isMyBrand){
						// Unfollowing a brand opened as one of the user's own returns result 1 and
						// closes, so the caller can reload its list.
						setResult(1);
						finish();
					}
					
				}else{
					btn_right.setText("取消关注");
					// Records in shared preferences under "newBrand" that a brand was just
					// followed.
					SharedPreferencesUtils.saveBoolean(getApplicationContext(), "newBrand", true);
					isAttention = true;
				}
				break;
			case 1:
				String fInfo = (String) msg.obj;
				T.showShort(getApplicationContext(),fInfo);
				break;
			case 2://网络访问失败
				T.showShort(getApplicationContext(),"访问网络失败");
				break;
			case 4:
				String outInfo = (String) msg.obj;
				T.showShort(getApplicationContext(), outInfo);
				// Request code 1 matches the login handling in onActivityResult.
				intent = new Intent(BrandDetailActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
		};
	};
	/**
	 * Returns false, so after this the Handler's own handleMessage also runs.
	 */
	@Override
	public boolean handleMessage(android.os.Message msg) {
		dismissLoading();
		switch (msg.what) {
		case 0:
			GetBrandDetail.BrandDetail brandDetail = (GetBrandDetail.BrandDetail) msg.obj;
			// Runs before the fields are filled, so the button shows the server's follow state for
			// this user.
			setButtonState(brandDetail.delstate);
			initBrandinfo(brandDetail);
			break;
		case 1:
			String msginfo = (String) msg.obj;
			T.showShort(getApplicationContext(), msginfo);
			break;
		case 2:
			T.showShort(getApplicationContext(), "网络超时");
			break;
		case 3:
			String noInfo = (String) msg.obj;
			T.showShort(getApplicationContext(), noInfo);
			break;
		}
		return false;
	}
	
	
	/**
	 * Only used for brands not opened as the user's own. Example: delstate "" or "1031" gives the
	 * follow label with isAttention false; any other value, such as "1030", gives the unfollow
	 * label with isAttention true.
	 */
	private void setButtonState(String delstate){
		if(!isMyBrand){
			if("".equals(delstate)||"1031".equals(delstate)){
				btn_right.setText("关注");
				isAttention = false;
			}else{
				btn_right.setText("取消关注");
				isAttention = true;
			}
		}
	}
	
	/**
	 * Fills the header from the intent's brand without a network call. category and state must
	 * parse as integers, or parseInt throws. The loops do not stop early, so the last matching key
	 * wins, and with no match the text is left unchanged.
	 */
	private void initTop(){
		MyApplication.loadImage(brand.logo, iv_logo);
		tv_number.setText(brand.hao);
		tv_name.setText(brand.name);
		tv_category.setText(brand.type);
		for (MyKeyValue obj : MyApplication.categorys) {
			if(obj.getKey()==Integer.parseInt(brand.category)){
				// Example: category "25" matching key 25 shows "第" followed by that entry's value.
				tv_type.setText("第"+obj.getValue());
			}
		}
		for (MyKeyValue obj : MyApplication.status) {
			if(obj.getKey()==Integer.parseInt(brand.state)){
				tv_state.setText(obj.getValue());
			}
		}
	}
	
	/**
	 * Fills the detail page from the first reply row. The state code is mapped through
	 * MyApplication.status in the same way as in initTop.
	 */
	private void initBrandinfo(GetBrandDetail.BrandDetail brandDetail){
		tv_one.setText(brandDetail.fwxx);//服务信息
		tv_two.setText(brandDetail.name);//商标名称
		tv_three.setText(brandDetail.goodsid);//申请号
		// Shows the same sqr value as tv_six below.
		tv_four.setText(brandDetail.sqr);
		for (MyKeyValue obj : MyApplication.status) {//状态
			if(obj.getKey()==Integer.parseInt(brandDetail.state)){
				tv_five.setText(obj.getValue());
			}
		}
		tv_six.setText(brandDetail.sqr);//申请人
		tv_seven.setText(brandDetail.csggh);//初审公告号
		tv_eight.setText(brandDetail.csggrq);//初审公告日期
		tv_nine.setText(brandDetail.zyqqx);//注册有效期限
		tv_ten.setText(brandDetail.hqzdrq);//获取证明日期
		tv_eleven.setText(brandDetail.gjzcrq);//国际注册日期
		tv_twelve.setText(brandDetail.qz);//权重
		tv_thirteen.setText(brandDetail.sqrq);//申请日期
	}
	
	/**
	 * Needs a logged-in user, which onClick checks first. Example: a brand not the user's own with
	 * isAttention false sends state "1031"; when followed, or opened as the user's own, it sends
	 * "1030". Reply statuses other than 0, 1 and 4 send no message.
	 */
	public void attentionBrand(String goodsid){
		initLoading();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("trademarkID", "");
		map.put("intregid", goodsid);
		map.put("logintoken", user.getToken());
		map.put("userid", user.getId());
		map.put("type", "0");
		if(isMyBrand){
			map.put("state", "1030");
		}else{
			if(isAttention){
				map.put("state", "1030");
			}else{
				map.put("state", "1031");
			}
		}
		MyHttpRequest.sendPost(map, "https://api.brandapp.example/api/BrandApi/BindBrandPost", new MyHttpRequest.MyRequestCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String status = obj.optString("status");
					if("0".equals(status)){//操作成功！
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.obj=msginfo;
						msg.what=0;
						handler_attention.sendMessage(msg);
					}else{ //其他返回状态
						String msginfo = obj.optString("msg");
						Message msg = Message.obtain();
						msg.obj=msginfo;
						if("1".equals(status)){
							msg.what=1;
							handler_attention.sendMessage(msg);
						}
						if("4".equals(status)){
							msg.what=4;
							handler_attention.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "", e);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				handler_attention.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_brand_info:
			changePage(BRAND_INFO);
			break;
		case R.id.tv_brand_trend:
			changePage(BRAND_TREND);
			break;
		case R.id.imgbtn_left:
			finish();break;
		case R.id.btn_right:
			// Without a user the button opens login instead of sending a request.
			if(user==null){//说明没登录
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}else{//用户登录了
				attentionBrand(brand.goodsid);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. A result of 1 reloads the user and the details,
		// which also resets the button through setButtonState.
		switch (resultCode) {
		case 1://登录返回,重新加载
			user = MyApplication.getApplication().getCurrentUser();
			getBrandinfo();
			break;
			
		}
	}
	
	@SuppressLint("NewApi")
	private void changePage(int page){
		if(page==BRAND_INFO){
			tv_brand_info.setTextColor(getResources().getColor(R.color.black));
			tv_brand_trend.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brand_info.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			tv_brand_trend.setBackgroundColor(getResources().getColor(R.color.white));
			page_brand_info.setVisibility(View.VISIBLE);
			page_brand_trend.setVisibility(View.GONE);
		}
		if(page == BRAND_TREND){
			tv_brand_trend.setTextColor(getResources().getColor(R.color.black));
			tv_brand_info.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brand_trend.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			tv_brand_info.setBackgroundColor(getResources().getColor(R.color.white));
			page_brand_info.setVisibility(View.GONE);
			page_brand_trend.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a login or logout made on another screen before the next click uses user.
		user = ((MyApplication)getApplication()).getCurrentUser();
		// Page start and resume for analytics, paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);						
	}
	
	private void initLoading() {
		// A dialog still open from an earlier call is reused rather than stacked.
		if (loading == null) {
			loading = new CustomProgressDialog(this, getResources().getString(R.string.submitcertificate_string_wait_dialog));
			
		}
		loading.show();
	}

	/**
	 * Calling it when no dialog exists does nothing, so every handler case can call it
	 * unconditionally.
	 */
	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
	
}
