/*
 * Drives the account safety screen through the phone-code check and on into the modify screen,
 * then checks both the screen and the member record in Store. Each test starts logged in with
 * AccountSafeActivity open. verify is the shared path: it taps a row, sends a code to
 * Store.MOBILE, reads that code back from Store and confirms it. The tests then work on the
 * UserSafeModifyActivity that verify returns.
 */
package com.dorritia.yibengbeng.main.user;


import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountSafeTest extends AppTestCase {

	/**
	 * Set afresh before each test. The rebind test calls onResume on it so it rereads the phone
	 * number after the change.
	 */
	private AccountSafeActivity safe;

	@Before
	public void openAccountSafe() {
		login();
		safe = open(AccountSafeActivity.class);
	}

	/** Opens the verification for this row, gets a code to the bound phone and checks it. */
	private UserSafeModifyActivity verify(int row, String type) {
		tap(safe, row);
		MobileVerificationActivity v = open(MobileVerificationActivity.class, nextStarted(safe));
		assertEquals(Store.MOBILE, text(v, R.id.edt_verifi_old_phone));
		tap(v, R.id.tv_verifi_old_send_code);
		settle();
		// The code is read back by number and kind. Callers pass the kind their row uses: "2" for
		// the login password row and "1" for the phone row.
		String code = Store.code(Store.MOBILE, type);
		assertNotNull(code);
		type(v, R.id.edt_verifi_old_code, code);
		tap(v, R.id.tvVerifiOldConfirm);
		settle();
		// A correct code finishes the verification screen. The modify screen is then built from
		// the intent that screen started.
		assertTrue(v.isFinishing());
		return open(UserSafeModifyActivity.class, nextStarted(v));
	}

	@Test
	public void verificationRefusesConfirmBeforeACodeAndAWrongCode() {
		tap(safe, R.id.lin_safe_set_login_pwd);
		MobileVerificationActivity v = open(MobileVerificationActivity.class, nextStarted(safe));
		// Confirm is tapped before any code is sent. Six digits are typed, but the screen must
		// still refuse with a toast and stay open.
		type(v, R.id.edt_verifi_old_code, "123456");
		tap(v, R.id.tvVerifiOldConfirm);
		settle();
		assertEquals("请先获取验证码", toast());
		assertFalse(v.isFinishing());

		tap(v, R.id.tv_verifi_old_send_code);
		settle();
		String code = Store.code(Store.MOBILE, "2");
		// Picks a code sure to differ from the one sent: if the sent code is 000000 it types
		// 111111, otherwise 000000.
		type(v, R.id.edt_verifi_old_code, code.equals("000000") ? "111111" : "000000");
		tap(v, R.id.tvVerifiOldConfirm);
		settle();
		assertEquals("验证码错误", toast());
		assertFalse(v.isFinishing());
		// A wrong code must not start the modify screen.
		assertNull(nextStarted(v));
	}

	@Test
	public void newLoginPasswordIsSavedAndLoginUsesIt() {
		UserSafeModifyActivity m = verify(R.id.lin_safe_set_login_pwd, "2");
		// Only the first password field is filled, so the submit is refused as a mismatch and the
		// stored pwd stays PASSWORD.
		type(m, R.id.edt_modify_login_pwd, "abc789");
		tap(m, R.id.tv_modify_login_pwd_submit);
		settle();
		assertEquals("两次输入的密码不一致", toast());
		assertEquals(PASSWORD, Store.member(Store.MID).get("pwd").getAsString());
		type(m, R.id.edt_modify_login_confirm_pwd, "abc789");
		tap(m, R.id.tv_modify_login_pwd_submit);
		settle();
		assertEquals("abc789", Store.member(Store.MID).get("pwd").getAsString());
		assertEquals("登录密码修改成功", text(m, R.id.tv_modify_success));

		// With the session user cleared, the user turning non-null is the sign of a successful
		// login. The old password must leave it null.
		BaseMainApp.getInstance().user = null;
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_account, ACCOUNT);
		type(login, R.id.edt_login_password, PASSWORD);
		tap(login, R.id.tv_login_submit);
		settle();
		assertNull(BaseMainApp.getInstance().user);
		type(login, R.id.edt_login_password, "abc789");
		tap(login, R.id.tv_login_submit);
		waitUntil(() -> BaseMainApp.getInstance().user != null);
	}

	@Test
	public void aCodeSentToTheNewNumberRebindsThePhone() {
		UserSafeModifyActivity m = verify(R.id.lin_safe_phone_veri, "1");
		String phone = "13600136000";
		type(m, R.id.edt_verifi_new_phone, phone);
		// A code typed for the new number before any has been requested is refused with a toast.
		type(m, R.id.edt_verifi_new_code, "123456");
		tap(m, R.id.tv_verifi_new_confirm);
		assertEquals("请先获取验证码", toast());
		tap(m, R.id.tv_verifi_get_code);
		settle();
		// The code is read for the new number, not Store.MOBILE, so passing proves the new number
		// is the one that received it.
		type(m, R.id.edt_verifi_new_code, Store.code(phone, "1"));
		tap(m, R.id.tv_verifi_new_confirm);
		settle();
		assertTrue(m.isFinishing());
		assertEquals(phone, Store.member(Store.MID).get("realmobile").getAsString());
		assertEquals(phone, BaseMainApp.getInstance().user.getRealmobile());
		safe.onResume();
		// The number is shown masked with its first three and last four digits kept: 13600136000
		// shows as 136****6000.
		assertEquals("136****6000", text(safe, R.id.tv_safe_phone_number));
	}
}
