// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.Reply.dec;
import static standin.Reply.fail;
import static standin.Reply.i;
import static standin.Reply.ok;
import static standin.Reply.pick;
import static standin.Reply.row;
import static standin.Reply.s;
import static standin.Reply.t;

/** Banners, categories, product list and detail (SKU model), favourites, recommendations. */
final class ShopApi {

	private ShopApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("indexAd/1234/getindexAd", ShopApi::getindexAd);
		routes.put("productclass/1234/getProductClass", ShopApi::getProductClass);
		routes.put("product/1234/getProductList", ShopApi::getProductList);
		routes.put("product/1234/getByProductId", ShopApi::getByProductId);
		routes.put("member/1234/addcollect", ShopApi::addcollect);
		routes.put("member/1234/delcollect", ShopApi::delcollect);
		routes.put("member/1234/getcollectList", ShopApi::getcollectList);
		routes.put("member/1234/query", ShopApi::query);
	}

	static JsonObject getindexAd(JsonObject p) {
		JsonObject r = ok("");
		r.add("dataList1", Store.array(Store.ads).deepCopy());
		return r;
	}

	static JsonObject getProductClass(JsonObject p) {
		JsonObject r = ok("");
		r.add("classListOne", Store.array(Store.categories).deepCopy());
		return r;
	}

	/** Whether classId (level 1, 2 or 3 id; "0"/"null"/"" = all) covers this family. */
	private static boolean inClass(JsonObject fam, String classId) {
		if (classId.isEmpty() || classId.equals("0") || classId.equals("null")) {
			return true;
		}
		String c3 = s(fam, "classId3");
		return classId.equals(c3) || classId.equals(c3.substring(0, 2)) || classId.equals(c3.charAt(0) + "0");
	}

	/**
	 * One row per product family (id = its first SKU). Filters key, classId, brandId,
	 * priceBegin/priceEnd ("0" = no bound); sorts by buySort / priceSort (1 asc, 2 desc); pages.
	 */
	static JsonObject getProductList(JsonObject p) {
		String key = t(p, "key").toLowerCase();
		String classId = t(p, "classId");
		String brandId = t(p, "brandId");
		BigDecimal begin = dec(t(p, "priceBegin"));
		BigDecimal end = dec(t(p, "priceEnd"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject fam : Store.families.values()) {
			JsonObject sku = Store.products.get(s(fam, "defaultSku"));
			BigDecimal price = dec(s(sku, "scPrice"));
			boolean keyHit = key.isEmpty() || s(fam, "name").toLowerCase().contains(key);
			for (JsonElement id : fam.getAsJsonArray("skuIds")) {
				keyHit |= s(Store.products.get(id.getAsString()), "productName").toLowerCase().contains(key);
			}
			if (!keyHit || !inClass(fam, classId)
					|| !(brandId.isEmpty() || brandId.equals("0") || brandId.equals(s(fam, "brandId")))
					|| (begin != null && begin.signum() > 0 && price.compareTo(begin) < 0)
					|| (end != null && end.signum() > 0 && price.compareTo(end) > 0)) {
				continue;
			}
			int buys = 0;
			for (JsonElement id : fam.getAsJsonArray("skuIds")) {
				buys += Integer.parseInt(s(Store.products.get(id.getAsString()), "buys"));
			}
			rows.add(row("id", s(sku, "id"), "imgurl", s(sku, "imgurl"), "name", s(fam, "name"),
					"price", s(sku, "scPrice"), "ylPrice", s(sku, "ylPrice"), "unitValue", s(sku, "unitValue"),
					"buys", String.valueOf(buys), "brandId", s(fam, "brandId")));
		}
		int buySort = i(p, "buySort", 0);
		int priceSort = i(p, "priceSort", 0);
		Comparator<JsonObject> cmp = null;
		if (buySort != 0) {
			cmp = Comparator.comparingInt(r -> Integer.parseInt(s(r, "buys")));
			cmp = buySort == 2 ? cmp.reversed() : cmp;
		} else if (priceSort != 0) {
			cmp = Comparator.comparing(r -> dec(s(r, "price")));
			cmp = priceSort == 2 ? cmp.reversed() : cmp;
		}
		if (cmp != null) {
			rows.sort(cmp);
		}
		JsonObject r = ok("");
		r.addProperty("total", rows.size());
		r.addProperty("rowCount", rows.size());
		r.add("productList", Reply.page(rows, p));
		return r;
	}

	/** {pid, bid, currency} → the SKU model of sub-product pid. */
	static JsonObject getByProductId(JsonObject p) {
		JsonObject sku = Store.products.get(t(p, "pid"));
		if (sku == null) {
			return fail("商品不存在");
		}
		JsonObject fam = Store.families.get(s(sku, "familyId"));
		JsonObject product = pick(sku, "id", "productName", "productCode", "unitValue", "buys", "total_stock",
				"full_path", "deleiveryTime", "scPrice", "ylPrice", "specifications", "detailDesc", "freight");
		product.add("imgList", sku.getAsJsonArray("imgList").deepCopy());
		JsonObject sup = Store.find(Store.suppliers, "bid", s(sku, "supplierId"));
		JsonObject business = row("id", s(sup, "bid"), "busiCompName", s(sup, "busiCompName"),
				"busiCompProduct", s(sup, "busiCompProduct"));
		TreeMap<String, String> combos = new TreeMap<>();
		JsonObject dataStr = new JsonObject();
		for (JsonElement id : fam.getAsJsonArray("skuIds")) {
			JsonObject other = Store.products.get(id.getAsString());
			List<Integer> ids = new ArrayList<>();
			for (Map.Entry<String, JsonElement> e : other.getAsJsonObject("attrs").entrySet()) {
				ids.add(Integer.parseInt(e.getValue().getAsString()));
			}
			ids.sort(null);
			StringBuilder k = new StringBuilder();
			for (int n = 0; n < ids.size(); n++) {
				k.append(n == 0 ? "" : ";").append(ids.get(n));
			}
			combos.put(k.toString(), id.getAsString());
		}
		for (Map.Entry<String, String> e : combos.entrySet()) {
			dataStr.add(e.getKey(), row("subProductId", e.getValue()));
		}
		JsonObject r = ok("");
		r.add("product", product);
		r.add("businessMap", business);
		r.add("selectAttrMap", sku.getAsJsonObject("attrs").deepCopy());
		r.addProperty("data_str", dataStr.toString());
		r.add("property", fam.getAsJsonArray("property").deepCopy());
		JsonObject fav = Store.currentMid == null ? null : Store.favoriteOf(Store.currentMid, s(sku, "id"));
		r.addProperty("favorite_flag", fav == null ? "1" : "0");
		r.addProperty("favorite_id", fav == null ? "" : s(fav, "favoriteId"));
		return r;
	}

	/** {mid, type, id: pid, bid} → a favourite; favorite_id always present. */
	static JsonObject addcollect(JsonObject p) {
		String mid = s(p, "mid");
		String pid = t(p, "id");
		JsonObject r;
		if (Store.memberById(mid) == null) {
			r = fail("请先登录");
		} else if (!Store.products.containsKey(pid)) {
			r = fail("商品不存在");
		} else {
			JsonObject fav = Store.favoriteOf(mid, pid);
			if (fav != null) {
				r = fail("已关注该商品");
				r.addProperty("favorite_id", s(fav, "favoriteId"));
				return r;
			}
			String id = Store.nextId();
			Store.favorites.add(0, row("favoriteId", id, "mid", mid, "productId", pid,
					"type", t(p, "type").isEmpty() ? "1" : t(p, "type"), "createTime", Reply.now()));
			r = ok("关注成功");
			r.addProperty("favorite_id", id);
			return r;
		}
		r.addProperty("favorite_id", "");
		return r;
	}

	/** {mid, id: pid, favoriteId, type}: by favoriteId, else by mid + pid. */
	static JsonObject delcollect(JsonObject p) {
		String mid = s(p, "mid");
		JsonObject fav = Store.find(Store.favorites, "favoriteId", t(p, "favoriteId"));
		if (fav == null) {
			fav = Store.favoriteOf(mid == null ? "" : mid, t(p, "id"));
		}
		if (fav == null || (mid != null && !mid.equals(s(fav, "mid")))) {
			return fail("该商品未关注");
		}
		Store.favorites.remove(fav);
		return ok("已取消关注");
	}

	static JsonObject getcollectList(JsonObject p) {
		List<JsonObject> rows = new ArrayList<>();
		String mid = s(p, "mid");
		for (JsonObject f : Store.of(Store.favorites, mid)) {
			JsonObject sku = Store.products.get(s(f, "productId"));
			rows.add(row("favoriteId", s(f, "favoriteId"), "productId", s(f, "productId"),
					"full_path", s(sku, "full_path"), "productName", s(sku, "productName"),
					"scPrice", Store.priceFor(mid, sku), "unitValue", s(sku, "unitValue")));
		}
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("memberFavoriteList", Reply.page(rows, p));
		return r;
	}

	/** Recommended products (not paged). */
	static JsonObject query(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonObject sku : Store.products.values()) {
			if ("1".equals(s(sku, "recommend"))) {
				list.add(pick(sku, "id", "full_path", "productName", "scPrice", "unitValue", "buys"));
			}
		}
		JsonObject rec = new JsonObject();
		rec.add("dataList", list);
		JsonObject r = ok("");
		r.add("recommend_product", rec);
		return r;
	}
}
