/*
 * Shows each GetMsg.Msg as a row with its regnamecn, regaddrcn and number fields, and adds "枚"
 * after the number. A look action passes the entry's trademarkID to MyBrandBusinessFragment, and a
 * cancel action passes only the row position. Rows are recycled through a ViewHolder in the view
 * tag, so texts and listeners are rebound on every call.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetMsg;
import cn.lanrorel.zkb.fragment.personal.MyBrandBusinessFragment;

import java.util.ArrayList;

public class MyBusinessAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as passed, not copied, so the fragment's changes to this list appear after the
	 * adapter is notified.
	 */
	private ArrayList<GetMsg.Msg> msgs;
	private MyBrandBusinessFragment myBrandBusinessFragment;

	public MyBusinessAdapter(Context context,
			MyBrandBusinessFragment myBrandBusinessFragment,
			ArrayList<GetMsg.Msg> msgs) {
		super();
		this.context = context;
		this.msgs = msgs;
		this.myBrandBusinessFragment = myBrandBusinessFragment;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New and recycled rows both read the holder back from the tag below, so setTag must run
		// here before that read.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mybrand_business, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.ll_look = (LinearLayout) convertView.findViewById(R.id.ll_look);
			holder.ll_cancel = (LinearLayout) convertView.findViewById(R.id.ll_cancel);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
			
		holder.tv_name.setText(msgs.get(position).regnamecn);
		holder.tv_address.setText(msgs.get(position).regaddrcn);
		holder.tv_number.setText(msgs.get(position).number+"枚");
		
		// Listeners are rebound on each call because the captured position changes when a row is
		// recycled.
		holder.ll_look.setOnClickListener(new View.OnClickListener() {// 查看

					@Override
					public void onClick(View v) {
						myBrandBusinessFragment.lookBusinessBrand(msgs.get(position).trademarkID);
					}
				});
		holder.ll_cancel.setOnClickListener(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						myBrandBusinessFragment.cancelBusinessBrand(position);
					}
				});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_number;
		LinearLayout ll_look;
		LinearLayout ll_cancel;
	}
}
