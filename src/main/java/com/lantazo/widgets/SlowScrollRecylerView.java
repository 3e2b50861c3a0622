/*
 * RecyclerView that multiplies the vertical fling velocity by a speed factor before the fling
 * starts, while horizontal velocity passes through unchanged.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SlowScrollRecylerView extends RecyclerView {
    private float speedFactor = 1.0f;

    public SlowScrollRecylerView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: velocityY 4000 with factor 0.5 flings at 2000, and the default 1.0 leaves it at
        // 4000.
        return super.fling(velocityX, (int) (velocityY * speedFactor));
    }

    public void setSpeed(float newSpeed) {
        speedFactor = newSpeed;
    }
}
