/*
 * Tests the two demand forms: custom demand from the home shortcut and standard demand from a
 * product's detail. Each successful submit adds one demand at the head of the member's list in the
 * Store, with the price sent at two decimals; the refusal test walks both forms through the same
 * fixed order of checks. pickTime drives the date dialog and returns the text it writes into the
 * field.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom demand (home shortcut) and standard demand (product detail). */
public class DemandTest extends AppTestCase {

	/**
	 * The member's demand count before any test submits; success tests expect one more, the
	 * refusal test exactly this.
	 */
	private static final int SEEDED = 14;

	@Test
	public void customDemandFromHomeIsStored() {
		MainActivity main = login();
		main.getSupportFragmentManager().findFragmentByTag("HOME").getView()
				.findViewById(R.id.tv_home_demand).performClick();
		CustomDemandActivity form = open(CustomDemandActivity.class, nextStarted(main));
		// Three days ahead, so the time passes the not-in-the-past check.
		String time = pickTime(form, R.id.edt_custom_demand_time, 3);
		tap(form, R.id.iv_custom_demand_add);
		tap(form, R.id.iv_custom_demand_add);
		tap(form, R.id.iv_custom_demand_minus);
		// The count starts at 1: add, add, minus gives 1 → 2 → 3 → 2.
		assertEquals("2", text(form, R.id.tv_custom_demand_number));
		type(form, R.id.edt_custom_demand_price, "66.5");
		type(form, R.id.edt_custom_demand_discription, "定制工作帽 200 顶");
		tap(form, R.id.tv_custom_demand_submit);
		waitUntil(form::isFinishing);
		assertEquals("需求发布成功", toast());

		// Index 0 is the demand just added, as the list puts the newest first.
		JsonObject d = Store.demands(Store.MID).get(0);
		assertEquals(SEEDED + 1, Store.demands(Store.MID).size());
		assertEquals("1", d.get("type").getAsString());
		// A custom demand has no product, so it is sent with product id "0" and type "1".
		assertEquals("0", d.get("productId").getAsString());
		// Typed "66.5" is sent as "66.50".
		assertEquals("66.50", d.get("price").getAsString());
		assertEquals("2", d.get("itemCount").getAsString());
		assertEquals("定制工作帽 200 顶", d.get("demanddesc").getAsString());
		// The time is stored exactly as the field shows it.
		assertEquals(time, d.get("fhTime").getAsString());
	}

	@Test
	public void standardDemandFromProductDetailIsStoredWithTheProduct() {
		login();
		ProductDetailActivity detail = open(ProductDetailActivity.class,
				new Intent().putExtra("pid", "101"));
		detail.findViewById(R.id.tv_product_Detail_release_demand).performClick();
		StandardDemandActivity form = open(StandardDemandActivity.class, nextStarted(detail));
		// The name shown is the Store's name for product 101.
		assertEquals(Store.product("101").get("productName").getAsString(), text(form, R.id.tv_standard_demand_name));
		assertEquals("广州得力办公用品有限公司", text(form, R.id.tv_standard_demand_company));
		pickTime(form, R.id.edt_standard_demand_time, 5);
		// One add from the start of 1 gives 2.
		tap(form, R.id.iv_standard_demand_add);
		type(form, R.id.edt_standard_demand_price, "125");
		type(form, R.id.edt_standard_demand_discription, "  每月 2 箱  ");
		tap(form, R.id.tv_standard_demand_submit);
		waitUntil(form::isFinishing);
		assertEquals("需求发布成功", toast());

		JsonObject d = Store.demands(Store.MID).get(0);
		assertEquals(SEEDED + 1, Store.demands(Store.MID).size());
		assertEquals("0", d.get("type").getAsString());
		assertEquals("101", d.get("productId").getAsString());
		// Typed "125" is sent as "125.00".
		assertEquals("125.00", d.get("price").getAsString());
		assertEquals("2", d.get("itemCount").getAsString());
		// The spaces around the description are trimmed before it is sent.
		assertEquals("每月 2 箱", d.get("demanddesc").getAsString());
	}

	@Test
	public void refusedInputsShowTheirMessageAndSendNothing() {
		login();
		// Opened with no intent, as the check order does not need one.
		refusals(open(CustomDemandActivity.class), R.id.edt_custom_demand_time, R.id.edt_custom_demand_price,
				R.id.iv_custom_demand_minus, R.id.tv_custom_demand_number, R.id.tv_custom_demand_submit);
		// The extras the standard form is given: the product id, the supplier name and the product
		// as a JSON string.
		Intent standard = new Intent().putExtra("pid", "101").putExtra("supplierName", "广州得力办公用品有限公司")
				.putExtra("product", "{\"productName\":\"复印纸\",\"scPrice\":\"129.00\",\"unitValue\":\"箱\"}");
		refusals(open(StandardDemandActivity.class, standard), R.id.edt_standard_demand_time,
				R.id.edt_standard_demand_price, R.id.iv_standard_demand_minus, R.id.tv_standard_demand_number,
				R.id.tv_standard_demand_submit);
		// Neither form sent anything through all its refusals.
		assertEquals(SEEDED, Store.demands(Store.MID).size());
	}

	/** Empty time, a past time, empty price, empty description; minus at 1. */
	private static void refusals(Activity form, int time, int price, int minus, int number, int submit) {
		tap(form, submit);
		assertEquals("请选择交货时间", toast());
		// Yesterday fails the past-time check; tomorrow below passes it.
		pickTime(form, time, -1);
		tap(form, submit);
		assertEquals("交货时间不能早于当前时间", toast());
		pickTime(form, time, 1);
		tap(form, submit);
		assertEquals("请输入满意价格", toast());
		type(form, price, "10");
		tap(form, submit);
		assertEquals("请输入需求描述", toast());
		// Minus at 1 is refused and the count stays at 1.
		tap(form, minus);
		assertEquals("数量不能少于1", toast());
		assertEquals("1", text(form, number));
		// Settling shows no pending reply closes the form.
		settle();
		assertFalse(form.isFinishing());
	}

	/** Opens the time dialog of the field, moves its date by days from today and confirms. */
	static String pickTime(Activity form, int field, int days) {
		tap(form, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The date picker sits inside the dialog's window, so it is searched for in the decor
		// view.
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
		Calendar c = Calendar.getInstance();
		// days may be negative, which gives a past date.
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String text = text(form, field);
		// The month is shown plus one because Calendar months count from 0; the date is followed
		// by a space and the time.
		assertTrue(text, text.startsWith(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日 "));
		return text;
	}

	/**
	 * Depth first in child order, the root itself included; the first match wins, and null means
	 * none.
	 */
	private static <V extends View> V find(View root, Class<V> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
