/*
 * Shows each GetAddress.Address as a row with Person, Mobile and the City and Daddress text. Its
 * default, edit and delete controls pass the row position back to AddressMangerActivity. Rows are
 * recycled through a ViewHolder kept in the view's tag, so every text, image and listener is
 * rebound on each getView call.
 */
package cn.lanrorel.zkb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.personal.AddressMangerActivity;
import cn.lanrorel.zkb.bean.GetAddress;

import java.util.ArrayList;

public class MyAddressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as passed, so the adapter reflects changes the activity makes to the same list once
	 * it is notified.
	 */
	private ArrayList<GetAddress.Address> addrs;
	private AddressMangerActivity addressMangerActivity;
	
	public MyAddressAdapter(Context context,
			AddressMangerActivity addressMangerActivity,
			ArrayList<GetAddress.Address> addrs) {
		super();
		this.context = context;
		this.addrs = addrs;
		this.addressMangerActivity = addressMangerActivity;
	}

	@Override
	public int getCount() {
		return addrs.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row runs findViewById; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_myaddress, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.ll_isDefault = (LinearLayout) convertView.findViewById(R.id.ll_isDefault);
			holder.tv_isDefault = (TextView) convertView.findViewById(R.id.tv_isDefault);
			holder.iv_isDefault = (ImageView) convertView.findViewById(R.id.iv_isDefault);
			holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(addrs.get(position).Person);
		holder.tv_mobile.setText(addrs.get(position).Mobile);
		// City and Daddress are joined with no separator after the "地址：" label.
		holder.tv_address.setText("地址："+addrs.get(position).City+addrs.get(position).Daddress);
		// Listeners are reattached on every call because a recycled row may now stand for a
		// different position.
		holder.ll_isDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressMangerActivity.setDefault(position);
			}
		});
		// Dft must be non-null, and "1" marks the default address. setClickable runs after
		// setOnClickListener, which makes the view clickable, so the default row's toggle is
		// turned off again.
		if(addrs.get(position).Dft.equals("1")){
			holder.iv_isDefault.setImageResource(R.drawable.checked_press);
			holder.tv_isDefault.setText("默认地址");
			holder.ll_isDefault.setClickable(false);
		}else{
			holder.iv_isDefault.setImageResource(R.drawable.checked_normal);
			holder.tv_isDefault.setText("设为默认地址");
			holder.ll_isDefault.setClickable(true);
		}
		holder.ll_edit.setOnClickListener(new View.OnClickListener() {//编辑
			@Override
			public void onClick(View v) {
				addressMangerActivity.editAddr(position);
			}
		});
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {//删除
			@Override
			public void onClick(View v) {
				addressMangerActivity.deleteAddr(position);
			}
		});
		return convertView;
	}

	class ViewHolder{
		TextView tv_name;
		TextView tv_mobile;
		TextView tv_address;
		LinearLayout ll_isDefault;
		TextView tv_isDefault;
		ImageView iv_isDefault;
		LinearLayout ll_edit;
		LinearLayout ll_delete;
	}
	
}
