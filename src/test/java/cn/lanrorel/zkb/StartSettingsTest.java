/*
 * Drives the settings screen and the screens it opens: cache size and clearing, the push switch,
 * about and new messages, the update check with its download and install, and the feedback form.
 * Where a result depends on the server, the expected value is fetched live. The network is changed
 * through Host or the http.proxyPort property and always restored in a finally block. Toasts and
 * dialogs are read from Robolectric shadows, so tests reset or wait on the latest toast before
 * asserting.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.lanrorel.zkb.activity.personal.SettingActivity;
import cn.lanrorel.zkb.activity.setting.AboutUsActivity;
import cn.lanrorel.zkb.activity.setting.IdeaActivity;
import cn.lanrorel.zkb.activity.setting.MessageSettingActivity;
import cn.lanrorel.zkb.activity.setting.NewMsgActivity;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;
import cn.lanrorel.zkb.view.CustomDialogMu2;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/** Settings: cache, push switch, about us, new messages, the update check and feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

	/**
	 * The tests ask this endpoint directly for the latest version, to compare it with what the
	 * screens show.
	 */
	static final String VERSION_URL = "http://app.update-host.example/api/VersionApi/VersionPost";

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void clearCacheEmptiesTheCacheDir() throws Exception {
		File cache = MyApplication.getApplication().getCacheDir();
		FileOutputStream out = new FileOutputStream(new File(cache, "page.tmp"));
		// 2048 bytes in the cache folder read as 2048 / 1024 = 2.00KB; confirming the clear must
		// delete the file and show 0B.
		out.write(new byte[2048]);
		out.close();
		Activity settings = settings();
		assertEquals("2.00KB", Host.text(settings, R.id.tv_cache));
		settings.findViewById(R.id.rl_clean).performClick();
		CustomDialogMu2 dialog = (CustomDialogMu2) ShadowDialog.getLatestDialog();
		assertEquals("确定删除已保存缓存？", dialog.getMsgTextView().getText().toString());
		dialog.getSureTextView().performClick();
		assertFalse(dialog.isShowing());
		assertFalse(new File(cache, "page.tmp").exists());
		assertEquals("0B", Host.text(settings, R.id.tv_cache));
	}

	@Test
	public void pushSwitchTurnsOffAndOn() throws Exception {
		Activity settings = settings();
		settings.findViewById(R.id.rl_menssage).performClick();
		Activity screen = Host.follow(settings);
		assertEquals(MessageSettingActivity.class, screen.getClass());
		// Resource ids are compared, so on and off are told apart by the drawable each image was
		// made from.
		assertEquals(R.drawable.on, image(screen));
		screen.findViewById(R.id.iv_message).performClick();
		// Turning push off stops it and saves false; a new screen then shows off, and turning it
		// on undoes both.
		assertEquals(R.drawable.off, image(screen));
		assertTrue(JPushInterface.isPushStopped(screen));
		assertFalse(SharedPreferencesUtils.getBoolean(screen, "notefication_message", true));

		Activity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
		assertEquals(R.drawable.off, image(again));
		again.findViewById(R.id.iv_message).performClick();
		assertEquals(R.drawable.on, image(again));
		assertFalse(JPushInterface.isPushStopped(again));
		assertTrue(SharedPreferencesUtils.getBoolean(again, "notefication_message", false));
	}

	@Test
	public void aboutUsAndNewMessagesOpen() throws Exception {
		Activity settings = settings();
		settings.findViewById(R.id.rl_about).performClick();
		Activity about = Host.follow(settings);
		assertEquals(AboutUsActivity.class, about.getClass());
		assertTrue(Host.texts(about).contains("关于我们"));
		assertTrue(Host.texts(about).contains("版本号  2.2.0"));
		settings.findViewById(R.id.rl_newmsg).performClick();
		Activity news = Host.follow(settings);
		assertEquals(NewMsgActivity.class, news.getClass());
		assertTrue(Host.texts(news).contains("新消息"));
	}

	/**
	 * From settings, as from the main screen, the APK is kept in the app's own folder and the
	 * installer gets it only when it is signed as this app.
	 */
	@Test
	public void updateFromSettingsDownloadsAndRefusesForeignApk() throws Exception {
		Activity settings = settings();
		settings.findViewById(R.id.rl_update).performClick();
		final CustomDialogMu2 dialog = updateDialog();
		// The version is fetched after the dialog is shown and is used to build the expected
		// message and APK name.
		String version = new JSONObject(Host.post(VERSION_URL, "{\"version\":\"0\",\"system\":\"android\"}")).getString("version");
		assertEquals("发现新版本, 当前版本V2.2.0, 新版本V" + version + ", 是否立即更新？",
				dialog.getMsgTextView().getText().toString());
		dialog.getSureTextView().performClick();
		Host.until(() -> "立即安装".equals(dialog.getSureTextView().getText().toString()));
		File apk = new File(settings.getFilesDir(), "zhikubao_" + version + ".apk");
		assertTrue(apk.length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), apk.getName()).exists());

		// The second press installs, but this APK is not signed as the app, so it is deleted and
		// no activity starts.
		dialog.getSureTextView().performClick();
		assertFalse(dialog.isShowing());
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());
		assertNull(StartLaunchTest.next(settings));
	}

	/** An installed version as new as the server's: the server's message is shown, no offer. */
	@Test
	public void updateFromSettingsSaysAlreadyNewest() throws Exception {
		JSONObject latest = new JSONObject(Host.post(VERSION_URL, "{\"version\":\"0\",\"system\":\"android\"}"));
		MyApplication app = MyApplication.getApplication();
		// With the installed versionName equal to the server's, neither the version marker nor an
		// offer may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
				latest.getString("version");
		Activity settings = settings();
		assertEquals("版本号  " + latest.getString("version"), Host.text(settings, R.id.tv_version));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_version).getVisibility());
		// The check runs with Host.plainOffline() in force and must still end with the
		// already-newest toast; online is restored in finally.
		Host.plainOffline();
		try {
			settings.findViewById(R.id.rl_update).performClick();
			Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.online();
		}
		// The latest dialog is not the update offer, and it is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogMu2);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Host.login();
		Activity settings = settings();
		settings.findViewById(R.id.rl_idea).performClick();
		Activity idea = Host.follow(settings);
		assertEquals(IdeaActivity.class, idea.getClass());
		Host.type(idea, R.id.et_idea, "查询结果希望能按类别筛选");
		// The text has 12 characters, so the counter reads 12 of the 400 allowed.
		assertEquals("12/400", Host.text(idea, R.id.tv_length));
		Host.type(idea, R.id.et_contact, "13900001111");
		idea.findViewById(R.id.bt_submit).performClick();
		Host.until(() -> idea.isFinishing());
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackFormChecks() throws Exception {
		Activity idea = Robolectric.buildActivity(IdeaActivity.class).setup().get();
		String[][] cases = { { "", "a@b.cn", "请输入反馈内容！" },
				{ new String(new char[401]).replace('\0', '好'), "a@b.cn", "反馈内容不能大于400字" },
				{ "很好用", "", "请输入您的联系方式！" }, { "很好用", "qq 12345", "联系方式格式不正确，请检查后重新输入！" } };
		for (String[] c : cases) {
			Host.type(idea, R.id.et_idea, c[0]);
			Host.type(idea, R.id.et_contact, c[1]);
			idea.findViewById(R.id.bt_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		assertFalse(idea.isFinishing());
	}

	/** Status "1" from the server and failed requests: the screens say so and stay open. */
	@Test
	public void refusedAndFailedRequests() throws Exception {
		Activity idea = Robolectric.buildActivity(IdeaActivity.class).setup().get();
		// Unlike empty text, spaces are sent; the reply's refusal is shown and the screen stays
		// open.
		Host.type(idea, R.id.et_idea, "   ");
		Host.type(idea, R.id.et_contact, "a@b.cn");
		idea.findViewById(R.id.bt_submit).performClick();
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(idea.isFinishing());

		Activity settings = settings();
		settings.findViewById(R.id.rl_update).performClick();
		final CustomDialogMu2 dialog = updateDialog();
		// The network goes down: plain HTTP now goes to a closed port.
		String proxy = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port and closing it leaves nothing listening there, so
		// connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// Resetting clears the latest toast, so each wait ends only on the toast that its own
			// step causes.
			ShadowToast.reset();
			dialog.getSureTextView().performClick();
			Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络访问失败，请稍后重试", ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());

			ShadowToast.reset();
			Host.type(idea, R.id.et_idea, "很好用");
			// The feedback screen, still open from the start of this test, reports its own failure
			// text.
			idea.findViewById(R.id.bt_submit).performClick();
			Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
			assertFalse(idea.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", proxy);
		}
	}

	static Activity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	static CustomDialogMu2 updateDialog() throws Exception {
		// The check reply comes later, so this waits until the latest dialog is an update dialog
		// and then requires it to be showing.
		Host.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogMu2);
		CustomDialogMu2 dialog = (CustomDialogMu2) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static int image(Activity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.iv_message)).getDrawable()).getCreatedFromResId();
	}

	/** An update check answered with a page that is not JSON: the wait ends with the failure message. */
	@Test
	public void unreadableUpdateReplyEndsTheWait() throws Exception {
		Activity settings = settings();
		// Every reply is this HTML page until Host.online() runs in finally; the check must end
		// its wait with the failure toast and close its dialog.
		Host.answerAll("<html><body>502 Bad Gateway</body></html>");
		try {
			settings.findViewById(R.id.rl_update).performClick();
			Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("网络访问失败，请稍后重试", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Host.online();
		}
	}
}
