/*
 * Exercises the shopping cart inside the main activity and on its own screen. Tests force a layout
 * to read rows, tap the checkbox, plus and minus buttons and the swipe menus, and check the
 * totals, toasts and the cart and favourites kept in Store. openCart must run first because it
 * sets both main and list, which every other helper reads. The main account's cart has three rows
 * whose prices and quantities give the totals in the comments; the second account's cart is empty.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.CheckOrderActivity;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.ProductDetailActivity;
import com.dorritia.yibengbeng.main.RecommendProductActivity;
import com.dorritia.yibengbeng.main.ShopCartActivity;
import com.dorritia.yibengbeng.main.login.LoginActivity;
import com.dorritia.yibengbeng.base.BaseMainApp;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopCartTest extends AppTestCase {

	private MainActivity main;
	private ListView list;

	/** Logs in, opens the cart tab and waits for its rows. */
	private void openCart(int rows) {
		main = login();
		main.findViewById(R.id.rb_main_shopcart).performClick();
		settle();
		list = main.findViewById(R.id.shopcart_listview);
		// Rows may arrive after the tab click, so the wait polls until the adapter exists and
		// holds the expected count before any row is read.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		settle();
	}

	/** The cart row view at position i, laid out (and rebound) as on screen. */
	private View row(int i) {
		// Measures and lays out the list at 480 by 2000 so getChildAt has views; each child is a
		// wrapper whose first child is the row content and whose second holds the swipe menu that
		// swipeAndTap clicks.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private void tapIn(int i, int id) {
		row(i).findViewById(id).performClick();
		settle();
	}


	/** Swipes row i to the left and taps its menu item. */
	private void swipeAndTap(int i, int item) {
		// The gesture presses at x 470, moves left through 400, 270, 140 and 10 in steps of 130,
		// and lifts at 10 on the row's vertical centre.
		ViewGroup wrapper = (ViewGroup) row(i).getParent();
		float y = wrapper.getTop() + wrapper.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 470, y, 0));
		for (int x = 400; x >= 10; x -= 130) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// A positive scrollX on the wrapper proves the menu slid open before its item is clicked.
		assertTrue("menu not open", wrapper.getScrollX() > 0);
		((ViewGroup) wrapper.getChildAt(1)).getChildAt(item).performClick();
		settle();
	}

	@Test
	public void rowsAndTotalsFollowTheSelection() {
		openCart(3);
		assertEquals("得力 复印纸 A4 70g", rowText(0, R.id.item_shopcart_name));
		assertEquals("¥129.00", rowText(0, R.id.item_shopcart_price));
		assertEquals("2", rowText(0, R.id.tv_shopcart_number));
		// 129.00 x 2 + 19.90 x 3 + 16.80 x 1
		assertEquals("合计：¥334.50", text(main, R.id.tv_total_price));
		// The pay button counts units, not rows: 2 + 3 + 1 = 6.
		assertEquals("去结算(6)", text(main, R.id.tv_shopcart_to_pay));
		CheckBox all = main.findViewById(R.id.cb_shopcart_allSelect);
		assertTrue(all.isChecked());

		tapIn(1, R.id.item_shopcart_cb);
		// Unselecting row 1 removes 19.90 x 3 = 59.70, so 334.50 - 59.70 = 274.80, and the count
		// drops to 2 + 1 = 3.
		assertEquals("合计：¥274.80", text(main, R.id.tv_total_price));
		assertEquals("去结算(3)", text(main, R.id.tv_shopcart_to_pay));
		assertFalse(all.isChecked());
		// Scrolling hands row 1's view to row 2; row 1 stays unselected.
		list.getAdapter().getView(2, (View) row(1).getParent(), list);
		// The total stays 274.80, so the selection follows the row's data rather than the recycled
		// view.
		assertEquals("合计：¥274.80", text(main, R.id.tv_total_price));

		// Select-all toggles every row: checking it restores 334.50 and unchecking it clears the
		// total and count to zero.
		all.performClick();
		assertEquals("合计：¥334.50", text(main, R.id.tv_total_price));
		all.performClick();
		assertEquals("合计：¥0.00", text(main, R.id.tv_total_price));
		assertEquals("去结算(0)", text(main, R.id.tv_shopcart_to_pay));
	}

	@Test
	public void plusAndMinusChangeTheQuantityOnTheServer() {
		openCart(3);
		// One plus raises row 0 to three units; the cart count for 101 must read 3 before the row
		// text and the total, 129.00 x 3 + 59.70 + 16.80 = 463.50, are checked.
		tapIn(0, R.id.iv_shopcart_add);
		waitUntil(() -> "3".equals(cartCount("101")));
		assertEquals("3", rowText(0, R.id.tv_shopcart_number));
		assertEquals("合计：¥463.50", text(main, R.id.tv_total_price));

		tapIn(0, R.id.iv_shopcart_minus);
		waitUntil(() -> "2".equals(cartCount("101")));

		// 501 has 1: minus stops there and sends nothing
		tapIn(2, R.id.iv_shopcart_minus);
		assertEquals("数量不能少于1", toast());
		// Settling after the toast lets any pending work finish before the count is checked.
		settle();
		assertEquals("1", cartCount("501"));
		assertEquals("1", rowText(2, R.id.tv_shopcart_number));
	}

	@Test
	public void swipeMovesToFavouritesAndDeletesAfterConfirmation() {
		openCart(3);
		// Menu item 0 on row 0 stores product 101 among the favourites of Store.MID.
		swipeAndTap(0, 0);
		waitUntil(() -> "收藏成功".equals(toast()));
		assertTrue(Store.favorites(Store.MID).stream().anyMatch(f -> f.get("productId").getAsString().equals("101")));

		// Menu item 1 asks for confirmation, and the negative button keeps all three cart rows.
		swipeAndTap(1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(3, Store.cart(Store.MID).size());

		swipeAndTap(1, 1);
		// The neutral button deletes: product 301 goes, leaving rows for 101 and 501 with 2 + 1 =
		// 3 units.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(null, cartCount("301"));
		assertEquals("去结算(3)", text(main, R.id.tv_shopcart_to_pay));
	}

	@Test
	public void emptyCartShowsItsViewAndItsButtonLeaves() {
		// Logs in by hand with the second account, whose cart is empty, instead of calling
		// login().
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_account, Store.ACCOUNT2);
		type(login, R.id.edt_login_password, Store.PASSWORD2);
		tap(login, R.id.tv_login_submit);
		waitUntil(() -> BaseMainApp.getInstance().user != null);
		main = open(MainActivity.class, nextStarted(login));
		main.findViewById(R.id.rb_main_shopcart).performClick();
		waitUntil(() -> main.findViewById(R.id.empty_layout).isShown());
		assertFalse(main.findViewById(R.id.lin_shopcart_pay_info).isShown());
		// In the main activity the empty view's button switches to the home tab; on the standalone
		// ShopCartActivity the same button finishes it.
		tap(main, R.id.shopcart_to_activity);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_home)).isChecked());

		ShopCartActivity alone = open(ShopCartActivity.class);
		waitUntil(() -> alone.findViewById(R.id.empty_layout).isShown());
		tap(alone, R.id.shopcart_to_activity);
		assertTrue(alone.isFinishing());
	}

	@Test
	public void recommendationsOpenProductsAndTheirList() {
		openCart(3);
		ViewGroup strip = main.findViewById(R.id.lin_shopcart_recommend_layout);
		// The recommendation strip fills later, so the test waits for six children; child 1 opens
		// product 301.
		waitUntil(() -> strip.getChildCount() == 6);
		strip.getChildAt(1).performClick();
		Intent detail = nextStarted(main);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("301", detail.getStringExtra("pid"));

		// The strip's header opens the full recommendation list.
		tap(main, R.id.fl_shopcart_recommond);
		assertEquals(RecommendProductActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void toPayOpensCheckOrderWithTheSelectedRows() throws Exception {
		openCart(3);
		// Unchecking row 0 leaves rows 1 and 2 selected; the data extra sends row 0 with isSelect
		// 0 and row 1 with 1, and the order screen lists only the two selected products.
		tapIn(0, R.id.item_shopcart_cb);
		tap(main, R.id.tv_shopcart_to_pay);
		Intent check = nextStarted(main);
		assertEquals(CheckOrderActivity.class.getName(), check.getComponent().getClassName());
		JSONArray rows = new JSONArray(check.getStringExtra("data"));
		assertEquals("0", rows.getJSONObject(0).getString("isSelect"));
		assertEquals("1", rows.getJSONObject(1).getString("isSelect"));
		CheckOrderActivity order = open(CheckOrderActivity.class, check);
		assertEquals(2, ((ViewGroup) order.findViewById(R.id.lin_check_order_product)).getChildCount());
		// 19.90 x 3 + 16.80 x 1, freight 5.00 + 8.00
		assertEquals("¥76.50", text(order, R.id.tv_check_order_product_money));
		// The goods total plus the two freights: 76.50 + 5.00 + 8.00 = 89.50.
		assertEquals("¥89.50", text(order, R.id.tv_check_order_total_price));
	}
}
