/*
 * Hosts three search pages (brand, business and similar) in a ViewPager and keeps three tab labels
 * in step with it in both directions: a label tap calls changePage, which recolors the labels and
 * moves the pager, and a swipe reaches changePage through onPageSelected. The title bar's right
 * image button opens the customer service screen for a signed-in user; otherwise it starts
 * LoginActivity with request code 1, and that result refreshes the cached user. Whenever the
 * fragment is hidden or shown again, the name field on the brand search page is cleared.
 */
package cn.lanrorel.zkb.fragment.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.fragment.search.BusinessSearchFragment;
import cn.lanrorel.zkb.fragment.search.SimilarSearchFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BrandSearchFragment extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;
	@ViewInject(R.id.tv_search_brand)
	private TextView tv_search_brand;
	@ViewInject(R.id.tv_search_business)
	private TextView tv_search_business;
	@ViewInject(R.id.tv_search_similar)
	private TextView tv_search_similar;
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
	private Intent intent;
	private static final String TAG = "BrandSearchFragment";
	/**
	 * Cached current user; onClick reads it again before choosing where the service button goes,
	 * so an old value here does not decide that.
	 */
	private User user;

	/**
	 * These values are both ViewPager positions and adapter indexes, so they must match the cases
	 * in getItem and stay below getCount.
	 */
	public static final int PAGER_SEARCH_BRAND = 0;
	public static final int PAGER_SEARCH_BUSINESS = 1;
	public static final int PAGER_SEARCH_SIMILAR = 2;
	private View rootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// API 19 and above get a different layout; both layouts must declare every id injected
		// above, because each field is used without a null check.
		if (Build.VERSION.SDK_INT >= 19) {
			rootView = inflater.inflate(R.layout.fragment_brandsearch_two, null);
		} else {
			rootView = inflater.inflate(R.layout.fragment_brandsearch, null);
		}
		ViewUtils.inject(this, rootView);
		initTitle();
		initView();

		// The pager already starts at position 0, so this call mainly paints the initial label
		// colors.
		changePage(PAGER_SEARCH_BRAND);
		return rootView;
	}

	@SuppressLint("NewApi")
	private void changePage(int page) {
		if (page == PAGER_SEARCH_BRAND) {
			tv_search_brand.setTextColor(getResources()
					.getColor(R.color.black_info_title));
			tv_search_business.setTextColor(getResources()
					.getColor(R.color.gray_text));
			tv_search_similar.setTextColor(getResources().getColor(
					R.color.gray_text));
			tv_search_brand.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
			tv_search_business.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_search_similar.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
		if (page == PAGER_SEARCH_BUSINESS) {
			tv_search_brand.setTextColor(getResources()
					.getColor(R.color.gray_text));
			tv_search_business.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_search_similar.setTextColor(getResources().getColor(
					R.color.gray_text));
			tv_search_brand.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_search_business.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
			tv_search_similar.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
		if (page == PAGER_SEARCH_SIMILAR) {
			tv_search_brand.setTextColor(getResources().getColor(
					R.color.gray_text));
			tv_search_business.setTextColor(getResources().getColor(
					R.color.gray_text));
			tv_search_similar.setTextColor(getResources().getColor(
					R.color.black_info_title));
			tv_search_brand.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_search_business.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_search_similar.setBackgroundColor(getResources().getColor(
					R.color.gray_bg));
		}

		// When this is reached from onPageSelected, the pager already shows this page, so
		// ViewPager reports no new selection and the two paths do not loop.
		view_pager.setCurrentItem(page);
	}

	private void initTitle() {
		btn_left.setVisibility(View.GONE);
		imgbtn_left.setVisibility(View.GONE);

		txt_title.setText("商标查询");
		btn_right.setVisibility(View.GONE);
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.service_msg);
		imgbtn_right.setOnClickListener(this);
	}

	private void initView() {
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		SearchFragmentPagerAdapter adapter = new SearchFragmentPagerAdapter(
				getChildFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				changePage(position);
			}
		});

		tv_search_brand.setOnClickListener(this);
		tv_search_business.setOnClickListener(this);
		tv_search_similar.setOnClickListener(this);

		user = MyApplication.getApplication().getCurrentUser();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_right:
			// 判断客服对话是否登录
			user = MyApplication.getApplication().getCurrentUser();
			// A null user means nobody is signed in: login starts with request code 1, and the
			// service screen does not open by itself afterwards, since onActivityResult only
			// refreshes user.
			if (user == null) {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(getActivity(),
						CustomServiceActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_search_brand:
			changePage(PAGER_SEARCH_BRAND);
			break;
		case R.id.tv_search_business:
			changePage(PAGER_SEARCH_BUSINESS);
			break;
		case R.id.tv_search_similar:
			changePage(PAGER_SEARCH_SIMILAR);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 with result code 1 counts as a finished login and refreshes the cached user;
		// any other result goes to the default handling.
		if (requestCode == 1 && resultCode == 1) {
			user = ((MyApplication) this.getActivity().getApplication())
					.getCurrentUser();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, so the brand search name field is cleared each time the
		// visibility changes.
		SearchFragmentPagerAdapter adapter = (SearchFragmentPagerAdapter) view_pager
				.getAdapter();
		// instantiateItem gives the fragment already added for page 0, or builds one through
		// getItem; the cast is to the search package's BrandSearchFragment, not to this class.
		cn.lanrorel.zkb.fragment.search.BrandSearchFragment f = (cn.lanrorel.zkb.fragment.search.BrandSearchFragment) adapter
				.instantiateItem(view_pager, PAGER_SEARCH_BRAND);
		// et_name is still null until that page has built its view, and in that case the clear is
		// skipped.
		if (f != null && f.et_name != null) {
			f.et_name.setText("");
		}
	}

	/**
	 * Supplies the three page fragments by position for the pager.
	 */
	private class SearchFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds only the fragment made by the most recent getItem call.
		 */
		Fragment fragment;
		/**
		 * 共享出来的 View
		 */
		private View mCurrentView;

		public SearchFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			this.mCurrentView = (View) object;
		}

		public View getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public int getCount() {
			// Must equal the number of PAGER_SEARCH_ constants, which keeps every index passed to
			// getItem within 0 to 2.
			return 3;
		}

		@Override
		public Fragment getItem(int index) {

			// FragmentPagerAdapter calls this only when no fragment exists yet for the position,
			// so a page built here keeps its state across swipes.
			switch (index) {
			case PAGER_SEARCH_BRAND:
				fragment = new cn.lanrorel.zkb.fragment.search.BrandSearchFragment();
				break;
			case PAGER_SEARCH_BUSINESS:
				fragment = new BusinessSearchFragment();
				break;
			case PAGER_SEARCH_SIMILAR:
				fragment = new SimilarSearchFragment();
				break;
			}

			return fragment;
		}
	}
}
