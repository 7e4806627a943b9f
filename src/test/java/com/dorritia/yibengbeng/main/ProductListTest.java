/*
 * Tests the product list screen. openList logs in, opens it and waits for the first page of 10
 * names. names() builds each adapter row and reads its name text. tapFor waits for a given first
 * name after a tap. hand() passes a finished screen's result back to the screen that asked for it.
 * The tests cover searching, sort toggling, switching between list and grid, paging, opening a
 * row's detail, and filtering by price range and by a class picked through ClassifyActivity.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductListTest extends AppTestCase {

	private static ProductListActivity openList() {
		login();
		ProductListActivity list = open(ProductListActivity.class);
		// The first page holds 10 products.
		waitUntil(() -> names(list).size() == 10);
		return list;
	}

	private static AbsListView grid(Activity list) {
		return list.findViewById(R.id.pullProductListGrdiView);
	}

	private static List<String> names(Activity list) {
		AbsListView view = grid(list);
		List<String> names = new ArrayList<>();
		// The adapter is checked on every pass, so a list with no adapter gives no names.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			names.add(((TextView) row.findViewById(R.id.item_product_name)).getText().toString());
		}
		return names;
	}

	private static void tapFor(Activity list, int id, String firstName) {
		tap(list, id);
		// Waits for the reloaded list to start with firstName, which is how a sort change is
		// detected.
		waitUntil(() -> !names(list).isEmpty() && names(list).get(0).equals(firstName));
	}

	private static void hand(Activity from, ShadowActivity.IntentForResult asked, Activity answering) {
		// The answering screen must already have finished. Its result code and intent are then
		// delivered to the asking screen for the request it made.
		assertTrue(answering.isFinishing());
		shadowOf(from).receiveResult(asked.intent, shadowOf(answering).getResultCode(),
				shadowOf(answering).getResultIntent());
	}

	@Test
	public void searchByKeyAndAnEmptyKeyIsRefused() {
		ProductListActivity list = openList();
		type(list, R.id.edt_title_search, "手套");
		tap(list, R.id.iv_title_search);
		waitUntil(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("安护 丁腈手套", "安步 棉纱手套"), names(list));

		// A key of only spaces is refused with a toast, and the two earlier results stay.
		type(list, R.id.edt_title_search, "  ");
		tap(list, R.id.iv_title_search);
		assertEquals("请输入搜索关键字", toast());
		settle();
		assertEquals(2, names(list).size());
	}

	@Test
	public void eachSortTapFlipsTheOrder() {
		ProductListActivity list = openList();
		// Two taps on the same sort give different first names, so each tap flips the order. Price
		// works the same way.
		tapFor(list, R.id.rb_product_sale_volumn, "安步 棉纱手套");
		tapFor(list, R.id.rb_product_sale_volumn, "罗技 有线键盘");
		tapFor(list, R.id.rb_product_price, "得力 复印纸");
		tapFor(list, R.id.rb_product_price, "晨光 软皮笔记本");
	}

	@Test
	public void switchesListAndGridAndLoadsTheNextPageAndARowOpensDetail() {
		ProductListActivity list = openList();
		View listLayout = list.findViewById(R.id.pullProductListLayout);
		View gridLayout = list.findViewById(R.id.pullProductGridLayout);
		// The switch toggles: the first tap shows the list layout and hides the grid, and the
		// second tap shows the grid again.
		tap(list, R.id.iv_title_right_switch);
		assertEquals(View.VISIBLE, listLayout.getVisibility());
		assertEquals(View.GONE, gridLayout.getVisibility());
		tap(list, R.id.iv_title_right_switch);
		assertEquals(View.VISIBLE, gridLayout.getVisibility());

		// Pulling up on the grid loads the next page: 10 + 3 = 13 products, with index 12 the last
		// one.
		pull(gridLayout, 6000, false);
		waitUntil(() -> names(list).size() == 13);
		assertEquals("金士顿 U盘", names(list).get(12));

		AbsListView grid = grid(list);
		// Grid item 11 opens the detail screen with pid 1201.
		grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 11);
		Intent detail = nextStarted(list);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1201", detail.getStringExtra("pid"));

		// After paging, a sort, "default" and a search start again from the first page.
		tapFor(list, R.id.rb_product_sale_volumn, "安步 棉纱手套");
		// The sort reload is back to the first page of 10.
		assertEquals(10, names(list).size());
		pull(gridLayout, 6000, false);
		waitUntil(() -> names(list).size() == 13);
		tap(list, R.id.rb_product_default);
		waitUntil(() -> names(list).size() == 10);
		type(list, R.id.edt_title_search, "手套");
		tap(list, R.id.iv_title_search);
		waitUntil(() -> names(list).size() == 2);
	}

	@Test
	public void filterByPriceRangeAndByAClassPickedInTheFilter() {
		ProductListActivity list = openList();
		tap(list, R.id.rb_product_filter);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		ShopFilterActivity filter = open(ShopFilterActivity.class, asked.intent);
		// Bounds given the wrong way round are swapped: 10 .. 20.
		type(filter, R.id.edt_shop_filter_begin_price, "20");
		type(filter, R.id.edt_shop_filter_end_price, "10");
		tap(filter, R.id.tv_shop_filter_confirm);
		hand(list, asked, filter);
		// Five products fall in the 10–20 range.
		waitUntil(() -> names(list).size() == 5);
		assertTrue(names(list).containsAll(Arrays.asList("蓝洁 84 消毒液", "安步 棉纱手套", "得力 白板笔")));

		tap(list, R.id.rb_product_filter);
		asked = shadowOf(list).getNextStartedActivityForResult();
		filter = open(ShopFilterActivity.class, asked.intent);
		type(filter, R.id.edt_shop_filter_begin_price, "10");
		type(filter, R.id.edt_shop_filter_end_price, "20");
		// The class comes from ClassifyActivity: row 2 of its main list, then position 1 of the
		// grid in its "classify" fragment.
		tap(filter, R.id.rl_shop_filter_class);
		ShadowActivity.IntentForResult pick = shadowOf(filter).getNextStartedActivityForResult();
		ClassifyActivity classify = open(ClassifyActivity.class, pick.intent);
		waitUntil(() -> classify.getSupportFragmentManager().findFragmentByTag("classify") != null);
		((android.view.ViewGroup) classify.findViewById(R.id.lv_classify_main)).getChildAt(2).performClick();
		settle();
		AbsListView threes = classify.getSupportFragmentManager().findFragmentByTag("classify").getView()
				.findViewById(R.id.item_classify_list_gridview);
		threes.performItemClick(null, 1, 1);
		hand(filter, pick, classify);
		// The picked class name is shown on the filter screen. Confirming with the price range and
		// this class leaves 1 product.
		assertEquals("棉纱手套", text(filter, R.id.tv_shop_filter_class));
		tap(filter, R.id.tv_shop_filter_confirm);
		hand(list, asked, filter);
		waitUntil(() -> names(list).size() == 1);
		assertEquals("安步 棉纱手套", names(list).get(0));
	}
}
