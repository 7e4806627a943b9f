/*
 * Tests the transaction track list of bought products reached from the user centre: its paging,
 * and each row's add-to-cart and buy buttons, checked through cartCount. Each test calls openTrack
 * first, which stores the screen in track. row finds a row by product code among the rows loaded
 * so far, so products on the second page need pullUp first.
 */
package com.dorritia.yibengbeng.main.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.ShopCartActivity;


import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TransationTrackTest extends AppTestCase {

	/**
	 * Set by openTrack. list, row and pullUp all read it, so openTrack must run first.
	 */
	private TransationTrackActivity track;

	/** Logs in and opens the transaction track from the user centre. */
	private void openTrack() {
		MainActivity main = login();
		tap(main, R.id.rb_main_user);
		settle();
		main.findViewById(R.id.tv_user_centre_transation_truck).performClick();
		Intent next = nextStarted(main);
		assertEquals(TransationTrackActivity.class.getName(), next.getComponent().getClassName());
		track = open(TransationTrackActivity.class, next);
	}

	private ListView list() {
		return (ListView) track.findViewById(R.id.pullTransTrackListView);
	}

	private View row(String code) {
		ListView lv = list();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			// Rows are matched on the full label, so P101 never matches P1101.
			if (text(r, R.id.item_transation_code).equals("商品编码：" + code)) {
				return r;
			}
		}
		// A code missing from the loaded rows fails the test rather than returning null.
		throw new AssertionError("no row " + code);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the list up from its bottom. */
	private void pullUp() {
		View layout = track.findViewById(R.id.pullTransTrackLayout);
		// The layout is laid out first and the list is scrolled to its last row, so the pull
		// starts from the bottom and loads the next page.
		layOut(layout, 800);
		list().setSelection(list().getCount() - 1);
		pull(layout, 800, false);
		settle();
	}


	@Test
	public void listsTheBoughtProductsWithCountAndStock() {
		openTrack();
		assertEquals(10, list().getAdapter().getCount());
		View first = list().getAdapter().getView(0, null, list());
		assertEquals("商品编码：P101", text(first, R.id.item_transation_code));
		assertEquals("数量：X2", text(first, R.id.item_transation_count));
		assertEquals("库存：100", text(first, R.id.item_transation_stock));
		pullUp();
		// The second page brings the list to nineteen rows, including P1101 with count 10 and
		// stock 5.
		assertEquals(19, list().getAdapter().getCount());
		assertEquals("数量：X10", text(row("P1101"), R.id.item_transation_count));
		assertEquals("库存：5", text(row("P1101"), R.id.item_transation_stock));
	}

	@Test
	public void addToCartAddsTheCountUnlessStockFallsShort() {
		openTrack();
		row("P101").findViewById(R.id.item_transation_add_shopcart).performClick();
		settle();
		assertEquals("已加入购物车", toast());
		// After adding P101, whose row shows count 2, cartCount reports 4 for 101.
		assertEquals("4", cartCount("101"));
		pullUp();
		row("P1101").findViewById(R.id.item_transation_add_shopcart).performClick();
		settle();
		// P1101 shows count 10 against stock 5, so the add is refused and nothing reaches the
		// cart.
		assertEquals("库存不足", toast());
		assertNull(cartCount("1101"));
	}

	@Test
	public void buyAddsTheCountAndOpensTheCartUnlessOutOfStock() {
		openTrack();
		row("P301").findViewById(R.id.item_transation_to_buy).performClick();
		settle();
		assertEquals("4", cartCount("301"));
		// A successful buy adds to the cart and then starts the cart screen.
		assertEquals(ShopCartActivity.class.getName(), nextStarted(track).getComponent().getClassName());
		// 320 bought before, 100 in stock: the server refuses and its message is shown.
		row("P1001").findViewById(R.id.item_transation_to_buy).performClick();
		settle();
		assertEquals("库存不足", toast());
		assertNull(cartCount("1001"));
		// A refused buy starts no screen.
		assertNull(nextStarted(track));
		pullUp();
		// P1302 is on the second page and is refused too, leaving no cart entry and starting no
		// screen.
		row("P1302").findViewById(R.id.item_transation_to_buy).performClick();
		settle();
		assertEquals("库存不足", toast());
		assertNull(cartCount("1302"));
		assertNull(nextStarted(track));
	}
}
