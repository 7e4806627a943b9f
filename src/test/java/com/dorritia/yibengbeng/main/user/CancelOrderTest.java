/*
 * Checks that the user centre's cancelled-orders entry starts CancelOrderActivity. Its list must
 * hold exactly two orders, each labelled as cancelled and showing no action buttons.
 */
package com.dorritia.yibengbeng.main.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class CancelOrderTest extends AppTestCase {

	@Test
	public void cancelledOrdersFromTheUserCentreListTheCancelledOrders() {
		MainActivity main = login();
		tap(main, R.id.rb_main_user);
		settle();
		main.findViewById(R.id.tv_user_centre_cancel_order).performClick();
		Intent next = nextStarted(main);
		// The click is checked by the intent's class name before the activity is built from that
		// same intent.
		assertEquals(CancelOrderActivity.class.getName(), next.getComponent().getClassName());
		CancelOrderActivity a = open(CancelOrderActivity.class, next);
		assertEquals("已取消订单", text(a, R.id.tv_title_content_text));
		ListView lv = (ListView) a.findViewById(R.id.pullOrderStatusListView);
		assertEquals(2, lv.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Strips the order code so only the label remains. The pattern accepts YB plus eight
			// digits ending in 5018 or 5019, so any other code leaves extra text and fails.
			assertEquals("订单号：", ((TextView) row.findViewById(R.id.item_order_code)).getText().toString().replaceAll("YB\\d{8}50(18|19)", ""));
			assertEquals("已取消", ((TextView) row.findViewById(R.id.item_order_status)).getText().toString());
			// The operate and cancel buttons must not be visible on cancelled rows; GONE and
			// INVISIBLE both pass.
			assertNotEquals(View.VISIBLE, row.findViewById(R.id.item_order_operator).getVisibility());
			assertNotEquals(View.VISIBLE, row.findViewById(R.id.item_order_cancel).getVisibility());
		}
	}
}
