package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.MyApplication;
import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.MyKeyValue;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.utils.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * Binds brand search results to item_brandsearch_single rows. Category and status labels are
 * looked up in the MyApplication.categorys and MyApplication.status lists.
 */
public class BrandSearchAdapter extends BaseAdapter {
    private ArrayList<GetBrand.Brand> brands;
    private RequestQueue imageQueue;
    private ImageLoader imageLoader;
    private Context context;      //当前Activity的实例

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged. It must not
     * be null, because getCount reads its size directly.
     */
    public BrandSearchAdapter(Context context, ArrayList<GetBrand.Brand> brands) {
        this.context = context;
        this.brands = brands;
        initImageLoad();
    }

    /**
     * 加入图片缓存
     */
    private void initImageLoad(){
        // Each adapter instance builds its own loader, with BitmapCache in front of the app's
        // shared Volley queue.
        imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
        imageLoader = new ImageLoader(imageQueue, new BitmapCache());
    }

    /**
     * 通过ImageListener加载进图片缓存
     * @param requestUrl
     * @param imageView
     */
    private void LoadImage(String requestUrl,ImageView imageView){
        // Volley calls the listener at once with any cached bitmap. If there is none, the
        // placeholder shows until the response arrives, and the same placeholder stays if the
        // request fails. A recycled row first drops the request for its earlier URL, so that late
        // response is not drawn into it.
        if (imageView.getTag() != null) {
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        }
        imageView.setTag(imageLoader.get(requestUrl,
                ImageLoader.getImageListener(imageView,
                        R.drawable.img_default_little,R.drawable.img_default_little)));
    }

    @Override
    public int getCount() {
        return brands.size();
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
        // Recycled rows reuse the holder stored in the tag, so every field below is set again on
        // each call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_brandsearch_single, null);
            viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LoadImage(brands.get(position).logo,viewHolder.iv_logo);
        viewHolder.tv_number.setText(brands.get(position).hao);
        viewHolder.tv_name.setText(brands.get(position).name);
        // The category string is parsed as a decimal int, and a non-numeric value throws
        // NumberFormatException while the row is drawn. If several keys match, the last one wins.
        // The label gets 第 in front.
        for (MyKeyValue keyValue : MyApplication.categorys){
            if(keyValue.getKey() == Integer.parseInt(brands.get(position).category)){
                viewHolder.tv_type.setText("第"+keyValue.getValue());
            }
        }
        // tv_category shows the raw type field, while tv_type above shows the category label.
        viewHolder.tv_category.setText(brands.get(position).type);
        for (MyKeyValue keyValue : MyApplication.status){
            if(keyValue.getKey() == Integer.parseInt(brands.get(position).state)){
                viewHolder.tv_state.setText(keyValue.getValue());
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_logo;//商标图片
        TextView tv_number;//商标号
        TextView tv_name;//商标名称
        TextView tv_type;//类别
        TextView tv_category;//类别
        TextView tv_state;//商标状态
    }
}
