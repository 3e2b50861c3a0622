/*
 * Lets an activity forward its lifecycle, key, touch and page events to another object. Only the
 * key handler returns a boolean, and only the pause and key handlers also receive
 * StreamViewingParams.
 */
package app.gift;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lantazo.live.services.model.StreamViewingParams;

public interface LiveActivityListener {
    void activityOnConfigurationChanged(Configuration config);
    void activityOnDestroy();
    void activityOnResume();
    boolean activityOnkeyDown(int keyCode, KeyEvent event, StreamViewingParams streamViewingParams);
    void dispatchTouchEvent(MotionEvent event);
    void onPageScrollStateChanged(int state);
    void onPageSelected(int position);
    void activityOnpause(StreamViewingParams streamViewingParams);
    void exitChannelView();
    void unRegister();
}
