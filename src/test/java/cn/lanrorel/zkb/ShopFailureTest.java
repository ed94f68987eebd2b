/*
 * Makes requests fail by pointing the JVM proxy ports at port 1, then checks the list screens.
 * Each screen must show its error view, and tapping that view must reload it once the ports are
 * restored. setUp saves the proxy ports left after Host.start, and the @After method writes them
 * back, so offline in one test cannot leak into the next. online is also called mid-test to
 * recover. The other tests cover the shop grid's paging after a failed pull-up, and the shop tabs
 * closing their loading dialog when a load fails.
 */
package cn.lanrorel.zkb;

import static cn.lanrorel.zkb.ShopApplyTest.listOf;
import static cn.lanrorel.zkb.ShopCouponTest.couponList;
import static cn.lanrorel.zkb.ShopCouponTest.fragmentOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.lanrorel.zkb.activity.home.BrandApplyActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivityMu;
import cn.lanrorel.zkb.activity.home.BrandShopSearchActivity;
import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.personal.MyOrderActivity;
import cn.lanrorel.zkb.fragment.MyCouponEnableFragment;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Requests of my area that fail (nothing answers), and the retry each screen offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopFailureTest {

	/**
	 * Proxy ports as they stood after Host.start; online writes them back.
	 */
	private String httpPort, httpsPort;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// These are read after Host.start, so they hold the ports it set; System.setProperty
		// throws on a null value, so online needs both properties to have been set.
		httpPort = System.getProperty("http.proxyPort");
		httpsPort = System.getProperty("https.proxyPort");
	}

	@After
	public void online() {
		System.setProperty("http.proxyPort", httpPort);
		System.setProperty("https.proxyPort", httpsPort);
	}

	/** Points the proxies at a port where nothing listens, so every request fails. */
	void offline() {
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
	}

	@Test
	public void failedListsShowErrorAndRetry() throws Exception {
		Host.login();
		// Going offline before the screens are built makes their first loads fail.
		offline();

		final Activity shop = Robolectric.buildActivity(BrandShopActivityMu.class).setup().get();
		// The shop shows the broken-network image and hides the grid, rather than showing an empty
		// grid.
		Host.until(() -> shop.findViewById(R.id.image_broken_network).getVisibility() == View.VISIBLE);
		assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shop.findViewById(R.id.brandshop_gridview).getVisibility());

		Intent intent = new Intent(shop, BrandShopSearchActivity.class);
		intent.putExtra("name", "凤");
		final Activity search = Robolectric.buildActivity(BrandShopSearchActivity.class, intent).setup().get();
		Host.until(() -> search.findViewById(R.id.brandshop_search_failed).getVisibility() == View.VISIBLE);

		final FragmentActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		Host.until(() -> fragmentOf(coupons, MyCouponEnableFragment.class).getView().findViewById(R.id.rl_error)
				.getVisibility() == View.VISIBLE);

		final Activity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		Host.until(() -> orders.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);

		// Resetting means the wait below can only match a toast from the apply screen, not an
		// earlier one.
		ShadowToast.reset();
		Robolectric.buildActivity(BrandApplyActivity.class).setup();
		Host.until(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));

		// Back online, each error view is tapped in turn and must reload its screen's full data.
		online();
		shop.findViewById(R.id.image_broken_network).performClick();
		final GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.brandshop_gridview)).getRefreshableView();
		// 20 is the full first page, as in a normal load.
		Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.brandshop_gridview).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.image_broken_network).getVisibility());

		search.findViewById(R.id.brandshop_search_failed).performClick();
		final ListView found = listOf(search, R.id.lv_result);
		Host.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, search.findViewById(R.id.lv_result).getVisibility());

		fragmentOf(coupons, MyCouponEnableFragment.class).getView().findViewById(R.id.rl_error).performClick();
		final ListView usable = couponList(coupons, MyCouponEnableFragment.class);
		Host.until(() -> usable.getAdapter() != null && usable.getAdapter().getCount() == 3);

		// no orders yet: the empty page offers the registration packages
		orders.findViewById(R.id.rl_error).performClick();
		Host.until(() -> orders.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		assertEquals("您还没有相关订单", Host.text(orders, R.id.tv_null_one));
		// The empty page's button opens the apply screen.
		orders.findViewById(R.id.bt_null).performClick();
		assertEquals(BrandApplyActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopGridRetriedAfterAFailedPullUpStartsAtItsFirstPage() throws Exception {
		final Activity shop = Robolectric.buildActivity(BrandShopActivityMu.class).setup().get();
		final PullToRefreshGridView pull = (PullToRefreshGridView) shop.findViewById(R.id.brandshop_gridview);
		final GridView grid = pull.getRefreshableView();
		Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		// Going offline only after the first page has loaded means only the pull-up fails.
		offline();
		grid.setSelection(19);
		Host.settle(100);
		Host.drag(pull, 300, 10);
		Host.until(() -> shop.findViewById(R.id.image_broken_network).getVisibility() == View.VISIBLE);

		online();
		// The retry reloads from the first page: the grid holds 20, not 28, and the page that
		// failed is not kept.
		shop.findViewById(R.id.image_broken_network).performClick();
		Host.until(() -> pull.getVisibility() == View.VISIBLE);
		assertEquals(20, grid.getAdapter().getCount());
		// the page that failed comes with the next pull-up
		grid.setSelection(19);
		Host.settle(100);
		Host.drag(pull, 300, 10);
		// The next pull-up fetches the second page, giving 20 + 8 = 28.
		Host.until(() -> grid.getAdapter().getCount() == 28);
	}

	@Test
	public void shopTabsCloseTheirLoadingDialogWhenTheListFailsAndReloadOnPullDown() throws Exception {
		offline();
		final FragmentActivity tabs = Robolectric.buildActivity(BrandShopActivity.class).setup().get();
		// the hot tab opens first; then the best and the new tab
		for (int tab : new int[] { 0, R.id.tv_best, R.id.tv_new }) {
			// 0 marks the hot tab, which is already open, so nothing is clicked for it; the toast
			// is reset before each click so the wait sees that tab's own toast.
			if (tab != 0) {
				ShadowToast.reset();
				tabs.findViewById(tab).performClick();
			}
			Host.until(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
			// The latest dialog is the loading dialog of the tab just opened, and it must be
			// closed once its load fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		online();
		// The new tab's fragment is found by its tag; its lv_result is the pull-to-refresh view,
		// dragged down from 10 to 300 to reload.
		View lv = tabs.getSupportFragmentManager().findFragmentByTag("new").getView().findViewById(R.id.lv_result);
		Host.drag(lv, 10, 300);
		final ListView list = ((PullToRefreshListView) lv).getRefreshableView();
		// 9 rows is the new tab's list once the server answers.
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
	}
}
