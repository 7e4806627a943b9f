package com.dorritia.yibengbeng.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a "get verification code" button. While it runs the button shows the remaining
 * seconds and cannot be clicked; when it ends the button gets back its original text and becomes
 * clickable again. The caller locks the button itself before calling start().
 */
public class TimeCount extends CountDownTimer {

	private final TextView btn;
	/**
	 * Text of the button when the countdown was created, restored on finish.
	 */
	private final CharSequence originalText;

	/**
	 * With a null button the timer runs but changes nothing.
	 */
	public TimeCount(Context context, long millisInFuture, long countDownInterval, TextView btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		// Read at construction, so any later text change is overwritten on finish.
		this.originalText = btn == null ? null : btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (btn == null) {
			return;
		}
		// Locked again on every tick, so the button stays unclickable for the whole countdown.
		btn.setClickable(false);
		// Rounded up, so a 60 s countdown starts by showing 60.
		long seconds = (millisUntilFinished + 999) / 1000;
		btn.setText(seconds + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		if (btn == null) {
			return;
		}
		btn.setText(originalText);
		btn.setClickable(true);
	}
}
