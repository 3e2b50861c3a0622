/*
 * Single-method callback that receives the view that was clicked.
 */
package com.lantazo.mediaplayer.callback;

import android.view.View;

public interface ViewClickListener {
	void onClick(View view);
}
