/*
 * Stand-in for xUtils 2's ResponseInfo: carries the result of a request (the reply text, or the
 * downloaded File).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
