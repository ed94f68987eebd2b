/*
 * Lists delivery addresses with name, mobile, city and detail address, and a default marker. Taps
 * on a row's edit area go to ChooseAddressActivity.editAddr with that row's position. Rows are
 * recycled through a ViewHolder. The edit listener is replaced on every bind, so a recycled row
 * reports its current position.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.brandapply.ChooseAddressActivity;
import cn.lanrorel.zkb.bean.GetAddress;

import java.util.ArrayList;

/**
 * 选择收货地址的列表：点击行选中地址，点击“编辑”进入编辑地址
 */
public class ChooseAddressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; editAddr receives positions into this same list.
	 */
	private ArrayList<GetAddress.Address> addrs;
	/**
	 * Kept separately from context only so the edit area can call editAddr.
	 */
	private ChooseAddressActivity chooseAddressActivity;

	public ChooseAddressAdapter(Context context,
			ChooseAddressActivity chooseAddressActivity,
			ArrayList<GetAddress.Address> addrs) {
		super();
		this.context = context;
		this.addrs = addrs;
		this.chooseAddressActivity = chooseAddressActivity;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_chooseaddress, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_isDefault = (TextView) convertView.findViewById(R.id.tv_isDefault);
			holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(addrs.get(position).Person);
		holder.tv_mobile.setText(addrs.get(position).Mobile);
		// City and Daddress are joined with no separator between them.
		holder.tv_address.setText("地址：" + addrs.get(position).City + addrs.get(position).Daddress);
		// Only a Dft of exactly "1" shows the marker; any other value, including null, hides it.
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's state.
		if ("1".equals(addrs.get(position).Dft)) {
			holder.tv_isDefault.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isDefault.setVisibility(View.GONE);
		}
		// A new listener is made on each bind and captures this call's final position, replacing
		// any listener left by the row's previous use.
		holder.ll_edit.setOnClickListener(new View.OnClickListener() {//编辑
			@Override
			public void onClick(View v) {
				chooseAddressActivity.editAddr(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_mobile;
		TextView tv_address;
		TextView tv_isDefault;
		LinearLayout ll_edit;
	}

}
