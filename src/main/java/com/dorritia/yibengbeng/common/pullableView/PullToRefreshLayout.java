package com.dorritia.yibengbeng.common.pullableView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;

/**
 * 下拉刷新、上拉加载布局：包裹一个实现了Pullable的子View。在顶部下拉或在底部上拉超过阈值后松手，
 * 分别回调onRefresh和onLoadMore，直到refreshFinish结束。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * While REFRESHING or LOADING no new pull starts; only refreshFinish brings back IDLE.
	 */
	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private OnRefreshListener listener;
	/** Whether the "refreshing"/"loading" tip is shown while a request runs. */
	private boolean showTip = true;
	private int state = IDLE;
	private final int touchSlop;
	/** Pull distance, after the 1/2 resistance, that triggers the action when released. */
	private final int threshold;
	private float downY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pullDir = 0;
	private TextView tipView;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp: 150 px at a density of 3, so after the 1/2 resistance the finger must travel 300
		// px.
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param flag whether a short text tip is shown at the top or bottom while refreshing or loading
	 */
	public void setOnRefreshListener(OnRefreshListener listener, boolean flag) {
		this.listener = listener;
		this.showTip = flag;
	}

	/**
	 * Ends the running refresh or load-more; nothing happens when idle. 0 means success.
	 */
	public void refreshFinish(int result) {
		if (state == IDLE) {
			return;
		}
		// The result does not change what happens here.
		state = IDLE;
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	private View getPullableView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/** Direction a drag of dy may pull in right now, 0 if none. */
	private int allowedDir(float dy) {
		View child = getPullableView();
		// The slop is measured from the touch-down point over the whole drag, so small moves never
		// start a pull.
		if (listener == null || state != IDLE || child == null || Math.abs(dy) <= touchSlop) {
			return 0;
		}
		if (dy > 0 && ((Pullable) child).canPullDown()) {
			return 1;
		}
		if (dy < 0 && ((Pullable) child).canPullUp()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDir = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullDir == 0) {
				// The direction is fixed once per gesture and then kept, even if the child could
				// scroll again.
				pullDir = allowedDir(ev.getY() - downY);
			}
			break;
		}
		// Once a direction is found, the rest of the gesture goes to onTouchEvent and the child
		// gets a cancel.
		return pullDir != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getPullableView();
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; keep the gesture to allow pulling.
			downY = ev.getY();
			pullDir = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDir == 0) {
				pullDir = allowedDir(dy);
			}
			if (pullDir != 0 && child != null) {
				// Only the child moves; the layout and the tip view stay in place.
				child.setTranslationY(pullDistance(dy));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (child != null) {
				child.setTranslationY(0);
			}
			// Read before pullDir is reset, because pullDistance depends on it.
			int dir = pullDir;
			float distance = pullDistance(dy);
			pullDir = 0;
			// A cancel only springs the child back; it never starts an action.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dir != 0
					&& Math.abs(distance) >= threshold) {
				startAction(dir);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** The pulled offset: half the finger's travel, only in the pull direction. */
	private float pullDistance(float dy) {
		if (pullDir > 0) {
			// Dragging back past the start point stops at 0, so the child never moves the other
			// way.
			return Math.max(0, dy) / 2;
		}
		return Math.min(0, dy) / 2;
	}

	private void startAction(int dir) {
		// The state is set before the listener runs, so a refreshFinish called inside the callback
		// ends the action.
		state = dir > 0 ? REFRESHING : LOADING;
		if (showTip) {
			showTip(dir > 0);
		}
		if (dir > 0) {
			// listener is not null here, because allowedDir gives no direction without one.
			listener.onRefresh(this);
		} else {
			listener.onLoadMore(this);
		}
	}

	private void showTip(boolean top) {
		// Created on first use and reused; later calls only change its position and text.
		if (tipView == null) {
			tipView = new TextView(getContext());
			tipView.setGravity(Gravity.CENTER);
			tipView.setTextColor(Color.WHITE);
			tipView.setBackgroundColor(0x99000000);
			// A fifth of the threshold, i.e. 10 dp.
			int pad = threshold / 5;
			tipView.setPadding(pad, pad, pad, pad);
			addView(tipView);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
		tipView.setLayoutParams(lp);
		tipView.setText(top ? R.string.refreshing : R.string.loading);
		tipView.setVisibility(View.VISIBLE);
		// Brought to the front so it is drawn over the pullable child.
		tipView.bringToFront();
	}
}
