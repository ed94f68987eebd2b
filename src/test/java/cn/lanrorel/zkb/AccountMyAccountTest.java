/*
 * Robolectric tests for the account screen and its nickname and password screens. logIn posts a
 * login straight to the server and returns only the status string. Tests use it to check which
 * password works and to make the app's token stale by logging in a second time. The nickname
 * screen's result intent is passed to the account screen with receiveResult. The stale-token tests
 * check that a renewed login lets the change go through and that a cancelled login closes both
 * screens.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.ChangeNameActivity;
import cn.lanrorel.zkb.activity.personal.ChangePasswordActivity;
import cn.lanrorel.zkb.activity.personal.MyAccountActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.GsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My account: the user shown, change nickname, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountMyAccountTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	static Activity account() {
		return Robolectric.buildActivity(MyAccountActivity.class).setup().get();
	}

	static String name(Activity account) {
		return ((TextView) account.findViewById(R.id.tv_name)).getText().toString();
	}

	static String logIn(String phone, String pwd) throws Exception {
		// Only status is read; the rest of the reply is dropped.
		return new JSONObject(Host.post(AccountLoginTest.API + "LoginPost",
				"{\"loginId\":\"" + phone + "\",\"Password\":\"" + pwd + "\"}")).getString("status");
	}

	@Test
	public void myAccountShowsTheUser() throws Exception {
		String phone = Host.login();
		Activity a = account();
		assertTrue(Host.texts(a).contains("我的账户"));
		// Same default name rule as at registration: "用户" plus the phone from index 7.
		assertEquals("用户" + phone.substring(7), name(a));
	}

	@Test
	public void changeNickname() throws Exception {
		String phone = Host.login();
		Activity account = account();
		account.findViewById(R.id.rl_name).performClick();
		Intent started = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(ChangeNameActivity.class.getName(), started.getComponent().getClassName());
		Activity a = Host.open(started);
		// The field starts with the current name.
		assertEquals(name(account), ((TextView) a.findViewById(R.id.et_newname)).getText().toString());
		Host.type(a, R.id.et_newname, "");
		assertEquals("昵称长度应该在1-15个字符之间！", AccountLoginTest.toast(a, R.id.btn_right));
		// '*' is outside the allowed characters, while '_' is allowed, as the later name 新名字_1
		// shows.
		Host.type(a, R.id.et_newname, "新名字*");
		assertEquals("昵称只能由中英文、数字、“_”、“-”组成", AccountLoginTest.toast(a, R.id.btn_right));
		Host.type(a, R.id.et_newname, name(account));
		assertEquals("新昵称与原昵称相同，无需修改！", AccountLoginTest.toast(a, R.id.btn_right));
		Host.plainOffline();
		try {
			Host.type(a, R.id.et_newname, "新名字_1");
			assertEquals("修改成功", AccountLoginTest.toast(a, R.id.btn_right));
		} finally {
			Host.online();
		}
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		// Passing the child's result intent lets the account screen show the new name at once.
		shadowOf(account).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("新名字_1", name(account));
		assertEquals("新名字_1", MyApplication.getApplication().getCurrentUser().getUserName());
		JSONObject again = new JSONObject(Host.post(AccountLoginTest.API + "LoginPost",
				"{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}"));
		// The server must hold the new name too.
		assertEquals("新名字_1", again.getJSONObject("Table").getString("UserName"));
	}

	@Test
	public void staleTokenOnChangeNameThenLogInAgain() throws Exception {
		String phone = Host.login();
		Activity account = account();
		account.findViewById(R.id.rl_name).performClick();
		Intent started = shadowOf(account).getNextStartedActivityForResult().intent;
		Activity a = Host.open(started);
		// This login makes the change screen's token stale; its reply is kept so the app can be
		// given the new user.
		String reply = Host.post(AccountLoginTest.API + "LoginPost",
				"{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		Host.type(a, R.id.et_newname, "再来一次");
		assertEquals("登录信息已失效，请重新登录", AccountLoginTest.toast(a, R.id.btn_right));
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		// Logged in again, as LoginActivity does, the screen sends the new token.
		MyApplication.getApplication().setUser(GsonUtils.changeGsonToBean(
				new JSONObject(reply).getJSONObject("Table").toString(), User.class));
		shadowOf(a).receiveResult(login, 1, null);
		// The second click sends the renewed token and succeeds.
		assertEquals("修改成功", AccountLoginTest.toast(a, R.id.btn_right));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = Host.login();
		Activity account = account();
		account.findViewById(R.id.rl_password).performClick();
		Activity a = Host.follow(account);
		assertTrue(a instanceof ChangePasswordActivity);
		assertEquals("原始密码不能为空", AccountLoginTest.toast(a, R.id.btn_right));
		Host.type(a, R.id.et_password, "abc123");
		Host.type(a, R.id.et_newpwd, "new12");
		// 'new12' has 5 characters, below the minimum of 6.
		assertEquals("新密码长度只能在6-16位之间！", AccountLoginTest.toast(a, R.id.btn_right));
		Host.type(a, R.id.et_newpwd, "new12_3");
		// 'new12_3' has a valid length, but '_' counts as special here, unlike in nicknames.
		assertEquals("密码不能包含特殊字符", AccountLoginTest.toast(a, R.id.btn_right));
		Host.type(a, R.id.et_password, "abc124");
		Host.type(a, R.id.et_newpwd, "new123");
		// With a valid new password, a wrong old one is refused and the screen stays open.
		assertEquals("原密码错误", AccountLoginTest.toast(a, R.id.btn_right));
		assertFalse(a.isFinishing());
		Host.plainOffline();
		try {
			Host.type(a, R.id.et_password, "abc123");
			assertEquals("修改成功", AccountLoginTest.toast(a, R.id.btn_right));
		} finally {
			Host.online();
		}
		assertTrue(a.isFinishing());
		// Both passwords are tried against the server after the change.
		assertEquals("1", logIn(phone, "abc123"));
		assertEquals("0", logIn(phone, "new123"));
	}

	@Test
	public void staleTokenOnChangePasswordAsksToLogInAgain() throws Exception {
		String phone = Host.login();
		Activity account = account();
		account.findViewById(R.id.rl_password).performClick();
		Activity a = Host.follow(account);
		// Checking the status makes sure the login that stales the token really happened.
		assertEquals("0", logIn(phone, "abc123"));
		Host.type(a, R.id.et_password, "abc123");
		Host.type(a, R.id.et_newpwd, "new123");
		assertEquals("登录信息已失效，请重新登录", AccountLoginTest.toast(a, R.id.btn_right));
		// The refused token also clears the current user.
		assertNull(MyApplication.getApplication().getCurrentUser());
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The screen waits for the log in; cancelling it closes this screen and my account.
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
		assertTrue(account.isFinishing());
	}

	/** Changing the nickname or the password, answered with a page that is not JSON: the wait ends with a message. */
	@Test
	public void changesAnsweredUnreadablyEndTheWait() throws Exception {
		Host.login();
		// Both screens are opened directly and filled in before answerAll, so only their save
		// requests get the page.
		Activity name = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		Host.type(name, R.id.et_newname, "新名字_2");
		Activity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		Host.type(password, R.id.et_password, "abc123");
		Host.type(password, R.id.et_newpwd, "new123");
		Host.answerAll(AccountLoginTest.PAGE);
		try {
			for (Activity a : new Activity[] { name, password }) {
				// Both saves show the same timeout text for the page, close the dialog and stay
				// open.
				assertEquals("网络超时", AccountLoginTest.toast(a, R.id.btn_right));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertFalse(a.isFinishing());
			}
		} finally {
			Host.online();
		}
	}
}
