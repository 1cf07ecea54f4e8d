/*
 * Stands in for the app's API server (the host DidiApis.DOMAIN names): an in-memory HTTP server on
 * loopback with every endpoint DidiApis calls, plus the files its replies link to (APK, splash
 * image, uploaded photos) and the push channel towards the app.
 */
package com.android.cd.didiexpress.driver.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class ApiServer {

	/** A trucker account; the non-transient fields are the user_info reply. */
	public static class User {
		public transient int id;
		transient String passwd;
		/** Last /trucker/pusher/ registration (channel_id, user_id, device_*). */
		public transient Map<String, String> pusher;
		public String phone, name, city, province, truck_class, truck_prop, truck_num, email, avatar,
				truck_load, travel_license, drive_license, operation_license, remark;
		public float truck_max_length, truck_min_length, trucker_rating = 5;
		public int cancel_num, complaint_num, status = 1, verify_status;
	}

	/** A delivery order; the fields are the order_info reply. */
	public static class Order {
		public int order_id, price, follower, upstair, status = 1, actions = 1, return_status, rating,
				trucker, elevator, carry_on, carry_down;
		public String s_province = "四川省", s_city = "成都", s_county = "武侯区", s_circle, s_address,
				s_phone = "13800000001", s_name = "张先生", r_province = "四川省", r_city = "成都",
				r_county = "锦江区", r_circle, r_address, r_phone = "13800000002", r_name = "李女士",
				truck_prop = "厢式", launch_time, cargo = "家具", remark;
		public float truck_load = 3, distance, s_lat, s_lng, r_lat, r_lng;
		/** The arrival time (minutes) the driver's /trucker/ready/ sent. */
		public transient String arrive_time;
	}

	/** The cash-back row of a delivered order. status: 1 new, 2 doing, 3 failed, 4 done. */
	public static class CashBack {
		public int order_id, status = 1, trucker_discount, cargor_discount;
		public String time;
	}

	/** A rescue order; the fields are the rescue_order reply. actions: 1 verifying, 2 ongoing, 3 finished, 4 cancelled. */
	public static class Rescue {
		public int order_id, actions = 1;
		public String name, phone, truck_num, station_name;
		public float rescuer_rating;
		public transient int uid, order_type, city_id, county_id, rating;
		public transient String address;
		public transient double lat, lng, rescuer_lat, rescuer_lng;
	}

	static class Broadcast {
		String id, title, content, time;
		transient int city;
	}

	static HttpServer server;
	private static String base;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RANDOM = new Random();
	private static final Pattern UID = Pattern.compile("(?:^|[;,]\\s*)uid=(\\d+)");
	private static byte[] png, apk;

	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final Map<String, String> smsCodes = new HashMap<>();
	private static final Map<Integer, Order> orders = new LinkedHashMap<>();
	private static final Map<Integer, CashBack> cashBacks = new LinkedHashMap<>();
	private static final Map<Integer, Rescue> rescues = new LinkedHashMap<>();
	private static final List<Broadcast> broadcasts = new ArrayList<>();
	private static final List<Map<String, String>> positions = new ArrayList<>();
	private static final List<String> feedbacks = new ArrayList<>();
	private static final Map<String, String[][]> config = new LinkedHashMap<>();
	private static int nextId;
	private static String configKey, versionId, versionDesc;
	private static Consumer<String> pushSink;

	private ApiServer() {
	}

	// ---- Java API -----------------------------------------------------------------------------

	/** Starts the one server of this JVM (later calls only return its base URL) and sets didi.api.domain. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ApiServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "api-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			BufferedImage img = new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 80; y++)
					img.setRGB(x, y, 0x2E7D32);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write("driver update".getBytes(StandardCharsets.UTF_8));
			}
			apk = out.toByteArray();
			reset();
		}
		System.setProperty("didi.api.domain", base);
		return base;
	}

	/** Stops the server (a run's end); start() makes a new one. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Clears every user, code, order, cash-back row, rescue, broadcast, report and the push sink; config and version go back to their defaults. */
	public static synchronized void reset() {
		users.clear();
		smsCodes.clear();
		orders.clear();
		cashBacks.clear();
		rescues.clear();
		broadcasts.clear();
		positions.clear();
		feedbacks.clear();
		nextId = 0;
		pushSink = null;
		configKey = "1";
		versionId = "1";
		versionDesc = "";
		config.clear();
		config.put("province", new String[][] { { "1", "四川省", "30.65", "104.07" }, { "2", "重庆市", "29.56", "106.55" } });
		config.put("city", new String[][] { { "1", "成都", "30.66", "104.07", "1" }, { "2", "绵阳", "31.47", "104.68", "1" },
				{ "3", "重庆", "29.56", "106.55", "2" } });
		config.put("county", new String[][] { { "1", "武侯区", "30.64", "104.04", "1" }, { "2", "锦江区", "30.66", "104.08", "1" },
				{ "3", "青羊区", "30.67", "104.06", "1" }, { "4", "涪城区", "31.46", "104.74", "2" }, { "5", "渝中区", "29.55", "106.57", "3" } });
		config.put("circle", new String[][] { { "1", "红牌楼", "30.63", "104.03", "1" }, { "2", "春熙路", "30.66", "104.08", "2" } });
		config.put("truck_brand", new String[][] { { "1", "东风" }, { "2", "解放" } });
		config.put("truck_class", new String[][] { { "1", "1", "小康" }, { "2", "1", "多利卡" }, { "3", "2", "J6" } });
		config.put("truck_prop", new String[][] { { "1", "厢式" }, { "2", "平板" }, { "3", "高栏" } });
		config.put("truck_load", new String[][] { { "1", "1" }, { "2", "3" }, { "3", "5" }, { "4", "100" } });
		config.put("truck_length", new String[][] { { "1", "4.2", "3.8" }, { "2", "6.8", "6.0" }, { "3", "9.6", "7.6" } });
		config.put("cargo", new String[][] { { "1", "家具" }, { "2", "建材" }, { "3", "日用品" } });
	}

	/** Adds an account (plain password; stored as its md5). From verify status 2 on it has a complete profile. */
	public static synchronized User addUser(String phone, String password, int verifyStatus) {
		User u = new User();
		u.id = ++nextId;
		u.phone = phone;
		u.passwd = md5(password);
		u.verify_status = verifyStatus;
		if (verifyStatus >= 2) {
			Map<String, String> p = new HashMap<>();
			p.put("name", "司机" + phone.substring(Math.max(0, phone.length() - 4)));
			p.put("truck_num", "川A" + String.format("%05d", u.id));
			p.put("truck_class_id", "1");
			p.put("truck_load_id", "2");
			p.put("truck_prop_id", "1");
			p.put("truck_length_id", "1");
			p.put("city_id", "1");
			profile(u, p);
		}
		users.put(u.id, u);
		return u;
	}

	public static synchronized User user(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** Sets the audit result (4 passed, 5 failed with remark as the reason, 6 frozen ...). */
	public static synchronized void setVerifyStatus(String phone, int verifyStatus, String remark) {
		User u = user(phone);
		u.verify_status = verifyStatus;
		u.remark = remark;
	}

	/** The last SMS code /valid_code/ made for the phone, or null. */
	public static synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Adds a new order (actions 1); other fields can be set on the returned order. */
	public static synchronized Order addOrder(String sAddress, double sLat, double sLng, String rAddress, double rLat,
			double rLng, int price, String launchTime) {
		Order o = new Order();
		o.order_id = ++nextId;
		o.s_address = sAddress;
		o.s_lat = (float) sLat;
		o.s_lng = (float) sLng;
		o.r_address = rAddress;
		o.r_lat = (float) rLat;
		o.r_lng = (float) rLng;
		o.price = price;
		o.launch_time = launchTime != null ? launchTime : time(System.currentTimeMillis() + 2 * 3600 * 1000L);
		double a = Math.pow(Math.sin(Math.toRadians(rLat - sLat) / 2), 2) + Math.cos(Math.toRadians(sLat))
				* Math.cos(Math.toRadians(rLat)) * Math.pow(Math.sin(Math.toRadians(rLng - sLng) / 2), 2);
		o.distance = Math.round(12742 * Math.asin(Math.sqrt(a)) * 10) / 10f;
		orders.put(o.order_id, o);
		return o;
	}

	public static synchronized Order order(int orderId) {
		return orders.get(orderId);
	}

	/** Moves an order as the cargo owner's side does (3 pickup, 4 delivering, 5 delivered, 6 cancelled ...); no push is sent. */
	public static synchronized Order advance(int orderId, int actions) {
		Order o = orders.get(orderId);
		o.actions = actions;
		if ((actions == 5 || actions == 7) && o.trucker != 0 && !cashBacks.containsKey(orderId)) {
			CashBack c = new CashBack();
			c.order_id = orderId;
			c.trucker_discount = o.price * 5 / 100;
			c.cargor_discount = o.price * 5 / 100;
			c.time = time(System.currentTimeMillis());
			cashBacks.put(orderId, c);
			o.return_status = c.status;
		}
		return o;
	}

	public static Order cancel(int orderId) {
		return advance(orderId, 6);
	}

	/** The cash-back of an order goes to the given status (3 failed, 4 returned), as the payment side sets it. */
	public static synchronized void setCashBackStatus(int orderId, int status) {
		cashBacks.get(orderId).status = status;
		orders.get(orderId).return_status = status;
	}

	/** Adds a notice for the drivers of a city; returns its id. */
	public static synchronized int addBroadcast(int cityId, String title, String content) {
		Broadcast b = new Broadcast();
		b.id = String.valueOf(++nextId);
		b.city = cityId;
		b.title = title;
		b.content = content;
		b.time = time(System.currentTimeMillis());
		broadcasts.add(b);
		return nextId;
	}

	/** The newest version offered; its android_url is this server's /download/driver.apk. */
	public static synchronized void setVersion(int versionId, String desc) {
		ApiServer.versionId = String.valueOf(versionId);
		versionDesc = desc;
	}

	/** The phone's rescue that is verifying or ongoing, or null. */
	public static synchronized Rescue currentRescue(String phone) {
		User u = user(phone);
		return u == null ? null : activeRescue(u);
	}

	/** A rescuer takes the phone's verifying rescue: it becomes ongoing. */
	public static synchronized Rescue startRescue(String phone, String name, String rescuerPhone, String truckNum,
			String station, float rating, double lat, double lng) {
		Rescue r = currentRescue(phone);
		r.actions = 2;
		r.name = name;
		r.phone = rescuerPhone;
		r.truck_num = truckNum;
		r.station_name = station;
		r.rescuer_rating = rating;
		r.rescuer_lat = lat;
		r.rescuer_lng = lng;
		return r;
	}

	/** Position reports in arrival order: the request parameters plus "uid". */
	public static synchronized List<Map<String, String>> positions() {
		return new ArrayList<>(positions);
	}

	public static synchronized List<String> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	public static synchronized void setPushSink(Consumer<String> sink) {
		pushSink = sink;
	}

	/** Sends {"type":N,"id":"X"} to the app through the sink the run set. */
	public static void push(int type, String id) {
		Consumer<String> sink;
		synchronized (ApiServer.class) {
			sink = pushSink;
		}
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("id", id);
		if (sink != null)
			sink.accept(m.toString());
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/download/driver.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else if (path.equals("/img/splash.png")) {
				send(ex, 200, "image/png", png);
			} else if (path.startsWith("/user_upload/")) {
				File f = FtpStandIn.uploadDir() == null ? null : new File(FtpStandIn.uploadDir(), path.substring(13));
				if (f != null && f.isFile())
					send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
				else
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> p = params(ex);
				String reply;
				synchronized (ApiServer.class) {
					reply = api(ex, path, p);
				}
				if (reply == null)
					send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply body, or null for 403 (no session). */
	private static String api(HttpExchange ex, String path, Map<String, String> p) {
		switch (path) {
		case "/valid_code/": {
			String phone = p.get("phone");
			if (phone == null || phone.isEmpty())
				return fail("请输入手机号");
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			smsCodes.put(phone, code);
			System.out.println("SMS code for " + phone + ": " + code);
			return ok();
		}
		case "/trucker/register/": {
			String phone = p.get("phone");
			if (phone == null || !p.getOrDefault("valid_code", "").equals(smsCodes.get(phone)))
				return fail("验证码错误");
			if (user(phone) != null)
				return fail("该手机号已注册");
			smsCodes.remove(phone);
			User u = addUser(phone, "", 1);
			u.passwd = p.get("passwd");
			u.email = p.get("email");
			return login(ex, u);
		}
		case "/trucker/login/": {
			User u = user(p.get("phone"));
			if (u == null)
				return fail("用户不存在");
			if (!u.passwd.equals(p.get("passwd")))
				return fail("密码错误");
			return login(ex, u);
		}
		case "/trucker/change_passwd/": {
			String phone = p.get("phone");
			if (phone == null || !p.getOrDefault("passwd_code", "").equals(smsCodes.get(phone)))
				return fail("验证码错误");
			User u = user(phone);
			if (u == null)
				return fail("用户不存在");
			smsCodes.remove(phone);
			u.passwd = p.get("passwd");
			return ok();
		}
		case "/config/": {
			JsonObject o = envelope(1, "");
			o.addProperty("config_key", configKey);
			o.add("config", GSON.toJsonTree(config));
			return GSON.toJson(o);
		}
		case "/trucker/hello_page/":
			return ok("android_img", base + "/img/splash.png");
		case "/trucker/version/": {
			Map<String, String> v = new LinkedHashMap<>();
			v.put("version_id", versionId);
			v.put("version_desc", versionDesc);
			v.put("android_url", base + "/download/driver.apk");
			v.put("android_store_url", "");
			v.put("ios_url", "");
			v.put("ios_store_url", "");
			return ok("version", v);
		}
		default:
		}
		User u = session(ex);
		if (u == null)
			return null;
		switch (path) {
		case "/trucker/user_info/": {
			JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
			for (String k : new String[] { "avatar", "travel_license", "drive_license", "operation_license" })
				if (o.has(k))
					o.addProperty(k, base + "/user_upload/" + o.get(k).getAsString());
			return ok("user_info", o);
		}
		case "/trucker/update_user_info/":
			profile(u, p);
			return ok();
		case "/trucker/register_finalized/":
			profile(u, p);
			u.verify_status = 2;
			return ok();
		case "/trucker/edit_passwd/":
			if (!u.passwd.equals(p.get("passwd")))
				return fail("原密码错误");
			u.passwd = p.get("new_passwd");
			return ok();
		case "/trucker/update_status/":
			u.status = Integer.parseInt(p.get("status"));
			return ok();
		case "/trucker/position/":
			p.put("uid", String.valueOf(u.id));
			positions.add(p);
			return ok();
		case "/trucker/pusher/":
			u.pusher = p;
			return ok();
		case "/trucker/feedback/":
			if (p.getOrDefault("content", "").trim().isEmpty())
				return fail("反馈内容不能为空");
			feedbacks.add(p.get("content"));
			return ok();
		case "/trucker/waiting_order/":
			return ok("waiting_order", orderIds(0, 1, 1));
		case "/trucker/accept_order/":
			return ok("accept_order", orderIds(u.id, 2, 5));
		case "/trucker/finished_order/":
			return ok("finished_order", orderIds(u.id, 6, 7));
		case "/order/": {
			JsonArray list = new JsonArray();
			for (int id : ids(p.get("id")))
				if (orders.containsKey(id))
					list.add(GSON.toJsonTree(orders.get(id)));
			return ok("order_info", list);
		}
		case "/trucker/accept/": {
			Order o = orders.get(parse(p.get("order_id")));
			if (o == null || o.actions == 6)
				return fail("订单已取消");
			if (o.actions != 1)
				return fail("订单已被抢");
			o.trucker = u.id;
			o.actions = 2;
			return ok();
		}
		case "/trucker/ready/": {
			String reply = step(u, p, 2, 3);
			if (reply.equals(ok()))
				orders.get(parse(p.get("order_id"))).arrive_time = p.get("arrive_time");
			return reply;
		}
		case "/trucker/pay/":
			return step(u, p, 5, 7);
		case "/trucker/all/": {
			JsonObject o = envelope(1, "");
			JsonArray all = new JsonArray(), back = new JsonArray();
			for (Order or : orders.values())
				if (or.trucker == u.id) {
					all.add(GSON.toJsonTree(String.valueOf(or.order_id)));
					if (cashBacks.containsKey(or.order_id))
						back.add(GSON.toJsonTree(String.valueOf(or.order_id)));
				}
			o.add("all_order", all);
			o.add("all_return_money", back);
			return GSON.toJson(o);
		}
		case "/trucker/need_return_money/": {
			JsonArray ids = new JsonArray();
			for (CashBack c : cashBacks.values())
				if (orders.get(c.order_id).trucker == u.id)
					ids.add(GSON.toJsonTree(c.order_id));
			return ok("need_return_money", ids);
		}
		case "/trucker/return_money/":
			return ok("return_money", cashRows(u, p.get("id")));
		case "/trucker/return_money_by_order/":
			return ok("return_money", cashRows(u, p.get("order_id")));
		case "/trucker/return_money_code/":
			return ok("code", String.valueOf(10000000 + RANDOM.nextInt(90000000)));
		case "/trucker/glory/": {
			int count = 0, money = 0, fresh = 0, returned = 0;
			for (Order o : orders.values())
				if (o.trucker == u.id && (o.actions == 5 || o.actions == 7)) {
					count++;
					money += o.price;
					CashBack c = cashBacks.get(o.order_id);
					if (c != null && c.status == 1)
						fresh += c.trucker_discount + c.cargor_discount;
					if (c != null && c.status == 4)
						returned += c.trucker_discount + c.cargor_discount;
				}
			Map<String, Integer> g = new LinkedHashMap<>();
			g.put("count", count);
			g.put("money", money);
			g.put("fresh_money", fresh);
			g.put("returned_money", returned);
			return ok("glory", g);
		}
		case "/trucker/all_broadcast/": {
			JsonArray ids = new JsonArray();
			for (Broadcast b : broadcasts)
				if (b.city == parse(p.get("city_id")))
					ids.add(GSON.toJsonTree(Integer.parseInt(b.id)));
			return ok("all_broadcast", ids);
		}
		case "/broadcast/": {
			List<Broadcast> list = new ArrayList<>();
			List<Integer> ids = ids(p.get("id"));
			for (Broadcast b : broadcasts)
				if (ids.contains(Integer.parseInt(b.id)))
					list.add(b);
			return ok("broadcast", list);
		}
		case "/trucker/place_rescue/": {
			if (activeRescue(u) != null)
				return fail("已有进行中的救援");
			Rescue r = new Rescue();
			r.order_id = ++nextId;
			r.uid = u.id;
			r.order_type = parse(p.get("order_type"));
			r.city_id = parse(p.get("city_id"));
			r.county_id = parse(p.get("county_id"));
			r.address = p.get("address");
			r.lat = Double.parseDouble(p.getOrDefault("lat", "0"));
			r.lng = Double.parseDouble(p.getOrDefault("lng", "0"));
			rescues.put(r.order_id, r);
			return ok("rescue_id", r.order_id);
		}
		case "/trucker/current_rescue/": {
			Rescue r = activeRescue(u);
			return r == null ? ok() : ok("rescue_order", r);
		}
		case "/trucker/cancel_rescue/":
		case "/trucker/finish_rescue/": {
			boolean cancel = path.equals("/trucker/cancel_rescue/");
			Rescue r = rescues.get(parse(p.get("order_id")));
			if (r == null || r.uid != u.id || r.actions != (cancel ? 1 : 2))
				return fail(cancel ? "救援单无法取消" : "救援单无法完成");
			r.actions = cancel ? 4 : 3;
			if (!cancel)
				r.rating = parse(p.get("rating"));
			return ok();
		}
		case "/trucker/rescue_point/": {
			Rescue r = activeRescue(u);
			if (r == null || r.actions != 2)
				return ok();
			Map<String, Object> point = new LinkedHashMap<>();
			point.put("name", r.station_name);
			point.put("address", r.station_name);
			point.put("phone", r.phone);
			point.put("lat", r.rescuer_lat);
			point.put("lng", r.rescuer_lng);
			return ok("rescue_point", point);
		}
		default:
			return fail("未知请求");
		}
	}

	private static String login(HttpExchange ex, User u) {
		ex.getResponseHeaders().add("Set-Cookie", "uid=" + u.id + "; path=/");
		return ok();
	}

	private static User session(HttpExchange ex) {
		for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			Matcher m = UID.matcher(cookie);
			if (m.find())
				return users.get(Integer.parseInt(m.group(1)));
		}
		return null;
	}

	/** Sets the profile fields a request names; the ids are looked up in the config tables. */
	private static void profile(User u, Map<String, String> p) {
		if (p.containsKey("name"))
			u.name = p.get("name");
		if (p.containsKey("truck_num"))
			u.truck_num = p.get("truck_num");
		u.avatar = file(p.get("avatar"), u.avatar);
		u.travel_license = file(p.get("travel_license"), u.travel_license);
		u.drive_license = file(p.get("drive_license"), u.drive_license);
		u.operation_license = file(p.get("operation_license"), u.operation_license);
		String[] row;
		if ((row = row("truck_class", p.get("truck_class_id"))) != null)
			u.truck_class = row[2];
		if ((row = row("truck_load", p.get("truck_load_id"))) != null)
			u.truck_load = row[1];
		if ((row = row("truck_prop", p.get("truck_prop_id"))) != null)
			u.truck_prop = row[1];
		if ((row = row("truck_length", p.get("truck_length_id"))) != null) {
			u.truck_max_length = Float.parseFloat(row[1]);
			u.truck_min_length = Float.parseFloat(row[2]);
		}
		if ((row = row("city", p.get("city_id"))) != null) {
			u.city = row[1];
			String[] province = row("province", row[4]);
			u.province = province == null ? null : province[1];
		}
	}

	/** An uploaded file's name (the last path segment of value), or old when value is null. */
	private static String file(String value, String old) {
		return value == null ? old : value.substring(value.lastIndexOf('/') + 1);
	}

	private static String[] row(String table, String id) {
		if (id != null)
			for (String[] row : config.get(table))
				if (row[0].equals(id))
					return row;
		return null;
	}

	private static JsonArray orderIds(int trucker, int from, int to) {
		JsonArray ids = new JsonArray();
		for (Order o : orders.values())
			if (o.trucker == trucker && o.actions >= from && o.actions <= to)
				ids.add(GSON.toJsonTree(o.order_id));
		return ids;
	}

	/** The trucker's order in state from moves to state to. */
	private static String step(User u, Map<String, String> p, int from, int to) {
		Order o = orders.get(parse(p.get("order_id")));
		if (o == null || o.trucker != u.id)
			return fail("订单不存在");
		if (o.actions != from)
			return fail(o.actions == 6 ? "订单已取消" : "订单状态已改变");
		advance(o.order_id, to);
		return ok();
	}

	/** Rows of the return_money array (ReturnMoney and ReturnObject fields together) for the trucker's orders among ids. */
	private static List<Map<String, Object>> cashRows(User u, String ids) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int id : ids(ids)) {
			CashBack c = cashBacks.get(id);
			Order o = orders.get(id);
			if (c == null || o.trucker != u.id)
				continue;
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("id", u.id);
			r.put("order_id", id);
			r.put("status", c.status);
			r.put("time", c.time);
			r.put("money", c.trucker_discount + c.cargor_discount);
			r.put("caggo", String.valueOf(c.cargor_discount));
			r.put("trucker_discount", c.trucker_discount);
			r.put("cargor_discount", c.cargor_discount);
			r.put("price", o.price);
			r.put("rating", o.rating);
			r.put("launch_time", o.launch_time);
			r.put("s_county", o.s_county);
			r.put("s_circle", o.s_circle);
			r.put("r_county", o.r_county);
			r.put("r_circle", o.r_circle);
			rows.add(r);
		}
		return rows;
	}

	private static Rescue activeRescue(User u) {
		for (Rescue r : rescues.values())
			if (r.uid == u.id && (r.actions == 1 || r.actions == 2))
				return r;
		return null;
	}

	// ---- helpers ------------------------------------------------------------------------------

	private static JsonObject envelope(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o;
	}

	private static String ok(Object... keyValues) {
		JsonObject o = envelope(1, "");
		for (int i = 0; i < keyValues.length; i += 2)
			o.add((String) keyValues[i], keyValues[i + 1] instanceof JsonElement ? (JsonElement) keyValues[i + 1]
					: GSON.toJsonTree(keyValues[i + 1]));
		return GSON.toJson(o);
	}

	private static String fail(String msg) {
		return GSON.toJson(envelope(0, msg));
	}

	private static List<Integer> ids(String s) {
		List<Integer> ids = new ArrayList<>();
		if (s != null)
			for (String id : s.split(","))
				if (!id.trim().isEmpty())
					ids.add(parse(id));
		return ids;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Query parameters, then form parameters of the body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
