/*
 * Stand-in for the app's backend: the brand shop goods (/goods/list/{type}/{page}/{size},
 * /goods/like-name/{name}/{page}/{size}: int status 200 with msg and data), registration
 * packages (CommodityApi), coupons (PreferentialApi, each user gets the seeded templates on
 * first use), orders (OrderFromApi) and collected shop trademarks (BrandApi
 * GetBrandCollectionDetail, CollectionBrand, MyCollection; "1030" collected, "1031" not).
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Account;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ShopApi {

	static final int PACKAGE_PAGE_SIZE = 10;

	static void register(BackendServer.Routes r) {
		r.prefix("/goods/list", ShopApi::goodsList);
		r.prefix("/goods/like-name", ShopApi::goodsSearch);
		r.add("/api/CommodityApi/CommodityPost", ShopApi::packages);
		r.add("/api/PreferentialApi/PreferentialPost", ShopApi::coupons);
		r.add("/api/OrderFromApi/AddOrderFrom", ShopApi::addOrder);
		r.add("/api/OrderFromApi/GetOrderFrom", ShopApi::orders);
		r.add("/api/OrderFromApi/GetOrderFromDail", ShopApi::orderDetail);
		r.add("/api/BrandApi/GetBrandCollectionDetail", ShopApi::collectionDetail);
		r.add("/api/BrandApi/CollectionBrand", ShopApi::collect);
		r.add("/api/BrandApi/MyCollection", ShopApi::myCollection);
	}

	// ---- goods ----

	/** The path segments after the prefix: e.g. [type, page, size]. */
	static String[] segments(Req r, String prefix) {
		String p = r.path.replaceAll("/+", "/");
		p = p.substring(prefix.length());
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p.split("/");
	}

	static Object goodsPage(List<JsonObject> found, String[] seg) {
		int n = seg.length;
		int page = n >= 2 ? Store.toInt(seg[n - 2], 1) : 1;
		int size = n >= 1 ? Store.toInt(seg[n - 1], 20) : 20;
		JsonArray data = new JsonArray();
		for (JsonObject g : Store.page(found, page - 1, size)) {
			data.add(Store.pick(g, "goods_id", "mc", "valid_date", "bh", "sysp", "cat_id", "goods_img"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", 200);
		o.addProperty("msg", data.size() > 0 ? "ok" : "no data");
		o.add("data", data);
		return o;
	}

	/** type: a category 0..45 (0 = all), or "hot" / "best" / "new" */
	static Object goodsList(Req r) {
		String[] seg = segments(r, "/goods/list");
		String type = seg.length >= 3 ? seg[0] : "0";
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : Store.goods) {
			if (type.matches("\\d+") ? Store.any(type) || Store.str(g, "cat_id").equals(type)
					: Store.str(g, "tag").equals(type)) {
				found.add(g);
			}
		}
		return goodsPage(found, seg);
	}

	/** name (percent-encoded in the URL): goods whose name or number contains it */
	static Object goodsSearch(Req r) {
		String[] seg = segments(r, "/goods/like-name");
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < seg.length - 2; i++) {
			name.append(i > 0 ? "/" : "").append(seg[i]);
		}
		String q = name.toString().trim().toLowerCase();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject g : Store.goods) {
			if (!q.isEmpty() && (Store.str(g, "mc").toLowerCase().contains(q) || Store.str(g, "bh").contains(q))) {
				found.add(g);
			}
		}
		return goodsPage(found, seg);
	}

	// ---- registration packages ----

	/** page (1-based) */
	static Object packages(Req r) {
		int page = Store.toInt(r.s("page", "Page"), 1);
		JsonArray rows = new JsonArray();
		int i = (page - 1) * PACKAGE_PAGE_SIZE;
		for (JsonObject p : Store.page(Store.packages, page - 1, PACKAGE_PAGE_SIZE)) {
			JsonObject o = Store.pick(p, "Id", "Name", "Remark", "ImageUrl", "ImageCurl", "Price", "Code", "CreateTime");
			o.addProperty("rownumber", String.valueOf(++i));
			rows.add(o);
		}
		JsonObject o = BackendServer.reply("0", "");
		o.addProperty("total", Store.packages.size());
		o.add("Table", rows);
		return o;
	}

	// ---- coupons: Name, id, couponnumber, StartTime, EndTime, username, Denomination, state ("1" usable) ----

	static List<JsonObject> couponsOf(Account a) {
		if (a.coupons == null) {
			a.coupons = new ArrayList<JsonObject>();
			for (JsonObject t : Store.couponTemplates) {
				JsonObject c = Store.pick(t, "Name", "StartTime", "EndTime", "Denomination", "state");
				String id = Store.newId();
				c.addProperty("id", id);
				c.addProperty("couponnumber", "YH" + id);
				c.addProperty("username", a.userName);
				a.coupons.add(c);
			}
		}
		return a.coupons;
	}

	/** Uid, LoginToken, State "1" usable / "0" not */
	static Object coupons(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		String state = "0".equals(r.s("State", "state")) ? "0" : "1";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : couponsOf(a)) {
			if (Store.str(c, "state").equals(state)) {
				rows.add(c);
			}
		}
		return BrandApi.table(rows, "暂无优惠券");
	}

	// ---- orders ----

	/** Uid, Logintoken, Cid (package), Name, BrandName, Catagory, Aid (address), Pid (coupon or "0"), CouponNumber, Plan, Price, Num, Remark */
	static Object addOrder(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject pkg = Store.find(Store.packages, "Id", r.s("Cid"));
		if (pkg == null) {
			return BackendServer.reply("1", "商品不存在");
		}
		JsonObject addr = Store.find(a.addresses, "Id", r.s("Aid"));
		if (addr == null) {
			return BackendServer.reply("1", "请选择收货地址");
		}
		if (r.s("BrandName").trim().isEmpty()) {
			return BackendServer.reply("1", "请输入商标名称");
		}
		JsonObject coupon = null;
		if (!Store.any(r.s("Pid"))) {
			coupon = Store.find(couponsOf(a), "id", r.s("Pid"));
			if (coupon == null || !"1".equals(Store.str(coupon, "state"))) {
				return BackendServer.reply("1", "优惠券不可用");
			}
			coupon.addProperty("state", "0");
		}
		String price = r.s("Price").isEmpty() ? Store.str(pkg, "Price") : r.s("Price");
		JsonObject o = new JsonObject();
		o.addProperty("OrderId", "ZKB" + Store.newId());
		o.addProperty("BrandName", r.s("BrandName").trim());
		o.addProperty("Name", r.s("Name").isEmpty() ? Store.str(pkg, "Name") : r.s("Name"));
		o.addProperty("ImageUrl", Store.str(pkg, "ImageUrl"));
		o.addProperty("ImageCurl", Store.str(pkg, "ImageCurl"));
		o.addProperty("Price", price);
		o.addProperty("Plan", r.s("Plan").isEmpty() ? price : r.s("Plan"));
		o.addProperty("Num", r.s("Num").isEmpty() ? "0" : r.s("Num"));
		o.addProperty("Catagory", r.s("Catagory", "Category").isEmpty() ? "0" : r.s("Catagory", "Category"));
		o.addProperty("Denomination", coupon == null ? "" : Store.str(coupon, "Denomination"));
		o.addProperty("CouponNumber", coupon == null ? "0" : Store.str(coupon, "couponnumber"));
		o.addProperty("Remark", r.s("Remark"));
		o.addProperty("Person", Store.str(addr, "Person"));
		o.addProperty("Mobile", Store.str(addr, "Mobile"));
		o.addProperty("Phone", Store.str(addr, "Phone"));
		o.addProperty("City", Store.str(addr, "City"));
		o.addProperty("Address", Store.str(addr, "Province") + Store.str(addr, "City") + Store.str(addr, "Area")
				+ Store.str(addr, "Daddress"));
		o.addProperty("Code", Store.str(addr, "Zipcode"));
		o.addProperty("CreateTime", Store.now());
		a.orders.add(0, o);
		JsonObject reply = BackendServer.reply("0", "订单提交成功");
		reply.addProperty("OrderId", Store.str(o, "OrderId"));
		return reply;
	}

	/** userid, logintoken: the user's orders, newest first */
	static Object orders(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : a.orders) {
			rows.add(Store.pick(o, "OrderId", "BrandName", "Name", "ImageUrl", "Price", "Plan", "Num"));
		}
		return BrandApi.table(rows, "暂无订单");
	}

	/** userid, logintoken, orderid */
	static Object orderDetail(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject o = Store.find(a.orders, "OrderId", r.s("orderid"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (o != null) {
			rows.add(Store.pick(o, "OrderId", "BrandName", "Catagory", "Name", "Denomination", "Num", "Price", "Remark",
					"ImageCurl", "Address", "Person", "Mobile", "City", "Phone", "Code"));
		}
		return BrandApi.table(rows, "订单不存在");
	}

	// ---- collections of shop trademarks, keyed by the goods' registration number bh ----

	/** Uid, LoginToken (may be ""), BrandRegId = bh */
	static Object collectionDetail(Req r) {
		JsonObject g = Store.find(Store.goods, "bh", r.s("BrandRegId"));
		if (g == null) {
			return BackendServer.reply("3", "未找到该商标");
		}
		Account a = Store.auth(r);
		JsonObject d = new JsonObject();
		d.addProperty("goodsid", Store.str(g, "bh"));
		d.addProperty("name", Store.str(g, "mc"));
		d.addProperty("state", "1027");
		d.addProperty("sqr", Store.str(g, "sqr"));
		d.addProperty("fwxx", Store.str(g, "sysp"));
		String valid = Store.str(g, "valid_date");
		String applied = LocalDate.parse(valid).minusYears(11).plusDays(1).toString();
		String bh = Store.str(g, "bh");
		BrandApi.addDates(d, applied, "1" + bh.substring(bh.length() - 3), true);
		d.addProperty("delstate", a != null && a.collections.contains(bh) ? "1030" : "1031");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		rows.add(d);
		return BrandApi.table(rows, "");
	}

	/** logintoken, userid, intregid = bh, goodsid, url, state "1031" collect / "1030" un-collect */
	static Object collect(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		String bh = r.s("intregid");
		if (Store.find(Store.goods, "bh", bh) == null) {
			return BackendServer.reply("1", "商标不存在");
		}
		if ("1031".equals(r.s("state"))) {
			a.collections.add(bh);
			return BackendServer.reply("0", "收藏成功");
		}
		a.collections.remove(bh);
		return BackendServer.reply("0", "已取消收藏");
	}

	/** logintoken, userid */
	static Object myCollection(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String bh : a.collections) {
			JsonObject g = Store.find(Store.goods, "bh", bh);
			JsonObject o = new JsonObject();
			o.addProperty("goodsid", bh);
			o.addProperty("hao", bh);
			o.addProperty("name", Store.str(g, "mc"));
			o.addProperty("notice", "");
			o.addProperty("category", Store.str(g, "cat_id"));
			o.addProperty("type", "");
			o.addProperty("logo", Store.str(g, "goods_img"));
			o.addProperty("goodid", Store.str(g, "goods_id"));
			o.addProperty("endtime", Store.str(g, "valid_date"));
			rows.add(o);
		}
		return BrandApi.table(rows, "暂无收藏");
	}
}
