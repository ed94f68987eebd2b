/*
 * Robolectric tests that drive the address list and its add and edit screens, then check the
 * server's copy through stored(). Each test logs in with Host.login, may seed addresses with add,
 * opens the list with open, and compares rows as lists of the texts they show. Saves made from a
 * screen run between Host.plainOffline and Host.online, with online restored in finally so a
 * failed assertion cannot leave that mode set for the next test. Results from child screens are
 * passed back by hand with receiveResult, and the list's reaction is then awaited with Host.until.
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
import android.widget.TextView;

import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.AddAddressActivity;
import cn.lanrorel.zkb.activity.personal.AddressMangerActivity;
import cn.lanrorel.zkb.activity.personal.EditAddressActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Addresses: list, add, edit, delete, set default; a stale token sends the user to log in again. */
@RunWith(RobolectricTestRunner.class)
public class AccountAddressTest {

	static final String API = "http://app.shop.example/api/AddressApi/";

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/**
	 * Reads the current user at call time, so it follows any later login; with nobody logged in, u
	 * is null and this throws a NullPointerException.
	 */
	static String auth() {
		User u = MyApplication.getApplication().getCurrentUser();
		return "\"uid\":\"" + u.getId() + "\",\"logintoken\":\"" + u.getToken() + "\"";
	}

	/** Adds an address at the stand-in for the logged-in user. */
	static void add(String person, String city, String detail) throws Exception {
		// Mobile is the same fixed number that row() expects; Phone and Zipcode are sent empty.
		Host.post(API + "AddAddressPost", "{" + auth() + ",\"Person\":\"" + person + "\",\"Mobile\":\"13800000000\","
				+ "\"Phone\":\"\",\"Zipcode\":\"\",\"City\":\"" + city + "\",\"Daddress\":\"" + detail + "\"}");
	}

	/** The addresses as the stand-in keeps them now. */
	static JSONObject stored() throws Exception {
		return new JSONObject(Host.post(API + "AddressPost", "{" + auth() + "}"));
	}

	static Activity open() throws Exception {
		// setup() takes the activity through to resumed, and the wait ends once rl_loading is no
		// longer visible, so callers see whichever panel replaced it.
		final Activity a = Robolectric.buildActivity(AddressMangerActivity.class).setup().get();
		Host.until(() -> !shown(a, R.id.rl_loading));
		return a;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static ListView list(Activity a) {
		// lv_address is the refresh wrapper; the rows live in its inner ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_address)).getRefreshableView();
	}

	/** The rows that the list shows (footer left out), each as the texts it shows. */
	static List<List<String>> rows(Activity a) throws Exception {
		ListView lv = list(a);
		Host.settle(100);
		List<List<String>> out = new ArrayList<List<String>>();
		// Only attached children are read, so rows scrolled off screen are missing from the
		// result.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (row.findViewById(R.id.tv_name) != null) {
				out.add(Host.texts(row));
			}
		}
		return out;
	}

	static void clickRow(Activity a, int pos, int id) {
		// pos is a child index, not an adapter position; the two agree while the list is at its
		// top.
		list(a).getChildAt(pos).findViewById(id).performClick();
	}

	static List<String> row(String person, String address, String dft) {
		// First four texts of a row: the name, the fixed mobile, the address after its label, and
		// the default marker.
		return Arrays.asList(person, "13800000000", "地址：" + address, dft);
	}

	/** Logs in on the log-in screen that the activity started and hands the result back to it. */
	static void logInAgain(Activity from, Intent started, String phone) throws Exception {
		Activity login = Host.open(started);
		Host.type(login, R.id.et_phone, phone);
		Host.type(login, R.id.et_password, "abc123");
		assertEquals("登录成功", AccountLoginTest.toast(login, R.id.bt_login));
		// The login screen's result code is forwarded with no data intent.
		shadowOf(from).receiveResult(started, shadowOf(login).getResultCode(), null);
	}

	@Test
	public void addAnAddressFromTheEmptyList() throws Exception {
		Host.login();
		Activity a = open();
		// With no addresses the empty panel shows, and its button opens the add screen for a
		// result.
		assertTrue(shown(a, R.id.rl_null));
		assertTrue(Host.texts(a).containsAll(Arrays.asList("您还没有收货地址", "新建地址")));
		a.findViewById(R.id.bt_null).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddAddressActivity.class.getName(), started.getComponent().getClassName());
		Activity add = Host.open(started);
		Host.type(add, R.id.et_name, "张三");
		Host.type(add, R.id.et_mobile, "13800000000");
		Host.type(add, R.id.et_szdq, "北京市海淀区");
		Host.type(add, R.id.et_detailaddr, "中关村1号");
		Host.plainOffline();
		try {
			assertEquals("添加成功", AccountLoginTest.toast(add, R.id.btn_right));
		} finally {
			Host.online();
		}
		// The add screen ends with code 2, and the new row is awaited only after that code is
		// handed to the list.
		assertEquals(2, shadowOf(add).getResultCode());
		shadowOf(a).receiveResult(started, 2, null);
		Host.until(() -> rows(a).size() == 1);
		assertTrue(shown(a, R.id.rl_content));
		// The first address shows as the default even though the form set no default.
		assertEquals(row("张三", "北京市海淀区中关村1号", "默认地址"), rows(a).get(0).subList(0, 4));
	}

	@Test
	public void listShowsAddressesAndSetsTheDefault() throws Exception {
		Host.login();
		add("张三", "北京市", "一号");
		add("李四", "上海市", "二号");
		Host.plainOffline();
		try {
			Activity a = open();
			assertEquals(row("张三", "北京市一号", "默认地址"), rows(a).get(0).subList(0, 4));
			assertEquals(row("李四", "上海市二号", "设为默认地址"), rows(a).get(1).subList(0, 4));
			// Child 1 is the second address; making it the default puts it first and the old
			// default second.
			clickRow(a, 1, R.id.ll_isDefault);
			Host.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(row("李四", "上海市二号", "默认地址"), rows(a).get(0).subList(0, 4));
			assertEquals(row("张三", "北京市一号", "设为默认地址"), rows(a).get(1).subList(0, 4));
		} finally {
			Host.online();
		}
		// The stored order and Dft values must match the swapped display.
		JSONArray table = stored().getJSONArray("Table");
		assertEquals("0", table.getJSONObject(0).getString("Dft"));
		assertEquals("1", table.getJSONObject(1).getString("Dft"));
	}

	@Test
	public void editAnAddress() throws Exception {
		Host.login();
		add("张三", "北京市", "一号");
		Activity a = open();
		clickRow(a, 0, R.id.ll_edit);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EditAddressActivity.class.getName(), started.getComponent().getClassName());
		Activity edit = Host.open(started);
		// The edit screen arrives filled in from the row it was opened from.
		assertEquals("张三", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
		assertEquals("一号", ((TextView) edit.findViewById(R.id.et_detailaddr)).getText().toString());
		Host.type(edit, R.id.et_name, "王五");
		Host.type(edit, R.id.et_detailaddr, "三号");
		Host.plainOffline();
		try {
			assertEquals("修改成功", AccountLoginTest.toast(edit, R.id.btn_right));
		} finally {
			Host.online();
		}
		assertEquals(1, shadowOf(edit).getResultCode());
		shadowOf(a).receiveResult(started, 1, shadowOf(edit).getResultIntent());
		// This is checked with no Host.until, so the row must change as the result is delivered;
		// the city stays the same and only the detail changes.
		assertEquals(row("王五", "北京市三号", "默认地址"), rows(a).get(0).subList(0, 4));
		JSONObject saved = stored().getJSONArray("Table").getJSONObject(0);
		assertEquals("王五", saved.getString("Person"));
		assertEquals("三号", saved.getString("Daddress"));
	}

	@Test
	public void deleteAddresses() throws Exception {
		Host.login();
		add("张三", "北京市", "一号");
		add("李四", "上海市", "二号");
		Activity a = open();
		Host.plainOffline();
		try {
			// Deleting the first row must leave the second address alone, both on screen and on
			// the server.
			clickRow(a, 0, R.id.ll_delete);
			Host.until(() -> rows(a).size() == 1);
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		assertEquals("李四", rows(a).get(0).get(0));
		assertEquals("李四", stored().getJSONArray("Table").getJSONObject(0).getString("Person"));
		// This delete runs outside plainOffline; with no rows left the empty panel shows, and the
		// stored reply is checked by its status instead of its Table.
		clickRow(a, 0, R.id.ll_delete);
		Host.until(() -> shown(a, R.id.rl_null));
		assertEquals("3", stored().getString("status"));
	}

	@Test
	public void staleTokenSendsTheUserToLogInAgain() throws Exception {
		String phone = Host.login();
		add("张三", "北京市", "一号");
		// Another log in of the same user makes the token the app keeps stale.
		AccountMyAccountTest.logIn(phone, "abc123");
		Activity a = Robolectric.buildActivity(AddressMangerActivity.class).setup().get();
		// The load is refused, so the test waits for the login screen to be started rather than
		// for rl_loading to hide.
		Host.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The refusal also clears the current user.
		assertNull(MyApplication.getApplication().getCurrentUser());
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		logInAgain(a, started, phone);
		// After the new login the list loads again by itself and shows the seeded address.
		Host.until(() -> rows(a).size() == 1);
		assertEquals("张三", rows(a).get(0).get(0));
	}

	/** A login that expired while adding an address: after logging in again and saving, the list reloads with the new login. */
	@Test
	public void addingAfterLoggingInAgainReloadsTheListWithTheNewLogin() throws Exception {
		String phone = Host.login();
		Activity a = open();
		a.findViewById(R.id.bt_null).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity add = Host.open(started);
		// Logging in directly here makes the add screen's token stale before its first save.
		AccountMyAccountTest.logIn(phone, "abc123");
		Host.type(add, R.id.et_name, "张三");
		Host.type(add, R.id.et_mobile, "13800000000");
		Host.type(add, R.id.et_szdq, "北京市");
		Host.type(add, R.id.et_detailaddr, "一号");
		assertEquals("登录信息已失效，请重新登录", AccountLoginTest.toast(add, R.id.btn_right));
		Intent relogin = shadowOf(add).getNextStartedActivityForResult().intent;
		// The login result goes to the add screen, whose next save then uses the new token.
		logInAgain(add, relogin, phone);
		assertEquals("添加成功", AccountLoginTest.toast(add, R.id.btn_right));
		shadowOf(a).receiveResult(started, 2, null);
		Host.until(() -> rows(a).size() == 1);
		// No new login screen is pending on the list, so its reload used the renewed login.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	/**
	 * A first load refused by the server, or answered with a page that is not JSON, shows the
	 * error page; deleting or setting the default answered so ends the wait with a message.
	 */
	@Test
	public void refusedOrUnreadableRepliesEndTheWait() throws Exception {
		Host.login();
		add("张三", "北京市", "一号");
		// Opened while replies are normal, so its row stays on screen for the delete and default
		// clicks later.
		Activity listed = open();
		Host.answerAll("{\"status\":\"1\",\"msg\":\"服务器繁忙\"}");
		try {
			Activity a = open();
			assertTrue(shown(a, R.id.rl_error));
			assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		Host.answerAll(AccountLoginTest.PAGE);
		try {
			assertTrue(shown(open(), R.id.rl_error));
			// Toasts are reset before each click so the wait sees only this click's message; the
			// latest dialog must be closed afterwards.
			for (int id : new int[] { R.id.ll_delete, R.id.ll_isDefault }) {
				ShadowToast.reset();
				clickRow(listed, 0, id);
				Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			Host.online();
		}
		// Neither failed action removed the row.
		assertEquals(1, rows(listed).size());
	}
}
