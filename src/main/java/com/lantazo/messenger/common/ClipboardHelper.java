/*
 * Copies plain text to the system clipboard through the given Activity. Below Honeycomb it uses
 * the legacy text ClipboardManager; otherwise it sets a ClipData labelled "simple text".
 */
package com.lantazo.messenger.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

@TargetApi(11)
public class ClipboardHelper {
	private Activity activity;

	public ClipboardHelper(Activity ctx){
		this.activity = ctx;
	}
	public void putText(String text) {
		int sdk = Build.VERSION.SDK_INT;
		if(sdk < Build.VERSION_CODES.HONEYCOMB) {
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService
		                        (Context.CLIPBOARD_SERVICE);
		    clipboard.setText(text);
		} else {
		    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService
		                        (Context.CLIPBOARD_SERVICE);
		    // The label describes the clip to the user; only the text is pasted.
		    android.content.ClipData clip = android.content.ClipData.newPlainText("simple text",text);
		    clipboard.setPrimaryClip(clip);
		}
	}
}
