/*
 * Binds brand-shop search results to the same row layout as the collection list: image,
 * registration number, name, class and expiry date. Images are fetched through the shared Volley
 * ImageLoader from NetworkSingleton, with img_default_little shown while loading and on error.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.myutils.NetworkSingleton;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * 商标商城按名称查询的结果列表，一行与收藏列表相同：图片、注册号、名称、类别、到期时间
 */
public class BrandShopSearchAdapterMu extends BaseAdapter {
	/**
	 * Held by reference, so getCount follows any change the caller makes to the list.
	 */
	private ArrayList<GetBrandShop.BrandShop> brandShops;
	private ImageLoader imageLoader;
	private Context context;

	public BrandShopSearchAdapterMu(Context context, ArrayList<GetBrandShop.BrandShop> brandShops) {
		this.context = context;
		this.brandShops = brandShops;
		// Obtained once in the constructor, so every row shares one loader.
		imageLoader = NetworkSingleton.createInstance(context).getImageLoader();
	}

	//加载显示图片
	private void LoadImage(String requestUrl, ImageView imageView) {
		// The listener puts img_default_little in the view until the bitmap arrives, and again if
		// the request fails.
		imageLoader.get(requestUrl, ImageLoader.getImageListener(imageView,
				R.drawable.img_default_little, R.drawable.img_default_little));
	}

	@Override
	public int getCount() {
		return brandShops.size();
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
		// A row is inflated only when none is recycled; otherwise its holder comes back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_mycollection, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetBrandShop.BrandShop brandShop = brandShops.get(position);
		// goods_img is appended to a fixed base, so it must be a path relative to that base.
		LoadImage("http://misc.shopimages.example/" + brandShop.goods_img, holder.iv_logo);
		holder.tv_id.setText(brandShop.bh);
		holder.tv_name.setText(brandShop.mc);
		// For example, a cat_id of 25 is shown as "第25类".
		holder.tv_category.setText("第" + brandShop.cat_id + "类");
		holder.tv_endtime.setText(brandShop.valid_date);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_logo;//商标图片
		TextView tv_id;//注册号
		TextView tv_name;//商标名称
		TextView tv_category;//类别
		TextView tv_endtime;//到期时间
	}
}
