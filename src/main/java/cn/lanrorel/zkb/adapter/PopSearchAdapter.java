/*
 * Fills a popup ListView from MyKeyValue entries and shows only each entry's value. The key is
 * never displayed, so click handlers map the clicked position back into the same list to read it,
 * as SimilarSearchFragment does.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.MyKeyValue;

import java.util.ArrayList;

/**
 * 弹出窗口的选项列表（类别、状态）：每行显示一项的值，行号即列表下标
 */
public class PopSearchAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyKeyValue> keyValues;

	public PopSearchAdapter(Context context, ArrayList<MyKeyValue> keyValues) {
		this.context = context;
		this.keyValues = keyValues;
	}

	@Override
	public int getCount() {
		return keyValues.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole MyKeyValue, so a caller can read its key as well as the value shown.
		return keyValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the TextView lookup happen only for a new row; a reused row already
		// carries the holder set as its tag here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_pop_search, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(keyValues.get(position).getValue());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
	}
}
