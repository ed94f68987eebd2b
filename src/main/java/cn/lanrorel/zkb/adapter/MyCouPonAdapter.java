/*
 * Binds coupons to rows showing denomination, name, coupon number and validity period. Rows are
 * reused through a ViewHolder kept in each view's tag. Values from the getters are concatenated as
 * returned, with no formatting.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetCouPon;

import java.util.ArrayList;

/**
 * 可用的优惠券列表：面值、名称、券号、有效期
 */
public class MyCouPonAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GetCouPon.TableEntity> couPons;

	public MyCouPonAdapter(Context context, ArrayList<GetCouPon.TableEntity> couPons) {
		this.context = context;
		this.couPons = couPons;
	}

	@Override
	public int getCount() {
		return couPons.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mycoupon, null);
			holder.tv_denomination = (TextView) convertView.findViewById(R.id.tv_denomination);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetCouPon.TableEntity couPon = couPons.get(position);
		// For example, a denomination of 50 shows as "￥50".
		holder.tv_denomination.setText("￥" + couPon.getDenomination());
		holder.tv_name.setText(couPon.getName());
		holder.tv_number.setText("券号：" + couPon.getCouponnumber());
		// The start and end times are joined by "至" exactly as the getters return them.
		holder.tv_time.setText("有效期：" + couPon.getStartTime() + "至" + couPon.getEndTime());
		return convertView;
	}

	class ViewHolder {
		TextView tv_denomination;//面值
		TextView tv_name;//名称
		TextView tv_number;//券号
		TextView tv_time;//有效期
	}
}
