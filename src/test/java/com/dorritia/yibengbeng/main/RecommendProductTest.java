/*
 * After login, the recommendation grid must list 6 products. Clicking row 2 must start
 * ProductDetailActivity with pid 501.
 */
package com.dorritia.yibengbeng.main;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecommendProductTest extends AppTestCase {

	@Test
	public void recommendedGridOpensProductDetail() {
		login();
		RecommendProductActivity recommend = open(RecommendProductActivity.class);
		GridView grid = recommend.findViewById(R.id.listviewRecommendProduct);
		// Waits until the adapter is set, because the grid is empty until the products load.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(2, null, grid);
		assertEquals("蓝洁 抑菌洗手液 500g 芦荟",
				((TextView) row.findViewById(R.id.item_product_name)).getText().toString());

		grid.performItemClick(row, 2, 2);
		Intent detail = nextStarted(recommend);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("pid"));
	}
}
