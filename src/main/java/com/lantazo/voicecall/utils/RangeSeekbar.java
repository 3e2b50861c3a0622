package com.lantazo.voicecall.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.lantazo.ring.CropImageStyleable;
import com.lantazo.ring.ShareHelper;

/**
 * A custom SeekBar which selects a range over a set of text marks drawn above the seek bar.
 */
@TargetApi(value = 8)
public class RangeSeekbar extends View {

    /**
     * Callback which notify user when cursors' value changed
     */
    public interface CursorChangeListener {
        void onLeftCursorChanged(int index, String text);

        /**
         * inc carries the value set through setGainNeeded.
         */
        void onRightCursorChanged(int index, String text, boolean inc);
    }

    /**
     * A move of zero pixels counts as RIGHT.
     */
    private enum Direction {
        LEFT, RIGHT
    }

    /**
     * To draw texts above seekbar.
     */
    private Paint paint;

    /**
     * Passed to the listener when the right cursor changes
     */
    private boolean gainNeeded = true;
    /**
     * Drawable state of cursor when pressed
     */
    private int[] pressedCursorState = {android.R.attr.state_pressed,
            android.R.attr.state_enabled};
    /**
     * Drawable state of cursor when is normal
     */
    private int[] normalCursorState = {-android.R.attr.state_pressed,
            android.R.attr.state_enabled};
    /**
     * Where left cursor points, default at 0
     */
    private float leftIndex = 0f;
    /**
     * Where right cursor points, default at maximum length of text array
     */
    private float rightIndex = 1f;
    /**
     * For scrolling seekbar indirectly.
     */
    private int leftSelection = 0;
    /**
     * For scrolling seekbar indirectly
     */
    private int rightSelection = 1;
    /**
     * Drawable of left cursor
     */
    private Drawable leftCursorDrawable;
    /**
     * Drawable of right cursor
     */
    private Drawable rightCursorDrawable;
    /**
     * Color of text mark in normal state
     */
    private int textMarkColorNormal;
    /**
     * Color of selected text mark
     */
    private int textMarkColorSelected;
    /**
     * Color of seekbar in normal state
     */
    private int seekbarColorNormal;
    /**
     * Color of seekbar when is selected
     */
    private int seekbarColorSelected;
    /**
     * Height of seekbar line, default is 10
     */
    private int seekbarHeight;
    /**
     * Size of text mark
     */
    private int textMarkSize;
    /**
     * Text to display on top of seekbar
     */
    private CharSequence[] textMarks;
    /**
     * Width of every text mark
     */
    private float[] textMarkWidths;
    /**
     * Id of pointer in touch mode
     */
    private int activePointerId = -1;
    /**
     * Padding of the view
     */
    private Rect padding;
    /**
     * Bounds of left cursor
     */
    private Rect leftCursorBounds;
    /**
     * Bounds of right cursor
     */
    private Rect rightCursorBounds;
    /**
     * Maximum x position can go of right cursor. This could be changeable according to the widget's
     * size.
     */
    private int maxDragX;
    /**
     * Height between text mark and seek bar
     */
    private int spaceBetween;
    /**
     * Bounds before drawing seek bar line
     */
    private RectF seekbarBounds;
    /**
     * Bounds of the selected part of seek bar
     */
    private RectF selectionBounds;
    /**
     * Callback when cursors new selection
     */
    private CursorChangeListener cursorChangeListener;
    /**
     * Boundaries of the place where text includes
     */
    private Rect[] textMarkBounds;
    /**
     * Index of the pressed text mark, -1 for none
     */
    private int pressedCursor = -1;
    /**
     * Last x position of the dragging pointer
     */
    private int lastTouchX;
    /**
     * Distance between two neighbouring text marks on the seekbar
     */
    private int stepWidth;
    /**
     * Scroller for right cursor
     */
    private Scroller rightScroller;
    /**
     * Scroller for left cursor
     */
    private Scroller leftScroller;
    /**
     * Animation time to desired place
     */
    private int animationDuration;
    private boolean dragging;
    private boolean scrolling;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Init attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray a = context.obtainStyledAttributes(attrs,
                CropImageStyleable.RangeSeekbar);

        // Attributes are read by position in CropImageStyleable.RangeSeekbar. The defaults are 100
        // ms for animation, 10 px for bar height and 15 px for text size and spacing.
        animationDuration = a.getInteger(0, 100);

        leftCursorDrawable = a.getDrawable(1);

        rightCursorDrawable = a.getDrawable(3);

        textMarkColorNormal = a.getColor(8, 0xFF000000);

        textMarkColorSelected = a.getColor(9, 0xFFF24F73);

        seekbarColorNormal = a.getColor(4, 0xFFDAD7D7);

        seekbarColorSelected = a.getColor(5, 0xFFF24F73);


        seekbarHeight = (int) a.getDimension(6, 10);

        textMarkSize = (int) a.getDimension(10, 15);

        spaceBetween = (int) a
                .getDimension(7, 15);

        textMarks = a.getTextArray(2);

        // With marks present, the right cursor starts on the last one; for 5 marks, rightIndex is
        // 4.
        if (textMarks != null && textMarks.length > 0) {
            leftIndex = 0;
            rightIndex = textMarks.length - 1;
            rightSelection = (int) rightIndex;
        }

        // The TypedArray must be recycled after reading.
        a.recycle();
    }

    private void handleTouchDown(MotionEvent ev) {
        try {
            // The pointer index comes from the action bits, so an ACTION_POINTER_DOWN reads the
            // finger that just touched, not the first one.
            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int x = (int) ev.getX(pointerIndex);
            final int y = (int) ev.getY(pointerIndex);
            // Only the right cursor can be dragged. A second finger on it during a drag is
            // ignored.
            if (rightCursorBounds.contains(x, y)) {
                if (dragging) {
                    return;
                }
                lastTouchX = x;
                rightCursorDrawable.setState(pressedCursorState);
                activePointerId = ev.getPointerId(pointerIndex);
                dragging = true;

                invalidate();
            } else {
                //Check if touched on an area contains top of seekbar
                int top = textMarkBounds[0].top;
                int bottom = textMarkBounds[0].bottom;
                if (y >= top && y <= bottom) {
                    // Picks the mark nearest to x. With seekbar left 20 and stepWidth 100, x = 230
                    // gives index 2 remain 10, so mark 2; x = 290 gives remain 70, so mark 3. An
                    // exact midpoint leaves pressedCursor as it was.
                    int index = (int) ((x - seekbarBounds.left) / stepWidth);
                    int remain = (int) ((x - seekbarBounds.left) % stepWidth);
                    if (remain < stepWidth / 2) {
                        pressedCursor = index;
                    } else if (remain > stepWidth / 2) {
                        pressedCursor = index + 1;
                    }
                    // Tapping the mark under either cursor does nothing.
                    if (pressedCursor == leftIndex || pressedCursor == rightIndex) {
                        pressedCursor = -1;
                        return;
                    }
                    // Touches left of the seekbar give a negative index. Touches before the first
                    // draw find no bounds. Both throw, and the catch below drops the event.
                    if (!textMarkBounds[pressedCursor].contains(x, y)) {
                        pressedCursor = -1;
                    }
                } else {
                    pressedCursor = -1;
                }
            }
        } catch (Exception e) {
            // Any exception during touch handling is logged, and the event is otherwise ignored.
            ShareHelper.errorLog("RangeSeekbar", "handleTouchDown " + e.toString());
        }
    }

    private void handleTouchMove(MotionEvent ev) {
        try {
            // A press on a text mark is dropped once the finger leaves that mark's bounds.
            if (pressedCursor != -1) {
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int x = (int) ev.getX(pointerIndex);
                final int y = (int) ev.getY(pointerIndex);
                if (!textMarkBounds[pressedCursor].contains(x, y)) {
                    pressedCursor = -1;
                }
            }


            if (!dragging || activePointerId == -1) {
                return;
            }

            // Find the index of the active pointer and fetch its position
            final int pointerIndex = ev.findPointerIndex(activePointerId);
            final float x = ev.getX(pointerIndex);

            float dis = x - lastTouchX;

            // lastTouchX takes the raw position before any clamping, so the next move is measured
            // from where the finger actually is.
            lastTouchX = (int) x;

            Direction direction;

            if (dis < 0) {
                direction = Direction.LEFT;
            } else {
                direction = Direction.RIGHT;
            }

            int lastIndex = textMarks.length - 1;

            // The right cursor cannot move further right from the last mark.
            if (direction == Direction.RIGHT && rightIndex == lastIndex) {
                return;
            }

            //Check if right cursor is out of bounds.
            if (rightCursorBounds.right + dis > maxDragX) {
                // Clamp the move to maxDragX: with maxDragX 500, a right edge of 490 and dis 30,
                // dis becomes 10.
                dis = maxDragX - rightCursorBounds.right;
            }

            lastIndex = textMarks.length - 1;

            if (direction == Direction.RIGHT && rightIndex == lastIndex) {
                return;
            }

            // The right cursor would cross the left one. If the left cursor can step back, it is
            // animated one mark left and the listener is told. Otherwise dis is cut so the right
            // cursor stops at the left cursor's right edge.
            if (rightCursorBounds.left + dis < leftCursorBounds.right) {
                if (!scrolling
                        && leftIndex != 0
                        && !leftScroller.computeScrollOffset()) {
                    if (leftIndex >= 1) {
                        leftSelection = (int) (leftIndex - 1);
                        if (!leftScroller.computeScrollOffset()) {
                            int startX = (int) (leftIndex * stepWidth);
                            leftScroller.startScroll(startX, 0, leftSelection
                                            * stepWidth - startX, 0,
                                    animationDuration);
                            notifyCursorChanged(true, leftSelection);
                        }
                    }
                } else {
                    dis = leftCursorBounds.right - rightCursorBounds.left;
                }
            }

            if (dis == 0) {
                return;
            }

            // Pixels become a fractional index, so the cursor follows the finger between marks.
            // With stepWidth 100 and dis 25, rightIndex grows by 0.25. Snapping to a whole mark
            // happens on touch up.
            float index = dis / stepWidth;
            rightIndex += index;
            invalidate();
        } catch (Exception e) {
            ShareHelper.errorLog("RangeSeekbar", "handleTouchMove " + e.toString());
        }
    }

    private void handleTouchUp(MotionEvent ev) {
        try {

            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            // Only the pointer that grabbed the right cursor can end the drag.
            if (pointerId == activePointerId) {

                if (!dragging) {
                    return;
                }

                // Move to nearest index
                int fI = (int) Math.floor(rightIndex);
                int cI = (int) Math.ceil(rightIndex);
                float remain = rightIndex - fI;
                if (remain != 0 || fI != rightSelection) {
                    if (remain > 0.5f) {
                        rightSelection = cI;
                    } else {
                        rightSelection = fI;
                    }
                    // While a snap animation is still running, no new one starts and the listener
                    // is not called.
                    if (!rightScroller.computeScrollOffset()) {
                        int startX = (int) (rightIndex * stepWidth);
                        rightScroller.startScroll(startX, 0, rightSelection
                                        * stepWidth - startX, 0,
                                animationDuration);
                        notifyCursorChanged(false, rightSelection);
                    }

                }

                lastTouchX = 0;
                rightCursorDrawable.setState(normalCursorState);
                activePointerId = -1;
                dragging = false;

                invalidate();
            } else {

                // A tap on a text mark by a pointer other than the dragging one moves the right
                // cursor straight to that mark.
                final int pointerId2 = ev.findPointerIndex(pointerId);

                final int x2 = (int) ev.getX(pointerId2);
                final int y2 = (int) ev.getY(pointerId2);

                if (pressedCursor != -1
                        && textMarkBounds[pressedCursor]
                        .contains(x2, y2)) {
                    //Check the nearer cursor
                    float dis1 = Math.abs(leftIndex - pressedCursor);
                    float dis2 = Math.abs(rightIndex - pressedCursor);
                    int index = dis1 < dis2 ? -1 : (dis1 == dis2 ? 0 : 1);

                    if (!rightScroller.computeScrollOffset()) {
                        rightSelection = pressedCursor;
                        int startX = (int) (rightIndex * stepWidth);
                        rightScroller.startScroll(startX, 0, rightSelection
                                        * stepWidth - startX, 0,
                                animationDuration);
                        notifyCursorChanged(false, rightSelection);
                        invalidate();
                    }
                }

            }
        } catch (Exception e) {
            ShareHelper.errorLog("RangeSeekbar", "handleTouchUp " + e.toString());
        }
    }

    /**
     * Init paint
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textMarkSize);
    }

    /**
     * Measure all width of elements prepare to draw.
     */
    private void measureTextMarks() {
        if (textMarks != null) {
            if (textMarks.length > 0) {
                final int size = textMarks.length;

                for (int i = 0; i < size; i++) {
                    // These widths are used by onDraw to center each mark. The array must have the
                    // same length as textMarks.
                    textMarkWidths[i] = paint.measureText(textMarks[i]
                            .toString());
                }
            }
        }

    }

    /**
     * Notify listener when value of cursors changes
     */
    private void notifyCursorChanged(boolean left, int index) {
        if (cursorChangeListener == null) {
            return;
        }
        if (left) {
            // The index must lie within textMarks.
            cursorChangeListener.onLeftCursorChanged(index, textMarks[index]
                    .toString());
        } else {
            cursorChangeListener.onRightCursorChanged(index,
                    textMarks[index].toString(), gainNeeded);
        }
    }

    /**
     * Compute cursor scroll
     */
    @Override
    public void computeScroll() {
        // The framework calls this while drawing. The scroller's x is turned back into a
        // fractional index, and invalidate keeps the animation running until the scroller
        // finishes. Both scrollers are read here.
        if (leftScroller.computeScrollOffset()) {
            float x = leftScroller.getCurrX();
            leftIndex = x / stepWidth;
            invalidate();
        }
        if (rightScroller.computeScrollOffset()) {
            float x = rightScroller.getCurrX();
            rightIndex = x / stepWidth;
            invalidate();
        }
    }

    /**
     * Get current left position
     */
    public int getLeftCursorIndex() {
        return (int) leftIndex;
    }

    /**
     * Get current right position
     */
    public int getRightCursorIndex() {
        // The value is truncated, so during a drag at 2.9 this returns 2.
        return (int) rightIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int length = textMarks.length;
        // Draw textmark
        paint.setTextSize(textMarkSize);
        for (int i = 0; i < length; i++) {
            // A mark is highlighted when it lies between the cursors, inclusive. With a fractional
            // rightIndex of 2.5 during a drag, marks 0 to 2 are highlighted.
            if (i > leftIndex && i < rightIndex || (i == leftIndex)
                    || (i == rightIndex)) {
                paint.setColor(textMarkColorSelected);
            } else {
                paint.setColor(textMarkColorNormal);
            }
            String str = textMarks[i].toString();
            float textWidth = textMarkWidths[i];
            float x;
            // The last mark is right-aligned with the outer edge of the right cursor, so it stays
            // inside the view. Other marks are centered on their step.
            if (i == length - 1) {

                x = seekbarBounds.right
                        + (rightCursorDrawable.getIntrinsicWidth() / 2)
                        - textWidth;
            } else {
                x = seekbarBounds.left + (stepWidth * i) - textWidth / 2;
            }

            canvas.drawText(str, x, padding.top + textMarkSize, paint);

            // Bounds are computed on the first draw and then cached. They span from the text down
            // to the bottom of the seekbar and serve as touch targets. setTextMarks clears the
            // cache.
            if (textMarkBounds[i] == null) {
                Rect bounds = new Rect();

                bounds.top = padding.top;
                bounds.bottom = bounds.top + textMarkSize + spaceBetween
                        + seekbarHeight;
                bounds.left = (int) x;
                bounds.right = (int) (bounds.left + textWidth);

                textMarkBounds[i] = bounds;
            }
        }
        // Draw seek bar and its selection
        float rx = seekbarHeight / 2f;
        selectionBounds.left = seekbarBounds.left + stepWidth * leftIndex;
        selectionBounds.right = seekbarBounds.left + stepWidth * rightIndex;
        // When the full range is selected, the whole rounded bar is drawn in the selected color.
        // Otherwise the normal bar is drawn first and a square-cornered selection is drawn over
        // it.
        if ((leftIndex == 0 && rightIndex == (length - 1))) {
            //Full selection
            paint.setColor(seekbarColorSelected);
            canvas.drawRoundRect(seekbarBounds, rx, rx, paint);
        } else {
            paint.setColor(seekbarColorNormal);
            canvas.drawRoundRect(seekbarBounds, rx, rx, paint);

            paint.setColor(seekbarColorSelected);
            canvas.drawRect(selectionBounds, paint);
        }

        // Draw left cursor and update its bounds
        int mWidth = leftCursorDrawable.getIntrinsicWidth();
        int mHeight = leftCursorDrawable.getIntrinsicHeight();

        // Each cursor is centered on its end of the selection. The bounds kept here are what touch
        // handling tests against.
        int mX = (int) (selectionBounds.left - mWidth / 2f);
        int mY = (int) (seekbarBounds.top + seekbarHeight / 2 - mHeight / 2);
        leftCursorBounds.left = mX;
        leftCursorBounds.top = mY;
        leftCursorBounds.right = mX + mWidth;
        leftCursorBounds.bottom = mY + mHeight;
        leftCursorDrawable.setBounds(leftCursorBounds);
        leftCursorDrawable.draw(canvas);

        // Draw right cursor and update its bounds
        mWidth = rightCursorDrawable.getIntrinsicWidth();
        mHeight = rightCursorDrawable.getIntrinsicHeight();

        mX = (int) (selectionBounds.right - mWidth / 2f);
        mY = (int) (selectionBounds.top + seekbarHeight / 2 - mHeight / 2);
        rightCursorBounds.left = mX;
        rightCursorBounds.top = mY;
        rightCursorBounds.right = mX + mWidth;
        rightCursorBounds.bottom = mY + mHeight;
        rightCursorDrawable.setBounds(rightCursorBounds);
        rightCursorDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minHeight = Math.max(leftCursorDrawable.getIntrinsicHeight(),
                rightCursorDrawable.getIntrinsicHeight());

        minHeight = Math.max(seekbarHeight, minHeight);
        int top = padding.top;
        int bottom = padding.bottom;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Measure seekbar bounds
        seekbarBounds.left = padding.left
                + (leftCursorDrawable.getIntrinsicWidth() / 2);
        seekbarBounds.right = widthSize - padding.right
                - rightCursorDrawable.getIntrinsicWidth() / 2;
        int smallHight = padding.top + textMarkSize + spaceBetween;
        seekbarBounds.top = smallHight;
        seekbarBounds.bottom = seekbarBounds.top + seekbarHeight;

        selectionBounds.top = seekbarBounds.top;
        selectionBounds.bottom = seekbarBounds.bottom;
        float l = seekbarBounds.right - seekbarBounds.left;
        // Needs at least two text marks, since the divisor is the mark count minus one. The cast
        // applies to l before dividing: l = 403.7 with 5 marks gives 403 / 4 = 100.
        stepWidth = (int) l / (textMarks.length - 1);

        // The furthest the right cursor's right edge may go is its edge when centered on the
        // seekbar's end.
        maxDragX = (int) (seekbarBounds.right + rightCursorDrawable
                .getIntrinsicWidth() / 2);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handle touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Prevent view parent interrupt and perform its own scroll
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        final int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_POINTER_DOWN: {
                handleTouchDown(event);
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                handleTouchDown(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                handleTouchMove(event);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                handleTouchUp(event);
                break;
            }

            case MotionEvent.ACTION_UP: {
                handleTouchUp(event);
                // Cleared only after handleTouchUp has used it to decide on a tap.
                pressedCursor = -1;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                handleTouchUp(event);
                pressedCursor = -1;
                break;
            }

        }
        // The super call's return value decides whether later events in this gesture are
        // delivered.
        return super.onTouchEvent(event);
    }

    public void setGainNeeded(boolean gainNeeded) {
        this.gainNeeded = gainNeeded;
    }

    /**
     * Set background for left cursor from drawable
     */
    public void setLeftCursorBackground(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException(
                    "Do you want to make left cursor invisible?");
        }
        leftCursorDrawable = drawable;
        // The cursor width changes the seekbar inset, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * Set left cursor to a specific position
     */
    public void setLeftSelection(int position) {
        // The left cursor accepts 0 to length minus 2, which leaves at least one mark for the
        // right cursor.
        if (position >= (textMarks.length - 1) || position < 0) {
            throw new IllegalArgumentException(
                    "Index should from 0 to size of text array minus 2!");
        }
        // Check if height and width have been measured
        if (stepWidth == 0) {
            // Before measuring there is no step width to animate over, so the index is set
            // directly and no listener is called.
            leftIndex = position;
            return;
        }

        if (position == leftIndex) {
            return;
        }

        if (!leftScroller.isFinished()) {
            leftScroller.abortAnimation();
        }

        leftSelection = position;

        int startX = (int) (leftIndex * stepWidth);
        int dx = leftSelection * stepWidth - startX;

        leftScroller.startScroll(startX, 0, dx, 0, animationDuration);
        notifyCursorChanged(true, leftSelection);

        // If the right cursor is at or before the new left position, it is pushed to the next
        // mark.
        if (rightIndex <= leftSelection) {
            // add animation for right if it needs
            if (!rightScroller.isFinished()) {
                rightScroller.abortAnimation();
            }
            rightSelection = leftSelection + 1;
            startX = (int) (rightIndex * stepWidth);
            dx = rightSelection * stepWidth - startX;
            rightScroller.startScroll(startX, 0, dx, 0, animationDuration);
            notifyCursorChanged(false, rightSelection);
        }
        invalidate();
    }

    /**
     * Set object to receive callback when cursors change.
     */
    public void setOnCursorChangeListener(CursorChangeListener listener) {
        cursorChangeListener = listener;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // A copy of the padding is kept for measuring and drawing. It is created here if the
        // constructor has not made it yet.
        if (padding == null) {
            padding = new Rect();
        }
        padding.left = left;
        padding.top = top;
        padding.right = right;
        padding.bottom = bottom;
    }

    /**
     * Set background for right cursor from a drawable
     */
    public void setRightCursorBackground(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException(
                    "Do you want to make right cursor invisible?");

        }
        rightCursorDrawable = drawable;
        requestLayout();
        invalidate();
    }

    /**
     * Set right cursor to a specific position
     */
    public void setRightSelection(int position) {
        // Any index from 0 to length minus 1 is accepted here.
        if (position > (textMarks.length - 1) || position < 0) {
            throw new IllegalArgumentException(
                    "Index should from 1 to size of text array minus 1!");
        }
        ShareHelper.debugLog("Rangeseekbar", "" + stepWidth);
        if (stepWidth == 0) {
            // Check if height and width have been measured
            rightIndex = position;
            return;
        }

        // Selecting the current mark again causes no animation and no callback.
        if (position == rightIndex) {
            return;
        }
        if (!rightScroller.isFinished()) {

            rightScroller.abortAnimation();
        }

        rightSelection = position;

        int startX = (int) (rightIndex * stepWidth);
        int dx = rightSelection * stepWidth - startX;

        rightScroller.startScroll(startX, 0, dx, 0, animationDuration);
        notifyCursorChanged(false, rightSelection);
        invalidate();
    }

    /**
     * Set color for seek bar in normal state.
     */
    public void setSeekbarColorNormal(int color) {
        if (color == 0) {
            throw new IllegalArgumentException(
                    "Do you want to make seekbar invisible?");
        }
        seekbarColorNormal = color;
        invalidate();
    }

    /**
     * Set color for seek bar when touched.
     */
    public void setSeekbarColorSelected(int color) {
        if (color == 0) {
            throw new IllegalArgumentException(
                    "Do you want to make seekbar invisible?");
        }
        seekbarColorSelected = color;
        invalidate();
    }

    /**
     * Set line height of seek bar
     */
    public void setSeekbarHeight(int height) {
        if (height <= 0) {
            throw new IllegalArgumentException(
                    "Height of seekbar can not less than 0!");
        }
        seekbarHeight = height;
    }

    /**
     * Set in pixel, vertical space between text mark and its seek bar
     */
    public void setSpaceBetween(int space) {
        if (space < 0) {
            throw new IllegalArgumentException(
                    "Space between text mark and seekbar can not less than 0!");
        }
        spaceBetween = space;
        requestLayout();
        invalidate();
    }

    /**
     * Set color for text mark in normal state.
     */
    public void setTextMarkColorNormal(int color) {
        if (color == 0) {
            throw new IllegalArgumentException(
                    "Do you want to make text mark invisible?");
        }
        textMarkColorNormal = color;
        invalidate();
    }

    /**
     * Set color for text mark when has been selected.
     */
    public void setTextMarkColorSelected(int color) {
        if (color == 0) {
            throw new IllegalArgumentException(
                    "Do you want to make text mark invisible?");
        }
        textMarkColorSelected = color;
        invalidate();
    }

    /**
     * Set size of text mark. This attribute does not take dpi units.
     */
    public void setTextMarkSize(int size) {
        if (size < 0) {
            return;
        }
        textMarkSize = size;
        paint.setTextSize(size);
        if (textMarks != null) {
            textMarkBounds = new Rect[textMarks.length];
        }
        measureTextMarks();
        requestLayout();
        invalidate();
    }

    /**
     * Set text marks for RangeSeekbar
     */
    public void setTextMarks(CharSequence... marks) {
        // Null marks and arrays with fewer than two marks are rejected. New marks reset the
        // cursors to the full range, for example 0 and 2 for three marks.
        if (marks == null || marks.length < 2) {
            throw new IllegalArgumentException(
                    "Text array is null, how can i do...");
        }
        textMarks = marks;
        leftIndex = 0;
        rightIndex = textMarks.length - 1;
        rightSelection = (int) rightIndex;
        textMarkWidths = new float[textMarks.length];
        // Fresh arrays also drop any cached bounds, so the next draw recomputes them for the new
        // marks.
        textMarkBounds = new Rect[textMarks.length];
        measureTextMarks();
        requestLayout();
        invalidate();
    }

    public RangeSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read first, because the array sizes and the text measurement below depend
        // on textMarks.
        readAttributes(context, attrs);

        // setPadding may already have created the rect.
        if (padding == null) {
            padding = new Rect();
        }

        padding.left = getPaddingLeft();
        padding.top = getPaddingTop();
        padding.right = getPaddingRight();
        padding.bottom = getPaddingBottom();

        leftCursorBounds = new Rect();
        rightCursorBounds = new Rect();
        seekbarBounds = new RectF();
        selectionBounds = new RectF();
        if (textMarks != null) {
            textMarkWidths = new float[textMarks.length];
            textMarkBounds = new Rect[textMarks.length];
        }
        leftScroller = new Scroller(context, new DecelerateInterpolator());
        rightScroller = new Scroller(context, new DecelerateInterpolator());

        // The paint must exist before measureTextMarks uses it.
        initPaint();
        measureTextMarks();
        // Without this, the view would skip onDraw when it has no background.
        setWillNotDraw(false);
        setFocusable(true);
        // A clickable view makes super.onTouchEvent return true, so the following move and up
        // events keep arriving.
        setClickable(true);
    }

    /**
     * Set background for left cursor from a resource id.
     *
     * @param resid resource id
     */
    public void setLeftCursorBackground(int resid) {
        if (resid < 0) {
            throw new IllegalArgumentException(
                    "Do you want to make left cursor invisible?");
        }
        // The cursor's size affects the seekbar bounds, so a new layout is requested.
        leftCursorDrawable = getResources().getDrawable(resid);
        requestLayout();
        invalidate();
    }

    /**
     * Set background for right cursor from a resource id.
     *
     * @param resid resource id
     */
    public void setRightCursorBackground(int resid) {
        if (resid < 0) {
            throw new IllegalArgumentException(
                    "Do you want to make right cursor invisible?");
        }
        rightCursorDrawable = getResources().getDrawable(resid);
        requestLayout();
        invalidate();
    }
}
