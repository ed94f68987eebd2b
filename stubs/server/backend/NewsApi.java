/*
 * Stand-in for the app's backend: industry news (ArchivesApi/ArchivesPost pages with the
 * featured items, text and picture articles; /Archives/Template?id= as plain HTML), comments
 * and replies (CommentApi), copyright and patent applications (CopyrightApi/AddCopyright,
 * PatentApi/AddPatent) and their intro pages /copyright.html and /patent.html.
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;
import backend.Store.Account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NewsApi {

	static final int PAGE_SIZE = 10;

	static void register(BackendServer.Routes r) {
		r.add("/api/ArchivesApi/ArchivesPost", NewsApi::archives);
		r.add("/Archives/Template", NewsApi::template);
		r.add("/api/CommentApi/CommentPost", NewsApi::comments);
		r.add("/api/CommentApi/AddCommentPost", NewsApi::addComment);
		r.add("/api/CommentApi/AddReplyPost", NewsApi::addReply);
		r.add("/api/CommentApi/GetCommentTotal", NewsApi::total);
		r.add("/api/CopyrightApi/AddCopyright", NewsApi::addCopyright);
		r.add("/api/PatentApi/AddPatent", NewsApi::addPatent);
		r.add("/copyright.html", NewsApi::copyrightPage);
		r.add("/patent.html", NewsApi::patentPage);
	}

	static List<JsonObject> commentsOf(String aid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : Store.comments) {
			if (Store.str(c, "Aid").equals(aid)) {
				l.add(c);
			}
		}
		return l;
	}

	/** Page (0-based): Table = the featured items, Table1 = this page of the list. */
	static Object archives(Req r) {
		int page = Store.toInt(r.s("Page", "page"), 0);
		JsonArray table = new JsonArray();
		JsonArray table1 = new JsonArray();
		for (JsonObject n : Store.news) {
			if (n.has("featured") && n.get("featured").getAsBoolean()) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", Store.str(n, "Id"));
				o.addProperty("attribute", Store.str(n, "Attribute"));
				o.addProperty("brief", Store.str(n, "Brief"));
				o.addProperty("number", String.valueOf(commentsOf(Store.str(n, "Id")).size()));
				o.addProperty("pubdate", Store.str(n, "pubdate"));
				o.addProperty("source", Store.str(n, "source"));
				o.addProperty("state", Store.str(n, "State"));
				o.addProperty("title", Store.str(n, "Title"));
				o.addProperty("writer", Store.str(n, "writer"));
				o.addProperty("zkb_img_r", Store.str(n, "ZkbImgR"));
				o.addProperty("zkb_img_s", Store.str(n, "zkb_img_s"));
				table.add(o);
			}
		}
		for (JsonObject n : Store.page(Store.news, page, PAGE_SIZE)) {
			String id = Store.str(n, "Id");
			JsonObject o = Store.pick(n, "Id", "Attribute", "Title", "State", "ZkbImgR", "Brief");
			o.addProperty("Number", String.valueOf(commentsOf(id).size()));
			JsonArray imgs = new JsonArray();
			if (n.has("images")) {
				int k = 0;
				for (JsonElement e : n.getAsJsonArray("images")) {
					JsonObject img = new JsonObject();
					img.addProperty("Id", id + "0" + (++k));
					img.addProperty("Img", e.getAsString());
					img.addProperty("Aid", id);
					img.addProperty("CreateTime", Store.str(n, "pubdate").replace('-', '/') + " 08:00:00");
					imgs.add(img);
				}
			}
			o.add("aImg", imgs);
			table1.add(o);
		}
		if (table1.size() == 0) {
			return BackendServer.reply("3", "没有更多数据");
		}
		JsonObject o = BackendServer.reply("0", "");
		o.add("Table", table);
		o.add("Table1", table1);
		return o;
	}

	/** id: the article as a plain HTML page */
	static Object template(Req r) {
		JsonObject n = Store.find(Store.news, "Id", r.s("id"));
		if (n == null) {
			return Raw.html(404, "<html><body><p>文章不存在</p></body></html>");
		}
		StringBuilder b = new StringBuilder();
		b.append("<html><head><meta charset=\"utf-8\"><title>").append(Store.str(n, "Title")).append("</title></head><body>");
		b.append("<h2>").append(Store.str(n, "Title")).append("</h2>");
		b.append("<p>").append(Store.str(n, "source")).append(" ").append(Store.str(n, "pubdate")).append("</p>");
		for (JsonElement e : n.getAsJsonArray("content")) {
			b.append("<p>").append(e.getAsString()).append("</p>");
		}
		if (n.has("images")) {
			for (JsonElement e : n.getAsJsonArray("images")) {
				b.append("<p><img src=\"").append(e.getAsString()).append("\" width=\"100%\"/></p>");
			}
		}
		b.append("</body></html>");
		return Raw.html(200, b.toString());
	}

	/** Aid: the article's comments, newest first, each with its replies (oldest first) */
	static Object comments(Req r) {
		String aid = r.s("Aid");
		if (Store.find(Store.news, "Id", aid) == null) {
			return BackendServer.reply("1", "文章不存在");
		}
		List<JsonObject> l = commentsOf(aid);
		JsonArray rows = new JsonArray();
		for (int i = l.size() - 1; i >= 0; i--) {
			JsonObject c = l.get(i);
			JsonObject o = Store.pick(c, "Icon", "Aid", "Content", "CreateTime", "Id", "Uid", "UserName");
			JsonArray replies = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("Reply")) {
				replies.add(Store.pick(e.getAsJsonObject(), "Content", "CreateTime", "Id", "Uid", "Username", "Buid", "Busername"));
			}
			o.add("Reply", replies);
			rows.add(o);
		}
		JsonObject o = BackendServer.reply("0", "");
		o.addProperty("state", "0");
		o.add("Table", rows);
		return o;
	}

	/** Aid, Uid, LoginToken, Content; the reply's "uid" is the new comment's id */
	static Object addComment(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		String aid = r.s("Aid");
		if (Store.find(Store.news, "Id", aid) == null) {
			return BackendServer.reply("1", "文章不存在");
		}
		String content = r.s("Content").trim();
		if (content.isEmpty()) {
			return BackendServer.reply("1", "评论内容不能为空");
		}
		JsonObject c = new JsonObject();
		c.addProperty("Id", Store.newId());
		c.addProperty("Aid", aid);
		c.addProperty("Uid", a.id);
		c.addProperty("UserName", a.userName);
		c.addProperty("Icon", a.image);
		c.addProperty("Content", content);
		c.addProperty("CreateTime", Store.now());
		c.add("Reply", new JsonArray());
		Store.comments.add(c);
		JsonObject o = BackendServer.reply("0", "发表成功");
		o.addProperty("uid", Store.str(c, "Id"));
		return o;
	}

	/** Uid, LoginToken, Cid (the comment), Aid, Content, and Buid/Busername when replying to a person in the thread */
	static Object addReply(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		JsonObject c = Store.find(Store.comments, "Id", r.s("Cid"));
		if (c == null) {
			return BackendServer.reply("1", "评论不存在");
		}
		String content = r.s("Content").trim();
		if (content.isEmpty()) {
			return BackendServer.reply("1", "回复内容不能为空");
		}
		String buid = r.s("Buid");
		String busername = r.s("Busername");
		if (Store.any(buid)) {
			buid = "0";
			busername = "";
		} else if (busername.isEmpty() && Store.account(buid) != null) {
			busername = Store.account(buid).userName;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Id", Store.newId());
		reply.addProperty("Uid", a.id);
		reply.addProperty("Username", a.userName);
		reply.addProperty("Content", content);
		reply.addProperty("CreateTime", Store.now());
		reply.addProperty("Buid", buid);
		reply.addProperty("Busername", busername);
		c.getAsJsonArray("Reply").add(reply);
		return BackendServer.reply("0", "回复成功");
	}

	/** Aid: {"Total": the number of comments} */
	static Object total(Req r) {
		JsonObject o = BackendServer.reply("0", "");
		o.addProperty("Total", String.valueOf(commentsOf(r.s("Aid")).size()));
		return o;
	}

	/** Uid, LoginToken, Ctype, Person, Mobile, QQ, Remark */
	static Object addCopyright(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		if (r.s("Person", "Persion").trim().isEmpty() || r.s("Mobile").trim().isEmpty()) {
			return BackendServer.reply("1", "请填写联系人和联系电话");
		}
		if (!inRange(r.s("Ctype"), 26)) {
			return BackendServer.reply("1", "作品类型有误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("Uid", a.id);
		o.addProperty("Ctype", r.s("Ctype"));
		o.addProperty("Person", r.s("Person", "Persion"));
		o.addProperty("Mobile", r.s("Mobile"));
		o.addProperty("QQ", r.s("QQ"));
		o.addProperty("Remark", r.s("Remark"));
		o.addProperty("CreateTime", Store.now());
		Store.copyrights.add(o);
		return BackendServer.reply("0", "申请成功，等待客服与您联系");
	}

	/** Uid, LoginToken, TypeId, FieldId, Persion (so spelled by the form), Mobile, Remark */
	static Object addPatent(Req r) {
		Account a = Store.auth(r);
		if (a == null) {
			return BackendServer.relogin();
		}
		if (r.s("Persion", "Person").trim().isEmpty() || r.s("Mobile").trim().isEmpty()) {
			return BackendServer.reply("1", "请填写联系人和联系电话");
		}
		if (!inRange(r.s("TypeId"), 3) || !inRange(r.s("FieldId"), 5)) {
			return BackendServer.reply("1", "申请类型或领域有误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("Uid", a.id);
		o.addProperty("TypeId", r.s("TypeId"));
		o.addProperty("FieldId", r.s("FieldId"));
		o.addProperty("Person", r.s("Persion", "Person"));
		o.addProperty("Mobile", r.s("Mobile"));
		o.addProperty("Remark", r.s("Remark"));
		o.addProperty("CreateTime", Store.now());
		Store.patents.add(o);
		return BackendServer.reply("0", "申请成功，等待客服与您联系");
	}

	/** A code from 1 to max, as the forms send the picked list entry. */
	static boolean inRange(String code, int max) {
		int n = Store.toInt(code, 0);
		return n >= 1 && n <= max;
	}

	static Object copyrightPage(Req r) {
		return Raw.html(200, "<html><head><meta charset=\"utf-8\"><title>版权登记</title></head><body>"
				+ "<h2>版权登记</h2>"
				+ "<p>作品著作权登记、计算机软件著作权登记，专业顾问全程代办。</p>"
				+ "<p>登记证书是权利归属的初步证明，可用于维权、交易和融资。</p>"
				+ "<p>办理流程：提交申请 → 顾问联系 → 准备材料 → 递交登记 → 领取证书。</p>"
				+ "</body></html>");
	}

	static Object patentPage(Req r) {
		return Raw.html(200, "<html><head><meta charset=\"utf-8\"><title>专利申请</title></head><body>"
				+ "<h2>专利申请</h2>"
				+ "<p>发明专利、实用新型专利、外观专利，专业代理人一对一服务。</p>"
				+ "<p>办理流程：提交需求 → 专利检索 → 撰写文件 → 递交申请 → 跟踪审查。</p>"
				+ "</body></html>");
	}
}
