/*
 * ListView side of pull to refresh: a direction can pull only when it is switched on and the list
 * shows that edge. The static atTop and atBottom tests take any AbsListView, so the grid version
 * calls them as well.
 */
package com.dorritia.yibengbeng.common.pullableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView；各方向需既被允许又已滑到对应的边缘
 */
public class PullableListView extends ListView implements Pullable {
	private boolean pullDown = true;
	private boolean pullUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return pullDown && atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return pullUp && atBottom(this);
	}

	/**
	 * An empty or not yet laid out list counts as being at both edges.
	 */
	static boolean atTop(AbsListView view) {
		// With no children yet, for example before the first layout, there is no row to check, so
		// the list counts as at the top.
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		// The first visible row must be adapter row 0 and its top must not be above the top
		// padding; scrolled 1 px up, with top equal to paddingTop - 1, the list is not at the top.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	static boolean atBottom(AbsListView view) {
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		// The last child on screen is the bottom row shown.
		View last = view.getChildAt(view.getChildCount() - 1);
		// It must be the last adapter row and end inside the bottom padding; with height 800 and
		// paddingBottom 10, a bottom of 791 is not yet at the bottom.
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	@Override
	public void setPullDown(boolean pull) {
		pullDown = pull;
	}

	@Override
	public void setPullUp(boolean pull) {
		pullUp = pull;
	}
}
