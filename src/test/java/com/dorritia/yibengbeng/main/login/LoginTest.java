package com.dorritia.yibengbeng.main.login;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTestCase {

	@Test
	public void loginFillsTheSession() {
		MainActivity main = login();
		BaseMainApp app = BaseMainApp.getInstance();
		assertEquals("1001", app.mid);
		assertEquals("57", app.bid);
		assertNotNull(app.user);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HOME"));
	}
}
