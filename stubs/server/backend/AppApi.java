/*
 * Stand-in for the app's backend: the update check (VersionApi/VersionPost against the seeded
 * latest version) and the APK file at the url it returns (/download/...), the home banners
 * (AdvertisementApi/GetAdvertisement), feedback (FeedBackApi/AddFeedBackPost) and the install
 * counter (SourceApi/SourcePost).
 */
package backend;

import backend.BackendServer.Raw;
import backend.BackendServer.Req;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class AppApi {

	static void register(BackendServer.Routes r) {
		r.add("/api/VersionApi/VersionPost", AppApi::version);
		r.prefix("/download", AppApi::download);
		r.add("/api/AdvertisementApi/GetAdvertisement", AppApi::ads);
		r.add("/api/FeedBackApi/AddFeedBackPost", AppApi::feedback);
		r.add("/api/SourceApi/SourcePost", AppApi::source);
	}

	/** Negative when version a is older than b ("2.2.0" < "2.3.0" < "2.10"). */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Store.toInt(i < x.length ? x[i] : "0", 0) - Store.toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** version (installed), system: "0" with version and url when older than the latest */
	static Object version(Req r) {
		String latest = Store.str(Store.version, "version");
		if (compare(r.s("version"), latest) < 0) {
			JsonObject o = BackendServer.reply("0", "发现新版本");
			o.addProperty("version", latest);
			o.addProperty("url", Store.str(Store.version, "url"));
			return o;
		}
		return BackendServer.reply("3", "已是最新版本");
	}

	/** A small file of bytes standing in for the APK. */
	static Object download(Req r) {
		int size = Store.toInt(Store.str(Store.version, "size"), 4096);
		byte[] text = "zhikubao apk stand-in\n".getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[size];
		for (int i = 0; i < size; i++) {
			body[i] = text[i % text.length];
		}
		return new Raw(200, "application/vnd.android.package-archive", body);
	}

	static Object ads(Req r) {
		JsonObject o = BackendServer.reply("0", "");
		o.add("Table", Store.array(Store.ads));
		return o;
	}

	/** uid ("0" logged out), content, contact */
	static Object feedback(Req r) {
		String content = r.s("content").trim();
		if (content.isEmpty()) {
			return BackendServer.reply("1", "反馈内容不能为空");
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", r.s("uid"));
		o.addProperty("content", content);
		o.addProperty("contact", r.s("contact"));
		o.addProperty("CreateTime", Store.now());
		Store.feedbacks.add(o);
		return BackendServer.reply("0", "提交成功，感谢您的反馈");
	}

	/** app, sys */
	static Object source(Req r) {
		Store.sourceCount++;
		return BackendServer.reply("0", "ok");
	}
}
