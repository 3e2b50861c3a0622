/*
 * A vertical or horizontal LinearLayout, placed inside a RelativeLayout, that routes touches to
 * its children itself. It records where a gesture starts, and on release it checks whether the
 * finger stayed put. Each event is copied, shifted by the negated top margin and handed to every
 * child. A drag, or a point outside the hit rect, sends the children a cancel instead.
 */
package com.lantazo.ring.profile.ui.layoutsForProfile;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantazo.ring.ShareHelper;

public class CustomLinearLayoutForProfile extends LinearLayout {

    private static String tag = CustomLinearLayoutForProfile.class.getSimpleName();
    /**
     * Start point of the current gesture, written on ACTION_DOWN and read on ACTION_UP.
     */
    float startX = 0;
    float startY = 0;

    public CustomLinearLayoutForProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // A touch that moved no more than 25 pixels on either axis counts as a tap.
    private boolean isTap(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        ShareHelper.debugLog(tag, "differenceX " + differenceX + " differenceY " + differenceY);

        // For example, moving 30 px in X and 10 px in Y gives false, so it is not a tap.
        return !(differenceX > 25 || differenceY > 25);
    }

    // Forwards the event to the children, shifted by the negative top margin;
    // outside the hit rect or after a drag, the children get a cancel instead.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getHitRect(rect);

        // Stays true for moves and other actions, so only a drag that has ended can block
        // delivery.
        boolean didNotMove = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();
                didNotMove = isTap(startX, endX, startY, endY);
                ShareHelper.debugLog(tag, "didNotMove " + didNotMove);
                break;

            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                didNotMove = true;
                break;
        }

        if (rect.contains((int) event.getX(), (int) event.getY()) && didNotMove) {

            // The cast needs RelativeLayout.LayoutParams, so a different parent throws
            // ClassCastException. A top margin of -40 shifts events down by 40.
            int topMargin = -((RelativeLayout.LayoutParams) this.getLayoutParams()).topMargin;
            // The copy leaves the caller's event unchanged and is recycled once every child has
            // seen it.
            MotionEvent eventToDistribute = MotionEvent.obtain(event);
            eventToDistribute.offsetLocation(0, topMargin);
            for (int iChild = 0; iChild < this.getChildCount(); iChild++) {
                this.getChildAt(iChild).dispatchTouchEvent(eventToDistribute);
            }
            eventToDistribute.recycle();
            // Returning true consumes the event.
            return true;
        }else {

            int topMargin = -((RelativeLayout.LayoutParams) this.getLayoutParams()).topMargin;
            MotionEvent eventToDistribute = MotionEvent.obtain(event);
            eventToDistribute.offsetLocation(0, topMargin);
            eventToDistribute.setAction(MotionEvent.ACTION_CANCEL);
            for (int iChild = 0; iChild < this.getChildCount(); iChild++) {
                this.getChildAt(iChild).dispatchTouchEvent(eventToDistribute);
            }
            eventToDistribute.recycle();
            // Returning false reports the event as not consumed, even though the children got a
            // cancel.
            return false;
        }
    }

}
