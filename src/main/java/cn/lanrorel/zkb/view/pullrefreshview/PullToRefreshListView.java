/*
 * ListView form of the refresh base that watches its own scrolling and asks the base for a
 * load-more whenever the last row is in view. The base's switch and flag decide whether the
 * listener is really called, so repeated scroll events are harmless.
 */
package cn.lanrorel.zkb.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * 可刷新的ListView。允许上拉加载时，滑到最后一行即回调onPullUpToRefresh。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked when scrolling stops; unlike onScroll, this check does not need the first row to
		// be hidden.
		if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible()) {
			startPullUpRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 列表已滚动（第一行不可见）且最后一行可见
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: first 5, visible 5, total 10 gives 5 + 5 >= 10, so a load-more is asked
			// for.
			startPullUpRefresh();
		}
	}

	private boolean isLastItemVisible() {
		int count = mRefreshableView.getCount();
		// An empty list gives false; with 10 rows, a last visible position of 9 gives true.
		return count > 0 && mRefreshableView.getLastVisiblePosition() == count - 1;
	}

}
