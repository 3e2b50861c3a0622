/*
 * Builds a fixed rectangle centred in a screen of the given size, which PhotoSortItem.setPos uses
 * as the area its image edges are held against. In portrait the rectangle is square; otherwise its
 * height comes from 200 dp scaled by 0.97.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.content.res.Configuration;
import android.graphics.Rect;

import com.lantazo.utils.AppUtils;

public class PhotoSortZone {
    private Rect zoneRect;

    public int RECTANGLE_START_X() {
        return zoneRect.left;
    }

    public int RECTANGLE_START_Y() {
        return zoneRect.top;
    }

    public int RECTANGLE_END_X() {
        return zoneRect.right;
    }

    public int RECTANGLE_END_Y() {
        return zoneRect.bottom;
    }

    public Rect getZoneRect() {
        return zoneRect;
    }

    public PhotoSortZone(int width, int height, int orientation) {
        zoneRect = new Rect();

        // E.g. width 1000 gives 1000 * 0.97 - 10 = 960.
        float zoneWidth = ((float) (width * 0.97)) - 10.0f;
        float zoneHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? zoneWidth : (float) ((double) (AppUtils.dpToPx(200)) * 0.97);

        // Centring example: portrait, 1000 by 1600 gives left 20, top 320, right 980 and bottom
        // 1280.
        zoneRect.left = Math.round((float) (width / 2.0f) - (float) (zoneWidth / 2.0f));
        zoneRect.top = Math.round((float) (height / 2.0f) - (float) (zoneHeight / 2.0f));
        zoneRect.right = zoneRect.left + Math.round(zoneWidth);
        zoneRect.bottom = zoneRect.top + Math.round(zoneHeight);
    }
}
