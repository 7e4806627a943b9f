/*
 * Opens a date-time picker seeded with the current time and writes the chosen value into a
 * TextView. dateSetOnCli builds a Handler that reads the "date" string from the message Bundle.
 * showDate passes that Handler to DateTimePickDialogUtil.
 */
package com.dorritia.yibengbeng.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.widget.TextView;

public class ShowView {

	private static boolean isClick;

	public static void dateSetOnCli(final TextView textView, Activity activity) {
		// Created without a Looper, so it binds to the calling thread's looper.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String birthday = b.getString("date");
				textView.setText(birthday);
				super.handleMessage(msg);
			}
		};
		showDate(handler, activity);
	}

	private static void showDate(Handler handler, Activity activity) {
		Time t = new Time();
		t.setToNow();
		// Time.month is zero-based, hence +1; minutes are not padded, so 9:05 reads "9:5".
		String initDateTime = t.year + "年" + (t.month + 1) + "月" + t.monthDay
				+ "日 " + t.hour + ":" + t.minute;

		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				activity, initDateTime, false);
		dateTimePicKDialog.dateTimePicKDialog(handler);
	}
}
