/*
 * A custom view that shows one photo entity under a crop zone and lets touch gestures move, scale
 * and rotate it. setPath replaces the entity list with a single BitmapEntity. loadImages sizes
 * that entity against a new PhotoSortZone once the overlay type, the measured size and exactly one
 * entity are all present, so setOverlayType, setPath and onMeasure may arrive in any order. Touch
 * events go to MultiTouchController, which calls back to find, select and reposition the entity,
 * and the view redraws after each change.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class PhotoSortrView extends View implements  MultiTouchController.MultiTouchCallback<PhotoSortItem> {

    private ArrayList<PhotoSortItem> multiTouchEntities = new ArrayList<>();
    private PhotoSortZone zoneRectangle;
    /**
     * Calls back into this view through the MultiTouchCallback methods below.
     */
    private MultiTouchController<PhotoSortItem>
            multiTouchController = new MultiTouchController<>(this);
    /**
     * Last touch state reported by the controller, used only to draw touch points.
     */
    private MultiTouchController.TouchState
            touchState = new MultiTouchController.TouchState();

    private boolean drawTouchPoints = false;
    /**
     * Gesture mode cycled by the trackball. Bit 2 picks separate X/Y scaling over uniform scaling,
     * and bit 1 allows rotation; the start value 1 means uniform scale with rotation.
     */
    private int overlayMode = 1;

    /**
     * Paint used to draw the touch points
     */
    private Paint paint = new Paint();

    private String path;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private int overlayType = 0;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        initPaint(context);
    }

    /**
     * Returns null when no path has been set, in which case submitImage sends the whole image.
     */
    public PhotoSortItem getMultiTouchEntity() {
        return multiTouchEntities.size() == 0 ? null : multiTouchEntities.get(0);
    }

    public String getPath() {
        return path;
    }

    public PhotoSortZone getZoneRectangle() {
        return zoneRectangle;
    }

    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            // draw touch points
            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] pressures = touchState.getPressures();
            // At most two points are drawn. The circle radius grows with pressure; for example,
            // pressure 0.5 gives a radius of 90 pixels.
            int numPoints = Math.min(touchState.getNumTouchPoints(), 2);

            for (int i = 0; i < numPoints; i++) {
                canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
                        paint);
            }
            if (numPoints == 2) {
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], paint);
            }
        }
    }

    private void initPaint(Context context) {
        Resources res = context.getResources();
        paint.setColor(0xFFFFFF00);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        setBackgroundColor(res.getColor(R.color.dark_gray));

    }

    public void loadImages(Context context) {
        int imageCount = multiTouchEntities.size();
        ShareHelper.debugLog("PhotoSortrView", "loadImages mImages.size() " + imageCount);
        // Each call that meets these conditions builds a fresh zone from the current size and
        // reloads the entity. getZoneRectangle therefore stays null until the first time all
        // conditions hold.
        if (overlayType > 0 && viewWidth > 0 && viewHeight > 0 && imageCount == 1) {
            zoneRectangle = new PhotoSortZone(viewWidth, viewHeight, overlayType);
            multiTouchEntities.get(0).load(context, viewWidth, viewHeight, zoneRectangle);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = multiTouchEntities.size();
        for (int i = 0; i < n; i++) {
            PhotoSortItem pe = multiTouchEntities.get(i);
            pe.draw(canvas);
        }
        if (drawTouchPoints) {
            drawTouchPoints(canvas);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Resources resources = getResources();
        // Width is the smaller side in portrait and the larger in landscape. For example, 1080 and
        // 1920 in portrait give width 1080 and height 1920, whichever spec carried which value.
        viewWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) : Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        viewHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) : Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        ShareHelper.debugLog("PhotoSortrView", "onMeasure w " + viewWidth + " h " + viewHeight);
        loadImages(getContext());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    public void setOverlayType(int overlayType) {
        this.overlayType = overlayType;
        loadImages(getContext());
    }

    public void setPath(String path, Context context) {
        this.path = path;
        if (multiTouchEntities != null) {
            multiTouchEntities.clear();
        }
        Resources res = context.getResources();
        multiTouchEntities.add(new BitmapEntity(context, path, res));
    }

    public void trackballClicked() {
        // Cycles 1, 2, 0, 1: uniform scale with rotation, then separate X/Y scale, then uniform
        // scale without rotation.
        overlayMode = (overlayMode + 1) % 3;
        invalidate();
    }

    public void unloadImages() {
        int n = multiTouchEntities.size();
        for (int i = 0; i < n; i++) {
            multiTouchEntities.get(i).unload();
        }
    }


    // ////////////////////// MultiTouchCallback //////////////////////////

    @Override
    public PhotoSortItem getDraggableObjectAtPoint(MultiTouchController.TouchState touchPoint) {
        float x = touchPoint.getX(), y = touchPoint.getY();
        int n = multiTouchEntities.size();
        // Search in reverse order so we check front objects first
        for (int i = n - 1; i >= 0; i--) {
            PhotoSortItem pe = (BitmapEntity) multiTouchEntities.get(i);
            if (pe.containsPoint(x, y)) {
                return pe;
            }
        }
        return null;
    }

    @Override
    public void getPositionAndScale(PhotoSortItem entity, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(entity.getCenterX(), entity.getCenterY(),
                (overlayMode & 2) == 0, (entity.getScaleX() + entity.getScaleY()) / 2,
                (overlayMode & 2) != 0, entity.getScaleX(), entity.getScaleY(),
                (overlayMode & 1) != 0, entity.getAngle());
    }

    @Override
    public void selectObject(PhotoSortItem entity, MultiTouchController.TouchState touchPoint) {
        touchState.set(touchPoint);
        if (entity != null) {
            // Moving the entity to the end puts it last in drawing order and first in the reverse
            // hit search, so it appears and responds in front.
            multiTouchEntities.remove(entity);
            multiTouchEntities.add(entity);
        }
        invalidate();
    }

    @Override
    public boolean setPositionAndScale(PhotoSortItem entity, MultiTouchController.PositionAndScale newObjPosAndScale, MultiTouchController.TouchState touchPoint) {
        touchState.set(touchPoint);
        // The entity's return value is passed back so the controller knows whether the new
        // position was accepted.
        boolean ok = entity.setPos(newObjPosAndScale);
        invalidate();
        return ok;
    }

}
