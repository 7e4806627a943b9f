package com.dorritia.yibengbeng.util;

import android.content.Context;

/**
 * Unit conversion between dp and px.
 */
public class DensityUtils {

	private DensityUtils() {
	}

	/**
	 * dp to px, rounded: at density 3, 50 dp gives 150 px.
	 */
	public static int dp2px(Context context, float dpVal) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values; at density
		// 1.5, 1 dp is 1.5 and gives 2.
		return (int) (dpVal * density + 0.5f);
	}
}
