package com.dorritia.yibengbeng.common.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 上下两页的拖动布局：两个子View都占满整个布局，第二页在第一页下方。第一页已滑到底部时向上拖动
 * 超过阈值则切换到第二页并通知ShowNextPageNotifier；在第二页顶部向下拖动则回到第一页。
 */
public class DragLayout extends ViewGroup {

	public interface ShowNextPageNotifier {
		void onDragNext();
	}

	private ShowNextPageNotifier nextPageListener;
	private final int touchSlop;
	/** Drag distance that switches the page when released. */
	private final int threshold;
	private boolean onSecondPage = false;
	private boolean dragging = false;
	private float downX, downY;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 80 dp, 240 px at a density of 3; unlike the pull layout, the finger travel is not
		// halved.
		threshold = (int) (80 * getResources().getDisplayMetrics().density);
	}

	public void setNextPageListener(ShowNextPageNotifier listener) {
		this.nextPageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both pages take the full size of the layout, each one page high.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(wSpec, hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		// Only the first two children are placed, the second one a full height below the first.
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
		}
		// A relayout puts both pages back at the current page's resting position.
		setOffset(0);
	}

	/** Moves both pages: the resting position of the current page plus the drag offset. */
	private void setOffset(float dy) {
		float base = onSecondPage ? -getHeight() : 0;
		// Clamped to one page height. On page 1 a downward drag does nothing; on page 2 of height
		// 1000, a drag of +300 gives -700.
		float offset = Math.max(-getHeight(), Math.min(0, base + dy));
		for (int i = 0; i < getChildCount(); i++) {
			// Translation moves the pages without a new layout, so their layout positions stay
			// fixed.
			getChildAt(i).setTranslationY(offset);
		}
	}

	/**
	 * Whether the view or one of its visible descendants can still scroll in the direction. A text
	 * cut short (maxLines, fixed height) is not scrolled by touch unless it has a movement method.
	 */
	private static boolean canScroll(View v, int direction) {
		if (v.getVisibility() != View.VISIBLE
				|| (v instanceof TextView && ((TextView) v).getMovementMethod() == null)) {
			return false;
		}
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a drag of (dx, dy) may move the pages: page 1 at its bottom upwards, page 2 at its top downwards. */
	private boolean canDrag(float dx, float dy) {
		// As with the other gestures, a drag must pass the slop and be more vertical than
		// horizontal.
		if (getChildCount() < 2 || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (!onSecondPage) {
			// Direction 1 asks whether page 1 can still scroll down, so it must be at its bottom.
			return dy < 0 && !canScroll(getChildAt(0), 1);
		}
		return dy > 0 && !canScroll(getChildAt(1), -1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				// Once dragging, the rest of the gesture goes to onTouchEvent and the children get
				// a cancel.
				dragging = canDrag(ev.getX() - downX, ev.getY() - downY);
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = canDrag(ev.getX() - downX, dy);
			}
			if (dragging) {
				setOffset(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// The raw finger travel decides, unclamped: a release at 80 dp or more upwards
				// switches to page 2.
				if (!onSecondPage && dy <= -threshold) {
					onSecondPage = true;
					if (nextPageListener != null) {
						nextPageListener.onDragNext();
					}
				} else if (onSecondPage && dy >= threshold) {
					onSecondPage = false;
				}
			}
			dragging = false;
			// Jumps to the resting position of the page that is now current, with no animation.
			setOffset(0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
