/*
 * Pins down the Arith and BasicTool rules the screens use: string-based money arithmetic, input
 * validators, conversions between JSON and lists or maps, and the delivery time check. It runs
 * under Robolectric without logging in or touching Store, and each test stands alone.
 */
package com.dorritia.yibengbeng.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: money arithmetic, input checks, JSON conversions, dates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void arithGivesTheTotalsTheScreensShow() {
		// cart and check order: price x count added to "0.00"
		assertEquals("2401.00", Arith.add("0.00", Arith.mul("1200.50", "2")));
		// order detail: goods 12.50x2 + 3.00x1, freight = pay - goods
		String goods = Arith.add(Arith.mul("3.00", "1"), Arith.add(Arith.mul("12.50", "2"), "0.00"));
		assertEquals("28.00", goods);
		// 30.00 paid minus 28.00 of goods gives a freight of 2.00 after get2Decimal.
		assertEquals("2.00", Arith.get2Decimal(Arith.sub("30.00", goods)));
		// paying balance: credit line minus what is used
		assertEquals("3799.50", Arith.sub(Arith.get2Decimal("5000"), Arith.get2Decimal("1200.50")));
		assertEquals("1234.50", Arith.get2Decimal("1234.5"));
		// mul of whole numbers gives 12 with no decimals, while get2Decimal pads, as 1234.5
		// becoming 1234.50 shows.
		assertEquals("12", Arith.mul("3", "4"));
		// last page index: ceil(rows / size - 1); 25 rows in pages of 10 end at page 2, none at -1
		assertEquals(2, (int) Math.ceil(Double.valueOf(Arith.div("25", "10")) - 1));
		// 0 / 10 is 0, and ceil of -1 stays -1.
		assertEquals(-1, (int) Math.ceil(Double.valueOf(Arith.div("0", "10")) - 1));
		// 1 / 3 is not exact, so it is compared within 0.0001 of 0.3333.
		assertEquals(0.3333, Double.valueOf(Arith.div("1", "3")), 0.0001);
	}

	@Test
	public void inputChecks() {
		assertFalse(BasicTool.isNotEmpty(null));
		assertFalse(BasicTool.isNotEmpty(""));
		assertTrue(BasicTool.isNotEmpty("a"));
		assertTrue(BasicTool.isCellphone("13800138000"));
		// Ten digits fail the cellphone check, while eleven pass.
		assertFalse(BasicTool.isCellphone("1380013800"));
		assertFalse(BasicTool.isCellphone("abc"));
		// An 18-character id ending in X passes, while a 10-digit prefix fails.
		assertTrue(BasicTool.isIdCard("11010519491231002X"));
		assertFalse(BasicTool.isIdCard("1101051949"));
		assertTrue(BasicTool.isEmail("a.b@example.com"));
		assertFalse(BasicTool.isEmail("a.b@"));
	}

	@Test
	public void jsonRowsKeepTheirTypes() throws Exception {
		List<Map<String, Object>> rows = BasicTool.jsonArrToList(
				"[{\"id\":57,\"name\":\"a\",\"sub\":[{\"id\":\"1\"}],\"none\":null}]");
		Map<String, Object> row = rows.get(0);
		// The id is compared through String.valueOf, and the nested array only has to give text
		// that parses back as a one-element array.
		assertEquals("57", String.valueOf(row.get("id")));
		assertEquals("a", row.get("name"));
		assertEquals(1, new JSONArray(String.valueOf(row.get("sub"))).length());
		// A JSON null becomes a non-null value whose text is null, while a key that is absent
		// gives Java null.
		assertEquals("null", row.get("none").toString());
		assertNull(row.get("missing"));
		// Input that is not JSON yields an empty list rather than an exception.
		assertTrue(BasicTool.jsonArrToList("not json").isEmpty());

		row.put("isSelect", 1);
		JSONObject back = new JSONArray(BasicTool.listToJsonString(rows)).getJSONObject(0);
		// A value added later as the int 1 reads back as "1" through getString, and id keeps its
		// number 57.
		assertEquals("1", back.getString("isSelect"));
		assertEquals(57, back.getInt("id"));
		// A null list is written as an empty array.
		assertEquals("[]", BasicTool.listToJsonString(null));
		assertEquals("a", new JSONObject(BasicTool.mapToJsonObj(row).toString()).getString("name"));
	}

	@Test
	public void deliveryTimeMustBeLater() {
		// Uses the picker's pattern, whose month, day, hour and minute fields carry no zero
		// padding.
		SimpleDateFormat picker = new SimpleDateFormat("yyyy年M月d日 H:m");
		long now = System.currentTimeMillis();
		// One day ahead (86400000 ms) counts as later, while one day back does not.
		assertTrue(BasicTool.compare_date(picker.format(new Date(now + 86400000L)), true));
		assertFalse(BasicTool.compare_date(picker.format(new Date(now - 86400000L)), true));
		// Zero-padded fields parse as well.
		assertTrue(BasicTool.compare_date("2099年03月05日 09:05", true));
		// A date that does not exist, 30 February, gives false, and so does an empty string.
		assertFalse(BasicTool.compare_date("2099年2月30日 9:5", true));
		assertFalse(BasicTool.compare_date("", true));
	}
}
