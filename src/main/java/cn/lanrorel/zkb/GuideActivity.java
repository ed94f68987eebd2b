/*
 * Shows a swipeable intro of full-screen text pages and, once the last page is selected, a button
 * that opens MainActivity and closes this screen. GuideAdapter builds each page as a TextView from
 * TEXTS and COLORS at the same index, so the two arrays must stay the same length. The page
 * listener works out which page is last from TEXTS.length, so adding a page only needs an entry in
 * both arrays.
 */
package cn.lanrorel.zkb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 新手引导页，最后一页点击按钮进入主页面
 */
public class GuideActivity extends Activity {

	/**
	 * Each entry is one page, and the array length is the page count the adapter and the last-page
	 * check both use.
	 */
	private static final String[] TEXTS = { "商标查询\n\n按名称、注册号、申请人查询商标", "商标申请\n\n在线选购、提交商标申请",
			"版权与专利\n\n版权登记、专利申请一站办理" };
	/**
	 * One background per page, indexed like TEXTS; if this array were shorter, instantiateItem
	 * would throw ArrayIndexOutOfBoundsException for the missing page.
	 */
	private static final int[] COLORS = { 0xFF3F8FD2, 0xFF4CAF50, 0xFFE8541E };

	private ViewPager vp_guide;
	private Button bt_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		bt_start = (Button) findViewById(R.id.bt_start);
		vp_guide.setAdapter(new GuideAdapter());
		vp_guide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three texts only position 2 shows the button. This runs only on a page
				// change, so before the first swipe the button keeps whatever visibility it
				// already had.
				bt_start.setVisibility(position == TEXTS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing removes the guide from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		});
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the TextView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built each time the pager asks for a page; nothing is cached, and
			// destroyItem removes it from the container.
			TextView tv = new TextView(GuideActivity.this);
			tv.setText(TEXTS[position]);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(22);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(COLORS[position]);
			container.addView(tv);
			return tv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
