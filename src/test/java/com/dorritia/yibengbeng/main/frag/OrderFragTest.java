/*
 * Drives the order list under Robolectric, reaching the orders fragment through the main
 * activity's order tab or through MyOrderActivity. Each test clicks status tabs, swipes the pager,
 * pulls the list up or taps row buttons, then checks the rows and the order records in Store. The
 * helpers share the orders field, so openOrdersTab or an equivalent assignment must run before
 * tab, list, rows, row or pullUp. list reads whichever pager page is current, so each rows call
 * reflects the latest tab click or swipe. Rows are told apart by the order id that code cuts out
 * of each row's code text.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.PayingActivity;
import com.dorritia.yibengbeng.main.user.MyOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderFragTest extends AppTestCase {

	private MainActivity main;
	private View orders;

	/** Logs in and opens the orders tab. */
	private void openOrdersTab() {
		main = login();
		tap(main, R.id.rb_main_order);
		settle();
		// The lookup by the tag ORDER comes only after the tab tap and settle, so the fragment has
		// been shown and has a view to read.
		orders = main.getSupportFragmentManager().findFragmentByTag("ORDER").getView();
	}

	private void tab(int id) {
		// Clicks a status radio button in the orders view and settles, so the next list call reads
		// that tab's page.
		orders.findViewById(id).performClick();
		settle();
	}

	private ListView list() {
		// The page comes from the adapter at the pager's current position, so a tab change or a
		// swipe decides which list is read.
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager_order);
		OrderStatusFrag page = (OrderStatusFrag) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
				.getItem(pager.getCurrentItem());
		return (ListView) page.getView().findViewById(R.id.pullOrderStatusListView);
	}

	private List<View> rows() {
		ListView lv = list();
		List<View> rows = new ArrayList<>();
		// Asks the adapter for a fresh view at each position with no recycled view, so positions
		// the ListView has not laid out are included.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private static String code(View row) {
		// The greedy pattern removes everything up to YB and the eight digits after it, leaving
		// the trailing order id; a text such as YB123456785001 becomes 5001, and a text without
		// such a part is returned whole.
		return ((TextView) row.findViewById(R.id.item_order_code)).getText().toString().replaceAll(".*YB\\d{8}", "");
	}

	/**
	 * A linear search over freshly built rows of the current page; if no row matches, it throws
	 * AssertionError with the id so the test fails naming it.
	 */
	private View row(String oid) {
		for (View r : rows()) {
			if (code(r).equals(oid)) {
				return r;
			}
		}
		throw new AssertionError("no row " + oid);
	}


	/** Pulls the list of the current page up from its bottom. */
	private void pullUp() {
		// The list's parent is laid out at height 800 and the selection moved to the last item, so
		// the list sits at its bottom when pull drags that parent.
		ListView lv = list();
		View layout = (View) lv.getParent();
		layOut(layout, 800);
		lv.setSelection(lv.getCount() - 1);
		pull(layout, 800, false);
		settle();
	}

	private static String codes(List<View> rows) {
		StringBuilder b = new StringBuilder();
		for (View r : rows) {
			b.append(code(r)).append(' ');
		}
		// Ids are joined by single spaces and the trailing space is trimmed, giving strings such
		// as 5001 5002; tests compare them whole, so order matters.
		return b.toString().trim();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void statusTabsListTheirOrdersAndSwipingFollowsTheTabs() {
		openOrdersTab();
		// The all tab's first page holds ten orders, with 5018 between 5006 and 5007, so the list
		// is not sorted by id.
		assertEquals("5001 5002 5003 5004 5005 5006 5018 5007 5008 5009", codes(rows()));
		tab(R.id.rb_order_pre_pay);
		assertEquals("5001 5002", codes(rows()));
		for (View r : rows()) {
			// Unpaid rows show both the cancel and the operator button, and the operator carries
			// the pay label.
			assertTrue(shown(r, R.id.item_order_cancel) && shown(r, R.id.item_order_operator));
			assertEquals("立即付款", ((TextView) r.findViewById(R.id.item_order_operator)).getText().toString());
		}
		tab(R.id.rb_order_confirm);
		assertEquals("5018 5019", codes(rows()));
		// The tab behind rb_order_confirm lists cancelled orders, which the cancel test relies on
		// when 5001 joins 5018 and 5019.
		assertEquals("已取消", ((TextView) rows().get(0).findViewById(R.id.item_order_status)).getText().toString());
		tab(R.id.rb_order_deliver_goods);
		assertEquals("5003 5004 5005", codes(rows()));
		for (View r : rows()) {
			assertFalse(shown(r, R.id.item_order_cancel));
			assertEquals("确认收货", ((TextView) r.findViewById(R.id.item_order_operator)).getText().toString());
		}
		tab(R.id.rb_order_finish);
		// The finished tab starts with a full page of ten, none showing cancel or operator
		// buttons.
		assertEquals(10, rows().size());
		for (View r : rows()) {
			assertFalse(shown(r, R.id.item_order_cancel) || shown(r, R.id.item_order_operator));
		}
		// Swiping the pages checks the matching tab and shows that page's orders.
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager_order);
		// Pager position 1 matches the pre-pay tab and position 3 the deliver-goods tab, as the
		// checked radio button after each swipe shows.
		pager.setCurrentItem(1);
		settle();
		assertEquals(R.id.rb_order_pre_pay, ((RadioGroup) orders.findViewById(R.id.rg_order_status)).getCheckedRadioButtonId());
		assertEquals("5001 5002", codes(rows()));
		pager.setCurrentItem(3);
		settle();
		assertEquals(R.id.rb_order_deliver_goods, ((RadioGroup) orders.findViewById(R.id.rg_order_status)).getCheckedRadioButtonId());
		assertEquals("5003 5004 5005", codes(rows()));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilTheLast() {
		openOrdersTab();
		tab(R.id.rb_order_finish);
		assertEquals(10, rows().size());
		pullUp();
		// The first page had ten rows and one pull adds two more, 5006 to 5017 in all; a second
		// pull adds nothing, so twelve is the last page.
		assertEquals("5006 5007 5008 5009 5010 5011 5012 5013 5014 5015 5016 5017", codes(rows()));
		pullUp();
		assertEquals(12, rows().size());
	}

	@Test
	public void cancellingAnUnpaidOrderMovesItToTheCancelledTab() {
		openOrdersTab();
		tab(R.id.rb_order_pre_pay);
		row("5001").findViewById(R.id.item_order_cancel).performClick();
		// The negative button leaves the order alone: status stays 1 and both unpaid orders remain
		// listed.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", Store.order("5001").get("orderStatus").getAsString());
		assertEquals("5001 5002", codes(rows()));
		row("5001").findViewById(R.id.item_order_cancel).performClick();
		// Confirming sets status 9, drops 5001 from the pre-pay list and lists it first under the
		// cancelled tab, ahead of 5018 and 5019.
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("9", Store.order("5001").get("orderStatus").getAsString());
		assertEquals("5002", codes(rows()));
		tab(R.id.rb_order_confirm);
		assertEquals("5001 5018 5019", codes(rows()));
	}

	@Test
	public void afterPagingTabsBackAndCancelListEachOrderOnceWithItsStatus() {
		login();
		// Built through an ActivityController rather than open, so the test can drive pause, stop,
		// restart and resume itself later.
		ActivityController<MyOrderActivity> my = Robolectric.buildActivity(MyOrderActivity.class).setup();
		settle();
		orders = my.get().getSupportFragmentManager().findFragmentByTag("orderList").getView();
		String firstPage = "5001 5002 5003 5004 5005 5006 5018 5007 5008 5009";
		pullUp();
		// One pull on the all tab grows it from ten to nineteen rows.
		assertEquals(19, rows().size());
		// Switching away and back reloads the all tab from its first page and drops the loaded
		// second page.
		tab(R.id.rb_order_pre_pay);
		tab(R.id.rb_order_all);
		assertEquals(firstPage, codes(rows()));

		pullUp();
		// After another pull, position 15 holds order 5014, and clicking it starts a screen whose
		// oid extra is 5014.
		list().performItemClick(rows().get(15), 15, 15);
		assertEquals("5014", nextStarted(my.get()).getStringExtra("oid"));
		// Going to the background and back also reloads the list to its first page.
		my.pause().stop().restart().resume();
		settle();
		assertEquals(firstPage, codes(rows()));

		pullUp();
		// After paging, cancelling 5001 reloads the all tab to its first ten ids, each listed
		// once; the row stays in place with its cancelled status text and its menu hidden.
		row("5001").findViewById(R.id.item_order_cancel).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(firstPage, codes(rows()));
		assertEquals("已取消", ((TextView) row("5001").findViewById(R.id.item_order_status)).getText().toString());
		assertFalse(shown(row("5001"), R.id.item_layout_menu));
	}

	@Test
	public void payNowOpensThePayingScreenForThatOrder() throws Exception {
		openOrdersTab();
		tab(R.id.rb_order_pre_pay);
		row("5002").findViewById(R.id.item_order_operator).performClick();
		Intent next = nextStarted(main);
		assertEquals(PayingActivity.class.getName(), next.getComponent().getClassName());
		// The data extra is a JSON string whose oid, orderCode and price must match the Store
		// record, with price taken from its sumAmout field.
		JSONObject data = new JSONObject(next.getStringExtra("data"));
		assertEquals("5002", data.getString("oid"));
		assertEquals(Store.order("5002").get("orderCode").getAsString(), data.getString("orderCode"));
		assertEquals(Store.order("5002").get("sumAmout").getAsString(), data.getString("price"));
	}

	@Test
	public void confirmingReceiptFinishesAShippedOrder() {
		openOrdersTab();
		tab(R.id.rb_order_deliver_goods);
		row("5004").findViewById(R.id.item_order_operator).performClick();
		// The negative button leaves status 6; the positive one sets 8, shows the success toast
		// and moves 5004 from the deliver-goods tab to the head of the finished tab.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("6", Store.order("5004").get("orderStatus").getAsString());
		row("5004").findViewById(R.id.item_order_operator).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("8", Store.order("5004").get("orderStatus").getAsString());
		assertEquals("确认收货成功", toast());
		assertEquals("5003 5005", codes(rows()));
		tab(R.id.rb_order_finish);
		assertEquals("5004", code(rows().get(0)));
		assertEquals("已完成", ((TextView) rows().get(0).findViewById(R.id.item_order_status)).getText().toString());
	}

	@Test
	public void myOrdersFromTheUserCentreListsTheOrders() {
		main = login();
		tap(main, R.id.rb_main_user);
		settle();
		main.findViewById(R.id.tv_user_centre_my_order).performClick();
		Intent next = nextStarted(main);
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		MyOrderActivity my = open(MyOrderActivity.class, next);
		orders = my.getSupportFragmentManager().findFragmentByTag("orderList").getView();
		// Inside MyOrderActivity the title back arrow is shown, and tapping it finishes the
		// activity.
		assertTrue(orders.findViewById(R.id.iv_title_left_back).isShown());
		assertEquals(10, rows().size());
		tab(R.id.rb_order_deliver_goods);
		assertEquals("5003 5004 5005", codes(rows()));
		orders.findViewById(R.id.iv_title_left_back).performClick();
		assertTrue(my.isFinishing());
	}
}
