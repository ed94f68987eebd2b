/*
 * Stand-in for ShareSDK's OnekeyShare: no share service. show(Context) opens a plain dialog with
 * the title set, and as message the text and the link (title URL, and the URL if it differs).
 * Image and site are taken but not shown.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {

	private String title;
	private String text;
	private String titleUrl;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		StringBuilder message = new StringBuilder();
		if (text != null) {
			message.append(text);
		}
		if (titleUrl != null) {
			message.append('\n').append(titleUrl);
		}
		if (url != null && !url.equals(titleUrl)) {
			message.append('\n').append(url);
		}
		// A plain dialog stands in for OnekeyShare's grid of share platforms, and nothing is sent.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
	}
}
