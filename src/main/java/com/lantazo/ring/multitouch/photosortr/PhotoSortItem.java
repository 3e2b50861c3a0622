/*
 * Holds the shared state of a movable, scalable item: its center, scale, angle and the on-screen
 * rectangle it covers, while subclasses supply drawing, loading and unloading. A controller update
 * enters through setPos(PositionAndScale), which picks uniform or per-axis scale from flags and
 * forwards to the protected setPos. That method clamps the scale, builds the rectangle around the
 * center, shifts it against the zone bounds and stores the result. containsPoint hit-tests against
 * that stored rectangle, so it reflects only the last setPos call.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class PhotoSortItem implements Serializable {
    /**
     * Bit flags; bit value 2 enables separate x and y scale, and both constructors set 1, so
     * scaling starts uniform.
     */
    protected int flags;

    protected PhotoSortZone zone;

    protected boolean visible = true;

    // region position, width, height.
    // Mapped Center point for Zone

    protected float cX;

    public float getCenterX() {
        return cX;
    }

    // Mapped Center point for Zone
    protected float cY;

    public float getCenterY() {
        return cY;
    }

    protected float sX;

    public float getScaleX() {
        return sX;
    }

    protected float sY;

    public float getScaleY() {
        return sY;
    }

    protected float angle;

    public float getAngle() {
        return angle;
    }

    protected int width;

    protected int height;

    /**
     * Bounding rectangle in screen coordinates after zone adjustment, written only by setPos and
     * read by containsPoint and the getters.
     */
    protected float imageStartX;

    public float IMAGE_START_X() {
        return imageStartX;
    }

    protected float imageStartY;

    public float IMAGE_START_Y() {
        return imageStartY;
    }

    protected float imageEndX;

    public float IMAGE_END_X() {
        return imageEndX;
    }

    protected float imageEndY;

    public float IMAGE_END_Y() {
        return imageEndY;
    }// endregion

    /**
     * Scale limits checked in setPos; only scaleX is compared, and when it is out of range both
     * axes take the limit.
     */
    protected float minScale;

    protected float maxScale;

    // a canvas operation.
    public abstract void draw(Canvas canvas);

    public PhotoSortItem() {
        new Paint();
        flags = 1;
    }

    public PhotoSortItem(Resources res) {
        new Paint();
        flags = 1;
    }

    // Clamps the scale, places the item around the given center and keeps it inside the zone;
    // returns false if the item had to be shifted back into the zone.
    protected boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        // With minScale 0.5, scaleX 0.2 and scaleY 0.8, both become 0.5; an in-range scaleX leaves
        // scaleY as given.
        if (scaleX < minScale) scaleX = scaleY = minScale;
        else if (scaleX > maxScale) scaleX = scaleY = maxScale;
        float halfWidth = (float) width * scaleX / 2.0f;
        float halfHeight = (float) height * scaleY / 2.0f;

        float width_left = (centerX - halfWidth);
        float height_top = (centerY - halfHeight);
        float width_right = (centerX + halfWidth);
        float height_bottom = (centerY + halfHeight);

        imageStartX = width_left;
        imageStartY = height_top;
        imageEndX = width_right;
        imageEndY = height_bottom;

        boolean retval = true;

        // Each axis is shifted, not resized, so an edge that would leave a gap inside the zone is
        // moved onto the zone edge. For zone X 0..100, width 200, scale 1 and centerX 120, left is
        // 20 > 0, so start becomes 0, end 200 and cX 100. The left/top check wins over
        // right/bottom.
        if (zone != null) {
            if (width_left > zone.RECTANGLE_START_X()) {
                imageStartX = zone.RECTANGLE_START_X();
                imageEndX = width_right + (zone.RECTANGLE_START_X() - width_left);
                retval = false;
            } else if (width_right < zone.RECTANGLE_END_X()) {
                imageEndX = zone.RECTANGLE_END_X();
                imageStartX = width_left - (width_right - zone.RECTANGLE_END_X());
                retval = false;
            } else {
                imageStartX = width_left;
                imageEndX = width_right;
            }

            cX = (imageStartX + imageEndX) / 2.0f;

            if (height_top > zone.RECTANGLE_START_Y()) {
                imageStartY = zone.RECTANGLE_START_Y();
                imageEndY = height_bottom + (zone.RECTANGLE_START_Y() - height_top);
                retval = false;
            } else if (height_bottom < zone.RECTANGLE_END_Y()) {
                imageEndY = zone.RECTANGLE_END_Y();
                imageStartY = height_top - (height_bottom - zone.RECTANGLE_END_Y());
                retval = false;
            } else {
                imageStartY = height_top;
                imageEndY = height_bottom;
            }
        }

        // Recomputed here so cX is also set when zone is null; the center follows any shift made
        // above.
        cX = (imageStartX + imageEndX) / 2.0f;
        cY = (imageStartY + imageEndY) / 2.0f;

        sX = scaleX;
        sY = scaleY;
        this.angle = angle;
        return retval;
    }

    /**
     * Entry point for controller updates; returns false when the item was pushed against a zone
     * edge.
     */
    public boolean setPos(MultiTouchController.PositionAndScale newPos) {
        // bit 2 of flags selects separate x/y scaling
        float scaleX = (flags & 2) != 0 ? newPos.getScaleX() : newPos.getScale();
        float scaleY = (flags & 2) != 0 ? newPos.getScaleY() : newPos.getScale();
        return setPos(newPos.getXOff(), newPos.getYOff(), scaleX, scaleY, newPos.getAngle());
    }

    protected void getMetrics(Resources res) {
    }

    public abstract void load(Context context, float cmrX, float cmrY, PhotoSortZone zone);

    public abstract void unload();

    public boolean containsPoint(float touchX, float touchY) {
        // Inclusive bounds on the stored, already shifted rectangle; the rotation angle is not
        // taken into account.
        return touchX >= imageStartX && touchX <= imageEndX && touchY >= imageStartY && touchY <= imageEndY;
    }
}
