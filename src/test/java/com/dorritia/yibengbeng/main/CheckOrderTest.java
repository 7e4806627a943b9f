/*
 * Tests the order confirmation screen reached from the cart. Each test logs in, opens the cart
 * tab, waits for its three lines and taps pay, then opens the started intent as the check order
 * screen. It checks the shown address and amounts, the order the Store records on submit, a
 * changed address and invoice settings being sent, and the refusals. Child screens opened for a
 * result are answered by hand through answer(), which hands their result code and intent back to
 * the caller.
 */
package com.dorritia.yibengbeng.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.user.AddrsListActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckOrderTest extends AppTestCase {

	/** The check order intent the cart's "to pay" starts, with all three rows selected. */
	private static Intent fromCart() {
		MainActivity main = login();
		// Switching to the cart tab starts its request; settle lets the reply fill the list.
		main.findViewById(R.id.rb_main_shopcart).performClick();
		settle();
		ListView list = main.findViewById(R.id.shopcart_listview);
		// Three rows is the whole seeded cart, so the pay tap carries all three lines.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tap(main, R.id.tv_shopcart_to_pay);
		return nextStarted(main);
	}

	static CheckOrderActivity checkOrder() {
		CheckOrderActivity check = open(CheckOrderActivity.class, fromCart());
		// A filled name means the address reply has arrived; submitting before that is refused, as
		// the last test shows.
		waitUntil(() -> text(check, R.id.addrs_item_name).length() > 0);
		return check;
	}

	/** Submits; returns the paying screen's intent. */
	static Intent submit(CheckOrderActivity check) {
		tap(check, R.id.tv_check_order_submit);
		// The screen finishes once the order reply arrives, and waitUntil then settles any
		// remaining replies before the next intent is read.
		waitUntil(check::isFinishing);
		Intent paying = nextStarted(check);
		assertEquals(PayingActivity.class.getName(), paying.getComponent().getClassName());
		return paying;
	}

	private static JsonObject orderOf(Intent paying) throws Exception {
		// The paying intent's "data" extra is a JSON string; its "oid" looks the stored order up.
		return Store.order(new JSONObject(paying.getStringExtra("data")).getString("oid"));
	}

	/** Answers the screen's last startActivityForResult with what the opened screen set. */
	static void answer(Activity caller, Activity callee) {
		// getNext... consumes the pending request, so each call answers one
		// startActivityForResult.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		// Delivers the callee's result code and intent to the caller's onActivityResult.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void confirmCreatesTheOrderAndOpensPaying() throws Exception {
		CheckOrderActivity check = checkOrder();
		assertEquals("王小明", text(check, R.id.addrs_item_name));
		assertEquals("广东省广州市天河区天河路 100 号 8 楼", text(check, R.id.addrs_item_addrs));
		assertEquals("¥334.50", text(check, R.id.tv_check_order_product_money));
		assertEquals("¥23.00", text(check, R.id.tv_check_order_feight));
		type(check, R.id.edt_check_order_remark, "工作日送货");
		Intent paying = submit(check);
		JsonObject order = orderOf(paying);
		// The sum sent includes freight: 334.50 + 23.00 = 357.50.
		assertEquals("357.50", order.get("sumAmout").getAsString());
		assertEquals("3001", order.get("caId").getAsString());
		assertEquals("工作日送货", order.get("buyerRemarks").getAsString());
		// Without invoice settings the order carries invoice type "1".
		assertEquals("1", order.get("invoice_type").getAsString());
		// The ordered lines are removed from the member's cart.
		assertTrue(Store.cart(Store.MID).isEmpty());

		PayingActivity pay = open(PayingActivity.class, paying);
		assertEquals("¥357.50", text(pay, R.id.tv_paying_total));
		assertEquals(order.get("orderCode").getAsString(), text(pay, R.id.tv_paying_order_code));
	}

	@Test
	public void tappingTheAddressPicksAnother() throws Exception {
		CheckOrderActivity check = checkOrder();
		tap(check, R.id.lin_check_order_address);
		// Peek leaves the request pending so answer() can consume it later.
		Intent pick = shadowOf(check).peekNextStartedActivityForResult().intent;
		AddrsListActivity addrs = open(AddrsListActivity.class, pick);
		ListView list = addrs.findViewById(R.id.addr_manager_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Clicks the second address, position 1 of the two rows.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The test expects the neutral button of the dialog the row click shows to choose that
		// address and finish the list screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertTrue(addrs.isFinishing());
		answer(check, addrs);
		assertEquals("张仓管", text(check, R.id.addrs_item_name));
		assertEquals("浙江省杭州市西湖区文三路 200 号仓库", text(check, R.id.addrs_item_addrs));
		// The submitted order takes the picked address id instead of the first address's 3001.
		assertEquals("3002", orderOf(submit(check)).get("caId").getAsString());
	}

	@Test
	public void invoiceSettingsShowOnReturnAndAreSent() throws Exception {
		CheckOrderActivity check = checkOrder();
		tap(check, R.id.tv_check_order_invoice);
		InvoiceSettingActivity invoice = open(InvoiceSettingActivity.class,
				shadowOf(check).peekNextStartedActivityForResult().intent);
		tap(invoice, R.id.rBtnTypeElectric);
		type(invoice, R.id.etInvoiceHead, "某某科技有限公司");
		tap(invoice, R.id.rBtnContentOffice);
		type(invoice, R.id.etBank, "工商银行天河支行");
		type(invoice, R.id.etBankAccount, "6222000011112222");
		type(invoice, R.id.etTaxerCode, "91440101MA5XXXXX1");
		tap(invoice, R.id.tvCommit);
		// The toast confirms the settings before the result is handed back.
		assertEquals("发票设置成功", toast());
		answer(check, invoice);
		// The invoice line shows the chosen type and the title.
		assertEquals("电子发票 某某科技有限公司", text(check, R.id.tv_check_order_invoice_info));

		JsonObject order = orderOf(submit(check));
		// The electronic type is sent as "3"; the office content radio button is sent as its text.
		assertEquals("3", order.get("invoice_type").getAsString());
		assertEquals("某某科技有限公司", order.get("invoice_title").getAsString());
		assertEquals("办公用品", order.get("invoice_content").getAsString());
		assertEquals("工商银行天河支行", order.get("deposit_bank").getAsString());
		assertEquals("6222000011112222", order.get("deposit_account").getAsString());
		assertEquals("91440101MA5XXXXX1", order.get("ratepayer_code").getAsString());
	}

	@Test
	public void invoiceRefusesEachMissingField() {
		// Login only; the invoice screen is opened directly, with no check order screen waiting
		// for its result.
		login();
		InvoiceSettingActivity invoice = open(InvoiceSettingActivity.class);
		assertFalse(invoice.findViewById(R.id.linInvoiceHead).isShown());
		// The paper type still asks for a title: the checks run title, bank, account, tax code,
		// and each typed field moves on to the next message.
		tap(invoice, R.id.rBtnTypePager);
		tap(invoice, R.id.tvCommit);
		assertEquals("请输入发票抬头", toast());
		tap(invoice, R.id.rBtnTypeElectric);
		type(invoice, R.id.etInvoiceHead, "某某科技有限公司");
		tap(invoice, R.id.tvCommit);
		assertEquals("请输入开户银行", toast());
		type(invoice, R.id.etBank, "工商银行");
		tap(invoice, R.id.tvCommit);
		assertEquals("请输入银行账号", toast());
		type(invoice, R.id.etBankAccount, "6222");
		tap(invoice, R.id.tvCommit);
		assertEquals("请输入纳税人识别号", toast());
		assertFalse(invoice.isFinishing());
		// None of the refused commits wrote the type into the invoice preferences file.
		assertFalse(invoice.getSharedPreferences(InvoiceSettingActivity.SP_INVOICE, 0).contains("invoiceType"));
	}

	@Test
	public void confirmBeforeAnAddressIsShownIsRefused() {
		Intent intent = fromCart();
		// Counted first so a late submission would show up after the lock is released.
		int orders = Store.orders(Store.MID).size();
		CheckOrderActivity check;
		// The stand-in answers nothing while its data is held: the address list has not arrived.
		synchronized (Store.class) {
			check = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
			// Empty name: the address reply cannot have arrived while the lock is held.
			assertEquals("", text(check, R.id.addrs_item_name));
			check.findViewById(R.id.tv_check_order_submit).performClick();
			assertEquals("请选择收货地址", toast());
		}
		// After the lock is released, the held replies arrive; the screen must stay open and no
		// order may have been added.
		settle();
		assertFalse(check.isFinishing());
		assertEquals(orders, Store.orders(Store.MID).size());
	}
}
