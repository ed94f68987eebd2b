/*
 * Tests for MyAttentionActivity, opened from the personal tab of the main screen, which holds two
 * lists on one screen. One list shows followed trademarks (lv_mybrand_single), the other followed
 * companies (lv_mybrand_business), reached by tapping tv_business. Follows are created at the
 * server with follow() before the screen opens, and myList reads the server's list back after
 * unfollowing. The helpers take a list id because both lists share the screen. rows returns an
 * empty list while a list is hidden, so the waits also cover switching tabs. stale() logs the same
 * phone in again so that the app's token is refused from then on.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.MyBusinessDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.MyAttentionActivity;
import cn.lanrorel.zkb.activity.search.BrandDetailActivity;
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

/** My followed trademarks and companies (MyAttentionActivity, from the personal tab). */
@RunWith(RobolectricTestRunner.class)
public class SearchMyAttentionTest {

	/**
	 * Base for the BindBrandPost and MyBrand endpoints that follow() and myList() call directly.
	 */
	private static final String API = "http://app.service.example/api/BrandApi/";

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void followedTrademarksFilteredThenOneOpenedAndUnfollowed() throws Exception {
		Host.login();
		// Three trademarks are followed at the server before the screen opens, so its first load
		// returns them.
		follow("0", "5001", "5003", "5023");
		final Activity attention = openAttention();
		assertEquals("我的关注", ((TextView) attention.findViewById(R.id.txt_title)).getText().toString());
		Host.until(() -> rows(attention, R.id.lv_mybrand_single, R.id.tv_name).size() == 3);
		assertEquals(Arrays.asList("星辰", "星河", "明月"), rows(attention, R.id.lv_mybrand_single, R.id.tv_name));

		// Category row 9 leaves two of the three trademarks.
		pick(attention.findViewById(R.id.tv_category), 9);
		Host.until(() -> rows(attention, R.id.lv_mybrand_single, R.id.tv_name).size() == 2);
		// State row 2 applies on top of the category, leaving only 星河.
		pick(attention.findViewById(R.id.tv_state), 2);
		Host.until(() -> rows(attention, R.id.lv_mybrand_single, R.id.tv_name).size() == 1);
		assertEquals(Arrays.asList("星河"), rows(attention, R.id.lv_mybrand_single, R.id.tv_name));

		// Tapping the remaining row opens its trademark detail screen.
		final Activity detail = tapRow(attention, R.id.lv_mybrand_single, 0);
		assertTrue(detail instanceof BrandDetailActivity);
		// The trademark is followed, so the detail screen's right-hand button offers to unfollow
		// it.
		assertEquals("取消关注", ((TextView) detail.findViewById(R.id.btn_right)).getText().toString());
		detail.findViewById(R.id.btn_right).performClick();
		// After a successful unfollow the detail screen finishes itself.
		Host.until(() -> detail.isFinishing());
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		// The detail screen's result code and intent are handed to the attention screen by hand,
		// and that result is what removes the row there.
		shadowOf(attention).receiveResult(new Intent(attention, BrandDetailActivity.class),
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// the last row gone: the empty page
		assertTrue(attention.findViewById(R.id.rl_mybrand_no).isShown());
		// The id is searched with its quotes so that it cannot match inside a longer value of the
		// response.
		assertFalse(myList("0").contains("\"5003\""));
	}

	@Test
	public void followedCompaniesOpenedAndUnfollowed() throws Exception {
		Host.login();
		// Two companies are followed, for the companies list below.
		follow("1", "C1004", "C1006");
		final Activity attention = openAttention();
		Host.plainOffline();
		try {
			// Switches to the companies list, which loads on this tap.
			attention.findViewById(R.id.tv_business).performClick();
			Host.until(() -> rows(attention, R.id.lv_mybrand_business, R.id.tv_name).size() == 2);
			assertEquals(Arrays.asList("北京龙腾餐饮管理有限公司", "广州明月化妆品有限公司"), rows(attention, R.id.lv_mybrand_business, R.id.tv_name));
			// The companies list shows each count with the 枚 suffix.
			assertEquals(Arrays.asList("4枚", "4枚"), rows(attention, R.id.lv_mybrand_business, R.id.tv_number));

			// The look button starts MyBusinessDetailActivity with the row's company id as the
			// "trademarkID" extra.
			row(attention, R.id.lv_mybrand_business, 0).findViewById(R.id.ll_look).performClick();
			Intent look = shadowOf(attention).getNextStartedActivity();
			assertEquals(MyBusinessDetailActivity.class.getName(), look.getComponent().getClassName());
			assertEquals("C1004", look.getStringExtra("trademarkID"));

			// The cancel button unfollows at the server, then drops the row from the list.
			row(attention, R.id.lv_mybrand_business, 0).findViewById(R.id.ll_cancel).performClick();
			Host.until(() -> rows(attention, R.id.lv_mybrand_business, R.id.tv_name).size() == 1);
			assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
			assertEquals(Arrays.asList("广州明月化妆品有限公司"), rows(attention, R.id.lv_mybrand_business, R.id.tv_name));
			// After the first row is removed, index 0 is the remaining company.
			row(attention, R.id.lv_mybrand_business, 0).findViewById(R.id.ll_cancel).performClick();
			// The last company gone, the companies page shows its rl_null empty panel. The
			// trademark page uses rl_mybrand_no instead.
			Host.until(() -> attention.findViewById(R.id.rl_null).isShown());
		} finally {
			Host.online();
		}
		// "C100" is a prefix of both company ids, so this checks that neither is still followed.
		assertFalse(myList("1").contains("C100"));
	}

	@Test
	public void followedListsEmptyOrWithAStaleLogin() throws Exception {
		// nothing followed: both empty pages
		String phone = Host.login();
		// Nothing is followed yet, so the trademark page shows rl_mybrand_no, and the companies
		// page shows rl_null once tapped.
		final Activity empty = openAttention();
		Host.until(() -> empty.findViewById(R.id.rl_mybrand_no).isShown());
		empty.findViewById(R.id.tv_business).performClick();
		Host.until(() -> empty.findViewById(R.id.rl_null).isShown());

		// trademarks with a stale log-in: the message, the user dropped, the log-in screen;
		// leaving it closes the screen
		stale(phone);
		// The screen opens with a token that stale() has already made out of date, so its first
		// load is refused.
		final Activity single = openAttention();
		Host.until(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		Intent login = shadowOf(single).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(MyApplication.getApplication().getCurrentUser());
		// Result code 0 is RESULT_CANCELED. Leaving the log-in screen without logging in makes the
		// attention screen finish.
		shadowOf(single).receiveResult(login, 0, null);
		assertTrue(single.isFinishing());
	}

	/** From the personal tab of the main screen, as a logged-in user opens it. */
	private static Activity openAttention() throws Exception {
		// A full MainActivity is built each time, so the screen opens the way a user reaches it.
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_personal).performClick();
		// The personal tab's content appears only after the tab is selected, so the test waits for
		// the rl_attention entry.
		Host.until(() -> main.findViewById(R.id.rl_attention) != null);
		main.findViewById(R.id.rl_attention).performClick();
		Activity attention = Host.follow(main);
		// Fails early if the entry opened anything other than MyAttentionActivity.
		assertTrue(attention instanceof MyAttentionActivity);
		return attention;
	}

	/** Follows trademarks (type "0", goodsid) or companies (type "1", trademarkID) at the server. */
	private static void follow(String type, String... ids) throws Exception {
		// Every follow call carries the current user's id and token, so a user must be logged in
		// first.
		User user = MyApplication.getApplication().getCurrentUser();
		for (String id : ids) {
			// Type "0" sends the id under "intregid", any other type under "trademarkID".
			String key = "0".equals(type) ? "intregid" : "trademarkID";
			Host.post(API + "BindBrandPost", "{\"" + key + "\":\"" + id + "\",\"type\":\"" + type + "\",\"state\":\"1031\",\"userid\":\""
					+ user.getId() + "\",\"logintoken\":\"" + user.getToken() + "\"}");
		}
	}

	private static String myList(String type) throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		// Returns the server's raw MyBrand response for the given type with category and state set
		// to "0". Callers only search the text.
		return Host.post(API + "MyBrand", "{\"userid\":\"" + user.getId() + "\",\"logintoken\":\"" + user.getToken()
				+ "\",\"type\":\"" + type + "\",\"catagory\":\"0\",\"state\":\"0\"}");
	}

	/** Logs the phone in again elsewhere, so that the app's token is no longer the latest. */
	private static void stale(String phone) throws Exception {
		// Posting the same phone and password to the log-in service issues a new token, and the
		// app still holds the old one.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
	}

	private static ListView list(Activity activity, int id) {
		// The id selects which of the two PullToRefreshListViews is read, and the inner ListView
		// holds the adapter.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static View row(Activity activity, int id, int position) {
		// A null convertView builds a fresh row, so the text read does not depend on recycled
		// views.
		return list(activity, id).getAdapter().getView(position, null, list(activity, id));
	}

	/** The text of the given view in each shown row of the list. */
	private static List<String> rows(Activity activity, int listId, int id) {
		List<String> out = new ArrayList<String>();
		// A missing adapter or a hidden list yields no rows, so a wait on the other tab's list
		// keeps waiting until that tab shows.
		if (list(activity, listId).getAdapter() == null || !list(activity, listId).isShown()) {
			return out;
		}
		for (int i = 0; i < list(activity, listId).getAdapter().getCount(); i++) {
			out.add(((TextView) row(activity, listId, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static Activity tapRow(Activity activity, int id, int position) {
		// The position doubles as the item id. The activity the tap started is returned.
		list(activity, id).performItemClick(row(activity, id, position), position, position);
		return Host.follow(activity);
	}

	/** Taps the anchor and picks the popup's row at the position. */
	private static void pick(View anchor, int position) {
		anchor.performClick();
		// Reads the latest popup window, so this must follow the tap that opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void followedListsThatFailToLoadCanBePulledAgain() throws Exception {
		Host.login();
		// One trademark and one company are followed, so each list has one row once it loads.
		follow("0", "5001");
		follow("1", "C1004");
		final Activity attention;
		// attention is declared outside the try so the pulls after going back online can use it.
		Host.offline();
		try {
			attention = openAttention();
			// A failed load of the trademark list shows 访问网络失败 but leaves the list visible.
			Host.until(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(attention.findViewById(R.id.lv_mybrand_single).isShown());
			// The toast is cleared so the next wait sees the companies list's own failure, not the
			// earlier toast.
			ShadowToast.reset();
			attention.findViewById(R.id.tv_business).performClick();
			Host.until(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
			// The companies list also stays visible after its failure, so it can still be pulled.
			assertTrue(attention.findViewById(R.id.lv_mybrand_business).isShown());
		} finally {
			Host.online();
		}
		// Pulling the companies list once back online loads its one followed company.
		Host.drag(attention.findViewById(R.id.lv_mybrand_business), 10, 300);
		Host.until(() -> rows(attention, R.id.lv_mybrand_business, R.id.tv_name).size() == 1);
		// Switching back to the trademark tab before pulling its list, which failed earlier.
		attention.findViewById(R.id.tv_single).performClick();
		Host.pass(0);
		Host.drag(attention.findViewById(R.id.lv_mybrand_single), 10, 300);
		// The pulled trademark list now shows its one followed trademark.
		Host.until(() -> rows(attention, R.id.lv_mybrand_single, R.id.tv_name).size() == 1);
	}
}
