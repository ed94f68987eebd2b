/*
 * Small helpers: a map to JSON text, the app's version name, and regex checks on user input. Each
 * check requires the whole string to match and throws on null.
 */
package cn.lanrorel.zkb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.Map;

public class MyUtils {

	/**
	 * Map转成json字符串
	 */
	public static String getJsonStr(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * 获取当前版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty string stands in for a version name that could not be read.
			return "";
		}
	}

	/**
	 * 邮箱格式
	 */
	public static boolean isEmail(String str) {
		return str.matches("^[A-Za-z0-9_.\\-]+@[A-Za-z0-9_\\-]+(\\.[A-Za-z0-9_\\-]+)+$");
	}

	/**
	 * 纯数字
	 */
	public static boolean isNumber(String str) {
		return str.matches("^[0-9]+$");
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits, starting with 1 and then a digit from 3 to 9: 13812345678
		// passes, 12812345678 fails.
		return mobiles.matches("^1[3-9][0-9]{9}$");
	}

	/**
	 * 昵称只能由中英文、数字、“_”、“-”组成
	 */
	public static boolean isNameOK(String name) {
		return name.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]+$");
	}

	/**
	 * 密码不能包含特殊字符：只允许字母和数字
	 */
	public static boolean isPasswordOK(String password) {
		return password.matches("^[A-Za-z0-9]+$");
	}

}
