/*
 * Checks the coupon screen's two fragments: the usable list, shown on open, and the unusable one
 * behind a tab. Also checks how the personal lists react when the app's stored login no longer
 * holds. A second login posted straight to the server makes the token the app holds stale. Each
 * screen then clears the user, toasts, and starts LoginActivity. The static helpers find a
 * fragment of a given class in the support fragment manager and the inner list of its
 * pull-to-refresh view; ShopFailureTest uses them too.
 */
package cn.lanrorel.zkb;

import static cn.lanrorel.zkb.ShopApplyTest.listOf;
import static cn.lanrorel.zkb.ShopApplyTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.lanrorel.zkb.activity.home.CouponActivity;
import cn.lanrorel.zkb.activity.login.LoginActivity;
import cn.lanrorel.zkb.activity.personal.MyCollectActivity;
import cn.lanrorel.zkb.activity.personal.MyOrderActivity;
import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.fragment.MyCouponEnableFragment;
import cn.lanrorel.zkb.fragment.MyCouponUnableFragment;
import cn.lanrorel.zkb.view.pullrefreshview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My coupons (usable, unusable), and the lists of my area when the login is stale. */
@RunWith(RobolectricTestRunner.class)
public class ShopCouponTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@Test
	public void myCouponsUsableAndUnusable() throws Exception {
		Host.login();
		// The usable fragment is shown on open, so its list loads without any tap.
		FragmentActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final ListView usable = couponList(coupons, MyCouponEnableFragment.class);
		Host.until(() -> usable.getAdapter() != null && usable.getAdapter().getCount() == 3);
		assertEquals("新用户注册礼券", rowText(usable, 0, R.id.tv_name));
		assertEquals("￥50", rowText(usable, 0, R.id.tv_denomination));
		assertEquals("商标注册优惠券", rowText(usable, 1, R.id.tv_name));
		assertEquals("版权登记优惠券", rowText(usable, 2, R.id.tv_name));

		// Switching tab brings in the unusable fragment; Host.pass(0) runs before the lookup,
		// since fragmentOf throws if no fragment of that class is found.
		coupons.findViewById(R.id.tv_unable).performClick();
		Host.pass(0);
		final ListView unusable = couponList(coupons, MyCouponUnableFragment.class);
		Host.until(() -> unusable.getAdapter() != null && unusable.getAdapter().getCount() == 1);
		assertEquals("春节限时礼券", rowText(unusable, 0, R.id.tv_name));
		assertEquals("有效期：2016-01-20至2016-02-29", rowText(unusable, 0, R.id.tv_time));
		// Switching tabs hides the usable fragment rather than removing it, so fragmentOf still
		// finds it.
		assertTrue(fragmentOf(coupons, MyCouponEnableFragment.class).isHidden());
	}

	@Test
	public void staleLoginSendsToLogin() throws Exception {
		String phone = Host.login();
		User stale = MyApplication.getApplication().getCurrentUser();
		// This login, posted outside the app for the same phone, is what makes the stored user
		// stale.
		Host.post("https://app.loginservice.example/api/AppUserApi/LoginPost",
				"{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");

		FragmentActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// Each screen, on finding its request refused, clears the current user; that is the
		// condition waited on.
		Host.until(() -> MyApplication.getApplication().getCurrentUser() == null);
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertLogin(shadowOf(coupons).getNextStartedActivityForResult());

		// The stale user is put back before each screen, so each one meets the refusal on its own.
		MyApplication.getApplication().setUser(stale);
		Activity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		Host.until(() -> MyApplication.getApplication().getCurrentUser() == null);
		assertLogin(shadowOf(orders).getNextStartedActivityForResult());
		// back from the log in without logging in: the list closes
		shadowOf(orders).receiveResult(new android.content.Intent(orders, LoginActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(orders.isFinishing());

		MyApplication.getApplication().setUser(stale);
		Activity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Host.until(() -> MyApplication.getApplication().getCurrentUser() == null);
		assertLogin(shadowOf(collections).getNextStartedActivityForResult());

		// collecting a shop trademark
		MyApplication.getApplication().setUser(stale);
		// openDetail needs no login, so it works with the stale user; the refusal comes only on
		// collect, and here LoginActivity is started without asking for a result.
		final Activity detail = ShopBrandShopTest.openDetail();
		detail.findViewById(R.id.rl_collect).performClick();
		Host.until(() -> MyApplication.getApplication().getCurrentUser() == null);
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	static void assertLogin(IntentForResult started) {
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	static android.support.v4.app.Fragment fragmentOf(FragmentActivity activity, Class<?> type) {
		// Null entries in the fragment list are skipped; the first fragment of the class wins.
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && type.isInstance(f)) {
				return f;
			}
		}
		// Throwing AssertionError makes a missing tab fail the test as an assertion, not as an
		// error.
		throw new AssertionError(type + " not shown");
	}

	static ListView couponList(FragmentActivity activity, Class<?> type) {
		// The fragment's view must already exist; the list returned is the inner list of the
		// pull-to-refresh view.
		return ((PullToRefreshListView) fragmentOf(activity, type).getView().findViewById(R.id.lv_mycoupon))
				.getRefreshableView();
	}

	@Test
	public void unusableCouponsRefreshThatFailsOffersARetry() throws Exception {
		Host.login();
		FragmentActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		coupons.findViewById(R.id.tv_unable).performClick();
		Host.pass(0);
		final ListView unusable = couponList(coupons, MyCouponUnableFragment.class);
		Host.until(() -> unusable.getAdapter() != null && unusable.getAdapter().getCount() == 1);
		final View page = fragmentOf(coupons, MyCouponUnableFragment.class).getView();
		// Host.online in finally undoes this, so a failing wait does not leave later code offline.
		Host.offline();
		try {
			// Dragging from 10 down to 300 is a pull-down refresh, which fails with the timeout
			// toast.
			Host.drag(page.findViewById(R.id.lv_mycoupon), 10, 300);
			Host.until(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Host.online();
		}
		// After the failure the loading view is hidden; tapping the error view retries, and the
		// content comes back with the same single coupon.
		assertEquals(View.GONE, page.findViewById(R.id.rl_loading).getVisibility());
		page.findViewById(R.id.rl_error).performClick();
		Host.until(() -> page.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
		assertEquals(1, unusable.getAdapter().getCount());
	}
}
