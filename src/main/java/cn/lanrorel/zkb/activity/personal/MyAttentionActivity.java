/*
 * Hosts two attention lists in one container and switches between them with two tabs. setSelection
 * hides every fragment that exists, then adds the chosen one on first use or shows it afterwards.
 * Each fragment is therefore created once and keeps its state across tab switches. changePage
 * repaints the tabs and then calls setSelection, while onCreate calls setSelection directly, so
 * tab colours are set only after the first tap. Results for request code 1 are passed on to the
 * single-brand fragment.
 */
package cn.lanrorel.zkb.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import cn.lanrorel.zkb.fragment.personal.MyBrandBusinessFragment;
import cn.lanrorel.zkb.fragment.personal.MyBrandSingleFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的关注界面（关注的商标、关注的企业）
 */
public class MyAttentionActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Tab indexes shared by changePage and setSelection. Any other value hides every fragment and
	 * shows none.
	 */
	private static final int PAGER_SINGLE = 0;
	private static final int PAGER_BUSINESS = 1;
	private static final String TAG = "MyAttentionActivity";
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
	@ViewInject(R.id.tv_single)
	private TextView tv_single;
	@ViewInject(R.id.tv_business)
	private TextView tv_business;
	/**
	 * Both stay null until their tab is first opened; once non-null, the fragment has been added
	 * to content_attention.
	 */
	private MyBrandSingleFragment brandSingleFragment;
	private MyBrandBusinessFragment brandBusinessFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myattention);
		ViewUtils.inject(this);
		initTitle();
		initView();
		setSelection(PAGER_SINGLE);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.VISIBLE);
		txt_title.setText("我的关注");
		btn_right.setVisibility(View.INVISIBLE);
		imgbtn_right.setVisibility(View.INVISIBLE);
		imgbtn_left.setImageResource(R.drawable.back);
		imgbtn_left.setOnClickListener(this);
	}

	private void initView() {
		tv_single.setOnClickListener(this);
		tv_business.setOnClickListener(this);
	}

	/**
	 * 跳转页面
	 * 
	 * @param page
	 */
	@SuppressLint("NewApi")
	private void changePage(int page) {
		// The selected tab gets black_info_title text on gray_bg, and the other gets gray_text on
		// white.
		if (page == PAGER_SINGLE) {
			tv_single.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_business.setTextColor(getResources().getColor(R.color.gray_text));
			tv_single.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
			tv_business.setBackgroundColor(getResources().getColor(R.color.white));
		}
		if (page == PAGER_BUSINESS) {
			tv_single
					.setTextColor(getResources().getColor(R.color.gray_text));
			tv_business.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_single.setBackgroundColor(getResources().getColor(R.color.white));
			tv_business.setBackgroundColor(getResources().getColor(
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
		// A new transaction is used on each call. The hides are queued before the show or add, so
		// after commit only the chosen fragment is visible.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case PAGER_SINGLE:
			if (brandSingleFragment == null) {
				brandSingleFragment = new MyBrandSingleFragment();
				// The first time, the fragment is added rather than shown, because a fragment that
				// has not been added cannot be shown.
				transaction.add(R.id.content_attention, brandSingleFragment);
			} else {
				transaction.show(brandSingleFragment);
			}
			break;
		case PAGER_BUSINESS:
			if (brandBusinessFragment == null) {
				brandBusinessFragment = new MyBrandBusinessFragment();
				transaction.add(R.id.content_attention, brandBusinessFragment);
			} else {
				transaction.show(brandBusinessFragment);
			}
			break;
		default:
			break;
		}
		// commit is asynchronous; the change is applied when the main thread next runs the
		// fragment manager.
		transaction.commit();
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that already exist are hidden, so a tab that was never opened costs
		// nothing.
		if (brandSingleFragment != null) {
			transaction.hide(brandSingleFragment);
		}
		if (brandBusinessFragment != null) {
			transaction.hide(brandBusinessFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 商标详情由MyBrandSingleFragment通过getActivity()启动（请求码1），结果交还给它
		if (requestCode == 1 && brandSingleFragment != null) {
			// Other request codes, and results that arrive before the fragment exists, are not
			// forwarded.
			brandSingleFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_single:
			changePage(PAGER_SINGLE);
			break;
		case R.id.tv_business:
			changePage(PAGER_BUSINESS);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 友盟应用统计
	 */
	protected void onResume() {
		// Only session tracking is done here; this screen records no page start or end.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
