/*
 * Drives the brand-shop screens through Robolectric and checks them: the category grid and its
 * paging, the search by name, a trademark's detail with collecting and uncollecting, my
 * collections, and the tab activity across recreation. Each test builds its activities fresh. It
 * waits with Host.until for the asynchronous loads to finish before asserting anything. The
 * helpers at the bottom are shared. openDetail reaches a detail screen through the search
 * activity, and ShopCouponTest also uses it. collect posts a collection straight to the server so
 * a test starts with data, and logo reads which bitmap a collection row shows.
 */
package cn.lanrorel.zkb;

import static cn.lanrorel.zkb.ShopApplyTest.click;
import static cn.lanrorel.zkb.ShopApplyTest.listOf;
import static cn.lanrorel.zkb.ShopApplyTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lanrorel.zkb.activity.BrandShopDetailActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivity;
import cn.lanrorel.zkb.activity.home.BrandShopActivityMu;
import cn.lanrorel.zkb.activity.home.BrandShopSearchActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.MyCollectActivity;
import cn.lanrorel.zkb.adapter.MyCollectionAdapter;
import cn.lanrorel.zkb.bean.GetBrandShop;
import cn.lanrorel.zkb.bean.GetMyCollection;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.utils.GsonUtils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The brand shop: by category, by name, a trademark's detail, collecting it and my collections. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrandShopTest {

	/**
	 * Runs before every test, so each one starts from the state Host.start gives; tests that need
	 * a user call Host.login themselves.
	 */
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void browseByCategoryAndOpenOne() throws Exception {
		// setup() takes the activity through create, start and resume, which begins its first
		// load; the grid is only asserted once Host.until sees all 20 items of the first page.
		Activity shop = Robolectric.buildActivity(BrandShopActivityMu.class).setup().get();
		final GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.brandshop_gridview)).getRefreshableView();
		Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		// The login panel stays hidden on this screen even though no test here has called
		// Host.login at this point.
		assertEquals(View.GONE, shop.findViewById(R.id.relative_layout_login).getVisibility());
		assertEquals("金凤凰", name(grid, 0));
		ListView categories = (ListView) shop.findViewById(R.id.brandshop_listview);
		// Row 0 is the catch-all category and row 30 is the one clicked below, so the click
		// depends on that row position.
		assertEquals("所有分类", rowText(categories, 0, R.id.tv_item_list));
		assertEquals("方便食品", rowText(categories, 30, R.id.tv_item_list));

		// Choosing a category replaces the grid's contents, so the wait is on the count going from
		// 20 to that category's 3.
		click(categories, 30);
		Host.until(() -> grid.getAdapter().getCount() == 3);
		assertEquals("福满堂", name(grid, 0));
		assertEquals("茶香阁", name(grid, 1));
		assertEquals("美味佳", name(grid, 2));

		// performItemClick needs a row view, so one built by the adapter for position 1 is passed
		// with id 1; the started intent must then carry that position's BrandShop under the key
		// brandShop.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(BrandShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("茶香阁", ((GetBrandShop.BrandShop) next.getSerializableExtra("brandShop")).mc);
	}

	@Test
	public void pullingTheGridUpAtItsEndShowsTheNextGoods() throws Exception {
		Activity shop = Robolectric.buildActivity(BrandShopActivityMu.class).setup().get();
		final GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.brandshop_gridview)).getRefreshableView();
		Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		// Selecting the last of the 20 items first puts the grid at its end, so the drag below
		// counts as a pull-up rather than a pull-down refresh; the settle gives the selection time
		// to apply.
		grid.setSelection(19);
		Host.settle(100);
		// Dragging from y 300 to y 10 is an upward swipe; the next page adds 8 items, so 20 + 8 =
		// 28.
		Host.drag(shop.findViewById(R.id.brandshop_gridview), 300, 10);
		Host.until(() -> grid.getAdapter().getCount() == 28);
	}

	@Test
	public void searchByName() throws Exception {
		Activity shop = Robolectric.buildActivity(BrandShopActivityMu.class).setup().get();
		EditText box = (EditText) shop.findViewById(R.id.brandshop_search_edit_text);
		// Whitespace alone counts as empty: the search is refused with a prompt toast, and no
		// activity is started.
		box.setText("  ");
		shop.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入要查询的商标名称", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(shop).getNextStartedActivity());

		box.setText("凤");
		shop.findViewById(R.id.btn_search).performClick();
		// Host.follow yields the activity started from shop, here the result screen, which loads
		// the results for the typed text on its own.
		final Activity found = Host.follow(shop);
		assertTrue(found instanceof BrandShopSearchActivity);
		final ListView lv = listOf(found, R.id.lv_result);
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals("金凤凰", rowText(lv, 0, R.id.tv_name));
		assertEquals("凤鸣", rowText(lv, 1, R.id.tv_name));
		assertEquals("彩凤", rowText(lv, 2, R.id.tv_name));
		// tv_id shows the first result's registration number.
		assertEquals("8800211", rowText(lv, 0, R.id.tv_id));
		assertEquals(View.GONE, found.findViewById(R.id.brandshop_search_login).getVisibility());
		click(lv, 0);
		Intent next = shadowOf(found).getNextStartedActivity();
		assertEquals("金凤凰", ((GetBrandShop.BrandShop) next.getSerializableExtra("brandShop")).mc);

		// The same search box is reused; a name with no match ends on the no-data view with the
		// list hidden, not on an empty list.
		box.setText("无此商标");
		shop.findViewById(R.id.btn_search).performClick();
		final Activity none = Host.follow(shop);
		Host.until(() -> none.findViewById(R.id.brandshop_search_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.lv_result).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.brandshop_search_login).getVisibility());
	}

	@Test
	public void collectFindInMyCollectionsAndUncollect() throws Exception {
		// not logged in: the detail shows, collecting asks to log in
		Activity guest = openDetail();
		// Without a user, tapping collect starts LoginActivity for a result instead of sending a
		// request.
		guest.findViewById(R.id.rl_collect).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// After logging in, a fresh detail screen is opened; the guest one is left as it was.
		Host.login();
		final Activity detail = openDetail();
		assertEquals("金凤凰", Host.text(detail, R.id.txt_title));
		assertEquals("8800211", Host.text(detail, R.id.tv_number));
		assertEquals("第25类", Host.text(detail, R.id.tv_category));
		assertEquals("男装；女装；童装", Host.text(detail, R.id.tv_one));
		assertEquals("8800211", Host.text(detail, R.id.tv_three));
		assertEquals("深圳星辰科技有限公司", Host.text(detail, R.id.tv_four));
		assertEquals("正常", Host.text(detail, R.id.tv_five));
		// Before collecting, the button shows the collect label; after success it switches to the
		// cancel label, which is what the wait below watches for.
		assertEquals("收藏", Host.text(detail, R.id.tv_collect));
		// plainOffline is paired with Host.online in the finally block, so a failing assertion
		// here cannot carry that mode into the next test.
		Host.plainOffline();
		try {
			detail.findViewById(R.id.rl_collect).performClick();
			Host.until(() -> "取消收藏".equals(Host.text(detail, R.id.tv_collect)));
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

			// A new MyCollectActivity must list exactly the one collected trademark, so the
			// collect reached the same data the list reads.
			final Activity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
			final ListView lv = listOf(mine, R.id.lv_result);
			Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
			assertEquals("金凤凰", rowText(lv, 0, R.id.tv_name));
			assertEquals("8800211", rowText(lv, 0, R.id.tv_id));
			assertEquals("第25类", rowText(lv, 0, R.id.tv_category));
			assertEquals("2027-01-05", rowText(lv, 0, R.id.tv_endtime));

			click(lv, 0);
			// The row click starts the detail for a result; the returned intent is kept so the
			// result can be handed back below.
			IntentForResult open = shadowOf(mine).getNextStartedActivityForResult();
			// Host.open builds the detail from that intent; it has finished loading once tv_two
			// has text.
			final Activity collected = Host.open(open.intent);
			Host.until(() -> Host.text(collected, R.id.tv_two).length() > 0);
			assertEquals("金凤凰", Host.text(collected, R.id.txt_title));
			assertEquals("取消收藏", Host.text(collected, R.id.tv_collect));
			collected.findViewById(R.id.rl_collect).performClick();
			// Uncollecting from a detail opened out of my collections closes it with result code
			// 2.
			Host.until(() -> collected.isFinishing());
			assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
			assertEquals(2, shadowOf(collected).getResultCode());
			// The result is delivered to the list by hand with the intent it started; on code 2
			// the list shows its empty page at once, without a reload.
			shadowOf(mine).receiveResult(open.intent, 2, null);
			assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_null).getVisibility());

			// A freshly built list confirms the collection is also gone on the server, not just on
			// the first screen.
			final Activity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
			Host.until(() -> again.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
			assertEquals("您还没有收藏的商标", Host.text(again, R.id.tv_null_one));
		} finally {
			Host.online();
		}
	}

	@Test
	public void shopTabsKeepOneFragmentEachAfterRecreation() throws Exception {
		// The controller is kept so the same activity can be recreated later.
		ActivityController<BrandShopActivity> tabs = Robolectric.buildActivity(BrandShopActivity.class).setup();
		// Opening the best tab adds its fragment next to the first one, giving two children in the
		// content container.
		tabs.get().findViewById(R.id.tv_best).performClick();
		Host.settle(300);
		assertEquals(2, ((ViewGroup) tabs.get().findViewById(R.id.content_brandshop)).getChildCount());

		// a rotation: the fragment manager restores the two tabs, and no third one is added
		tabs.recreate();
		Host.settle(300);
		ViewGroup content = (ViewGroup) tabs.get().findViewById(R.id.content_brandshop);
		assertEquals(2, content.getChildCount());
		// Tapping the tab again after recreation must reuse the restored fragment, so the count
		// stays 2.
		tabs.get().findViewById(R.id.tv_best).performClick();
		Host.settle(100);
		assertEquals(2, content.getChildCount());
		// Counts the visible children; exactly one tab may be shown at a time.
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	/** 金凤凰 as the search by name opens it. */
	static Activity openDetail() throws Exception {
		// The name travels under the key name, the same key the search button's intent is read by;
		// this exact name matches a single trademark.
		Intent intent = new Intent(MyApplication.getApplication(), BrandShopSearchActivity.class);
		intent.putExtra("name", "金凤凰");
		Activity found = Robolectric.buildActivity(BrandShopSearchActivity.class, intent).setup().get();
		final ListView lv = listOf(found, R.id.lv_result);
		Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		click(lv, 0);
		// The detail is ready once tv_two, which its own load fills, is non-empty; callers rely on
		// that.
		final Activity detail = Host.follow(found);
		Host.until(() -> Host.text(detail, R.id.tv_two).length() > 0);
		return detail;
	}

	static String name(GridView grid, int position) {
		// Grid cells and list rows share the tv_name id, so the list helper rowText reads grid
		// cells too.
		return rowText(grid, position, R.id.tv_name);
	}

	static final String COLLECT = "https://app.api.example/api/BrandApi/";

	/** Collects the shop trademark with the registration number bh for the logged-in user. */
	static void collect(String bh) throws Exception {
		// Needs a logged-in user; without one getCurrentUser gives null and u.getId() throws.
		User u = MyApplication.getApplication().getCurrentUser();
		// The body is built by string concatenation, so bh must not contain quotes; it is sent as
		// intregid.
		Host.post(COLLECT + "CollectionBrand", "{\"userid\":\"" + u.getId() + "\",\"logintoken\":\"" + u.getToken()
				+ "\",\"intregid\":\"" + bh + "\",\"state\":\"1031\"}");
	}

	/** My collections refused by the server, or answered with a page that is not JSON, show the error page. */
	@Test
	public void myCollectionsRefusedOrUnreadableShowTheErrorPage() throws Exception {
		Host.login();
		// Two replies are tried in turn: a JSON refusal with a non-zero status and a page that is
		// not JSON; both must end on the error view with the loading view hidden.
		for (String reply : new String[] { "{\"status\":\"1\",\"msg\":\"服务器繁忙\"}", AccountLoginTest.PAGE }) {
			// Host.online runs after each round, even a failing one, before the next reply is set.
			Host.answerAll(reply);
			try {
				final Activity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
				Host.until(() -> mine.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
				assertEquals(View.GONE, mine.findViewById(R.id.rl_loading).getVisibility());
			} finally {
				Host.online();
			}
		}
	}

	/** Opening my collections again starts no new request threads. */
	@Test
	public void myCollectionsOpenedAgainStartNoNewRequestThreads() throws Exception {
		Host.login();
		// One collection gives every list exactly one row to wait for.
		collect("8800211");
		long before = 0;
		for (int i = 0; i < 3; i++) {
			final Activity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
			final ListView lv = listOf(mine, R.id.lv_result);
			Host.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
			// The thread count is taken after the first screen has loaded, so threads started by
			// that first load form the baseline; screens two and three must add none.
			if (i == 0) {
				before = Host.volleyThreads();
			}
		}
		assertEquals(before, Host.volleyThreads());
	}

	/** A row reused for another trademark before its first logo arrived keeps the logo of the trademark it shows. */
	@Test
	public void reusedRowKeepsItsOwnLogo() throws Exception {
		Host.login();
		collect("8800211");
		collect("8800422");
		User u = MyApplication.getApplication().getCurrentUser();
		// The collection is fetched directly and given to a standalone adapter, so the test
		// decides which positions are bound and in what order.
		GetMyCollection mine = GsonUtils.changeGsonToBean(Host.post(COLLECT + "MyCollection",
				"{\"userid\":\"" + u.getId() + "\",\"logintoken\":\"" + u.getToken() + "\"}"), GetMyCollection.class);
		Activity screen = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView lv = listOf(screen, R.id.lv_result);
		MyCollectionAdapter adapter = new MyCollectionAdapter(screen, new ArrayList<GetMyCollection.MyCollection>(mine.Table));
		// Binding position 1 into a fresh view starts its logo load; Host.pass is called inside
		// the wait until that bitmap is shown.
		final View second = adapter.getView(1, null, lv);
		Host.until(() -> {
			Host.pass(100);
			return logo(second) != null;
		});
		// A row bound to position 0 starts the first trademark's logo load, which has not finished
		// yet.
		View row = adapter.getView(0, null, lv);
		// The row is reused for the second trademark, whose logo is at hand, before the first's arrives.
		adapter.getView(1, row, lv);
		// Right after rebinding, the row shows position 1's logo.
		assertSame(logo(second), logo(row));
		// Letting time pass and queued work run gives the first trademark's late load its chance
		// to arrive; the row must still show the second logo.
		Host.settle(500);
		Host.pass(500);
		assertSame(logo(second), logo(row));
	}

	/** The loaded bitmap that the row's logo shows, or null while it shows the placeholder. */
	static Bitmap logo(View row) {
		// The placeholder is recognised by the resource id Robolectric recorded for the drawable;
		// a drawable that is not a bitmap also counts as not loaded.
		Drawable d = ((ImageView) row.findViewById(R.id.iv_logo)).getDrawable();
		if (!(d instanceof BitmapDrawable) || shadowOf(d).getCreatedFromResId() == R.drawable.img_default_little) {
			return null;
		}
		return ((BitmapDrawable) d).getBitmap();
	}
}
