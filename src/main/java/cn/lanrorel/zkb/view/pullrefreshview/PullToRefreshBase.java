/*
 * Vertical layout with a hidden text header above a view built by the subclass, which fills the
 * remaining height. The constructor calls createRefreshableView, so a subclass's version runs
 * before that subclass's own fields are initialised. Touch handling stores the Y of each press and
 * intercepts moves that go down past the touch slop while the inner view cannot scroll further up;
 * on release it calls onPullDownToRefresh. One flag per direction blocks repeat callbacks until
 * the caller reports the end through the matching complete method.
 */
package cn.lanrorel.zkb.view.pullrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可刷新控件的基类：上方是"最后更新"标签，下方是由子类创建的可刷新View。
 * 在XML中使用时不需要子View。可刷新View在顶部时向下拖动即回调onPullDownToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	protected OnRefreshListener<T> mRefreshListener;
	private TextView mHeaderText;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	/**
	 * Each flag stays true from its callback until the matching complete method runs, and while it
	 * is true that direction's callback is not sent again.
	 */
	private boolean mPullUpRefreshing;
	private boolean mPullDownRefreshing;
	/**
	 * Downward travel in pixels that a drag must exceed to count as a pull.
	 */
	private final int mTouchSlop;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setTextSize(12);
		mHeaderText.setVisibility(View.GONE);
		addView(mHeaderText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives this view all the height the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** 创建可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 下拉刷新结束 */
	public void onPullDownRefreshComplete() {
		mPullDownRefreshing = false;
	}

	/** 上拉加载结束 */
	public void onPullUpRefreshComplete() {
		mPullUpRefreshing = false;
	}

	/** 设置最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderText.setText("最后更新：" + label);
		// Visibility follows the pull-refresh switch only as of this call, so changing the switch
		// later does not change the header until the label is set again.
		mHeaderText.setVisibility(mPullRefreshEnabled ? View.VISIBLE : View.GONE);
	}

	/** 可刷新View在顶部时，拦截向下的拖动 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		// Returning true for a move sends the rest of that gesture to onTouchEvent, which can then
		// see the ACTION_UP.
		return ev.getAction() == MotionEvent.ACTION_MOVE && isPullingDown(ev);
	}

	/** 拖动超过一小段距离后松开，开始下拉刷新 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isPullingDown(ev)
				&& !mPullDownRefreshing && mRefreshListener != null) {
			// Example: with a slop of 16 px, a press at y = 100 and a release at y = 130 while the
			// list is at its top, 30 > 16, so the listener runs once.
			mPullDownRefreshing = true;
			mRefreshListener.onPullDownToRefresh(this);
		}
		return true;
	}

	private boolean isPullingDown(MotionEvent ev) {
		// canScrollVertically(-1) being false means the inner view is at its top; with pull
		// refresh switched off, no drag counts as a pull.
		return mPullRefreshEnabled && ev.getY() - mDownY > mTouchSlop
				&& !mRefreshableView.canScrollVertically(-1);
	}

	/** 开始上拉加载，回调onPullUpToRefresh */
	protected void startPullUpRefresh() {
		if (mPullLoadEnabled && !mPullUpRefreshing && mRefreshListener != null) {
			// Set before the callback, so a call back into this method from the listener does
			// nothing.
			mPullUpRefreshing = true;
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

}
