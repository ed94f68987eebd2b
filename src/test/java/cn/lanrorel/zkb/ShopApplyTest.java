/*
 * Tests for the registration-package list and its paging, a package's detail, and the order form.
 * The order form covers its address, coupon and category choices, its checks before submitting,
 * and a refused stale log-in. My orders and an order's detail are tested too, including row image
 * loading and request threads. Server data is prepared by posting JSON with the user's id and
 * token to the address and order APIs. Screens started for a result are opened with Host.open on
 * the recorded intent, and their result is handed back with receiveResult. The static helpers are
 * package-visible.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.OrderDetailActivity;
import cn.lanrorel.zkb.activity.brandapply.BrandApplyDetailActivity;
import cn.lanrorel.zkb.activity.brandapply.ChooseAddressActivity;
import cn.lanrorel.zkb.activity.brandapply.ChooseCouponActivity;
import cn.lanrorel.zkb.activity.brandapply.EditOrderActivity;
import cn.lanrorel.zkb.activity.home.BrandApplyActivity;
import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.AddAddressActivity;
import cn.lanrorel.zkb.activity.personal.MyOrderActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration packages, filling in and submitting an order, my orders and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopApplyTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void packagesPageAndOpenOne() throws Exception {
		// The first page of packages holds ten rows.
		final Activity list = Robolectric.buildActivity(BrandApplyActivity.class).setup().get();
		final ListView lv = listOf(list, R.id.lv_brandapply);
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// The content panel is visible once the first page is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_content).getVisibility());
		assertEquals("商标注册-标准版", rowText(lv, 0, R.id.tv_name));
		assertEquals("￥300.00", rowText(lv, 0, R.id.tv_price));

		// scrolling to the last row loads page 2, which is appended
		lv.setSelection(9);
		// Page 2 adds two rows, giving 12. The first row is unchanged, so the page was appended
		// rather than replacing the list.
		Host.until(() -> lv.getAdapter().getCount() == 12);
		assertEquals("商标注册-标准版", rowText(lv, 0, R.id.tv_name));

		// Row 1 is the expedited package, whose detail screen follows.
		click(lv, 1);
		Activity detail = Host.follow(list);
		assertTrue(detail instanceof BrandApplyDetailActivity);
		assertEquals("商标注册-加急版", Host.text(detail, R.id.txt_title));
		assertEquals("编码  SB0002", Host.text(detail, R.id.tv_code));
		assertEquals("￥800.00", Host.text(detail, R.id.tv_price));

		// applying needs a logged-in user
		detail.findViewById(R.id.ll_goshop).performClick();
		// The apply button starts LoginActivity for a result when nobody is logged in.
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
	}

	@Test
	public void orderWithAddressCouponAndCategoryShowsInMyOrders() throws Exception {
		Host.login();
		// The first address added becomes the default, and the order form shows it first.
		addAddress("张三");
		addAddress("李四");

		Activity list = Robolectric.buildActivity(BrandApplyActivity.class).setup().get();
		final ListView lv = listOf(list, R.id.lv_brandapply);
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		click(lv, 0);
		Activity detail = Host.follow(list);
		// Everything up to the order detail runs between plainOffline and online, and the finally
		// restores online even on failure.
		Host.plainOffline();
		try {
			detail.findViewById(R.id.ll_goshop).performClick();
			final EditOrderActivity edit = (EditOrderActivity) Host.follow(detail);
			// The coupon count and the default address come from separate requests, so the test
			// waits for both.
			Host.until(() -> "3张可用".equals(Host.text(edit, R.id.tv_count_coupon)) && Host.text(edit, R.id.tv_name).length() > 0);
			assertEquals("张三", Host.text(edit, R.id.tv_name));
			assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_default).getVisibility());
			// The amount due starts at the price in the intent from row 0's package, ￥300.00.
			assertEquals("应付款  ￥300.00", Host.text(edit, R.id.tv_totalprice));

			// another address
			edit.findViewById(R.id.addr).performClick();
			// The address screen is started for a result and opened here from that recorded
			// intent.
			IntentForResult chooseAddr = shadowOf(edit).getNextStartedActivityForResult();
			Activity addrs = Host.open(chooseAddr.intent);
			assertTrue(addrs instanceof ChooseAddressActivity);
			final ListView lvAddr = listOf(addrs, R.id.lv_address);
			// two addresses and the add button below them
			Host.until(() -> lvAddr.getAdapter() != null && lvAddr.getAdapter().getCount() == 3);
			assertEquals("李四", rowText(lvAddr, 1, R.id.tv_name));
			click(lvAddr, 1);
			// Choosing a row finishes the address screen with the chosen address as its result.
			assertTrue(addrs.isFinishing());
			// The chosen address reaches the order form only through this result.
			shadowOf(edit).receiveResult(chooseAddr.intent, shadowOf(addrs).getResultCode(), shadowOf(addrs).getResultIntent());
			assertEquals("李四", Host.text(edit, R.id.tv_name));
			// 李四 is not the default address, so the default tag is hidden.
			assertEquals(View.GONE, edit.findViewById(R.id.tv_default).getVisibility());

			// a coupon
			edit.findViewById(R.id.rl_choosecoupon).performClick();
			IntentForResult chooseCoupon = shadowOf(edit).getNextStartedActivityForResult();
			Activity coupons = Host.open(chooseCoupon.intent);
			assertTrue(coupons instanceof ChooseCouponActivity);
			final ListView lvCoupon = listOf(coupons, R.id.lv_coupon);
			Host.until(() -> lvCoupon.getAdapter() != null && lvCoupon.getAdapter().getCount() == 3);
			assertEquals("商标注册优惠券", rowText(lvCoupon, 1, R.id.tv_name));
			click(lvCoupon, 1);
			assertTrue(coupons.isFinishing());
			shadowOf(edit).receiveResult(chooseCoupon.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// A 100 coupon on the 300 package: 300 - 100 = 200. The total is now shown with one
			// space and no decimals.
			assertEquals("已优惠100", Host.text(edit, R.id.tv_status_quan));
			assertEquals("应付款 ￥200", Host.text(edit, R.id.tv_totalprice));

			// a category from the bottom list
			edit.findViewById(R.id.rl_category).performClick();
			// The category list appears in a popup window, read through the application shadow.
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Popup row 25 is the 25类服装鞋帽 category.
			click((ListView) pop.getContentView().findViewById(R.id.lv_pop), 25);
			assertEquals("25类服装鞋帽", Host.text(edit, R.id.tv_category));

			((EditText) edit.findViewById(R.id.et_name)).setText("星河");
			((EditText) edit.findViewById(R.id.et_desc)).setText("服装品牌注册");
			// The counter shows the description's length out of 50: "服装品牌注册" is 6 characters, so
			// "6/50".
			assertEquals("6/50", Host.text(edit, R.id.tv_count_desc));
			edit.findViewById(R.id.ll_sendorder).performClick();
			// A successful submit finishes the order form.
			Host.until(() -> edit.isFinishing());
			assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());

			final Activity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
			final ListView lvOrder = listOf(orders, R.id.lv_myorder);
			Host.until(() -> lvOrder.getAdapter() != null && lvOrder.getAdapter().getCount() == 1);
			assertEquals("商标注册-标准版", rowText(lvOrder, 0, R.id.tv_name));
			// The order row shows the paid 200 in tv_plan and the package's 300 in tv_price.
			assertEquals("￥200", rowText(lvOrder, 0, R.id.tv_plan));
			assertEquals("￥300", rowText(lvOrder, 0, R.id.tv_price));
			// The order number is kept to check it against the detail screen.
			String orderId = rowText(lvOrder, 0, R.id.tv_ordernum);

			click(lvOrder, 0);
			final Activity order = Host.follow(orders);
			assertTrue(order instanceof OrderDetailActivity);
			// The detail fills in after its request returns, so the test waits for the order
			// number.
			Host.until(() -> Host.text(order, R.id.tv_number_order).length() > 0);
			assertEquals(orderId, Host.text(order, R.id.tv_number_order));
			assertEquals("李四", Host.text(order, R.id.tv_name_person));
			assertEquals("星河", Host.text(order, R.id.tv_brandname));
			assertEquals("25类服装鞋帽", Host.text(order, R.id.tv_category));
			assertEquals("服装品牌注册", Host.text(order, R.id.tv_desc));
			// The detail shows the 100 coupon as already applied.
			assertEquals("已抵用￥100", Host.text(order, R.id.tv_coupon));
			assertEquals("￥200", Host.text(order, R.id.tv_price));

			// the coupon used is no longer usable
			final Activity next = Robolectric.buildActivity(EditOrderActivity.class, orderIntent()).setup().get();
			// The coupon is used up, so a new order form counts 3 - 1 = 2 usable.
			Host.until(() -> "2张可用".equals(Host.text(next, R.id.tv_count_coupon)));
		} finally {
			Host.online();
		}
	}

	@Test
	public void orderFormChecksAndStaleLogin() throws Exception {
		String phone = Host.login();
		// This user has no address, so the form shows the no_addr panel.
		final EditOrderActivity edit = Robolectric.buildActivity(EditOrderActivity.class, orderIntent()).setup().get();
		Host.until(() -> edit.findViewById(R.id.no_addr).getVisibility() == View.VISIBLE);
		Host.until(() -> "3张可用".equals(Host.text(edit, R.id.tv_count_coupon)));
		// Submitting without an address is refused at once, with a toast and no request.
		edit.findViewById(R.id.ll_sendorder).performClick();
		assertEquals("您还没有选择地址", ShadowToast.getTextOfLatestToast());

		// no address yet: the choice screen offers to add one
		edit.findViewById(R.id.no_addr).performClick();
		IntentForResult chooseAddr = shadowOf(edit).getNextStartedActivityForResult();
		final Activity addrs = Host.open(chooseAddr.intent);
		// The address screen shows its empty panel while the user has no address.
		Host.until(() -> addrs.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		assertEquals("您还没有收货地址", Host.text(addrs, R.id.tv_null_one));
		addrs.findViewById(R.id.bt_null).performClick();
		// The empty panel's button starts AddAddressActivity for a result. The test adds the
		// address at the server instead.
		assertEquals(AddAddressActivity.class.getName(),
				shadowOf(addrs).getNextStartedActivityForResult().intent.getComponent().getClassName());
		addAddress("王五");
		// back from the choice screen without a result: the order screen reads the addresses again
		addrs.findViewById(R.id.imgbtn_left).performClick();
		// A cancelled result still makes the order form read the addresses again, which now
		// returns 王五.
		shadowOf(edit).receiveResult(chooseAddr.intent, Activity.RESULT_CANCELED, null);
		Host.until(() -> edit.findViewById(R.id.addr).getVisibility() == View.VISIBLE);
		assertEquals("王五", Host.text(edit, R.id.tv_name));

		edit.findViewById(R.id.ll_sendorder).performClick();
		// The checks run in order: the address, then the trademark name, then the description,
		// each with its own toast.
		assertEquals("请输入商标名称", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_name)).setText("星河");
		edit.findViewById(R.id.ll_sendorder).performClick();
		assertEquals("请输入需求描述", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_desc)).setText("服装");

		// logged in elsewhere meanwhile: the order is refused and the user logs in again
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost",
				"{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		// The form is complete, so the submit reaches the server, which refuses the out-of-date
		// token.
		edit.findViewById(R.id.ll_sendorder).performClick();
		// The refusal drops the current user, shows the message and starts LoginActivity.
		Host.until(() -> MyApplication.getApplication().getCurrentUser() == null);
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		IntentForResult login = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The form starts the log-in screen with request code 3.
		assertEquals(3, login.requestCode);
	}

	/**
	 * Builds the order form's intent as row 0's package gives it: price 300 as an int, its name,
	 * and cid "1".
	 */
	static Intent orderIntent() {
		Intent intent = new Intent(MyApplication.getApplication(), EditOrderActivity.class);
		intent.putExtra("price", 300);
		intent.putExtra("Name", "商标注册-标准版");
		intent.putExtra("cid", "1");
		return intent;
	}

	static void addAddress(String person) throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		// Adds an address for the current user at the server, with fixed contact fields and only
		// the person varying.
		Host.post("https://app.service.example/api/AddressApi/AddAddressPost", "{\"uid\":\"" + user.getId()
				+ "\",\"logintoken\":\"" + user.getToken() + "\",\"Person\":\"" + person
				+ "\",\"Mobile\":\"13800000000\",\"City\":\"广东省深圳市\",\"Daddress\":\"科技园1号\"}");
	}

	static ListView listOf(Activity activity, int id) {
		// The PullToRefreshListView's inner ListView holds the adapter and takes item clicks.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	static String rowText(AdapterView<?> lv, int position, int id) {
		// Builds a fresh row with no convertView, so the text read does not depend on recycled
		// rows.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(AdapterView<?> lv, int position) {
		// Clicks through the list with the position doubling as the item id, as the adapters'
		// screens expect it.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void packagesPageThatFailedIsAskedForAgain() throws Exception {
		final Activity list = Robolectric.buildActivity(BrandApplyActivity.class).setup().get();
		final ListView lv = listOf(list, R.id.lv_brandapply);
		// The first page of packages loads normally before the network goes down.
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		Host.offline();
		try {
			lv.setSelection(9);
			// Scrolling to the last row asks for page 2, and that request fails.
			Host.until(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Host.online();
		}
		// the next pull-up asks for page 2 again, not page 3
		lv.setSelection(0);
		// Scrolling back to the top and letting the list settle is what allows the next scroll to
		// the bottom to ask again.
		Host.settle(100);
		lv.setSelection(9);
		// The retried page 2 brings the list to 12 rows.
		Host.until(() -> lv.getAdapter().getCount() == 12);
	}

	@Test
	public void orderScreenLetsGoOfAnAddressDeletedMeanwhile() throws Exception {
		Host.login();
		addAddress("张三");
		addAddress("李四");
		final EditOrderActivity edit = Robolectric.buildActivity(EditOrderActivity.class, orderIntent()).setup().get();
		// The form starts with the default address, 张三.
		Host.until(() -> "张三".equals(Host.text(edit, R.id.tv_name)));

		// the shown default deleted in the address screens: back on the order, the one that is left
		deleteAddress(0);
		// Opening the address screen and cancelling it makes the form read the addresses again. 张三
		// is gone, so it falls back to 李四.
		edit.findViewById(R.id.addr).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.until(() -> "李四".equals(Host.text(edit, R.id.tv_name)));

		// that one deleted too: no address to send
		deleteAddress(0);
		edit.findViewById(R.id.addr).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// With both deleted, the form shows no_addr again.
		Host.until(() -> edit.findViewById(R.id.no_addr).getVisibility() == View.VISIBLE);
		((EditText) edit.findViewById(R.id.et_name)).setText("星河");
		((EditText) edit.findViewById(R.id.et_desc)).setText("服装");
		edit.findViewById(R.id.ll_sendorder).performClick();
		// The form no longer holds the deleted address, so submit is refused without one.
		assertEquals("您还没有选择地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myOrdersRowKeepsItsOwnImageAndTheScreenNoNewThreads() throws Exception {
		Host.login();
		addAddress("张三");
		for (int cid = 1; cid <= 6; cid++) {
			// Six orders, cid 1 to 6, give rows with different images, all using the first
			// address.
			addOrder(cid);
		}
		final ListView lvOrder = listOf(Robolectric.buildActivity(MyOrderActivity.class).setup().get(), R.id.lv_myorder);
		Host.until(() -> lvOrder.getAdapter() != null && lvOrder.getAdapter().getCount() == 6);
		final ImageView shown = (ImageView) lvOrder.getAdapter().getView(0, null, lvOrder).findViewById(R.id.iv_logo);
		// Row 0's own image has arrived, so it is in place before the row is reused.
		untilLoaded(shown);
		// Row 5 lies below the visible rows, so its image is only asked for when its row is built.
		assertTrue(lvOrder.getLastVisiblePosition() < 5);

		// a row asks for the image of an order below the screen, then is reused for the first order
		View row = lvOrder.getAdapter().getView(5, null, lvOrder);
		// The row that asked for order 6's image is reused as convertView for order 1.
		lvOrder.getAdapter().getView(0, row, lvOrder);
		ImageView logo = (ImageView) row.findViewById(R.id.iv_logo);
		// The reused row now shows the first order's bitmap, which is captured here.
		Bitmap first = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// once that other image has come, the reused row still shows the first order's
		final ImageView other = (ImageView) lvOrder.getAdapter().getView(5, null, lvOrder).findViewById(R.id.iv_logo);
		// Order 6's image has arrived by now, so a late result could have replaced the reused
		// row's picture.
		untilLoaded(other);
		// The reused row still shows the same bitmap object as before.
		assertSame(first, ((BitmapDrawable) logo.getDrawable()).getBitmap());

		// opening the screen again starts no further request threads
		int threads = Host.volleyThreads();
		// Counts the request threads, then opens my orders a second time.
		final ListView again = listOf(Robolectric.buildActivity(MyOrderActivity.class).setup().get(), R.id.lv_myorder);
		Host.until(() -> again.getAdapter() != null && again.getAdapter().getCount() == 6);
		// Loading the second screen leaves the thread count unchanged.
		assertEquals(threads, Host.volleyThreads());
	}

	static void deleteAddress(int position) throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		String auth = "\"uid\":\"" + user.getId() + "\",\"logintoken\":\"" + user.getToken() + "\"";
		// Reads the user's address list and takes the Id at the position in its "Table" array.
		// Position 0 is the first address listed, which goes first each time it is deleted.
		String list = Host.post("https://app.service.example/api/AddressApi/AddressPost", "{" + auth + "}");
		String id = new JSONObject(list).getJSONArray("Table").getJSONObject(position).getString("Id");
		Host.post("https://app.service.example/api/AddressApi/DelAddressPost", "{" + auth + ",\"ids\":\"" + id + "\"}");
	}

	static void addOrder(int cid) throws Exception {
		User user = MyApplication.getApplication().getCurrentUser();
		String auth = "\"uid\":\"" + user.getId() + "\",\"logintoken\":\"" + user.getToken() + "\"";
		String list = Host.post("https://app.service.example/api/AddressApi/AddressPost", "{" + auth + "}");
		// Every order uses the first listed address, so at least one address must exist before
		// calling.
		String aid = new JSONObject(list).getJSONArray("Table").getJSONObject(0).getString("Id");
		Host.post("https://app.service.example/api/OrderFromApi/AddOrderFrom", "{" + auth + ",\"Cid\":\"" + cid
				+ "\",\"Aid\":\"" + aid + "\",\"BrandName\":\"星河\",\"Pid\":\"0\"}");
	}

	/** Waits until the image view shows a picture from the server, not the placeholder (the loader hands it out 100 ms after it came). */
	static void untilLoaded(final ImageView view) throws Exception {
		// Each check first lets 100 ms pass, then tests the drawable again.
		Host.until(() -> {
			Host.pass(100);
			// The instanceof check comes first, so the cast runs only on a BitmapDrawable.
			return view.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 8;
		});
	}
}
