/*
 * Checks category browsing: the level-one list shows four rows, choosing the third fills the
 * "classify" fragment with its level-two groups, each holding a grid of level-three items, and
 * tapping one starts the product list with that item's class id and name.
 */
package com.dorritia.yibengbeng.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorritia.yibengbeng.AppTestCase;
import com.dorritia.yibengbeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClassifyTest extends AppTestCase {

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ViewGroup groups(ClassifyActivity classify) {
		// The groups are read from the view of the fragment tagged "classify", not from the
		// activity's own layout.
		return classify.getSupportFragmentManager().findFragmentByTag("classify").getView()
				.findViewById(R.id.lin_classify_list);
	}

	@Test
	public void levelOneListShowsTheChosenGroupsAndALevelThreeItemOpensItsProductList() {
		login();
		ClassifyActivity classify = open(ClassifyActivity.class);
		// The fragment appears only after the screen has added it, so reading the groups before
		// this would fail.
		waitUntil(() -> classify.getSupportFragmentManager().findFragmentByTag("classify") != null);
		ViewGroup ones = classify.findViewById(R.id.lv_classify_main);
		assertEquals(4, ones.getChildCount());
		assertEquals("劳保用品", name(ones.getChildAt(2), R.id.item_text_content));
		// Before any tap the groups list already shows a group.
		assertEquals("纸品本册", name(groups(classify).getChildAt(0), R.id.item_classify_name));

		ones.getChildAt(2).performClick();
		// Lets the groups of the chosen row load before they are read.
		settle();
		ViewGroup twos = groups(classify);
		assertEquals(2, twos.getChildCount());
		assertEquals("防护手套", name(twos.getChildAt(0), R.id.item_classify_name));
		assertEquals("安全鞋", name(twos.getChildAt(1), R.id.item_classify_name));
		// The level-three items are a grid inside the row of the first group.
		GridView threes = twos.getChildAt(0).findViewById(R.id.item_classify_list_gridview);
		assertEquals(2, threes.getAdapter().getCount());
		// getView builds a fresh row view, which then serves as the clicked view.
		View gloves = threes.getAdapter().getView(0, null, threes);
		assertEquals("丁腈手套", name(gloves, R.id.item_classify_text));

		threes.performItemClick(gloves, 0, 0);
		// The click starts the product list with the item's class id and its name as "value".
		Intent list = nextStarted(classify);
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("311", list.getStringExtra("classId"));
		assertEquals("丁腈手套", list.getStringExtra("value"));
	}
}
