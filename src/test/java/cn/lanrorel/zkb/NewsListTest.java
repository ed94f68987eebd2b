/*
 * Exercises the news list screen against the test server. It covers the first page with its
 * carousel header, appending the next page when the list is scrolled to its end, the end-of-data
 * toast, reloading on pull-down, the reload view after a failed request, row placeholders and
 * retrying a failed pull-up. openList waits for the first page, and scrollToEnd selects the last
 * item to fire the list's end-of-list load. Adapter counts include the header at position 0, so
 * row ids are read from position 1 onward.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.home.InfoActivity;
import cn.lanrorel.zkb.adapter.NewInfoAdapter;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The news list (行业资讯): carousel, rows, paging, the end of the list and a failed request. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** The list view inside the pull-to-refresh view. */
	static ListView list(InfoActivity activity) {
		// The rows sit in the ListView held by the pull-to-refresh wrapper, not in the wrapper
		// itself.
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_info)).getRefreshableView();
	}

	/** Opens the news list and waits for its first page (header + 10 rows). */
	static InfoActivity openList() throws Exception {
		final InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// The first page arrives asynchronously, and the adapter stays null until it does, so both
		// conditions are polled.
		Host.until(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 11);
		return activity;
	}

	/** Scrolls to the last row, which asks for the next page. */
	static void scrollToEnd(InfoActivity activity) throws Exception {
		ListView lv = list(activity);
		// Selecting the last index puts the end of the list on screen; settle(300) gives the
		// scroll callbacks time to request the next page.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Host.settle(300);
	}

	@Test
	public void listShowsCarouselRowsAndPagesOnUntilTheEnd() throws Exception {
		final InfoActivity activity = openList();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		// carousel: the three featured articles, one dot each, the first title shown
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.dots_ll)).getChildCount());
		assertEquals("行业资讯：商标注册申请量持续增长", ((TextView) activity.findViewById(R.id.top_news_title)).getText().toString());
		// rows: a text row with its badge and comment count, a picture row with its image count
		assertTrue(Host.texts(activity).containsAll(Arrays.asList("本年度商标注册申请量同比增长显著，中小企业品牌意识不断提高。",
				"热门", "2评", "图解：商标注册全流程", "4 图", "0评")));
		ListView lv = list(activity);
		// Position 0 is the header, so position 1 is the first row, with id "101".
		assertEquals("101", ((NewInfo.Table1Entity) lv.getAdapter().getItem(1)).getId());

		// the next page appends the last four
		scrollToEnd(activity);
		// 15 = 11 + the four rows of the second page, so the last one sits at index 14 with id
		// "114".
		Host.until(() -> lv.getAdapter().getCount() == 15);
		assertEquals("114", ((NewInfo.Table1Entity) lv.getAdapter().getItem(14)).getId());

		// the page after the last: "没有更多数据", nothing appended
		ShadowToast.reset();
		scrollToEnd(activity);
		Host.until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at 15, so the empty page appended nothing.
		assertEquals(15, lv.getAdapter().getCount());
	}

	@Test
	public void pullingDownReloadsTheFirstPage() throws Exception {
		final InfoActivity activity = openList();
		ListView lv = list(activity);
		scrollToEnd(activity);
		Host.until(() -> lv.getAdapter().getCount() == 15);
		// Scrolls back to the top before dragging, so the drag reaches the pull-down refresh
		// rather than scrolling the list.
		lv.setSelection(0);
		Host.settle(100);
		Host.drag(activity.findViewById(R.id.lv_info), 10, 300);
		// Dropping back to 11 with "101" first shows that the reload replaced the two pages
		// instead of appending to them.
		Host.until(() -> lv.getAdapter().getCount() == 11);
		assertEquals("101", ((NewInfo.Table1Entity) lv.getAdapter().getItem(1)).getId());
	}

	@Test
	public void failedRequestShowsReloadAndTappingItLoadsTheList() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy at port 1 makes the first request fail. The finally block puts the
		// old port back so the reload below can reach the server.
		System.setProperty("http.proxyPort", "1");
		final InfoActivity activity;
		try {
			activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
			Host.until(() -> activity.findViewById(R.id.rl_reloading).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failure the loading view is gone and only the reload view remains.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
		// Tapping the reload view repeats the first-page request, which now succeeds and shows the
		// content.
		activity.findViewById(R.id.rl_reloading).performClick();
		Host.until(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 11);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_reloading).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
	}

	/** A text post without a logo in a row that showed a logo, and a picture post with one picture. */
	@Test
	public void rowsWithoutALogoOrWithFewPicturesShowThePlaceholder() throws Exception {
		final InfoActivity activity = openList();
		ListView lv = list(activity);
		// Child 1 is the first row view on screen, since child 0 is the header.
		View row = lv.getChildAt(1);
		final NetworkImageView logo = (NetworkImageView) row.findViewById(R.id.iv_logo);
		// Each poll moves the looper clock on by 100 before checking, until the row's logo is no
		// longer the default drawable, meaning a remote image has arrived.
		Host.until(() -> {
			Host.pass(100);
			return shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.img_default_little;
		});
		// Row 201 has no image fields; row 202 has a single entry in aImg.
		NewInfo rows = GsonUtils.changeGsonToBean("{\"Table1\":[{\"Id\":\"201\",\"State\":\"0\",\"Title\":\"无图资讯\"},"
				+ "{\"Id\":\"202\",\"State\":\"1\",\"Title\":\"一图资讯\",\"aImg\":[{\"Img\":\"http://app.service.example/images/news/202_1.jpg\"}]}]}",
				NewInfo.class);
		NewInfoAdapter adapter = new NewInfoAdapter(activity, new ArrayList<NewInfo.Table1Entity>(rows.getTable1()));
		// Binds the row that had shown a logo to post 201, which has no logo, through a separate
		// adapter; the same ImageView must fall back to img_default_little.
		adapter.getView(0, row, lv);
		assertEquals(R.drawable.img_default_little, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// A fresh view for post 202 shows its picture count, here "1 图".
		assertEquals("1 图", Host.text(adapter.getView(1, null, lv), R.id.tv_number_img));
	}

	/** A pull-up that fails leaves the page it asked for to the next pull-up. */
	@Test
	public void aFailedPullUpAsksForTheSamePageAgain() throws Exception {
		final InfoActivity activity = openList();
		ListView lv = list(activity);
		// Offline while pulling up; settle(500) lets the failed request finish. The finally block
		// restores the network whatever happens.
		Host.offline();
		try {
			scrollToEnd(activity);
			Host.settle(500);
		} finally {
			Host.online();
		}
		// Returning to the top and then scrolling to the end again raises a new end-of-list event.
		lv.setSelection(0);
		Host.settle(100);
		scrollToEnd(activity);
		Host.until(() -> lv.getAdapter().getCount() == 15);
		// Index 11 is the first row of the second page; id "111" shows that the failed page was
		// not skipped.
		assertEquals("111", ((NewInfo.Table1Entity) lv.getAdapter().getItem(11)).getId());
	}
}
