/*
 * Wraps each row of the caller's adapter in a MenuRow whose buttons lie past its right edge;
 * dragging a row sideways scrolls it to reveal them. handleSwipe, run from both the intercept and
 * the touch handler, picks the touched row on DOWN and closes any other open menu, starts a swipe
 * once a MOVE is mostly sideways, and on UP settles the row open or closed. openRow is shared with
 * the adapter and the button listeners, which clear it when that row is rebound or clicked.
 */
package com.dorritia.yibengbeng.common.swipeMenuView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可左滑显示菜单的ListView。每一行被包成[行视图 | 菜单按钮]，向左滑动整行即露出菜单；
 * 点击菜单项回调OnMenuItemClickListener后菜单关闭。
 */
public class SwipeMenuListView extends ListView {

	/**
	 * The menu closes after every click whatever the callback returns.
	 */
	public interface OnMenuItemClickListener {
		/**
		 * @param position the adapter row
		 * @param index    the item's order of addition in the menu
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Asked once per MenuRow, when the row first gets a menu, not once per item shown.
	 */
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * Row under the DOWN of the current gesture; null when the touch is not on a MenuRow.
	 */
	private MenuRow touchRow;
	/** The row whose menu is open, at most one. */
	private MenuRow openRow;
	/**
	 * True from the MOVE that passes the swipe checks until UP or CANCEL.
	 */
	private boolean swiping;
	/**
	 * Scroll of the touched row at DOWN, so dragging an open row continues from where it stands.
	 */
	private int startScroll;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		// Passes the list style attribute so the list is styled like a plain ListView from XML.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The creator is read when rows are built, so it may be set after the adapter. */
	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		if (getAdapter() != null) {
			// Rebuild the visible rows so they get their menus.
			invalidateViews();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old rows belong to the previous adapter, so no row stays tracked as open.
		openRow = null;
		// getAdapter() then returns the wrapper; the caller's adapter is reached through
		// getWrappedAdapter().
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Checked while intercepting so a swipe can take the gesture even when a child of the row
		// took the DOWN.
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Tracks a horizontal swipe on a row; returns true while the swipe owns the gesture. A DOWN may
	 * come twice (intercept, then onTouchEvent), which is harmless.
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			downX = ev.getX();
			downY = ev.getY();
			touchRow = rowAt((int) downX, (int) downY);
			// A touch anywhere but on the open menu's buttons closes that menu.
			if (openRow != null && (openRow != touchRow
					|| downX - openRow.getLeft() < openRow.getWidth() - openRow.getScrollX())) {
				// Example: with a row 1080 px wide and a 300 px menu open (scrollX 300), a touch
				// at x 900 is on the buttons and keeps it open, while one at x 500 closes it.
				openRow.setOpen(false);
				openRow = null;
			}
			// Read after the close above, so a just closed row starts from 0.
			startScroll = touchRow == null ? 0 : touchRow.getScrollX();
			// DOWN is never consumed here, so the list still tracks presses, clicks and scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping) {
				// A swipe needs a row with a menu and a move past the slop that is more sideways
				// than vertical: with slop 16, dx -20 and dy 8 start it, dx -20 and dy 25 do not.
				if (touchRow == null || touchRow.menuWidth() == 0 || Math.abs(dx) <= touchSlop
						|| Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
					return false;
				}
				swiping = true;
				// Keeps enclosing views from taking the rest of this gesture.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Ends the list's own press/scroll tracking of this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				// A copy is cancelled, not ev itself, and recycled after use.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// Moving the finger left scrolls the row right: from 0, dx -120 gives scrollX 120; the
			// value is held between 0 and the menu width.
			touchRow.scrollTo(clampScroll(startScroll - dx), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// Taken from the final event's position rather than from the last MOVE.
			int scroll = clampScroll(startScroll - (ev.getX() - downX));
			// Opens only on UP past half the menu: with a 300 px menu, 160 opens and 140 closes;
			// CANCEL always closes.
			boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP && scroll > touchRow.menuWidth() / 2;
			touchRow.setOpen(open);
			// Only the settled open row is remembered.
			openRow = open ? touchRow : null;
			return true;
		}
		return false;
	}

	/**
	 * Used only while a swipe runs, when touchRow is set.
	 */
	private int clampScroll(float scroll) {
		return (int) Math.max(0, Math.min(touchRow.menuWidth(), scroll));
	}

	private MenuRow rowAt(int x, int y) {
		// pointToPosition gives an adapter position, so the first visible position is subtracted
		// to find the child.
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(pos - getFirstVisiblePosition());
		// Views the wrapper did not build, such as header or footer views, are not MenuRow and
		// give null, so they cannot be swiped.
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/**
	 * Wraps the caller's adapter: items, ids and view types are the wrapped adapter's, each view is
	 * put into a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			View content;
			// View types come from the wrapped adapter, so a recycled row holds content of the
			// same type.
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// The wrapped adapter gets back the content view it built before, so its own
				// recycling keeps working.
				content = adapter.getView(position, row.content, parent);
			} else {
				row = new MenuRow(getContext());
				content = adapter.getView(position, null, parent);
			}
			// bind scrolls the row back to 0, so a recycled row that was open comes back closed.
			row.bind(content, position);
			// The row now shows another item and is closed, so it is no longer the open row.
			if (row == openRow) {
				openRow = null;
			}
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its data change notices refresh this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * One row: the content view fills the width, the menu sits to its right and is revealed by
	 * scrolling the row horizontally.
	 */
	private class MenuRow extends ViewGroup {
		/**
		 * View from the wrapped adapter, kept at child index 0 in front of the menu.
		 */
		View content;
		final LinearLayout menuView;
		/**
		 * Built once per row and kept for every item the row shows later.
		 */
		SwipeMenu menu;
		/**
		 * Updated on each bind; the button listeners read it at click time, so they report the
		 * item now shown.
		 */
		int position;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuView);
		}

		void bind(View newContent, int position) {
			this.position = position;
			// The same view coming back, as with recycling, stays attached; a different one
			// replaces the old.
			if (newContent != content) {
				if (content != null) {
					removeView(content);
				}
				content = newContent;
				addView(content, 0);
			}
			// A row built before a creator was set gets its menu on a later bind, such as the
			// rebuild setMenuCreator triggers.
			if (menu == null && menuCreator != null) {
				buildMenu();
			}
			scrollTo(0, 0);
		}

		private void buildMenu() {
			menu = new SwipeMenu();
			menuCreator.create(menu);
			menuView.removeAllViews();
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final SwipeMenuItem item = items.get(i);
				final int index = i;
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setBackground(item.getBackground());
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener != null) {
							// position and menu are read from the row when clicked.
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
						setOpen(false);
						if (openRow == MenuRow.this) {
							// Clears openRow only if it still points at this row.
							openRow = null;
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		int menuWidth() {
			// Measured width, so it is 0 before the row is first measured and 0 without a menu,
			// which keeps a swipe from starting.
			return menu == null ? 0 : menuView.getMeasuredWidth();
		}

		void setOpen(boolean open) {
			// Open scrolls by the whole menu width, so all buttons show at the right edge.
			scrollTo(open ? menuWidth() : 0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				LayoutParams lp = content.getLayoutParams();
				// A positive layout height is used exactly; MATCH_PARENT (-1) and WRAP_CONTENT
				// (-2) are not positive and measure the content at its natural height.
				int hSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
				height = content.getMeasuredHeight();
			}
			// An exact height from the list overrides the content's height.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
			// The menu takes its natural width, from its buttons' widths, and exactly the row
			// height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l, h = b - t;
			if (content != null) {
				content.layout(0, 0, w, h);
			}
			// The menu sits just past the right edge, from w to w plus its width, and shows only
			// as the row scrolls: scrollX 300 reveals its first 300 px.
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}
}
