/*
 * Draws a white border around a crop zone and dims everything outside it with the crop_exterior
 * color. The zone comes from PhotoSortZone for the view's current size and overlayType. It is
 * computed on the first draw and cached together with four dimming rectangles around it; onMeasure
 * and setOverlayType clear that cache so the next draw rebuilds it.
 */
package com.lantazo.ring.multitouch.photosortr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

/**
 * This class draws an overlay with a clear cutout (rectangle or circle)
 * for the crop area.
 */
public class CropOverlay extends View {

    /**
     * 1 selects the circular frame; any other value selects the rectangle.
     */
    private int overlayType = 0;
	private int borderThickness;
    private Paint borderPaint, exteriorPaint;
    private Rect cropRect;
    private Rect[] dimRects;


    public CropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    // Initialize the paints and set some initial values.
    private void initPaints() {
        Resources resources = getContext().getResources();
		borderThickness = Math.round(resources.getDimension(R.dimen.crop_border_thickness));

		borderPaint = new Paint();
        borderPaint.setColor(resources.getColor(android.R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        
        exteriorPaint = new Paint();
        exteriorPaint.setColor(resources.getColor(R.color.crop_exterior));
        exteriorPaint.setStyle(Paint.Style.FILL);
    }


    @Override
	@SuppressLint("ResourceAsColor")
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt only after the cache has been cleared, so the zone follows the latest size and
        // type.
        if(cropRect == null){
            ShareHelper.debugLog("CropOverlay", "onDraw crpW "+getWidth()+" crpH "+getHeight());
            cropRect = new PhotoSortZone(getWidth(), getHeight(), overlayType).getZoneRect();

            // The top band spans the full width above the zone, the left and right bands cover
            // only the zone's height, and the bottom band spans the full width below it, so the
            // four rectangles tile the area outside cropRect without overlapping.
            Rect t = new Rect();
            t.left = 0;
            t.top = 0;
            t.right = getWidth();
            t.bottom = cropRect.top;

            Rect l = new Rect();
            l.left = 0;
            l. top = t.bottom;
            l.right = cropRect.left;
            l.bottom = cropRect.bottom;

            Rect r = new Rect();
            r.left = cropRect.right;
            r.top = t.bottom;
            r.right = getWidth();
            r.bottom = cropRect.bottom;

            Rect b = new Rect();
            b.top = cropRect.bottom;
            b.left = 0;
            b.right = getWidth();
            b.bottom = getHeight();

            dimRects = new Rect[] {t, l, r, b};

        }

        if(overlayType == 1){
            // The radius comes from the zone's width alone, so a zone that is not square gives a
            // circle fitted to its width.
            int centerY = cropRect.top + (cropRect.bottom - cropRect.top)/2;
            int cropX = cropRect.left + (cropRect.right - cropRect.left)/2;
            int radius = (cropRect.right - cropRect.left)/2;

            canvas.drawCircle(cropX, centerY, radius, borderPaint);
            // A thick stroke around the circle dims everything outside it
            exteriorPaint.setStyle(Paint.Style.STROKE);
            exteriorPaint.setStrokeWidth(1000);
            // A 1000 px stroke centred on radius + 500 covers the band from radius out to radius +
            // 1000; for example, with radius 200 it dims the ring from 200 to 1200 px from the
            // centre.
            canvas.drawCircle(cropX, centerY, (radius+500), exteriorPaint);

        } else {
            canvas.drawRect(cropRect, borderPaint);
            // The style must be reset here because the circle branch leaves the shared paint in
            // STROKE mode.
            exteriorPaint.setStyle(Paint.Style.FILL);
            for (Rect dim : dimRects)
                canvas.drawRect(dim, exteriorPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clears the cached zone so the next draw rebuilds it for the new size.
        cropRect = null;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOverlayType(int type) {
        overlayType = type;
        cropRect = null;
        invalidate();
        ShareHelper.debugLog("CropOverlay", "setOverlayType "+type);
    }

    

}
