/*
 * Stand-in for xUtils 2's HttpUtils: send (reply text, UTF-8) and download (to a file) through
 * HttpURLConnection on a background thread, callbacks on the main looper (see HttpHandler). The
 * download always writes the whole file anew; autoResume and autoRename are not acted on.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, callBack));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target,
				callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		// A new thread for each request; xUtils runs requests on a bounded thread pool.
		new Thread(handler).start();
		return handler;
	}
}
