/*
 * Callback whose create method gets a SwipeMenu to fill in.
 */
package com.dorritia.yibengbeng.common.swipeMenuView;

/**
 * 实现ListView的向左滑动
 * 
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
