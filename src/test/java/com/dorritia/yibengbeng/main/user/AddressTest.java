package com.dorritia.yibengbeng.main.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorritia.yibengbeng.main.user.AccountInfoTest.pick;
import static com.dorritia.yibengbeng.main.user.AccountInfoTest.save;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers the address list, the add/edit screens and picking. The member starts with two addresses,
 * 3001 as the default and 3002.
 */
public class AddressTest extends AppTestCase {

	/**
	 * Kept as a controller so that pause().resume() can make the list load again.
	 */
	private ActivityController<AddrsListActivity> list;

	@Before
	public void loggedIn() {
		login();
	}

	private AddrsListActivity openList(Intent intent) {
		list = Robolectric.buildActivity(AddrsListActivity.class, intent).setup();
		settle();
		return list.get();
	}

	private View row(int i) {
		ListView lv = list.get().findViewById(R.id.addr_manager_listview);
		// Builds a fresh row view from the adapter on every call, so each check sees the current
		// data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private int rows() {
		return ((ListView) list.get().findViewById(R.id.addr_manager_listview)).getAdapter().getCount();
	}

	private static JsonObject address(String id) {
		for (JsonObject a : Store.addresses(Store.MID)) {
			if (a.get("id").getAsString().equals(id)) {
				return a;
			}
		}
		// Returns null when the member has no address with this id, as after a delete.
		return null;
	}

	@Test
	public void addRefusesMissingFieldsThenSavesWithThePickers() {
		AddrsListActivity a = openList(null);
		tap(a, R.id.iv_title_right_add);
		AddressEditActivity e = open(AddressEditActivity.class, nextStarted(a));
		// Each step fills one field and saves, then expects the complaint about the next missing
		// or bad field. The order matters. Ids are kept as strings to fit the table.
		String[][] steps = {{R.id.edt_address_edit_user + "", "", "请输入收货人姓名"},
				{R.id.edt_address_edit_user + "", "赵收货", "请输入手机号码"},
				{R.id.edt_address_edit_mobile + "", "12345", "手机号码格式不正确"},
				{R.id.edt_address_edit_mobile + "", "13512345678", "请填写详细地址"},
				{R.id.tv_address_edit_addr + "", "中关村大街 1 号", "请选择省份"}};
		for (String[] s : steps) {
			type(e, Integer.parseInt(s[0]), s[1]);
			save(e);
			assertEquals(s[2], toast());
			// A refused save must not add an address.
			assertEquals(2, Store.addresses(Store.MID).size());
		}
		assertEquals(3, pick(e, R.id.tv_address_edit_province, "北京市"));
		save(e);
		assertEquals("请选择城市", toast());
		assertEquals(1, pick(e, R.id.tv_address_edit_city, "北京市"));
		save(e);
		assertEquals("请选择区县", toast());
		assertEquals(2, Store.addresses(Store.MID).size());
		assertEquals(2, pick(e, R.id.tv_address_edit_area, "海淀区"));
		save(e);
		assertTrue(e.isFinishing());
		List<JsonObject> all = Store.addresses(Store.MID);
		// The new address is taken as the last entry in the store.
		JsonObject added = all.get(all.size() - 1);
		assertEquals("13512345678", added.get("deliveryPhone").getAsString());
		assertEquals("北京市北京市海淀区中关村大街 1 号", added.get("deliveryProv").getAsString()
				+ added.get("deliveryCity").getAsString() + added.get("deliveryArea").getAsString()
				+ added.get("deliveryAddr").getAsString());
		// Resuming reloads the list, which now has three rows.
		list.pause().resume();
		settle();
		assertEquals(3, rows());
	}

	@Test
	public void editChangesCityAndCountyWithThePickers() {
		openList(null);
		row(1).findViewById(R.id.addrs_item_btn_edit).performClick();
		AddressEditActivity e = open(AddressEditActivity.class, nextStarted(list.get()));
		assertEquals("张仓管", text(e, R.id.edt_address_edit_user));
		assertEquals("杭州市", text(e, R.id.tv_address_edit_city));
		// Changing the city resets the county to its placeholder, so a county must be picked again
		// before saving.
		assertEquals(2, pick(e, R.id.tv_address_edit_city, "宁波市"));
		assertEquals("请选择区县", text(e, R.id.tv_address_edit_area));
		assertEquals(1, pick(e, R.id.tv_address_edit_area, "海曙区"));
		save(e);
		assertTrue(e.isFinishing());
		JsonObject a = address("3002");
		assertEquals("浙江省 宁波市 海曙区 330200", a.get("deliveryProv").getAsString() + " "
				+ a.get("deliveryCity").getAsString() + " " + a.get("deliveryArea").getAsString() + " "
				+ a.get("city").getAsString());
	}

	@Test
	public void addressScreenOffersTheProvinces() {
		AddressActivity a = open(AddressActivity.class);
		tap(a, R.id.address_edit_province);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The province dialog offers exactly these three, in this order.
		assertEquals("[广东省, 浙江省, 北京市]", Arrays.toString(shadowOf(dialog).getItems()));
	}

	@Test
	public void listMarksTheDefaultWhichIsSetAndDeletedAfterConfirmation() {
		openList(null);
		assertEquals(2, rows());
		assertEquals("广东省广州市天河区天河路 100 号 8 楼",
				((TextView) row(0).findViewById(R.id.addrs_item_addrs)).getText().toString());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.addrs_item_default).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.addrs_item_default).getVisibility());
		ListView lv = list.get().findViewById(R.id.addr_manager_listview);
		// Tapping a row opens a dialog whose neutral button makes that address the default. This
		// moves isDefault from 3001 to 3002.
		lv.performItemClick(row(1), 1, 1);
		pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("1", address("3002").get("isDefault").getAsString());
		assertEquals("0", address("3001").get("isDefault").getAsString());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.addrs_item_default).getVisibility());

		row(0).findViewById(R.id.addrs_item_btn_del).performClick();
		// The negative button cancels the delete, so nothing is removed.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, Store.addresses(Store.MID).size());
		row(0).findViewById(R.id.addrs_item_btn_del).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, address("3001"));
		assertEquals(1, rows());
		assertEquals("张仓管", ((TextView) row(0).findViewById(R.id.addrs_item_name)).getText().toString());
	}

	@Test
	public void checkOrderPicksAnAddressAndGetsItBack() throws Exception {
		// With type "checkOrder", the picked address is also handed back to the caller.
		AddrsListActivity a = openList(new Intent().putExtra("type", "checkOrder"));
		ListView lv = a.findViewById(R.id.addr_manager_listview);
		lv.performItemClick(row(1), 1, 1);
		pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
		// The result is code 200 with the address as a JSON string. The pick also makes it the
		// default.
		assertEquals(200, shadowOf(a).getResultCode());
		JSONObject picked = new JSONObject(shadowOf(a).getResultIntent().getStringExtra("address"));
		assertEquals("3002", picked.getString("id"));
		assertEquals("1", address("3002").get("isDefault").getAsString());
	}

}
