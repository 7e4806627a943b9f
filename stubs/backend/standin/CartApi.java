// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static standin.Reply.fail;
import static standin.Reply.i;
import static standin.Reply.money;
import static standin.Reply.ok;
import static standin.Reply.row;
import static standin.Reply.s;
import static standin.Reply.t;

/** Cart, order creation, credit payment, image uploads and payment vouchers. */
final class CartApi {

	private CartApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("member/1234/getCartProducts", CartApi::getCartProducts);
		routes.put("member/1234/updateCartProduct", CartApi::updateCartProduct);
		routes.put("member/1234/delCartProduct", CartApi::delCartProduct);
		routes.put("order/1234/confirmOrder", CartApi::confirmOrder);
		routes.put("pay/1234/orderPay", CartApi::orderPay);
		routes.put("order/1234/uploadImgTemp", CartApi::uploadImgTemp);
		routes.put("order/1234/uploadImg", CartApi::uploadImg);
		routes.put("order/1234/saveEcicate", CartApi::saveEcicate);
	}

	/** A cart line as the app reads it (product fields read from the SKU now). */
	private static JsonObject cartRow(JsonObject line) {
		JsonObject sku = Store.products.get(s(line, "skuid"));
		return row("cartId", s(line, "cartId"), "skuid", s(line, "skuid"), "itemCount", s(line, "itemCount"),
				"price", Store.priceFor(s(line, "mid"), sku), "freight", s(sku, "freight"),
				"productName", s(sku, "productName"), "full_path", s(sku, "full_path"),
				"unitValue", s(sku, "unitValue"), "stock", s(sku, "total_stock"));
	}

	static JsonObject getCartProducts(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonObject line : Store.of(Store.carts, s(p, "mid"))) {
			list.add(cartRow(line));
		}
		JsonObject r = ok("");
		r.add("cartlist", list);
		return r;
	}

	/** {mid, productId, itemCount (a delta, number or text)}: adds to the line, creating or removing it. */
	static JsonObject updateCartProduct(JsonObject p) {
		String mid = s(p, "mid");
		if (Store.memberById(mid) == null) {
			return fail("请先登录");
		}
		String pid = t(p, "productId");
		JsonObject sku = Store.products.get(pid);
		if (sku == null) {
			return fail("商品不存在");
		}
		int delta = i(p, "itemCount", 1);
		JsonObject line = null;
		for (JsonObject l : Store.of(Store.carts, mid)) {
			if (pid.equals(s(l, "skuid"))) {
				line = l;
			}
		}
		int count = (line == null ? 0 : Integer.parseInt(s(line, "itemCount"))) + delta;
		if (count <= 0) {
			if (line != null) {
				Store.carts.remove(line);
			}
			return ok("已从购物车移除");
		}
		if (delta > 0 && count > Integer.parseInt(s(sku, "total_stock"))) {
			return fail("库存不足");
		}
		if (line == null) {
			Store.carts.add(row("cartId", Store.nextId(), "mid", mid, "skuid", pid, "itemCount", String.valueOf(count)));
			return ok("加入购物车成功");
		}
		line.addProperty("itemCount", String.valueOf(count));
		return ok(delta > 0 ? "加入购物车成功" : "修改成功");
	}

	/** {mid, ids: skuid list (commas)}. */
	static JsonObject delCartProduct(JsonObject p) {
		String mid = s(p, "mid");
		int removed = 0;
		for (String id : t(p, "ids").split(",")) {
			for (JsonObject l : Store.of(Store.carts, mid)) {
				if (!id.trim().isEmpty() && id.trim().equals(s(l, "skuid"))) {
					Store.carts.remove(l);
					removed++;
				}
			}
		}
		return removed == 0 ? fail("购物车中没有该商品") : ok("删除成功");
	}

	/** {mid, caId, ids: cartIds (commas), currency, bid, account, invoice_*, buyerRemarks} → a new unpaid order. */
	static JsonObject confirmOrder(JsonObject p) {
		String mid = s(p, "mid");
		JsonObject m = Store.memberById(mid);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject addr = Store.find(Store.addresses, "id", t(p, "caId"));
		if (addr == null || !mid.equals(s(addr, "mid"))) {
			return fail("请选择收货地址");
		}
		List<JsonObject> lines = new ArrayList<>();
		for (String id : t(p, "ids").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JsonObject l = Store.find(Store.carts, "cartId", id.trim());
			if (l == null || !mid.equals(s(l, "mid"))) {
				return fail("购物车商品已失效，请刷新");
			}
			if (!lines.contains(l)) {
				lines.add(l);
			}
		}
		if (lines.isEmpty()) {
			return fail("请选择商品");
		}
		for (JsonObject l : lines) {
			JsonObject sku = Store.products.get(s(l, "skuid"));
			if (Integer.parseInt(s(l, "itemCount")) > Integer.parseInt(s(sku, "total_stock"))) {
				return fail(s(sku, "productName") + " 库存不足");
			}
		}
		String id = Store.nextId();
		String postTime = Reply.now();
		JsonObject o = row("id", id, "mid", mid, "orderCode", "YB" + postTime.substring(0, 10).replace("-", "") + id,
				"orderStatus", "1", "orderStatusTitle", Store.statusTitle("1"), "payStatus", "0", "postTime", postTime);
		JsonArray ls = new JsonArray();
		BigDecimal goods = BigDecimal.ZERO;
		BigDecimal freight = BigDecimal.ZERO;
		for (JsonObject l : lines) {
			JsonObject sku = Store.products.get(s(l, "skuid"));
			String price = Store.priceFor(mid, sku);
			String qty = s(l, "itemCount");
			ls.add(row("productId", s(sku, "id"), "productCode", s(sku, "productCode"),
					"productName", s(sku, "productName"), "full_path", s(sku, "full_path"), "qty", qty,
					"price", price, "unitValue", s(sku, "unitValue")));
			goods = goods.add(new BigDecimal(price).multiply(new BigDecimal(qty)));
			freight = freight.add(new BigDecimal(s(sku, "freight")));
			sku.addProperty("total_stock", String.valueOf(Integer.parseInt(s(sku, "total_stock")) - Integer.parseInt(qty)));
			sku.addProperty("buys", String.valueOf(Integer.parseInt(s(sku, "buys")) + Integer.parseInt(qty)));
			Store.carts.remove(l);
		}
		String sum = money(goods.add(freight));
		o.add("lines", ls);
		o.addProperty("goodsAmount", money(goods));
		o.addProperty("freight", money(freight));
		o.addProperty("sumAmout", sum);
		o.addProperty("orderPay", sum);
		Store.consignee(o, addr, m);
		for (String k : new String[]{"invoice_type", "invoice_title", "invoice_content", "deposit_bank",
				"deposit_account", "ratepayer_code", "buyerRemarks", "account"}) {
			o.addProperty(k, t(p, k));
		}
		o.addProperty("currency", t(p, "currency").isEmpty() ? s(m, "currency") : t(p, "currency"));
		o.addProperty("ecicate", "");
		Store.orders.add(0, o);
		JsonObject r = ok("订单提交成功");
		r.addProperty("oid", id);
		r.addProperty("orderCode", s(o, "orderCode"));
		r.addProperty("price", sum);
		return r;
	}

	/** {code, orderCode, mid, mobile}: checks the payment code (type "3") and the credit, then pays. */
	static JsonObject orderPay(JsonObject p) {
		String mid = s(p, "mid");
		JsonObject m = Store.memberById(mid);
		if (m == null) {
			return fail("请先登录");
		}
		JsonObject o = Store.find(Store.orders, "orderCode", t(p, "orderCode"));
		if (o == null || !mid.equals(s(o, "mid"))) {
			return fail("订单不存在");
		}
		if (!"1".equals(s(o, "orderStatus")) || !"0".equals(s(o, "payStatus"))) {
			return fail("该订单不是待付款状态");
		}
		String mobile = t(p, "mobile").isEmpty() ? s(m, "realmobile") : t(p, "mobile");
		if (!mobile.equals(s(m, "realmobile"))) {
			return fail("手机号码与账号不符");
		}
		if (!Store.codeValid(mobile, "3", t(p, "code"))) {
			return fail("验证码错误");
		}
		BigDecimal amount = new BigDecimal(s(o, "sumAmout"));
		if (amount.compareTo(Store.available(m)) > 0) {
			return fail("可用信用额度不足");
		}
		m.addProperty("credit", money(new BigDecimal(s(m, "credit")).add(amount)));
		Store.credit(mid, money(amount), "订单 " + s(o, "orderCode") + " 信用支付", 0);
		Store.credits.get(0).addProperty("createTime", Reply.now());
		o.addProperty("payStatus", "1");
		o.addProperty("orderStatus", "2");
		o.addProperty("orderStatusTitle", Store.statusTitle("2"));
		o.addProperty("payTime", Reply.now());
		return ok("支付成功");
	}

	/** Decodes imgData (Base64, any flavour); undecodable text is kept as its bytes. */
	private static byte[] imageBytes(String data) {
		if (data == null) {
			return new byte[0];
		}
		String d = data;
		int comma = d.indexOf("base64,");
		if (comma >= 0) {
			d = d.substring(comma + 7);
		}
		d = d.replace('-', '+').replace('_', '/').replaceAll("[^A-Za-z0-9+/]", "");
		d += "===".substring(0, (4 - d.length() % 4) % 4);
		try {
			return Base64.getDecoder().decode(d);
		} catch (IllegalArgumentException e) {
			return data.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** {imgData} → data.data {fileName, fullPath}. */
	static JsonObject uploadImgTemp(JsonObject p) {
		String data = s(p, "imgData");
		if (Reply.empty(data)) {
			return fail("没有图片数据");
		}
		String name = "tmp" + Store.nextId();
		Store.uploads.put(name, imageBytes(data));
		JsonObject r = ok("上传成功");
		r.add("data", row("fileName", name, "fullPath", Store.BASE_URL + "img/" + name));
		return r;
	}

	/** {imgData, mid, type "personimg", fileName}: saves the head image. */
	static JsonObject uploadImg(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		String name = t(p, "fileName");
		byte[] bytes = null;
		if (!Reply.empty(s(p, "imgData"))) {
			bytes = imageBytes(s(p, "imgData"));
		} else {
			for (Map.Entry<String, byte[]> e : Store.uploads.entrySet()) {
				if (name.startsWith(e.getKey())) {
					bytes = e.getValue();
				}
			}
		}
		if (bytes == null || name.isEmpty() || !name.matches("[A-Za-z0-9._-]+")) {
			return fail("图片上传失败");
		}
		Store.uploads.put(name, bytes);
		m.addProperty("full_path", Store.BASE_URL + "img/" + name);
		return ok("头像保存成功");
	}

	/** {oid, mid, imageurl_fileName}: attaches the uploaded voucher to the order. */
	static JsonObject saveEcicate(JsonObject p) {
		JsonObject o = Store.find(Store.orders, "id", t(p, "oid"));
		if (o == null || !s(o, "mid").equals(s(p, "mid"))) {
			return fail("订单不存在");
		}
		String name = t(p, "imageurl_fileName");
		if (!Store.uploads.containsKey(name)) {
			return fail("请先上传凭证图片");
		}
		o.addProperty("ecicate", Store.BASE_URL + "img/" + name);
		return ok("凭证提交成功");
	}
}
