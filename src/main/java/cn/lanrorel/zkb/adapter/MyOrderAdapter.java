/*
 * Fills each row of an order list from the item_myorder layout: order number, product image, name,
 * and either one price or a plan price next to a struck-through original price. Images load the
 * same way as in the other adapters here. A Volley ImageLoader is built on the NetworkSingleton
 * queue with its own BitmapCache. The pending request is kept in each ImageView's tag so a
 * recycled row can cancel it. getView reuses rows through a ViewHolder stored in the row's tag.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.bean.GetMyOrder;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.utils.BitmapCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount and getView read this list directly; it is the caller's list, not a copy.
     */
    private ArrayList<GetMyOrder.MyOrder> myOrders;

    private RequestQueue imageQueue;//图片请求队列
    /**
     * Created once in the constructor; every LoadImage call uses it.
     */
    private ImageLoader imageLoader;

    public MyOrderAdapter(Context context, ArrayList<GetMyOrder.MyOrder> myOrders) {
        this.context = context;
        this.myOrders = myOrders;
        initImageLoad();
    }

    //初始化ImageLoad
    private void initImageLoad(){
        imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
        imageLoader = new ImageLoader(imageQueue,new BitmapCache());
    }

    //加载显示图片
    private void LoadImage(String requestUrl,ImageView imageView){
        // ImageUrl is passed on as a full URL. No host prefix is added here.
        // A recycled row drops the request of the order it showed before, so a late image cannot land on it.
        ImageLoader.ImageContainer previous = (ImageLoader.ImageContainer) imageView.getTag();
        if (previous != null) {
            previous.cancelRequest();
        }
        // The returned container is stored on the view so the next bind of this row can cancel it.
        imageView.setTag(imageLoader.get(requestUrl, ImageLoader.getImageListener(imageView,R.drawable.img_default_little, R.drawable.img_default_little)));
}

    @Override
    public int getCount() {
        return myOrders.size();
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
        // A new row looks up its child views once; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_myorder, null);
            holder.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
            holder.iv_logo= (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_plan = (TextView) convertView.findViewById(R.id.tv_plan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_ordernum.setText(myOrders.get(position).OrderId);
        LoadImage(myOrders.get(position).ImageUrl,holder.iv_logo);
        holder.tv_name.setText(myOrders.get(position).Name);
        // Plan is called on directly, so it must not be null. When Plan equals Price or is "0",
        // only Price is shown and the second price view is emptied. With Plan "0" and Price
        // "1000", tv_plan shows "￥1000".
        if (myOrders.get(position).Plan.equals(myOrders.get(position).Price) || myOrders.get(position).Plan.equals("0")){
            holder.tv_plan.setText("￥"+myOrders.get(position).Price);
            holder.tv_price.setText("");
        }else {
            // Here Plan and Price differ: Plan "800" and Price "1000" show "￥800" and a
            // struck-through "￥1000".
            holder.tv_plan.setText("￥"+myOrders.get(position).Plan);
            holder.tv_price.setText("￥"+myOrders.get(position).Price);
            holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
        }
        return convertView;
    }

    /**
     * Caches the five child views of one order row.
     */
    class ViewHolder {
        TextView tv_ordernum;
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_price;
        TextView tv_plan;
    }
}
