/*
 * Adds drag-and-drop of one handle view inside this layout. onInterceptTouchEvent claims a gesture
 * that starts on the handle, and onTouchEvent moves the handle by translation while the finger
 * moves. On release, onTouchEvent resets the handle and reports the first drop target under its
 * centre. Positions are compared in screen coordinates, so the handle and targets can sit at any
 * depth in the view tree.
 */
package com.lantazo.voicecall.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user drag a handle view (a descendant) across the screen. When it is let go over one of
 * the drop targets, the listener gets that target's index, in the order the targets were added,
 * and the handle springs back to where it started.
 */
public class RingDragView extends FrameLayout {

    public interface DropListener {
        void onDrop(int index, View view);
    }

    /**
     * Kept in the order added; that position is the index passed to onDrop and decides which
     * target wins when two overlap.
     */
    private final List<View> dropTargets = new ArrayList<>();
    private View dragHandle;
    private DropListener dropListener;
    private boolean allowVerticalDrag;
    private boolean dragging;
    private float downX, downY;

    public RingDragView(Context context) {
        super(context);
    }

    public RingDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragHandle(View handle) {
        this.dragHandle = handle;
    }

    public void setAllowVerticalDrag(boolean allow) {
        this.allowVerticalDrag = allow;
    }

    public void addDropTarget(View target) {
        if (target != null) {
            dropTargets.add(target);
        }
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    /**
     * Screen bounds of the view, including any translation applied to it.
     */
    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point and the handle's bounds are both raw screen coordinates, so they compare
        // directly.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragHandle != null && dragHandle.isShown()
                && screenRect(dragHandle).contains((int) ev.getRawX(), (int) ev.getRawY())) {
            dragging = true;
            downX = ev.getRawX();
            downY = ev.getRawY();
            // Returning true sends this gesture to onTouchEvent instead of the children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves by the distance from the down point: a finger 50 px right of where it went
                // down shifts the handle 50 px right.
                dragHandle.setTranslationX(ev.getRawX() - downX);
                if (allowVerticalDrag) {
                    dragHandle.setTranslationY(ev.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Taken before the translation is reset, so it holds where the handle was let go
                // rather than its resting place.
                Rect handleRect = screenRect(dragHandle);
                dragging = false;
                dragHandle.setTranslationX(0);
                dragHandle.setTranslationY(0);
                for (int i = 0; i < dropTargets.size(); i++) {
                    View target = dropTargets.get(i);
                    // Hidden targets are skipped; only the first visible target containing the
                    // handle's centre is reported, and with no listener the drop is ignored.
                    if (target.isShown() && screenRect(target).contains(handleRect.centerX(), handleRect.centerY())) {
                        if (dropListener != null) {
                            dropListener.onDrop(i, target);
                        }
                        break;
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragHandle.setTranslationX(0);
                dragHandle.setTranslationY(0);
                return true;
        }
        // Other actions during a drag, such as extra pointers, are consumed with no effect.
        return true;
    }
}
