/*
 * Robolectric tests for the company search results screen. The screen is reached either through
 * the main screen's brand-search tab or by starting BusinessSearchResultActivity directly with
 * "name" and "address" extras. The tests check the result rows, following and unfollowing a
 * company, a company's trademark screen, and what happens without a current login. Every
 * asynchronous step is awaited with Host.until on a condition, because rows, labels and toasts
 * change only after responses arrive. Server state is changed or read back by posting JSON with
 * the current user's id and token through Host.post. The row helpers build each row view from the
 * adapter, so assertions follow the adapter's data and not what happens to be laid out on screen.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.MyBusinessDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.search.BrandDetailActivity;
import cn.lanrorel.zkb.activity.search.BusinessSearchResultActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Company search from the brand-search tab: by name and address, follow, a company's trademarks. */
@RunWith(RobolectricTestRunner.class)
public class SearchBusinessTest {

	/**
	 * Base for the brand API endpoints the tests call directly: BindBrandPost to follow and
	 * MyBrand to read what is followed.
	 */
	private static final String API = "http://app.brandsearch.example/api/BrandApi/";

	@Before
	public void setUp() throws Exception {
		// Each test starts from Host.start and logs in only if it needs a user.
		Host.start();
	}

	@Test
	public void companySearchByNameAndAddressThenFollowAndUnfollow() throws Exception {
		// A user is needed first, because without one a follow tap opens the log-in screen instead
		// of calling the server, as the third test shows.
		Host.login();
		final Activity result = search("有限公司", "杭州");
		// The list is filled only after the response arrives, so the test waits for both rows
		// before reading any of them.
		Host.until(() -> rows(result, R.id.tv_name).size() == 2);
		assertEquals(Arrays.asList("杭州云河电子商务有限公司", "杭州青山茶业有限公司"), rows(result, R.id.tv_name));
		assertEquals(Arrays.asList("浙江省杭州市西湖区文三路", "浙江省杭州市余杭区良渚街道"), rows(result, R.id.tv_address));
		// This screen shows the count without a suffix, unlike the followed-companies list, which
		// shows "4枚".
		assertEquals(Arrays.asList("4", "5"), rows(result, R.id.tv_number));
		assertEquals(Arrays.asList("关注", "关注"), rows(result, R.id.tv_attention));

		Host.plainOffline();
		// The try/finally puts Host.online back even if a wait or an assertion fails, so the
		// following steps run under the usual mode.
		try {
			row(result, 0).findViewById(R.id.rl_attention).performClick();
			// The same row's label flips to 取消关注 once the follow call succeeds. Until then the
			// condition keeps the test waiting.
			Host.until(() -> "取消关注".equals(rows(result, R.id.tv_attention).get(0)));
			assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		// The server, queried after going back online, now lists C1002, the company behind the
		// first row.
		assertTrue(myCompanies().contains("C1002"));

		Host.plainOffline();
		try {
			// A second tap on the same row's button unfollows, flipping the label back to 关注.
			row(result, 0).findViewById(R.id.rl_attention).performClick();
			Host.until(() -> "关注".equals(rows(result, R.id.tv_attention).get(0)));
			assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		assertFalse(myCompanies().contains("C1002"));
	}

	@Test
	public void companyTrademarksFilteredThenOneOpened() throws Exception {
		Host.login();
		Host.plainOffline();
		try {
			// An empty address searches by name alone, which matches a single company.
			final Activity result = search("龙腾", "");
			Host.until(() -> rows(result, R.id.tv_name).size() == 1);
			// With a user logged in, tapping a row opens the company's trademark screen rather
			// than the log-in screen.
			final Activity company = tapRow(result, 0);
			assertTrue(company instanceof MyBusinessDetailActivity);
			assertEquals("企业商标详情", ((TextView) company.findViewById(R.id.txt_title)).getText().toString());
			Host.until(() -> rows(company, R.id.tv_name).size() == 4);
			assertEquals(Arrays.asList("龙腾", "龙腾天下", "腾飞", "龙门客栈"), rows(company, R.id.tv_name));

			// Row 1 of the state popup narrows the four trademarks to two.
			pick(company.findViewById(R.id.tv_state), 1);
			Host.until(() -> rows(company, R.id.tv_name).size() == 2);
			assertEquals(Arrays.asList("龙腾", "龙门客栈"), rows(company, R.id.tv_name));

			// no class 9 trademark: the server's message and an empty list
			pick(company.findViewById(R.id.tv_category), 9);
			Host.until(() -> rows(company, R.id.tv_name).isEmpty());
			assertEquals("没有符合条件的商标", ShadowToast.getTextOfLatestToast());

			// Category row 43 applies together with the state chosen earlier, which leaves two
			// trademarks.
			pick(company.findViewById(R.id.tv_category), 43);
			Host.until(() -> rows(company, R.id.tv_name).size() == 2);
			// Row 1 here is 龙门客栈, so the detail screen's title carries that name.
			Activity detail = tapRow(company, 1);
			assertTrue(detail instanceof BrandDetailActivity);
			assertEquals("龙门客栈", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
			// The detail screen opened from a company's trademarks keeps its right-hand button
			// hidden.
			assertFalse(detail.findViewById(R.id.btn_right).isShown());
		} finally {
			Host.online();
		}
	}

	@Test
	public void openingOrFollowingACompanyNeedsACurrentLogin() throws Exception {
		// No login happens in this test before the screen opens, so both taps below are expected
		// to go to LoginActivity.
		final Activity result = open("有限公司", "杭州");
		Host.until(() -> rows(result, R.id.tv_name).size() == 2);
		list(result).performItemClick(row(result, 0), 0, 0);
		// getNextStartedActivity takes the recorded intent off the queue, so the next assertion
		// sees only the intent started by the follow tap.
		assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		row(result, 1).findViewById(R.id.rl_attention).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// logged in (C1007 followed before): the search runs again with the user's follow states
		String phone = Host.login();
		// The user is kept so that C1007 can be followed at the server now, and so the same, by
		// then stale, user can be restored later.
		User user = MyApplication.getApplication().getCurrentUser();
		Host.post(API + "BindBrandPost", "{\"trademarkID\":\"C1007\",\"intregid\":\"\",\"type\":\"1\",\"state\":\"1031\",\"userid\":\""
				+ user.getId() + "\",\"logintoken\":\"" + user.getToken() + "\"}");
		// Delivering a log-in result is what makes the screen search again. The wait then expects
		// the second row, C1007, to show 取消关注 from the user's follow state.
		shadowOf(result).receiveResult(new Intent(result, LoginActivity.class), 1, null);
		Host.until(() -> rows(result, R.id.tv_attention).equals(Arrays.asList("关注", "取消关注")));

		// a stale log-in: the server's message, the user dropped, the log-in screen
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		// Another log-in of the same phone has already been posted, so this follow call carries an
		// out-of-date token.
		row(result, 0).findViewById(R.id.rl_attention).performClick();
		Host.until(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.getApplication().getCurrentUser());
		assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// The failed call leaves the row's label as it was.
		assertEquals("关注", rows(result, R.id.tv_attention).get(0));

		// the company's trademarks with a stale log-in: the message and the log-in screen
		MyApplication.getApplication().setUser(user);
		// The stale user is put back first, so the trademark screen's first request goes out with
		// the old token.
		final Activity company = Host.open(new Intent(result, MyBusinessDetailActivity.class).putExtra("trademarkID", "C1004"));
		// The test waits for a started activity, not a toast, because the log-in screen starts
		// only after the refused response.
		Host.until(() -> shadowOf(company).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(company).getNextStartedActivity().getComponent().getClassName());
		assertNull(MyApplication.getApplication().getCurrentUser());
		// leaving the log-in screen closes the company's trademarks
		shadowOf(company).receiveResult(new Intent(company, LoginActivity.class), 0, null);
		// Result code 0 is Activity.RESULT_CANCELED, and on that result the company's screen
		// finishes.
		assertTrue(company.isFinishing());
	}

	@Test
	public void companySearchFindingNothingOrFailing() throws Exception {
		// A name that matches nothing shows the rl_null empty panel instead of the list.
		final Activity none = open("不存在的公司", "");
		Host.until(() -> none.findViewById(R.id.rl_null).isShown());
		assertTrue(Host.texts(none).contains("没有搜索到您要查询的企业信息"));

		// result is declared outside the try, so the retry after going back online can use the
		// same screen.
		Host.offline();
		final Activity result;
		try {
			result = open("有限公司", "北京");
			Host.until(() -> result.findViewById(R.id.rl_error).isShown());
			assertEquals("网络访问失败", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		// Tapping the error panel repeats the search, which now succeeds with the Beijing
		// companies.
		result.findViewById(R.id.rl_error).performClick();
		Host.until(() -> rows(result, R.id.tv_name).size() == 2);
		assertEquals(Arrays.asList("北京龙腾餐饮管理有限公司", "北京智远教育科技有限公司"), rows(result, R.id.tv_name));
	}

	/** Opens the brand-search tab's company page, fills it in and taps its search button. */
	private static Activity search(String name, String address) throws Exception {
		// Builds a full MainActivity and switches to its brand-search tab, whose pager is created
		// only after the tab is shown.
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.until(() -> main.findViewById(R.id.view_pager) != null);
		// Selects the company page of the brand-search tab's pager.
		main.findViewById(R.id.tv_search_business).performClick();
		final Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("brandSearchFragment");
		// A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 1 is the company page.
		final String tag = "android:switcher:" + R.id.view_pager + ":1";
		// The fragment can exist before its view does, so the wait checks both before the fields
		// are filled in.
		Host.until(() -> tab.getChildFragmentManager().findFragmentByTag(tag) != null
				&& tab.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
		View page = tab.getChildFragmentManager().findFragmentByTag(tag).getView();
		((EditText) page.findViewById(R.id.et_name)).setText(name);
		((EditText) page.findViewById(R.id.et_address)).setText(address);
		page.findViewById(R.id.bt_search).performClick();
		// The search button starts the results screen from main, and Host.follow returns that
		// started activity.
		return Host.follow(main);
	}

	private static Activity open(String name, String address) {
		return Host.open(new Intent(RuntimeEnvironment.getApplication(), BusinessSearchResultActivity.class)
				.putExtra("name", name).putExtra("address", address));
	}

	private static ListView list(Activity activity) {
		// PullToRefreshListView wraps a ListView. getRefreshableView returns that inner list,
		// which holds the adapter and receives item clicks.
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_result)).getRefreshableView();
	}

	private static View row(Activity activity, int position) {
		// Passing null as convertView builds a fresh row each time, so reading a row never depends
		// on recycled views.
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	/** The text of the given view in each shown row of the result list. */
	private static List<String> rows(Activity activity, int id) {
		List<String> out = new ArrayList<String>();
		// No adapter yet, or a hidden list, counts as no rows. A wait for a row count therefore
		// keeps waiting, and isEmpty() is true once the list is hidden.
		if (list(activity).getAdapter() == null || !list(activity).isShown()) {
			return out;
		}
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			out.add(((TextView) row(activity, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static Activity tapRow(Activity activity, int position) {
		// The position is passed as both position and id, then the activity the tap started is
		// returned.
		list(activity).performItemClick(row(activity, position), position, position);
		return Host.follow(activity);
	}

	/** Taps the anchor and picks the popup's row at the position. */
	private static void pick(View anchor, int position) {
		anchor.performClick();
		// The popup is taken from the application shadow's latest popup window, so pick must run
		// right after the tap that opens it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The user's followed companies, as the server keeps them. */
	private static String myCompanies() throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		// Type "1" asks for followed companies with no category or state filter. The raw response
		// string is returned, and callers only search it with contains.
		return Host.post(API + "MyBrand", "{\"userid\":\"" + user.getId() + "\",\"logintoken\":\"" + user.getToken()
				+ "\",\"type\":\"1\",\"category\":\"\",\"state\":\"\"}");
	}
}
