/*
 * Exercises the demand list in the main screen's history tab and in its own DemandListActivity,
 * along with its detail screen and accepting a supplier quote. The tab test checks the standard
 * and custom lists, paging from ten rows to twelve, and a refresh back to ten. The user-centre
 * test opens the first demand, reads its fields and quotes, picks a quote, confirms, and then
 * checks the demand record in Store. openRow and row are the shared helpers: one clicks a row, the
 * other reads a text view from a freshly built row.
 */
package com.dorritia.yibengbeng.main.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demand list (tab and user centre), its detail and accepting a quote. */
public class DemandListTest extends AppTestCase {

	@Test
	public void demandTabListsStandardAndCustomWithRefreshAndMore() {
		MainActivity main = login();
		tap(main, R.id.rb_main_history);
		settle();
		// The tab's views are reached through its fragment, found by the tag HISTORY.
		View tab = main.getSupportFragmentManager().findFragmentByTag("HISTORY").getView();
		ListView list = (ListView) tab.findViewById(R.id.pullDemandListView);
		assertEquals(10, list.getCount());
		assertEquals(Store.product("101").get("productName").getAsString(), row(list, 0, R.id.item_demand_name));
		assertEquals("未领取", row(list, 0, R.id.item_demand_status));
		// Row 1 is a received demand whose status has more text after the label, so only the
		// prefix is compared.
		assertTrue(row(list, 1, R.id.item_demand_status).startsWith("已领取"));

		// With false, the pull adds the second page, and twelve demands in pages of ten give two
		// more rows. With true, it goes back to ten.
		pull(tab.findViewById(R.id.pullDemandListLayout), 6000, false);
		waitUntil(() -> list.getCount() == 12);
		assertEquals("需求描述：常规补货需求 10", row(list, 11, R.id.item_demand_describe));
		pull(tab.findViewById(R.id.pullDemandListLayout), 6000, true);
		waitUntil(() -> list.getCount() == 10);

		tab.findViewById(R.id.rb_demand_custom).performClick();
		settle();
		// The list view is looked up again after switching to the custom list.
		ListView custom = (ListView) tab.findViewById(R.id.pullDemandListView);
		assertEquals(2, custom.getCount());
		assertEquals("需求描述：定制工作服，印公司标志，尺码 M/L/XL。", row(custom, 0, R.id.item_demand_describe));
		// Custom rows hide the icon.
		assertEquals(View.GONE, custom.getAdapter().getView(0, null, custom).findViewById(R.id.item_demand_ico)
				.getVisibility());
	}

	@Test
	public void acceptingAQuoteFromTheUserCentreMarksTheDemandReceived() {
		MainActivity main = login();
		tap(main, R.id.rb_main_user);
		settle();
		main.getSupportFragmentManager().findFragmentByTag("USER").getView()
				.findViewById(R.id.tv_user_centre_demand_list).performClick();
		// Built through a controller so the test can later pause and resume the same screen and
		// see the list reload.
		ActivityController<DemandListActivity> screen = Robolectric
				.buildActivity(DemandListActivity.class, nextStarted(main)).setup();
		settle();
		ListView list = (ListView) screen.get().findViewById(R.id.pullDemandListView);
		assertEquals("未领取", row(list, 0, R.id.item_demand_status));
		DemandDetailActivity detail = openRow(screen, list, 0);
		assertEquals("未领取", text(detail, R.id.tv_demand_detail_status));
		assertEquals(Store.demands(Store.MID).get(0).get("createTime").getAsString(),
				text(detail, R.id.tv_demand_detail_release_time));
		assertEquals("¥ 120.00", text(detail, R.id.tv_detail_custom_spec));
		assertEquals("50", text(detail, R.id.tv_detail_custom_number));
		assertEquals("需要 A4 70g 复印纸，每月固定供货。", text(detail, R.id.tv_detail_custom_remark));
		ListView quotes = (ListView) detail.findViewById(R.id.lv_demand_detail_suppiler);
		assertEquals(2, quotes.getCount());
		assertEquals("杭州晨光文具有限公司", row(quotes, 1, R.id.item_demand_name));
		// Grouping commas are removed before comparing. The total equals the unit price 121.50
		// times the quantity 50 shown on the detail.
		assertEquals("¥6075.00", row(quotes, 1, R.id.item_demand_total_price).replace(",", ""));
		assertEquals("¥121.50 可开专票", row(quotes, 1, R.id.item_demand_parice_count) + " "
				+ row(quotes, 1, R.id.item_demand_describe));

		// Confirming before a quote is picked is refused with a toast.
		tap(detail, R.id.tv_demand_detail_operator);
		assertEquals("请选择供应商", toast());
		quotes.performItemClick(quotes.getAdapter().getView(1, null, quotes), 1, 1);
		tap(detail, R.id.tv_demand_detail_operator);
		waitUntil(detail::isFinishing);
		assertEquals("验收成功", toast());
		JsonObject d = Store.demands(Store.MID).get(0);
		// Accepting sets isDel to 1 on the demand, and isSuc to 1 only on the picked quote at
		// index 1.
		assertEquals("1", d.get("isDel").getAsString());
		assertEquals("0", d.getAsJsonArray("quotes").get(0).getAsJsonObject().get("isSuc").getAsString());
		assertEquals("1", d.getAsJsonArray("quotes").get(1).getAsJsonObject().get("isSuc").getAsString());

		// After pause and resume the list reloads, and the first demand now shows as received.
		screen.pause().resume();
		settle();
		assertTrue(row(list, 0, R.id.item_demand_status).startsWith("已领取"));
	}

	@Test
	public void receivedDemandShowsOnlyTheAcceptedQuoteAndBackAfterPagingListsEachDemandOnce() {
		login();
		ActivityController<DemandListActivity> screen = Robolectric.buildActivity(DemandListActivity.class).setup();
		settle();
		ListView list = (ListView) screen.get().findViewById(R.id.pullDemandListView);
		pull(screen.get().findViewById(R.id.pullDemandListLayout), 6000, false);
		waitUntil(() -> list.getCount() == 12);
		DemandDetailActivity detail = openRow(screen, list, 1);
		assertEquals("已领取", text(detail, R.id.tv_demand_detail_status));
		assertFalse(detail.findViewById(R.id.tv_demand_detail_operator).isShown());
		ListView quotes = (ListView) detail.findViewById(R.id.lv_demand_detail_suppiler);
		assertEquals(1, quotes.getCount());
		assertEquals("广州蓝洁清洁用品有限公司", row(quotes, 0, R.id.item_demand_name));

		// Coming back after paging must reload only the first page, ten rows, rather than keep the
		// twelve already shown.
		screen.pause().resume();
		settle();
		assertEquals(10, list.getCount());
	}

	private static DemandDetailActivity openRow(ActivityController<DemandListActivity> screen, ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The intent is taken from the shadow of the list activity and checked by class name
		// before the detail is built from it.
		Intent intent = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(DemandDetailActivity.class.getName(), intent.getComponent().getClassName());
		DemandDetailActivity detail = open(DemandDetailActivity.class, intent);
		// The detail fetches its quotes separately. Waiting until the quote list has an adapter
		// lets callers read it straight away.
		waitUntil(() -> ((ListView) detail.findViewById(R.id.lv_demand_detail_suppiler)).getAdapter() != null);
		return detail;
	}

	private static String row(ListView list, int i, int id) {
		// Each call builds a new row view with no recycled view, so it reads the adapter's data as
		// it is now.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

}
