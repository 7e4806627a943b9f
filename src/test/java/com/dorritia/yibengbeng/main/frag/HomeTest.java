/*
 * A single test covers the home fragment on MainActivity after login. It waits for the news
 * headline, then checks the ad pager and the two category grids. A category cell opens the product
 * list with its classId. Each shortcut is checked through opens(), which taps it and asserts which
 * activity was started.
 */
package com.dorritia.yibengbeng.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.main.ClassifyActivity;
import com.dorritia.yibengbeng.main.ConsultationDetailActivity;
import com.dorritia.yibengbeng.main.ConsultationListActivity;
import com.dorritia.yibengbeng.main.CustomDemandActivity;
import com.dorritia.yibengbeng.main.MainActivity;
import com.dorritia.yibengbeng.main.ProductListActivity;
import com.dorritia.yibengbeng.main.SupplierListActivity;
import com.dorritia.yibengbeng.main.user.AccountCapitalActivity;
import com.dorritia.yibengbeng.main.user.MyCollectionActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestCase {

	private static String cell(GridView grid, int position, int id) {
		View view = grid.getAdapter().getView(position, null, grid);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the view and checks the class of the next started activity. The intent is returned so
	 * callers can check its extras.
	 */
	private static Intent opens(Activity main, int id, Class<?> screen) {
		tap(main, id);
		Intent intent = nextStarted(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homeShowsAdsCategoriesAndNewsAndItsShortcutsOpenTheirScreens() {
		MainActivity main = login();
		// The headline text is the sign that the home data has loaded.
		waitUntil(() -> text(main, R.id.tv_home_industry_content).equals("春季办公用品集中采购启动"));
		ViewPager ads = main.findViewById(R.id.viewPagerMain);
		assertTrue(ads.getAdapter() != null && ads.getChildCount() > 0);

		GridView grid1 = main.findViewById(R.id.gridview_home1);
		GridView grid2 = main.findViewById(R.id.gridview_home2);
		// Each category grid has 2 cells.
		assertEquals(2, grid1.getAdapter().getCount());
		assertEquals("办公用品", cell(grid1, 0, R.id.item_home_type1_name));
		assertEquals("纸品本册、书写工具", cell(grid1, 0, R.id.item_home_type1_subtitle));
		assertEquals(2, grid2.getAdapter().getCount());
		assertEquals("电脑配件", cell(grid2, 1, R.id.item_home_type2_name));

		// Cell 1 of the second grid opens the product list with classId 40, and cell 1 of the
		// first grid opens it with classId 20.
		grid2.performItemClick(null, 1, 1);
		Intent list = nextStarted(main);
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("40", list.getStringExtra("classId"));
		grid1.performItemClick(null, 1, 1);
		assertEquals("20", nextStarted(main).getStringExtra("classId"));

		opens(main, R.id.tv_home_demand, CustomDemandActivity.class);
		opens(main, R.id.tv_home_collection, MyCollectionActivity.class);
		opens(main, R.id.tv_home_credit_line, AccountCapitalActivity.class);
		opens(main, R.id.tv_home_suppliers, SupplierListActivity.class);
		// The news headline opens the article with articId 401.
		assertEquals("401", opens(main, R.id.tv_home_industry_content, ConsultationDetailActivity.class)
				.getStringExtra("articId"));
		opens(main, R.id.tv_home_industry_more, ConsultationListActivity.class);
		opens(main, R.id.tv_home_class, ClassifyActivity.class);
		opens(main, R.id.tv_home_search, ProductListActivity.class);
	}
}
