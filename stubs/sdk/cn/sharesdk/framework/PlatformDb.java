/*
 * Stand-in for ShareSDK's PlatformDb: the signed-in account of a Platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void removeAccount() {
		userId = null;
		userName = null;
	}
}
