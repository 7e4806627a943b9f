package com.dorritia.yibengbeng.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Adapter of the endless image carousels. With more than one view the page count is practically
 * unbounded and page n shows view n % size, so the pager can keep moving forward (and, started a
 * few loops in, backward too). A single view gives exactly one page.
 */
public class ViewPageAdapter extends PagerAdapter {

	private List<View> mViews;

	public ViewPageAdapter(List<View> views) {
		this.mViews = views;
	}

	private int realSize() {
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public int getCount() {
		int size = realSize();
		// Two views give Integer.MAX_VALUE pages, and page 7 then shows view 7 % 2 = 1.
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reached only with a non-empty list, since getCount is 0 otherwise; page 5 of three views
		// shows view 2.
		View view = mViews.get(position % realSize());
		// With only two or three views the same view is needed at neighbouring positions, so it
		// is taken off its old place before being added again.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// The view may already have been moved to a newer position; it is then left there.
		if (view.getParent() == container && !isStillNeeded(container, view)) {
			container.removeView(view);
		}
	}

	/**
	 * A view that was re-added for another page is still in use; only a view that is no longer
	 * wanted may be removed. Re-adding happens in instantiateItem, which the pager calls before
	 * destroying the old page, so the check here is whether the pager's current item maps to it.
	 */
	private boolean isStillNeeded(ViewGroup container, View view) {
		if (!(container instanceof ViewPager)) {
			return false;
		}
		int size = realSize();
		if (size == 0) {
			return false;
		}
		int cur = ((ViewPager) container).getCurrentItem();
		// With the default offscreen limit of one, the pager keeps the current page and one
		// neighbour on each side, so these three positions are the ones still shown.
		for (int offset = -1; offset <= 1; offset++) {
			int pos = cur + offset;
			// pos >= 0 skips the left neighbour of page 0.
			if (pos >= 0 && mViews.get(pos % size) == view) {
				return true;
			}
		}
		return false;
	}
}
