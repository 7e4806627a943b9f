package com.dorritia.yibengbeng.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.litepal.LitePalApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Device and request details: screen size, the extra request fields (token, version, model,
 * timestamp, device id) and the request signature.
 */
public class DetectTool {

	private DetectTool() {
	}

	/**
	 * Screen width in px.
	 */
	public static int getResolutionX(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		// Both sizes are 0 when no context is available.
		return dm == null ? 0 : dm.widthPixels;
	}

	/**
	 * Screen height in px.
	 */
	public static int getResolutionY(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		return dm == null ? 0 : dm.heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		Context ctx = context != null ? context : LitePalApplication.getContext();
		if (ctx == null) {
			return null;
		}
		return ctx.getResources().getDisplayMetrics();
	}

	/**
	 * A fresh timestamp (milliseconds since the epoch) on every call.
	 */
	public static String getTS() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Session token kept under "token" in the "login" preferences; empty when there is none.
	 */
	public static String getToken() {
		Context ctx = LitePalApplication.getContext();
		if (ctx == null) {
			return "";
		}
		try {
			SharedPreferences sp = ctx.getSharedPreferences(SPUtil.FILE_NAME, Context.MODE_PRIVATE);
			String token = sp.getString("token", "");
			return token == null ? "" : token;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * The app's version name, or "" when it cannot be read.
	 */
	public static String getVersionName() {
		Context ctx = LitePalApplication.getContext();
		if (ctx == null) {
			return "";
		}
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device model, sent as "mn".
	 */
	public static String getType() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * The device id. Since Android 10 reading the IMEI throws SecurityException for ordinary
	 * apps, so the ANDROID_ID is used instead, and "" when neither is available. Never throws.
	 */
	@SuppressWarnings({ "deprecation", "MissingPermission", "HardwareIds" })
	public static String getIMEI(Context context) {
		Context ctx = context != null ? context : LitePalApplication.getContext();
		if (ctx == null) {
			return "";
		}
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// SecurityException without READ_PHONE_STATE or on API 29+, and whatever else a
			// missing telephony service throws.
			id = null;
		}
		// An empty IMEI also falls back to ANDROID_ID.
		if (id == null || id.length() == 0) {
			try {
				id = Settings.Secure.getString(ctx.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				id = null;
			}
		}
		return id == null ? "" : id;
	}

	/**
	 * Signs exactly the given fields: the lower-case MD5 hex of "k1=v1&k2=v2..." with the keys in
	 * ascending order (a null value counts as ""). The same map always gives the same signature.
	 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			List<String> keys = new ArrayList<String>(params.keySet());
			// Keys sort by String order, which is case-sensitive: "Zone" comes before "appId".
			Collections.sort(keys);
			for (String key : keys) {
				// & goes only between pairs, so {a=1, b=2} gives "a=1&b=2"; a null or empty map
				// signs "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = params.get(key);
				// Keys and values are joined as given, without URL encoding.
				sb.append(key).append('=').append(value == null ? "" : value);
			}
		}
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Two hex digits per byte, high nibble first; masking with 0xf drops the sign of
				// negative bytes, so 0xAB gives "ab".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so neither exception is expected.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
