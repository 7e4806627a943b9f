// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Small helpers of the stand-in: reading request fields, building replies, paging, money. */
final class Reply {

	private Reply() {
	}

	/** {"state":0,"msg":msg}. */
	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.addProperty("msg", msg);
		return o;
	}

	/** {"state":1,"msg":msg}. */
	static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("state", 1);
		o.addProperty("msg", msg);
		return o;
	}

	/** A field as text (numbers and booleans too), or null when absent or JSON null. */
	static String s(JsonObject p, String key) {
		JsonElement e = p == null ? null : p.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A field as trimmed text, or "" when absent. */
	static String t(JsonObject p, String key) {
		String v = s(p, key);
		return v == null ? "" : v.trim();
	}

	/** A field as an int (number or numeric text), or def. */
	static int i(JsonObject p, String key, int def) {
		String v = s(p, key);
		if (v == null) {
			return def;
		}
		try {
			return new BigDecimal(v.trim()).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The rows [pageIndex*pageSize, +pageSize) of the list; pageIndex is 0-based, pageSize defaults to 10. */
	static JsonArray page(List<JsonObject> rows, JsonObject p) {
		int size = i(p, "pageSize", 10);
		if (size <= 0) {
			size = 10;
		}
		int index = Math.max(0, i(p, "pageIndex", 0));
		JsonArray out = new JsonArray();
		long from = (long) index * size;
		for (long k = from; k < rows.size() && k < from + size; k++) {
			out.add(rows.get((int) k));
		}
		return out;
	}

	/** A row with string values: row("id", "1", "name", "x"). */
	static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			o.addProperty(kv[k], kv[k + 1]);
		}
		return o;
	}

	/** Copies the listed string fields of src into a new row ("" when absent). */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			String v = s(src, k);
			o.addProperty(k, v == null ? "" : v);
		}
		return o;
	}

	static BigDecimal dec(String v) {
		try {
			return new BigDecimal(v.replace(",", "").trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Plain decimal text with two places, no thousands commas. */
	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now() {
		return time(new Date());
	}

	static String daysAgo(int days) {
		return time(new Date(System.currentTimeMillis() - days * 86400000L - 3600000L * (days % 7)));
	}

	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static Date parse(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}
}
