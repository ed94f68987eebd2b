/*
 * Shows a coupon screen with two tabs, each backed by its own fragment in the content_coupon
 * container. A tap on a tab goes through changePage, which recolours both tab labels and then
 * calls setSelection. setSelection hides every fragment already created, then adds the chosen one
 * on its first use or shows it again later, so each fragment is built once and kept while hidden.
 * onCreate calls setSelection directly, so the tabs start with the colours the layout gives them.
 */
package cn.lanrorel.zkb.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.base.BaseFragmentActivity;
import cn.lanrorel.zkb.fragment.MyCouponEnableFragment;
import cn.lanrorel.zkb.fragment.MyCouponUnableFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 优惠券界面
 */
public class CouponActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Tab indexes passed to changePage and setSelection; any other value changes no colour and
	 * shows no fragment.
	 */
	private static final int PAGER_ENABLE = 0;
	private static final int PAGER_UNABLE = 1;
	private static final String TAG = "CouponActivity";
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.imgbtn_left)
	private ImageButton imgbtn_left;
	@ViewInject(R.id.imgbtn_right)
	private ImageButton imgbtn_right;
	@ViewInject(R.id.tv_enable)
	private TextView tv_enable;
	@ViewInject(R.id.tv_unable)
	private TextView tv_unable;
	/**
	 * Null until setSelection first picks its tab; after that the same instance is hidden and
	 * shown again.
	 */
	private MyCouponUnableFragment couponUnableFragment;
	private MyCouponEnableFragment couponEnableFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		ViewUtils.inject(this);
		initTitle();
		initView();
		setSelection(PAGER_ENABLE);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("优惠券");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		tv_enable.setOnClickListener(this);
		tv_unable.setOnClickListener(this);
	}

	/**
	 * 跳转页面
	 * 
	 * @param page
	 */
	@SuppressLint("NewApi")
	private void changePage(int page) {
		// The selected tab gets dark text on a gray background and the other gets gray text on
		// white.
		if (page == PAGER_ENABLE) {
			tv_enable.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_unable.setTextColor(getResources().getColor(R.color.gray_text));
			tv_enable.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
			tv_unable.setBackgroundColor(getResources().getColor(R.color.white));
		}
		if (page == PAGER_UNABLE) {
			tv_enable
					.setTextColor(getResources().getColor(R.color.gray_text));
			tv_unable.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_enable.setBackgroundColor(getResources().getColor(R.color.white));
			tv_unable.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
		}
		setSelection(page);
	}

	/**
	 * 隐藏所有fragment并显示选中的fragment
	 * 
	 * @param index
	 */
	private void setSelection(int index) {
		FragmentManager manager = getSupportFragmentManager();
		// All hide, add and show steps go into this one transaction, so the switch is committed in
		// a single step.
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding first leaves only the chosen fragment visible, because both fragments share the
		// same container.
		hideFragments(transaction);
		switch (index) {
		case PAGER_ENABLE:
			if (couponEnableFragment == null) {
				couponEnableFragment = new MyCouponEnableFragment();
				transaction.add(R.id.content_coupon, couponEnableFragment);
			} else {
				transaction.show(couponEnableFragment);
			}
			break;
		case PAGER_UNABLE:
			if (couponUnableFragment == null) {
				couponUnableFragment = new MyCouponUnableFragment();
				transaction.add(R.id.content_coupon, couponUnableFragment);
			} else {
				transaction.show(couponUnableFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (couponEnableFragment != null) {
			transaction.hide(couponEnableFragment);
		}
		if (couponUnableFragment != null) {
			transaction.hide(couponUnableFragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_enable:
			changePage(PAGER_ENABLE);
			break;
		case R.id.tv_unable:
			changePage(PAGER_UNABLE);
			break;
		case R.id.imgbtn_left:
			finish();
		default:
			break;
		}
	}

	/**
	 * 友盟应用统计
	 */
	protected void onResume() {
		// Reports the resume to Umeng; unlike the search screen, no page name is recorded.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
