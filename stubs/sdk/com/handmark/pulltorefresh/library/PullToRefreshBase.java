/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a header
 * label, the refreshable view and a footer label (both hidden). A drag down while the refreshable
 * view is at its start calls OnRefreshListener.onRefresh or OnRefreshListener2.onPullDownToRefresh;
 * in mode BOTH a drag up at its end calls onPullUpToRefresh. onRefreshComplete ends the refresh.
 * The mode is the layout's ptrMode attribute (pullFromStart when absent) or setMode's.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** In the order of ptrMode's values. */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Header, refreshable view and footer: the children this class adds itself. */
	static final int OWN_CHILDREN = 3;

	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final T refreshableView;
	private Mode mode;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private final int touchSlop;
	private float downY;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 0)];
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Takes over a drag that pulls the refreshable view past its start or end. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && pull(event) != 0;
	}

	/** Releasing such a drag starts the refresh, unless one is under way. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			int pull = pull(event);
			// The header and footer stay hidden during a refresh here; the library reveals them,
			// showing the refreshing label, while one is under way.
			refreshing = pull != 0;
			// A drag up with only an OnRefreshListener set calls nothing here, though refreshing
			// is still set; the library calls onRefresh for either end.
			if (pull > 0 && onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			} else if (pull > 0 && onRefreshListener2 != null) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else if (pull < 0 && onRefreshListener2 != null) {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
		return true;
	}

	/** 1 for a drag down at the start, -1 for a drag up at the end in mode BOTH, else 0. */
	private int pull(MotionEvent event) {
		float dy = event.getY() - downY;
		if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
			return 1;
		}
		return dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1) ? -1 : 0;
	}

	/** Ends a refresh: the header and footer are hidden again. */
	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart,
			final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) header.lastUpdatedLabel = label;
				if (includeEnd) footer.lastUpdatedLabel = label;
				update();
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) header.pullLabel = pullLabel;
				if (includeEnd) footer.pullLabel = pullLabel;
				update();
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				// Stored but never shown in this stub; the library shows it in the header or
				// footer while refreshing.
				if (includeStart) header.refreshingLabel = refreshingLabel;
				if (includeEnd) footer.refreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				// Stored but never shown in this stub; the library shows it once the drag is far
				// enough to refresh on release.
				if (includeStart) header.releaseLabel = releaseLabel;
				if (includeEnd) footer.releaseLabel = releaseLabel;
			}

			private void update() {
				header.update();
				footer.update();
			}
		};
	}

	/** The header or footer: shows the pull label and, below it, the last-updated label. */
	static class LoadingLayout extends TextView {
		CharSequence pullLabel = "";
		CharSequence refreshingLabel = "";
		CharSequence releaseLabel = "";
		CharSequence lastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(android.view.Gravity.CENTER);
			setVisibility(View.GONE);
		}

		void update() {
			setText(lastUpdatedLabel == null ? pullLabel : pullLabel + "\n" + lastUpdatedLabel);
		}
	}
}
