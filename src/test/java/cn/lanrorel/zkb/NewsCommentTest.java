/*
 * Tests of an article's comment screen against the live backend. Users and comments are first set
 * up directly with Host.post, then CommentActivity is opened with the article as the list would
 * pass it. The tests type into the send popup, tap send or the keyboard action and wait for a
 * toast. Some runs use Host.plainOffline() with a finally to Host.online(), and each result is
 * checked by opening the comments again. TextToast is installed for the whole class, so every
 * toast the app makes has a view.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanrorel.zkb.activity.CommentActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.adapter.CommentAdapter;
import cn.lanrorel.zkb.bean.GetComment;
import cn.lanrorel.zkb.bean.NewInfo;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.ClickFilter;
import cn.lanrorel.zkb.utils.GsonUtils;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/** An article's comments: read, post, reply to a comment and to a person, a stale login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsCommentTest.TextToast.class)
public class NewsCommentTest {

	/**
	 * Comment, reply and listing endpoints all share this prefix; the name of the call is
	 * appended.
	 */
	static final String API = "http://app.newsportal.example/api//CommentApi/";

	/**
	 * Toast.makeText gives an app of targetSdk 22 a text toast with its view (a LinearLayout); the
	 * stock shadow leaves the view out, which the success toast of a reply needs.
	 */
	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The stock shadow's toast is kept, so ShadowToast.getTextOfLatestToast still reports
			// it; only the view is added.
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** The article as the news list hands it on (a row of ArchivesPost). */
	static NewInfo.Table1Entity article(String id) throws Exception {
		// Pages are read from 0 upward and the first row with the id is returned, so the id must
		// appear on some page.
		for (int page = 0; ; page++) {
			String reply = Host.post("http://app.example/api/ArchivesApi/ArchivesPost/", "{\"Page\":\"" + page + "\"}");
			for (NewInfo.Table1Entity row : GsonUtils.changeGsonToBean(reply, NewInfo.class).getTable1()) {
				if (row.getId().equals(id)) {
					return row;
				}
			}
		}
	}

	/** Opens the comments of an article and waits until they are shown. */
	static CommentActivity openComments(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// The whole row goes in as the "info" extra, the same key the article screens use when
		// they start the comments.
		intent.putExtra("info", article(id));
		final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The loading panel turning GONE marks that the comment reply has arrived and been shown.
		Host.until(() -> activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		return activity;
	}

	/** The popup that opened last, its text field filled with the given text. */
	static PopupWindow popup(String text) {
		// The latest popup is taken from the application shadow, so the caller must have just
		// opened it; the assertion stops a stale or closed popup from being used.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.tv_send)).setText(text);
		return popup;
	}

	/** Taps the popup's send button once the one-second double-tap guard has passed. */
	static void send(PopupWindow popup) throws Exception {
		Host.settle(ClickFilter.INTERVAL + 100);
		popup.getContentView().findViewById(R.id.btu_send).performClick();
	}

	/** Sends with the keyboard's action key instead, once the guard has passed. */
	static void sendFromKeyboard(PopupWindow popup) throws Exception {
		Host.settle(ClickFilter.INTERVAL + 100);
		// Clearing earlier toasts makes the following untilToast wait for a new toast, not match
		// one with the same text shown before.
		ShadowToast.reset();
		((EditText) popup.getContentView().findViewById(R.id.tv_send)).onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	static void untilToast(final String text) throws Exception {
		// Compares with the latest toast only, so a test that expects the same text twice resets
		// the toasts between the two.
		Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs a user in at the stand-in only; returns {id, token, name}. */
	static String[] otherUser() throws Exception {
		Host.login();
		User u = MyApplication.getApplication().getCurrentUser();
		// Clearing the app's user leaves the app logged out; the user exists only at the backend,
		// for direct posts.
		MyApplication.getApplication().setUser(null);
		return new String[] { u.getId(), u.getToken(), u.getUserName() };
	}

	/** Posts the user's comment on the article at the stand-in; returns the comment's id. */
	static String comment(String[] user, String aid, String text) throws Exception {
		// The comment id is read from the reply's "uid" field.
		return new JSONObject(Host.post(API + "AddCommentPost", "{\"Aid\":\"" + aid + "\",\"Uid\":\"" + user[0]
				+ "\",\"LoginToken\":\"" + user[1] + "\",\"Content\":\"" + text + "\"}")).getString("uid");
	}

	/** Posts the user's own reply under the comment at the stand-in. */
	static void reply(String[] user, String aid, String cid, String text) throws Exception {
		// No Buid is sent, so the reply goes to the comment itself and not to a person.
		Host.post(API + "AddReplyPost", "{\"Aid\":\"" + aid + "\",\"Cid\":\"" + cid + "\",\"Uid\":\"" + user[0]
				+ "\",\"LoginToken\":\"" + user[1] + "\",\"Content\":\"" + text + "\"}");
	}

	/** The moment that a comment time names, on the phone's clock. */
	static long at(String time) throws Exception {
		// Parsed in the default time zone, matching the way the screen turns times into ages.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
	}

	@Test
	public void commentsShowNewestFirstWithTheirRepliesOrTheSofa() throws Exception {
		// the host's clock starts in 1970: set it to today, as on a phone
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Whole years by integer division with 365-day years, followed by the suffix that the
		// screen appends.
		String age = (System.currentTimeMillis() - at("2016/05/28 11:00:00")) / (365L * 24 * 3600 * 1000) + "年前";
		CommentActivity activity = openComments("101");
		assertEquals("资讯评论", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
		List<String> texts = Host.texts(activity);
		// The list starts at the first commenter's name, so the title and other header texts above
		// it are ignored.
		assertEquals(Arrays.asList("知产达人", age, "请问个人可以申请商标吗？", "回复",
				"商标小助手", age, "申请量增长说明大家越来越重视品牌了。", "知产达人: 是的，早注册早安心。", "商标小助手回复知产达人: 同意！"),
				texts.subList(texts.indexOf("知产达人"), texts.size()));

		CommentActivity empty = openComments("112");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_sofa).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.ll_comment).getVisibility());
		assertTrue(Host.texts(empty).contains("暂无评论，快来抢沙发吧"));
	}

	@Test
	public void postingACommentNeedsALoginAndTextThenShowsItAndKeepsIt() throws Exception {
		CommentActivity activity = openComments("107");
		// Logged out, tapping the sofa shows a toast and starts login for a result with request
		// code 1 rather than opening the box.
		activity.findViewById(R.id.tv_sofa).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		Host.login();
		String name = MyApplication.getApplication().getCurrentUser().getUserName();
		activity.findViewById(R.id.tv_sofa).performClick();
		// A blank entry must be refused; the text is trimmed, so two spaces count as empty.
		PopupWindow popup = popup("  ");
		send(popup);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// With plain HTTP cut off, the sends below can only get through by HTTPS; the finally
		// restores the proxies even if an assertion fails.
		Host.plainOffline();
		try {
			popup("抢到沙发了");
			send(popup);
			untilToast("发表成功");
			activity.findViewById(R.id.et_comment).performClick();
			// The second comment comes from the bar at the bottom and the keyboard's send action,
			// the other way to post.
			sendFromKeyboard(popup("键盘发表"));
			untilToast("发表成功");
		} finally {
			Host.online();
		}
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_sofa).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment).getVisibility());
		assertTrue(Host.texts(activity).containsAll(Arrays.asList(name, "抢到沙发了")));

		// read back from the server
		assertTrue(Host.texts(openComments("107")).containsAll(Arrays.asList(name, "抢到沙发了")));
	}

	@Test
	public void replyingToACommentAndToAPersonInItsThreadShowsAndKeepsTheReplies() throws Exception {
		// another user's comment on article 108, with that user's own reply under it
		String[] a = otherUser();
		String cid = comment(a, "108", "三种专利怎么选？");
		reply(a, "108", cid, "补充：做机械的");
		Host.login();
		String me = MyApplication.getApplication().getCurrentUser().getUserName();

		CommentActivity activity = openComments("108");
		ListView comments = (ListView) activity.findViewById(R.id.lv_comment);
		// The other user's own reply appears under that user's comment as the name, a colon and
		// the text.
		assertTrue(Host.texts(activity).contains(a[2] + ": 补充：做机械的"));

		Host.plainOffline();
		try {
			// reply to the comment
			comments.getChildAt(0).findViewById(R.id.iv_comment).performClick();
			PopupWindow popup = popup("看保护对象");
			assertEquals("请回复 " + a[2] + ":", ((EditText) popup.getContentView().findViewById(R.id.tv_send)).getHint().toString());
			assertEquals("回 复", ((Button) popup.getContentView().findViewById(R.id.btu_send)).getText().toString());
			send(popup);
			untilToast("回复成功");
			assertFalse(popup.isShowing());
			assertTrue(Host.texts(activity).contains(me + ": 看保护对象"));

			// reply to the person who wrote the first reply: tap the name
			ListView replies = (ListView) comments.getChildAt(0).findViewById(R.id.lv_reply);
			TextView first = (TextView) replies.getChildAt(0).findViewById(R.id.comment_reply);
			((Spanned) first.getText()).getSpans(0, a[2].length(), ClickableSpan.class)[0].onClick(first);
			popup = popup("机械类多选实用新型");
			assertEquals("请回复 " + a[2] + ":", ((EditText) popup.getContentView().findViewById(R.id.tv_send)).getHint().toString());
			// The expected toast text is the same as before, so the earlier toast is cleared
			// first.
			ShadowToast.reset();
			send(popup);
			untilToast("回复成功");
			assertTrue(Host.texts(activity).contains(me + "回复" + a[2] + ": 机械类多选实用新型"));
			comments.getChildAt(0).findViewById(R.id.iv_comment).performClick();
			sendFromKeyboard(popup("键盘回复"));
			untilToast("回复成功");
			((Spanned) first.getText()).getSpans(0, a[2].length(), ClickableSpan.class)[0].onClick(first);
			sendFromKeyboard(popup("键盘回复人"));
			untilToast("回复成功");
		} finally {
			Host.online();
		}

		// read back from the server
		assertTrue(Host.texts(openComments("108")).containsAll(Arrays.asList(a[2] + ": 补充：做机械的",
				me + ": 看保护对象", me + "回复" + a[2] + ": 机械类多选实用新型")));
	}

	@Test
	public void aStaleLoginWhileCommentingSendsTheUserToLogIn() throws Exception {
		// the user logs in again elsewhere, so the token the app holds is stale
		String phone = Host.login();
		// Logging in again issues a new token, so the token the app holds is refused from now on.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");

		CommentActivity activity = openComments("110");
		activity.findViewById(R.id.tv_sofa).performClick();
		PopupWindow popup = popup("过期了吗");
		send(popup);
		untilToast("身份验证过期，请重新登陆");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);
		// Reading the comments back shows that the refused comment was not stored.
		assertTrue(Host.texts(openComments("110")).contains("暂无评论，快来抢沙发吧"));

		// logged in again, sending from the box that stayed open posts the comment and closes it
		Host.login();
		// The same popup is still open and still holds its text, so sending again uses the new
		// login.
		send(popup);
		untilToast("发表成功");
		assertFalse(popup.isShowing());
	}

	/** Comments of 28 May seen on 1 June are some days old, not a month. */
	@Test
	public void commentTimesCountWholeDaysAcrossTheEndOfAMonth() throws Exception {
		// setCurrentTimeMillis returns false if it cannot move the clock, which would make the age
		// meaningless, so its result is asserted.
		assertTrue(SystemClock.setCurrentTimeMillis(at("2016/06/01 00:30:00")));
		List<String> texts = Host.texts(openComments("101"));
		// Checks the first commenter's name and the age right after it, which must be counted in
		// days.
		assertEquals(Arrays.asList("知产达人", "3天前"), texts.subList(texts.indexOf("知产达人"), texts.indexOf("知产达人") + 2));
	}

	/** A comment without an avatar or a time, shown in a row that showed another user's. */
	@Test
	public void aCommentWithoutAvatarOrTimeShowsTheDefaultAvatarAndNoTimeInAUsedRow() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		CommentActivity activity = openComments("101");
		ListView lv = (ListView) activity.findViewById(R.id.lv_comment);
		View row = lv.getChildAt(0);
		NetworkImageView head = (NetworkImageView) row.findViewById(R.id.iv_head);
		// the row shows its user's avatar, as when it has arrived
		head.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		assertNotEquals("", Host.text(row, R.id.tv_time));
		GetComment.TableEntity comment = new GetComment.TableEntity();
		comment.setUserName("游客");
		comment.setContent("没有头像");
		// Reusing row as the convert view makes the adapter refill a row that already shows
		// another comment; the comment has no avatar or time set.
		new CommentAdapter(activity, Arrays.asList(comment), "101", null, null, activity).getView(0, row, lv);
		// The default avatar must be set in place of the old bitmap, not left as it was.
		assertEquals(R.drawable.head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
		assertEquals("", Host.text(row, R.id.tv_time));
	}

	/** Tapping the replied-to name in "A回复B" sends the reply to B, by B's id. */
	@Test
	public void replyingToTheRepliedToNameSendsThatPersonsId() throws Exception {
		String[] a = otherUser();
		String[] b = otherUser();
		String cid = comment(a, "113", "转让要多久？");
		// B replies to A by Buid and Busername, which the screen shows as B's name, the reply
		// word, then A's name and the text.
		Host.post(API + "AddReplyPost", "{\"Aid\":\"113\",\"Cid\":\"" + cid + "\",\"Uid\":\"" + b[0] + "\",\"LoginToken\":\""
				+ b[1] + "\",\"Buid\":\"" + a[0] + "\",\"Busername\":\"" + a[2] + "\",\"Content\":\"大约半年\"}");
		Host.login();

		CommentActivity activity = openComments("113");
		ListView replies = (ListView) ((ListView) activity.findViewById(R.id.lv_comment)).getChildAt(0).findViewById(R.id.lv_reply);
		TextView reply = (TextView) replies.getChildAt(0).findViewById(R.id.tv_comment_reply);
		assertEquals(b[2] + "回复" + a[2] + ": 大约半年", reply.getText().toString());
		// at is the offset just past B's name and the reply word, where A's name starts; the span
		// over that first character is A's.
		int at = b[2].length() + "回复".length();
		((Spanned) reply.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(reply);
		PopupWindow popup = popup("谢谢");
		assertEquals("请回复 " + a[2] + ":", ((EditText) popup.getContentView().findViewById(R.id.tv_send)).getHint().toString());
		send(popup);
		untilToast("回复成功");
		// Reply 0 in the thread is B's reply to A; the app's reply just sent is reply 1.
		JSONArray thread = new JSONObject(Host.post(API + "CommentPost", "{\"Aid\":\"113\"}")).getJSONArray("Table")
				.getJSONObject(0).getJSONArray("Reply");
		assertEquals(a[0], thread.getJSONObject(1).getString("Buid"));
		assertEquals(a[2], thread.getJSONObject(1).getString("Busername"));
	}

	/** A reply refused for a stale login is sent again from the box that stayed open, and the box closes. */
	@Test
	public void aReplyRefusedForAStaleLoginIsSentAgainFromTheSameBox() throws Exception {
		String[] a = otherUser();
		String cid = comment(a, "111", "管理制度谁来定？");
		reply(a, "111", cid, "法务部门");
		String phone = Host.login();
		// A second login at the backend makes the token just stored in the app stale before the
		// comments open.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		CommentActivity activity = openComments("111");
		View row = ((ListView) activity.findViewById(R.id.lv_comment)).getChildAt(0);

		// a reply to the comment
		row.findViewById(R.id.iv_comment).performClick();
		sentAgainAfterAStaleLogin(popup("我来回复"));

		// a reply to the person in the thread
		phone = Host.login();
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		// The row is looked up again, since the list may have been refilled after the first reply.
		row = ((ListView) activity.findViewById(R.id.lv_comment)).getChildAt(0);
		TextView first = (TextView) ((ListView) row.findViewById(R.id.lv_reply)).getChildAt(0).findViewById(R.id.comment_reply);
		((Spanned) first.getText()).getSpans(0, a[2].length(), ClickableSpan.class)[0].onClick(first);
		sentAgainAfterAStaleLogin(popup("再回复"));
	}

	/** A reply sent with a stale login is refused and the box stays; logged in again, it is sent and the box closes. */
	static void sentAgainAfterAStaleLogin(PopupWindow popup) throws Exception {
		// Old toasts are cleared, so the refusal toast awaited next is a new one.
		ShadowToast.reset();
		send(popup);
		untilToast("身份验证过期，请重新登陆");
		// A refused send must leave the popup open with its text, ready to send again.
		assertTrue(popup.isShowing());
		Host.login();
		send(popup);
		untilToast("回复成功");
		assertFalse(popup.isShowing());
	}
}
