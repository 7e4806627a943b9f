/*
 * A single test starts the supplier list from the home fragment's suppliers shortcut. It checks
 * that pulling the list loads a second page and that a province picked on SupplierFilterActivity,
 * handed back as a result, narrows the list. It then checks that the default tab restores the
 * first page and that a row opens SupplierDetailActivity with its fields filled.
 */
package com.dorritia.yibengbeng.main;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Suppliers from the home shortcut: paging, province filter, detail. */
public class SupplierTest extends AppTestCase {

	@Test
	public void suppliersPageFilterByProvinceAndOpenTheirDetail() {
		MainActivity main = login();
		main.getSupportFragmentManager().findFragmentByTag("HOME").getView()
				.findViewById(R.id.tv_home_suppliers).performClick();
		SupplierListActivity suppliers = open(SupplierListActivity.class, nextStarted(main));
		ListView list = (ListView) suppliers.findViewById(R.id.pullSupplierListView);
		// The first page has 10 suppliers, and the pull adds 2 more, making 12.
		assertEquals(10, list.getCount());
		pull(suppliers.findViewById(R.id.pullSupplierlayout), 6000, false);
		waitUntil(() -> list.getCount() == 12);
		assertEquals("北京清源清洁工具有限公司", row(list, 11, R.id.item_supplier_name));

		tap(suppliers, R.id.rb_supplier_filter);
		ShadowActivity.IntentForResult started = shadowOf(suppliers).getNextStartedActivityForResult();
		SupplierFilterActivity filter = open(SupplierFilterActivity.class, started.intent);
		ListView provinces = (ListView) filter.findViewById(R.id.lv_supplier_filter);
		// The filter lists 3 provinces. Row 1 is picked, and confirming finishes the filter
		// screen.
		assertEquals(3, provinces.getCount());
		assertEquals("浙江省", row(provinces, 1, R.id.tv_price));
		provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 1);
		tap(filter, R.id.tv_supplier_confirm);
		assertTrue(filter.isFinishing());
		layOut(list, 800);
		// The filter's result code and intent are handed to the list for the request it started.
		shadowOf(suppliers).receiveResult(started.intent, shadowOf(filter).getResultCode(),
				shadowOf(filter).getResultIntent());
		list.layout(0, 0, 480, 700); // a layout pass before the filtered rows arrive
		// The chosen province leaves 4 suppliers.
		waitUntil(() -> list.getCount() == 4);
		assertEquals("杭州晨光文具有限公司", row(list, 0, R.id.item_supplier_name));
		assertEquals("宁波文睿文具有限公司", row(list, 3, R.id.item_supplier_name));

		tap(suppliers, R.id.rb_supplier_default);
		// The default tab goes back to the unfiltered first page of 10.
		waitUntil(() -> list.getCount() == 10);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent intent = nextStarted(suppliers);
		// List row 2 opens the supplier with bid 203.
		assertEquals("203", intent.getStringExtra("bid"));
		SupplierDetailActivity detail = open(SupplierDetailActivity.class, intent);
		waitUntil(() -> !text(detail, R.id.tv_supplier_name).isEmpty());
		assertEquals("广州蓝洁清洁用品有限公司", text(detail, R.id.tv_supplier_name));
		assertEquals("洗手液、消毒液", text(detail, R.id.tv_supplier_product));
		assertEquals("清洁用品", text(detail, R.id.tv_supplier_nature));
		assertEquals("sales203@example.com", text(detail, R.id.tv_supplier_email));
	}

	/**
	 * Builds the row view at position i from the adapter and returns the text of the TextView with
	 * the given id.
	 */
	private static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}
}
