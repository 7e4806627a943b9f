// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Reply.fail;
import static standin.Reply.ok;
import static standin.Reply.pick;
import static standin.Reply.row;
import static standin.Reply.s;
import static standin.Reply.t;

/** Order list and detail, cancel, confirm receipt, and the re-order (tracking) list. */
final class OrderApi {

	private OrderApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("order/1234/getOrderList", OrderApi::getOrderList);
		routes.put("order/1234/orderDetail", OrderApi::orderDetail);
		routes.put("order/1234/updataB2cOrder", OrderApi::updataB2cOrder);
		routes.put("order/1234/confirmReceive", OrderApi::confirmReceive);
		routes.put("tracking/1234/trackingList", OrderApi::trackingList);
	}

	/** The member's orders, newest first. */
	static List<JsonObject> ordersOf(String mid) {
		List<JsonObject> list = Store.of(Store.orders, mid);
		list.sort(Comparator.comparing((JsonObject o) -> s(o, "postTime")).reversed());
		return list;
	}

	/** {mid, bid, currency, pageIndex, pageSize, orderStatus ("" = all)}. */
	static JsonObject getOrderList(JsonObject p) {
		String status = t(p, "orderStatus");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : ordersOf(s(p, "mid"))) {
			if (!status.isEmpty() && !status.equals(s(o, "orderStatus"))) {
				continue;
			}
			JsonObject r = pick(o, "id", "orderCode", "orderStatus", "orderStatusTitle", "payStatus", "sumAmout",
					"orderPay", "postTime", "freight");
			JsonArray details = new JsonArray();
			for (JsonElement e : o.getAsJsonArray("lines")) {
				JsonObject l = e.getAsJsonObject();
				details.add(row("productId", s(l, "productId"), "full_path", s(l, "full_path"),
						"productName", s(l, "productName"), "pack_qty", s(l, "qty"), "price", s(l, "price"),
						"unitValue", s(l, "unitValue")));
			}
			r.add("orderDetailList", details);
			rows.add(r);
		}
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("orderList", Reply.page(rows, p));
		return r;
	}

	/** {oid, rate} → orderCnees, order, orderLineslist, ecicateDetail. */
	static JsonObject orderDetail(JsonObject p) {
		JsonObject o = Store.find(Store.orders, "id", t(p, "oid"));
		if (o == null) {
			return fail("订单不存在");
		}
		JsonObject r = ok("");
		r.add("orderCnees", pick(o, "receiveName", "receiveMobile", "depotAddress", "receiveTel", "receiveEmail"));
		r.add("order", pick(o, "id", "orderPay", "sumAmout", "orderStatusTitle", "orderStatus", "payStatus",
				"orderCode", "postTime", "freight", "goodsAmount", "buyerRemarks"));
		JsonArray lines = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("lines")) {
			JsonObject l = e.getAsJsonObject();
			lines.add(row("productId", s(l, "productId"), "full_path", s(l, "full_path"),
					"productName", s(l, "productName"), "packQty", s(l, "qty"), "packPrice", s(l, "price"),
					"unitValue", s(l, "unitValue")));
		}
		r.add("orderLineslist", lines);
		r.addProperty("ecicateDetail", s(o, "ecicate"));
		return r;
	}

	/** {oid}: cancels an unpaid order (status 1, payStatus 0) → status 9; stock it took returns. */
	static JsonObject updataB2cOrder(JsonObject p) {
		JsonObject o = Store.find(Store.orders, "id", t(p, "oid"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!"1".equals(s(o, "orderStatus")) || !"0".equals(s(o, "payStatus"))) {
			return fail("该订单不能取消");
		}
		for (JsonElement e : o.getAsJsonArray("lines")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject sku = Store.products.get(s(l, "productId"));
			if (sku != null && !"0".equals(s(o, "stockTaken"))) {
				sku.addProperty("total_stock",
						String.valueOf(Integer.parseInt(s(sku, "total_stock")) + Integer.parseInt(s(l, "qty"))));
			}
		}
		o.addProperty("orderStatus", "9");
		o.addProperty("orderStatusTitle", Store.statusTitle("9"));
		return ok("订单已取消");
	}

	/** {oid, mid, account, bid}: a shipped order (status 6) → finished (8). */
	static JsonObject confirmReceive(JsonObject p) {
		JsonObject o = Store.find(Store.orders, "id", t(p, "oid"));
		String mid = s(p, "mid");
		if (o == null || (mid != null && !mid.equals(s(o, "mid")))) {
			return fail("订单不存在");
		}
		if (!"6".equals(s(o, "orderStatus"))) {
			return fail("该订单未发货，不能确认收货");
		}
		o.addProperty("orderStatus", "8");
		o.addProperty("orderStatusTitle", Store.statusTitle("8"));
		o.addProperty("receiveTime", Reply.now());
		return ok("确认收货成功");
	}

	/**
	 * {mid, pageIndex, pageSize, currency} → products the member bought (orders not cancelled,
	 * newest first, one row per product) with the last quantity and the current stock.
	 */
	static JsonObject trackingList(JsonObject p) {
		String mid = s(p, "mid");
		List<JsonObject> rows = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JsonObject o : ordersOf(mid)) {
			if ("9".equals(s(o, "orderStatus"))) {
				continue;
			}
			for (JsonElement e : o.getAsJsonArray("lines")) {
				JsonObject l = e.getAsJsonObject();
				JsonObject sku = Store.products.get(s(l, "productId"));
				if (sku == null || !seen.add(s(l, "productId"))) {
					continue;
				}
				rows.add(row("productId", s(sku, "id"), "productCode", s(sku, "productCode"),
						"productName", s(sku, "productName"), "packQty", s(l, "qty"),
						"stock", s(sku, "total_stock"), "full_path", s(sku, "full_path"),
						"price", Store.priceFor(mid, sku), "unitValue", s(sku, "unitValue"),
						"lastTime", s(o, "postTime")));
			}
		}
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("orderList", Reply.page(rows, p));
		return r;
	}
}
