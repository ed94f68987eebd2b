/*
 * Stand-in for appkefu's chat screen: built in code, it only shows the title that
 * KFAPIs.startChat passed in. No messages are sent or received.
 */
package com.appkefu.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KFChatActivity extends Activity {

	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		title.setTextSize(18);
		layout.addView(title);
		setContentView(layout);
	}
}
