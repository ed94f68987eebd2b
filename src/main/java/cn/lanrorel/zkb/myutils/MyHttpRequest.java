/*
 * Sends an asynchronous xUtils POST whose body is the given map written as a JSON object, and
 * passes success or failure on to a MyRequestCallBack. The HttpHandler that comes back lets the
 * caller keep track of the request.
 */
package cn.lanrorel.zkb.myutils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * 以json为请求体的POST请求
 */
public class MyHttpRequest {

	public static HttpHandler<String> sendPost(Map<String, Object> map, String url, final MyRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setContentType("application/json");
		// Each map entry becomes one member of a single JSON object; for example, a map of page to
		// 1 gives {"page":1}.
		params.setBodyEntity(new JSONObject(map).toString());
		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				callBack.onFailure(e, msg);
			}
		});
	}

	public static interface MyRequestCallBack {
		void onSuccess(ResponseInfo<String> responseInfo);

		void onFailure(HttpException e, String msg);
	}

}
