/*
 * Fills each row of a list of collected brand entries from the item_mycollection layout: a logo
 * loaded over the network, plus number, name, class and end-time text. The constructor keeps the
 * list it is given and builds a Volley ImageLoader on the queue from NetworkSingleton. getView
 * reuses rows through a ViewHolder kept in the row's tag and hands each logo URL to LoadImage.
 * LoadImage keeps the pending image request in the ImageView's own tag.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetMyCollection;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.utils.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount and getView read this list directly; it is the caller's list, not a copy.
     */
    private ArrayList<GetMyCollection.MyCollection> brands;

    //图片加载用到的对象
    private RequestQueue imageQueue;//图片请求队列
    /**
     * Built once in the constructor, so it exists before the first getView call asks for a logo.
     */
    private ImageLoader imageLoader;

    public MyCollectionAdapter(Context context, ArrayList<GetMyCollection.MyCollection> brands) {
        this.context = context;
        this.brands = brands;
        // Image requests go through the app's shared Volley request queue; each adapter instance
        // keeps its own BitmapCache.
        initImageLoad();
    }

    //初始化ImageLoad
    private void initImageLoad(){
        imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
        imageLoader = new ImageLoader(imageQueue,new BitmapCache());
    }

    //加载显示图片
    private void LoadImage(String requestUrl,ImageView imageView){
        // The same drawable is used while loading and on failure, so a row never shows an empty
        // logo slot. A reused row first drops the request of the item it showed before, so that
        // late reply is not shown.
        if (imageView.getTag() != null) {
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        }
        imageView.setTag(imageLoader.get(requestUrl, ImageLoader.getImageListener(imageView,R.drawable.img_default_little, R.drawable.img_default_little)));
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its child views once and stores them in a holder; a recycled row gets
        // the holder back from its tag.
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
        String url_logo = "http://misc.example/" + brands.get(position).logo;
        LoadImage(url_logo,holder.iv_logo);
        holder.tv_id.setText(brands.get(position).hao);
        holder.tv_name.setText(brands.get(position).name);
        // The class number is wrapped in "第…类", so a category of "25" shows as "第25类".
        holder.tv_category.setText("第" + brands.get(position).category + "类");
        holder.tv_endtime.setText(brands.get(position).endtime);
        return convertView;
    }

    /**
     * Caches the five child views of one row so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView iv_logo;
        TextView tv_id;
        TextView tv_name;
        TextView tv_category;
        TextView tv_endtime;
    }
}
