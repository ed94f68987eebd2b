/*
 * Behaves exactly like PopCopyrightCategoryAdapter: the constructor passes the list and context
 * straight through and overrides nothing.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 专利类型、领域的弹出列表，与 PopCopyrightCategoryAdapter 相同
 */
public class PopCategoryAdapter extends PopCopyrightCategoryAdapter {

	public PopCategoryAdapter(ArrayList<String> data, Context context) {
		super(data, context);
	}
}
