// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import static standin.Reply.empty;
import static standin.Reply.fail;
import static standin.Reply.ok;
import static standin.Reply.s;
import static standin.Reply.t;

/** Login, profile, SMS codes, passwords and the bound mobile. */
final class SessionApi {

	private SessionApi() {
	}

	static void register(Map<String, Handler> routes) {
		routes.put("member/1234/memberLogin", SessionApi::memberLogin);
		routes.put("member/1234/ListMember", SessionApi::listMember);
		routes.put("find/1234/sendFindCode", SessionApi::sendFindCode);
		routes.put("find/1234/processUpdatePwd", SessionApi::processUpdatePwd);
		routes.put("mobile/1234/sendMsgMobile", SessionApi::sendMsgMobile);
		routes.put("mobile/1234/validIdentityMobile", SessionApi::validIdentityMobile);
		routes.put("mobile/1234/processUpdateMobile", SessionApi::processUpdateMobile);
		routes.put("memberApp/1234/memberInfo/updateAccPwd", SessionApi::updateAccPwd);
		routes.put("member/1234/updateMember", SessionApi::updateMember);
		routes.put("member/1234/memberBasicUpdate", SessionApi::memberBasicUpdate);
	}

	/** {account, pwd} → the session values. The account may also be the bound mobile. */
	static JsonObject memberLogin(JsonObject p) {
		String account = t(p, "account");
		String pwd = s(p, "pwd");
		if (account.isEmpty() || empty(pwd)) {
			return fail("请输入账号和密码");
		}
		JsonObject m = Store.memberByLogin(account);
		if (m == null) {
			return fail("账号不存在");
		}
		if (!pwd.equals(s(m, "pwd"))) {
			return fail("密码错误");
		}
		Store.currentMid = s(m, "mid");
		JsonObject r = ok("登录成功");
		for (String k : new String[]{"mid", "currency", "bid", "rate", "account", "currencyPre", "yonglian"}) {
			r.addProperty(k, s(m, k));
		}
		return r;
	}

	/** {mid, bid} → the profile (only string values), with kycredit and mFavorite computed. */
	static JsonObject listMember(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		JsonObject r = new JsonObject();
		for (Entry<String, com.google.gson.JsonElement> e : m.entrySet()) {
			if (!e.getKey().equals("pwd") && e.getValue().isJsonPrimitive()) {
				r.add(e.getKey(), e.getValue());
			}
		}
		r.addProperty("kycredit", Reply.money(Store.available(m)));
		r.addProperty("unUseCredit", Reply.money(Store.available(m)));
		r.addProperty("mFavorite", String.valueOf(Store.of(Store.favorites, s(m, "mid")).size()));
		r.addProperty("email", s(m, "realemail"));
		r.addProperty("mobile", s(m, "realmobile"));
		r.addProperty("state", 0);
		r.addProperty("msg", "");
		return r;
	}

	/** {account} → a code (type "2") sent to the member's mobile; replies mobile, mid, bid. */
	static JsonObject sendFindCode(JsonObject p) {
		JsonObject m = Store.memberByLogin(t(p, "account"));
		if (m == null) {
			return fail("该账号不存在");
		}
		Store.issueCode(s(m, "realmobile"), "2");
		JsonObject r = ok("验证码已发送");
		r.addProperty("mobile", s(m, "realmobile"));
		r.addProperty("mid", s(m, "mid"));
		r.addProperty("bid", s(m, "bid"));
		return r;
	}

	/** {username, password}: sets the password (the app sends no proof). */
	static JsonObject processUpdatePwd(JsonObject p) {
		JsonObject m = Store.memberByLogin(t(p, "username"));
		if (m == null) {
			return fail("该账号不存在");
		}
		String pwd = s(p, "password");
		if (empty(pwd)) {
			return fail("密码不能为空");
		}
		m.addProperty("pwd", pwd);
		return ok("密码修改成功");
	}

	/** {mobile?, type} → a code for that mobile and type; without mobile, the logged-in member's. */
	static JsonObject sendMsgMobile(JsonObject p) {
		String mobile = t(p, "mobile");
		if (mobile.isEmpty()) {
			JsonObject m = Store.memberById(Store.currentMid);
			if (m == null) {
				return fail("请输入手机号码");
			}
			mobile = s(m, "realmobile");
		}
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String type = t(p, "type");
		Store.issueCode(mobile, type.isEmpty() ? "1" : type);
		return ok("验证码已发送");
	}

	/** {mobile, code, mid, bid} → checks the code (any type) and returns a token r. */
	static JsonObject validIdentityMobile(JsonObject p) {
		String mobile = t(p, "mobile");
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m != null && !mobile.equals(s(m, "realmobile"))) {
			return fail("手机号码与账号不符");
		}
		if (!Store.codeValid(mobile, null, t(p, "code"))) {
			return fail("验证码错误");
		}
		String r = UUID.randomUUID().toString().replace("-", "");
		Store.tokens.put(r, mobile);
		JsonObject out = ok("验证成功");
		out.addProperty("r", r);
		return out;
	}

	/** {mobile (new), code, r, mid, bid} → binds the new mobile. */
	static JsonObject processUpdateMobile(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		String mobile = t(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String r = s(p, "r");
		if (r == null || !s(m, "realmobile").equals(Store.tokens.get(r))) {
			return fail("请先验证原手机号码");
		}
		if (!Store.codeValid(mobile, null, t(p, "code"))) {
			return fail("验证码错误");
		}
		JsonObject other = Store.find(Store.members, "realmobile", mobile);
		if (other != null && other != m) {
			return fail("该手机号码已被使用");
		}
		Store.tokens.remove(r);
		m.addProperty("realmobile", mobile);
		m.addProperty("isMobvalid", "1");
		return ok("手机号码修改成功");
	}

	/** {mid, oldPwd, pwd, rePwd} (the app never sends the passwords). */
	static JsonObject updateAccPwd(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		String pwd = s(p, "pwd");
		if (empty(pwd)) {
			return fail("新密码不能为空");
		}
		if (!s(m, "pwd").equals(s(p, "oldPwd"))) {
			return fail("原密码错误");
		}
		if (s(p, "rePwd") != null && !pwd.equals(s(p, "rePwd"))) {
			return fail("两次输入的密码不一致");
		}
		m.addProperty("pwd", pwd);
		return ok("密码修改成功");
	}

	/** {mid, one group of fields}: nickname, sex, idno, realname, mobile, email, address/province/area/city. */
	static JsonObject updateMember(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		if (m == null) {
			return fail("用户不存在");
		}
		String sex = s(p, "sex");
		if (sex != null && !sex.matches("[012]")) {
			return fail("性别不正确");
		}
		String email = s(p, "email");
		if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		String mobile = s(p, "mobile");
		if (mobile != null && !mobile.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		String[][] fields = {{"nickname", "nickname"}, {"sex", "sex"}, {"idno", "idno"}, {"realname", "realname"},
				{"mobile", "realmobile"}, {"email", "realemail"}, {"address", "address"}, {"province", "province"},
				{"city", "city"}, {"area", "area"}};
		int changed = 0;
		for (String[] f : fields) {
			String v = s(p, f[0]);
			if (v != null) {
				m.addProperty(f[1], v.trim());
				changed++;
			}
		}
		return changed == 0 ? fail("没有要修改的内容") : ok("修改成功");
	}

	/** {mid, province, city, area, address, provinceId?, cityId?, areaId?}; replies state + message. */
	static JsonObject memberBasicUpdate(JsonObject p) {
		JsonObject m = Store.memberById(s(p, "mid"));
		JsonObject r;
		if (m == null) {
			r = fail("用户不存在");
		} else if (empty(s(p, "address"))) {
			r = fail("请填写详细地址");
		} else {
			for (String k : new String[]{"province", "city", "area", "address"}) {
				if (s(p, k) != null) {
					m.addProperty(k, s(p, k).trim());
				}
			}
			r = ok("修改成功");
		}
		r.addProperty("message", s(r, "msg"));
		return r;
	}
}
