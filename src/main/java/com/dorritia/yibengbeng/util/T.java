package com.dorritia.yibengbeng.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers. Every call shows its own toast; nothing is deduplicated.
 */
public class T {

	private T() {
	}

	/**
	 * Shows a toast. Toast knows only two lengths, so any duration other than
	 * {@link Toast#LENGTH_LONG} (callers pass 2) gives a short toast. A null context, for example
	 * from a fragment that is no longer attached, shows nothing.
	 */
	public static void show(Context context, CharSequence message, int duration) {
		// A null message is dropped here rather than passed to makeText.
		if (context == null || message == null) {
			return;
		}
		// LENGTH_SHORT is 0, so 0, 2 and any other value but LENGTH_LONG give a short toast.
		Toast.makeText(context, message,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}
}
