/*
 * Link movement method for TextViews that does not open a link when the touch was held for at
 * least the system long-press timeout. ACTION_DOWN stores the time in downTime and ACTION_UP
 * compares against it. Every other event, and each short tap, goes to LinkMovementMethod
 * unchanged.
 */
package com.lantazo.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LongPressLinkMovementMethod extends LinkMovementMethod {
	long downTime;
	/**
	 * Read once per instance, in milliseconds; if it is 500, a 600 ms hold is swallowed on
	 * release.
	 */
	long longPressTimeout = ViewConfiguration.getLongPressTimeout();
	/**
	 * Widgets that take this shared instance also share downTime.
	 */
	private static LongPressLinkMovementMethod instance = new LongPressLinkMovementMethod();

	public static MovementMethod getInstance() {
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
		}
		if (action == MotionEvent.ACTION_UP) {
			// The release of a long press is consumed so that links are not opened
			if (System.currentTimeMillis() - downTime >= longPressTimeout) {
				return true;
			} else {
				return super.onTouchEvent(widget, buffer, event);
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
