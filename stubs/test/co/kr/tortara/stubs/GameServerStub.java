package co.kr.tortara.stubs;

import co.kr.tortara.util.XxteaCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's API server (the real one can't be had). A small in-memory HTTP server
 * on 127.0.0.1 that answers the game's POST calls under /game/ with the JSON envelope the client
 * parses, keeps accounts (guest by device id, e-mail), coins (money), music coupons, tickets,
 * owned premium tracks, items, scores and achievements, and serves the catalogue of
 * catalogue.json beside it, the config document (/pub/<sid>/tapsonic.json), the files the client
 * downloads (silent songs, paks, placeholder images, zipped pages) and a pay page that never
 * takes a payment. Setting: tapsonic.server.
 */
public final class GameServerStub {
	private static final String DIR = "stubs/test/co/kr/tortara/stubs/";
	private static final String PLATFORM = "stubs/test/com/brareno/stubs/platform.json";
	private static final String EMAIL_KEY = "YOUR_16_BYTE_KEY";

	private static HttpServer server;
	private static String baseUrl;
	private static JSONObject catalogue;
	private static String memo = "OK";

	private static final Map<String, Account> sessions = new HashMap<String, Account>();
	private static final Map<String, Account> guests = new HashMap<String, Account>();
	private static final Map<String, Account> boundDevices = new HashMap<String, Account>();
	private static final Map<String, Account> byEmail = new HashMap<String, Account>();
	private static final Set<String> usedTickets = new HashSet<String>();

	static final class Account {
		String email;
		String password = "";
		String nickname = "";
		int money;
		int coupon;
		int ticket;
		boolean ad;
		String pushToken;
		final JSONArray premiums = new JSONArray();
		final Map<Integer, JSONObject> achievements = new HashMap<Integer, JSONObject>();
		final Map<Integer, Integer> bestScores = new HashMap<Integer, Integer>();
		final Map<String, Integer> items = new HashMap<String, Integer>();

		boolean hasRecords() {
			return !achievements.isEmpty() || premiums.length() > 0 || !bestScores.isEmpty();
		}
	}

	static final class Reply extends Exception {
		final int code;

		Reply(int code, String memo) {
			super(memo);
			this.code = code;
		}
	}

	/** Stops this class's server; kept in the system properties for a copy of this class in another class loader. */
	private static final Runnable STOP = new Runnable() {
		public void run() {
			synchronized (GameServerStub.class) {
				if (server != null)
					server.stop(0);
				server = null;
			}
		}
	};

	/**
	 * Each Robolectric sandbox loads its own copy of this class: a copy whose server is not the
	 * running one stops that one and serves the same port with its own state.
	 */
	public static synchronized String start() {
		Object running = System.getProperties().get("tapsonic.server.stop");
		if (server != null && running == STOP)
			return baseUrl;
		if (running instanceof Runnable)
			((Runnable) running).run();
		try {
			String setting = System.getProperty("tapsonic.server");
			int port = setting == null ? 0 : Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1).replaceAll("/.*", ""));
			if (catalogue == null)
				catalogue = new JSONObject(new String(Files.readAllBytes(new File(DIR + "catalogue.json").toPath()), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.createContext("/", GameServerStub::handle);
			server.start();
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
			if (setting == null)
				System.setProperty("tapsonic.server", baseUrl);
			System.getProperties().put("tapsonic.server.stop", STOP);
			return baseUrl;
		} catch (Exception e) {
			throw new IllegalStateException("game server stand-in did not start", e);
		}
	}

	/** The result_memo of every successful reply ("OK"; "WARNING:..." makes the client show it). */
	public static synchronized void setMemo(String text) {
		memo = text;
	}

	/** An e-mail member made elsewhere (on another device). */
	public static synchronized void addAccount(String email, String password) {
		try {
			Account account = newAccount();
			account.email = email;
			account.password = password;
			byEmail.put(email, account);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The push token last registered for the account of this session (null if none). */
	public static synchronized String pushToken(String sinfo) {
		Account account = sessions.get(sinfo);
		return account == null ? null : account.pushToken;
	}

	/** The account's best score for the pattern piid from score/save (0 if none). */
	public static synchronized int bestScore(String sinfo, int piid) {
		Account account = sessions.get(sinfo);
		Integer best = account == null ? null : account.bestScores.get(piid);
		return best == null ? 0 : best;
	}

	/** The star challenge that star_challenge/check announces ("normal", "super", "roulette", "none"). */
	public static synchronized void setChallenge(String challType, int coupon) {
		try {
			catalogue.getJSONObject("challenge").put("chall_type", challType).put("coupon", coupon);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts a key of the config document (tapsonic.json), e.g. "maintenance" 1. */
	public static synchronized void setConfig(String key, Object value) {
		try {
			catalogue.getJSONObject("config").put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/game/download/"))
				send(exchange, 200, "application/octet-stream", download(path.substring(15)));
			// octet-stream: URLConnection.getContent (StorageCache) would turn an image type into an AWT producer
			else if (path.startsWith("/game/img/"))
				send(exchange, 200, "application/octet-stream", image(path));
			else if (path.startsWith("/game/zip/"))
				send(exchange, 200, "application/zip", zip(path.substring(10).replace(".zip", "")));
			else if (path.startsWith("/game/page/"))
				send(exchange, 200, "text/html", Files.readAllBytes(pageFile(path.substring(11)).toPath()));
			else if (path.startsWith("/moblie/pay/"))
				send(exchange, 200, "text/html", "<html><body><p>Payment is not available here. Nothing was charged.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/pub/"))
				send(exchange, 200, "text/plain", ascii(withHost(config())));
			else if (path.startsWith("/game/"))
				send(exchange, 200, "application/json", ascii(api(path.substring(6), form(exchange))));
			else
				send(exchange, 404, "text/plain", new byte[0]);
		} catch (IOException e) {
			send(exchange, 404, "text/plain", new byte[0]);
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		for (String text : new String[] { query, body }) {
			if (text == null || text.isEmpty())
				continue;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static synchronized String api(String call, Map<String, String> p) throws Exception {
		Object items;
		try {
			items = answer(call, p);
		} catch (Reply reply) {
			return envelope(reply.code, reply.getMessage(), new JSONObject());
		}
		return envelope(1000, memo, items);
	}

	private static String envelope(int code, String text, Object items) throws Exception {
		JSONObject common = new JSONObject().put("result_code", code).put("result_memo", text).put("version", catalogue.getString("version"));
		return withHost(new JSONObject().put("api", new JSONObject().put("common", common).put("items", items)).toString());
	}

	private static Object answer(String call, Map<String, String> p) throws Exception {
		switch (call) {
		case "login":
			return p.containsKey("email") ? emailLogin(p) : guestLogin(p.get("did"));
		case "register":
			return register(p);
		case "migrate":
			return migrate(p);
		case "myinfo":
			return myInfo(account(p));
		case "achievement/load": {
			JSONArray list = new JSONArray();
			for (JSONObject a : account(p).achievements.values())
				list.put(a);
			return list;
		}
		case "achievement/save":
			return saveAchievements(account(p), p.get("data"));
		case "score/save":
			return saveScore(account(p), p);
		case "product/ztracks":
			return trackPage(Integer.parseInt(p.get("page")), Integer.parseInt(p.get("listcnt")));
		case "product/premium":
			return new JSONObject().put("list", page(catalogue.getJSONArray("premium"), p));
		case "product/newcoupons":
			return page(catalogue.getJSONArray("coupons"), p);
		case "product/tracks/close": {
			JSONArray closed = catalogue.getJSONArray("closed");
			return new JSONObject().put("list", closed.length() == 0 ? "NONE" : closed);
		}
		case "product/tracks/chart":
			return catalogue.getJSONObject("chart");
		case "product/tracks/prelisten":
			return new JSONObject().put("listen_url", "{host}/game/download/" + p.get("tiid") + ".prv.edata");
		case "coupon/premium":
			return buyPremium(account(p), Integer.parseInt(p.get("tiid")));
		case "ticket/provide":
			return provideTicket(account(p), p.get("ticket"));
		case "push/register":
			account(p).pushToken = p.get("token");
			return new JSONObject().put("result", "true");
		case "findpassword":
			account(p);
			if (!byEmail.containsKey(p.get("email")))
				throw new Reply(3300, "not a member");
			return new JSONObject().put("result", "true");
		case "changepassword": {
			Account account = account(p);
			if (account.email == null || !account.password.equals(p.get("oldpassword")))
				throw new Reply(3015, "wrong password");
			account.password = p.get("newpassword");
			return new JSONObject().put("result", "true");
		}
		case "brareno/leaderboard":
			return new JSONObject().put("lbid", Integer.parseInt(p.get("piid")));
		case "star_challenge/check":
			account(p);
			return catalogue.getJSONObject("challenge");
		case "star_challenge/prize_list":
			account(p);
			return new JSONObject().put("list", catalogue.getJSONArray("prizes"));
		case "star_challenge/roulette_lot":
			return new JSONObject().put("got_prize_id", rollPrize(account(p)));
		case "mpitems": {
			account(p);
			JSONArray all = new JSONArray();
			for (int i = 0; i < catalogue.getJSONArray("items").length(); i++)
				if (catalogue.getJSONArray("items").getJSONObject(i).getString("mpitem_code").equals(p.get("type")))
					all.put(catalogue.getJSONArray("items").getJSONObject(i));
			return new JSONObject().put("count", all.length()).put("list", page(all, p));
		}
		case "mpitem/purchase":
			return buyItem(account(p), Integer.parseInt(p.get("mplid")));
		case "config":
			return new JSONObject().put("item", new JSONObject().put("point_shop_zip", "{host}/game/zip/shop.zip"));
		case "pattern/check":
			return playPattern(account(p), Integer.parseInt(p.get("piid")), Boolean.parseBoolean(p.get("buyable")), false);
		case "pattern/buy":
			return playPattern(account(p), Integer.parseInt(p.get("piid")), false, true);
		default:
			throw new Reply(3000, "unknown call " + call);
		}
	}

	private static Account account(Map<String, String> p) throws Reply {
		Account account = p.get("sinfo") == null ? null : sessions.get(p.get("sinfo"));
		if (account == null)
			throw new Reply(3101, "BUGS_API_REQUEST_ERROR_SESSION_EXPIRED");
		return account;
	}

	private static JSONObject session(Account account) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, account);
		return new JSONObject().put("sinfo", token).put("isEmail", account.email != null);
	}

	private static Account newAccount() throws Exception {
		Account account = new Account();
		account.money = catalogue.getJSONObject("new_account").getInt("money");
		account.coupon = catalogue.getJSONObject("new_account").getInt("coupon");
		account.ad = catalogue.getJSONObject("new_account").getBoolean("ad");
		return account;
	}

	private static JSONObject guestLogin(String did) throws Exception {
		if (did == null)
			throw new Reply(3000, "no device id");
		Account account = boundDevices.get(did);
		if (account == null) {
			account = guests.get(did);
			if (account == null) {
				account = newAccount();
				guests.put(did, account);
			}
		}
		return session(account);
	}

	private static JSONObject emailLogin(Map<String, String> p) throws Exception {
		String email = p.get("email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+"))
			throw new Reply(3013, "wrong email");
		Account account = byEmail.get(email);
		if (account == null)
			throw new Reply(3011, "no such email");
		if (!account.password.equals(p.get("password")))
			throw new Reply(3015, "wrong password");
		Account guest = guests.get(p.get("did"));
		if (guest != null && guest.hasRecords())
			throw new Reply(3012, "this device has guest records to migrate");
		boundDevices.put(p.get("did"), account);
		return session(account);
	}

	private static JSONObject register(Map<String, String> p) throws Exception {
		Account bound = boundDevices.get(p.get("did"));
		if (bound != null && bound.email != null)
			throw new Reply(6011, "this device is bound to an email account");
		String email = p.get("email");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+"))
			throw new Reply(3013, "wrong email");
		if (byEmail.containsKey(email))
			throw new Reply(3014, "email already registered");
		Account account = p.get("sinfo") == null ? null : sessions.get(p.get("sinfo"));
		if (account == null || account.email != null)
			account = newAccount();
		account.email = email;
		account.password = p.get("password");
		account.nickname = p.get("nickname") == null ? "" : p.get("nickname");
		byEmail.put(email, account);
		guests.values().remove(account);
		boundDevices.put(p.get("did"), account);
		return session(account);
	}

	private static JSONObject migrate(Map<String, String> p) throws Exception {
		if (boundDevices.containsKey(p.get("did")))
			throw new Reply(6011, "this device is bound to an email account");
		Account target = byEmail.get(p.get("email"));
		if (target == null || !target.password.equals(p.get("password")))
			throw new Reply(6013, "wrong email or password");
		Account guest = account(p);
		target.money += guest.money;
		target.coupon += guest.coupon;
		for (int i = 0; i < guest.premiums.length(); i++)
			target.premiums.put(guest.premiums.get(i));
		for (Map.Entry<Integer, JSONObject> a : guest.achievements.entrySet())
			if (!target.achievements.containsKey(a.getKey()))
				target.achievements.put(a.getKey(), a.getValue());
		for (Map.Entry<String, Integer> item : guest.items.entrySet())
			target.items.put(item.getKey(), item.getValue() + (target.items.containsKey(item.getKey()) ? target.items.get(item.getKey()) : 0));
		guests.remove(p.get("did"));
		boundDevices.put(p.get("did"), target);
		return session(target);
	}

	private static JSONObject myInfo(Account account) throws Exception {
		String email = "";
		if (account.email != null)
			email = Base64.getEncoder().encodeToString(XxteaCipher.encrypt(account.email.getBytes(StandardCharsets.UTF_8), EMAIL_KEY.getBytes()));
		return new JSONObject().put("email", email).put("nickname", account.nickname).put("money", account.money)
				.put("coupon", account.coupon).put("ad", account.ad).put("premiums", account.premiums.length() == 0 ? "NONE" : account.premiums);
	}

	private static JSONObject saveAchievements(Account account, String data) throws Exception {
		JSONArray list = new JSONArray(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++) {
			JSONObject in = list.getJSONObject(i);
			JSONObject a = new JSONObject().put("id", in.getInt("id")).put("atid", in.getInt("atid"))
					.put("value", in.getInt("value")).put("condition", in.getString("condition"));
			account.achievements.put(in.getInt("id"), a);
		}
		return new JSONObject().put("result", "true");
	}

	private static JSONObject saveScore(Account account, Map<String, String> p) throws Exception {
		int score = Integer.parseInt(p.get("score"));
		int earned = Integer.parseInt(p.get("money"));
		if (earned < 0)
			throw new Reply(3000, "negative money");
		int piid = Integer.parseInt(p.get("piid"));
		account.money += earned;
		Integer best = account.bestScores.get(piid);
		if (best == null || best < score)
			account.bestScores.put(piid, score);
		return new JSONObject().put("result", "true").put("money", account.money).put("coupon", account.coupon).put("score", score);
	}

	/** One page of the catalogue as Base64 text of zlib-deflated JSON, with the whole count. */
	private static JSONObject trackPage(int page, int size) throws Exception {
		JSONArray tracks = catalogue.getJSONArray("tracks");
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(tracks.length(), page * size); i++)
			rows.put(tracks.get(i));
		Deflater deflater = new Deflater();
		deflater.setInput(ascii(withHost(rows.toString())));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return new JSONObject().put("count", tracks.length()).put("list", Base64.getEncoder().encodeToString(out.toByteArray()));
	}

	private static JSONArray page(JSONArray all, Map<String, String> p) throws Exception {
		int page = Integer.parseInt(p.get("page"));
		int size = Integer.parseInt(p.get("listcnt"));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++)
			rows.put(all.get(i));
		return rows;
	}

	private static JSONObject find(String list, String key, int value) throws Exception {
		JSONArray rows = catalogue.getJSONArray(list);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt(key) == value)
				return rows.getJSONObject(i);
		return null;
	}

	private static boolean owns(Account account, int tiid) throws Exception {
		for (int i = 0; i < account.premiums.length(); i++)
			if (account.premiums.getJSONObject(i).getInt("tiid") == tiid)
				return true;
		return false;
	}

	private static JSONObject buyPremium(Account account, int tiid) throws Exception {
		JSONObject product = find("premium", "tiid", tiid);
		if (product == null)
			throw new Reply(4004, "no such product");
		if (owns(account, tiid))
			throw new Reply(4002, "already owned");
		if (account.coupon < product.getInt("coupon"))
			throw new Reply(4001, "not enough music coupons");
		account.coupon -= product.getInt("coupon");
		Date now = new Date();
		JSONObject owned = new JSONObject().put("slid", product.getInt("slid")).put("tiid", tiid)
				.put("buy_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("buy_utc", Long.toString(now.getTime() / 1000));
		account.premiums.put(owned);
		return new JSONObject().put("result", "true").put("coupon", account.coupon).put("list", new JSONArray().put(owned));
	}

	private static JSONObject provideTicket(Account account, String code) throws Exception {
		JSONObject tickets = catalogue.getJSONObject("tickets");
		if (code == null || code.isEmpty() || !tickets.has(code))
			throw new Reply(7511, "invalid coupon code");
		if (!usedTickets.add(code))
			throw new Reply(7520, "coupon code already used");
		account.coupon += tickets.getInt(code);
		account.ticket++;
		return new JSONObject().put("result", "true");
	}

	private static JSONObject buyItem(Account account, int mplid) throws Exception {
		JSONObject item = find("items", "mplid", mplid);
		if (item == null)
			throw new Reply(4004, "no such item");
		if (account.coupon < item.getInt("coupon"))
			throw new Reply(4001, "not enough music coupons");
		account.coupon -= item.getInt("coupon");
		String code = item.getString("mpitem_code");
		int count = item.getInt("mpitem_cnt") + (account.items.containsKey(code) ? account.items.get(code) : 0);
		account.items.put(code, count);
		return new JSONObject().put("result", true).put("coupon", account.coupon).put("money", account.money)
				.put("mpid", item.getInt("mpid")).put("mpitem_cnt", count).put("mpitem_code", code);
	}

	private static String rollPrize(Account account) throws Exception {
		JSONArray prizes = catalogue.getJSONArray("prizes");
		int total = 0;
		for (int i = 0; i < prizes.length(); i++)
			total += prizes.getJSONObject(i).getInt("prize_ratio");
		int roll = new Random().nextInt(Math.max(total, 1));
		for (int i = 0; i < prizes.length(); i++) {
			roll -= prizes.getJSONObject(i).getInt("prize_ratio");
			if (roll < 0) {
				account.coupon += prizes.getJSONObject(i).getInt("coupon");
				return prizes.getJSONObject(i).getString("prize_id");
			}
		}
		throw new Reply(3000, "no prizes");
	}

	/**
	 * The play check (charge false) and the play itself (charge true): a pattern is free when its
	 * code says unlocked, it was played before or its premium track is owned; otherwise a play costs
	 * the pattern's coupons, and a preview is always allowed.
	 */
	private static JSONObject playPattern(Account account, int piid, boolean preview, boolean charge) throws Exception {
		JSONArray tracks = new JSONArray();
		for (String list : new String[] { "tracks", "closed" })
			for (int i = 0; i < catalogue.getJSONArray(list).length(); i++)
				tracks.put(catalogue.getJSONArray(list).get(i));
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			JSONArray patterns = track.getJSONArray("pattern");
			for (int j = 0; j < patterns.length(); j++) {
				JSONObject pattern = patterns.getJSONObject(j);
				if (pattern.getInt("piid") != piid)
					continue;
				boolean free = pattern.getString("pattern_code").contains("unlocked") || account.achievements.containsKey(piid)
						|| owns(account, track.getInt("tiid")) || pattern.getInt("coupon") == 0;
				if (free || (preview && !charge))
					return new JSONObject().put("result", "true");
				if (account.coupon < pattern.getInt("coupon"))
					throw new Reply(4001, "not enough music coupons");
				if (charge)
					account.coupon -= pattern.getInt("coupon");
				return new JSONObject().put("result", "true").put("coupon", account.coupon);
			}
		}
		throw new Reply(4004, "no such pattern");
	}

	/** Songs are a few silent MP3 frames, paks a few bytes; only tracks of the catalogue exist. */
	private static byte[] download(String name) throws Exception {
		int tiid = Integer.parseInt(name.replaceAll("\\..*", ""));
		if (find("tracks", "tiid", tiid) == null && find("closed", "tiid", tiid) == null)
			throw new IOException("unknown file " + name);
		if (name.endsWith(".pak"))
			return ("PAK " + tiid + "\n").getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		for (int i = 0; i < 20; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			mp3.write(frame);
		}
		return mp3.toByteArray();
	}

	/** A solid 64x64 PNG, its colour taken from the name so that images tell apart. */
	private static byte[] image(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static File pageFile(String name) throws IOException {
		File file = new File(DIR + "pages/" + name);
		if (name.contains("..") || !file.exists())
			throw new IOException("no page " + name);
		return file;
	}

	/** The folder pages/<name> as a zip, each directory entry before the files in it. */
	private static byte[] zip(String name) throws Exception {
		File root = pageFile(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		List<File> pending = new ArrayList<File>();
		pending.add(root);
		while (!pending.isEmpty()) {
			File dir = pending.remove(0);
			File[] children = dir.listFiles();
			java.util.Arrays.sort(children);
			for (File child : children) {
				String entry = root.toPath().relativize(child.toPath()).toString().replace(File.separatorChar, '/');
				if (child.isDirectory()) {
					zip.putNextEntry(new ZipEntry(entry + "/"));
					pending.add(child);
				} else {
					zip.putNextEntry(new ZipEntry(entry));
					zip.write(points(Files.readAllBytes(child.toPath())));
				}
				zip.closeEntry();
			}
		}
		zip.close();
		return out.toByteArray();
	}

	/**
	 * A page's {points} mark as a buy_point link per coupon product of the platform stand-in
	 * (platform.json): the shop's point page as builds whose service id is not 141 read it.
	 */
	private static byte[] points(byte[] page) throws Exception {
		String text = new String(page, StandardCharsets.UTF_8);
		if (!text.contains("{points}"))
			return page;
		JSONArray products = new JSONObject(new String(Files.readAllBytes(new File(PLATFORM).toPath()), StandardCharsets.UTF_8)).getJSONArray("products");
		StringBuilder links = new StringBuilder();
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			if (product.getString("product_type").equals("app") && product.getString("product_category").equals("coupon"))
				links.append("<p><a href=\"tapsonicapp://buy_point?mpid=" + product.getLong("product_id") + "&ppid=" + product.getLong("product_id")
						+ "&pkey=" + product.getString("inapp_id") + "&point=" + product.getInt("use_count") + "\">" + product.getString("product_name") + "</a></p>\n");
		}
		return text.replace("{points}", links).getBytes(StandardCharsets.UTF_8);
	}

	private static synchronized String config() throws Exception {
		return catalogue.getJSONObject("config").toString();
	}

	private static String withHost(String text) {
		return text.replace("{host}", baseUrl);
	}

	/** JSON text with every non-ASCII character as a \\u escape, so any charset reads it. */
	private static byte[] ascii(String json) {
		StringBuilder out = new StringBuilder(json.length());
		for (char c : json.toCharArray())
			out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
