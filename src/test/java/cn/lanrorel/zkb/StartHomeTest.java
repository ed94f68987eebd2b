/*
 * Checks the home and personal tabs of the main screen against live server replies. Each test
 * resets shared state with Host.start() and builds the main screen through StartLaunchTest.main().
 * Started screens are read with StartLaunchTest.next or getNextStartedActivityForResult, and both
 * take the oldest pending intent, so each click is checked against its own intent. A login is
 * simulated with Host.login(), plus handing main the result of the login intent it started.
 */
package cn.lanrorel.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.activity.CustomServiceActivity;
import cn.lanrorel.zkb.activity.copyright.CopyRightApplyActivity;
import cn.lanrorel.zkb.activity.home.BrandApplyActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivityMu;
import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.home.InfoActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.patent.PatentApplyActivity;
import cn.lanrorel.zkb.activity.personal.AddressMangerActivity;
import cn.lanrorel.zkb.activity.personal.MyAccountActivity;
import cn.lanrorel.zkb.activity.personal.MyAttentionActivity;
import cn.lanrorel.zkb.activity.personal.MyCollectActivity;
import cn.lanrorel.zkb.activity.personal.MyOrderActivity;
import cn.lanrorel.zkb.activity.personal.SettingActivity;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home tab (banners, featured shops, tiles) and the personal tab (rows, log out). */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

	/**
	 * These rows need a login. ROW_SCREENS holds, at the same index, the screen each row opens
	 * once logged in, so the two arrays must change together. The settings row is absent because
	 * it opens without a login.
	 */
	static final int[] ROWS = { R.id.rl_person, R.id.rl_order, R.id.rl_attention, R.id.rl_collect, R.id.rl_coupon,
			R.id.rl_address };
	static final Class<?>[] ROW_SCREENS = { MyAccountActivity.class, MyOrderActivity.class, MyAttentionActivity.class,
			MyCollectActivity.class, CouponActivity.class, AddressMangerActivity.class };

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void homeShowsBannersAndFeaturedShopsFromTheServer() throws Exception {
		// Asks the server for the same lists the home screen loads, so the checks below follow
		// whatever it returns now, not fixed numbers.
		JSONArray ads = new JSONObject(Host.post("http://app.service.example/api/AdvertisementApi/GetAdvertisement", "{}"))
				.getJSONArray("Table");
		JSONArray goods = new JSONObject(Host.post("http://api.goods.example/goods/list/0/1/20", "{}")).getJSONArray("data");
		MainActivity main = StartLaunchTest.main();
		final GridView grid = (GridView) main.findViewById(R.id.gv_brand);
		final ViewGroup banner = (ViewGroup) main.findViewById(R.id.top_news_viewpager);
		// Both replies handled and laid out: shop tiles and banner pages on screen.
		Host.until(() -> grid.getChildCount() > 1 && banner.getChildCount() > 0
				&& ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
		Host.pass(0);

		// The banner container holds the pager as its first child, and there must be one page and
		// one indicator dot per ad.
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(ads.length(), pager.getAdapter().getCount());
		assertEquals(ads.length(), ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildCount());
		assertEquals(goods.length(), grid.getAdapter().getCount());
		// The first tile shows the first item's "mc" field, which ties grid order to reply order.
		assertEquals(goods.getJSONObject(0).getString("mc"),
				((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		// The first banner opens its page in the browser.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Off-screen pages are children too; the page whose left edge equals the scroll offset
			// is the one on screen, the first ad, so only it is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		// The click starts a VIEW intent whose data is the first ad's url.
		Intent page = StartLaunchTest.next(main);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(ads.getJSONObject(0).getString("url"), page.getDataString());

		// A shop opens its detail.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Position 1 is the second tile, so the "brandShop" extra must carry the second item's
		// goods_id.
		Intent detail = StartLaunchTest.next(main);
		assertEquals(BrandShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		GetBrandShop.BrandShop shop = (GetBrandShop.BrandShop) detail.getSerializableExtra("brandShop");
		assertEquals(goods.getJSONObject(1).getString("goods_id"), shop.goods_id);
	}

	/** Offline at the start, the home screen pulled down once the network is back shows banners and shops. */
	@Test
	public void pullingTheHomeScreenDownReloadsBannersAndShops() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the proxied requests fail, so the screen starts with no data. The old value
		// is put back in finally, before the pull-down needs the server.
		System.setProperty("http.proxyPort", "1");
		MainActivity main;
		try {
			main = StartLaunchTest.main();
			Host.settle(1000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		final GridView grid = (GridView) main.findViewById(R.id.gv_brand);
		final ViewGroup banner = (ViewGroup) main.findViewById(R.id.top_news_viewpager);
		// An empty banner and a grid without an adapter prove that the reload below is what fills
		// them.
		assertEquals(0, banner.getChildCount());
		assertNull(grid.getAdapter());
		// Pulling the home scroll view down reloads; the wait fails if banners or shops never
		// arrive.
		Host.drag(main.findViewById(R.id.sv_home), 10, 300);
		Host.until(() -> banner.getChildCount() > 0 && grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	@Test
	public void tilesOpenTheirScreensCouponAndServiceNeedLogin() throws Exception {
		MainActivity main = StartLaunchTest.main();
		// Parallel arrays: the more tile opens the same shop list as the shop tile, and while
		// nobody is logged in the coupon and service tiles open the login screen.
		int[] tiles = { R.id.ll_brand_apply, R.id.ll_brand_shop, R.id.ll_patent, R.id.ll_copyright, R.id.ll_info,
				R.id.ll_more, R.id.ll_coupon, R.id.iv_service };
		Class<?>[] screens = { BrandApplyActivity.class, BrandShopActivityMu.class, PatentApplyActivity.class,
				CopyRightApplyActivity.class, InfoActivity.class, BrandShopActivityMu.class, LoginActivity.class,
				LoginActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), StartLaunchTest.next(main).getComponent().getClassName());
		}
		// Once logged in, the same two tiles open their own screens.
		Host.login();
		main.findViewById(R.id.ll_coupon).performClick();
		assertEquals(CouponActivity.class.getName(), StartLaunchTest.next(main).getComponent().getClassName());
		main.findViewById(R.id.iv_service).performClick();
		assertEquals(CustomServiceActivity.class.getName(), StartLaunchTest.next(main).getComponent().getClassName());
	}

	/** The search tab: its mode tabs turn the pages, leaving it clears the name, its service button needs a log in. */
	@Test
	public void brandSearchTabTurnsModesAndAsksToLogIn() throws Exception {
		MainActivity main = StartLaunchTest.main();
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.pass(0);
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("brandSearchFragment");
		View root = tab.getView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
		int[] modes = { R.id.tv_search_business, R.id.tv_search_similar, R.id.tv_search_brand };
		for (int i = 0; i < modes.length; i++) {
			root.findViewById(modes[i]).performClick();
			Host.pass(0);
			// The pager order differs from the tab order: business shows page 1, similar page 2
			// and brand page 0, so (i + 1) % 3 for i = 0, 1, 2.
			assertEquals((i + 1) % 3, pager.getCurrentItem());
		}
		EditText name = null;
		// The name field belongs to a page fragment held in the tab's child fragment manager.
		for (Fragment page : tab.getChildFragmentManager().getFragments()) {
			if (page instanceof cn.lanrorel.zkb.fragment.search.BrandSearchFragment) {
				name = ((cn.lanrorel.zkb.fragment.search.BrandSearchFragment) page).et_name;
			}
		}
		name.setText("金凤凰");
		main.findViewById(R.id.rb_home).performClick();
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.pass(0);
		assertEquals("", name.getText().toString());

		root.findViewById(R.id.imgbtn_right).performClick();
		// The service button starts the login for a result. Handing main that intent's result
		// after Host.login() stands for a completed login.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		Host.login();
		shadowOf(main).receiveResult(login.intent, 1, new Intent());
		root.findViewById(R.id.imgbtn_right).performClick();
		assertEquals(CustomServiceActivity.class.getName(), StartLaunchTest.next(main).getComponent().getClassName());

		// logged out on 我的, the button asks to log in again
		personal(main).findViewById(R.id.bt_logout).performClick();
		// Logging out also starts the login for a result; that intent is taken here so the next
		// check sees only the service button's one.
		shadowOf(main).getNextStartedActivityForResult();
		main.findViewById(R.id.rb_brand_search).performClick();
		Host.pass(0);
		root.findViewById(R.id.imgbtn_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Logged out every row but settings asks to log in; after the log in returns, the rows open their screens. */
	@Test
	public void personalTabShowsTheUserAndOpensItsRows() throws Exception {
		MainActivity main = StartLaunchTest.main();
		View personal = personal(main);
		assertEquals("点击登录", Host.text(personal, R.id.tv_name));
		assertEquals(View.INVISIBLE, personal.findViewById(R.id.bt_logout).getVisibility());
		// Each row starts the login for a result, and each call takes that row's intent.
		for (int row : ROWS) {
			personal.findViewById(row).performClick();
			ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		}
		personal.findViewById(R.id.rl_person).performClick();
		// This intent carries fromPersonal set to true, and it is kept so its result can be
		// delivered after the login.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(login.intent.getBooleanExtra("fromPersonal", false));
		personal.findViewById(R.id.rl_setting).performClick();
		assertEquals(SettingActivity.class.getName(), StartLaunchTest.next(main).getComponent().getClassName());

		Host.login();
		// Delivering the result refreshes the tab in place: the name becomes the current user's
		// and the logout button shows.
		shadowOf(main).receiveResult(login.intent, 1, new Intent());
		assertEquals(MyApplication.getApplication().getCurrentUser().getUserName(), Host.text(personal, R.id.tv_name));
		assertEquals(View.VISIBLE, personal.findViewById(R.id.bt_logout).getVisibility());
		for (int i = 0; i < ROWS.length; i++) {
			personal.findViewById(ROWS[i]).performClick();
			assertEquals(ROW_SCREENS[i].getName(), StartLaunchTest.next(main).getComponent().getClassName());
		}
	}

	@Test
	public void logOutForgetsTheUser() throws Exception {
		Host.login();
		MainActivity main = StartLaunchTest.main();
		View personal = personal(main);
		assertEquals(MyApplication.getApplication().getCurrentUser().getUserName(), Host.text(personal, R.id.tv_name));
		personal.findViewById(R.id.bt_logout).performClick();
		// Logout must clear the user both in the application and in the saved preferences, then
		// start the login for a result.
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.getApplication().getCurrentUser());
		assertNull(SharedPreferencesUtils.getObject(main, "user"));
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("fromPersonal", false));
		// Back from the log in screen without logging in.
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals("点击登录", Host.text(personal, R.id.tv_name));
		assertEquals(View.INVISIBLE, personal.findViewById(R.id.bt_logout).getVisibility());
	}

	/**
	 * Selects the personal tab and gives it a turn, so the fragment tagged "personalFragment" has
	 * its view; callers keep using that view as it updates.
	 */
	static View personal(MainActivity main) {
		main.findViewById(R.id.rb_personal).performClick();
		Host.pass(0);
		return main.getSupportFragmentManager().findFragmentByTag("personalFragment").getView();
	}


	/** Leaving the app before the banners and featured shops arrive: their replies find no screen and change nothing. */
	@Test
	public void leavingBeforeTheHomeRepliesArriveIsQuiet() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Settling first lets the first loads finish, so only the pull-down's replies are pending
		// when the screen is destroyed; the test passes if handling them throws nothing.
		Host.settle(1000);
		// pull down to reload, and close the app before the replies are handled
		Host.drag(controller.get().findViewById(R.id.sv_home), 10, 300);
		controller.destroy();
		Host.settle(1000);
	}
}
