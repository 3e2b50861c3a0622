/*
 * Draws one image file as a movable, scalable item inside the crop view. The drawable is built
 * from the path whenever it is missing, and its bounds come from the inherited image edges. load
 * fits the item to a crop zone the first time, and again whenever it gets a zone object different
 * from its last one. Otherwise it restores the stored centre and scales. unload drops the
 * drawable, and the next draw rebuilds it from imagePath.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapEntity extends PhotoSortItem {

    public String imagePath;

    /**
     * Transient, so it is left out of Java serialization; draw and load recreate it from
     * imagePath.
     */
    private transient Drawable drawable;
    Context context;

    public BitmapEntity(Context context, String path, Resources res) {
        super(res);
        this.context = context;
        this.imagePath = path;
        // A true value makes the next load fit and centre the image instead of restoring a saved
        // position.
        visible = true;
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.save();

        // Needed after unload has cleared the drawable, so drawing never dereferences null.
        if (drawable == null) {
            drawable = new BitmapDrawable(context.getResources(), imagePath);
        }
        drawable.setBounds((int) imageStartX, (int) imageStartY, (int) imageEndX, (int) imageEndY);

        drawable.draw(canvas);

        canvas.restore();
    }

    @Override
    public void load(Context context, float viewWidth, float viewHeight, PhotoSortZone lastRect) {
        Resources res = context.getResources();
        getMetrics(res);
        float px = viewWidth / 2;
        float py = viewHeight / 2;

        if (zone != null && lastRect != zone) {
            visible = true;
        }
        zone = lastRect;
        drawable = new BitmapDrawable(res, imagePath);
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        float scale = 1.0f;
        float rX = width * 1f;
        float rY = height * 1f;
        if (visible) {
            // Scale up so the image covers the whole crop zone
            float scaleX = zone.getZoneRect().width() / rX;
            float scaleY = zone.getZoneRect().height() / rY;
            // The larger ratio is used. For example, a 600x400 zone over a 300x800 image gives
            // scaleX 2 and scaleY 0.5, so the scale is 2 and the image becomes 600x1600. If both
            // ratios are at most 1, the scale stays 1.
            if (scaleX > 1 || scaleY > 1) {
                scale = scaleX < scaleY ? scaleY : scaleX;
            }
            minScale = scale;
            rX = scale;
            rY = scale;
            // Cleared so that later loads against the same zone keep the user's centre and scales.
            visible = false;
        } else {
            px = cX;
            py = cY;
            rX = sX;
            rY = sY;
        }
        // In the restore branch minScale keeps its value from the last fit, so maxScale stays
        // twice that fit.
        maxScale = minScale * 2;
        setPos(px, py, rX, rY, angle);

    }

    @Override
    public void unload() {
        drawable = null;
    }
}
