/*
 * Walks the password recovery screen opened from login: request a code, enter it, set a new
 * password, then log in to prove the old password fails and the new one works. The second test
 * feeds each invalid input in turn and checks its toast. It also checks that the screen stays open
 * and the member's stored password is unchanged.
 */
package com.dorritia.yibengbeng.main.login;

import android.content.Intent;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FindPwdTest extends AppTestCase {

	private FindPwdActivity openFromLogin() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.tv_login_find_pwd);
		Intent intent = nextStarted(login);
		assertEquals(FindPwdActivity.class.getName(), intent.getComponent().getClassName());
		return open(FindPwdActivity.class, intent);
	}

	private static String loginWith(String password) {
		// Clears earlier toasts so the wait sees only this attempt; the result is in once the
		// login screen finishes or a toast appears, giving in or the toast text.
		ShadowToast.reset();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_account, ACCOUNT);
		type(login, R.id.edt_login_password, password);
		tap(login, R.id.tv_login_submit);
		waitUntil(() -> login.isFinishing() || toast() != null);
		return login.isFinishing() ? "in" : toast();
	}

	@Test
	public void newPasswordReplacesTheOldOne() {
		FindPwdActivity find = openFromLogin();
		type(find, R.id.edt_find_pwd_phone, ACCOUNT);
		tap(find, R.id.tv_find_pwd_get_code);
		// The phone field is disabled once a code has been sent, which the wait keys on before the
		// code Store last holds for Store.MOBILE is read.
		waitUntil(() -> !find.findViewById(R.id.edt_find_pwd_phone).isEnabled());
		String code = Store.lastCode(Store.MOBILE);
		type(find, R.id.edt_find_pwd_code, code);
		tap(find, R.id.tv_find_pwd_next);
		// A right code swaps the verification block for the modify block.
		waitUntil(() -> find.findViewById(R.id.lin_find_pwd_modify).isShown());
		assertFalse(find.findViewById(R.id.linFindPwdVerifi).isShown());

		type(find, R.id.edt_find_pwd, "abc789");
		type(find, R.id.edt_find_confirm_pwd, "abc789");
		tap(find, R.id.tv_find_pwd_submit);
		waitUntil(find::isFinishing);
		assertEquals(find.getString(R.string.login_find_modify_success), toast());

		// The old PASSWORD is now refused with its toast, and the new one logs in as Store.MID.
		assertEquals("密码错误", loginWith(PASSWORD));
		assertEquals("in", loginWith("abc789"));
		assertEquals(Store.MID, BaseMainApp.getInstance().mid);
	}

	@Test
	public void refusedStepsShowTheirMessage() {
		FindPwdActivity find = openFromLogin();
		// With no phone, and then with a code but none requested, each step stops at its toast; no
		// dialog has appeared, which the test reads as no request sent.
		tap(find, R.id.tv_find_pwd_get_code);
		assertEquals(find.getString(R.string.address_call_null), toast());
		type(find, R.id.edt_find_pwd_code, "123456");
		tap(find, R.id.tv_find_pwd_next);
		assertEquals(find.getString(R.string.login_find_get_code_tip), toast());
		assertNull("a request was sent", ShadowDialog.getLatestDialog());

		type(find, R.id.edt_find_pwd_phone, "nobody");
		tap(find, R.id.tv_find_pwd_get_code);
		// An unknown account keeps the phone field enabled so another number can be entered.
		waitUntil(() -> "该账号不存在".equals(toast()));
		assertTrue(find.findViewById(R.id.edt_find_pwd_phone).isEnabled());

		type(find, R.id.edt_find_pwd_phone, Store.MOBILE);
		tap(find, R.id.tv_find_pwd_get_code);
		waitUntil(() -> Store.lastCode(Store.MOBILE) != null && !find.findViewById(R.id.edt_find_pwd_phone).isEnabled());
		String code = Store.lastCode(Store.MOBILE);
		type(find, R.id.edt_find_pwd_code, "");
		tap(find, R.id.tv_find_pwd_next);
		assertEquals(find.getString(R.string.paying_code_empty_tip), toast());
		// Picks a code sure to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(find, R.id.edt_find_pwd_code, code.equals("000000") ? "111111" : "000000");
		tap(find, R.id.tv_find_pwd_next);
		waitUntil(() -> "验证码错误".equals(toast()));
		assertFalse(find.findViewById(R.id.lin_find_pwd_modify).isShown());

		type(find, R.id.edt_find_pwd_code, code);
		tap(find, R.id.tv_find_pwd_next);
		waitUntil(() -> find.findViewById(R.id.lin_find_pwd_modify).isShown());
		type(find, R.id.edt_find_pwd, "");
		tap(find, R.id.tv_find_pwd_submit);
		assertEquals(find.getString(R.string.login_password_warn), toast());
		type(find, R.id.edt_find_pwd, "abc789");
		// Mismatched entries are refused; after settling the screen is still open and the member's
		// pwd is still PASSWORD.
		type(find, R.id.edt_find_confirm_pwd, "abc780");
		tap(find, R.id.tv_find_pwd_submit);
		assertEquals(find.getString(R.string.login_password_confirm_tip), toast());
		settle();
		assertFalse(find.isFinishing());
		assertEquals(PASSWORD, Store.member(Store.MID).get("pwd").getAsString());
	}
}
