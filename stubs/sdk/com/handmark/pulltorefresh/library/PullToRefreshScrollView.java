/*
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView: wraps a ScrollView. The one child
 * given in XML is moved into that ScrollView when inflation ends.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (getChildCount() > OWN_CHILDREN) {
			View child = getChildAt(OWN_CHILDREN);
			removeViewAt(OWN_CHILDREN);
			getRefreshableView().addView(child);
		}
	}
}
