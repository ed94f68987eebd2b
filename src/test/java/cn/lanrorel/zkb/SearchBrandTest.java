/*
 * Tests trademark search starting from the brand-search tab of MainActivity: name search with
 * category and status filters, the dialog offering similar trademarks, similar search by
 * applicant, empty input, the detail screen's follow button, error and empty pages, and paging.
 * search() builds MainActivity, shows one page of the tab's ViewPager, types a name, taps search
 * and follows to the result screen. names() rebuilds every adapter row to read the names as shown.
 * pick() drives the filter popups, and offer() finds the similar-trademarks dialog among the shown
 * dialogs. Failures are simulated with a dead proxy port or Host.offline, and every test restores
 * the network in a finally block.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.search.BrandDetailActivity;
import cn.lanrorel.zkb.activity.search.SearchResultActivity;
import cn.lanrorel.zkb.activity.search.SimilarSearchResultActivity;
import cn.lanrorel.zkb.adapter.BrandSearchAdapter;
import cn.lanrorel.zkb.bean.GetBrand;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Trademark search from the brand-search tab: by name with filters, similar trademarks, detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchBrandTest {

	/**
	 * Set by search() or directly by a test; page() reads it, so it must be assigned before page
	 * is called.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void searchByNameThenFilterByCategoryAndStatus() throws Exception {
		// Page 0 is the name search, here for "星".
		final Activity result = search(0, "星");
		Host.until(() -> names(result).size() == 5);
		assertEquals(Arrays.asList("星辰", "星辰科技", "星河", "星光", "辰星"), names(result));
		// Besides the names, the rows show category labels such as "第9类科学仪器" and status labels
		// such as "正常" and "申请中".
		assertTrue(Host.texts(result).containsAll(Arrays.asList("查询结果", "第9类科学仪器", "正常", "申请中")));

		// a second result screen's rows load their logos through the same image queue
		int dispatchers = Host.volleyThreads();
		final Activity second = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "星河"));
		Host.until(() -> names(second).size() == 1);
		assertEquals(dispatchers, Host.volleyThreads());

		// a row recycled for another trademark keeps that one's logo when its earlier logo arrives late
		final ArrayList<GetBrand.Brand> rivers = (ArrayList<GetBrand.Brand>) GsonUtils.changeGsonToBean(Host.post("http://api.brandsearch.example/api/BrandApi/GetBrand",
				"{\"Bname\":\"河\",\"Page\":0,\"Category\":\"0\",\"State\":\"0\"}"), GetBrand.class).Table;
		BrandSearchAdapter rows = new BrandSearchAdapter(result, rivers);
		ListView parent = ((PullToRefreshListView) result.findViewById(R.id.lv_result)).getRefreshableView();
		// A row built with a null convertView starts with a placeholder bitmap, captured here so
		// the wait can see it change.
		final View shown = rows.getView(1, null, parent);
		final Bitmap placeholder = logo(shown);
		// Volley hands out image responses after a short delay on the main looper's clock
		Host.until(() -> {
			// Each poll moves the clock on by 200 before comparing bitmaps.
			Host.pass(200);
			return logo(shown) != placeholder;
		});
		// The recycled view is first bound to position 0, which starts loading that row's logo,
		// and is then rebound to position 1.
		View recycled = rows.getView(0, null, parent);
		rows.getView(1, recycled, parent);
		// Ten rounds of settle and pass give the earlier request for position 0's logo time to
		// arrive. assertSame then requires the recycled row to hold the same bitmap as the first
		// row for position 1.
		for (int i = 0; i < 10; i++) {
			Host.settle(100);
			Host.pass(200);
		}
		assertSame(logo(shown), logo(recycled));

		// Position 9 of the category popup is "9类科学仪器", which narrows the five results to two.
		pick(result.findViewById(R.id.tv_category), 9);
		Host.until(() -> names(result).size() == 2);
		assertEquals(Arrays.asList("星辰", "星河"), names(result));
		assertEquals("9类科学仪器", Host.text(result, R.id.tv_category));

		// Position 1 of the status popup is "正常", leaving only 星辰.
		pick(result.findViewById(R.id.tv_state), 1);
		Host.until(() -> names(result).size() == 1);
		assertEquals(Arrays.asList("星辰"), names(result));
		assertEquals("正常", Host.text(result, R.id.tv_state));

		// nothing of class 9 has expired: the server's message, the list emptied, the filters stay
		pick(result.findViewById(R.id.tv_state), 3);
		Host.until(() -> names(result).isEmpty());
		assertEquals("未搜索到相关商标", ShadowToast.getTextOfLatestToast());
		// isShown needs the filter bar and all its ancestors visible, so the bar is still on
		// screen after the empty result.
		assertTrue(result.findViewById(R.id.ll_sx).isShown());
	}

	@Test
	public void nothingFoundOffersSimilarTrademarks() throws Exception {
		// No trademark matches "星月" exactly, so instead of rows the screen raises the offer
		// dialog, which is found by polling.
		final Activity result = search(0, "星月");
		Host.until(() -> offer() != null);
		final Dialog dialog = offer();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("未搜索到您查询的商标，已为您推荐了近似的商标", "查看")));
		// Accepting the offer runs the similar search: 8 rows, and the filter bar is hidden for
		// these results.
		dialog.findViewById(R.id.btn_sure).performClick();
		Host.until(() -> names(result).size() == 8);
		assertEquals(Arrays.asList("星辰", "星辰科技", "星河", "星光", "辰星", "明月", "明月清风", "月光"), names(result));
		assertFalse(result.findViewById(R.id.ll_sx).isShown());

		// the dialog's cancel closes the result screen
		final Activity again = Host.open(new Intent(main, SearchResultActivity.class).putExtra("name", "星月"));
		// The first dialog can still be among the shown dialogs, so the wait requires a different
		// one.
		Host.until(() -> offer() != null && offer() != dialog);
		offer().findViewById(R.id.btn_cancel).performClick();
		// Cancelling the offer finishes the second result screen.
		assertTrue(again.isFinishing());
	}

	@Test
	public void similarSearchByApplicantInOneCategory() throws Exception {
		// Built here rather than by search(), because this test works on page 2 itself.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(2);
		((EditText) page.findViewById(R.id.et_name)).setText("明月");
		// Type position 2 is "申请人" and category position 21 is "21类厨房洁具"; the check that follows
		// reads both labels back.
		pick(page.findViewById(R.id.tv_type), 2);
		pick(page.findViewById(R.id.tv_category), 21);
		assertEquals(Arrays.asList("申请人", "21类厨房洁具"),
				Arrays.asList(Host.text(page, R.id.tv_type), Host.text(page, R.id.tv_category)));
		page.findViewById(R.id.bt_search).performClick();
		// Host.follow returns the started screen, which for the similar page is
		// SimilarSearchResultActivity.
		final Activity result = Host.follow(main);
		assertTrue(result instanceof SimilarSearchResultActivity);
		// 清风 (class 21) shares no character with 明月: found by its applicant, 广州明月化妆品有限公司
		Host.until(() -> names(result).size() == 1);
		assertEquals(Arrays.asList("清风"), names(result));
	}

	@Test
	public void anEmptySearchFieldStartsNothing() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The hints line up with the page indices 0, 1 and 2.
		String[] hints = { "请输入要查询的商标名称", "请输入要查询的企业名称", "请输入要查询的内容" };
		for (int i = 0; i < 3; i++) {
			View page = page(i);
			((EditText) page.findViewById(R.id.et_name)).setText("  ");
			// A field holding only spaces counts as empty: the page's hint is shown as a toast and
			// no activity starts.
			page.findViewById(R.id.bt_search).performClick();
			assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
			// A null next activity means the search button queued no intent.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void trademarkDetailAndFollow() throws Exception {
		// Logged in first, so the follow button goes to the server instead of the login screen.
		Host.login();
		final Activity result = search(0, "星河");
		Host.until(() -> names(result).size() == 1);
		// Tapping row 0 opens the trademark's detail screen.
		final Activity detail = tapRow(result, R.id.lv_result, 0);
		assertTrue(detail instanceof BrandDetailActivity);
		// The detail is loaded asynchronously; waiting for tv_one to be non-empty ensures every
		// field is filled before reading.
		Host.until(() -> Host.text(detail, R.id.tv_one).length() > 0);
		assertEquals("星河", Host.text(detail, R.id.txt_title));
		assertEquals(Arrays.asList("10600411", "第9类科学仪器", "申请中", "智能手表；移动电源", "5003", "深圳星辰科技有限公司", "2010-03-05"),
				Arrays.asList(Host.text(detail, R.id.tv_number), Host.text(detail, R.id.tv_type), Host.text(detail, R.id.tv_state),
						Host.text(detail, R.id.tv_one), Host.text(detail, R.id.tv_three), Host.text(detail, R.id.tv_six), Host.text(detail, R.id.tv_thirteen)));
		// The follow button's text shows the state: "关注" when not followed, "取消关注" when followed.
		assertEquals("关注", Host.text(detail, R.id.btn_right));

		detail.findViewById(R.id.btn_right).performClick();
		Host.until(() -> "取消关注".equals(Host.text(detail, R.id.btn_right)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The server's list for the user must now hold "5003", the value shown in tv_three; the
		// quotes keep it from matching inside a longer number.
		assertTrue(myBrands().contains("\"5003\""));

		// A second tap unfollows, switching the text back and removing "5003" from the server's
		// list.
		detail.findViewById(R.id.btn_right).performClick();
		Host.until(() -> "关注".equals(Host.text(detail, R.id.btn_right)));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(myBrands().contains("\"5003\""));
	}

	@Test
	public void followNeedsACurrentLogin() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "辰星");
		// Opened straight from an intent with a name, without MainActivity.
		final Activity result = Host.open(intent);
		Host.until(() -> names(result).size() == 1);
		final Activity detail = tapRow(result, R.id.lv_result, 0);
		Host.until(() -> Host.text(detail, R.id.tv_one).length() > 0);
		// logged out: the log-in screen
		detail.findViewById(R.id.btn_right).performClick();
		// Logged out, the follow button starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// a stale log-in: the server's message, then the log-in screen
		String phone = Host.login();
		// Logging in again with the same account here is what the test relies on to make the
		// session held by the app stale.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		// Hands the detail screen a result for request code 1, with no data, as if the login
		// screen had returned.
		shadowOf(detail).receiveResult(new Intent(detail, LoginActivity.class), 1, null);
		// Waits until no dialog is left showing before tapping follow again.
		Host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.btn_right).performClick();
		// With the stale session the server's message appears as a toast, LoginActivity starts
		// again and the button stays at "关注".
		Host.until(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("关注", Host.text(detail, R.id.btn_right));
	}

	@Test
	public void searchErrorPaths() throws Exception {
		// a failed request shows the error page; tapping it searches again
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 takes a free port; once the socket is closed nothing listens there, so
		// requests through that proxy fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		final Activity result;
		try {
			result = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "华光"));
			// The wait runs inside the try so that the failing port is still set while the first
			// request runs.
			Host.until(() -> result.findViewById(R.id.rl_error).isShown());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// With the port restored, tapping the error page repeats the name search, which returns 2
		// rows.
		result.findViewById(R.id.rl_error).performClick();
		Host.until(() -> names(result).size() == 2);
		assertEquals(Arrays.asList("华光", "华光丽人"), names(result));

		// nothing found, and nothing similar either: the empty page
		final Activity nothing = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "QQ"));
		// "QQ" matches nothing; accepting the offer runs a similar search that also finds nothing,
		// so the empty page rl_null is shown.
		Host.until(() -> offer() != null);
		offer().findViewById(R.id.btn_sure).performClick();
		Host.until(() -> nothing.findViewById(R.id.rl_null).isShown());
		assertTrue(Host.texts(nothing).contains("没有搜索到您要查询的商标"));

		// the similar search finding nothing: the empty page
		Intent similar = new Intent(RuntimeEnvironment.getApplication(), SimilarSearchResultActivity.class)
				.putExtra("name", "龙").putExtra("category", "3").putExtra("type", 3);
		// The similar screen is opened directly with its extras: name, category "3" and type 3.
		final Activity none = Host.open(similar);
		Host.until(() -> none.findViewById(R.id.rl_null).isShown());
		assertTrue(Host.texts(none).contains("没有搜索到您要查询的商标"));
	}

	@Test
	public void similarResultsComeTenAPageAsTheListReachesItsEnd() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarSearchResultActivity.class)
				.putExtra("name", "有限公司").putExtra("category", "0").putExtra("type", 0);
		final Activity result = Host.open(intent);
		// The first page holds 10 results.
		Host.until(() -> names(result).size() == 10);
		assertEquals(Arrays.asList("星辰", "星辰科技"), names(result).subList(0, 2));
		final ListView list = ((PullToRefreshListView) result.findViewById(R.id.lv_result)).getRefreshableView();
		// a pull-up that fails: the next one asks for the same page again
		Host.offline();
		try {
			list.setSelection(list.getCount() - 1);
			Host.settle(1000);
		} finally {
			Host.online();
		}
		// Each pull-up adds one page: 10, 20, 30, and then 36 because the last page holds 6. The
		// wait uses >= because the count is polled while rows are being added.
		for (final int expected : new int[] { 20, 30, 36 }) {
			list.setSelection(list.getCount() - 1);
			Host.until(() -> names(result).size() >= expected);
		}
		// The last two rows, at indices 34 and 35, close the 36 results.
		assertEquals(Arrays.asList("智慧树", "书香"), names(result).subList(34, 36));
		// A further pull-up at the end raises the toast and adds nothing.
		list.setSelection(list.getCount() - 1);
		Host.until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(36, names(result).size());
	}

	@Test
	public void resultPagesAfterFailedPullsAndRetries() throws Exception {
		// a pull-down that reloads the shown rows, then a filter whose request fails: the error page
		final Activity result = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "星"));
		Host.until(() -> names(result).size() == 5);
		Host.drag(result.findViewById(R.id.lv_result), 10, 300);
		// A row text starting with "最后更新" shows that the pull-down refresh has completed.
		Host.until(() -> Host.texts(result).stream().anyMatch(text -> text.startsWith("最后更新")));
		Host.offline();
		try {
			// Offline, the request raised by the category filter fails and the error page is
			// shown.
			pick(result.findViewById(R.id.tv_category), 9);
			Host.until(() -> result.findViewById(R.id.rl_error).isShown());
		} finally {
			Host.online();
		}

		// a failed similar search: tapping the error page repeats the similar search
		final Activity similar = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "星光河华香云龙月"));
		// This name matches nothing exactly, so the offer dialog appears.
		Host.until(() -> offer() != null);
		Host.offline();
		try {
			// Accepting the offer while offline makes the similar search fail.
			offer().findViewById(R.id.btn_sure).performClick();
			Host.until(() -> similar.findViewById(R.id.rl_error).isShown());
		} finally {
			Host.online();
		}
		// Tapping the error page repeats the similar search, not the name search, giving 10 rows.
		similar.findViewById(R.id.rl_error).performClick();
		Host.until(() -> names(similar).size() == 10);
		// The rows expected on the second page of the similar results, used by both checks below.
		List<String> second = Arrays.asList("云朵", "河畔", "光影", "华裳", "华彩", "龙腾", "龙腾天下", "龙门客栈", "蜀香", "蜀香源");

		// a failed pull-up: the next one loads the page that failed
		final ListView list = ((PullToRefreshListView) similar.findViewById(R.id.lv_result)).getRefreshableView();
		Host.offline();
		try {
			// Offline pull-up at the end; the page it asked for must be the one the next pull-up
			// loads.
			list.setSelection(list.getCount() - 1);
			Host.settle(1000);
		} finally {
			Host.online();
		}
		list.setSelection(list.getCount() - 1);
		Host.until(() -> names(similar).size() > 10);
		// The rows after the first 10 are exactly the second page.
		assertEquals(second, names(similar).subList(10, names(similar).size()));

		// reloaded by a pull-down, then a pull-down that fails: the next pull-up loads the second page
		list.setSelection(0);
		Host.settle(100);
		Host.drag(similar.findViewById(R.id.lv_result), 10, 300);
		Host.until(() -> names(similar).size() == 10);
		Host.offline();
		try {
			// A pull-down that fails while offline.
			Host.drag(similar.findViewById(R.id.lv_result), 10, 300);
			Host.settle(1000);
		} finally {
			Host.online();
		}
		list.setSelection(list.getCount() - 1);
		Host.until(() -> names(similar).size() > 10);
		// The next pull-up still brings in the second page, so the failed reload left the paging
		// where it was.
		assertEquals(second, names(similar).subList(10, names(similar).size()));
	}

	@Test
	public void aOnePageResultKeepsItsRowsAtTheEndOfTheList() throws Exception {
		final Activity result = Host.open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("name", "光"));
		// "光" gives 5 results, which fit on one page.
		Host.until(() -> names(result).size() == 5);
		ListView list = ((PullToRefreshListView) result.findViewById(R.id.lv_result)).getRefreshableView();
		list.setSelection(list.getCount() - 1);
		Host.until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// A pull-up at the end raises the toast and keeps all 5 rows in the list.
		assertEquals(5, names(result).size());
	}

	/** Opens the brand-search tab, types into the given page's field and taps its search button. */
	private Activity search(int page, String name) throws Exception {
		// Each call builds a new MainActivity and replaces main.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = page(page);
		((EditText) view.findViewById(R.id.et_name)).setText(name);
		view.findViewById(R.id.bt_search).performClick();
		return Host.follow(main);
	}

	/** Shows the brand-search tab's page (0 name, 1 company, 2 similar) and returns its view. */
	private View page(final int index) throws Exception {
		// Selects the brand-search tab, then waits for its ViewPager to exist.
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.until(() -> main.findViewById(R.id.view_pager) != null);
		// The index picks one of the three page headers.
		main.findViewById(new int[] { R.id.tv_search_brand, R.id.tv_search_business, R.id.tv_search_similar }[index]).performClick();
		final Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("brandSearchFragment");
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
		// page fragment is found in the tab's child manager under that tag and the wait lasts
		// until its view exists.
		final String tag = "android:switcher:" + R.id.view_pager + ":" + index;
		Host.until(() -> tab.getChildFragmentManager().findFragmentByTag(tag) != null
				&& tab.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
		return tab.getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The trademark names of the result list's rows, as shown. */
	private static List<String> names(Activity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_result)).getRefreshableView();
		List<String> out = new ArrayList<String>();
		// An empty list comes back while the adapter is unset or the list is hidden, for example
		// behind the error or empty page; this is how the waits on a size settle.
		if (list.getAdapter() == null || !list.isShown()) {
			return out;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Building each row with a null convertView reads every item, not just the rows on
			// screen.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}

	private static Activity tapRow(Activity activity, int id, int position) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// A row view is built for the tapped position, then the helper follows the activity that
		// the tap starts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Host.follow(activity);
	}

	/** Taps the anchor and picks the popup's row at the position. */
	private static void pick(View anchor, int position) {
		anchor.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		// Unlike the picker helper in NewsCopyrightPatentTest, this one does not assert that the
		// popup closed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The shown dialog that offers similar trademarks, or null. */
	private static Dialog offer() {
		// The offer dialog is recognised by its "搜索结果" text, among the dialogs that are actually
		// showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains("搜索结果")) {
				return dialog;
			}
		}
		return null;
	}

	/** The bitmap that a row's logo shows. */
	private static Bitmap logo(View row) {
		// Assumes the logo's drawable is a BitmapDrawable, as it is once the placeholder or the
		// loaded image is set.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_logo)).getDrawable()).getBitmap();
	}

	/** The user's followed trademarks, as the server keeps them. */
	private static String myBrands() throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		// Sends the current user's id and token with type, category and state set to "0", and
		// returns the server's raw JSON reply.
		return Host.post("https://app.brandservice.example/api/BrandApi/MyBrand", "{\"userid\":\"" + user.getId()
				+ "\",\"logintoken\":\"" + user.getToken() + "\",\"type\":\"0\",\"catagory\":\"0\",\"state\":\"0\"}");
	}
}
