/*
 * Feeds a news list with two row layouts. Text rows show a thumbnail, title, brief, comment count
 * and an attribute badge. Image rows show a title, up to three equal-width pictures and counts.
 * getItemViewType picks the layout from each entry's State, and getViewTypeCount reports two
 * kinds, so a recycled row always comes back with the matching holder. getView then creates or
 * reuses that holder and fills it. Pictures load through NetworkImageView with the ImageLoader
 * taken from NetworkSingleton. Their height is worked out once in the constructor from the screen
 * width.
 */
package cn.lanrorel.zkb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.activity.home.InfoActivity;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.myutils.ZjhImageLoader;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class NewInfoAdapter extends BaseAdapter{

	private Context context;
    public ZjhImageLoader zjhImageLoader;
	private InfoActivity activity;
	private ArrayList<NewInfo.Table1Entity> newInfos;
	
	//图片加载用到的对象
    private RequestQueue imageQueue;//图片请求队列
    private ImageLoader imageLoader;
	
	/**
	 * View-type values must lie from 0 to TYPE_COUNT - 1, as the list requires of getItemViewType.
	 */
	private static final int TYPE_1 = 0;// 文字帖
	private static final int TYPE_2 = 1;// 图片帖
	private static final int TYPE_COUNT = 2;
	
	//屏幕宽度和图片高度
	private WindowManager manager;
	private Display display;
	private int width;
	private int height;

	public NewInfoAdapter(InfoActivity infoActivity, ArrayList<NewInfo.Table1Entity> newInfos) {
		context = infoActivity;
		this.newInfos = newInfos;
		activity = infoActivity;
		zjhImageLoader = new ZjhImageLoader(infoActivity.getApplicationContext());
		
		manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();
		width = display.getWidth();
		// Integer division truncates at each step: a width of 1080 gives 1000/3 = 333, then 33,
		// then 264 pixels.
		height = (width-80)/3/10*8;
		initImageLoad();
	}

	private void initImageLoad(){
		imageQueue = NetworkSingleton.createInstance(context).getRequestQueue();
		// Unlike the other adapters, the ImageLoader comes from NetworkSingleton rather than being
		// built here with its own cache.
		imageLoader = NetworkSingleton.createInstance(context).getImageLoader();
    }
    
    /**
     * Loading and error states both show the same placeholder. A null or empty URL cancels any
     * earlier request on the view and shows the placeholder.
     */
    private void LoadImage(String requestUrl,NetworkImageView imageView){
    	imageView.setDefaultImageResId(R.drawable.img_default_little);
    	imageView.setErrorImageResId(R.drawable.img_default_little);
    	imageView.setImageUrl(requestUrl, imageLoader);
    }
	
	@Override
	public int getCount() {
		return newInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return newInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Only "0" or "" give a text row. Any other value, including null, gives an image row,
		// since equals is called on the literal.
		String state = newInfos.get(position).getState();
		if (("0").equals(state) || ("").equals(state)) {//State=0或为空   说明是文字帖
			return TYPE_1;
		} else {//图片帖
			return TYPE_2;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type is set; the other stays null and is never read.
		ViewHolderOne viewHolder_one=null;
		ViewHolderTwo viewHolderTwo=null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1://文字
				viewHolder_one = new ViewHolderOne();
				convertView = View.inflate(context, R.layout.info_item_one, null);
				viewHolder_one.iv_logo = (NetworkImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder_one.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder_one.tv_brief =(TextView) convertView.findViewById(R.id.tv_brief);
				viewHolder_one.tv_number_comment =(TextView) convertView.findViewById(R.id.tv_number_comment);
				viewHolder_one.tv_attribute = (TextView) convertView.findViewById(R.id.tv_attribute);
				viewHolder_one.tv_number_comment2 = (TextView) convertView.findViewById(R.id.tv_number_comment2);
				convertView.setTag(viewHolder_one);
				break;

			case TYPE_2://图片
				viewHolderTwo = new ViewHolderTwo();
				convertView = View.inflate(context, R.layout.info_item_two, null);
				viewHolderTwo.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				
				viewHolderTwo.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				// Width 0 with weight 1 makes the three images split the row's width equally. Each
				// uses the height worked out in the constructor.
				viewHolderTwo.iv1 = new NetworkImageView(activity);
				LinearLayout.LayoutParams iv1_layout = new LinearLayout.LayoutParams(0, height,1.0f);
				iv1_layout.setMargins(10, 0, 10, 0);
				viewHolderTwo.iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolderTwo.ll.addView(viewHolderTwo.iv1,iv1_layout);
				
				viewHolderTwo.iv2 = new NetworkImageView(activity);
				LinearLayout.LayoutParams iv2_layout = new LinearLayout.LayoutParams(0, height,1.0f);
				iv2_layout.setMargins(10, 0, 10, 0);
				viewHolderTwo.iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolderTwo.ll.addView(viewHolderTwo.iv2,iv2_layout);
				
				viewHolderTwo.iv3 = new NetworkImageView(activity);
				LinearLayout.LayoutParams iv3_layout = new LinearLayout.LayoutParams(0, height,1.0f);
				iv3_layout.setMargins(10, 0, 10, 0);
				viewHolderTwo.iv3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolderTwo.ll.addView(viewHolderTwo.iv3,iv3_layout);
				viewHolderTwo.tv_number_img =(TextView) convertView.findViewById(R.id.tv_number_img);
				viewHolderTwo.tv_number_comment =(TextView) convertView.findViewById(R.id.tv_number_comment);
				convertView.setTag(viewHolderTwo);
				break;

			default:
				break;
			}
		}else{
			// The cast matches because the list only passes back a row whose earlier type equals
			// this position's type.
			switch (type) {
			case TYPE_1:
				viewHolder_one = (ViewHolderOne) convertView.getTag();
				break;
			case TYPE_2:
				viewHolderTwo = (ViewHolderTwo) convertView.getTag();
				break;

			default:
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			// Empty fields are set to "" so a recycled row does not keep the previous entry's
			// text.
			if (!TextUtils.isEmpty(newInfos.get(position).getTitle())) {
				viewHolder_one.tv_title.setText(newInfos.get(position).getTitle());
			}else {
				viewHolder_one.tv_title.setText("");
			}
			if (!TextUtils.isEmpty(newInfos.get(position).getBrief())) {
				viewHolder_one.tv_brief.setText(newInfos.get(position).getBrief());
			}else {
				viewHolder_one.tv_brief.setText("");
			}
			//有评论数时显示评论
			if (TextUtils.isEmpty(newInfos.get(position).getNumber()) || "0".equals(newInfos.get(position).getNumber())) {
				// INVISIBLE hides an empty or "0" count but keeps its space in the layout.
				viewHolder_one.tv_number_comment.setVisibility(View.INVISIBLE);
			}else {
				viewHolder_one.tv_number_comment.setVisibility(View.VISIBLE);
				viewHolder_one.tv_number_comment.setText(newInfos.get(position).getNumber()+"评");
			}
			
			//有属性的时候显示
			viewHolder_one.tv_number_comment2.setVisibility(View.GONE);
			// With an attribute, the badge shows and the second counter stays hidden. The four
			// known labels set a background colour; any other label leaves the background as it
			// was.
			if(!TextUtils.isEmpty(newInfos.get(position).getAttribute())){
				viewHolder_one.tv_number_comment2.setVisibility(View.GONE);
				viewHolder_one.tv_attribute.setText(newInfos.get(position).getAttribute());
				viewHolder_one.tv_attribute.setVisibility(View.VISIBLE);
				if ("专题".equals(newInfos.get(position).getAttribute())) {
					viewHolder_one.tv_attribute.setBackgroundColor(context.getResources().getColor(R.color.bg_info_red));
				}
				if ("独家".equals(newInfos.get(position).getAttribute())) {
					viewHolder_one.tv_attribute.setBackgroundColor(context.getResources().getColor(R.color.bg_info_blue));
				}
				if ("热门".equals(newInfos.get(position).getAttribute())) {
					viewHolder_one.tv_attribute.setBackgroundColor(context.getResources().getColor(R.color.bg_info_hot));
				}
				if ("推广".equals(newInfos.get(position).getAttribute())) {
					viewHolder_one.tv_attribute.setBackgroundColor(context.getResources().getColor(R.color.bg_info_tuiguang));
				}
			}else{
				//没有属性的时候不显示
				viewHolder_one.tv_attribute.setVisibility(View.INVISIBLE);
				//有评论的时候显示
				if (!TextUtils.isEmpty(newInfos.get(position).getNumber()) && !"0".equals(newInfos.get(position).getNumber())) {
					// Without an attribute, a non-zero count moves to the second counter and the
					// first is removed. An attribute of "" and a count of "12" show "12评" there.
					viewHolder_one.tv_number_comment2.setVisibility(View.VISIBLE);
					viewHolder_one.tv_number_comment2.setText(newInfos.get(position).getNumber()+"评");
					viewHolder_one.tv_number_comment.setVisibility(View.GONE);
				}
			}
			
			
			
			// A missing thumbnail passes null, which shows the placeholder.
			if (!TextUtils.isEmpty(newInfos.get(position).getZkbImgR())) {
				LoadImage(newInfos.get(position).getZkbImgR(), viewHolder_one.iv_logo);
			}else {
				LoadImage(null, viewHolder_one.iv_logo);
			}
			
			break;

		case TYPE_2:
			if (!TextUtils.isEmpty(newInfos.get(position).getTitle())) {
				viewHolderTwo.tv_title.setText(newInfos.get(position).getTitle());
			}else {
				viewHolderTwo.tv_title.setText("");
			}
			
			// Up to three images are shown; a slot without an image shows the placeholder. The label
			// shows the full count, so five entries show "5 图" while only three images are
			// displayed.
			if (newInfos.get(position).getAImg().size()>0) {
				// Only the image URLs are kept, in list order; the first three fill the three
				// slots.
				ArrayList<String> imgs = new ArrayList<String>();
				for (NewInfo.Table1Entity.AImgEntity aImg : newInfos.get(position).getAImg()) {
					imgs.add(aImg.getImg());
				}
				LoadImage(imgs.get(0), viewHolderTwo.iv1);
				LoadImage(imgs.size() > 1 ? imgs.get(1) : null, viewHolderTwo.iv2);
				LoadImage(imgs.size() > 2 ? imgs.get(2) : null, viewHolderTwo.iv3);
				
				viewHolderTwo.tv_number_img.setText(imgs.size()+" 图");
			}
			
			// Unlike text rows, only an empty count is hidden here, so a count of "0" shows "0评".
			if (!TextUtils.isEmpty(newInfos.get(position).getNumber())) {
				viewHolderTwo.tv_number_comment.setVisibility(View.VISIBLE);
				viewHolderTwo.tv_number_comment.setText(newInfos.get(position).getNumber()+"评");
			}else {
				viewHolderTwo.tv_number_comment.setText("");
				viewHolderTwo.tv_number_comment.setVisibility(View.INVISIBLE);
			}
			

			break;

		default:
			break;
		}
		
		System.out.println("========================"+newInfos.get(position).getState());
		return convertView;
	}

	/**
	 * Holder for text rows, inflated from info_item_one.
	 */
	class ViewHolderOne {
		NetworkImageView iv_logo;
        TextView tv_title;
        TextView tv_brief;
        TextView tv_number_comment,tv_number_comment2;
        TextView tv_attribute;//属性：热门，独家等
	}
	
	/**
	 * Holder for image rows. The three image views are created in code and added to ll, not found
	 * in the layout.
	 */
	class ViewHolderTwo {
		TextView tv_title;
		LinearLayout ll;
		NetworkImageView iv1,iv2,iv3;
        TextView tv_number_img;//显示多少图
        TextView tv_number_comment;//显示多少评论
	}
}
