/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a header
 * label, the refreshable view and a footer label. There are no pull gestures here: it keeps the
 * mode and the listeners the app sets, and the labels (hidden, as no refresh is under way).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START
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
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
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

	/** Ends a refresh: the header and footer are hidden again. */
	public final void onRefreshComplete() {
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
				if (includeStart) header.refreshingLabel = refreshingLabel;
				if (includeEnd) footer.refreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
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
