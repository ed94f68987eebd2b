/*
 * Posts a JSON string through HttpURLConnection and reads the whole reply into memory as UTF-8
 * text.
 */
package cn.lanrorel.zkb.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步网络请求，需在子线程调用
 */
public class HttpUtils {

	/**
	 * 以json为请求体POST，返回响应内容，失败返回null
	 */
	public static String sendPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Connecting and each read give up after 10 seconds. The timeout surfaces as an
			// exception, so the method returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx code, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			// Every failure, including a null param or a timeout, is only logged, and the finally
			// block still disconnects.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
