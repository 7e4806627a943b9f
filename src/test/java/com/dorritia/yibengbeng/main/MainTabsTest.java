/*
 * Robolectric tests of the main screen's five tabs, run on the activity returned by login(). TABS,
 * TAGS and SCREENS are parallel arrays indexed by tab position. assertShown(main, i) uses them to
 * check the fragment found by tag, its class and the checked radio button for tab i. It also
 * checks that every other tag is missing or hidden. The tests tap tabs, recreate the activity and
 * press back, calling assertShown after each step that changes the tab.
 */
package com.dorritia.yibengbeng.main;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.frag.HistoryFrag;
import com.dorritia.yibengbeng.main.frag.HomeFrag;
import com.dorritia.yibengbeng.main.frag.OrderFrag;
import com.dorritia.yibengbeng.main.frag.ShopCartFrag;
import com.dorritia.yibengbeng.main.frag.UserCenterFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTabsTest extends AppTestCase {

	/**
	 * The three arrays must keep the same length and order. The tests pass literal indices to
	 * assertShown: 0 is home, 1 the cart and 3 the orders.
	 */
	private static final int[] TABS = {R.id.rb_main_home, R.id.rb_main_shopcart, R.id.rb_main_history,
			R.id.rb_main_order, R.id.rb_main_user};
	private static final String[] TAGS = {"HOME", "SHOPCART", "HISTORY", "ORDER", "USER"};
	private static final Class<?>[] SCREENS = {HomeFrag.class, ShopCartFrag.class, HistoryFrag.class,
			OrderFrag.class, UserCenterFrag.class};

	/** Asserts that only the fragment of tab i is shown. */
	private static void assertShown(MainActivity main, int i) {
		for (int j = 0; j < TAGS.length; j++) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
			if (j == i) {
				// The && chain short-circuits, so getView() is only reached for a non-null,
				// visible fragment.
				assertTrue(TAGS[j] + " not shown", f != null && f.isVisible() && f.getView().isShown());
				assertEquals(SCREENS[j], f.getClass());
				assertTrue(((RadioButton) main.findViewById(TABS[j])).isChecked());
			} else {
				// A tab that was never opened has no fragment yet, so null counts as not shown.
				assertTrue(TAGS[j] + " also shown", f == null || !f.isVisible());
			}
		}
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainActivity main = login();
		assertShown(main, 0);
		// Starts at 1 because login lands on home, which was checked just above.
		for (int i = 1; i < TABS.length; i++) {
			tap(main, TABS[i]);
			settle();
			assertShown(main, i);
		}
		// Goes back to a tab that was already visited, so switching is tested backwards as well as
		// forwards.
		tap(main, R.id.rb_main_shopcart);
		settle();
		assertShown(main, 1);
	}

	@Test
	public void recreatedMainShowsOnlyTheSelectedTab() {
		login();
		// A second MainActivity is built here; the one login() returns is not used in this test.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap(controller.get(), R.id.rb_main_order);
		settle();
		controller.recreate();
		settle();
		assertShown(controller.get(), 3);
		ViewGroup tabs = (ViewGroup) controller.get().findViewById(R.id.fl_main);
		// Only home and orders were ever opened, so after recreation the container must hold
		// exactly those two views. A restored fragment added again would raise the count.
		assertEquals("home and orders, each once", 2, tabs.getChildCount());
		ListView orders = (ListView) controller.get().findViewById(R.id.pullOrderStatusListView);
		assertEquals(10, orders.getCount());
		// The order screen's title back arrow must stay hidden when the screen is shown as a tab.
		assertFalse(controller.get().getSupportFragmentManager().findFragmentByTag("ORDER").getView()
				.findViewById(R.id.iv_title_left_back).isShown());
	}

	@Test
	public void backReturnsHomeThenTwoBacksExit() throws InterruptedException {
		MainActivity main = login();
		tap(main, R.id.rb_main_order);
		settle();
		// Back on a non-home tab switches to home and does not finish the activity.
		main.onBackPressed();
		settle();
		assertShown(main, 0);
		assertFalse(main.isFinishing());

		// Back on home shows the app_exit toast instead of leaving.
		main.onBackPressed();
		assertEquals(main.getString(R.string.app_exit), toast());
		// Waits longer than 2 s, so the next back counts as a new first press and only warns
		// again.
		Thread.sleep(2100); // the app reads the wall clock
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("a back after 2 s only warns", main.getString(R.string.app_exit), toast());
		assertFalse(main.isFinishing());
		// A second back right after the warning finishes the activity and logs out: isLogin turns
		// false and mid becomes empty.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(BaseMainApp.getInstance().isLogin);
		assertEquals("", BaseMainApp.getInstance().mid);
	}
}
