/*
 * Pages through news images. Page i reuses the caller's ImageView imgs[i] and loads urls[i] into
 * it through the shared Volley ImageLoader. The page count comes from urls, so imgs must hold at
 * least as many views.
 */
package cn.lanrorel.zkb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lanrorel.zkb.R;
import cn.lanrorel.zkb.myutils.NetworkSingleton;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片新闻的图片翻页：第 i 页是 imgs[i]，显示 urls[i] 的图片
 */
public class InfoImageAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;
	private List<ImageView> imgs;
	private ImageLoader imageLoader;

	public InfoImageAdapter(Context context, ArrayList<String> urls, List<ImageView> imgs) {
		this.context = context;
		this.urls = urls;
		this.imgs = imgs;
		imageLoader = NetworkSingleton.createInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		// If imgs is shorter than urls, instantiateItem throws IndexOutOfBoundsException for the
		// missing positions.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same ImageView object is returned for a position every time, so destroyItem must
		// remove it before the pager adds it again.
		ImageView iv = imgs.get(position);
		container.addView(iv);
		// The image is requested again each time the page is instantiated, with img_default_little
		// shown until it arrives and on error.
		imageLoader.get(urls.get(position), ImageLoader.getImageListener(iv,
				R.drawable.img_default_little, R.drawable.img_default_little));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
