/*
 * Lets the user draw and erase freehand strokes over an image, keeping every stroke as a PaintPath
 * in a list and replaying the whole list onto an offscreen, display-sized bitmap on each redraw.
 * Touch events build the current stroke while drawing is enabled, and each stroke stores the pen
 * or eraser mode, color and width in force at touch-down. Undo and redo move the newest stroke
 * between the stroke list and a removed list, then recreate the offscreen canvas so the replay
 * starts from an empty bitmap. initDrawCanvas must run before the first onDraw, since the drawing
 * bitmap and canvas are created there.
 */
package com.lantazo.photolab.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantazo.messenger.customview.PaintPath;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class DrawableImageView extends ImageView {

    Bitmap drawingBitmap, baseBitmap, penCursor, eraserCursor;
    Paint canvasPaint;
    Canvas drawingCanvas;
    /**
     * Strokes in drawing order; because drawOnBitmap replays them in this order, an erase stroke
     * clears only what earlier strokes painted.
     */
    ArrayList<PaintPath> strokes = new ArrayList<>();
    /**
     * Undone strokes, with the last undone at the end; cleared on each touch-down, so redo cannot
     * bring strokes back after new drawing.
     */
    ArrayList<PaintPath> removedStrokes = new ArrayList<>();
    PaintPath currentStroke = new PaintPath();
    /**
     * Position of the cursor icon: the touch x, and the touch y minus 50 pixels.
     */
    float previewX = 0, previewY = 0;
    boolean erase;
    /**
     * pointerDown is set on every accepted touch event and cleared on lift; erasing follows erase
     * mode for the length of a gesture.
     */
    private boolean pointerDown = false, erasing = false, drawingEnabled = false;
    private Paint strokePaint;
    private int presentColor = Color.RED;
    int strokeWidth = 4;

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        strokePaint = new Paint();

        strokePaint.setColor(presentColor);
        strokePaint.setStrokeWidth(strokeWidth);

        penCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.warp_free);
        eraserCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_eraser);

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        if (erase) {
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

    }

    Context context;

    /**
     * Undo: moves the newest stroke onto the removed list, or shows a toast when there is none.
     * The canvas is recreated first, so the next onDraw replays only the remaining strokes onto a
     * blank bitmap.
     */
    public void clearPrevious() {
        initDrawCanvas(baseBitmap);
        if (strokes.size() - 1 >= 0) {
            removedStrokes.add(strokes.get(strokes.size() - 1));
            strokes.remove(strokes.size() - 1);
        } else Toast.makeText(context, context.getString(R.string.undo_nothing), Toast.LENGTH_SHORT).show();
        invalidate();
    }

    /**
     * Repaints every stored stroke through the one shared strokePaint, setting color, width and
     * transfer mode for each stroke so no setting carries over from the previous one. A stroke
     * with any transfer mode is drawn with CLEAR, which wipes pixels along its path to
     * transparent; other strokes paint in their own color.
     */
    public void drawOnBitmap() {
        for (int i = 0; i < strokes.size(); i++) {
            int color = strokes.get(i).getPaintColor();
            int size = strokes.get(i).getPaintStokeWidth();
            if (strokes.get(i).getPorterDuffXfermode() != null) {
                strokePaint.setColor(Color.TRANSPARENT);
                strokePaint.setMaskFilter(null);
                strokePaint.setStrokeWidth(size);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawingCanvas.drawPath(strokes.get(i), strokePaint);
            } else {
                strokePaint.setColor(color);
                strokePaint.setStrokeWidth(size);
                strokePaint.setXfermode(null);
                drawingCanvas.drawPath(strokes.get(i), strokePaint);
            }
        }
    }

    /**
     * Stores the base bitmap and creates a new, empty ARGB_8888 drawing bitmap sized to the
     * display rather than to the view. Undo and redo call this so the replay starts from nothing.
     */
    public void initDrawCanvas(Bitmap base) {

        baseBitmap = base;
        canvasPaint = new Paint(Paint.DITHER_FLAG);

        drawingBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = 1;

    }

    /**
     * Erase strokes count as edits too; undone strokes do not, since they are no longer in the
     * list.
     */
    public boolean isEditing() {
        return strokes.size() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All strokes are replayed on every draw, so the cost of a frame grows with the number of
        // strokes.
        if (strokes.size() >= 0) {
            drawOnBitmap();
        }
        canvas.drawBitmap(drawingBitmap, 0, 0, canvasPaint);
        // The cursor icon is drawn only when strokes exist. During a gesture the eraser icon is
        // shown in place of the pen icon.
        if (strokes.size() > 0) {

            if (erasing)
                canvas.drawBitmap(eraserCursor, previewX, previewY, null);
            else if (pointerDown)
                canvas.drawBitmap(penCursor, previewX, previewY, null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // While drawing is disabled the event is refused and passes on to other handlers.
        if (!drawingEnabled) return false;
        pointerDown = true;
        if (erase)
            erasing = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each touch-down starts a new stroke that captures the current width and mode, so
                // later setter calls leave strokes already added unchanged.
                currentStroke = new PaintPath();
                removedStrokes.clear();
                currentStroke.setPaintStokeWidth(strokeWidth);
                if (erase) {
                    currentStroke.reset();
                    currentStroke.setPaintStokeWidth(strokeWidth);
                    currentStroke.setPorterDuff(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    currentStroke.setPaintColor(presentColor);
                    currentStroke.setPorterDuff(null);
                }
                // The stroke is added before it has any points, so each move that extends
                // currentStroke shows on the next replay.
                strokes.add(currentStroke);
                currentStroke.moveTo(x, y);
                invalidate();
                previewX = event.getX();
                previewY = event.getY() - 50;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                currentStroke.lineTo(x, y);
                invalidate();
                previewX = event.getX();
                previewY = event.getY() - 50;
                break;
            case MotionEvent.ACTION_UP: {
                invalidate();
                pointerDown = false;
                erasing = false;
                break;
            }
            // Other actions return false and leave pointerDown and erasing as they were set above.
            default:
                return false;
        }
        return true;
    }

    public void setDrawingState(boolean drawingState) {
        drawingEnabled = drawingState;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setPresentColor(int color) {
        this.presentColor = color;
    }

    public void setStokeWidth(int width) {
        this.strokeWidth = width;
    }

    /**
     * Redo: moves the most recently undone stroke back to the end of the stroke list, or shows a
     * toast when nothing has been undone; the canvas is recreated as in clearPrevious.
     */
    public void showPrevious() {
        initDrawCanvas(baseBitmap);
        if (removedStrokes.size() - 1 >= 0) {
            strokes.add(removedStrokes.get(removedStrokes.size() - 1));
            removedStrokes.remove(removedStrokes.size() - 1);
        } else Toast.makeText(context, context.getString(R.string.redo_nothing), Toast.LENGTH_SHORT).show();
        invalidate();
    }
}
