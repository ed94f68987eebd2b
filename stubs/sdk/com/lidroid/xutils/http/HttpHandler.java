/*
 * Stand-in for xUtils 2's HttpHandler: runs one request of HttpUtils through HttpURLConnection on
 * a background thread and posts the callbacks to the main looper. After cancel() no callback is
 * delivered and a running download stops.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	/** target is the file to download to, or null for a request whose result is the reply text. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, String target,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
	}

	public void cancel() {
		// Only silences the callbacks and stops the copy loop; xUtils also aborts the request and
		// calls onCancelled.
		cancelled = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (params != null && params.contentType != null) {
				conn.setRequestProperty("Content-Type", params.contentType);
			}
			if (method == HttpMethod.POST || (params != null && params.body != null)) {
				byte[] body = params != null && params.body != null
						? params.body.getBytes("UTF-8") : new byte[0];
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = conn.getResponseMessage();
				// xUtils' HttpException also carries the status code; here only the message holds
				// it.
				fail(new HttpException(reason != null ? reason : "HTTP " + code));
				return;
			}
			InputStream in = conn.getInputStream();
			final Object result;
			if (target == null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Text replies report no progress here; xUtils calls onLoading for them too.
				copy(in, bytes, -1);
				result = new String(bytes.toByteArray(), "UTF-8");
			} else {
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					copy(in, out, conn.getContentLengthLong());
				} finally {
					out.close();
				}
				result = file;
			}
			in.close();
			if (cancelled) {
				return;
			}
			post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// ResponseInfo is built from the result alone; xUtils' also carries the status
					// code and headers.
					callBack.onSuccess(new ResponseInfo<T>((T) result));
				}
			});
		} catch (Exception e) {
			fail(new HttpException(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Copies until the end or a cancel; with total >= 0 (a download) it reports the progress. */
	private void copy(InputStream in, OutputStream out, final long total) throws Exception {
		byte[] buffer = new byte[8192];
		long current = 0;
		int n;
		while (!cancelled && (n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (total >= 0) {
				final long now = current;
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, now, false);
					}
				});
			}
		}
	}

	private void fail(final HttpException error) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** Runs r on the main looper unless the request was cancelled by then. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	/** Percent-encodes the non-ASCII characters of url as UTF-8 and keeps everything else. */
	static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int start = i;
			while (i < url.length() && url.charAt(i) >= 0x80) {
				i++;
			}
			if (i > start) {
				for (byte b : url.substring(start, i).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append(url.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}
}
