package com.dorritia.yibengbeng.common.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.util.List;

public class CommPageChangeListener implements ViewPager.OnPageChangeListener {

	private Context context;
	private List<RadioButton> list = null;
	private RadioButton RB1, RB2;

	public CommPageChangeListener(Context context, RadioButton RB1, RadioButton RB2) {
		this.context = context;
		this.RB1 = RB1;
		this.RB2 = RB2;
	}

	/**
	 * Holds one button per page, in page order.
	 */
	public CommPageChangeListener(Context context, List<RadioButton> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
    
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	@SuppressLint("NewApi")
	public void onPageSelected(int position) {
		// The page position is used directly as the index, so the list needs at least as many
		// buttons as there are pages; without a list the first page checks RB1, any other RB2.
		if (list == null) {
			(position == 0 ? RB1 : RB2).setChecked(true);
		} else {
			list.get(position).setChecked(true);
		}
	}

}
