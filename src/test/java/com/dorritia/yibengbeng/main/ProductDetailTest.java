/*
 * Tests the product detail screen, loaded by the "pid" extra after login. openDetail waits until
 * the name text is filled before returning. The tests cover switching sub-products through the SKU
 * dialog, dragging to the second page, the supplier and demand links, recreating the screen, and
 * stopping its pager. They also cover collecting, cart quantities and out-of-stock refusal.
 * webData reads the HTML a WebView was given through its Robolectric shadow. collectionNames lists
 * what MyCollectionActivity currently shows.
 */
package com.dorritia.yibengbeng.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.common.verticalslide.DragLayout;
import com.dorritia.yibengbeng.main.user.MyCollectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailTest extends AppTestCase {

	private ProductDetailActivity openDetail(String pid) {
		login();
		ProductDetailActivity detail = open(ProductDetailActivity.class,
				new Intent().putExtra("pid", pid));
		// A non-empty name is the sign that the product has loaded.
		waitUntil(() -> text(detail, R.id.tv_product_detail_name).length() > 0);
		return detail;
	}

	private static Dialog skuDialog(ProductDetailActivity detail) {
		tap(detail, R.id.tv_product_detail_color_select);
		// The SKU dialog is taken as the latest dialog shown after the tap, and it must be
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}


	private static String webData(View web) {
		// Returns the data string of the last loadDataWithBaseURL call recorded for this WebView.
		return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
	}

	private static List<String> collectionNames() {
		// Opens a new collection screen on each call, so the names match Store at that moment.
		MyCollectionActivity mine = open(MyCollectionActivity.class);
		ListView list = mine.findViewById(R.id.pullCollectionListView);
		List<String> names = new ArrayList<>();
		// The adapter is checked on every pass; with no adapter the result is an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.item_collection_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void showsProductAndChoosingAnotherSkuValueLoadsThatSubProduct() {
		ProductDetailActivity detail = openDetail("101");
		assertEquals("得力 复印纸 A4 70g", text(detail, R.id.tv_product_detail_name));
		assertTrue(text(detail, R.id.tv_product_detail_price_unit).contains("129"));
		assertTrue(((ViewGroup) detail.findViewById(R.id.viewpager_product_detail)).getChildCount() > 0);

		Dialog dialog = skuDialog(detail);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_color_select_stock)).getText().toString()
				.contains("100箱"));
		// 规格 row: A4, A3 -> A3 with the kept 70g is sub-product 103.
		ViewGroup attrs = dialog.findViewById(R.id.lin_product_detail_attr);
		// The first attribute row is the size row; its item 1 is A3.
		AdapterView<?> sizes = attrs.getChildAt(0).findViewById(R.id.mgv_sku_select);
		View a3 = sizes.getAdapter().getView(1, null, sizes);
		assertEquals("A3", ((TextView) a3.findViewById(R.id.item_classify_text)).getText().toString());
		sizes.performItemClick(a3, 1, 1);
		// Waits for the A3 name before checking the price, because the price comes from the newly
		// loaded sub-product.
		waitUntil(() -> text(detail, R.id.tv_product_detail_name).equals("得力 复印纸 A3 70g"));
		assertTrue(text(detail, R.id.tv_product_detail_price_unit).contains("149"));

		tap(detail, R.id.tv_product_detail_parameter);
		Dialog params = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(params.isShowing());
		// The parameter page must mention P103, so it follows the switched sub-product and not
		// 101.
		assertTrue(webData(params.findViewById(R.id.dialog_webview_parametor)).contains("P103"));
	}

	@Test
	public void draggingToTheSecondPageShowsTheDetailText() {
		ProductDetailActivity detail = openDetail("201");
		DragLayout drag = detail.findViewById(R.id.draglayout_product_detail);
		// Gives the layout a fixed 480×800 size, so the touch coordinates below fall inside it.
		drag.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		drag.layout(0, 0, 480, 800);
		ViewGroup frag = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.fl_product_detail_first)).getChildAt(0);
		ScrollView first = (ScrollView) frag.getChildAt(0);
		// Scrolls the first page to its bottom, so the upward drag below is meant to turn the page
		// instead of scrolling.
		first.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 640, 0));
		// Moves up from 600 to 160 in 40 px steps. That is 12 moves, 480 px in total from the down
		// event at 640.
		for (int y = 600; y >= 160; y -= 40) {
			drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 240, y, 0));
		}
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240, 160, 0));
		settle();
		// After the drag, the second page's WebView must contain the detail text.
		assertTrue(webData(detail.findViewById(R.id.wv_product_detail_more)).contains("软皮笔记本"));
	}

	@Test
	public void supplierRowsAndReleaseDemandOpenTheirScreens() {
		ProductDetailActivity detail = openDetail("201");
		tap(detail, R.id.tv_product_detail_company);
		// The company row and the supplier row both open the supplier with bid 202.
		Intent supplier = nextStarted(detail);
		assertEquals(SupplierDetailActivity.class.getName(), supplier.getComponent().getClassName());
		assertEquals("202", supplier.getStringExtra("bid"));
		tap(detail, R.id.tv_product_Detail_supplier);
		assertEquals("202", nextStarted(detail).getStringExtra("bid"));

		tap(detail, R.id.tv_product_Detail_release_demand);
		// Release demand passes the product's name and company through to the demand screen.
		StandardDemandActivity demand = open(StandardDemandActivity.class, nextStarted(detail));
		assertEquals("晨光 软皮笔记本 黑色", text(demand, R.id.tv_standard_demand_name));
		assertEquals("杭州晨光文具有限公司", text(demand, R.id.tv_standard_demand_company));
	}

	@Test
	public void releaseDemandWaitsForTheProductAndTheScreenIsRebuiltAndStopsItsPagerWhenLeft() throws Exception {
		login();
		// The activity is created and started but not resumed, so the product has not loaded yet.
		ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("pid", "101")).create().start();
		screen.get().findViewById(R.id.tv_product_Detail_release_demand).performClick();
		// Release demand tapped before the product has loaded must start nothing.
		assertNull(nextStarted(screen.get()));
		screen.resume().visible();
		settle();
		screen.recreate();
		ProductDetailActivity detail = screen.get();
		waitUntil(() -> text(detail, R.id.tv_product_detail_name).equals("得力 复印纸 A4 70g"));
		// After recreation the first-page container must hold a single child, not a restored copy
		// plus a new one.
		assertEquals("one detail page", 1, ((ViewGroup) detail.findViewById(R.id.fl_product_detail_first)).getChildCount());

		ViewPager pager = detail.findViewById(R.id.viewpager_product_detail);
		int item = pager.getCurrentItem();
		// Records the pager position and then destroys the screen. After 3.5 s and an idle main
		// looper, the pager must still be on the same page, so its automatic paging stopped with
		// the screen.
		screen.pause().stop().destroy();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void collectAndUncollectShowInMyCollection() {
		ProductDetailActivity detail = openDetail("101");
		assertFalse(((CheckBox) detail.findViewById(R.id.rb_product_detail_collection)).isChecked());
		tap(detail, R.id.rb_product_detail_collection);
		waitUntil(() -> "收藏成功".equals(toast()));
		assertTrue(collectionNames().contains("得力 复印纸 A4 70g"));

		tap(detail, R.id.rb_product_detail_collection);
		waitUntil(() -> "已取消收藏".equals(toast()));
		assertFalse(collectionNames().contains("得力 复印纸 A4 70g"));
		// Uncollecting removes this product again, leaving 2 favorites for the member in Store.
		assertEquals(2, Store.favorites(Store.MID).size());
	}

	@Test
	public void addToCartFromDetailAndFromTheSkuDialogThenBuyNow() {
		ProductDetailActivity detail = openDetail("201");
		tap(detail, R.id.tv_product_detail_add_to_shopcart);
		// Adding from the detail screen puts quantity 1 in the cart.
		waitUntil(() -> "1".equals(cartCount("201")));
		assertEquals("已加入购物车", toast());

		Dialog dialog = skuDialog(detail);
		TextView number = dialog.findViewById(R.id.dialog_color_select_number);
		dialog.findViewById(R.id.dialog_color_select_minus).performClick();
		// Minus at quantity 1 is refused with a toast and the quantity stays 1.
		assertEquals("数量不能少于1", toast());
		assertEquals("1", number.getText().toString());
		// Plus, plus, minus: the quantity goes 1 → 2 → 3 → 2.
		dialog.findViewById(R.id.dialog_color_select_add).performClick();
		dialog.findViewById(R.id.dialog_color_select_add).performClick();
		dialog.findViewById(R.id.dialog_color_select_minus).performClick();
		assertEquals("2", number.getText().toString());
		dialog.findViewById(R.id.tv_product_detail_add_to_shopcart).performClick();
		// The dialog adds 2 to the 1 already in the cart, making 3.
		waitUntil(() -> "3".equals(cartCount("201")));

		tap(detail, R.id.tv_product_detail_to_buy);
		// Buy now adds one more, making 4, and then opens the cart.
		waitUntil(() -> "4".equals(cartCount("201")));
		settle();
		Intent toCart = nextStarted(detail);
		assertEquals(ShopCartActivity.class.getName(), toCart.getComponent().getClassName());
		ShopCartActivity cart = open(ShopCartActivity.class, toCart);
		ListView lines = cart.findViewById(R.id.shopcart_listview);
		// The cart has 4 rows; this product is row index 3, showing quantity 4.
		waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 4);
		View row = lines.getAdapter().getView(3, null, lines);
		assertEquals("晨光 软皮笔记本 黑色", ((TextView) row.findViewById(R.id.item_shopcart_name)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_shopcart_number)).getText().toString());
	}

	@Test
	public void outOfStockProductIsRefusedAndNotAddedToTheCart() {
		// Product 1302 is out of stock. Both add and buy must be refused, leaving no cart entry
		// and starting no screen.
		ProductDetailActivity detail = openDetail("1302");
		tap(detail, R.id.tv_product_detail_add_to_shopcart);
		waitUntil(() -> "库存不足".equals(toast()));
		tap(detail, R.id.tv_product_detail_to_buy);
		settle();
		assertNull(cartCount("1302"));
		assertNull(nextStarted(detail));
	}
}
