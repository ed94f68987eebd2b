/*
 * Stand-in for the app's backend: trademark and company search (BrandApi GetBrand,
 * GetSimilarBrand, GetBrandPost, GetBrandDetailPost, BrandDil), following a trademark or a
 * company (BindBrandPost, kept per user) and the followed lists (MyBrand).
 * Follow states as the app reads them: "1030" followed, "1031" not followed.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Account;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class BrandApi {

	static final int PAGE_SIZE = 10;

	static void register(BackendServer.Routes r) {
		r.add("/api/BrandApi/GetBrand", BrandApi::getBrand);
		r.add("/api/BrandApi/GetSimilarBrand", BrandApi::getSimilarBrand);
		r.add("/api/BrandApi/GetBrandPost", BrandApi::getCompanies);
		r.add("/api/BrandApi/BindBrandPost", BrandApi::bind);
		r.add("/api/BrandApi/GetBrandDetailPost", BrandApi::detail);
		r.add("/api/BrandApi/BrandDil", BrandApi::companyBrands);
		r.add("/api/BrandApi/MyBrand", BrandApi::myBrand);
	}

	/** A trademark as GetBrand.Brand reads it. */
	static JsonObject brandRow(JsonObject t) {
		JsonObject o = Store.pick(t, "goodsid", "hao", "name", "category", "state", "type", "notice");
		o.addProperty("logo", Store.HOST + "/images/logo/" + Store.str(t, "goodsid") + ".png");
		return o;
	}

	/** A company as GetMsg.Msg reads it, with the follow state of the user (or "1031"). */
	static JsonObject companyRow(JsonObject c, Account a) {
		JsonObject o = Store.pick(c, "trademarkID", "regaddrcn", "regnamecn");
		String id = Store.str(c, "trademarkID");
		o.addProperty("number", String.valueOf(brandsOf(id).size()));
		o.addProperty("delstate", a != null && a.followedCompanies.contains(id) ? "1030" : "1031");
		return o;
	}

	static List<JsonObject> brandsOf(String companyId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : Store.trademarks) {
			if (Store.str(t, "company").equals(companyId)) {
				l.add(t);
			}
		}
		return l;
	}

	static String companyName(JsonObject t) {
		JsonObject c = Store.find(Store.companies, "trademarkID", Store.str(t, "company"));
		return c == null ? "" : Store.str(c, "regnamecn");
	}

	static boolean fits(JsonObject t, String category, String state) {
		return (Store.any(category) || Store.str(t, "category").equals(category.trim()))
				&& (Store.any(state) || Store.str(t, "state").equals(state.trim()));
	}

	/** status "0" with the rows as Table, or "3" with msg when there are none. */
	static Object table(List<JsonObject> rows, String none) {
		if (rows.isEmpty()) {
			return BackendServer.reply("3", none);
		}
		JsonObject o = BackendServer.reply("0", "");
		o.add("Table", Store.array(rows));
		return o;
	}

	static Object pageOfBrands(List<JsonObject> found, int page) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : Store.page(found, page, PAGE_SIZE)) {
			rows.add(brandRow(t));
		}
		return table(rows, page > 0 ? "没有更多数据" : "未搜索到相关商标");
	}

	/** Bname, Category, State, Page (0-based) */
	static Object getBrand(Req r) {
		String name = r.s("Bname", "Name").trim().toLowerCase();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : Store.trademarks) {
			if (Store.str(t, "name").toLowerCase().contains(name) && fits(t, r.s("Category"), r.s("State"))) {
				found.add(t);
			}
		}
		return pageOfBrands(found, Store.toInt(r.s("Page"), 0));
	}

	/**
	 * Type 3 商标名称: names sharing a character with Name, most shared first; 1 注册号: number
	 * contains Name; 0 申请人: applicant contains Name; 2 服务小项: services contain Name.
	 */
	static Object getSimilarBrand(Req r) {
		String name = r.s("Name", "Bname").trim().toLowerCase();
		String type = r.s("Type");
		if (name.isEmpty()) {
			return BackendServer.reply("3", "请输入查询内容");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		List<Integer> scores = new ArrayList<Integer>();
		for (JsonObject t : Store.trademarks) {
			if (!fits(t, r.s("Category"), r.s("State"))) {
				continue;
			}
			int score;
			if ("1".equals(type)) {
				score = Store.str(t, "hao").contains(name) ? 1 : 0;
			} else if ("0".equals(type)) {
				score = companyName(t).toLowerCase().contains(name) ? 1 : 0;
			} else if ("2".equals(type)) {
				score = Store.str(t, "fwxx").toLowerCase().contains(name) ? 1 : 0;
			} else {
				score = 0;
				String tn = Store.str(t, "name").toLowerCase();
				for (int i = 0; i < name.length(); i++) {
					char c = name.charAt(i);
					if (!Character.isWhitespace(c) && name.indexOf(c) == i && tn.indexOf(c) >= 0) {
						score++;
					}
				}
			}
			if (score > 0) {
				int at = 0;
				while (at < scores.size() && scores.get(at) >= score) {
					at++;
				}
				found.add(at, t);
				scores.add(at, score);
			}
		}
		return pageOfBrands(found, Store.toInt(r.s("Page"), 0));
	}

	/** regname, regaddrcn (either may be empty), userid, logintoken (optional) */
	static Object getCompanies(Req r) {
		Account a = Store.auth(r);
		String name = r.s("regname").trim();
		String addr = r.s("regaddrcn").trim();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : Store.companies) {
			if (Store.str(c, "regnamecn").contains(name) && Store.str(c, "regaddrcn").contains(addr)) {
				rows.add(companyRow(c, a));
			}
		}
		return table(rows, "未找到相关企业");
	}

	/** type "0": trademark intregid; type "1": company trademarkID; state "1031" follow, "1030" unfollow */
	static Object bind(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		boolean follow = "1031".equals(r.s("state"));
		if ("1".equals(r.s("type"))) {
			String id = r.s("trademarkID");
			if (Store.find(Store.companies, "trademarkID", id) == null) {
				return BackendServer.reply("1", "企业不存在");
			}
			if (follow) {
				a.followedCompanies.add(id);
			} else {
				a.followedCompanies.remove(id);
			}
		} else {
			String id = r.s("intregid");
			if (Store.find(Store.trademarks, "goodsid", id) == null) {
				return BackendServer.reply("1", "商标不存在");
			}
			if (follow) {
				a.followedBrands.add(id);
			} else {
				a.followedBrands.remove(id);
			}
		}
		return BackendServer.reply("0", follow ? "关注成功" : "已取消关注");
	}

	/** goodsid, userid, logintoken (optional) */
	static Object detail(Req r) {
		JsonObject t = Store.find(Store.trademarks, "goodsid", r.s("goodsid"));
		if (t == null) {
			return BackendServer.reply("3", "未找到该商标");
		}
		Account a = Store.auth(r);
		JsonObject d = new JsonObject();
		d.addProperty("goodsid", Store.str(t, "goodsid"));
		d.addProperty("name", Store.str(t, "name"));
		d.addProperty("state", Store.str(t, "state"));
		d.addProperty("sqr", companyName(t));
		d.addProperty("fwxx", Store.str(t, "fwxx"));
		addDates(d, Store.str(t, "sqrq"), Store.str(t, "notice"), !"1009".equals(Store.str(t, "state")));
		d.addProperty("delstate", a != null && a.followedBrands.contains(Store.str(t, "goodsid")) ? "1030" : "1031");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		rows.add(d);
		return table(rows, "");
	}

	/** The detail's dates and numbers, from the application date and the notice number. */
	static void addDates(JsonObject d, String sqrq, String notice, boolean registered) {
		LocalDate applied = LocalDate.parse(sqrq);
		d.addProperty("qz", "专用");
		d.addProperty("sqrq", sqrq);
		d.addProperty("gjzcrq", "");
		d.addProperty("hqzdrq", "");
		d.addProperty("csggh", notice);
		d.addProperty("csggrq", applied.plusMonths(9).toString());
		if (registered) {
			LocalDate reg = applied.plusMonths(12);
			d.addProperty("zcggh", String.valueOf(Store.toInt(notice, 0) + 24));
			d.addProperty("zcggrq", reg.toString());
			d.addProperty("zyqqx", reg + " 至 " + reg.plusYears(10).minusDays(1));
		} else {
			d.addProperty("zcggh", "");
			d.addProperty("zcggrq", "");
			d.addProperty("zyqqx", "");
		}
	}

	/** LoginToken, Uid, TrademarkID (the company), Category, State */
	static Object companyBrands(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		String id = r.s("TrademarkID", "trademarkID");
		if (Store.find(Store.companies, "trademarkID", id) == null) {
			return BackendServer.reply("1", "企业不存在");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : brandsOf(id)) {
			if (fits(t, r.s("Category", "category"), r.s("State", "state"))) {
				rows.add(brandRow(t));
			}
		}
		return table(rows, "没有符合条件的商标");
	}

	/** type "0": followed trademarks, filters catagory / state; type "1": followed companies */
	static Object myBrand(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if ("1".equals(r.s("type"))) {
			for (String id : a.followedCompanies) {
				rows.add(companyRow(Store.find(Store.companies, "trademarkID", id), a));
			}
			return table(rows, "暂无关注的企业");
		}
		for (String id : a.followedBrands) {
			JsonObject t = Store.find(Store.trademarks, "goodsid", id);
			if (fits(t, r.s("catagory", "category", "Category"), r.s("state", "State"))) {
				rows.add(brandRow(t));
			}
		}
		return table(rows, "暂无关注的商标");
	}
}
