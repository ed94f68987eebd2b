/*
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView: wraps a GridView of its own (no XML
 * children). numColumns (default 2), horizontalSpacing and verticalSpacing are read from the
 * android attributes of the XML element; adapter and listeners are handed to the GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	/** Sorted, as obtainStyledAttributes requires. */
	private static final int[] GRID_ATTRS = { android.R.attr.horizontalSpacing,
			android.R.attr.verticalSpacing, android.R.attr.numColumns };

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Only the three attributes below reach this GridView; the library builds its GridView
		// from all of the element's attributes.
		GridView gridView = new GridView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
		gridView.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
		gridView.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
		// GridView itself defaults to one column when numColumns is absent; here the default is
		// two.
		gridView.setNumColumns(a.getInt(2, 2));
		a.recycle();
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
