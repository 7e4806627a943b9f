/*
 * Checks the settings screen reached from the user centre: the about-us panel with its back
 * navigation, and logging out. openSettings taps the user tab and then the settings entry,
 * verifies the started intent, and builds SetActivity from it.
 */
package com.dorritia.yibengbeng.main.user;

import android.content.Intent;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetTest extends AppTestCase {

	private SetActivity openSettings(MainActivity main) {
		tap(main, R.id.rb_main_user);
		settle();
		tap(main, R.id.user_center_set);
		Intent intent = nextStarted(main);
		assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
		return open(SetActivity.class, intent);
	}

	@Test
	public void aboutUsShowsAndBackReturnsToTheList() {
		SetActivity set = openSettings(login());
		tap(set, R.id.tv_set_about_us);
		// About us swaps panels inside the same activity: the list hides while the about panel
		// shows.
		assertTrue(set.findViewById(R.id.lin_set_baout_us).isShown());
		assertFalse(set.findViewById(R.id.lin_set).isShown());

		tap(set, R.id.iv_title_left_back);
		assertTrue(set.findViewById(R.id.lin_set).isShown());
		assertFalse(set.findViewById(R.id.lin_set_baout_us).isShown());
		// The first back only returns to the list. A second back, from the list, finishes the
		// activity.
		assertFalse(set.isFinishing());
		tap(set, R.id.iv_title_left_back);
		assertTrue(set.isFinishing());
	}

	@Test
	public void logOutStartsLoginAndClearsTheSession() {
		MainActivity main = login();
		SetActivity set = openSettings(main);
		tap(set, R.id.tv_set_exit_account);
		Intent next = nextStarted(set);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		BaseMainApp app = BaseMainApp.getInstance();
		// Logging out clears the login flag, sets mid to an empty string rather than null, and
		// drops the user. It also finishes both the settings screen and the main screen beneath
		// it.
		assertFalse(app.isLogin);
		assertEquals("", app.mid);
		assertNull(app.user);
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
	}
}
