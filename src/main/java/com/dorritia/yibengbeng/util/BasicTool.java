package com.dorritia.yibengbeng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.dorritia.yibengbeng.base.BaseMainApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import java.io.ByteArrayOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assorted helpers: text checks, JSON conversion, price markup, validation and bitmaps.
 */
public class BasicTool {

	/**
	 * Project red used for prices.
	 */
	private static final String PRICE_COLOR = "#F44623";

	/**
	 * Anchored and matched against the trimmed text, so surrounding blanks pass but any other
	 * character fails.
	 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ID_CARD = Pattern
			.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Group 1 holds the integer digits and group 2 the optional fraction with its dot; a dot with
	 * no digits after it is not part of the match.
	 */
	private static final Pattern NUMBER = Pattern.compile("(\\d+)(\\.\\d+)?");

	/**
	 * Patterns accepted by {@link #compare_date(String, boolean)}: the picker's text
	 * ("2024年3月5日 9:5"), also with padded fields or without the space.
	 */
	private static final String[] DATE_TIME_PATTERNS = { "yyyy年M月d日 H:m", "yyyy年M月d日H:m" };
	private static final String[] DATE_PATTERNS = { "yyyy年M月d日" };

	private BasicTool() {
	}

	/**
	 * True for a non-null string with at least one non-blank character.
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Whether a network connection is up. When the state cannot be read (no context, no
	 * permission) the request is let through.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		// Falls back to the application context, so callers without one can still ask.
		Context ctx = context != null ? context : LitePalApplication.getContext();
		if (ctx == null) {
			return true;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return true;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			return true;
		}
	}

	/**
	 * Parses a JSON array of objects into a mutable list of mutable maps. Values keep their JSON
	 * types as org.json gives them: String, Integer/Long/Double, Boolean, JSONObject.NULL, and
	 * nested JSONArray/JSONObject (whose toString is JSON text). Elements that are not objects are
	 * skipped. Text that is not a JSON array gives an empty list, never null.
	 */
	public static List<Map<String, Object>> jsonArrToList(String jsonArr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (jsonArr == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects give null here and are skipped instead of failing
				// the whole array.
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				// Keeps the keys in the order obj.keys() gives them.
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, obj.get(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * JSON array text of the rows; a null list gives "[]".
	 */
	public static String listToJsonString(List<Map<String, Object>> list) throws JSONException {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Map<String, Object> map : list) {
				array.put(mapToJsonObj(map));
			}
		}
		return array.toString();
	}

	/**
	 * JSON object of one row; null values become JSON null.
	 */
	public static JSONObject mapToJsonObj(Map<String, Object> map) throws JSONException {
		JSONObject obj = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				Object value = entry.getValue();
				// org.json removes the key when put is given null, so JSONObject.NULL keeps the
				// key with a JSON null.
				obj.put(entry.getKey(), value == null ? JSONObject.NULL : value);
			}
		}
		return obj;
	}

	/**
	 * HTML for Html.fromHtml: the price with the currency prefix and two decimals in red,
	 * followed by "/unit". Thousands separators in the price are ignored, so "1,200" shows as
	 * 1200.00; a price that is not a number is shown as given.
	 */
	public static String setPriceAndUnit(String price, String unit) {
		// Commas are removed before the fallback as well, so non-numeric text is shown without
		// them.
		String shown = Arith.get2Decimal(price == null ? "" : price.replace(",", ""));
		StringBuilder sb = new StringBuilder();
		// Every piece of text is escaped, so a prefix or unit containing < or & cannot break the
		// markup.
		sb.append("<font color=\"").append(PRICE_COLOR).append("\">")
				.append(htmlEscape(BaseMainApp.getInstance().currencyPre))
				.append(htmlEscape(shown)).append("</font>");
		// The literal "null" is left out like an empty unit, together with the slash.
		if (isNotEmpty(unit) && !"null".equals(unit)) {
			sb.append("/").append(htmlEscape(unit));
		}
		return sb.toString();
	}

	/**
	 * HTML for Html.fromHtml: a label followed by an already formatted value. Type 1 shows the
	 * value in the price red; any other type leaves it in the text colour.
	 */
	public static String setPriceAndUnit(String label, String value, int type) {
		StringBuilder sb = new StringBuilder();
		sb.append(htmlEscape(label == null ? "" : label));
		if (type == 1) {
			sb.append("<font color=\"").append(PRICE_COLOR).append("\">")
					.append(htmlEscape(value == null ? "" : value)).append("</font>");
		} else {
			sb.append(htmlEscape(value == null ? "" : value));
		}
		return sb.toString();
	}

	/**
	 * Adds thousands separators to the first number in the text and keeps any prefix or suffix:
	 * "12345.6" gives "12,345.6" and "¥ 1234.50" gives "¥ 1,234.50". Text without digits is
	 * returned unchanged, null gives "".
	 */
	public static String setNumberSymbo(String str) {
		if (str == null) {
			return "";
		}
		Matcher m = NUMBER.matcher(str);
		if (!m.find()) {
			return str;
		}
		String intPart = m.group(1);
		StringBuilder grouped = new StringBuilder();
		int len = intPart.length();
		// For "12345", len is 5: a comma follows index 1, where 3 digits are left, giving
		// "12,345". "123" gets no comma.
		for (int i = 0; i < len; i++) {
			grouped.append(intPart.charAt(i));
			int left = len - 1 - i;
			if (left > 0 && left % 3 == 0) {
				grouped.append(',');
			}
		}
		String decPart = m.group(2) == null ? "" : m.group(2);
		// Only the first number is grouped; any later number in the text stays as it is.
		return str.substring(0, m.start()) + grouped + decPart + str.substring(m.end());
	}

	/**
	 * Checks a date picked with DateTimePickDialogUtil, e.g. "2024年3月5日 9:5" (withTime says
	 * whether the text carries a time), and returns true when it lies after the current time.
	 * Text that cannot be parsed gives false.
	 */
	public static boolean compare_date(String date, boolean withTime) {
		if (!isNotEmpty(date)) {
			return false;
		}
		Date parsed = parse(date.trim(), withTime ? DATE_TIME_PATTERNS : DATE_PATTERNS);
		// A date-only text means the start of that day, so today's date is already past and gives
		// false.
		return parsed != null && parsed.after(new Date());
	}

	private static Date parse(String text, String[] patterns) {
		for (String pattern : patterns) {
			// A new format on every call, because SimpleDateFormat is not thread-safe; the fixed
			// locale keeps parsing independent of the device locale.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			// Non-lenient, so "2024年2月30日" is rejected instead of rolling over into March.
			format.setLenient(false);
			try {
				ParsePosition pos = new ParsePosition(0);
				Date d = format.parse(text, pos);
				// The whole text must match, so "…日 9:5" is not read as date-only.
				if (d != null && pos.getIndex() == text.length()) {
					return d;
				}
			} catch (RuntimeException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isCellphone(String str) {
		return str != null && CELLPHONE.matcher(str.trim()).matches();
	}

	/**
	 * A resident ID number: 15 digits, or 17 digits and a check character (digit or X).
	 */
	public static boolean isIdCard(String str) {
		return str != null && ID_CARD.matcher(str.trim()).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * The bitmap as Base64 text (JPEG, no line breaks), for sending inline in a JSON body. A null
	 * bitmap gives "".
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps full JPEG detail at the cost of longer text; any transparency is lost
		// in JPEG.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Returns a new bitmap of the given size holding the scaled image. The result is always a
	 * separate bitmap, so the caller may recycle the original right away.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Sizes below 1 become 1, because createBitmap rejects zero or negative sizes.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		// getConfig can be null for some bitmap formats, and ARGB_8888 is used then.
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig()
				: Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		// A null source rect draws the whole image, stretched to w by h without keeping the aspect
		// ratio.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
		return result;
	}

	private static String htmlEscape(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first, or the & of "&lt;" would be escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
