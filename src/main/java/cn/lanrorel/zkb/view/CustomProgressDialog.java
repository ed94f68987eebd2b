/*
 * Builds a title-less loading dialog in code: a white horizontal row with a spinner and the
 * message. Touching outside the dialog does not dismiss it.
 */
package cn.lanrorel.zkb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		// 16 dp in pixels, for example 48 at density 3. It sets the outer padding and the gap
		// between the spinner and the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView tv_msg = new TextView(context);
		tv_msg.setText(message);
		tv_msg.setTextColor(Color.DKGRAY);
		tv_msg.setTextSize(16);
		tv_msg.setPadding(padding, 0, 0, 0);
		layout.addView(tv_msg);

		setContentView(layout);
	}

}
