/*
 * Stand-in for xUtils 2's RequestParams: the content type and the body text (sent as UTF-8) of a
 * request.
 */
package com.lidroid.xutils.http;

public class RequestParams {

	String contentType;
	String body;

	public RequestParams() {
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setBodyEntity(String body) {
		// Takes a String here; xUtils' setBodyEntity takes an HttpEntity.
		this.body = body;
	}
}
