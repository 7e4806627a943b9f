/*
 * Tests the favourites screen for the logged-in member: paging, opening a product from a row, and
 * cancelling a favourite behind a confirmation dialog. Before each test the member logs in, the
 * screen is opened and its list is kept in a field. The helpers row and name build a row view from
 * the adapter and read it. New favourites are added directly over HTTP, so the screen is opened
 * again to show them.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.ProductDetailActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.Backend;
import standin.Store;

import static org.junit.Assert.assertEquals;

public class CollectionTest extends AppTestCase {

	/**
	 * Both fields are replaced when a test reopens the screen, and row and name read whatever list
	 * they hold at that moment.
	 */
	private MyCollectionActivity screen;
	private ListView list;

	@Before
	public void openCollection() {
		login();
		screen = open(MyCollectionActivity.class);
		list = screen.findViewById(R.id.pullCollectionListView);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String name(int i) {
		return ((TextView) row(i).findViewById(R.id.item_collection_name)).getText().toString();
	}

	@Test
	public void listsPagesAndARowOpensTheProduct() throws Exception {
		// Nine favourites on top of the member's two make eleven, one more than the ten the first
		// page shows.
		for (String pid : new String[]{"101", "102", "103", "104", "301", "302", "303", "401", "402"}) {
			favourite(pid);
		}
		screen = open(MyCollectionActivity.class);
		list = screen.findViewById(R.id.pullCollectionListView);
		assertEquals(10, list.getAdapter().getCount());
		// The pull loads the next page. Index 10 then holds 801, one of the two starting
		// favourites, so the newly added ones are listed ahead of it.
		pull(screen.findViewById(R.id.pullCollectionLayout), 1600, false);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals(Store.product("801").get("productName").getAsString(), name(10));

		list.performItemClick(row(10), 10, 10);
		Intent detail = nextStarted(screen);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The product id is passed to the detail screen in the pid extra.
		assertEquals("801", detail.getStringExtra("pid"));
	}

	@Test
	public void cancelsAFavouriteAfterConfirmation() {
		assertEquals(2, list.getAdapter().getCount());
		row(0).findViewById(R.id.item_collection_cancel).performClick();
		// The negative button comes first, and the favourite must survive it, so Store still holds
		// two.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, Store.favorites(Store.MID).size());
		row(0).findViewById(R.id.item_collection_cancel).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Store.favorites(Store.MID).size());
		assertEquals("801", Store.favorites(Store.MID).get(0).get("productId").getAsString());
		// The list also drops the row, leaving 801 at index 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Store.product("801").get("productName").getAsString(), name(0));
	}


	/** The member favourites a product (as from the product screen). */
	private static void favourite(String pid) throws Exception {
		// Sends a form field named param whose value is URL-encoded JSON carrying the mid, type 1
		// and the product id.
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE_URL + "member/1234/addcollect").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("param=" + URLEncoder.encode("{\"mid\":\"1001\",\"type\":1,\"id\":\"" + pid + "\"}", "UTF-8"))
					.getBytes("UTF-8"));
		}
		// Only a 200 response passes. The input stream is then opened and closed to finish the
		// exchange.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

}
