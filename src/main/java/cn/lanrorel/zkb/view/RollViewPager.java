/*
 * Image carousel that moves one page every ROLL_DELAY milliseconds once startRoll is called,
 * wrapping from the last page to the first. Each page change focuses the dot with the same index
 * and shows the matching title. Tapping a page reports its index to the listener given at
 * construction. Rolling stops on detach and resumes on reattach.
 */
package cn.lanrorel.zkb.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;

/**
 * 自动轮播的图片ViewPager：切换时移动选中的点、显示对应标题，点击回调页码
 */
public class RollViewPager extends ViewPager {

	/** 轮播间隔 */
	private static final int ROLL_DELAY = 3000;

	/**
	 * Dots are indexed like pages. A page whose index has no dot leaves every dot unfocused.
	 */
	private List<View> mDots;
	private MyOnClickListener mOnClickListener;
	private List<String> mImageUrls = new ArrayList<String>();
	private TextView mTitleView;
	private List<String> mTitles;
	private boolean mRolling;
	/**
	 * The Handler is created along with the view, so the roll task runs on the Looper of the
	 * thread that built it.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRollTask = new Runnable() {
		@Override
		public void run() {
			int count = mImageUrls.size();
			if (count > 1) {
				// The page index wraps: with 3 images, page 2 is followed by page 0. With 0 or 1
				// image nothing moves, but the task keeps rescheduling itself.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			mHandler.postDelayed(this, ROLL_DELAY);
		}
	};

	public interface MyOnClickListener {
		void pagerOnClickListener(int position);
	}

	public RollViewPager(Context context, List<View> dots, MyOnClickListener onClickListener) {
		super(context);
		mDots = dots;
		mOnClickListener = onClickListener;
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	/** 设置图片地址 */
	public void setImageLists(List<String> imageUrls) {
		mImageUrls = imageUrls;
		setAdapter(new RollAdapter());
	}

	/** 设置标题，显示在titleView中 */
	public void setTitleLists(TextView titleView, List<String> titles) {
		mTitleView = titleView;
		mTitles = titles;
		// onPageSelected does not fire for the page already showing, so that page's title is
		// applied here directly.
		showPosition(getCurrentItem());
	}

	/** 开始轮播 */
	public void startRoll() {
		mRolling = true;
		// Removing the task first prevents a second chain of posts if startRoll is called again.
		mHandler.removeCallbacks(mRollTask);
		mHandler.postDelayed(mRollTask, ROLL_DELAY);
	}

	private void showPosition(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundResource(i == position ? R.drawable.point_focused : R.drawable.point_normal);
		}
		if (mTitleView != null && mTitles != null && position < mTitles.size()) {
			mTitleView.setText(mTitles.get(position));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mRolling remembers that startRoll was called, so rolling resumes after the view is
		// reattached.
		if (mRolling) {
			mHandler.removeCallbacks(mRollTask);
			mHandler.postDelayed(mRollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mRollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			MyApplication.loadImage(mImageUrls.get(position), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured for each page, so the listener receives the index of
					// the image that was tapped.
					mOnClickListener.pagerOnClickListener(position);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
