/*
 * Robolectric tests for the login, registration, agreement and password-reset screens. Helpers
 * supply a phone that is registered but logged out, open the login screen, click a view and return
 * the toast it caused, and fetch an issued SMS code straight from the server so a test can type
 * it. Successful flows run between Host.plainOffline and Host.online, with online restored in
 * finally. Failure tests replace every reply with Host.answerAll, then check that the message
 * shows, the latest dialog is closed, and the screen can still be used or left.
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
import android.widget.TextView;

import cn.lanrorel.zkb.activity.login.FindpwdActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.login.RegistActivity;
import cn.lanrorel.zkb.activity.login.UserAgreement;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.utils.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, third-party log in, register with the SMS code, the user agreement, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/**
	 * Base for the user endpoints; AccountMyAccountTest also posts logins to it.
	 */
	static final String API = "https://app.loginservice.example/api/AppUserApi/";

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** A registered phone (password "abc123") with nobody logged in. */
	static String registered() throws Exception {
		String phone = Host.login();
		// Clears only the app's session, so the account stays on the server while the login screen
		// starts with nobody logged in.
		UserUtils.cleanUser(MyApplication.getApplication());
		return phone;
	}

	static Activity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Clicks the view and returns the next toast that shows. */
	static String toast(Activity a, int id) throws Exception {
		// Counting toasts first means an older toast with the same text cannot end the wait; the
		// text returned is the newest one once the count has grown.
		final int before = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		Host.until(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	static String code(String phone, String type) throws Exception {
		// Tests pass type "0" on the registration screen and "1" on the reset screen.
		return new JSONObject(Host.post(API + "Regsms", "{\"mobile\":\"" + phone + "\",\"type\":\"" + type + "\"}"))
				.getString("code");
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		String phone = registered();
		Activity a = login();
		Host.type(a, R.id.et_phone, phone);
		Host.type(a, R.id.et_password, "abc123");
		assertEquals("登录成功", toast(a, R.id.bt_login));
		assertTrue(a.isFinishing());
		// The same result code 1 is expected from the third-party and registration logins below.
		assertEquals(1, shadowOf(a).getResultCode());
		User user = MyApplication.getApplication().getCurrentUser();
		// The default name is "用户" plus the phone from index 7; for an 11-character phone that is
		// its last four characters.
		assertEquals("用户" + phone.substring(7), user.getUserName());
		// Comparing with the saved "user" object checks that the login was persisted as well as
		// held in memory.
		assertEquals(user.getToken(), ((User) SharedPreferencesUtils.getObject(a, "user")).getToken());
	}

	@Test
	public void logInChecksFieldsAndPassword() throws Exception {
		String phone = registered();
		Activity a = login();
		// performClick runs the click handler even on a disabled button, so the empty-field
		// message still shows.
		assertFalse(a.findViewById(R.id.bt_login).isEnabled());
		assertEquals("用户名或密码不能为空", toast(a, R.id.bt_login));
		Host.type(a, R.id.et_phone, phone);
		Host.type(a, R.id.et_password, "abc 123");
		assertTrue(a.findViewById(R.id.bt_login).isEnabled());
		assertEquals("密码不能包含空格", toast(a, R.id.bt_login));
		// A 7-digit number fails the phone check even with a valid password.
		Host.type(a, R.id.et_phone, "1234567");
		Host.type(a, R.id.et_password, "abc123");
		assertEquals("请输入正确的手机号", toast(a, R.id.bt_login));
		Host.type(a, R.id.et_phone, phone);
		Host.type(a, R.id.et_password, "abc124");
		assertEquals("密码错误", toast(a, R.id.bt_login));
		assertFalse(a.isFinishing());
		assertNull(MyApplication.getApplication().getCurrentUser());
	}

	@Test
	public void logInWithThirdPartyAccount() throws Exception {
		UserUtils.cleanUser(MyApplication.getApplication());
		Activity a = login();
		// No fields are typed; the third-party button logs in on its own.
		assertEquals("登录成功", toast(a, R.id.login_sina));
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("standin SinaWeibo", MyApplication.getApplication().getCurrentUser().getUserName());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		Activity login = login();
		login.findViewById(R.id.btn_right).performClick();
		// Built from the intent the login screen started, so the registration screen gets the same
		// extras.
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		Host.plainOffline();
		try {
			Activity a = c.get();
			String phone = Host.newPhone();
			Host.type(a, R.id.et_phone, phone);
			assertEquals("验证码已发送！", toast(a, R.id.bt_getcode));
			Host.type(a, R.id.et_pwd, "abc123");
			// A made-up code must be refused before the real one is fetched and typed.
			Host.type(a, R.id.et_authcode, "12345");
			assertEquals("验证码错误！", toast(a, R.id.bt_regist));
			Host.type(a, R.id.et_authcode, code(phone, "0"));
			assertEquals("注册成功,已为您自动登录！", toast(a, R.id.bt_regist));
			assertTrue(a.isFinishing());
			// Registering also finishes the login screen that opened it.
			assertTrue(login.isFinishing());
			assertEquals(1, shadowOf(login).getResultCode());
			User user = MyApplication.getApplication().getCurrentUser();
			assertEquals("用户" + phone.substring(7), user.getUserName());
			JSONObject again = new JSONObject(Host.post(API + "LoginPost",
					"{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}"));
			// A fresh login with the same phone and password must return the same user id, so the
			// account exists on the server.
			assertEquals(user.getId(), again.getJSONObject("Table").getString("Id"));
		} finally {
			Host.online();
			// Destroyed after online is restored, even when an assertion fails.
			c.destroy();
		}
	}

	@Test
	public void readUserAgreement() throws Exception {
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class).setup();
		c.get().findViewById(R.id.tv_useragreement).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UserAgreement.class.getName(), next.getComponent().getClassName());
		Activity a = Host.open(next);
		assertTrue(((TextView) a.findViewById(R.id.txt_title)).getText().toString().endsWith("用户注册协议"));
		String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
		assertEquals("file:///android_asset/UserAgreement.html", url);
		// open throws an IOException when the asset is missing, so this checks that the page is
		// packaged; the stream is closed at once.
		a.getAssets().open(url.substring("file:///android_asset/".length())).close();
		// The left title button closes the agreement.
		a.findViewById(R.id.imgbtn_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		String phone = registered();
		Activity login = login();
		login.findViewById(R.id.tv_findpwd).performClick();
		ActivityController<FindpwdActivity> c = Robolectric.buildActivity(FindpwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		Host.plainOffline();
		try {
			Activity a = c.get();
			Host.type(a, R.id.et_phone, phone);
			assertEquals("验证码已发送！", toast(a, R.id.bt_getcode));
			Host.type(a, R.id.et_authcode, code(phone, "1"));
			Host.type(a, R.id.et_password, "newpw9");
			assertEquals("找回密码成功，请使用新密码登录", toast(a, R.id.bt_complete));
			assertTrue(a.isFinishing());
		} finally {
			Host.online();
			c.destroy();
		}
		// The login screen opened at the start is reused and must accept the new password.
		Host.type(login, R.id.et_phone, phone);
		Host.type(login, R.id.et_password, "newpw9");
		assertEquals("登录成功", toast(login, R.id.bt_login));
		assertEquals(1, shadowOf(login).getResultCode());
	}

	/**
	 * An HTML error page that cannot be parsed as JSON.
	 */
	static final String PAGE = "<html><body>502 Bad Gateway</body></html>";

	/**
	 * Log in, with the phone or a third-party account, answered with a page that is not JSON or
	 * with a status the screen does not know: the wait ends with a message and the screen can be left.
	 */
	@Test
	public void logInAnsweredUnreadablyEndsTheWait() throws Exception {
		String phone = registered();
		// Runs once with the page, where the screen shows its own network message, and once with a
		// status it does not handle, where it shows the reply's msg.
		for (String reply : new String[] { PAGE, "{\"status\":\"2\",\"msg\":\"系统维护中\"}" }) {
			String expected = reply.equals(PAGE) ? "访问网络失败" : "系统维护中";
			Activity a = login();
			Host.type(a, R.id.et_phone, phone);
			Host.type(a, R.id.et_password, "abc123");
			Host.answerAll(reply);
			try {
				assertEquals(expected, toast(a, R.id.bt_login));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// The third-party login must end the same way as the phone login.
				assertEquals(expected, toast(a, R.id.login_qq));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				// shadow_view must be gone after the attempt.
				assertEquals(View.GONE, a.findViewById(R.id.shadow_view).getVisibility());
				// Back must still close the screen, so nothing is left blocking it.
				a.onBackPressed();
				assertTrue(a.isFinishing());
			} finally {
				Host.online();
			}
		}
		// Neither reply logged anybody in.
		assertNull(MyApplication.getApplication().getCurrentUser());
	}

	/** Asking for a reset code and registering, answered with a page that is not JSON: the wait ends. */
	@Test
	public void codeAndRegisterAnsweredUnreadablyEndTheWait() throws Exception {
		String phone = registered();
		Activity reset = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		Host.type(reset, R.id.et_phone, phone);
		Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String other = Host.newPhone();
		Host.type(regist, R.id.et_phone, other);
		// The real code is fetched before answerAll, while replies are still normal.
		assertEquals("验证码已发送！", toast(regist, R.id.bt_getcode));
		Host.type(regist, R.id.et_authcode, code(other, "0"));
		Host.type(regist, R.id.et_pwd, "abc123");
		Host.answerAll(PAGE);
		try {
			// The reset and registration screens show different texts for the same unreadable
			// page.
			assertEquals("网络访问失败", toast(reset, R.id.bt_getcode));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络超时", toast(regist, R.id.bt_regist));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Registration stays open after the failure.
			assertFalse(regist.isFinishing());
		} finally {
			Host.online();
		}
	}
}
