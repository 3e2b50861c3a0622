/*
 * Lets an activity forward its lifecycle, key, configuration, page-change and touch events to
 * another object, with one hook method per event.
 */
package com.lantazo.ringidvideos.callback;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ActivityCallback {

	void activityOnResume();

	void activityOnpause();

	void activityOnDestroy();

	void activityOnkeyDown(int keyCode, KeyEvent event);

	void activityOnConfigurationChanged(Configuration newConfig);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);

	void dispatchTouchEvent(MotionEvent ev);

}
