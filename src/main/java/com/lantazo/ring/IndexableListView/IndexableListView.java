/*
 * A ListView that hosts a FastScrollOverlay and passes it drawing, touch, size and adapter events.
 * The overlay exists only while fast scroll is enabled through setFastScrollEnabled, and each hook
 * checks it for null. A fling seen by a gesture detector that is created lazily shows the overlay.
 * While the overlay is showing or fading, touches inside its bounds are taken from child views.
 */
package com.lantazo.ring.IndexableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
    /**
     * Flag to whether enable fast scroll feature on ListView or not.
     */
    private boolean fastScrollEnabled;
    /**
     * Created by setFastScrollEnabled(true) and set back to null when fast scroll is disabled.
     */
    private FastScrollOverlay overlay;
    private GestureDetector gestureDetector = null;

    public IndexableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        // The overlay is drawn after the list so that it appears on top of the list content.
        super.draw(canvas);
        if (overlay != null) {
            overlay.draw(canvas);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFastScrollEnabled() {
        // Reports this class's own flag and not the platform fast scroller, because
        // setFastScrollEnabled never calls the superclass.
        return fastScrollEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (overlay != null && (overlay.getState() == FastScrollOverlay.STATE_SHOWING || overlay.getState() == FastScrollOverlay.STATE_FADING)) {
            if (overlay.contains(ev.getX(), ev.getY())) {
                // Returning true sends the rest of the gesture to onTouchEvent, where the overlay
                // gets the first chance to handle it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(overlay != null) {
            overlay.onSizeChanged(w, h, paddingTop, oldh);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlay != null) {
            // When the overlay consumes an event, the list does not scroll and the gesture
            // detector never sees that event.
            if (overlay.onTouchEvent(event)) {
                return true;
            }
        }
        
        if(gestureDetector==null) {
	        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
	            @Override
	            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            	if(overlay!=null) {
		                overlay.show();
	            	}
	                return super.onFling(e1, e2, velocityX, velocityY);
	            }
	        });
        }
        
        // The detector's return value is ignored; it only watches for flings, and the list still
        // handles every event that reaches this point.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (enabled) {
            if (overlay == null) {
                overlay = new FastScrollOverlay(getContext(), this);
            }
        } else {
            if (overlay != null) {
                overlay.hide();
                overlay = null;
            }
        }
    }

    /**
     * Last top padding passed to setPadding; used to position the overlay.
     */
    private int paddingTop;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The superclass padding is applied only when top exceeds 75, but the top value is
        // recorded either way and later passed to the overlay on size changes.
        if(top > 75) super.setPadding(left, top, right, bottom);
        paddingTop = top;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter is passed only to an overlay that already exists, so the order of
        // setFastScrollEnabled(true) and setAdapter decides whether this path delivers it.
        if (overlay != null) {
            overlay.setAdapter(adapter);
        }
    }
}
