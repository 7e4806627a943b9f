/*
 * Edits account fields through ModifyAccountInfo screens started from UserInfoActivity. Each test
 * taps a field row, types or picks a value, presses the save button found by its label, and checks
 * the toast, the member record in Store and the value shown when the info screen resumes. The
 * setup logs in and builds the info activity with a controller so shownOnReturn can pause and
 * resume it. Refused input leaves the member record unchanged.
 */
package com.dorritia.yibengbeng.main.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountInfoTest extends AppTestCase {

	private ActivityController<UserInfoActivity> info;

	@Before
	public void openAccountInfo() {
		login();
		info = Robolectric.buildActivity(UserInfoActivity.class).setup();
	}

	/** Taps the row holding this field and opens the edit screen it starts. */
	private ModifyAccountInfo edit(int field) {
		// Climbs from the field's view to the first ancestor with a click listener, since the row,
		// not the field text, takes the tap.
		View row = info.get().findViewById(field);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		return open(ModifyAccountInfo.class, nextStarted(info.get()));
	}

	static void save(Activity activity) {
		// Finds the save button by its visible label rather than by an id.
		clickShown(activity.getWindow().getDecorView(), "保存");
		settle();
	}

	static boolean clickShown(View v, String label) {
		// A depth-first search that clicks the first shown TextView whose text equals label and
		// stops there; isShown also checks ancestors, so views inside hidden parents are skipped.
		if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickShown(((ViewGroup) v).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Back on the account info screen, it shows the field as saved. */
	private String shownOnReturn(int field) {
		// The field is read after a pause and resume, the point at which the info screen is
		// expected to show the saved value.
		info.pause().resume();
		return text(info.get(), field);
	}

	private static String member(String key) {
		return Store.member(Store.MID).get(key).getAsString();
	}

	@Test
	public void nicknameRulesRefuseThenSaveShowsOnReturn() {
		ModifyAccountInfo m = edit(R.id.account_info_nickname);
		// Each pair is an input and its expected toast: lengths 0, 3 and 21 against the 4 to 20
		// rule, then a space and punctuation.
		String[][] refused = {{"", "请输入昵称"}, {"abc", "昵称长度应为4-20个字符"},
				{"abcdefghijklmnopqrstu", "昵称长度应为4-20个字符"}, {"ab cd!", "昵称只能包含中英文、数字和下划线"}};
		for (String[] r : refused) {
			type(m, R.id.info_nick_name, r[0]);
			save(m);
			assertEquals(r[1], toast());
			// The stored nickname stays the original after every refusal.
			assertEquals("采购小王", member("nickname"));
		}
		// Chinese, an underscore, Latin letters and digits together are accepted.
		type(m, R.id.info_nick_name, "采购_Wang01");
		save(m);
		assertTrue(m.isFinishing());
		assertEquals("采购_Wang01", member("nickname"));
		assertEquals("采购_Wang01", shownOnReturn(R.id.account_info_nickname));
	}

	@Test
	public void idCardAndEmailRefuseBadFormatsThenSave() {
		ModifyAccountInfo m = edit(R.id.account_info_idcard);
		// A 14-digit number is refused, while an 18-character number ending in X is accepted.
		type(m, R.id.modify_info_birthday_tv, "44010619900520");
		save(m);
		assertEquals("身份证号格式不正确", toast());
		assertEquals("440106199005200011", member("idno"));
		type(m, R.id.modify_info_birthday_tv, "11010519881102002X");
		save(m);
		assertEquals("11010519881102002X", member("idno"));
		assertEquals("11010519881102002X", shownOnReturn(R.id.account_info_idcard));

		m = edit(R.id.account_info_email);
		// An address with no dot after the @ is refused.
		type(m, R.id.info_nick_name, "wang@example");
		save(m);
		assertEquals("邮箱格式不正确", toast());
		assertEquals("buyer01@example.com", member("realemail"));
		type(m, R.id.info_nick_name, "wang@example.com");
		save(m);
		assertEquals("wang@example.com", member("realemail"));
		assertEquals("wang@example.com", shownOnReturn(R.id.account_info_email));
	}

	@Test
	public void sexAndRealNameAreSaved() {
		ModifyAccountInfo m = edit(R.id.account_info_sex);
		View woman = m.findViewById(R.id.modify_info_sex_woman);
		((View) woman.getParent()).performClick();
		settle();
		assertEquals("2", member("sex"));
		assertEquals("女", shownOnReturn(R.id.account_info_sex));

		m = edit(R.id.account_info_name);
		type(m, R.id.info_nick_name, "王大明");
		save(m);
		assertEquals("王大明", member("realname"));
		assertEquals("王大明", shownOnReturn(R.id.account_info_name));
	}

	@Test
	public void addressIsPickedAndSavedAndAnEmptyStreetIsRefused() {
		ModifyAccountInfo m = edit(R.id.account_info_addrs);
		assertEquals("广东省", text(m, R.id.address_edit_province));
		// A new province resets the city, so saving asks in turn for city, district and street;
		// the stored province stays the old one until all are valid.
		pick(m, R.id.address_edit_province, "浙江省");
		assertEquals("请选择城市", text(m, R.id.address_edit_city));
		save(m);
		assertEquals("请选择城市", toast());
		pick(m, R.id.address_edit_city, "宁波市");
		save(m);
		assertEquals("请选择区县", toast());
		pick(m, R.id.address_edit_area, "海曙区");
		type(m, R.id.address_edit_addr, "");
		save(m);
		assertEquals("请填写详细地址", toast());
		assertEquals("广东省", member("province"));

		type(m, R.id.address_edit_addr, "中山西路 1 号");
		save(m);
		assertTrue(m.isFinishing());
		assertEquals("浙江省 宁波市 海曙区 中山西路 1 号",
				member("province") + " " + member("city") + " " + member("area") + " " + member("address"));
		// The info row shows only province and city, joined without a space.
		assertEquals("浙江省宁波市", shownOnReturn(R.id.account_info_addrs));

		// With the session user cleared, opening the address editor directly with from set to
		// addrs gives a toast instead of a picker.
		BaseMainApp.getInstance().user = null;
		m = open(ModifyAccountInfo.class, new Intent().putExtra("from", "addrs"));
		tap(m, R.id.address_edit_province);
		assertEquals("暂无可选地区", toast());
	}

	/** Opens the picker of this label, picks the named entry and returns how many it offered. */
	static int pick(Activity activity, int label, String name) {
		View v = activity.findViewById(label);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// The whole list is scanned, so if several items match, the last one is clicked.
		int index = -1;
		for (int i = 0; i < items.length; i++) {
			if (name.contentEquals(items[i])) {
				index = i;
			}
		}
		assertFalse("no " + name, index < 0);
		shadowOf(dialog).clickOnItem(index);
		settle();
		assertEquals(name, text(activity, label));
		return items.length;
	}
}
