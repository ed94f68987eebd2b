/*
 * Tests that open articles from the news list and check what the detail screens show, send on and
 * log. Each test runs Host.start() first, then reaches an article either by tapping a list row and
 * following the started intent or, for the carousel, by tapping its visible page. Results are read
 * from views, from the WebView shadow's last loaded address, from the next started intent, from
 * the latest dialog and from log output.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.lanrorel.zkb.activity.CommentActivity;
import cn.lanrorel.zkb.activity.InfoDetailActivity;
import cn.lanrorel.zkb.activity.InfoDetailTwoActivity;
import cn.lanrorel.zkb.activity.home.InfoActivity;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Reading an article from the news list: text article, picture gallery, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

	/**
	 * Article pages load from this prefix followed by the article id, for example id 104 gives the
	 * prefix plus "104".
	 */
	static final String TEMPLATE = "http://app.newsportal.example/Archives/Template?id=";

	/**
	 * Host.start() runs before each test so the backend is up and no request queue carries over
	 * from an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** Opens the news list and taps the row at the given list position. */
	static Activity openRow(int position) throws Exception {
		// Opening the list before tapping lets the rows arrive first; the returned activity is
		// whatever the tap started, or null.
		InfoActivity list = NewsListTest.openList();
		NewsListTest.list(list).performItemClick(null, position, 0);
		return Host.follow(list);
	}

	@Test
	public void textArticleShowsItsPageAndCommentCountAndOpensComments() throws Exception {
		// article 104 (row 4), a text article listed without comments; then another reader comments on it
		InfoActivity list = NewsListTest.openList();
		// The list is loaded before this login and comment, so row 4 still carries the older
		// comment count that the detail screen starts from.
		Host.login();
		User other = MyApplication.getApplication().getCurrentUser();
		Host.post("http://app.newsportal.example/api//CommentApi/AddCommentPost", "{\"Aid\":\"104\",\"Uid\":\"" + other.getId()
				+ "\",\"LoginToken\":\"" + other.getToken() + "\",\"Content\":\"写得清楚\"}");
		// The null view and id 0 are enough for the list's item click handler, which works from
		// the position alone.
		NewsListTest.list(list).performItemClick(null, 4, 0);
		final Activity detail = Host.follow(list);
		assertTrue(detail instanceof InfoDetailActivity);
		assertEquals("行业资讯", Host.text(detail, R.id.txt_title));
		assertEquals(TEMPLATE + "104", shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());
		// the count taken from the row ("0") gives way to the server's count
		Host.until(() -> "1".equals(Host.text(detail, R.id.tv_number_comment)));

		detail.findViewById(R.id.tv_comment).performClick();
		// The comments screen is only recorded, not started, so the check reads the intent and its
		// serialized "info" entry.
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("104", ((NewInfo.Table1Entity) comments.getSerializableExtra("info")).getId());
	}

	@Test
	public void pictureArticleShowsItsGalleryAndDraggingPastTheLastImageOpensComments() throws Exception {
		// article 102 (row 2), a picture article with four images
		final Activity gallery = openRow(2);
		assertTrue(gallery instanceof InfoDetailTwoActivity);
		assertEquals("图解：商标注册全流程", Host.text(gallery, R.id.tv_info_title));
		assertEquals("      一组图片带你看懂商标注册从申请到发证的每一步。", Host.text(gallery, R.id.tv_imgdesc));
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_info_imgs);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("1/4", Host.text(gallery, R.id.tv_imgnumber));

		// pass(1000) gives the pager's page change and its listener time to finish on the looper
		// clock before the counter is read.
		pager.setCurrentItem(1);
		Host.pass(1000);
		assertEquals("2/4", Host.text(gallery, R.id.tv_imgnumber));
		pager.setCurrentItem(3);
		Host.pass(1000);
		assertEquals("4/4", Host.text(gallery, R.id.tv_imgnumber));
		// Nothing may be started while paging to the last image, so the intent read after the drag
		// can only come from the drag.
		assertEquals(null, shadowOf(gallery).getNextStartedActivity());

		// a drag on the last image, which cannot move further, opens the comments
		drag(pager, -pager.getWidth() / 2);
		Intent comments = shadowOf(gallery).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("102", ((NewInfo.Table1Entity) comments.getSerializableExtra("info")).getId());
	}

	@Test
	public void sharingACarouselArticleShowsItsTitleAndLink() throws Exception {
		InfoActivity list = NewsListTest.openList();
		// tap the carousel's first page (article 101)
		ViewGroup pager = (ViewGroup) ((ViewGroup) list.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
				break;
			}
		}
		Activity detail = Host.follow(list);
		assertTrue(detail instanceof InfoDetailActivity);
		assertEquals(TEMPLATE + "101", shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());

		detail.findViewById(R.id.imgbtn_right).performClick();
		// The share button opens a dialog; getLatestAlertDialog returns the last one created,
		// which must be this share dialog.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertEquals("行业资讯：商标注册申请量持续增长", shadowOf(share).getTitle().toString());
		assertTrue(shadowOf(share).getMessage().toString().contains(TEMPLATE + "101"));
	}

	/** A horizontal touch drag by dx pixels across the middle of the view. */
	static void drag(View view, int dx) {
		// Five moves at 20 ms steps cover dx in equal parts: dx = -240 puts the finger at offsets
		// -48, -96, -144, -192 and -240, and the up event comes at t + 120.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Runs what the gesture queued, such as the pager's settle and any activity start, before
		// the caller checks.
		Host.pass(1000);
	}

	/** Leaving a text article or a gallery ends its page visit in the statistics. */
	@Test
	public void leavingAnArticleEndsItsPageVisit() throws Exception {
		InfoActivity list = NewsListTest.openList();
		NewsListTest.list(list).performItemClick(null, 1, 0);
		// The activities are built straight from the started intents so that pause() can run their
		// onPause, which ends the page visit.
		Robolectric.buildActivity(InfoDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause();
		NewsListTest.list(list).performItemClick(null, 2, 0);
		Robolectric.buildActivity(InfoDetailTwoActivity.class, shadowOf(list).getNextStartedActivity()).setup().pause();
		List<String> pages = new ArrayList<String>();
		// Page events are read from the log under the MobclickAgent tag; other messages under that
		// tag are left out.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.startsWith("onPage")) {
				pages.add(item.msg);
			}
		}
		// Only the last four entries are compared, since the list screen may log page events of
		// its own before them.
		assertEquals(Arrays.asList("onPageStart DetailPage", "onPageEnd DetailPage", "onPageStart InfoDetailTwoActivity",
				"onPageEnd InfoDetailTwoActivity"), pages.subList(pages.size() - 4, pages.size()));
	}
}
