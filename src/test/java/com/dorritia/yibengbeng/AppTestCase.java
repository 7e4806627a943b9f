package com.dorritia.yibengbeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritia.yibengbeng.base.BaseMainApp;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dorritia.yibengbeng.util.ConnectUtil;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: a fresh backend stand-in and an empty session for each test, and the
 * few steps a user takes (type, tap, wait for the reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public static final String ACCOUNT = "buyer01";
	public static final String PASSWORD = "123456";

	/** Requests of the app's one HTTP client that have not yet handed their reply to the screen. */
	private static final AtomicInteger inFlight = new AtomicInteger();

	@Before
	public void freshBackendAndSession() throws Exception {
		Backend.start();
		// Each test starts from the seeded data, not from what earlier tests left behind.
		Backend.reset();
		// client is a private static field of ConnectUtil, so reflection is needed to swap its
		// thread pool.
		Field field = ConnectUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		// The counter is static and shared by all tests, so each test starts it at zero.
		inFlight.set(0);
		((AsyncHttpClient) field.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE,
				60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable command) {
				inFlight.incrementAndGet();
				super.execute(command);
			}

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				inFlight.decrementAndGet();
			}
		});
		BaseMainApp app = BaseMainApp.getInstance();
		app.resetUserInfo();
		app.bid = app.currency = app.rate = app.account = app.currencyPre = app.yonglian = "";
		// login() waits on user becoming non-null, so it has to start each test as null.
		app.user = null;
	}

	/** Idles the main looper until the condition holds, then lets replies in flight arrive. */
	protected static void waitUntil(BooleanSupplier condition) {
		// At most 1000 rounds with a 20 ms sleep each, about 20 s plus idling time, before the
		// test fails.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// The stand-in may have done the work before its reply reached the screen.
				settle();
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("condition not reached");
	}

	/**
	 * Lets pending requests finish: idles until no request is in flight and the main looper has
	 * had nothing to do for a while (at most 20 s).
	 */
	protected static void settle() {
		long end = System.currentTimeMillis() + 20000;
		// Ten quiet rounds in a row, about 200 ms, count as settled, and any busy round starts the
		// count again. The 20 s deadline ends the loop without failing.
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = inFlight.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs whatever the final sleep let in.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Replies to requests the screen sends while starting up reach it before the test reads
		// it.
		settle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, null);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A hidden view fails the test, because performClick would fire even though a user could
		// not tap it.
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.isShown());
		view.performClick();
		// This only idles; replies to requests the click sent still need waitUntil or settle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the latest alert dialog. */
	protected static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/** The count of the member's cart line for the product, or null when it has none. */
	protected static String cartCount(String skuid) {
		for (JsonObject line : Store.cart(Store.MID)) {
			if (skuid.equals(line.get("skuid").getAsString())) {
				return line.get("itemCount").getAsString();
			}
		}
		return null;
	}

	/** Measures and lays the view out at 480 x height px, as a screen would. */
	protected static void layOut(View view, int height) {
		// EXACTLY specs force 480 x height whatever the view's layout params ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, height);
	}

	/**
	 * Lays a PullToRefreshLayout out and drags a finger across it: down refreshes when its list is
	 * at the top, up loads more when it is at the bottom.
	 */
	protected static void pull(View layout, int height, boolean down) {
		layOut(layout, height);
		long t = SystemClock.uptimeMillis();
		// A 300 px drag at x 100: down goes from y 50 to 350, up from 350 to 50.
		float from = down ? 50 : 350;
		float to = down ? 350 : 50;
		// All three events share the down time t and are 50 ms apart.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Logs in through the login screen as the seeded member and returns the main screen. */
	protected static MainActivity login() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_login_account, ACCOUNT);
		type(login, R.id.edt_login_password, PASSWORD);
		tap(login, R.id.tv_login_submit);
		// user is set when the login reply is handled, so the started intent is ready once it is
		// non-null.
		waitUntil(() -> BaseMainApp.getInstance().user != null);
		Intent main = nextStarted(login);
		// The main screen is opened from the intent login started, as the system would do.
		return open(MainActivity.class, main);
	}
}
