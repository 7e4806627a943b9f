/*
 * Keeps a ViewPager's dot indicators and optional title text in step with the page shown, and can
 * move the pager forward every three seconds. On the timer thread, Task raises curPosition under
 * the pager's lock and posts a message. The Handler then sets the pager item and the title. When
 * this listener is registered on the pager, that also fires onPageSelected, which moves the
 * highlighted dot. Positions are taken modulo the dot and title counts, so the pager may have more
 * pages than dots.
 */
package com.dorritia.yibengbeng.common.listener;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritia.yibengbeng.R;
import com.dorritia.yibengbeng.util.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class PDViewPageDotsListener implements ViewPager.OnPageChangeListener {

	private ScheduledThreadPoolExecutor scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
	private Timer timer = null;
	private ScrollTask scrollTask = null;
	private List<ImageView> dots = null;
	private ViewPager viewPager = null;
	private int curPosition = 0;
	private int oldPosition = 0;
	public boolean isRun = false;

	private TextView titleTV;
	private List<String> titles;

	public PDViewPageDotsListener(List<ImageView> dots, ViewPager viewPager, TextView titleTV, List<String> titles) {
		this.dots = dots;
		this.viewPager = viewPager;
		this.titles = titles;
		this.titleTV = titleTV;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			viewPager.setCurrentItem(curPosition);

			if (titleTV != null && titles != null) {
				// The title wraps the same way the dots do: with 3 titles, position 7 shows
				// titles.get(1).
				titleTV.setText(titles.get(curPosition % titles.size()));
			}
		};
	};

	@Override
	public void onPageSelected(int position) {
		// Set under the same lock as the timer's step, so neither change is lost.
		synchronized (viewPager) {
			curPosition = position;
		}
		dots.get(oldPosition % dots.size()).setBackgroundResource(R.drawable.feature_point_img);
		dots.get(position % dots.size()).setBackgroundResource(R.drawable.feature_point_cur_img);
		// Remembered so that the next selection can reset this dot to the plain image.
		oldPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 启动计时器
	 */
	public void timeStart() {
		// With one dot there is nothing to rotate to, so no timer starts. isRun keeps a second
		// timer from being made while one runs.
		if (dots.size() != 1 && !isRun) {
			isRun = true;
			timer = new Timer();
			timer.schedule(new Task(), 3000, 3000); // delay为long类型：从定时器安排到指定时间开始执行的延迟时间
		}
	}

	/**
	 * 取消计时器
	 */
	public void timeStop() {
		if (isRun) {
			// A cancelled Timer cannot be scheduled again, so timeStart makes a new one each time.
			timer.cancel();
			isRun = false;
			L.i("timeStop");
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				curPosition++;
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	public class Task extends TimerTask {
		public void run() {
			synchronized (viewPager) {
				curPosition++;
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

}
