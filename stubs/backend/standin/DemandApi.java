// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.Reply.fail;
import static standin.Reply.i;
import static standin.Reply.ok;
import static standin.Reply.pick;
import static standin.Reply.row;
import static standin.Reply.s;
import static standin.Reply.t;

/** Purchase demands and quotes, suppliers, news. */
final class DemandApi {

	private DemandApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("demand/1234/demandFrom", DemandApi::demandFrom);
		routes.put("demand/1234/demandInfo", DemandApi::demandInfo);
		routes.put("demand/1234/getdemandList", DemandApi::getdemandList);
		routes.put("demand/1234/updateKzDemandForm", DemandApi::updateKzDemandForm);
		routes.put("business/1234/getBussinessInfo", DemandApi::getBussinessInfo);
		routes.put("business/1234/getBussinessList", DemandApi::getBussinessList);
		routes.put("news/1234/newslist", DemandApi::newslist);
		routes.put("news/1234/getNewsById", DemandApi::getNewsById);
	}

	/** demandFrom replies with "meg" (and msg too). */
	private static JsonObject meg(JsonObject r) {
		r.addProperty("meg", s(r, "msg"));
		return r;
	}

	/**
	 * Standard {price, fhTime, mid, demanddesc, currency, itemCount, pid} or custom (no pid,
	 * memberName) → a new demand, type "0" standard / "1" custom (productId "0").
	 */
	static JsonObject demandFrom(JsonObject p) {
		String mid = s(p, "mid");
		if (Store.memberById(mid) == null) {
			return meg(fail("请先登录"));
		}
		BigDecimal price = Reply.dec(t(p, "price"));
		if (price == null || price.signum() <= 0) {
			return meg(fail("请输入正确的价格"));
		}
		int count = i(p, "itemCount", 0);
		if (count <= 0) {
			return meg(fail("请输入正确的数量"));
		}
		String fhTime = t(p, "fhTime");
		if (fhTime.isEmpty()) {
			return meg(fail("请选择交货时间"));
		}
		try {
			Date due = new SimpleDateFormat("yyyy年M月d日 H:m").parse(fhTime);
			if (due.before(new Date())) {
				return meg(fail("交货时间必须晚于当前时间"));
			}
		} catch (Exception ignored) {
			// another date format: accepted as text
		}
		String pid = s(p, "pid");
		JsonObject sku = pid == null ? null : Store.products.get(pid.trim());
		if (pid != null && sku == null) {
			return meg(fail("商品不存在"));
		}
		JsonObject d = row("id", Store.nextId(), "mid", mid, "productId", sku == null ? "0" : s(sku, "id"),
				"productName", sku == null ? "定制产品" : s(sku, "productName"),
				"full_path", sku == null ? "" : s(sku, "full_path"), "price", Reply.money(price),
				"itemCount", String.valueOf(count), "demanddesc", s(p, "demanddesc") == null ? "" : s(p, "demanddesc"),
				"fhTime", fhTime, "currency", t(p, "currency"), "createTime", Reply.now(),
				"type", sku == null ? "1" : "0", "isDel", "0", "memberName", t(p, "memberName"));
		d.add("quotes", new JsonArray());
		Store.demands.add(0, d);
		JsonObject r = meg(ok("需求发布成功"));
		r.addProperty("id", s(d, "id"));
		return r;
	}

	/** {mid, bid, currency, pageIndex, pageSize, isSuc: "0" standard / "1" custom}. */
	static JsonObject getdemandList(JsonObject p) {
		String type = t(p, "isSuc");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : Store.of(Store.demands, s(p, "mid"))) {
			if (!type.isEmpty() && !type.equals(s(d, "type"))) {
				continue;
			}
			JsonObject r = pick(d, "id", "createTime", "price", "itemCount", "productName", "demanddesc", "productId",
					"full_path", "isDel", "fhTime");
			r.addProperty("xyCount", String.valueOf(d.getAsJsonArray("quotes").size()));
			rows.add(r);
		}
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("demandList", Reply.page(rows, p));
		return r;
	}

	/** {rate, did} → demandInfo and its quotes demandInfoList. */
	static JsonObject demandInfo(JsonObject p) {
		JsonObject d = Store.find(Store.demands, "id", t(p, "did"));
		if (d == null) {
			return fail("需求不存在");
		}
		JsonObject r = ok("");
		r.add("demandInfo", pick(d, "id", "isDel", "createTime", "price", "itemCount", "demanddesc", "productName",
				"productId", "full_path", "fhTime", "type"));
		r.add("demandInfoList", d.getAsJsonArray("quotes").deepCopy());
		return r;
	}

	/** {id: quote id, did}: accepts the quote (isSuc "1"); the demand becomes received (isDel "1"). */
	static JsonObject updateKzDemandForm(JsonObject p) {
		JsonObject d = Store.find(Store.demands, "id", t(p, "did"));
		if (d == null) {
			return fail("需求不存在");
		}
		if ("1".equals(s(d, "isDel"))) {
			return fail("该需求已验收");
		}
		JsonObject q = null;
		for (JsonElement e : d.getAsJsonArray("quotes")) {
			if (t(p, "id").equals(s(e.getAsJsonObject(), "id"))) {
				q = e.getAsJsonObject();
			}
		}
		if (q == null || !"1".equals(s(q, "isDel"))) {
			return fail("请选择有效的报价");
		}
		q.addProperty("isSuc", "1");
		d.addProperty("isDel", "1");
		return ok("验收成功");
	}

	/** {bid: supplier id} → bussinessInfo. */
	static JsonObject getBussinessInfo(JsonObject p) {
		JsonObject b = Store.find(Store.suppliers, "bid", t(p, "bid"));
		if (b == null) {
			return fail("供应商不存在");
		}
		JsonObject r = ok("");
		r.add("bussinessInfo", b.deepCopy());
		return r;
	}

	/** {pageIndex, pageSize, busiCompProv?: province name}. */
	static JsonObject getBussinessList(JsonObject p) {
		String prov = t(p, "busiCompProv");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : Store.suppliers) {
			if (prov.isEmpty() || prov.equals(s(b, "busiCompProv"))) {
				rows.add(b.deepCopy());
			}
		}
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("businessList", Reply.page(rows, p));
		return r;
	}

	/** {} → newsList.dataList with plain summaries as articleDesc, newest first. */
	static JsonObject newslist(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonObject n : Store.news) {
			list.add(row("dataId", s(n, "dataId"), "articleName", s(n, "articleName"),
					"articleDesc", s(n, "summary"), "createTime", s(n, "createTime")));
		}
		JsonObject news = new JsonObject();
		news.add("dataList", list);
		JsonObject r = ok("");
		r.add("newsList", news);
		return r;
	}

	/** {articleId} → newsMap with the HTML body as articleDesc. */
	static JsonObject getNewsById(JsonObject p) {
		JsonObject n = Store.find(Store.news, "dataId", t(p, "articleId"));
		if (n == null) {
			return fail("资讯不存在");
		}
		JsonObject r = ok("");
		r.add("newsMap", row("dataId", s(n, "dataId"), "articleName", s(n, "articleName"),
				"createTime", s(n, "createTime"), "articleDesc", s(n, "body")));
		return r;
	}
}
