/*
 * Stand-in for the app's backend: its state, in memory, seeded at start from
 * stubs/server/seed.json (trademarks, companies, shop goods, registration packages, news,
 * banners, coupon templates, the latest app version, two users and a few comments).
 * Callers hold the Store.class lock (BackendServer.serve) while they read or change it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Store {

	public static final String HOST = "http://app.service.example";

	static JsonObject version;
	static List<JsonObject> trademarks, companies, goods, packages, news, ads, couponTemplates;
	/** Comments of all articles, oldest first; each holds its replies in "Reply". */
	static final List<JsonObject> comments = new ArrayList<JsonObject>();
	static final List<Account> accounts = new ArrayList<Account>();
	/** phone -> the SMS code issued and not yet used */
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final List<JsonObject> copyrights = new ArrayList<JsonObject>();
	static final List<JsonObject> patents = new ArrayList<JsonObject>();
	static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	static int sourceCount;
	static int nextId = 20000;
	static final Random random = new Random();

	/** A user and everything kept per user. */
	static class Account {
		String id, phone, pwd, token, userName, thirdId;
		String image = HOST + "/images/avatar/default.png";
		String integral = "0";
		final Set<String> followedBrands = new LinkedHashSet<String>(); // trademark goodsid
		final Set<String> followedCompanies = new LinkedHashSet<String>(); // company trademarkID
		final Set<String> collections = new LinkedHashSet<String>(); // shop goods bh
		final List<JsonObject> addresses = new ArrayList<JsonObject>();
		final List<JsonObject> orders = new ArrayList<JsonObject>();
		List<JsonObject> coupons; // made from the templates on first use

		/** The user as the app's User bean reads it. */
		JsonObject table() {
			JsonObject o = new JsonObject();
			o.addProperty("Id", id);
			o.addProperty("Token", token == null ? "" : token);
			o.addProperty("UserName", userName);
			o.addProperty("Image", image);
			o.addProperty("Integral", integral);
			return o;
		}
	}

	static void load(String file) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		version = seed.getAsJsonObject("version");
		trademarks = list(seed, "trademarks");
		companies = list(seed, "companies");
		goods = list(seed, "goods");
		packages = list(seed, "packages");
		news = list(seed, "news");
		ads = list(seed, "ads");
		couponTemplates = list(seed, "couponTemplates");
		for (JsonObject u : list(seed, "users")) {
			Account a = new Account();
			a.id = u.get("Id").getAsString();
			a.phone = u.get("phone").getAsString();
			a.pwd = u.get("pwd").getAsString();
			a.userName = u.get("UserName").getAsString();
			accounts.add(a);
		}
		for (JsonObject c : list(seed, "comments")) {
			Account a = account(c.get("Uid").getAsString());
			c.addProperty("UserName", a.userName);
			c.addProperty("Icon", a.image);
			for (JsonElement e : c.getAsJsonArray("Reply")) {
				JsonObject r = e.getAsJsonObject();
				r.addProperty("Username", account(r.get("Uid").getAsString()).userName);
			}
			comments.add(c);
		}
	}

	static List<JsonObject> list(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static String newId() {
		return String.valueOf(++nextId);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String newCode() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	static Account account(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	static Account byPhone(String phone) {
		for (Account a : accounts) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	static Account byThirdId(String thirdId) {
		for (Account a : accounts) {
			if (thirdId.equals(a.thirdId)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The user whose id and token the request carries, if that token is the user's latest
	 * (a newer login makes older tokens stale); else null, which callers answer with status "4".
	 */
	static Account auth(BackendServer.Req r) {
		Account a = account(r.s("userid", "Uid", "uid"));
		String token = r.s("logintoken", "LoginToken", "Logintoken");
		if (a == null || a.token == null || !a.token.equals(token)) {
			return null;
		}
		return a;
	}

	static JsonObject find(List<JsonObject> rows, String key, String value) {
		for (JsonObject o : rows) {
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** A copy of the given keys only, each as text ("" when absent). */
	static JsonObject pick(JsonObject row, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement e = row.get(k);
			o.addProperty(k, e == null || e.isJsonNull() ? "" : e.getAsString());
		}
		return o;
	}

	static String str(JsonObject row, String key) {
		JsonElement e = row.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Rows [page*size, page*size+size) of all. */
	static List<JsonObject> page(List<JsonObject> all, int page, int size) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (int i = Math.max(page, 0) * size; i < all.size() && l.size() < size; i++) {
			l.add(all.get(i));
		}
		return l;
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	/** A filter value that means "any": empty, null, or "0". */
	static boolean any(String v) {
		return v == null || v.isEmpty() || v.equals("0");
	}
}
