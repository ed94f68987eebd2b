/*
 * Walks the app as a user would and prints each screen's texts instead of asserting them: the
 * splash, every guide page, then the main screen once its shop grid has data, and any dialog still
 * showing. Each step starts from the activity that the one before it launched, so the order
 * follows the screens' own hand-offs.
 */
package cn.lanrorel.zkb;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The start (README: mvn -B test -Dtest=StartApp): launches the launcher screen as Android would,
 * lets the splash pass, follows the guide to the main screen and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActvity.class).setup().get();
		print(welcome);
		Host.pass(3000);

		Activity guide = Host.follow(welcome);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Each guide page is selected without animation and given a turn before it is printed, so
		// every page's text appears.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			Host.pass(0);
			print(guide);
		}
		guide.findViewById(R.id.bt_start).performClick();

		final Activity main = Host.follow(guide);
		// Printing waits for the shop list reply; a missing or empty adapter means it has not been
		// handled yet.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) main.findViewById(R.id.gv_brand);
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		Host.settle(500);
		print(main);
		// Only the most recent dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			for (String text : Host.texts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		for (String text : Host.texts(activity)) {
			System.out.println("  " + text);
		}
	}
}
