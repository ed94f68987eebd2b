/*
 * Shows one brand-entry offer passed in by the caller and lets the user call customer service,
 * open the service chat or go on to an order. onCreate reads the current user and the serialized
 * offer from the intent, then fills the title bar and body from the offer. The offer must be
 * present, because both setup methods read its fields. Actions that need an account send a null
 * user to LoginActivity with request code 1. The user is re-read in onResume and onActivityResult
 * so that a later tap sees the new login.
 */
package cn.lanrorel.zkb.activity.brandapply;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.base.BaseActivity;
import cn.lanrorel.zkb.bean.GetBrandApply;
import cn.lanrorel.zkb.bean.User;

import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 品牌入驻详情
 */
public class BrandApplyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Page name reported to the analytics start and end calls.
	 */
	private static final  String TAG = "BrandShopDetailActivity";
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

	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.tv_desc)
	private TextView tv_desc;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.ll_kefu)
	private LinearLayout ll_kefu;
	@ViewInject(R.id.ll_goshop)
	private LinearLayout ll_goshop;

	private Intent intent;
	private User user ;
	/**
	 * Offer being shown. It is set once in onCreate from the "brandApply" extra and read by the
	 * title, the body and the order button.
	 */
	private GetBrandApply.BrandApply brandApply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandapply_detail);
		// Binds the fields marked with ViewInject, so it must run before initTitle and initView
		// touch them.
		ViewUtils.inject(this);
		
		user = ((MyApplication) getApplication()).getCurrentUser();
		brandApply = (GetBrandApply.BrandApply) getIntent().getSerializableExtra("brandApply");
		
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		user = ((MyApplication) getApplication()).getCurrentUser();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText(brandApply.Name);
		btn_right.setVisibility(View.GONE);
		imgbtn_right.setVisibility(View.VISIBLE);

		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
		
		imgbtn_right.setImageResource(R.drawable.service_msg);
		imgbtn_right.setOnClickListener(this);
	}

	private void initView() {
		// Loads the logo asynchronously and shows default_10_8 both while loading and if the load
		// fails.
		MyApplication.imageLoader.get(brandApply.ImageUrl, ImageLoader
				.getImageListener(iv_logo, R.drawable.default_10_8,
						R.drawable.default_10_8));
		tv_code.setText("编码  " + brandApply.Code);
		tv_desc.setText(brandApply.Remark);
		// Price is shown as a whole number with ".00" appended, e.g. Price "300" gives "￥300.00".
		tv_price.setText("￥" + brandApply.Price + ".00");
		ll_kefu.setOnClickListener(this);
		ll_goshop.setOnClickListener(this);

		// 根据屏幕宽度动态设置图片大小
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Sizes the logo to the full screen width at a 10:8 ratio using integer arithmetic, e.g. a
		// width of 1080 gives a height of 864.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				width * 8 / 10);
		iv_logo.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_kefu:
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + "400-000-0000"));
			startActivity(intent);
			break;
		case R.id.ll_goshop:
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				intent = new Intent(this, EditOrderActivity.class);
				// Price must be a plain integer string here, because parseInt throws
				// NumberFormatException otherwise, e.g. for "300.5".
				intent.putExtra("price",Integer.parseInt(brandApply.Price));
				intent.putExtra("Name",brandApply.Name);
				intent.putExtra("cid",brandApply.Id);
				startActivity(intent);
			}
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.imgbtn_right:
			if (user == null) {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						CustomServiceActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code of 1 re-reads the current user, whatever the request code; other results
		// go to the superclass.
		if (resultCode == 1 && resultCode == 1) {// 从登录页面传回的登录结果
			user = ((MyApplication) getApplication()).getCurrentUser();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
