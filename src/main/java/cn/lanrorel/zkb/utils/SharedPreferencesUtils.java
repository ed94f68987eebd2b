/*
 * Reads and writes values in the private "config" preferences file, including whole Serializable
 * objects stored as Base64 text. Every write uses commit, so it finishes before the method
 * returns.
 */
package cn.lanrorel.zkb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferencesUtils {

	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * 保存对象（需实现Serializable），序列化后以Base64存储；传null则清除
	 */
	public static void setObject(Context context, String key, Object object) {
		// Passing a null object removes the key, so getObject for that key then returns null.
		if (object == null) {
			getSp(context).edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			// Base64 turns the serialized bytes into text that a string preference can hold.
			String str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			getSp(context).edit().putString(key, str).commit();
		} catch (Exception e) {
			// If serialization fails, for example on a non-serializable object, nothing is written
			// and any earlier value under the key stays.
			e.printStackTrace();
		}
	}

	/**
	 * 读取setObject保存的对象，没有时返回null
	 */
	public static Object getObject(Context context, String key) {
		String str = getSp(context).getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(str, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			// Corrupt data, or a class whose serialized form no longer matches, also returns null,
			// the same as a missing key.
			return null;
		}
	}

}
