/*
 * Stands in for the app's backend (the hosts named in Constant and in the services): a small HTTP
 * server on 127.0.0.1 that keeps its state in memory, seeded from seed.json beside this file, and
 * answers each path the services post to by rules over that state. A test fixture, not a product.
 *
 * Every answer is {"result":"0","reason":"…",…payload}; a refused request has another result.
 * Paths are matched whatever the host: the app is pointed here with -Dumi.server=http://127.0.0.1:PORT.
 */
package com.lantebex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public class BackendServer {

	public static final String DEFAULT_SEED = "stubs/server/com/lantebex/server/seed.json";

	/** A refused request: answered as {"result":code,"reason":reason}. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	/** An answer sent as it is rather than as JSON: a web page, an uploaded picture. */
	static class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}

		/** A plain page: a heading and one paragraph. */
		static Raw page(String title, String text) {
			return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	interface Route {
		/** The answer: a JsonObject, or a Raw. */
		Object run(Req q);
	}

	/** One request: query and form params together, and the user its token names. */
	class Req {
		final Map<String, String> params;

		Req(Map<String, String> params) {
			this.params = params;
		}

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int n(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user, or a refusal when the token is missing or unknown. */
		JsonObject user() {
			String cid = tokens.get(p("token"));
			if (cid == null) {
				throw new Fail("1001", "请先登录");
			}
			return find("users", "cid", cid);
		}

		String cid() {
			return s(user(), "cid");
		}
	}

	private final Map<String, Route> routes = new LinkedHashMap<>();
	private final JsonObject db;
	private final Map<String, String> tokens = new HashMap<>(); // token -> cid
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code sent
	private final Set<String> verified = new HashSet<>(); // mobiles whose code was checked
	private final Map<String, String> pushTokens = new HashMap<>(); // cid -> device push token
	private final Map<String, byte[]> avatars = new HashMap<>(); // upload id -> picture
	private final Random random = new Random();
	private final Gson gson = new Gson();
	private HttpServer http;

	public BackendServer() throws IOException {
		this(DEFAULT_SEED);
	}

	public BackendServer(String seedPath) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(r).getAsJsonObject(); // lenient: the leading comment is allowed
		}
		userRoutes();
		cardRoutes();
		couponAndDoorRoutes();
		messageRoutes();
		listRoutes();
		homeRoutes();
		profileRoutes();
		repairRoutes();
		cardListRoutes();
		webRoutes();
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) and returns the port bound. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return getPort();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to a mobile (what the stand-in gateway printed), or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** A parcel arrives for a user at the delivery point (the c20 push then tells the app). */
	public synchronized void deliver(String cid, String company, String content) {
		JsonObject d = new JsonObject();
		d.addProperty("id", nextId("delivery"));
		d.addProperty("cid", cid);
		d.addProperty("company", company);
		d.addProperty("content", content);
		d.addProperty("creationtime", now());
		list("deliveries").add(d);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		BackendServer server = new BackendServer(args.length > 1 ? args[1] : DEFAULT_SEED);
		port = server.start(port);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + port
				+ " (run the app with -Dumi.server=http://127.0.0.1:" + port + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		Object answer;
		try {
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(ex.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, params);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Route route = routes.get(path);
			if (route == null) {
				status = 404;
				answer = fail("404", "no such path: " + path);
			} else {
				synchronized (this) {
					answer = route.run(new Req(params));
				}
			}
		} catch (Fail f) {
			answer = fail(f.code, f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			answer = fail("500", String.valueOf(e));
		}
		Raw raw = answer instanceof Raw ? (Raw) answer
				: new Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		byte[] out = raw.bytes;
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts by name: text as UTF-8; a file part as its bytes, one char a byte (ISO-8859-1). */
	private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (head < 0 || nameAt < 0 || nameAt > head) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			int fileAt = part.indexOf("filename=\"");
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			into.put(name, fileAt >= 0 && fileAt < head ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- helpers

	void on(String path, Route route) {
		routes.put(path, route);
	}

	static JsonObject fail(String code, String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("reason", reason);
		return o;
	}

	/** {"result":"0","reason":reason} plus key/value pairs (values: JsonElement, String, List). */
	JsonObject ok(String reason, Object... kv) {
		JsonObject o = fail("0", reason);
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return ((JsonElement) v).deepCopy();
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		return gson.toJsonTree(v);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double num(JsonObject o, String k) {
		String v = s(o, k);
		return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** Money keeps two decimals. */
	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** Points are whole. */
	static void addPoints(JsonObject card, double points) {
		card.addProperty("points", String.valueOf((long) (num(card, "points") + points)));
	}

	JsonArray list(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	List<JsonObject> all(String name, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : list(name)) {
			if (test.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	JsonObject find(String name, String key, String value) {
		return first(all(name, o -> value.equals(s(o, key))));
	}

	static JsonObject first(List<JsonObject> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	static <T> T need(T found, String reason) {
		if (found == null) {
			throw new Fail("1", reason);
		}
		return found;
	}

	/** A page of a list: skip items, then at most limit. */
	static <T> List<T> page(List<T> l, int skip, int limit) {
		int from = Math.min(Math.max(skip, 0), l.size());
		return l.subList(from, Math.min(l.size(), from + (limit <= 0 ? l.size() : limit)));
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Today as yyyy-MM-dd, as coupon dates are written. */
	static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparingLong(o -> -Long.parseLong(s(o, "creationtime")));
	/** Newest first; of the same second, the later id first. */
	static final Comparator<JsonObject> NEWEST_ID_FIRST = NEWEST_FIRST.thenComparingLong(o -> -Long.parseLong(s(o, "id")));

	String nextId(String counter) {
		JsonObject ids = db.has("ids") ? db.getAsJsonObject("ids") : new JsonObject();
		db.add("ids", ids);
		long v = (ids.has(counter) ? ids.get(counter).getAsLong() : 1000) + 1;
		ids.addProperty(counter, v);
		return String.valueOf(v);
	}

	// ---------------------------------------------------------------- users

	/** Account as sent to the app: the user without the password fields. */
	JsonObject account(JsonObject user) {
		JsonObject a = user.deepCopy();
		a.remove("password");
		a.remove("colorpassword");
		JsonObject school = find("schools", "bid", String.valueOf(s(user, "bid")));
		if (school != null) {
			a.addProperty("schoolname", s(school, "name"));
		}
		return a;
	}

	JsonObject loggedIn(JsonObject user, String reason) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		tokens.put(token, s(user, "cid"));
		return ok(reason, "token", token, "user", account(user));
	}

	void sendSms(String mobile) {
		if (mobile.length() != 11) {
			throw new Fail("1", "请输入11位有效手机号码");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(mobile, code);
		// Unlike a real SMS gateway, this sends no text message to the phone: the code is only
		// printed to standard output and kept in smsCodes, so a test has to read it back through
		// smsCode(mobile).
		System.out.println("[SMS gateway stand-in] to " + mobile + ": 验证码 " + code);
	}

	/** The code must be the last one sent to the mobile. */
	void checkSms(String mobile, String code) {
		if (!code.equals(smsCodes.get(mobile))) {
			throw new Fail("1", "验证码错误");
		}
	}

	static void checkPassword(String passwd) {
		if (passwd.length() < 6) {
			throw new Fail("1", "密码不能少于6位字符");
		}
	}

	private void userRoutes() {
		on("/api/v1/user/getsmscheckcode", q -> {
			if (find("users", "mobile", q.p("mobile")) != null) {
				throw new Fail("1", "该手机号已注册");
			}
			sendSms(q.p("mobile"));
			return ok("验证码已发送");
		});
		on("/api/v1/user/getsmsverifycode", q -> {
			sendSms(q.p("mobile"));
			return ok("验证码已发送");
		});
		on("/api/v1/user/checksmscheckcode", q -> {
			checkSms(q.p("mobile"), q.p("code"));
			verified.add(q.p("mobile"));
			return ok("验证成功");
		});
		on("/api/v1/user/register", q -> {
			String mobile = q.p("mobile");
			if (!verified.contains(mobile)) {
				throw new Fail("1", "手机号未验证");
			}
			if (find("users", "mobile", mobile) != null) {
				throw new Fail("1", "该手机号已注册");
			}
			checkPassword(q.p("passwd"));
			need(find("schools", "bid", q.p("bid")), "请选择学校");
			JsonObject u = new JsonObject();
			u.addProperty("cid", nextId("cid"));
			u.addProperty("mobile", mobile);
			u.addProperty("loginname", mobile);
			u.addProperty("password", q.p("passwd"));
			u.addProperty("realname", q.p("realname"));
			u.addProperty("gender", q.p("gender"));
			u.addProperty("birthday", q.p("birthday"));
			u.addProperty("bid", q.p("bid"));
			u.addProperty("iconurl", "");
			u.add("communities", new JsonArray());
			list("users").add(u);
			verified.remove(mobile);
			smsCodes.remove(mobile);
			return loggedIn(u, "注册成功");
		});
		on("/api/v1/user/loginbykkt", q -> {
			JsonObject u = find("users", "mobile", q.p("mobile"));
			if (u == null || !q.p("passwd").equals(s(u, "password"))) {
				throw new Fail("1", "手机号或密码错误");
			}
			return loggedIn(u, "登录成功");
		});
		on("/api/v1/user/login4invitecode", q -> loggedIn(need(find("users", "invitecode", q.p("invitecode")), "邀请码无效"), "登录成功"));
		on("/api/v1/user/login4color", q -> {
			JsonObject u = find("users", "coloraccount", q.p("loginname"));
			if (u == null || !q.p("passwd").equals(s(u, "colorpassword"))) {
				throw new Fail("1", "账号或密码错误");
			}
			return loggedIn(u, "登录成功");
		});
		on("/api/v1/user/logout", q -> {
			String cid = q.cid();
			tokens.remove(q.p("token"));
			pushTokens.remove(cid);
			return ok("已退出");
		});
		on("/api/umi/school/getlist", q -> ok("", "list", list("schools")));
		// push tokens: one device per account; r = 1 when another device registered since
		on("/v1/pushtoken/regtoken", q -> {
			pushTokens.put(q.cid(), q.p("pushtoken"));
			return ok("注册成功");
		});
		on("/v1/pushtoken/checktoken", q -> {
			String current = pushTokens.get(q.cid());
			return ok("", "r", current != null && !current.equals(q.p("pushtoken")) ? "1" : "0");
		});
		on("/api/v1/version/ver", q -> {
			JsonObject o = ok("");
			db.getAsJsonObject("version").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
			return o;
		});
	}

	// ---------------------------------------------------------------- profile: password, profile

	private void profileRoutes() {
		on("/api/v1/user/changepasswd", q -> {
			JsonObject u = q.user();
			if (!q.p("oldpasswd").equals(s(u, "password"))) {
				throw new Fail("1", "原密码错误");
			}
			checkPassword(q.p("newpasswd"));
			u.addProperty("password", q.p("newpasswd"));
			return ok("密码修改成功");
		});
		// the code goes to registered mobiles only
		on("/api/v1/user/getcode4findpassword", q -> {
			need(find("users", "mobile", q.p("mobile")), "该手机号未注册");
			sendSms(q.p("mobile"));
			return ok("验证码已发送");
		});
		on("/api/v1/user/resetpassword", q -> {
			JsonObject u = need(find("users", "mobile", q.p("mobile")), "该手机号未注册");
			checkSms(q.p("mobile"), q.p("code"));
			checkPassword(q.p("passwd"));
			u.addProperty("password", q.p("passwd"));
			smsCodes.remove(q.p("mobile"));
			return ok("密码已重置");
		});
		on("/api/v1/user/update", q -> {
			JsonObject u = q.user();
			if (q.p("realname").isEmpty()) {
				throw new Fail("1", "请输入姓名");
			}
			if (!q.p("gender").matches("[12]") || !q.p("birthday").matches("(\\d{4}-\\d{2}-\\d{2})?")) {
				throw new Fail("1", "参数错误");
			}
			for (String k : new String[] { "realname", "gender", "birthday" }) {
				u.addProperty(k, q.p(k));
			}
			return ok("保存成功", "user", account(u));
		});
		// each upload is kept under its own id; iconurl serves it from this host
		on("/v1/user/updateavatar", q -> {
			JsonObject u = q.user();
			String picture = q.params.get("avatar");
			if (picture == null || picture.isEmpty()) {
				throw new Fail("1", "请选择头像");
			}
			String id = nextId("avatar");
			avatars.put(id, picture.getBytes(StandardCharsets.ISO_8859_1));
			u.addProperty("iconurl", "http://127.0.0.1:" + getPort() + "/upload/avatar?id=" + id);
			return ok("头像已更新", "user", account(u));
		});
		on("/upload/avatar", q -> new Raw("application/octet-stream", need(avatars.get(q.p("id")), "头像不存在")));
	}

	// ---------------------------------------------------------------- cards

	JsonObject shop(String bid) {
		return need(find("shops", "bid", bid), "商户不存在");
	}

	JsonObject card(String cid, String bid) {
		return first(all("cards", c -> cid.equals(s(c, "cid")) && bid.equals(s(c, "bid"))));
	}

	/** The user's card with that card id, or a refusal. */
	JsonObject heldCard(String cid, String cardid) {
		return need(first(all("cards", c -> cid.equals(s(c, "cid")) && cardid.equals(s(c, "cardid")))), "您还没有这张会员卡");
	}

	/** A shop as a card-store entry (CardStoreResp), seen by user cid. */
	JsonObject storeEntry(JsonObject shop, String cid) {
		JsonObject o = shop.deepCopy();
		o.remove("branches");
		JsonObject held = cid == null ? null : card(cid, s(shop, "bid"));
		o.addProperty("cardnum", held == null ? "0" : "1");
		if (held != null) {
			for (String k : new String[] { "amounts", "points", "discounts", "isfav" }) {
				o.add(k, held.get(k));
			}
			o.addProperty("pushcount", total(held));
		}
		return o;
	}

	static int total(JsonObject card) {
		int t = 0;
		for (Map.Entry<String, JsonElement> e : card.getAsJsonObject("msgs").entrySet()) {
			t += e.getValue().getAsInt();
		}
		return t;
	}

	/** The user's card of a shop as card info (CardResp / TransactionCardInfoResp). */
	JsonObject cardInfo(JsonObject card) {
		if (card == null) {
			return null;
		}
		JsonObject shop = shop(s(card, "bid"));
		JsonObject o = card.deepCopy();
		o.remove("msgs");
		for (String k : new String[] { "cardname", "frontimageurl", "backimageurl", "name", "tel", "address" }) {
			o.add(k, shop.has(k) ? shop.get(k) : shop.getAsJsonObject("bizcard").get(k));
		}
		return o;
	}

	JsonObject newCard(String cid, JsonObject shop) {
		JsonObject c = new JsonObject();
		c.addProperty("cid", cid);
		c.addProperty("bid", s(shop, "bid"));
		c.addProperty("cardid", s(shop.getAsJsonObject("bizcard"), "cardid"));
		c.addProperty("amounts", "0.00");
		c.addProperty("points", "0");
		c.addProperty("discounts", s(shop, "discounts"));
		c.addProperty("isfav", "0");
		JsonObject msgs = new JsonObject();
		for (int i = 1; i <= 16; i++) {
			msgs.addProperty("c" + i, 0);
		}
		c.add("msgs", msgs);
		list("cards").add(c);
		return c;
	}

	JsonObject shopOfCard(String cardid) {
		return need(first(all("shops", o -> cardid.equals(s(o.getAsJsonObject("bizcard"), "cardid")))), "会员卡不存在");
	}

	/** Biz, card and transaction for a transaction request or points transfer. */
	JsonObject transactionAnswer(JsonObject t, String cid) {
		JsonObject shop = shop(s(t, "bid"));
		return ok("", "biz", storeEntry(shop, null), "card", cardInfo(card(cid, s(t, "bid"))), "transaction", t);
	}

	JsonObject pending(String list, String tnum) {
		JsonObject t = need(find(list, "tnum", tnum), "交易不存在");
		if (!"0".equals(s(t, "status"))) {
			throw new Fail("1", "该交易已处理");
		}
		return t;
	}

	private void cardRoutes() {
		on("/v1/bizmessage/checkmsg", q -> {
			String cid = q.cid();
			JsonObject msgs = new JsonObject();
			for (JsonObject c : all("cards", c -> cid.equals(s(c, "cid")))) {
				msgs.add(s(c, "cardid"), c.get("msgs"));
			}
			return ok("", "msgs", msgs);
		});
		on("/v1/bizmessage/checkmsgupdate", q -> {
			String cid = q.cid();
			JsonObject read = JsonParser.parseString(q.p("msgs")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : read.entrySet()) {
				JsonObject c = heldCard(cid, e.getKey());
				for (String k : e.getValue().getAsJsonObject().keySet()) {
					c.getAsJsonObject("msgs").addProperty(k, 0);
				}
			}
			return ok("已更新");
		});
		on("/api/v1/membercard/topsearch", q -> {
			List<JsonObject> keys = all("topsearch", o -> true);
			keys.sort(Comparator.comparingDouble(o -> -num(o, "count")));
			return ok("", "list", page(keys, 0, q.n("limit", 6)));
		});
		// search by key in shop name, card name and intro; pages continue after lastid (bid order)
		on("/api/v1/membercard/search", q -> {
			String key = q.p("keys");
			String cid = tokens.get(q.p("token"));
			long last = Long.parseLong(q.p("lastid").isEmpty() ? "0" : q.p("lastid"));
			List<JsonObject> hits = all("shops", o -> Long.parseLong(s(o, "bid")) > last
					&& (s(o, "name") + s(o.getAsJsonObject("bizcard"), "cardname") + s(o, "intro")).contains(key));
			hits.sort(Comparator.comparingLong(o -> Long.parseLong(s(o, "bid"))));
			hits = page(hits, 0, q.n("limit", 20));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : hits) {
				out.add(storeEntry(o, cid));
			}
			JsonObject kw = find("topsearch", "key", key);
			if (kw != null) {
				kw.addProperty("count", (int) num(kw, "count") + 1);
			}
			return ok("", "list", out, "lastid", hits.isEmpty() ? q.p("lastid") : s(hits.get(hits.size() - 1), "bid"));
		});
		on("/v1/membercard/getcardinfo", q -> {
			JsonObject shop = shopOfCard(q.p("cardid"));
			JsonObject c = need(card(q.cid(), s(shop, "bid")), "您还不是该商户的会员");
			return ok("", "card", cardInfo(c), "subbranchs", shop.get("branches"));
		});
		on("/api/v1/membercard/get", q -> ok("", "card", storeEntry(shop(q.p("bid")), q.cid())));
		on("/v1/membercard/addonlinecard", q -> {
			JsonObject shop = shopOfCard(q.p("cardid"));
			String cid = q.cid();
			if (card(cid, s(shop, "bid")) != null) {
				throw new Fail("1", "您已是该商户的会员");
			}
			newCard(cid, shop);
			return ok("添加会员卡成功");
		});
		// a scanned shop code: the shop (biz) and its card (bizcard) for joining; a held card cannot be joined again
		on("/v1/membercard/getshopinfov3", q -> {
			JsonObject shop = shop(q.p("bid"));
			if (card(q.cid(), q.p("bid")) != null) {
				throw new Fail("1", "您已是该商户的会员");
			}
			JsonObject biz = new JsonObject();
			for (String k : new String[] { "bid", "name", "tel", "address", "rankname" }) {
				biz.add(k, shop.get(k));
			}
			JsonObject bizcard = new JsonObject();
			bizcard.add("bid", shop.get("bid"));
			bizcard.add("cardid", shop.getAsJsonObject("bizcard").get("cardid"));
			return ok("", "biz", biz, "bizcard", bizcard);
		});
		on("/v1/membercard/gettempcardinfo", q -> {
			JsonObject t = need(find("tempcards", "tcid", q.p("tcid")), "临时卡不存在");
			JsonObject shop = shop(q.p("bid"));
			JsonObject temp = t.deepCopy();
			temp.addProperty("cardname", s(shop.getAsJsonObject("bizcard"), "cardname"));
			return ok("", "tempcard", temp, "tempmember", t, "card", cardInfo(card(q.cid(), q.p("bid"))));
		});
		// the temporary card's balance and points move to the user's card of the same shop
		on("/v1/membercard/transfercard", q -> {
			JsonObject t = need(find("tempcards", "tcid", q.p("tcid")), "临时卡不存在");
			if (!q.p("bid").equals(s(t, "bid")) || "1".equals(s(t, "transferred"))) {
				throw new Fail("1", "该临时卡已被领取");
			}
			String cid = q.cid();
			JsonObject c = card(cid, s(t, "bid"));
			if (c == null) {
				c = newCard(cid, shop(s(t, "bid")));
			}
			c.addProperty("amounts", money(num(c, "amounts") + num(t, "amounts")));
			addPoints(c, num(t, "points"));
			t.addProperty("transferred", "1");
			t.addProperty("amounts", "0.00");
			t.addProperty("points", "0");
			return ok("领卡成功");
		});
		on("/v1/transaction/trsinfobytnum", q -> transactionAnswer(need(find("transactions", "tnum", q.p("tnum")), "交易不存在"), q.cid()));
		on("/v1/pointstransaction/trsinfobytnum", q -> transactionAnswer(need(find("pointtransfers", "tnum", q.p("tnum")), "交易不存在"), q.cid()));
		on("/v1/transaction/qrtrsrequest", q -> transactionAnswer(need(find("transactions", "code", q.p("code")), "二维码无效"), q.cid()));
		// subtype 1 cash: earns its points; 2 balance: pays from amounts; else pays with points
		on("/v1/transaction/confirmtrsrequest", q -> {
			JsonObject t = pending("transactions", q.p("tnum"));
			JsonObject c = need(card(q.cid(), s(t, "bid")), "您还不是该商户的会员");
			String sub = s(t, "subtype");
			if ("1".equals(sub)) {
				addPoints(c, num(t, "points"));
			} else if ("2".equals(sub)) {
				if (num(c, "amounts") < num(t, "amount")) {
					throw new Fail("1", "余额不足");
				}
				c.addProperty("amounts", money(num(c, "amounts") - num(t, "amount")));
			} else {
				if (num(c, "points") < num(t, "points")) {
					throw new Fail("1", "积分不足");
				}
				addPoints(c, -num(t, "points"));
			}
			t.addProperty("status", "1");
			t.addProperty("cid", q.cid());
			return ok("交易成功");
		});
		// a points transfer adds its points to the user's card
		on("/v1/pointstransaction/confirmtrsrequest", q -> {
			JsonObject t = pending("pointtransfers", q.p("tnum"));
			JsonObject c = need(card(q.cid(), s(t, "bid")), "您还不是该商户的会员");
			addPoints(c, num(t, "points"));
			t.addProperty("status", "1");
			t.addProperty("cid", q.cid());
			return ok("积分转入成功");
		});
		// Wi-Fi portal: the shop behind the hotspot, and membership there (joined on first visit)
		on("/wifidog/getbid", q -> ok("", "bid", db.getAsJsonObject("wifi").get("bid")));
		on("/wifidog/getmac", q -> ok("", "mac", db.getAsJsonObject("wifi").get("mac")));
		on("/v1/bizstore/checkIfMember", q -> {
			JsonObject shop = shop(q.p("bid"));
			String cid = q.cid();
			String isnew = "0";
			if (card(cid, q.p("bid")) == null) {
				newCard(cid, shop);
				isnew = "1";
			}
			return ok("", "isnew", isnew, "card", storeEntry(shop, cid));
		});
	}

	// ---------------------------------------------------------------- coupons, doors

	/** A coupon as the user sees it: the user's SNs, the counts and the shop fields. */
	JsonObject couponFor(JsonObject coupon, String cid) {
		JsonObject o = coupon.deepCopy();
		JsonArray sns = new JsonArray();
		int used = 0, unuse = 0, expire = 0;
		String today = today();
		for (JsonElement e : coupon.getAsJsonArray("sns")) {
			JsonObject sn = e.getAsJsonObject();
			if (!cid.equals(s(sn, "cid"))) {
				continue;
			}
			sns.add(sn.deepCopy());
			if ("1".equals(s(sn, "status"))) {
				used++;
			} else if (today.compareTo(s(sn, "end_date")) > 0) {
				expire++;
			} else {
				unuse++;
			}
		}
		o.add("sns", sns);
		o.addProperty("used", String.valueOf(used));
		o.addProperty("unuse", String.valueOf(unuse));
		o.addProperty("expire", String.valueOf(expire));
		JsonObject shop = storeEntry(shop(s(coupon, "bid")), cid);
		for (String k : new String[] { "name", "address", "tel", "cardnum" }) {
			o.add(k, shop.get(k));
		}
		o.addProperty("cardid", s(shop.getAsJsonObject("bizcard"), "cardid"));
		return o;
	}

	JsonObject snOf(String sn, String cid) {
		for (JsonElement c : list("coupons")) {
			for (JsonElement e : c.getAsJsonObject().getAsJsonArray("sns")) {
				JsonObject o = e.getAsJsonObject();
				if (sn.equals(s(o, "sn")) && cid.equals(s(o, "cid"))) {
					return o;
				}
			}
		}
		throw new Fail("1", "优惠券不存在");
	}

	private void couponAndDoorRoutes() {
		on("/v1/coupon/getcouponlistbysnid4open", q -> {
			String cid = q.cid();
			JsonObject msg = find("messages", "tid", q.p("tid"));
			String couponId = msg == null ? q.p("tid") : s(msg, "refid");
			return ok("", "coupon", couponFor(need(find("coupons", "id", couponId), "优惠券不存在"), cid));
		});
		// a used ticket stays used
		on("/api/v1/coupon/useasticket", q -> {
			JsonObject sn = snOf(q.p("sn"), q.cid());
			String today = today();
			if ("1".equals(s(sn, "status"))) {
				throw new Fail("1", "该乘车券已使用");
			}
			if (today.compareTo(s(sn, "start_date")) < 0 || today.compareTo(s(sn, "end_date")) > 0) {
				throw new Fail("1", "该乘车券不在有效期内");
			}
			sn.addProperty("status", "1");
			sn.addProperty("usetime", now());
			return ok("验票成功");
		});
		// coupons of which the member holds codes; one shop's only when bid (or its card id) is given
		on("/api/v1/coupon/getmylist", q -> {
			String cid = q.cid();
			String bid = !q.p("bid").isEmpty() ? q.p("bid") : q.p("cardid").isEmpty() ? "" : s(shopOfCard(q.p("cardid")), "bid");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : all("coupons", c -> bid.isEmpty() || bid.equals(s(c, "bid")))) {
				JsonObject mine = couponFor(c, cid);
				if (mine.getAsJsonArray("sns").size() > 0) {
					out.add(mine);
				}
			}
			return ok("", "list", out);
		});
		// all codes or none: each the member's, unused and not expired; the friend a registered member
		on("/v1/coupon/givenmultitofriends", q -> {
			String cid = q.cid();
			JsonObject friend = need(find("users", "mobile", q.p("mobile")), "该手机号未注册");
			if (cid.equals(s(friend, "cid"))) {
				throw new Fail("1", "不能转赠给自己");
			}
			if (q.p("sns").isEmpty()) {
				throw new Fail("1", "请选择要转赠的优惠券");
			}
			String today = today();
			List<JsonObject> sns = new ArrayList<>();
			for (String sn : q.p("sns").split(",")) {
				JsonObject o = snOf(sn.trim(), cid);
				if (!"0".equals(s(o, "status")) || today.compareTo(s(o, "end_date")) > 0) {
					throw new Fail("1", "优惠券" + sn + "不能转赠");
				}
				sns.add(o);
			}
			for (JsonObject o : sns) {
				o.addProperty("cid", s(friend, "cid"));
			}
			return ok("转赠成功");
		});
		on("/api/v1/door/get", q -> ok("", "door", need(find("doors", "qrcode", q.p("qrcode")), "门禁不存在")));
		// opens when the door's community is one of the user's; the answer names that community
		on("/api/v1/door/open", q -> {
			JsonObject door = need(find("doors", "qrcode", q.p("qrcode")), "门禁不存在");
			JsonObject u = q.user();
			if (!u.getAsJsonArray("communities").contains(door.get("communityid"))) {
				throw new Fail("2306", "您没有开启该门禁的权限");
			}
			JsonObject log = new JsonObject();
			log.addProperty("qrcode", q.p("qrcode"));
			log.addProperty("cid", s(u, "cid"));
			log.addProperty("time", now());
			list("doorlog").add(log);
			return ok("开门成功", "communityid", door.get("communityid"));
		});
	}

	// ---------------------------------------------------------------- messages, events, bookings, feedback

	JsonObject message(Req q, String type) {
		String cid = q.cid();
		JsonObject m = need(find("messages", "tid", q.p("tid")), "消息不存在");
		if (!cid.equals(s(m, "cid")) || type != null && !type.equals(s(m, "type"))) {
			throw new Fail("1", "消息不存在");
		}
		return m;
	}

	/** An event message (SalesPromotionListResp) with the user's answer: 1 joined, 0 declined, 3 none. */
	JsonObject eventMessage(JsonObject m, String cid) {
		JsonObject ev = need(find("events", "id", s(m, "refid")), "活动不存在");
		JsonObject answers = ev.getAsJsonObject("answers");
		int joined = 0;
		for (Map.Entry<String, JsonElement> e : answers.entrySet()) {
			joined += "1".equals(e.getValue().getAsString()) ? 1 : 0;
		}
		JsonObject info = ev.deepCopy();
		info.remove("answers");
		info.addProperty("joinmembers", String.valueOf(joined));
		JsonObject ext = new JsonObject();
		ext.addProperty("is_join", answers.has(cid) ? answers.get(cid).getAsString() : "3");
		ext.add("info", info);
		JsonObject o = m.deepCopy();
		o.addProperty("msg_type", "events");
		o.addProperty("content", s(ev, "content"));
		o.add("msg_extinfo", ext);
		return o;
	}

	private void messageRoutes() {
		on("/api/v1/messagecenter/countunread", q -> {
			String cid = q.cid();
			return ok("", "count", String.valueOf(all("messages", m -> cid.equals(s(m, "cid")) && "0".equals(s(m, "isread"))).size()));
		});
		on("/api/v1/messagecenter/getmsginfo", q -> {
			JsonObject m = message(q, null);
			return ok("", "msg", "10".equals(s(m, "type")) ? eventMessage(m, q.cid()) : m);
		});
		on("/v1/events/selected", q -> {
			JsonObject ev = need(find("events", "id", q.p("id")), "活动不存在");
			if (!"1".equals(q.p("is_join")) && !"0".equals(q.p("is_join"))) {
				throw new Fail("1", "参数错误");
			}
			ev.getAsJsonObject("answers").addProperty(q.cid(), q.p("is_join"));
			return ok("提交成功");
		});
		on("/api/v1/messagecenter/getappointmentinfo", q -> {
			JsonObject b = need(find("bookings", "aid", s(message(q, "6"), "refid")), "预约不存在");
			return ok("", "book", b, "tel", s(shop(s(b, "bid")), "tel"));
		});
		on("/api/v1/messagecenter/getfeedbackinfo", q -> {
			JsonObject f = need(find("feedbacks", "id", s(message(q, "7"), "refid")), "反馈不存在");
			return ok("", "feedback", feedbackWithUser(f), "tel", s(shop(s(f, "bid")), "tel"));
		});
		on("/api/v1/comment/add", q -> {
			if (q.p("content").isEmpty()) {
				throw new Fail("1", "请输入反馈内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("cid", q.cid());
			c.addProperty("content", q.p("content"));
			c.addProperty("creationtime", now());
			list("comments").add(c);
			return ok("感谢您的反馈");
		});
	}

	JsonObject feedbackWithUser(JsonObject f) {
		JsonObject o = f.deepCopy();
		JsonObject u = find("users", "cid", s(f, "cid"));
		JsonObject info = new JsonObject();
		info.addProperty("loginname", s(u, "loginname"));
		info.addProperty("realname", s(u, "realname"));
		o.add("userinfo", info);
		return o;
	}

	// ---------------------------------------------------------------- notices, parcels, nearby, likes

	static double distance(JsonObject o, double lng, double lat) {
		double dx = (num(o, "longitude") - lng) * 111320 * Math.cos(Math.toRadians(lat));
		double dy = (num(o, "latitude") - lat) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	JsonArray likes(String key) {
		if (key.isEmpty()) {
			throw new Fail("1", "参数错误");
		}
		JsonObject likes = db.getAsJsonObject("likes");
		if (!likes.has(key)) {
			likes.add(key, new JsonArray());
		}
		return likes.getAsJsonArray(key);
	}

	private void listRoutes() {
		// notices of one owner (community or shop bid; "" = all), newest first, by skip/limit
		on("/api/v1/notice/getnotice", q -> {
			String owner = q.p("ownerid");
			List<JsonObject> l = all("notices", n -> owner.isEmpty() || owner.equals(s(n, "ownerid")));
			l.sort(NEWEST_FIRST);
			return ok("", "list", page(l, q.n("skip", 0), q.n("limit", 20)));
		});
		// the user's parcel notices, newest first, after the last one shown: lasttime is its "creationtime-id" ("0" = from the newest)
		on("/api/umi/delivery/noticelist", q -> {
			String cid = q.cid();
			String[] last = q.p("lasttime").split("-");
			JsonObject shown = new JsonObject();
			if (last.length == 2) {
				shown.addProperty("creationtime", last[0]);
				shown.addProperty("id", last[1]);
			}
			List<JsonObject> l = all("deliveries", d -> cid.equals(s(d, "cid")) && (last.length != 2 || NEWEST_ID_FIRST.compare(d, shown) > 0));
			l.sort(NEWEST_ID_FIRST);
			l = page(l, 0, q.n("limit", 10));
			JsonObject end = l.isEmpty() ? null : l.get(l.size() - 1);
			return ok("", "list", l, "lasttime", end == null ? q.p("lasttime") : s(end, "creationtime") + "-" + s(end, "id"));
		});
		// delivery points nearest first, within radius metres when given, by skip/limit
		on("/api/umi/delivery/aroundshoplist", q -> {
			double lng = Double.parseDouble(q.p("longitude")), lat = Double.parseDouble(q.p("latitude"));
			double radius = q.p("radius").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(q.p("radius"));
			List<JsonObject> l = all("points", o -> distance(o, lng, lat) <= radius);
			l.sort(Comparator.comparingDouble(o -> distance(o, lng, lat)));
			return ok("", "list", page(l, q.n("skip", 0), q.n("limit", 10)));
		});
		on("/api/umi/comingsoon/getLikeCount", q -> ok("", "count", String.valueOf(likes(q.p("type")).size())));
		// one like per user and key
		on("/api/umi/comingsoon/like", q -> {
			JsonArray who = likes(q.p("type"));
			JsonPrimitive cid = new JsonPrimitive(q.cid());
			if (who.contains(cid)) {
				throw new Fail("1", "您已经赞过了");
			}
			who.add(cid);
			return ok("点赞成功", "count", String.valueOf(who.size()));
		});
	}

	// ---------------------------------------------------------------- home tabs: cards, communities, messages, surroundings

	private void homeRoutes() {
		// the user's cards, favourites first
		on("/api/v1/membercard/cardlist", q -> {
			String cid = q.cid();
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : all("cards", c -> cid.equals(s(c, "cid")))) {
				out.add(storeEntry(shop(s(c, "bid")), cid));
			}
			out.sort(Comparator.comparing(o -> "1".equals(s(o, "isfav")) ? 0 : 1));
			return ok("", "list", out);
		});
		// shops whose card the user does not hold
		on("/api/v1/membercard/recommendcard", q -> {
			String cid = q.cid();
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject shop : all("shops", o -> card(cid, s(o, "bid")) == null)) {
				out.add(storeEntry(shop, cid));
			}
			return ok("", "list", out);
		});
		on("/v1/favcard/addfav", q -> {
			JsonObject c = heldCard(q.cid(), q.p("cardid"));
			if ("1".equals(s(c, "isfav"))) {
				throw new Fail("1", "已收藏");
			}
			c.addProperty("isfav", "1");
			return ok("收藏成功");
		});
		on("/v1/favcard/removefav", q -> {
			JsonObject c = heldCard(q.cid(), q.p("cardid"));
			if (!"1".equals(s(c, "isfav"))) {
				throw new Fail("1", "未收藏");
			}
			c.addProperty("isfav", "0");
			return ok("已取消收藏");
		});
		on("/v1/membercard/removeonlinecard", q -> {
			list("cards").remove(heldCard(q.cid(), q.p("cardid")));
			return ok("删除成功");
		});
		// the communities the user is authorised for (doors it may open)
		on("/api/v1/authorization/listCommunityCard", q -> {
			JsonArray mine = q.user().getAsJsonArray("communities");
			return ok("", "list", all("communities", o -> mine.contains(o.get("bid"))));
		});
		// the user's message centre, newest first, by skip/limit
		on("/api/v1/messagecenter/getlist", q -> {
			String cid = q.cid();
			List<JsonObject> l = all("messages", m -> cid.equals(s(m, "cid")));
			l.sort(NEWEST_FIRST);
			return ok("", "list", page(l, q.n("skip", 0), q.n("limit", 20)));
		});
		// one of the user's messages is read (the app reports it when a detail screen was shown)
		on("/api/v1/messagecenter/setread", q -> {
			message(q, null).addProperty("isread", "1");
			return ok("已读");
		});
		// shops nearest the position first, only the community's when communityid is given
		on("/v1/community/searchbygis4open", q -> {
			double lng = Double.parseDouble(q.p("longitude")), lat = Double.parseDouble(q.p("latitude"));
			String community = q.p("communityid");
			String cid = q.cid();
			List<JsonObject> l = all("shops", o -> community.isEmpty() || community.equals(s(o, "communityid")));
			l.sort(Comparator.comparingDouble(o -> distance(o, lng, lat)));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject shop : page(l, 0, q.n("limit", 20))) {
				out.add(storeEntry(shop, cid));
			}
			return ok("", "list", out);
		});
	}

	// ---------------------------------------------------------------- repairs (物业报修)

	private void repairRoutes() {
		on("/api/yssh/maintain/subtypes", q -> ok("", "list", all("repairsubtypes", t -> true)));
		// a request for one of the user's communities and a known type; it starts untreated ("0")
		on("/api/yssh/maintain/apply", q -> {
			JsonObject u = q.user();
			if (!u.getAsJsonArray("communities").contains(new JsonPrimitive(q.p("communityid")))) {
				throw new Fail("1", "您不是该社区的住户");
			}
			need(find("repairsubtypes", "id", q.p("subtype")), "维修类型不存在");
			if (q.p("content").isEmpty()) {
				throw new Fail("1", "请填写报修描述");
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", nextId("repair"));
			r.addProperty("cid", s(u, "cid"));
			r.addProperty("communityid", q.p("communityid"));
			r.addProperty("subtype", q.p("subtype"));
			r.addProperty("content", q.p("content"));
			r.addProperty("status", "0");
			r.addProperty("creationtime", now());
			r.addProperty("modifiedtime", now());
			list("repairs").add(r);
			return ok("报修已提交");
		});
		// the user's repairs not yet commented, newest first
		on("/api/yssh/maintain/listuncomments", q -> {
			String cid = q.cid();
			List<JsonObject> l = all("repairs", r -> cid.equals(s(r, "cid")) && !r.has("comment"));
			l.sort(NEWEST_ID_FIRST);
			return ok("", "list", l);
		});
	}

	// ---------------------------------------------------------------- web pages (SettingPolicyActivity's WebView)

	private void webRoutes() {
		on("/web/user_protocol.php", q -> Raw.page("用户协议", "使用本应用即表示您同意遵守校园社区的用户协议与隐私政策。"));
		// a web card's page (the seeded web card's extra), naming the card's shop
		on("/webcard", q -> {
			JsonObject shop = shop(q.p("bid"));
			return Raw.page(s(shop, "name"), s(shop, "intro"));
		});
	}

	// ---------------------------------------------------------------- a held card's lists: shop messages, points, orders, feedback

	/** The user's rows of a list at one shop, newest first. */
	List<JsonObject> mineAt(String name, String cid, String bid) {
		List<JsonObject> l = all(name, o -> cid.equals(s(o, "cid")) && bid.equals(s(o, "bid")));
		l.sort(NEWEST_FIRST);
		return l;
	}

	/** An order as listed: without its lines, its total the sum of price*amount. */
	static JsonObject orderEntry(JsonObject order) {
		JsonObject o = order.deepCopy();
		double total = 0;
		for (JsonElement e : o.remove("lines").getAsJsonArray()) {
			total += num(e.getAsJsonObject(), "price") * num(e.getAsJsonObject(), "amount");
		}
		o.addProperty("totalprice", money(total));
		return o;
	}

	private void cardListRoutes() {
		// the messages of the card's shop, newest first; an event row carries the user's answer
		on("/v1/bizmessage/getonlinecardmsg2", q -> {
			String cid = q.cid();
			String bid = s(heldCard(cid, q.p("cardid")), "bid");
			List<JsonObject> l = all("shopmsgs", m -> bid.equals(s(m, "bid")));
			l.sort(NEWEST_FIRST);
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject m : l) {
				out.add("events".equals(s(m, "msg_type")) ? eventMessage(m, cid) : m);
			}
			return ok("", "list", out);
		});
		// the points record of the user's card
		on("/v1/pointstransaction/trslist", q -> {
			String cid = q.cid();
			return ok("", "list", mineAt("pointrecords", cid, s(heldCard(cid, q.p("cardid")), "bid")));
		});
		// the user's orders at a shop whose card the user holds
		on("/v1/bizorder/getlist", q -> {
			String cid = q.cid();
			need(card(cid, q.p("bid")), "您还不是该商户的会员");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject o : mineAt("orders", cid, q.p("bid"))) {
				out.add(orderEntry(o));
			}
			return ok("", "list", out);
		});
		// the lines of one of the user's orders
		on("/v1/bizorder/getinfo", q -> {
			String cid = q.cid();
			JsonObject o = need(first(all("orders", r -> cid.equals(s(r, "cid")) && q.p("orderno").equals(s(r, "orderno")))), "订单不存在");
			return ok("", "list", o.get("lines"));
		});
		// the user's feedback to a shop, with the shop's replies
		on("/v1/feedback/getlistbybid", q -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject f : mineAt("feedbacks", q.cid(), q.p("bid"))) {
				out.add(feedbackWithUser(f));
			}
			return ok("", "list", out);
		});
	}
}
