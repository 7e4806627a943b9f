/*
 * Walks the feedback list, its add screen and a single feedback's view in one test, checking both
 * the screen and the member's advice records in Store. The list runs under a controller so that
 * pause and resume make it reload after each addition. comment reads a row's text from a freshly
 * built row view.
 */
package com.dorritia.yibengbeng.main.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTestCase {

	private static String comment(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tv_comment)).getText().toString();
	}

	@Test
	public void listAddRefusesEmptyThenShowsItAndARowOpensWithItsReply() {
		login();
		ActivityController<OpinionSuggestionListActivity> c = Robolectric.buildActivity(OpinionSuggestionListActivity.class).setup();
		settle();
		OpinionSuggestionListActivity l = c.get();
		// The newest advice sits at index 0, which the later check on the added one relies on.
		ListView list = l.findViewById(R.id.pullTransTrackListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("订单页面能否显示预计到货时间？", comment(list, 0));

		// The add button is found by its shown text through AccountInfoTest's helper.
		AccountInfoTest.clickShown(l.getWindow().getDecorView(), "我要反馈");
		OpinionSuggeAddActivity add = open(OpinionSuggeAddActivity.class, nextStarted(l));
		tap(add, R.id.tv_review_detail_confirm);
		settle();
		assertEquals("请输入反馈内容", toast());
		// An empty submit is refused with a toast and adds nothing to Store.
		assertEquals(2, Store.advices(Store.MID).size());
		type(add, R.id.edit_review_content, "希望支持按月对账。");
		tap(add, R.id.tv_review_detail_confirm);
		settle();
		assertTrue(add.isFinishing());
		assertEquals(3, Store.advices(Store.MID).size());
		c.pause().resume();
		settle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("希望支持按月对账。", comment(list, 0));

		// Row 2 is the oldest of the three, and its detail shows both the advice and its reply.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		OpinionSuggestionActivity one = open(OpinionSuggestionActivity.class, nextStarted(l));
		assertEquals("希望增加更多劳保用品品类。", text(one, R.id.tv_comment_text02));
		assertEquals("感谢建议，下月将上线更多劳保商品。", text(one, R.id.tv_write_back02));

		// twelve advices: after paging to the second page, back from the add screen lists the first
		for (int i = 0; i < 9; i++) {
			add = open(OpinionSuggeAddActivity.class);
			type(add, R.id.edit_review_content, "建议" + i);
			tap(add, R.id.tv_review_detail_confirm);
			settle();
		}
		// Three advices plus nine more make twelve. After resuming, the list shows the first ten,
		// and the pull adds the last two.
		c.pause().resume();
		settle();
		pull(l.findViewById(R.id.pullTransTrackLayout), 6000, false);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		c.pause().resume();
		settle();
		// Resuming after paging reloads only the first page, ten rows, instead of keeping all
		// twelve.
		assertEquals(10, list.getAdapter().getCount());
	}
}
