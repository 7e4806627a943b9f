/*
 * GridView side of pull to refresh: a direction can pull only when it is switched on and the grid
 * shows that edge, using the same edge tests as the list version.
 */
package com.dorritia.yibengbeng.common.pullableView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的GridView；各方向需既被允许又已滑到对应的边缘
 */
public class PullableGridView extends GridView implements Pullable {
	/**
	 * Both directions start on; setting one to false keeps that edge from pulling even when it is
	 * reached.
	 */
	private boolean pullDown = true;
	private boolean pullUp = true;

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// The shared test also counts an empty or not yet laid out grid as being at the top.
		return pullDown && PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return pullUp && PullableListView.atBottom(this);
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
