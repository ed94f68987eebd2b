/*
 * Covers the app's start: splash timing and the first-launch guide, the saved login, bottom tab
 * switching, the customer service button and the update offer on the main screen. Each test resets
 * shared state with Host.start(). The static helpers are reused by the other test classes: main()
 * builds a main screen, next() takes the next intent an activity started, and offer() with owner()
 * finds the update dialog that belongs to one main screen.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.SettingActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomDialogMu2;

import com.appkefu.lib.ui.activity.KFChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Optional;

/** App start: splash and guide, the saved login, the bottom tabs, customer service, the update offer. */
@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void splashOpensGuideOnFirstLaunchAndMainAfter() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		// The pass covers the splash's three seconds, after which the splash finishes and, on a
		// first launch, starts the guide.
		Host.pass(3000);
		assertTrue(welcome.isFinishing());
		Activity guide = Host.follow(welcome);
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// The start button is checked on the last guide page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		View start = guide.findViewById(R.id.bt_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());

		// The guide was completed earlier in this same test, so a second splash goes straight to
		// the main screen.
		Activity again = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		Host.pass(3000);
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void savedLoginIsRestoredWhenMainOpens() throws Exception {
		Host.login();
		User saved = (User) SharedPreferencesUtils.getObject(MyApplication.getApplication(), "user");
		// A new start: the user is only in the saved preferences.
		MyApplication.getApplication().setUser(null);
		MainActivity main = main();
		assertNotNull(MyApplication.getApplication().getCurrentUser());
		main.findViewById(R.id.rb_personal).performClick();
		Host.pass(0);
		View personal = main.getSupportFragmentManager().findFragmentByTag("personalFragment").getView();
		assertEquals(saved.getUserName(), ((TextView) personal.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void bottomTabsSwitchAndBackTwiceExits() throws Exception {
		MainActivity main = main();
		FragmentManager fm = main.getSupportFragmentManager();
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.pass(0);
		assertTrue(fm.findFragmentByTag("brandSearchFragment").isVisible());
		assertTrue(fm.findFragmentByTag("homeFragment").isHidden());
		main.findViewById(R.id.rb_personal).performClick();
		Host.pass(0);
		assertTrue(fm.findFragmentByTag("personalFragment").isVisible());
		assertTrue(fm.findFragmentByTag("brandSearchFragment").isHidden());
		main.findViewById(R.id.rb_home).performClick();
		Host.pass(0);
		assertTrue(fm.findFragmentByTag("homeFragment").isVisible());
		assertTrue(fm.findFragmentByTag("personalFragment").isHidden());

		// The first back press only shows a toast; the second one finishes the screen.
		main.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void customServiceAsksToLogInElseOpensTheChat() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rb_personal).performClick();
		// While logged out, clicking the field rb_custom_service shows a toast and starts the
		// login without changing the checked tab.
		main.rb_custom_service.performClick();
		Host.pass(0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		// The tab shown before stays checked.
		assertEquals(R.id.rb_personal, main.main_radio.getCheckedRadioButtonId());

		Host.login();
		main.rb_custom_service.performClick();
		// Once logged in, the service screen finishes itself as soon as it has started the chat
		// screen.
		Activity service = Host.follow(main);
		assertEquals(CustomServiceActivity.class, service.getClass());
		assertTrue(service.isFinishing());
		Activity chat = Host.follow(service);
		assertEquals(KFChatActivity.class, chat.getClass());
		assertTrue(Host.texts(chat).contains("示例客服"));
	}

	/**
	 * The main screen offers the newer version, keeps the APK in the app's own folder, and its
	 * install refuses an APK not signed as this app.
	 */
	@Test
	public void mainOffersUpdateDownloadsAndRefusesForeignApk() throws Exception {
		// The server's current version is fetched first, so the message and the APK name can be
		// checked against it.
		JSONObject latest = new JSONObject(Host.post("http://app.brandvault.example/api/VersionApi/VersionPost",
				"{\"version\":\"0\",\"system\":\"android\"}"));
		final MainActivity main;
		// Online is restored in finally, so a failed wait leaves neither later steps nor later
		// tests offline.
		Host.plainOffline();
		try {
			main = main();
			// this screen's offer (a reply to an earlier test's screen may still arrive, before or after it)
			Host.until(() -> offer(main).isPresent());
		} finally {
			Host.online();
		}
		final CustomDialogMu2 dialog = (CustomDialogMu2) offer(main).get();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本, 当前版本V2.2.0, 新版本V" + latest.getString("version") + ", 是否立即更新？",
				dialog.getMsgTextView().getText().toString());
		assertTrue(MyApplication.getApplication().isUpdate());

		// The first press downloads, and the wait ends when the button shows the install label.
		dialog.getSureTextView().performClick();
		Host.until(() -> "立即安装".equals(dialog.getSureTextView().getText().toString()));
		// The APK is named after the server version and kept in the app's files folder; nothing is
		// written to external storage.
		File apk = new File(main.getFilesDir(), "zhikubao_" + latest.getString("version") + ".apk");
		assertTrue(apk.length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), apk.getName()).exists());
		assertTrue(dialog.getMsgTextView().getText().toString().startsWith("当前下载进度："));

		// The second press installs, but this APK is not signed as the app, so the dialog closes,
		// the file is deleted and no activity starts.
		dialog.getSureTextView().performClick();
		assertFalse(dialog.isShowing());
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Settings marks the newer version.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_version).getVisibility());
	}

	static MainActivity main() {
		// The empty intent is given to setup(), which takes the screen through create, start and
		// resume.
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	/** The update offer shown for the given main screen, if any. */
	static Optional<Dialog> offer(MainActivity main) {
		// Other main screens may also show an update dialog, so only one whose owner is this
		// screen counts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialogMu2 && owner(d) == main).findFirst();
	}

	/** The activity that a dialog was made for. */
	static Context owner(Dialog dialog) {
		Context context = dialog.getContext();
		// The dialog's context may wrap the activity in several ContextWrappers. Unwrapping stops
		// at the first Activity, or else returns the innermost context, which never equals a main
		// screen.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	static Intent next(Activity activity) {
		// Takes and removes the oldest intent the activity started, or returns null when none is
		// left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Leaving the splash screen before its three seconds: nothing opens after, the guide stays unseen. */
	@Test
	public void splashLeftEarlyOpensNothing() throws Exception {
		ActivityController<WelcomeActvity> c = Robolectric.buildActivity(WelcomeActvity.class).setup();
		Host.pass(1000);
		// Back is pressed one second in and the splash is torn down; the rest of the time then
		// passes to prove that the delayed start never fires.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		Host.pass(3000);
		assertNull(next(c.get()));
		assertFalse(SharedPreferencesUtils.getBoolean(c.get(), "is_first", false));
	}

	/** The profile tab's view made again (as after the activity is recreated) starts no new request threads. */
	@Test
	public void profileViewMadeAgainStartsNoNewRequestThreads() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rb_personal).performClick();
		Host.pass(0);
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment personal = fm.findFragmentByTag("personalFragment");
		// Each detach and attach remakes the profile view, and executePendingTransactions runs
		// every commit at once so each view really is torn down. Three rounds must leave the
		// request thread count unchanged.
		long before = Host.volleyThreads();
		for (int i = 0; i < 3; i++) {
			fm.beginTransaction().detach(personal).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(personal).commit();
			fm.executePendingTransactions();
		}
		assertNotNull(personal.getView());
		assertEquals(before, Host.volleyThreads());
	}
}
