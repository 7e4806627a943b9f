// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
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

/** Addresses, areas, the credit statement, feedback. */
final class UserApi {

	private UserApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("address/1234/getAddressList", UserApi::getAddressList);
		routes.put("address/1234/saveAddress", p -> saveAddress(p, false));
		routes.put("address/1234/updateAddress", p -> saveAddress(p, true));
		routes.put("address/1234/setDefaultMemberAddress", UserApi::setDefault);
		routes.put("address/1234/delAddress", UserApi::delAddress);
		routes.put("area/1234/getAreaList", UserApi::getAreaList);
		routes.put("common/1234/area/list", UserApi::commonAreaList);
		routes.put("captial/1234/captialList", UserApi::captialList);
		routes.put("advice/1234/addAdvice", UserApi::addAdvice);
		routes.put("advice/1234/getAdviceById", UserApi::getAdviceById);
		routes.put("advice/1234/getAdviceList", UserApi::getAdviceList);
	}

	static JsonObject getAddressList(JsonObject p) {
		JsonArray list = new JsonArray();
		for (JsonObject a : Store.of(Store.addresses, s(p, "mid"))) {
			list.add(a.deepCopy());
		}
		JsonObject r = ok("");
		r.add("addressList", list);
		return r;
	}

	private static String areaId(String name, String level) {
		for (JsonObject a : Store.areas) {
			if (a.get("areaName").getAsString().equals(name) && level.equals(s(a, "level"))) {
				return s(a, "id");
			}
		}
		return "";
	}

	/** saveAddress / updateAddress (with id): names of province, city, county as sent. */
	static JsonObject saveAddress(JsonObject p, boolean update) {
		String mid = s(p, "mid");
		if (Store.memberById(mid) == null) {
			return fail("请先登录");
		}
		JsonObject a = null;
		if (update) {
			a = Store.find(Store.addresses, "id", t(p, "id"));
			if (a == null || !mid.equals(s(a, "mid"))) {
				return fail("地址不存在");
			}
		}
		if (t(p, "deliveryName").isEmpty()) {
			return fail("请填写收货人");
		}
		if (!t(p, "deliveryPhone").matches("[0-9-]{7,20}")) {
			return fail("请填写正确的联系电话");
		}
		if (t(p, "deliveryAddr").isEmpty()) {
			return fail("请填写详细地址");
		}
		if (areaId(t(p, "deliveryProv"), "1").isEmpty()) {
			return fail("请选择省份");
		}
		if (a == null) {
			boolean first = Store.of(Store.addresses, mid).isEmpty();
			a = row("id", Store.nextId(), "mid", mid, "isDefault", first ? "1" : "0");
			Store.addresses.add(a);
		}
		for (String k : new String[]{"deliveryName", "deliveryPhone", "deliveryPost", "deliveryAddr", "deliveryProv",
				"deliveryCity", "deliveryArea"}) {
			a.addProperty(k, t(p, k));
		}
		a.addProperty("province", areaId(t(p, "deliveryProv"), "1"));
		a.addProperty("city", areaId(t(p, "deliveryCity"), "2"));
		return ok(update ? "地址修改成功" : "地址添加成功");
	}

	/** {id, mid, bid}: makes id the member's only default. */
	static JsonObject setDefault(JsonObject p) {
		JsonObject a = Store.find(Store.addresses, "id", t(p, "id"));
		if (a == null || (s(p, "mid") != null && !s(p, "mid").equals(s(a, "mid")))) {
			return fail("地址不存在");
		}
		for (JsonObject o : Store.of(Store.addresses, s(a, "mid"))) {
			o.addProperty("isDefault", o == a ? "1" : "0");
		}
		return ok("设置成功");
	}

	/** {mid, bid, id}: deletes; if it was the default, the first remaining becomes default. */
	static JsonObject delAddress(JsonObject p) {
		JsonObject a = Store.find(Store.addresses, "id", t(p, "id"));
		if (a == null || (s(p, "mid") != null && !s(p, "mid").equals(s(a, "mid")))) {
			return fail("地址不存在");
		}
		Store.addresses.remove(a);
		List<JsonObject> rest = Store.of(Store.addresses, s(a, "mid"));
		if ("1".equals(s(a, "isDefault")) && !rest.isEmpty()) {
			rest.get(0).addProperty("isDefault", "1");
		}
		return ok("删除成功");
	}

	private static JsonArray areasWhere(String key, String value, String level) {
		JsonArray out = new JsonArray();
		for (JsonObject a : Store.areas) {
			if (value.equals(s(a, key)) && (level == null || level.equals(s(a, "level")))) {
				out.add(pick(a, "id", "areaName", "parent"));
			}
		}
		return out;
	}

	/** {} / {mid} → provinces; {id} → children; {deliveryProv|deliveryCity: name} → that area. */
	static JsonObject getAreaList(JsonObject p) {
		JsonArray list;
		if (!t(p, "id").isEmpty()) {
			list = areasWhere("parent", t(p, "id"), null);
		} else if (!t(p, "deliveryProv").isEmpty()) {
			list = areasWhere("areaName", t(p, "deliveryProv"), "1");
		} else if (!t(p, "deliveryCity").isEmpty()) {
			list = areasWhere("areaName", t(p, "deliveryCity"), "2");
		} else {
			list = areasWhere("parent", "0", null);
		}
		JsonObject r = ok("");
		r.add("areaList", list);
		return r;
	}

	/** {level: 2} → provinces (level 3 cities, 4 counties); {pid} → children; as "result". */
	static JsonObject commonAreaList(JsonObject p) {
		JsonArray list;
		if (!t(p, "pid").isEmpty()) {
			list = areasWhere("parent", t(p, "pid"), null);
		} else {
			int level = Math.max(1, i(p, "level", 2) - 1);
			list = areasWhere("level", String.valueOf(Math.min(level, 3)), null);
		}
		JsonObject r = ok("");
		r.add("result", list);
		return r;
	}

	/** {mid, bid, pageIndex, pageSize, timeType ("1" last 90 days, "2" older), currency}. */
	static JsonObject captialList(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		String timeType = t(p, "timeType");
		Date cut = new Date(System.currentTimeMillis() - 90L * 86400000L);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : Store.of(Store.credits, s(m, "mid"))) {
			Date d = Reply.parse(s(c, "createTime"));
			boolean near = d != null && d.after(cut);
			if (timeType.equals("1") && !near || timeType.equals("2") && near) {
				continue;
			}
			rows.add(pick(c, "id", "createTime", "credit", "remark"));
		}
		rows.sort(Comparator.comparing((JsonObject c) -> s(c, "createTime")).reversed());
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("memberCreditList", Reply.page(rows, p));
		r.addProperty("creditMax", s(m, "creditMax"));
		r.addProperty("credit", s(m, "credit"));
		r.addProperty("unUseCredit", Reply.money(Store.available(m)));
		return r;
	}

	static JsonObject addAdvice(JsonObject p) {
		String mid = s(p, "mid");
		if (Store.memberById(mid) == null) {
			return fail("请先登录");
		}
		if (t(p, "advice").isEmpty()) {
			return fail("请填写意见内容");
		}
		String id = Store.nextId();
		Store.advices.add(0, row("id", id, "mid", mid, "advice", t(p, "advice"), "adviceReply", "",
				"createTime", Reply.now()));
		JsonObject r = ok("提交成功，感谢您的反馈");
		r.addProperty("id", id);
		return r;
	}

	static JsonObject getAdviceById(JsonObject p) {
		JsonObject a = Store.find(Store.advices, "id", t(p, "id"));
		if (a == null) {
			return fail("记录不存在");
		}
		JsonObject r = ok("");
		for (String k : new String[]{"id", "createTime", "advice", "adviceReply"}) {
			r.addProperty(k, s(a, k));
		}
		return r;
	}

	static JsonObject getAdviceList(JsonObject p) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject a : Store.of(Store.advices, s(p, "mid"))) {
			rows.add(pick(a, "id", "createTime", "advice", "adviceReply"));
		}
		rows.sort(Comparator.comparing((JsonObject a) -> s(a, "createTime")).reversed());
		JsonObject r = ok("");
		r.addProperty("rowCount", rows.size());
		r.add("adviceList", Reply.page(rows, p));
		return r;
	}
}
