/*
 * Opens the account capital screen after login and checks the credit line figures and the first
 * record page of ten rows. It then checks a pull that loads thirteen rows and the two date
 * filters, which replace the rows with three and ten records.
 */
package com.dorritia.yibengbeng.main.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountCapitalTest extends AppTestCase {

	@Test
	public void showsTheCreditLineAndRecordsFiltersThemAndLoadsMore() {
		login();
		AccountCapitalActivity a = open(AccountCapitalActivity.class);
		assertEquals("¥ 50000.00", text(a, R.id.tv_credit_line_number));
		assertEquals("¥ 38000.00", text(a, R.id.tv_credit_line_available));
		assertEquals("已开通", text(a, R.id.tv_credit_line_status));
		ListView list = a.findViewById(R.id.pullCreditLineListView);
		assertEquals(10, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("¥ 3000.00", ((TextView) first.findViewById(R.id.tv_account_capital_out)).getText().toString());
		assertEquals("订单 YB0001 信用支付", ((TextView) first.findViewById(R.id.tv_account_capital_recharge)).getText().toString());

		// The pull loads the next page of three records: 10 + 3 = 13.
		pull(a.findViewById(R.id.pullAccountCapitalLayout), 1600, false);
		waitUntil(() -> list.getAdapter().getCount() == 13);

		a.findViewById(R.id.rb_credit_line_near).performClick();
		// The rows are cleared at once; the list view must know before the reply, or a layout throws.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		settle();
		// The near filter holds three records; the before filter holds a full page of ten,
		// starting with the YB0004 record.
		assertEquals(3, list.getAdapter().getCount());
		tap(a, R.id.rb_credit_line_before);
		settle();
		assertEquals(10, list.getAdapter().getCount());
		View older = list.getAdapter().getView(0, null, list);
		assertEquals("订单 YB0004 信用支付", ((TextView) older.findViewById(R.id.tv_account_capital_recharge)).getText().toString());
	}
}
