/*
 * Binds brand-application packages to rows showing a thumbnail, name, remark and price. Rows are
 * recycled through a ViewHolder kept in each view's tag. The list is held by reference, so changes
 * to it appear after notifyDataSetChanged.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetBrandApply;

import java.util.ArrayList;

/**
 * 商标申请套餐列表：缩略图、名称、说明、价格
 */
public class BrandApplyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list, not a copy; getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<GetBrandApply.BrandApply> brandApplys;

	public BrandApplyAdapter(Context context, ArrayList<GetBrandApply.BrandApply> brandApplys) {
		this.context = context;
		this.brandApplys = brandApplys;
	}

	@Override
	public int getCount() {
		return brandApplys.size();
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
		// A row is inflated only when no recycled view is offered; otherwise the holder stored in
		// the tag avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_brandapply, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetBrandApply.BrandApply brandApply = brandApplys.get(position);
		// 列表显示缩略图，详情页显示大图 ImageUrl
		MyApplication.loadImage(brandApply.ImageCurl, holder.iv_logo);
		holder.tv_name.setText(brandApply.Name);
		holder.tv_desc.setText(brandApply.Remark);
		// Price is joined as is with a fixed ".00", so a Price of 99 shows as "￥99.00".
		holder.tv_price.setText("￥" + brandApply.Price + ".00");
		return convertView;
	}

	class ViewHolder {
		/**
		 * These fields are filled once per inflated row and reused each time that row is rebound.
		 */
		ImageView iv_logo;//套餐图片
		TextView tv_name;//套餐名称
		TextView tv_desc;//说明
		TextView tv_price;//价格
	}
}
