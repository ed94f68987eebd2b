/*
 * Stand-in for appkefu's KFAPIs: no chat service. Login state and nickname are kept in memory;
 * startChat opens the stand-in chat screen KFChatActivity with the title passed in.
 */
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appkefu.lib.ui.activity.KFChatActivity;

public class KFAPIs {

	private static final String TAG = "KFAPIs";

	private static boolean loggedIn;
	private static String nickname;

	public static void visitorLogin(Context context) {
		loggedIn = true;
		Log.d(TAG, "visitorLogin");
	}

	public static void setTagNickname(String name, Context context) {
		nickname = name;
		Log.d(TAG, "setTagNickname " + name);
	}

	public static void startChat(Context context, String workgroupName, String title,
			String firstMessage, boolean showHistory, int historyCount, String agentImageUrl,
			String userImageUrl, boolean showFAQ, boolean showGoods, KFCallBack callBack) {
		Log.d(TAG, "startChat " + workgroupName + " as " + nickname + ", logged in: " + loggedIn);
		// Only the title is passed on; workgroup, first message, history, images, FAQ, goods and
		// the callback are ignored.
		Intent intent = new Intent(context, KFChatActivity.class);
		intent.putExtra(KFChatActivity.EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	public static void Logout(Context context) {
		loggedIn = false;
		Log.d(TAG, "Logout");
	}

	public static void clearMessageRecords(String workgroupName, Context context) {
		Log.d(TAG, "clearMessageRecords " + workgroupName);
	}
}
