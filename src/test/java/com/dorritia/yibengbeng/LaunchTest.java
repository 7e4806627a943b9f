/*
 * Checks the app's start: the application class is BaseApplication with its options set, the
 * launcher activity is the login screen, and that screen prefills the account saved in the "login"
 * preferences and shows the password field, the submit button and the find-password link.
 */
package com.dorritia.yibengbeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorritia.yibengbeng.base.BaseApplication;
import com.dorritia.yibengbeng.main.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsLoginWithTheSavedAccount() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BaseApplication);
		assertNotNull(BaseApplication.options);
		// Written with commit() before the activity is built, so the value is already stored when
		// the screen is created.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("account", "buyer01").commit();

		// The launch intent comes from the manifest, so this checks which activity really starts
		// the app.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		assertEquals(LoginActivity.class, cls);
		// Built with the launch intent itself, as the system would start it.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		assertEquals("buyer01", ((EditText) login.findViewById(R.id.edt_login_account)).getText().toString());
		assertTrue(login.findViewById(R.id.edt_login_password).isShown());
		assertTrue(login.findViewById(R.id.tv_login_submit).isShown());
		assertTrue(login.findViewById(R.id.tv_login_find_pwd).isShown());
	}
}
