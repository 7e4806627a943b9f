// Part of the backend stand-in (see Backend.java): a replacement of the app's server for tests and the start command.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static standin.Reply.daysAgo;
import static standin.Reply.money;
import static standin.Reply.row;
import static standin.Reply.s;

/**
 * All in-memory data of the backend stand-in, seeded by {@link #seed()} (Backend.reset() calls it
 * again). Rows are Gson JsonObjects with string values; handlers run while holding this class's
 * lock, and the public accessors below take the same lock, so tests can read state safely.
 */
public final class Store {

	public static final String BASE_URL = "http://127.0.0.1:18361/";

	/** The seeded buyer. */
	public static final String MID = "1001";
	public static final String ACCOUNT = "buyer01";
	public static final String PASSWORD = "123456";
	public static final String MOBILE = "13800138000";
	/** A second member, without cart, orders or demands, yonglian "0" (platinum prices). */
	public static final String MID2 = "1002";
	public static final String ACCOUNT2 = "buyer02";
	public static final String PASSWORD2 = "654321";
	public static final String MOBILE2 = "13900139000";
	public static final String BID = "57";

	static List<JsonObject> members;
	/** Level-1 categories with classListTwo / classListThree nested. */
	static List<JsonObject> categories;
	/** Product families: id, name, property (attributes), skuIds, defaultSku, classId3, brandId... */
	static Map<String, JsonObject> families;
	/** SKUs (sub-products) by id: the pid the app sends. */
	static Map<String, JsonObject> products;
	static List<JsonObject> suppliers;
	static List<JsonObject> ads;
	static List<JsonObject> news;
	/** Areas: id, areaName, parent ("0" for provinces), level 1..3. */
	static List<JsonObject> areas;
	static List<JsonObject> addresses;
	/** Cart lines: cartId, mid, skuid, itemCount (the rest is read from the product). */
	static List<JsonObject> carts;
	static List<JsonObject> orders;
	static List<JsonObject> favorites;
	/** Demands with their quotes in "quotes". */
	static List<JsonObject> demands;
	static List<JsonObject> credits;
	static List<JsonObject> advices;
	/** SMS codes by mobile + "#" + type, and the last code per mobile. */
	static Map<String, String> codes;
	static Map<String, String> lastCodes;
	/** Verification tokens r → verified mobile. */
	static Map<String, String> tokens;
	/** Uploaded images by file name. */
	static Map<String, byte[]> uploads;
	static Set<String> seededImages;
	/** The member of the last successful login (used where the app sends no mid). */
	static String currentMid;
	private static int seq;
	private static int valueSeq;
	private static final Random RANDOM = new Random();
	private static final Map<String, byte[]> PNG_CACHE = new HashMap<>();

	private Store() {
	}

	// ------------------------------------------------------------------ public accessors for tests

	/** The last SMS code sent to this mobile (any type), or null. */
	public static synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** The SMS code sent to this mobile for this type ("1" phone, "2" login password, "3" payment), or null. */
	public static synchronized String code(String mobile, String type) {
		return codes.get(mobile + "#" + type);
	}

	/** A copy of a member row (account, pwd, realmobile, credit, creditMax, nickname, ...), or null. */
	public static synchronized JsonObject member(String mid) {
		JsonObject m = memberById(mid);
		return m == null ? null : m.deepCopy();
	}

	public static synchronized JsonObject order(String oid) {
		JsonObject o = find(orders, "id", oid);
		return o == null ? null : o.deepCopy();
	}

	public static synchronized JsonObject product(String pid) {
		JsonObject o = products.get(pid);
		return o == null ? null : o.deepCopy();
	}

	public static synchronized List<JsonObject> orders(String mid) {
		return copies(orders, mid);
	}

	public static synchronized List<JsonObject> cart(String mid) {
		return copies(carts, mid);
	}

	public static synchronized List<JsonObject> addresses(String mid) {
		return copies(addresses, mid);
	}

	public static synchronized List<JsonObject> favorites(String mid) {
		return copies(favorites, mid);
	}

	public static synchronized List<JsonObject> demands(String mid) {
		return copies(demands, mid);
	}

	public static synchronized List<JsonObject> advices(String mid) {
		return copies(advices, mid);
	}

	/** The bytes of an uploaded image (uploadImgTemp / uploadImg file name), or null. */
	public static synchronized byte[] upload(String fileName) {
		return uploads.get(fileName);
	}

	private static List<JsonObject> copies(List<JsonObject> rows, String mid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : rows) {
			if (mid == null || mid.equals(s(r, "mid"))) {
				out.add(r.deepCopy());
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ lookups used by handlers

	static JsonObject find(List<JsonObject> rows, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonObject r : rows) {
			if (value.equals(s(r, key))) {
				return r;
			}
		}
		return null;
	}

	static List<JsonObject> of(List<JsonObject> rows, String mid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : rows) {
			if (mid != null && mid.equals(s(r, "mid"))) {
				out.add(r);
			}
		}
		return out;
	}

	static JsonObject memberById(String mid) {
		return find(members, "mid", mid);
	}

	/** By account or by mobile. */
	static JsonObject memberByLogin(String login) {
		JsonObject m = find(members, "account", login);
		return m != null ? m : find(members, "realmobile", login);
	}

	static String nextId() {
		return String.valueOf(++seq);
	}

	static String img(String name) {
		seededImages.add(name);
		return BASE_URL + "img/" + name;
	}

	/** Available credit = creditMax − credit. */
	static BigDecimal available(JsonObject m) {
		return Reply.dec(s(m, "creditMax")).subtract(Reply.dec(s(m, "credit")));
	}

	/** The price this member pays: ylPrice for yonglian "0" (platinum), else scPrice. */
	static String priceFor(String mid, JsonObject product) {
		JsonObject m = memberById(mid);
		return m != null && "0".equals(s(m, "yonglian")) ? s(product, "ylPrice") : s(product, "scPrice");
	}

	static JsonObject favoriteOf(String mid, String pid) {
		for (JsonObject f : favorites) {
			if (s(f, "mid").equals(mid) && s(f, "productId").equals(pid)) {
				return f;
			}
		}
		return null;
	}

	/** Issues a 6-digit code for mobile and type and records it. */
	static String issueCode(String mobile, String type) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(mobile + "#" + type, code);
		lastCodes.put(mobile, code);
		System.out.println("[backend stand-in] SMS to " + mobile + " (type " + type + "): " + code);
		return code;
	}

	/** Whether code was issued to mobile for this type (type null = any type). */
	static boolean codeValid(String mobile, String type, String code) {
		if (mobile == null || code == null || code.isEmpty()) {
			return false;
		}
		if (type != null) {
			return code.equals(codes.get(mobile + "#" + type));
		}
		for (Map.Entry<String, String> e : codes.entrySet()) {
			if (e.getKey().startsWith(mobile + "#") && e.getValue().equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** Image bytes for /img/name: an upload, or a generated solid-colour PNG for seeded names. */
	static synchronized byte[] image(String name) {
		byte[] b = uploads.get(name);
		if (b != null) {
			return b;
		}
		if (!seededImages.contains(name)) {
			return null;
		}
		return PNG_CACHE.computeIfAbsent(name, Store::solidPng);
	}

	private static byte[] solidPng(String name) {
		try {
			float hue = (Math.abs(name.hashCode()) % 360) / 360f;
			Color c = Color.getHSBColor(hue, 0.45f, 0.9f);
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = c.getRGB();
			for (int y = 0; y < 96; y++) {
				for (int x = 0; x < 96; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String statusTitle(String status) {
		switch (status) {
			case "1": return "待付款";
			case "2": return "待发货";
			case "3": return "审核中";
			case "4": return "配货中";
			case "5": return "待出库";
			case "6": return "已发货";
			case "7": return "退货中";
			case "8": return "已完成";
			case "9": return "已取消";
			default: return "未知";
		}
	}

	// ------------------------------------------------------------------ seed

	/** Resets every piece of data to its initial state. */
	public static synchronized void seed() {
		seq = 9000;
		valueSeq = 0;
		members = new ArrayList<>();
		categories = new ArrayList<>();
		families = new LinkedHashMap<>();
		products = new LinkedHashMap<>();
		suppliers = new ArrayList<>();
		ads = new ArrayList<>();
		news = new ArrayList<>();
		areas = new ArrayList<>();
		addresses = new ArrayList<>();
		carts = new ArrayList<>();
		orders = new ArrayList<>();
		favorites = new ArrayList<>();
		demands = new ArrayList<>();
		credits = new ArrayList<>();
		advices = new ArrayList<>();
		codes = new HashMap<>();
		lastCodes = new HashMap<>();
		tokens = new HashMap<>();
		uploads = new HashMap<>();
		seededImages = new HashSet<>();
		currentMid = null;

		seedMembers();
		seedAreas();
		seedCategories();
		seedSuppliers();
		seedProducts();
		seedContent();
		seedMemberData();
	}

	private static void seedMembers() {
		members.add(row("mid", MID, "account", ACCOUNT, "pwd", PASSWORD, "bid", BID,
				"currency", "CNY", "rate", "1", "currencyPre", "¥", "yonglian", "1",
				"realmobile", MOBILE, "realemail", "buyer01@example.com", "isMobvalid", "1", "isEmailvalid", "1",
				"nickname", "采购小王", "realname", "王小明", "sex", "1", "birthday", "1990-05-20",
				"idno", "440106199005200011", "memLevel", "金牌会员", "province", "广东省", "city", "广州市",
				"area", "天河区", "address", "天河路 100 号", "full_path", img("head_1001"),
				"creditMax", "50000.00", "credit", "12000.00"));
		members.add(row("mid", MID2, "account", ACCOUNT2, "pwd", PASSWORD2, "bid", BID,
				"currency", "CNY", "rate", "1", "currencyPre", "¥", "yonglian", "0",
				"realmobile", MOBILE2, "realemail", "buyer02@example.com", "isMobvalid", "1", "isEmailvalid", "0",
				"nickname", "李采购", "realname", "李四", "sex", "2", "birthday", "1988-11-02",
				"idno", "", "memLevel", "铂金会员", "province", "浙江省", "city", "杭州市",
				"area", "西湖区", "address", "文三路 8 号", "full_path", img("head_1002"),
				"creditMax", "20000.00", "credit", "0.00"));
	}

	private static void area(String id, String name, String parent, int level) {
		JsonObject a = row("id", id, "areaName", name, "parent", parent);
		a.addProperty("level", String.valueOf(level));
		areas.add(a);
	}

	private static void seedAreas() {
		area("440000", "广东省", "0", 1);
		area("440100", "广州市", "440000", 2);
		area("440106", "天河区", "440100", 3);
		area("440104", "越秀区", "440100", 3);
		area("440300", "深圳市", "440000", 2);
		area("440305", "南山区", "440300", 3);
		area("440304", "福田区", "440300", 3);
		area("330000", "浙江省", "0", 1);
		area("330100", "杭州市", "330000", 2);
		area("330106", "西湖区", "330100", 3);
		area("330102", "上城区", "330100", 3);
		area("330200", "宁波市", "330000", 2);
		area("330203", "海曙区", "330200", 3);
		area("110000", "北京市", "0", 1);
		area("110100", "北京市", "110000", 2);
		area("110105", "朝阳区", "110100", 3);
		area("110108", "海淀区", "110100", 3);
	}

	/** {l2 name, l3 id, l3 name, l3 id, l3 name, ...} per level-2 entry. */
	private static void category(String id, String name, String[]... twos) {
		JsonObject one = row("id", id, "name", name, "imgUrl", img("class_" + id));
		JsonArray two = new JsonArray();
		int n = 1;
		for (String[] t : twos) {
			JsonObject r2 = row("id", id.substring(0, 1) + n++, "name", t[0]);
			JsonArray three = new JsonArray();
			for (int k = 1; k + 1 < t.length; k += 2) {
				three.add(row("id", t[k], "name", t[k + 1], "value", t[k + 1]));
			}
			r2.add("classListThree", three);
			two.add(r2);
		}
		one.add("classListTwo", two);
		categories.add(one);
	}

	private static void seedCategories() {
		category("10", "办公用品", new String[]{"纸品本册", "111", "复印纸", "112", "笔记本"},
				new String[]{"书写工具", "121", "签字笔", "122", "白板笔"});
		category("20", "清洁用品", new String[]{"清洁剂", "211", "洗手液", "212", "消毒液"},
				new String[]{"清洁工具", "221", "拖把"});
		category("30", "劳保用品", new String[]{"防护手套", "311", "丁腈手套", "312", "棉纱手套"},
				new String[]{"安全鞋", "321", "防砸鞋"});
		category("40", "电脑配件", new String[]{"输入设备", "411", "键盘", "412", "鼠标"},
				new String[]{"存储设备", "421", "U盘"});
	}

	private static void supplier(String id, String name, String prov, String product, String category) {
		suppliers.add(row("bid", id, "id", id, "busiCompName", name, "busiCompProv", prov,
				"busiCompProduct", product, "busiCompCategory", category,
				"busiCompEmail", "sales" + id + "@example.com", "businessLogoUrl", img("logo_" + id)));
	}

	private static void seedSuppliers() {
		supplier("201", "广州得力办公用品有限公司", "广东省", "复印纸、白板笔、键盘", "办公用品");
		supplier("202", "杭州晨光文具有限公司", "浙江省", "笔记本、签字笔、鼠标", "办公用品");
		supplier("203", "广州蓝洁清洁用品有限公司", "广东省", "洗手液、消毒液", "清洁用品");
		supplier("204", "北京安护劳保用品有限公司", "北京市", "手套、拖把、U盘", "劳保用品");
		supplier("205", "宁波安步鞋业有限公司", "浙江省", "安全鞋、棉纱手套", "劳保用品");
		// More suppliers, so that the supplier list has a second page (12 in all, 4 per province).
		supplier("206", "深圳讯捷电脑配件有限公司", "广东省", "键盘、鼠标、U盘", "电脑配件");
		supplier("207", "杭州纸源纸业有限公司", "浙江省", "复印纸、笔记本", "办公用品");
		supplier("208", "北京洁宝日化有限公司", "北京市", "洗手液、消毒液", "清洁用品");
		supplier("209", "广州护安劳保用品有限公司", "广东省", "丁腈手套、安全鞋", "劳保用品");
		supplier("210", "宁波文睿文具有限公司", "浙江省", "签字笔、白板笔", "办公用品");
		supplier("211", "北京京存数码有限公司", "北京市", "U盘、鼠标", "电脑配件");
		supplier("212", "北京清源清洁工具有限公司", "北京市", "拖把、清洁工具", "清洁用品");
	}

	/**
	 * A product family: its SKUs are all combinations of the attribute values, with ids
	 * fid*100+1, +2, ... and prices base + k*step. attrs: {attrName, value, value, ...}.
	 */
	private static void family(String fid, String name, String class3, String brandId, String supplierId,
			String unit, String base, String step, int buys, String freight, boolean recommend, String[]... attrs) {
		JsonObject fam = row("id", fid, "name", name, "classId3", class3, "brandId", brandId,
				"supplierId", supplierId);
		JsonArray property = new JsonArray();
		List<List<String[]>> values = new ArrayList<>();
		for (String[] a : attrs) {
			JsonObject p = row("attrName", a[0]);
			JsonArray list = new JsonArray();
			List<String[]> vs = new ArrayList<>();
			for (int k = 1; k < a.length; k++) {
				String vid = String.valueOf(++valueSeq);
				list.add(row("attrValue", a[k], "attrvalueId", vid));
				vs.add(new String[]{a[0], a[k], vid});
			}
			p.add("propertyList", list);
			property.add(p);
			values.add(vs);
		}
		fam.add("property", property);
		List<List<String[]>> combos = new ArrayList<>();
		combos.add(new ArrayList<>());
		for (List<String[]> vs : values) {
			List<List<String[]>> next = new ArrayList<>();
			for (List<String[]> c : combos) {
				for (String[] v : vs) {
					List<String[]> n = new ArrayList<>(c);
					n.add(v);
					next.add(n);
				}
			}
			combos = next;
		}
		JsonArray skuIds = new JsonArray();
		int k = 0;
		for (List<String[]> combo : combos) {
			String id = String.valueOf(Integer.parseInt(fid) * 100 + k + 1);
			StringBuilder sku = new StringBuilder(name);
			JsonObject sel = new JsonObject();
			for (String[] v : combo) {
				sku.append(' ').append(v[1]);
				sel.addProperty(v[0], v[2]);
			}
			BigDecimal price = new BigDecimal(base).add(new BigDecimal(step).multiply(BigDecimal.valueOf(k)));
			JsonObject p = row("id", id, "familyId", fid, "productName", sku.toString(),
					"productCode", "P" + id, "scPrice", money(price),
					"ylPrice", money(price.multiply(new BigDecimal("0.95"))), "unitValue", unit,
					"deleiveryTime", (2 + k % 3) + "天", "buys", String.valueOf(buys / combos.size() + k),
					"total_stock", String.valueOf(100 + 37 * k), "full_path", img("p" + id),
					"classId3", class3, "brandId", brandId, "supplierId", supplierId, "freight", freight,
					"recommend", recommend && k == 0 ? "1" : "0",
					"specifications", "<table border=\"1\"><tr><td>名称</td><td>" + sku + "</td></tr><tr><td>单位</td><td>"
							+ unit + "</td></tr><tr><td>编码</td><td>P" + id + "</td></tr></table>",
					"detailDesc", "<p>" + sku + "：企业采购常用品，质量稳定，批量供货。</p><p><img src=\"" + img("d" + id)
							+ "\"/></p>");
			p.addProperty("imgurl", s(p, "full_path"));
			JsonArray imgs = new JsonArray();
			imgs.add(row("full_path", s(p, "full_path")));
			imgs.add(row("full_path", img("p" + id + "_2")));
			p.add("imgList", imgs);
			p.add("attrs", sel);
			products.put(id, p);
			skuIds.add(id);
			k++;
		}
		fam.add("skuIds", skuIds);
		fam.addProperty("defaultSku", skuIds.get(0).getAsString());
		families.put(fid, fam);
	}

	private static void seedProducts() {
		family("1", "得力 复印纸", "111", "1", "201", "箱", "129.00", "10.00", 860, "10.00", true,
				new String[]{"规格", "A4", "A3"}, new String[]{"克重", "70g", "80g"});
		family("2", "晨光 软皮笔记本", "112", "2", "202", "本", "8.50", "0.50", 420, "5.00", false,
				new String[]{"颜色", "黑色", "蓝色"});
		family("3", "晨光 中性签字笔 0.5mm", "121", "2", "202", "盒", "19.90", "0.00", 1250, "5.00", true,
				new String[]{"颜色", "黑", "红", "蓝"});
		family("4", "得力 白板笔", "122", "1", "201", "盒", "15.00", "1.00", 300, "5.00", false,
				new String[]{"颜色", "黑", "红"});
		family("5", "蓝洁 抑菌洗手液 500g", "211", "3", "203", "瓶", "16.80", "0.00", 780, "8.00", true,
				new String[]{"香型", "芦荟", "野菊花"});
		family("6", "蓝洁 84 消毒液", "212", "3", "203", "桶", "12.00", "28.00", 230, "12.00", false,
				new String[]{"规格", "1L", "5L"});
		family("7", "旋转拖把", "221", "3", "204", "套", "89.00", "0.00", 95, "15.00", false,
				new String[]{"颜色", "蓝色"});
		family("8", "安护 丁腈手套", "311", "4", "204", "盒", "45.00", "0.00", 1600, "10.00", true,
				new String[]{"尺码", "S", "M", "L"});
		family("9", "安步 棉纱手套", "312", "4", "205", "打", "18.00", "4.00", 2100, "6.00", false,
				new String[]{"规格", "500g", "700g"});
		family("10", "安步 防砸安全鞋", "321", "4", "205", "双", "128.00", "2.00", 510, "0.00", true,
				new String[]{"尺码", "40", "41", "42"}, new String[]{"颜色", "黑色", "棕色"});
		family("11", "罗技 有线键盘", "411", "5", "201", "个", "99.00", "0.00", 60, "10.00", false,
				new String[]{"颜色", "黑色"});
		family("12", "罗技 无线鼠标", "412", "5", "202", "个", "79.00", "0.00", 340, "10.00", true,
				new String[]{"颜色", "黑色", "白色"});
		family("13", "金士顿 U盘", "421", "6", "204", "个", "29.00", "20.00", 880, "0.00", false,
				new String[]{"容量", "16G", "32G", "64G"});
		// Stock cases for the tracking screen: 1101 has little stock, 1302 none.
		products.get("1101").addProperty("total_stock", "5");
		products.get("1302").addProperty("total_stock", "0");
	}

	private static void seedContent() {
		for (int k = 1; k <= 3; k++) {
			ads.add(row("id", String.valueOf(k), "imgurl", img("ad_" + k)));
		}
		news.add(newsRow("401", "春季办公用品集中采购启动", "本季度办公用品集中采购开始，覆盖纸品、书写工具等品类。", 2,
				"<h3>春季集中采购</h3><p>本季度办公用品<b>集中采购</b>现已启动。</p><ul><li>纸品本册</li><li>书写工具</li></ul>"));
		news.add(newsRow("402", "劳保用品新国标解读", "新版劳保用品标准对手套、安全鞋提出了更高要求。", 9,
				"<h3>新国标解读</h3><p>新版标准对<i>防护手套</i>和安全鞋的检测方法作了调整。</p>"));
		news.add(newsRow("403", "平台信用支付上线", "企业会员可使用信用额度支付订单。", 30,
				"<h3>信用支付</h3><p>企业会员现可使用<b>信用额度</b>支付订单，账期内统一结算。</p>"));
	}

	private static JsonObject newsRow(String id, String name, String summary, int days, String html) {
		return row("dataId", id, "articleName", name, "summary", summary, "body", html, "createTime", daysAgo(days));
	}

	private static JsonObject address(String id, String mid, String name, String phone, String post, String prov,
			String city, String county, String addr, String isDefault) {
		JsonObject p = find(areas, "areaName", prov);
		JsonObject c = null;
		for (JsonObject a : areas) {
			if (s(a, "areaName").equals(city) && "2".equals(s(a, "level"))) {
				c = a;
			}
		}
		JsonObject a = row("id", id, "mid", mid, "deliveryName", name, "deliveryPhone", phone, "deliveryPost", post,
				"deliveryProv", prov, "deliveryCity", city, "deliveryArea", county, "deliveryAddr", addr,
				"province", p == null ? "" : s(p, "id"), "city", c == null ? "" : s(c, "id"), "isDefault", isDefault);
		addresses.add(a);
		return a;
	}

	/** lines: {pid, qty, pid, qty, ...}. */
	private static JsonObject order(String id, String status, int daysAgo, JsonObject addr, String... lines) {
		String postTime = daysAgo(daysAgo);
		JsonObject o = row("id", id, "mid", s(addr, "mid"),
				"orderCode", "YB" + postTime.substring(0, 10).replace("-", "") + id,
				"orderStatus", status, "orderStatusTitle", statusTitle(status),
				"payStatus", "1".equals(status) || "9".equals(status) ? "0" : "1", "postTime", postTime);
		JsonArray ls = new JsonArray();
		BigDecimal goods = BigDecimal.ZERO;
		BigDecimal freight = BigDecimal.ZERO;
		for (int k = 0; k + 1 < lines.length; k += 2) {
			JsonObject p = products.get(lines[k]);
			String price = priceFor(s(addr, "mid"), p);
			ls.add(row("productId", lines[k], "productCode", s(p, "productCode"), "productName", s(p, "productName"),
					"full_path", s(p, "full_path"), "qty", lines[k + 1], "price", price,
					"unitValue", s(p, "unitValue")));
			goods = goods.add(new BigDecimal(price).multiply(new BigDecimal(lines[k + 1])));
			freight = freight.add(new BigDecimal(s(p, "freight")));
		}
		o.add("lines", ls);
		o.addProperty("goodsAmount", money(goods));
		o.addProperty("freight", money(freight));
		o.addProperty("sumAmout", money(goods.add(freight)));
		o.addProperty("orderPay", money(goods.add(freight)));
		JsonObject m = memberById(s(addr, "mid"));
		consignee(o, addr, m);
		o.addProperty("invoice_type", "1");
		o.addProperty("buyerRemarks", "");
		o.addProperty("ecicate", "");
		o.addProperty("currency", "CNY");
		// Seeded orders never took stock off, so cancelling one must not put stock back.
		o.addProperty("stockTaken", "0");
		orders.add(o);
		return o;
	}

	private static void seedMemberData() {
		JsonObject home = address("3001", MID, "王小明", MOBILE, "510000", "广东省", "广州市", "天河区",
				"天河路 100 号 8 楼", "1");
		address("3002", MID, "张仓管", "13700137000", "310000", "浙江省", "杭州市", "西湖区", "文三路 200 号仓库", "0");
		JsonObject second = address("3003", MID2, "李四", MOBILE2, "310000", "浙江省", "杭州市", "西湖区", "文三路 8 号", "1");

		carts.add(row("cartId", "7001", "mid", MID, "skuid", "101", "itemCount", "2"));
		carts.add(row("cartId", "7002", "mid", MID, "skuid", "301", "itemCount", "3"));
		carts.add(row("cartId", "7003", "mid", MID, "skuid", "501", "itemCount", "1"));

		// Orders of buyer01: 2 unpaid (the second is larger than the available credit), 3 shipped,
		// 12 finished, 2 cancelled; newest first in lists.
		order("5001", "1", 1, home, "101", "2", "301", "1");
		order("5002", "1", 2, home, "1001", "320");
		order("5003", "6", 3, home, "801", "5", "201", "10");
		order("5004", "6", 5, home, "502", "4");
		order("5005", "6", 6, home, "1201", "2");
		String[][] finished = {{"102", "3"}, {"302", "2"}, {"401", "6"}, {"601", "2"}, {"701", "1"}, {"802", "4"},
				{"901", "10"}, {"1002", "2"}, {"1101", "10"}, {"1202", "3"}, {"1302", "5"}, {"202", "8"}};
		for (int k = 0; k < finished.length; k++) {
			order(String.valueOf(5006 + k), "8", 10 + 4 * k, home, finished[k][0], finished[k][1]);
		}
		// A paid order with a payment document (voucher image) attached.
		find(orders, "id", "5006").addProperty("ecicate", img("ecicate_5006"));
		order("5018", "9", 12, home, "1003", "1");
		order("5019", "9", 40, home, "602", "2");
		// One finished order of buyer02.
		order("5020", "8", 15, second, "301", "2");

		favorites.add(row("favoriteId", "8001", "mid", MID, "productId", "201", "type", "1"));
		favorites.add(row("favoriteId", "8002", "mid", MID, "productId", "801", "type", "1"));

		JsonObject d1 = demand("6001", MID, "101", "120.00", "50", "需要 A4 70g 复印纸，每月固定供货。", 3, "0");
		quote(d1, "6101", "广州得力办公用品有限公司", "118.00", "含税含运费", "0");
		quote(d1, "6102", "杭州晨光文具有限公司", "121.50", "可开专票", "0");
		JsonObject d2 = demand("6002", MID, "501", "15.00", "100", "洗手液芦荟味，整箱发货。", 12, "1");
		quote(d2, "6201", "广州蓝洁清洁用品有限公司", "15.20", "三日内发货", "1");
		quote(d2, "6202", "北京安护劳保用品有限公司", "16.00", "一周内发货", "0");
		JsonObject d3 = demand("6003", MID, "0", "80.00", "200", "定制工作服，印公司标志，尺码 M/L/XL。", 5, "0");
		quote(d3, "6301", "宁波安步鞋业有限公司", "78.00", "打样一周", "0");
		quote(d3, "6302", "北京安护劳保用品有限公司", "82.00", "面料可选", "0");
		demand("6004", MID, "0", "35.00", "500", "定制帆布手提袋，单色印刷。", 1, "0");
		// Ten older standard demands without quotes, so that the standard list has a second page.
		String[] more = {"102", "201", "302", "401", "601", "802", "901", "1101", "1202", "1301"};
		for (int k = 0; k < more.length; k++) {
			demand(String.valueOf(6011 + k), MID, more[k], "20.00", String.valueOf(10 * (k + 1)), "常规补货需求 " + (k + 1),
					20 + k, "0");
		}

		credit(MID, "3000.00", "订单 YB0001 信用支付", 3);
		credit(MID, "2500.00", "订单 YB0002 信用支付", 20);
		credit(MID, "1500.00", "订单 YB0003 信用支付", 40);
		credit(MID, "4000.00", "订单 YB0004 信用支付", 120);
		credit(MID, "1000.00", "订单 YB0005 信用支付", 200);
		// Older paid-back payments (they net to zero), so the statement has more than one page.
		for (int k = 0; k < 4; k++) {
			credit(MID, "800.00", "订单 YB010" + k + " 信用支付", 400 - 40 * k);
			credit(MID, "-800.00", "订单 YB010" + k + " 还款", 390 - 40 * k);
		}

		advices.add(row("id", "9501", "mid", MID, "advice", "希望增加更多劳保用品品类。",
				"adviceReply", "感谢建议，下月将上线更多劳保商品。", "createTime", daysAgo(20)));
		advices.add(row("id", "9502", "mid", MID, "advice", "订单页面能否显示预计到货时间？",
				"adviceReply", "", "createTime", daysAgo(2)));
	}

	private static JsonObject demand(String id, String mid, String pid, String price, String count, String desc,
			int days, String isDel) {
		JsonObject p = products.get(pid);
		JsonObject d = row("id", id, "mid", mid, "productId", pid,
				"productName", p == null ? "定制产品" : s(p, "productName"),
				"full_path", p == null ? "" : s(p, "full_path"), "price", price, "itemCount", count,
				"demanddesc", desc, "fhTime", "", "currency", "CNY", "createTime", daysAgo(days),
				"type", "0".equals(pid) ? "1" : "0", "isDel", isDel, "memberName", "");
		d.add("quotes", new JsonArray());
		demands.add(d);
		return d;
	}

	private static void quote(JsonObject demand, String id, String bname, String price, String desc, String isSuc) {
		demand.getAsJsonArray("quotes").add(row("id", id, "bname", bname, "price", price, "demanddesc", desc,
				"isSuc", isSuc, "isDel", "1"));
	}

	static void credit(String mid, String amount, String remark, int days) {
		credits.add(0, row("id", nextId(), "mid", mid, "credit", amount, "remark", remark,
				"createTime", daysAgo(days)));
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonElement r : rows) {
			a.add(r);
		}
		return a;
	}

	/** The order's consignee, copied from the delivery address and the member. */
	static void consignee(JsonObject o, JsonObject addr, JsonObject m) {
		o.addProperty("caId", s(addr, "id"));
		o.addProperty("receiveName", s(addr, "deliveryName"));
		o.addProperty("receiveMobile", s(addr, "deliveryPhone"));
		o.addProperty("receiveTel", s(addr, "deliveryPhone"));
		o.addProperty("receiveEmail", s(m, "realemail"));
		o.addProperty("depotAddress", s(addr, "deliveryProv") + s(addr, "deliveryCity") + s(addr, "deliveryArea")
				+ s(addr, "deliveryAddr"));
	}
}
