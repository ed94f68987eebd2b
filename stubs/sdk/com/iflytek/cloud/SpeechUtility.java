/*
 * Stand-in for iFlytek's SpeechUtility: no speech service; createUtility only logs its parameters.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		Log.d("SpeechUtility", "createUtility " + params);
		return new SpeechUtility();
	}
}
