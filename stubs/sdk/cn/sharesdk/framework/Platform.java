/*
 * Stand-in for ShareSDK's Platform: no sign-in service. showUser signs in at once with a fixed
 * stand-in account ("standin-<name>") and answers onComplete(ACTION_USER_INFOR) on the main looper.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The account argument is ignored; ShareSDK would fetch that user's details, or the signed-in
	 * user's for null.
	 */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				db.userId = "standin-" + name;
				db.userName = "standin " + name;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.userId);
				res.put("nickname", db.userName);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.removeAccount();
	}
}
