/*
 * Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure, for a
 * non-2xx reply (message: the reason phrase) or a failed connection (the cause).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
