/*
 * Binds a list of shop entries to rows showing a network image and a name, and reuses each
 * inflated row through a ViewHolder kept in the row's tag. The constructor takes a request queue
 * and an image loader from NetworkSingleton once. Each getView call then passes the row's
 * NetworkImageView to that loader, with a URL made of a fixed base address followed by the entry's
 * goods_img.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.myutils.NetworkSingleton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class BrandShopAdapter extends BaseAdapter {
    private ArrayList<GetBrandShop.BrandShop> brandShops;
    private RequestQueue imageQueue;
    private ImageLoader imageLoader;
    private Context context;      //当前Activity的实例

    public BrandShopAdapter(Context context, ArrayList<GetBrandShop.BrandShop> brandShops) {
        this.context = context;
        this.brandShops = brandShops;
        initImageLoad();
    }

    /**
     * 加入图片缓存
     */
    private void initImageLoad() {
        // Both Volley objects are fetched once per adapter, so every row's image request goes
        // through the same loader.
        imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
        imageLoader = NetworkSingleton.createInstance(context).getImageLoader();
    }

    /**
     * 通过NetworkImageView加载图片
     *
     * @param requestUrl
     * @param imageView
     */
    private void LoadImage(String requestUrl, NetworkImageView imageView) {
        // One placeholder serves both while loading and after a failed request. Calling
        // setImageUrl on a recycled NetworkImageView cancels the load for its earlier URL, so a
        // late image from an old row is not drawn here.
        imageView.setDefaultImageResId(R.drawable.img_default_little); //图片填充完成之前显示的图片
        imageView.setErrorImageResId(R.drawable.img_default_little);
        imageView.setImageUrl(requestUrl, imageLoader);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its views looked up only when the list has none to recycle. After
        // that, the holder in the tag spares further findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_brandshop_mu, null);
            viewHolder.iv_logo = (NetworkImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LoadImage("http://misc.shopimages.example/" + brandShops.get(position).goods_img, viewHolder.iv_logo);
        viewHolder.tv_name.setText(brandShops.get(position).mc);
        return convertView;
    }

    class ViewHolder{
        NetworkImageView iv_logo;//商标图片
        TextView tv_name;//商标名称
    }
}
