/*
 * A SlowScrollRecylerView subclass that mirrors each touch it handles to a view supplied through
 * setBackGroundChildView, then scrolls as usual.
 */
package com.lantazo.ring.profile.ui.layoutsForProfile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.lantazo.widgets.SlowScrollRecylerView;

public class CustomRecycleviewForProfile extends SlowScrollRecylerView {

    private View backgroundChildView;

    public CustomRecycleviewForProfile(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    // Passes every touch on to the view behind the list as well.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // setBackGroundChildView must be called before the first touch; while the field is null
        // this throws NullPointerException.
        View v = backgroundChildView;
        v.dispatchTouchEvent(event);

        // The list still handles the event itself after mirroring it.
        return super.onTouchEvent(event);
    }

    public void setBackGroundChildView(View view) {
        backgroundChildView = view;
    }
}
