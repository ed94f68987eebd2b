package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.lanrorel.zkb.activity.copyright.CopyRightApplyActivity;
import cn.lanrorel.zkb.activity.copyright.CopyrightActivity;
import cn.lanrorel.zkb.activity.copyright.CopyRightApplyDetailActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.patent.PatentApplyActivity;
import cn.lanrorel.zkb.activity.patent.PatentApplyDetailActivity;
import cn.lanrorel.zkb.view.CustomDialogMu;
import cn.lanrorel.zkb.view.CustomDialogMu2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Copyright and patent: the intro page, the application form with its checks, the submit. */
@RunWith(RobolectricTestRunner.class)
public class NewsCopyrightPatentTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the helpers below lean on Host for typing, waiting and logging
		// in.
		Host.start();
	}

	/** Opens the picker behind the given row and picks the item at the position. */
	static void pick(Activity activity, int row, int position) {
		// Tapping the row opens its PopupWindow, and the application shadow records it, so the
		// latest popup is the one just opened.
		activity.findViewById(row).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_pop);
		// performItemClick needs a row view, so one is built from the adapter for the same
		// position; the position also stands in for the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Asserts that picking an item closed the picker, so a later tap doesn't land on a stale
		// popup.
		assertTrue(!popup.isShowing());
	}

	/** Taps submit; returns the texts of the prompt shown and closes it with its button. */
	static List<String> submit(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// The returned list holds the prompt's texts in view order, for example ["提示", "申请类型不能为空",
		// "确定"] for the title, the message and the button.
		return closePrompt();
	}

	static List<String> closePrompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be one that was already closed, so asserting isShowing catches a
		// submit that raised no prompt.
		assertTrue(dialog.isShowing());
		// The texts are read before the button is pressed, because pressing btn_sure dismisses the
		// dialog.
		List<String> texts = Host.texts(dialog.getWindow().getDecorView());
		dialog.findViewById(R.id.btn_sure).performClick();
		return texts;
	}

	/** Waits for the reply to a submit: the prompt that follows the progress dialog. */
	static List<String> reply() throws Exception {
		// A progress dialog is shown while the request runs, so the wait passes over it and stops
		// only at a showing CustomDialogMu or CustomDialogMu2. getLatestDialog is called afresh on
		// each poll because the latest dialog changes while waiting.
		Host.until(() -> (ShadowDialog.getLatestDialog() instanceof CustomDialogMu || ShadowDialog.getLatestDialog() instanceof CustomDialogMu2)
				&& ShadowDialog.getLatestDialog().isShowing());
		return closePrompt();
	}

	/** Opens an intro page: title, the page loaded, the dialer, and apply opening the form. */
	static Activity intro(Class<? extends Activity> type, String title, String url, int service, String tel, int apply) {
		// setup() runs the activity through its create, start and resume steps, so the WebView has
		// already been asked to load its URL when it is checked.
		Activity activity = Robolectric.buildActivity(type).setup().get();
		assertEquals(title, Host.text(activity, R.id.txt_title));
		WebView page = (WebView) activity.findViewById(type == PatentApplyActivity.class ? R.id.patent_web_view : R.id.copyright_web_view);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// a failed load keeps only the retry image, though the page still reports its finish
		View error = activity.findViewById(type == PatentApplyActivity.class ? R.id.patent_image_error : R.id.copyright_image_error);
		// The error is reported before onPageFinished. The assertions below require that the
		// finish which follows does not bring the page back.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", url);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
		// Tapping the retry image and then finishing without an error must show the page again.
		error.performClick();
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertEquals(View.VISIBLE, page.getVisibility());

		activity.findViewById(service).performClick();
		// getNextStartedActivity takes the intent queued by the service button; it must be
		// ACTION_DIAL with data such as "tel:400-555-0199".
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getData().toString());

		activity.findViewById(apply).performClick();
		// Returns the activity that the apply button started; callers check that it is the
		// matching detail form.
		return Host.follow(activity);
	}

	/** A complete copyright form: 计算机软件著作权登记 (Ctype 6). */
	static Activity copyrightForm() {
		Activity form = Robolectric.buildActivity(CopyRightApplyDetailActivity.class).setup().get();
		pick(form, R.id.copyright_relative_layout_category, 5);
		Host.type(form, R.id.copyright_detail_describe, "手机应用软著登记");
		Host.type(form, R.id.copyright_detail_contact, "王先生");
		// The number comes from Host.newPhone; the tests show that shorter or malformed numbers
		// are refused.
		Host.type(form, R.id.copyright_detail_phone, Host.newPhone());
		return form;
	}

	/** A complete patent form: 发明专利 (TypeId 1), 机械 (FieldId 1). */
	static Activity patentForm() {
		Activity form = Robolectric.buildActivity(PatentApplyDetailActivity.class).setup().get();
		// Position 0 in both patent pickers; the type and the field are both required before
		// submit gets past them.
		pick(form, R.id.patent_relative_layout_category, 0);
		pick(form, R.id.patent_relative_layout_field, 0);
		Host.type(form, R.id.patent_detail_contact, "李女士");
		Host.type(form, R.id.patent_detail_phone, Host.newPhone());
		Host.type(form, R.id.patent_detail_describe, "一种折叠支架");
		return form;
	}

	@Test
	public void copyrightIntroThenTheFormChecksEachFieldAndAppliesOnceLoggedIn() throws Exception {
		// intro checks the page and returns the form opened by its apply button.
		Activity form = intro(CopyRightApplyActivity.class, "版权申请", "http://app.patentdesk.example/copyright.html",
				R.id.copyright_detail_service, "tel:400-555-0199", R.id.copyright_btn_apply);
		assertTrue(form instanceof CopyRightApplyDetailActivity);
		int submit = R.id.copyright_btn_commit_apply;
		assertEquals(Arrays.asList("提示", "申请类型不能为空", "确定"), submit(form, submit));
		pick(form, R.id.copyright_relative_layout_category, 5);
		assertEquals("计算机软件著作权登记", Host.text(form, R.id.text_category));
		assertTrue(submit(form, submit).contains("申请描述不能为空"));
		Host.type(form, R.id.copyright_detail_describe, "手机应用软著登记");
		// The counter shows characters typed over a limit of 50; "手机应用软著登记" has 8 characters,
		// giving "8/50".
		assertEquals("8/50", Host.text(form, R.id.tv_length));
		assertTrue(submit(form, submit).contains("联系人不能为空"));
		Host.type(form, R.id.copyright_detail_contact, "王先生");
		assertTrue(submit(form, submit).contains("联系电话不能为空"));
		// A seven-digit number passes the empty check but fails the phone-number check.
		Host.type(form, R.id.copyright_detail_phone, "1234567");
		assertTrue(submit(form, submit).contains("请核对您输入的手机号码"));
		Host.type(form, R.id.copyright_detail_phone, Host.newPhone());

		// not logged in: the log-in screen, the form stays
		form.findViewById(submit).performClick();
		// With every field valid but no login, submit starts LoginActivity and leaves the form
		// open, so the same form can be submitted again after logging in.
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!form.isFinishing());

		Host.login();
		form.findViewById(submit).performClick();
		// reply() waits past the progress dialog. A success prompt is followed by the form
		// finishing.
		assertEquals(Arrays.asList("申请成功", "等待客服与您联系", "确定"), reply());
		assertTrue(form.isFinishing());
	}

	@Test
	public void patentIntroThenTheFormChecksEachFieldAndAppliesOnceLoggedIn() throws Exception {
		Activity form = intro(PatentApplyActivity.class, "专利申请", "http://app.example/patent.html",
				R.id.patent_detail_service, "tel:400-555-0100", R.id.patent_btn_apply);
		assertTrue(form instanceof PatentApplyDetailActivity);
		int submit = R.id.patent_btn_commit_apply;
		// The patent form checks its fields in a different order: type, field, contact, phone, and
		// description last.
		assertEquals(Arrays.asList("提示", "申请类型不能为空", "确定"), submit(form, submit));
		pick(form, R.id.patent_relative_layout_category, 1);
		assertEquals("实用新型专利", Host.text(form, R.id.text_category));
		assertTrue(submit(form, submit).contains("申请领域不能为空"));
		pick(form, R.id.patent_relative_layout_field, 3);
		assertEquals("电子通信", Host.text(form, R.id.text_filed));
		assertTrue(submit(form, submit).contains("联系人不能为空"));
		Host.type(form, R.id.patent_detail_contact, "李女士");
		assertTrue(submit(form, submit).contains("联系电话不能为空"));
		// "23800138000" has 11 digits yet is refused, so the phone check covers more than the
		// length.
		Host.type(form, R.id.patent_detail_phone, "23800138000");
		assertTrue(submit(form, submit).contains("请核对您输入的手机号码"));
		Host.type(form, R.id.patent_detail_phone, Host.newPhone());
		assertTrue(submit(form, submit).contains("申请描述不能为空"));
		Host.type(form, R.id.patent_detail_describe, "一种折叠支架");
		// "一种折叠支架" is 6 characters long, so the counter reads "6/50".
		assertEquals("6/50", Host.text(form, R.id.tv_length));

		form.findViewById(submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		Host.login();
		form.findViewById(submit).performClick();
		assertEquals(Arrays.asList("申请成功", "等待客服与您联系", "确定"), reply());
		assertTrue(form.isFinishing());
	}

	@Test
	public void theCopyrightPageInItsFragmentKeepsOnlyTheRetryImageAfterAFailedLoad() {
		Activity activity = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.copyright_web_view);
		View error = activity.findViewById(R.id.copyright_image_error);
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	@Test
	public void aStaleLoginOnSubmitAsksToLogInAgain() throws Exception {
		String phone = Host.login();
		// Host.login returns the account's phone. Logging that account in again here is what the
		// test relies on to make the session held by the app stale.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		Activity[] forms = { copyrightForm(), patentForm() };
		int[] submits = { R.id.copyright_btn_commit_apply, R.id.patent_btn_commit_apply };
		// Both forms are tried in turn. The reply's first text must ask to log in again,
		// LoginActivity must start, and the form must stay open.
		for (int i = 0; i < forms.length; i++) {
			forms[i].findViewById(submits[i]).performClick();
			assertEquals("是否重新登录", reply().get(0));
			assertEquals(LoginActivity.class.getName(), shadowOf(forms[i]).getNextStartedActivity().getComponent().getClassName());
			assertTrue(!forms[i].isFinishing());
		}
	}
}
