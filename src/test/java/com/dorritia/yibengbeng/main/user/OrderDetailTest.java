/*
 * Opens order details from the orders tab and checks what each order status shows and allows:
 * paying or cancelling an unpaid order, confirming receipt, and showing a paid order's document.
 * openFromRow logs in, finds the row whose code ends with the order id, and waits until the detail
 * shows that code before returning it. Each action test presses the dialog's negative button first
 * and checks that the status in Store has not changed. It then presses the positive button and
 * waits for the new status text.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.PayingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderDetailTest extends AppTestCase {

	/** Logs in, opens the orders tab and taps the row of oid on the "all" page. */
	private OrderDetailActivity openFromRow(String oid) {
		MainActivity main = login();
		tap(main, R.id.rb_main_order);
		settle();
		ListView lv = (ListView) main.findViewById(R.id.pullOrderStatusListView);
		// Scans the rows of the first page only. An id not found there fails with an
		// AssertionError naming it.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.item_order_code)).getText().toString().endsWith(oid)) {
				lv.performItemClick(row, i, i);
				Intent next = nextStarted(main);
				assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
				OrderDetailActivity detail = open(OrderDetailActivity.class, next);
				// The detail fills in after its request returns. Waiting for the code means the
				// order data has arrived before anything is read.
				waitUntil(() -> text(detail, R.id.tv_order_detail_code).endsWith(oid));
				return detail;
			}
		}
		throw new AssertionError("no row " + oid);
	}

	private static boolean shown(OrderDetailActivity a, int id) {
		// Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}


	@Test
	public void unpaidOrderShowsLinesTotalsConsigneeAndPaysNow() throws Exception {
		OrderDetailActivity d = openFromRow("5001");
		// Order 5001 has two product lines, each a child of this layout.
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.lin_order_detail_product)).getChildCount());
		assertEquals("¥ 277.90", text(d, R.id.tv_order_detail_product_price));
		assertEquals("¥ 15.00", text(d, R.id.tv_order_detail_freight));
		// The total is goods plus freight: 277.90 + 15.00 = 292.90.
		assertEquals("¥ 292.90", text(d, R.id.tv_order_detail_product_total));
		assertEquals("待付款", text(d, R.id.tv_order_detail_status));
		// Name and phone are joined by a tab.
		assertEquals("王小明\t13800138000", text(d, R.id.tv_order_detail_contact_name));
		assertEquals("广东省广州市天河区天河路 100 号 8 楼", text(d, R.id.tv_order_detail_contact_address));
		assertFalse(shown(d, R.id.layou_document_show));
		assertTrue(shown(d, R.id.tv_order_detail_cancel));
		assertEquals("立即付款", text(d, R.id.tv_order_detail_confirm));
		tap(d, R.id.tv_order_detail_confirm);
		Intent next = nextStarted(d);
		assertEquals(PayingActivity.class.getName(), next.getComponent().getClassName());
		// The paying screen receives a JSON string in the data extra holding the order id, the
		// total as price, and the order code.
		JSONObject data = new JSONObject(next.getStringExtra("data"));
		assertEquals("5001", data.getString("oid"));
		assertEquals("292.90", data.getString("price"));
		assertEquals(Store.order("5001").get("orderCode").getAsString(), data.getString("orderCode"));
	}

	@Test
	public void cancellingFromTheDetailCancelsTheOrder() {
		OrderDetailActivity d = openFromRow("5001");
		tap(d, R.id.tv_order_detail_cancel);
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Declining leaves the stored status at 1. Accepting moves it to 9 once the status text
		// reads 已取消.
		assertEquals("1", Store.order("5001").get("orderStatus").getAsString());
		tap(d, R.id.tv_order_detail_cancel);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> text(d, R.id.tv_order_detail_status).equals("已取消"));
		assertEquals("9", Store.order("5001").get("orderStatus").getAsString());
		assertEquals("订单已取消", toast());
		assertFalse(shown(d, R.id.tv_order_detail_cancel) || shown(d, R.id.tv_order_detail_confirm));
		// The product lines stay in place after the status changes.
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.lin_order_detail_product)).getChildCount());
	}

	@Test
	public void confirmingReceiptFromTheDetailFinishesTheOrder() {
		OrderDetailActivity d = openFromRow("5003");
		assertFalse(shown(d, R.id.tv_order_detail_cancel));
		assertEquals("确认收货", text(d, R.id.tv_order_detail_confirm));
		tap(d, R.id.tv_order_detail_confirm);
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		// Declining leaves 5003 at status 6. Accepting moves it to 8 with the finished label and
		// hides the confirm button.
		assertEquals("6", Store.order("5003").get("orderStatus").getAsString());
		tap(d, R.id.tv_order_detail_confirm);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> text(d, R.id.tv_order_detail_status).equals("已完成"));
		assertEquals("8", Store.order("5003").get("orderStatus").getAsString());
		assertEquals("确认收货成功", toast());
		assertFalse(shown(d, R.id.tv_order_detail_confirm));
	}

	@Test
	public void paidOrderWithADocumentShowsTheDocument() {
		OrderDetailActivity d = openFromRow("5006");
		// An order with a document shows the document area and neither action button.
		assertTrue(shown(d, R.id.layou_document_show));
		assertFalse(shown(d, R.id.tv_order_detail_cancel) || shown(d, R.id.tv_order_detail_confirm));
		// The document image was fetched from its URL and decoded into the loader's memory cache.
		String url = Store.order("5006").get("ecicate").getAsString();
		// Image loader memory cache keys start with the URL followed by an underscore, so a prefix
		// match finds the decoded image whatever follows.
		waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
	}
}
