package com.dorritia.yibengbeng.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dorritia.yibengbeng.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date (and optionally time) picker dialog, built in code. The picked value is sent to the
 * caller's handler as text such as "2024年3月5日 9:5" under the key "date" of the message data;
 * without the time picker the text is only the date, "2024年3月5日".
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private final Activity activity;
	private final String initDateTime;
	private final boolean isShowTime;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;

	/**
	 * @param initDateTime text the pickers start from, in the "yyyy年M月d日 H:m" form; the current
	 *            time is used when it cannot be read
	 * @param isShowTime true to pick a time of day as well as the date
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean isShowTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.isShowTime = isShowTime;
	}

	/**
	 * Shows the dialog. Confirming sends one message to the handler with the picked text under
	 * "date"; cancelling sends nothing.
	 */
	@SuppressWarnings("deprecation")
	public AlertDialog dateTimePicKDialog(final Handler handler) {
		// Falls back to the current time when initDateTime is null or cannot be read.
		Calendar calendar = parseInit(initDateTime);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		layout.addView(datePicker, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (isShowTime) {
			timePicker = new TimePicker(activity);
			// 24-hour view matches the H field (0-23) that the text is read back with.
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(this);
			layout.addView(timePicker, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		dialog = new AlertDialog.Builder(activity)
				.setTitle(getPickedText())
				.setView(layout)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Commits a value still being typed into a picker field.
						datePicker.clearFocus();
						if (timePicker != null) {
							timePicker.clearFocus();
						}
						// Without a handler the pick is dropped.
						if (handler != null) {
							Message message = handler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("date", getPickedText());
							message.setData(data);
							message.sendToTarget();
						}
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
		return dialog;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateTitle();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle();
	}

	private void updateTitle() {
		// Null until show() has returned the dialog.
		if (dialog != null) {
			dialog.setTitle(getPickedText());
		}
	}

	/**
	 * Text of the current picker values. Like the callers' initial text, month, day, hour and
	 * minute are not zero-padded.
	 */
	@SuppressWarnings("deprecation")
	private String getPickedText() {
		StringBuilder sb = new StringBuilder();
		// DatePicker months are 0-based, hence the +1: March is 2 in the picker and "3月" in the
		// text.
		sb.append(datePicker.getYear()).append("年").append(datePicker.getMonth() + 1)
				.append("月").append(datePicker.getDayOfMonth()).append("日");
		if (timePicker != null) {
			sb.append(" ").append(timePicker.getCurrentHour()).append(":")
					.append(timePicker.getCurrentMinute());
		}
		return sb.toString();
	}

	private static Calendar parseInit(String text) {
		Calendar calendar = Calendar.getInstance();
		if (text == null) {
			return calendar;
		}
		// Order matters: the date-only form comes last, because parsing stops at the end of the
		// pattern and would also accept the date part of a text with a time.
		String[] patterns = { "yyyy年M月d日 H:m", "yyyy年M月d日H:m", "yyyy年M月d日" };
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Lenient by default, unlike BasicTool: only a prefix must match, and an out-of-range
			// field rolls over instead of failing.
			Date date = format.parse(text.trim(), new ParsePosition(0));
			if (date != null) {
				calendar.setTime(date);
				break;
			}
		}
		return calendar;
	}
}
