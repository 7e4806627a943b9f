/*
 * Tests the news flow after login: the home fragment's headline opens its article, the "more" link
 * opens a list of three articles whose rows open their own article. openArticle opens the started
 * intent and waits until the article's HTML has been loaded into the WebView; html() reads that
 * HTML back from the shadow, returning null until the first load.
 */
package com.dorritia.yibengbeng.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: the home headline, the list from the home shortcut, and an article's HTML. */
public class ConsultationTest extends AppTestCase {

	@Test
	public void homeHeadlineAndListRowsOpenTheirArticle() {
		MainActivity main = login();
		// The home screen is the fragment tagged "HOME"; its headline and "more" link are in its
		// view.
		View home = main.getSupportFragmentManager().findFragmentByTag("HOME").getView();
		TextView headline = (TextView) home.findViewById(R.id.tv_home_industry_content);
		assertEquals("春季办公用品集中采购启动", headline.getText().toString());
		headline.performClick();
		ConsultationDetailActivity article = openArticle(nextStarted(main));
		assertEquals("春季办公用品集中采购启动", text(article, R.id.tv_consultation_detail_platform));
		assertTrue(html(article).contains("<b>集中采购</b>"));

		home.findViewById(R.id.tv_home_industry_more).performClick();
		ConsultationListActivity news = open(ConsultationListActivity.class, nextStarted(main));
		ListView list = (ListView) news.findViewById(R.id.pullConsultationListView);
		// Three articles; position 2 below is the last one.
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("平台信用支付上线", ((TextView) row.findViewById(R.id.item_consultation_platform)).getText().toString());
		assertEquals("企业会员可使用信用额度支付订单。",
				((TextView) row.findViewById(R.id.item_consultation_introduce)).getText().toString());
		// The row's own detail link opens the article, not a click on the row.
		row.findViewById(R.id.tv_consultation_detail).performClick();
		article = openArticle(nextStarted(news));
		assertEquals("平台信用支付上线", text(article, R.id.tv_consultation_detail_platform));
		assertTrue(html(article).contains("<b>信用额度</b>"));
	}

	private static ConsultationDetailActivity openArticle(Intent intent) {
		ConsultationDetailActivity article = open(ConsultationDetailActivity.class, intent);
		// The body arrives through loadDataWithBaseURL, so null means the reply has not been shown
		// yet.
		waitUntil(() -> html(article) != null);
		// A shown date is the sign the article's other fields were filled too.
		assertTrue(!text(article, R.id.tv_consultation_detail_date).isEmpty());
		return article;
	}

	private static String html(ConsultationDetailActivity article) {
		WebView web = (WebView) article.findViewById(R.id.wv_consultation_detail);
		// Null until the WebView has loaded data once; otherwise the last loaded HTML.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
