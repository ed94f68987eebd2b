/*
 * Home carousel that passes its context, dot views and click listener straight to RollViewPager
 * and adds no behaviour of its own.
 */
package cn.lanrorel.zkb.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 首页轮播图：与RollViewPager相同，不显示标题
 */
public class RollViewPagerHome extends RollViewPager {

	public RollViewPagerHome(Context context, List<View> dots, MyOnClickListener onClickListener) {
		super(context, dots, onClickListener);
	}

}
