package com.dorritia.yibengbeng.common.pullableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
		if (!pullDown) {
			return false;
		}
		// An empty or not yet laid out list counts as being at its top.
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!pullUp) {
			return false;
		}
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight() - getPaddingBottom();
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
