package com.dorritia.yibengbeng.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads the values LoginActivity keeps in the "login" preferences file.
 */
public class SPUtil {

	/**
	 * Same file LoginActivity writes the account to.
	 */
	public static final String FILE_NAME = "login";

	private SPUtil() {
	}

	/**
	 * Returns the value stored under key, whatever its type, or defaultObject when there is none.
	 * The default only serves as the fallback, so a null default still finds a stored value.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		// Without a context no preferences file can be opened, and a null key matches nothing, so
		// the default comes back.
		if (context == null || key == null) {
			return defaultObject;
		}
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// getAll is read instead of a typed getter, so a value of any stored type comes back
		// without a ClassCastException.
		Map<String, ?> all = sp.getAll();
		Object value = all == null ? null : all.get(key);
		return value != null ? value : defaultObject;
	}
}
