/*
 * Checks that a successful login fills the BaseMainApp session fields, shows the home tab and
 * keeps the account but no password in the login preferences. It also checks that a blank account,
 * a blank password and a wrong password are refused with their toasts while the session stays
 * logged out.
 */
package com.dorritia.yibengbeng.main.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

	@Test
	public void loginFillsTheSession() {
		MainActivity main = login();
		BaseMainApp app = BaseMainApp.getInstance();
		assertTrue(app.isLogin);
		assertEquals("1001", app.mid);
		assertEquals("57", app.bid);
		assertEquals("CNY", app.currency);
		assertEquals("1", app.rate);
		assertEquals(ACCOUNT, app.account);
		assertEquals("¥", app.currencyPre);
		assertEquals("1", app.yonglian);
		assertNotNull(app.user);
		assertEquals(Store.MOBILE, app.user.getRealmobile());
		assertEquals("1", app.user.getSex());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_home)).isChecked());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
		SharedPreferences sp = main.getSharedPreferences("login", Context.MODE_PRIVATE);
		assertEquals(ACCOUNT, sp.getString("account", null));
		assertFalse("the password is kept on the device", sp.contains("password"));
	}

	@Test
	public void refusedLoginsShowTheirMessageAndStay() {
		LoginActivity login = open(LoginActivity.class);
		// An account of only spaces is refused as blank.
		type(login, R.id.edt_login_account, "  ");
		type(login, R.id.edt_login_password, PASSWORD);
		tap(login, R.id.tv_login_submit);
		assertEquals(login.getString(R.string.login_account_warn), toast());

		type(login, R.id.edt_login_account, ACCOUNT);
		type(login, R.id.edt_login_password, "");
		tap(login, R.id.tv_login_submit);
		assertEquals(login.getString(R.string.login_password_warn), toast());
		// Neither local refusal opened a dialog, which the test reads as no request sent.
		assertNull("a request was sent", ShadowDialog.getLatestDialog());

		type(login, R.id.edt_login_password, "wrong1");
		tap(login, R.id.tv_login_submit);
		waitUntil(() -> "密码错误".equals(toast()));
		settle();
		// After the wrong password the screen stays, nothing is started, isLogin stays false and
		// mid stays as before login.
		assertFalse(login.isFinishing());
		assertNull(nextStarted(login));
		assertFalse(BaseMainApp.getInstance().isLogin);
		assertEquals("", BaseMainApp.getInstance().mid);
	}
}
