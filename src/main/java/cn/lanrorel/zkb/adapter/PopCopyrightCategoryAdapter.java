/*
 * Fills a popup ListView from a list of strings. Each row uses the shared search-popup item layout
 * to show one string, and a row's id is its index.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanrorel.zkb.R;

import java.util.ArrayList;

/**
 * 弹出窗口的类别列表：每行显示一个字符串，行号即列表下标
 */
public class PopCopyrightCategoryAdapter extends BaseAdapter {

	private ArrayList<String> data;
	private Context context;

	public PopCopyrightCategoryAdapter(ArrayList<String> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its holder is
		// stored as the tag. Reused rows skip both the inflation and the view lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_pop_search, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(data.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
