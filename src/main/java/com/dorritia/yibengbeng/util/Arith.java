package com.dorritia.yibengbeng.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on number strings, so that amounts are never rounded through double.
 * Thousands separators and surrounding blanks are ignored; an empty, "null" or non-numeric
 * operand counts as 0.
 * <p>
 * Results are plain decimal strings, e.g. add("0.00", mul("1200.50", "2")) gives "2401.00".
 */
public class Arith {

	/**
	 * Scale of the quotient in {@link #div(String, String)}.
	 */
	private static final int DIV_SCALE = 10;

	private Arith() {
	}

	public static String add(String v1, String v2) {
		// The result keeps the larger scale: add("1.5", "2.25") gives "3.75", and mul("1.10", "2")
		// gives "2.20".
		return toDecimal(v1).add(toDecimal(v2)).toPlainString();
	}

	public static String sub(String v1, String v2) {
		return toDecimal(v1).subtract(toDecimal(v2)).toPlainString();
	}

	public static String mul(String v1, String v2) {
		return toDecimal(v1).multiply(toDecimal(v2)).toPlainString();
	}

	/**
	 * Division rounded half-up to 10 decimals, so a non-terminating quotient does not throw:
	 * div("25", "10") gives "2.5". Division by zero gives "0".
	 */
	public static String div(String v1, String v2) {
		BigDecimal divisor = toDecimal(v2);
		if (divisor.signum() == 0) {
			return "0";
		}
		BigDecimal result = toDecimal(v1).divide(divisor, DIV_SCALE, RoundingMode.HALF_UP);
		// A zero quotient such as div("1", "300000000000") is returned as "0" directly, because
		// stripping the zeros of a zero value does not give a plain "0" on every Java version.
		if (result.signum() == 0) {
			return "0";
		}
		return result.stripTrailingZeros().toPlainString();
	}

	/**
	 * Rounds half-up to two decimals without grouping: "1234.5" gives "1234.50". An empty or
	 * "null" value gives "0.00"; other text that is not a number is returned unchanged.
	 */
	public static String get2Decimal(String v) {
		BigDecimal d = parse(v);
		if (d == null) {
			return isBlank(v) ? "0.00" : v;
		}
		// HALF_UP rounds "2.345" to "2.35" and "2.344" to "2.34".
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal toDecimal(String v) {
		BigDecimal d = parse(v);
		return d == null ? BigDecimal.ZERO : d;
	}

	/**
	 * Returns null when v is not a number.
	 */
	private static BigDecimal parse(String v) {
		if (isBlank(v)) {
			return null;
		}
		try {
			// Commas are dropped before parsing, so "1,200.5" reads as 1200.5; an exponent such as
			// "1E3" is accepted too.
			return new BigDecimal(v.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().length() == 0 || "null".equals(v.trim());
	}
}
