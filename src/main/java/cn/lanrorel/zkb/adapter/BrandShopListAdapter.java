/*
 * Shows a list of category names in which exactly one row, at selectionPosition, is drawn as
 * selected: red text, a visible marker image and a white background. Every other row gets grey
 * text, a hidden marker and a light grey background. The selection starts at row 0, so the first
 * category is highlighted before any caller changes it.
 */
package cn.lanrorel.zkb.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanrorel.zkb.R;

import java.util.List;

/**
 * Descript: 左侧品牌分类列表
 */
public class BrandShopListAdapter extends BaseAdapter {
    private List<String> brandCategoryList;
    private Context context;

    //标识选择的Item
    private int selectionPosition = 0;

    public BrandShopListAdapter(Context context, List<String> stringList) {
        this.context = context;
        this.brandCategoryList = stringList;
    }

    /**
     * Only stores the index. The caller must refresh the list, for example with
     * notifyDataSetChanged, before the new highlight appears.
     */
    public void setSelectionPosition(int position){
        selectionPosition = position;
    }

    @Override
    public int getCount() {
        // A null list yields a count of zero instead of throwing, so the adapter can be set before
        // its data exists.
        int ret = 0;
        if (brandCategoryList != null) {
            ret = brandCategoryList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return brandCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(16)
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The view is inflated only when there is nothing to recycle, and the holder is cached in
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_brandshop_listview_mu, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_item_list);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.scrollBar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BrandShopListAdapter.ViewHolder) view.getTag();
        }
         /*对左侧品牌列表进行赋值*/
        viewHolder.textView.setText(brandCategoryList.get(position));
        // Every branch sets the text color, marker visibility and background, so a recycled row
        // never keeps an old highlight. With selectionPosition 2, row 2 is drawn red on white with
        // the marker, and rows 0, 1 and 3 are grey.
        if (selectionPosition == position) {
            viewHolder.textView.setTextColor(Color.parseColor("#d8060e"));
            viewHolder.imageView.setVisibility(View.VISIBLE);
            view.setBackgroundColor(Color.WHITE);
        } else if (selectionPosition == position && position!=0) {
            viewHolder.textView.setTextColor(Color.parseColor("#262626"));
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }else {
            viewHolder.textView.setTextColor(Color.parseColor("#262626"));
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;//红色图标，表示选中
        TextView textView;
    }
}
