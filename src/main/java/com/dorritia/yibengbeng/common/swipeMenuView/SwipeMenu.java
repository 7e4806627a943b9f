/*
 * Ordered menu items of a swiped row; getMenuItems returns the list itself, so added items appear
 * there in order.
 */
package com.dorritia.yibengbeng.common.swipeMenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行左滑后显示的菜单，菜单项按加入顺序编号（index从0开始）
 */
public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
