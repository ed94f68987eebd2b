/*
 * Stores the Context given to its constructor and offers no methods.
 */
package cn.lanrorel.zkb.myutils;

import android.content.Context;

/**
 * 图片加载器（目前只保存Context）
 */
public class ZjhImageLoader {

	private Context mContext;

	public ZjhImageLoader(Context context) {
		mContext = context;
	}

}
