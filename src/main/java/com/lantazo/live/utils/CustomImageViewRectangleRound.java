/*
 * Image view that clips its drawing to a rounded rectangle covering its full bounds. The corner
 * radius comes from one static field shared by every instance.
 */
package com.lantazo.live.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lantazo.ring.ShareHelper;

public class CustomImageViewRectangleRound extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Because this field is static, changing it affects all instances on their next draw.
     */
    public static float cornerRadius = 18.0f;

    public CustomImageViewRectangleRound(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The path is rebuilt on each draw from the current size, so it follows layout
            // changes.
            Path clipPath = new Path();
            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        } catch (UnsupportedOperationException unsupportedOperationException) {
            ShareHelper.errorLog("CustomImageViewRectangleRound", " UnsupportedOperationException " + unsupportedOperationException.toString());
        }


    }
}
