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
 * 不可用的优惠券列表：与可用的一行相同，全部文字为灰色
 */
public class MyCouPonUnableAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GetCouPon.TableEntity> couPons;

	public MyCouPonUnableAdapter(Context context, ArrayList<GetCouPon.TableEntity> couPons) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mycoupon, null);
			holder.tv_denomination = (TextView) convertView.findViewById(R.id.tv_denomination);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 置灰
			int gray = context.getResources().getColor(R.color.gray_text);
			holder.tv_denomination.setTextColor(gray);
			holder.tv_name.setTextColor(gray);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetCouPon.TableEntity couPon = couPons.get(position);
		holder.tv_denomination.setText("￥" + couPon.getDenomination());
		holder.tv_name.setText(couPon.getName());
		holder.tv_number.setText("券号：" + couPon.getCouponnumber());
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
