package com.lantazo.ring.multitouch.photosortr;

import android.view.MotionEvent;

/**
 * Turns touch events into drag, pinch-scale and two-finger rotation of one object supplied by a
 * MultiTouchCallback. One finger moves the grabbed object; two fingers also scale it by the change
 * of their distance (uniformly, or per axis when the object asks for x/y scaling) and turn it by
 * the change of the angle between them, when the object allows rotation.
 */
public class MultiTouchController<T> {

    /**
     * The host view: finds the object under a touch and reads and writes its position and scale.
     */
    public interface MultiTouchCallback<T> {
        T getDraggableObjectAtPoint(TouchState touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, TouchState touchPoint);

        void selectObject(T obj, TouchState touchPoint);
    }

    private static final float MIN_SPAN = 10f;
    private static final int MAX_TOUCH_POINTS = 20;

    private final MultiTouchCallback<T> callback;
    private final TouchState current = new TouchState();
    private final TouchState start = new TouchState();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    private T selected;

    public MultiTouchController(MultiTouchCallback<T> callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        current.fill(event, action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selected = callback.getDraggableObjectAtPoint(current);
                callback.selectObject(selected, current);
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    // The lifted finger still appears in this event; anchor on the ones that stay.
                    current.removePointer(event.getActionIndex());
                }
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selected != null) {
                    callback.selectObject(null, current);
                }
                selected = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** Remembers the fingers and the object's placement at the start of a gesture step. */
    private void anchor() {
        start.set(current);
        if (selected != null) {
            callback.getPositionAndScale(selected, startPos);
        }
    }

    private void move() {
        float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY, angle = startPos.angle;
        float xOff = startPos.xOff + (current.getX() - start.getX());
        float yOff = startPos.yOff + (current.getY() - start.getY());
        if (current.isMultiTouch() && start.isMultiTouch()) {
            float startSpan = Math.max(MIN_SPAN, start.getSpan());
            float span = Math.max(MIN_SPAN, current.getSpan());
            float ratio = span / startSpan;
            if (startPos.updateScale) {
                scale = startPos.scale * ratio;
            }
            if (startPos.updateScaleXY) {
                float startSpanX = Math.max(MIN_SPAN, start.getSpanX());
                float startSpanY = Math.max(MIN_SPAN, start.getSpanY());
                scaleX = startPos.scaleX * Math.max(MIN_SPAN, current.getSpanX()) / startSpanX;
                scaleY = startPos.scaleY * Math.max(MIN_SPAN, current.getSpanY()) / startSpanY;
            } else if (startPos.updateScale) {
                scaleX = startPos.scaleX * ratio;
                scaleY = startPos.scaleY * ratio;
            }
            if (startPos.updateAngle) {
                angle = startPos.angle + (current.getAngle() - start.getAngle());
            }
        }
        newPos.set(xOff, yOff, startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        if (!callback.setPositionAndScale(selected, newPos, current)) {
            // The object refused (e.g. it would uncover its zone): continue from where it stayed.
            anchor();
        }
    }

    /**
     * Where the object sits (its centre), how far it is scaled and turned, and which of these a
     * gesture may change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale == 0f ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0f ? 1f : scaleX;
            this.scaleY = scaleY == 0f ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * The fingers on the screen: their positions and pressures, and whether any is down.
     */
    public static class TouchState {
        private int numPoints;
        private final float[] xs = new float[MAX_TOUCH_POINTS];
        private final float[] ys = new float[MAX_TOUCH_POINTS];
        private final float[] pressures = new float[MAX_TOUCH_POINTS];
        private boolean down;

        public TouchState() {
        }

        void fill(MotionEvent event, boolean isDown) {
            numPoints = Math.min(event.getPointerCount(), MAX_TOUCH_POINTS);
            for (int i = 0; i < numPoints; i++) {
                xs[i] = event.getX(i);
                ys[i] = event.getY(i);
                pressures[i] = event.getPressure(i);
            }
            down = isDown;
        }

        void removePointer(int index) {
            if (index < 0 || index >= numPoints) {
                return;
            }
            for (int i = index; i < numPoints - 1; i++) {
                xs[i] = xs[i + 1];
                ys[i] = ys[i + 1];
                pressures[i] = pressures[i + 1];
            }
            numPoints--;
        }

        public void set(TouchState other) {
            numPoints = other.numPoints;
            System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public boolean isMultiTouch() {
            return numPoints >= 2;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        /** The first finger, or the midpoint of the first two. */
        public float getX() {
            return numPoints >= 2 ? (xs[0] + xs[1]) / 2f : xs[0];
        }

        public float getY() {
            return numPoints >= 2 ? (ys[0] + ys[1]) / 2f : ys[0];
        }

        float getSpanX() {
            return numPoints >= 2 ? Math.abs(xs[1] - xs[0]) : 0f;
        }

        float getSpanY() {
            return numPoints >= 2 ? Math.abs(ys[1] - ys[0]) : 0f;
        }

        float getSpan() {
            float dx = getSpanX(), dy = getSpanY();
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /** Angle in radians of the line from the first finger to the second. */
        float getAngle() {
            return numPoints >= 2 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0f;
        }
    }
}
