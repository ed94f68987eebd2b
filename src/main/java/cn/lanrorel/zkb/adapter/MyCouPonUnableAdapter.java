/*
 * Shows unusable coupons: each row is built by the parent coupon adapter, then its denomination
 * and name text turn gray.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetCouPon;

import java.util.ArrayList;

/**
 * 不可用的优惠券列表：与可用的一行相同，面值和名称为灰色
 */
public class MyCouPonUnableAdapter extends MyCouPonAdapter {

	public MyCouPonUnableAdapter(Context context, ArrayList<GetCouPon.TableEntity> couPons) {
		super(context, couPons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The cast depends on the parent storing its ViewHolder as the row's tag. Recycled rows
		// are recolored on every call.
		ViewHolder holder = (ViewHolder) view.getTag();
		// 置灰
		int gray = view.getResources().getColor(R.color.gray_text);
		holder.tv_denomination.setTextColor(gray);
		holder.tv_name.setTextColor(gray);
		return view;
	}
}
