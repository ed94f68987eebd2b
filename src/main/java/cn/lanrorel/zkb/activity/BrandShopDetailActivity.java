/*
 * Shows the detail of one brand entry, which comes either from the user's saved collection (extra
 * isMyBrandShop true, data read from a MyCollection) or from a listing (a BrandShop), and lets the
 * user switch between three panes, dial a service number and toggle the saved state. onCreate
 * reads the intent extras and fills the title and header straight from the passed bean, then posts
 * a detail request. Its callback hands the result to handler on the main thread, where
 * initBrandinfo fills the panes and sets the collect button from delstate. Tapping collect posts a
 * toggle request built from the current isCollect, and handler_collect flips the button and
 * isCollect when it succeeds. A progress dialog is shown before each request and dismissed by
 * whichever handler receives the reply.
 */
package cn.lanrorel.zkb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrandDetail;
import cn.lanrorel.zkb.bean.GetBrandDetail.BrandDetail;
import cn.lanrorel.zkb.bean.GetBrandShop.BrandShop;
import cn.lanrorel.zkb.bean.GetMyCollection.MyCollection;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.MyHttpRequest;
import cn.lanrorel.zkb.myutils.MyHttpRequest.MyRequestCallBack;
import cn.lanrorel.zkb.myutils.T;
import cn.lanrorel.zkb.utils.GsonUtils;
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

/**
 * 品牌金店详情
 */
public class BrandShopDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page ids passed to changePage; only these three values change anything on screen.
     */
    private static final int PAGER_INFO = 0;		// 基本信息
    private static final int PAGER_TRANSFER=1;		// 转让信息
    private static final int PAGER_DESC=2;			// 商品介绍
	private static final String TAG = "BrandShopDetail";
	
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;						// 显示标题
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;				// 返回
	
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;						// logo
	@ViewInject(R.id.tv_number)
	private TextView tv_number;						// 编号
	@ViewInject(R.id.tv_name)
	private TextView tv_name;						// 名称
	@ViewInject(R.id.tv_category)
	private TextView tv_category;					// 类别
	@ViewInject(R.id.tv_time)
	private TextView tv_time;						// 时间
	
	@ViewInject(R.id.tv_brandshop_info)
	private TextView tv_brandshop_info;				// 基本信息
	@ViewInject(R.id.tv_brandshop_transfer)
	private TextView tv_brandshop_transfer;			// 转让信息
	@ViewInject(R.id.tv_brandshop_desc)
	private TextView tv_brandshop_desc;				// 商品介绍
	
	@ViewInject(R.id.page_brandshop_info)
	private ScrollView page_brandshop_info;			// 基本信息
	@ViewInject(R.id.page_brandshop_transfer)
	private ScrollView page_brandshop_transfer;		// 转让信息
	@ViewInject(R.id.page_brandshop_desc)
	private ScrollView page_brandshop_desc;			// 商品介绍
	
	@ViewInject(R.id.rl_kefu)
	private RelativeLayout rl_kefu;					// 客服
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;					// 收藏logo
	@ViewInject(R.id.tv_collect)
	private TextView tv_collect;					// 收藏文字
	@ViewInject(R.id.rl_collect)
	private RelativeLayout rl_collect;				// 收藏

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
	
	
	/**
	 * Created lazily by initLoading and set back to null by dismissLoading, so a new dialog is
	 * built after each dismissal.
	 */
	private CustomProgressDialog loading;
	/**
	 * Whether the entry is currently shown as collected. It starts equal to isMyBrandShop, is
	 * corrected from delstate in the detail reply for listing entries, is flipped after each
	 * successful collect request, and chooses the state value sent by collectBrand.
	 */
	private boolean isCollect;
	/**
	 * Chooses whether myCollection or brandShop is the data source everywhere in this screen; only
	 * the matching bean is read from the intent.
	 */
	private boolean isMyBrandShop;
	private Intent intent;
	private MyCollection myCollection;
	private BrandShop brandShop;
	/**
	 * Null when nobody is logged in; re-read in onResume and after a successful login result.
	 */
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandshop_detail);
		ViewUtils.inject(this);
		
		// These extras must be read before initTitle, initTop and initView, because all three
		// branch on isMyBrandShop and read fields of the chosen bean.
		isMyBrandShop = getIntent().getBooleanExtra("isMyBrandShop", false);
		isCollect = isMyBrandShop;
		brandShop = (BrandShop) getIntent().getSerializableExtra("brandShop");
		myCollection = (MyCollection) getIntent().getSerializableExtra("myCollection");
		user = ((MyApplication) getApplication()).getCurrentUser();
		
		initTitle();
		initTop();
		initView();
		// The detail request goes last, after the views are wired, because its reply writes into
		// them.
		getBrandinfo();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Re-read here so that a login finished in another screen is seen by the next collect tap.
		user = ((MyApplication) getApplication()).getCurrentUser();
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	};

	/** 初始化标题 */
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		// The title comes from the passed bean rather than the server reply, so it appears before
		// the request finishes.
		if(isMyBrandShop){
			txt_title.setText(myCollection.name);
		}else{
			txt_title.setText(brandShop.mc);
		}
		btn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setVisibility(View.GONE);
        imgbtn_left.setImageResource(R.drawable.back);
        imgbtn_left.setOnClickListener(this);
    }

	/** 初始化表头 */
	private void initTop() {
		if(isMyBrandShop){
			// The bean's image path is appended to a fixed image host, and the category number is
			// wrapped in the ordinal text 第…类.
			MyApplication.loadImage("http://misc.images.example/" + myCollection.logo, iv_logo);
			tv_number.setText(myCollection.hao);
			tv_name.setText(myCollection.name);
			tv_category.setText("第" + myCollection.category + "类");
			tv_time.setText(myCollection.endtime);
		}else{
			MyApplication.loadImage("http://misc.images.example/" + brandShop.goods_img, iv_logo);
			tv_number.setText(brandShop.bh);
			tv_name.setText(brandShop.mc);
			tv_category.setText("第" + brandShop.cat_id + "类");
			tv_time.setText(brandShop.valid_date);
		}
	}
	
	/** 初始化其他视图 */
	private void initView() {
		tv_brandshop_info.setOnClickListener(this);
		tv_brandshop_transfer.setOnClickListener(this);
		tv_brandshop_desc.setOnClickListener(this);
		rl_kefu.setOnClickListener(this);
		if(isMyBrandShop){
			tv_collect.setText("取消收藏");
		}else{
			tv_collect.setText("收藏");
		}
		rl_collect.setOnClickListener(this);
	}
	
	/** 改变页面 */
	@SuppressLint("NewApi")
	private void changePage(int page) {
		if (page == PAGER_INFO) {
			tv_brandshop_info.setTextColor(getResources().getColor(R.color.black_info_title));
			tv_brandshop_transfer.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_desc.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_info.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			tv_brandshop_transfer.setBackgroundColor(getResources().getColor(R.color.white));
			tv_brandshop_desc.setBackgroundColor(getResources().getColor(R.color.white));
			page_brandshop_info.setVisibility(View.VISIBLE);
			page_brandshop_transfer.setVisibility(View.GONE);
			page_brandshop_desc.setVisibility(View.GONE);
		}
		if (page == PAGER_TRANSFER) {
			tv_brandshop_info.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_transfer.setTextColor(getResources().getColor(R.color.black_info_title));
			tv_brandshop_desc.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_info.setBackgroundColor(getResources().getColor(R.color.white));
			tv_brandshop_transfer.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			tv_brandshop_desc.setBackgroundColor(getResources().getColor(R.color.white));
			page_brandshop_info.setVisibility(View.GONE);
			page_brandshop_transfer.setVisibility(View.VISIBLE);
			page_brandshop_desc.setVisibility(View.GONE);
		}
		if (page == PAGER_DESC) {
			tv_brandshop_info.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_transfer.setTextColor(getResources().getColor(R.color.gray_text));
			tv_brandshop_desc.setTextColor(getResources().getColor(R.color.black_info_title));
			tv_brandshop_info.setBackgroundColor(getResources().getColor(R.color.white));
			tv_brandshop_transfer.setBackgroundColor(getResources().getColor(R.color.white));
			tv_brandshop_desc.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			page_brandshop_info.setVisibility(View.GONE);
			page_brandshop_transfer.setVisibility(View.GONE);
			page_brandshop_desc.setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * 品牌详细信息
     */
	private void getBrandinfo() {
		// The dialog shown here is dismissed by handler when any reply message arrives.
		initLoading();
		Map<String, Object> map = new HashMap<String,Object>();
		// Collection entries send goodsid as BrandRegId together with the user's id and token.
		// Listing entries send bh and fall back to an empty id and token when no user is logged
		// in, so the detail is still requested for guests.
		if(isMyBrandShop){
			map.put("Uid", user.getId());
			map.put("LoginToken", user.getToken());
			map.put("BrandRegId", myCollection.goodsid);
		}else{
			if(user == null){
				map.put("Uid", "");
				map.put("LoginToken", "");
				map.put("BrandRegId", brandShop.bh);
			}else{
				map.put("Uid", user.getId());
				map.put("LoginToken", user.getToken());
				map.put("BrandRegId", brandShop.bh);
			}
			
		}
		MyHttpRequest.sendPost(map, "https://app.api.example/api/BrandApi/GetBrandCollectionDetail", new MyRequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// optString returns an empty string when status is missing, and then none of
					// the branches below match, so nothing is sent to handler.
					String status = obj.optString("status");
					// A reply without rows has nothing to show, so it is handled as "3", nothing found.
					if ("0".equals(status) && (obj.optJSONArray("Table") == null || obj.optJSONArray("Table").length() == 0)) {
						status = "3";
					}
					// This branch runs only when Table has at least one row; get(0) takes the
					// first row and any further rows are ignored.
					if ("0".equals(status)) {
						GetBrandDetail getBrandDetail = GsonUtils.changeGsonToBean(responseInfo.result,GetBrandDetail.class);	
						BrandDetail brandDetail = getBrandDetail.Table.get(0);
						// Posting through handler moves the view updates onto the main thread,
						// where the handler was created.
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = brandDetail;
						handler.sendMessage(msg);
					}
					// Both 1 and 3 send what 1, so handler shows the server's msg as a toast
					// either way. For example, a 0 reply with an empty Table becomes 3 and shows
					// its msg.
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
				// A network failure maps to message 2, which shows the fixed failure toast.
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Copies the reply fields into tv_one through tv_thirteen in a fixed order; tv_four and tv_six
	 * both show sqr.
	 */
	private void initBrandinfo(BrandDetail brandDetail) {
		tv_one.setText(brandDetail.fwxx);
		tv_two.setText(brandDetail.name);
		tv_three.setText(brandDetail.goodsid);
		tv_four.setText(brandDetail.sqr);
		// Looks up the display text for state by numeric key in MyApplication.status.
		// Integer.parseInt throws NumberFormatException when state is not an integer. If no key
		// matches, tv_five keeps its previous text; if several keys match, the last one wins.
		for(MyKeyValue obj:MyApplication.status){
			if(obj.getKey() == Integer.parseInt(brandDetail.state)){
				tv_five.setText(obj.getValue());
			}
		}
		tv_six.setText(brandDetail.sqr);
		tv_seven.setText(brandDetail.csggh);
		tv_eight.setText(brandDetail.csggrq);
		tv_nine.setText(brandDetail.zyqqx);
		tv_ten.setText(brandDetail.hqzdrq);
		tv_eleven.setText(brandDetail.gjzcrq);
		tv_twelve.setText(brandDetail.qz);
		tv_thirteen.setText(brandDetail.sqrq);
		
		// Collection entries are always shown as collected. For listing entries, delstate 1030
		// shows collected and 1031 shows not collected; any other value leaves the button and
		// isCollect as onCreate set them.
		if(isMyBrandShop){
			iv_collect.setImageResource(R.drawable.collection_press);
			tv_collect.setText("取消收藏");
		}else{
			if("1030".equals(brandDetail.delstate)){
				iv_collect.setImageResource(R.drawable.collection_press);
				tv_collect.setText("取消收藏");
				isCollect = true;
			}
			if("1031".equals(brandDetail.delstate)){
				iv_collect.setImageResource(R.drawable.collection);
				tv_collect.setText("收藏");
				isCollect = false;
			}
		}
	}
	/**
	 * Runs on the main thread, and every message first dismisses the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
				case 0:
					BrandDetail brandDetail =(BrandDetail)msg.obj;
					initBrandinfo(brandDetail);
					break;
				case 1:
					String fInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), fInfo);
					break;
				case 2:
					T.showShort(getApplicationContext(), "访问网络失败");
					break;
				case 3:
					String noInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), noInfo);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_brandshop_info:
			changePage(PAGER_INFO);
			break;
		case R.id.tv_brandshop_transfer:
			changePage(PAGER_TRANSFER);
			break;
		case R.id.tv_brandshop_desc:
			changePage(PAGER_DESC);
			break;
		case R.id.rl_kefu:
			// ACTION_DIAL only opens the dialer with the fixed number filled in and does not place
			// the call; the new-task flag starts the dialer in its own task.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.rl_collect:
			if(isMyBrandShop){
				collectBrand(myCollection.goodsid);
			}else{
				collectBrand(brandShop.goods_id);
			}
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		}
	}
	
	/**
     * 收藏品牌
     */
	private void collectBrand(String goods_id) {
		// When nobody is logged in, this opens login with request code 1. onActivityResult reloads
		// user when login returns result 1, and the user must then tap collect again.
		if(user == null){
			intent = new Intent(this,LoginActivity.class);
			startActivityForResult(intent, 1);
		}else{
			initLoading();
			Map<String, Object> map = new HashMap<String,Object>();
			// These keys are lowercase and named differently from the ones in the detail request.
			map.put("logintoken", user.getToken());
			map.put("userid", user.getId());
			if(isMyBrandShop){
				map.put("intregid", myCollection.goodsid);
				map.put("goodsid", myCollection.goodid);
				map.put("url", myCollection.logo);
			}else{
				map.put("intregid", brandShop.bh);
				map.put("goodsid", brandShop.goods_id);
				map.put("url", brandShop.goods_img);
			}
			// The state value carries the current isCollect, 1030 when it is true and 1031 when it
			// is false, which are the same codes the detail reply uses in delstate. isCollect
			// itself changes only after a 0 reply.
			if(isCollect){
				map.put("state", "1030");
			}else{
				map.put("state", "1031");
			}
			MyHttpRequest.sendPost(map, "https://app.api.example/api/BrandApi/CollectionBrand", new MyRequestCallBack() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						String status = obj.optString("status");
						// Status 0 sends what 0, while 1 and 4 each send their own what with the
						// server's msg. Any other status sends nothing.
						if ("0".equals(status)) {
							String msginfo = obj.optString("msg");
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = msginfo;
							handler_collect.sendMessage(msg);
						}else{
							String msginfo = obj.optString("msg");
							Message msg = Message.obtain();
							msg.obj = msginfo;
							if ("1".equals(status)) {
								msg.what = 1;
								handler_collect.sendMessage(msg);
							}
							// Status 4 makes handler_collect show the message and then call
							// MyApplication.toLogin.
							if ("4".equals(status)) {
								msg.what = 4;
								handler_collect.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "", e);
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					handler.sendEmptyMessage(2);
				}
			});
		}
	}
	
	/**
	 * Dismisses the dialog first; what 0 flips the button text, the icon and isCollect.
	 * Uncollecting an entry opened from the collection also returns result code 2 to the opener
	 * and closes this screen.
	 */
	private Handler handler_collect = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
				case 0:
					String sInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), sInfo);
					if(!isCollect){
						iv_collect.setImageResource(R.drawable.collection_press);
						tv_collect.setText("取消收藏");
						isCollect = true;
					}else{
						iv_collect.setImageResource(R.drawable.collection);
						tv_collect.setText("收藏");
						isCollect = false;
						if(isMyBrandShop){
							setResult(2);
							finish();
						}
					}
					break;
				case 1:
					String fInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), fInfo);
					break;
				case 4:
					String outInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), outInfo);
					MyApplication.toLogin(BrandShopDetailActivity.this);
					break;
				case 5:
					String cancelInfo = (String) msg.obj;
					T.showShort(getApplicationContext(), cancelInfo);
					setResult(2);
					finish();
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 from the login request (request code 1) updates user; every other result
		// goes to the base implementation.
		if (requestCode == 1 && resultCode == 1) {
			user = MyApplication.getApplication().getCurrentUser();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
	
	/**
	 * An existing dialog is reused and shown again, so two requests in flight share one dialog and
	 * the first reply dismisses it.
	 */
	private void initLoading() {
		if (loading == null) {
			loading = new CustomProgressDialog(this,getResources().getString(R.string.submitcertificate_string_wait_dialog));
		}
		loading.show();

	}
	
	/**
	 * Clearing the field makes the next initLoading build a new dialog and turns repeated dismiss
	 * calls into no-ops.
	 */
	private void dismissLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
	
}
