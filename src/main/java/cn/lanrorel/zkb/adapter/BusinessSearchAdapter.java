/*
 * Lists group search results, showing each group's name, address and number, with a follow toggle
 * per row. Rows are recycled through a ViewHolder in the view tag. Tapping the toggle area does
 * not change local state. Instead it casts the context to BusinessSearchResultActivity and calls
 * attentionBusinessBrand with the row position and the trademarkID, so that activity handles the
 * request. The toggle's icon and label are chosen from the entry's delstate string each time the
 * row is bound.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.search.BusinessSearchResultActivity;
import cn.lanrorel.zkb.bean.GetMsg;

import java.util.ArrayList;

/**
 * @Description 集团搜索商标的适配器
 */
public class BusinessSearchAdapter extends BaseAdapter {
    private ArrayList<GetMsg.Msg> msgs;
    private Context context;      //当前Activity的实例

    public BusinessSearchAdapter(Context context, ArrayList<GetMsg.Msg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs.size();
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
        // Views are looked up only for a newly inflated row. A recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_brandsearch_business, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.rl_attention = (RelativeLayout) convertView.findViewById(R.id.rl_attention);
            viewHolder.iv_attention = (ImageView) convertView.findViewById(R.id.iv_attention);
            viewHolder.tv_attention = (TextView) convertView.findViewById(R.id.tv_attention);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every bind because a recycled row still shows the previous entry's
        // values.
        viewHolder.tv_name.setText(msgs.get(position).regnamecn);
        viewHolder.tv_address.setText(msgs.get(position).regaddrcn);
        viewHolder.tv_number.setText(msgs.get(position).number);

        // The listener is replaced on every bind so it captures the current position, not the one
        // the recycled row held before. It reads msgs at click time, so the click follows whatever
        // entry sits at that index then.
        viewHolder.rl_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cast requires the adapter to have been built with a
                // BusinessSearchResultActivity as its context. Any other context throws
                // ClassCastException on the first tap.
                BusinessSearchResultActivity businessSearchResultActivity = (BusinessSearchResultActivity) context;
                businessSearchResultActivity.attentionBusinessBrand(position,msgs.get(position).trademarkID);
            }
        });
        // The constant comes first in equals, so a null delstate matches no branch instead of
        // throwing.
        if ("1031".equals(msgs.get(position).delstate)) {
            //未关注监控
            viewHolder.iv_attention.setImageDrawable(context.getResources().getDrawable(R.drawable.attention_false));
            viewHolder.tv_attention.setText("关注");
        }
        if ("1030".equals(msgs.get(position).delstate)) {
            //已关注监控
            viewHolder.iv_attention.setImageDrawable(context.getResources().getDrawable(R.drawable.attention_true));
            viewHolder.tv_attention.setText("取消关注");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;//集团名称
        TextView tv_address;//地址
        TextView tv_number;//商标个数
        RelativeLayout rl_attention;//关注，添加监控类型
        ImageView iv_attention;//关注，添加监控类型
        TextView tv_attention;//关注，添加监控类型
    }
}
