/*
 * Parses a JSON string into an instance of the given class, using a new Gson for each call.
 */
package cn.lanrorel.zkb.utils;

import com.google.gson.Gson;

public class GsonUtils {

	/**
	 * json字符串转成对象
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(gsonString, cls);
	}

}
