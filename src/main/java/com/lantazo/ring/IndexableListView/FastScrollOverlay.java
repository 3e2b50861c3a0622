package com.lantazo.ring.IndexableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.lantazo.ringagent.R;

/**
 * Section index strip drawn along the right edge of a ListView, with a large letter preview while
 * dragging. It cycles HIDDEN, SHOWING, DRAGGING, FADING, then back to HIDDEN.
 */
public class FastScrollOverlay {
    /**
     * The state of showing. Indicate this overlay is hidden.
     */
    public static final int STATE_HIDDEN =       0x00000000;
    /**
     * The state of showing. Indicate this overlay is fading in.
     */
    public static final int STATE_SHOWING = 0x00000001;
    /**
     * The state of showing. Indicate this overlay is fading out.
     */
    public static final int STATE_FADING = 0x00000003;
    /**
     * The state of showing. Indicate this overlay is visible.
     */
    public static final int STATE_DRAGGING = 0x00000002;
    /**
     * This is the state of showing.
     */
    private int state = STATE_HIDDEN;
    /**
     * The selected index of the section list, or -1 when none is selected.
     */
    private int selectedIndex = -1;
    /**
     * The overlay progress, determines transition of showing.
     */
    private float progress;
    /**
     * Flag which indicates user is touching on this view.
     */
    private boolean touching = false;
    /**
     * The view instance.
     */
    private ListView listView = null;
    /**
     * The section indexer instance.
     */
    private SectionIndexer sectionIndexer = null;
    /**
     * List of sections.
     */
    private String[] sections = null;
    /**
     * The density of display used to handle display densities.
     */
    private float density;
    /**
     * Scale to apply apply font metrics.
     */
    private float scaledDensity;
    /**
     * Width of sections index.
     */
    private float sectionWidth;
    /**
     * Padding for drawing sections index.
     */
    private float edgePadding;
    /**
     * Padding for drawing overlay.
     */
    private float overlayPadding;
    /**
     * The indexing rect.
     */
    private RectF indexRect;
    private Context context;
    private int viewHeight;
    private int viewTop;
    private int viewWidth;

    /**
     * Constructor
     *
     * @param context the current context.
     * @param parent  the parent view instance.
     */
    public FastScrollOverlay(Context context, ListView parent) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        listView = parent;
        setAdapter(listView.getAdapter());
        // Example at density 2: the strip is 20px wide, edge padding is 2px and preview padding is
        // 10px.
        sectionWidth = density * 10;
        edgePadding = density * 1;
        overlayPadding = edgePadding * 5;
    }

    /**
     * A handler for internal animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (state) {
                case STATE_SHOWING: {
                    // Moves a fifth of the remaining distance on each 10ms tick. From 0 it passes
                    // 0.9 after 11 ticks (1 - 0.8^11 ≈ 0.91).
                    progress += (1 - progress) * 0.2;
                    if (progress > 0.9) {
                        progress = 1;
                        // setState clears queued ticks, so the line below must reschedule. That
                        // tick sees DRAGGING and starts the fade, which leaves the strip at full
                        // strength for about 2 seconds.
                        setState(STATE_DRAGGING);
                    }
                    listView.invalidate();
                    scheduleAnimation(10);
                    break;
                }
                case STATE_DRAGGING: {
                    setState(STATE_FADING);
                    break;
                }
                case STATE_FADING: {
                    // NOTE: You could control how fast it fades out.
                    progress -= progress * 0.2;
                    // Drops by a fifth per tick. From 1 it falls below 0.1 after 11 ticks.
                    if (progress < 0.1) {
                        progress = 0;
                        setState(STATE_HIDDEN);
                    }
                    listView.invalidate();
                    scheduleAnimation(10);
                    break;
                }
            }
        }
    };

    private void scheduleAnimation(long delay) {
        // Only one tick is queued at a time; a new schedule replaces any pending one.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Maps a y coordinate to a section index, clamped to the first and last. Example: a height of
     * 496 with edge padding 2 and 26 sections gives slots of (496 - 4) / 26 ≈ 18.9px, so y = top +
     * 2 + 100 gives section 5.
     */
    private int sectionAt(float top) {
        if (sections == null || sections.length == 0) {
            return 0;
        }
        if (top < indexRect.top + edgePadding) {
            return 0;
        }
        if (top >= indexRect.top + indexRect.height() - edgePadding) {
            return sections.length - 1;
        }
        return (int) ((top - indexRect.top - edgePadding) / ((indexRect.height() - edgePadding * 2) / sections.length));
    }

    /**
     * Set current state of the overlay
     * @param state one in {STATE_SHOWING, STATE_DRAGGING, STATE_HIDDEN, STATE_FADING}
     */
    private void setState(int state) {
        // HIDDEN and DRAGGING stop the animation. SHOWING fades in from 0 at once, and FADING
        // holds full strength for 2000ms before fading.
        this.state = state;
        switch (state) {
            case STATE_HIDDEN: {
                handler.removeMessages(0);
                break;
            }
            case STATE_SHOWING: {
                progress = 0;
                scheduleAnimation(0);
                break;
            }
            case STATE_DRAGGING: {
                handler.removeMessages(0);
                break;
            }
            case STATE_FADING: {
                progress = 1;
                scheduleAnimation(2000);
                break;
            }
        }
    }


    /**
     * Check if point is in the scroll indexing area.
     *
     * @param x X-axis.
     * @param y Y-axis.
     * @return true if contains, false otherwise.
     */
    public boolean contains(final float x, final float y) {
        // Adds 15px of slop to the left of the strip. x has no right bound, and the y range
        // includes both edges. Needs indexRect from onSizeChanged.
        return (x >= (indexRect.left - 15) && y >= indexRect.top && y <= indexRect.top + indexRect.height());
    }

    /**
     * Draw overlay to a canvas.
     *
     * @param canvas The canvas to draw on.
     */
    public void draw(final Canvas canvas) {
        final Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.rng_orange_opacity));
        paint.setAlpha((int) (64 * progress));
        paint.setAntiAlias(true);
        if (sections != null && sections.length > 0) {
            if (selectedIndex >= 0) {
                final Paint indexBackgroundPaint = new Paint();
                indexBackgroundPaint.setColor(context.getResources().getColor(R.color.white));
                indexBackgroundPaint.setAlpha(96);
                indexBackgroundPaint.setAntiAlias(true);
                indexBackgroundPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                final Paint indexPaint = new Paint();
                indexPaint.setColor(context.getResources().getColor(R.color.rng_orange));
                indexPaint.setAntiAlias(true);
                indexPaint.setTextSize(50 * scaledDensity);

                // The preview is a square whose side is the text height plus padding on both
                // sides, centred in the view.
                final float w = indexPaint.measureText(sections[selectedIndex]);
                final float textSize = indexPaint.descent() - indexPaint.ascent();
                final float side = textSize + overlayPadding * 2;
                final float rx = (viewWidth - side) / 2;
                final float ry = (viewHeight - side) / 2;
                final RectF rf = new RectF(rx, ry, rx + side, ry + side);
                canvas.drawRoundRect(rf, 5 * density, 5 * density, indexBackgroundPaint);
                canvas.drawText(sections[selectedIndex], rf.left + (side - w) / 2 - 1,
                        rf.top + overlayPadding - indexPaint.ascent() + 1,
                        indexPaint);

                indexBackgroundPaint.setStyle(Paint.Style.STROKE);
                indexBackgroundPaint.setColor(Color.GRAY);
                canvas.drawRect(rf, indexBackgroundPaint);
            }
            final Paint sectionPaint = new Paint();
            sectionPaint.setColor(context.getResources().getColor(R.color.rng_orange));
            // Strip letters follow progress: 0.5 gives alpha 127.
            sectionPaint.setAlpha((int) (progress * 255));
            sectionPaint.setAntiAlias(true);
            sectionPaint.setTextSize(11 * scaledDensity);
            // Each section gets an equal slot of the strip height minus both edge paddings, and
            // letters are centred in their slot.
            final float sectionSize = (indexRect.height() - edgePadding * 2) / sections.length;
            final float baseline = sectionSize - (sectionPaint.descent() - sectionPaint.ascent());
            for (int i = 0; i < sections.length; i++) {
                final float w = sectionPaint.measureText(sections[i]);
                canvas.drawText(sections[i],
                        indexRect.left + (sectionWidth - w) / 2,
                        indexRect.top + edgePadding + sectionSize * i + baseline / 2 - sectionPaint.ascent(),
                        sectionPaint);
            }
        }
    }

    /**
     * Gets the current state of overlay.
     *
     * @return one of {STATE_SHOWING, STATE_DRAGGING, STATE_HIDDEN, STATE_FADING}
     */
    public int getState() {
        return state;
    }

    /**
     * Hides overlay.
     */
    public void hide() {
        // Only a strip being dragged starts fading; other states are left alone.
        if (state == STATE_DRAGGING) {
            setState(STATE_FADING);
        }
    }

    /**
     * Provide view bounds changed events. Recalculates and repositions overlay.
     *
     * @param width  New width.
     * @param height New height.
     * @param top    The top padding.
     * @param oldh   Not used.
     */
    public void onSizeChanged(final int width, final int height, final int top, final int oldh) {
        viewWidth = width;
        viewHeight = height;
        viewTop = top;
        // Example: a 720 x 1280 view with top 100 at density 2 gives a strip from (698, 102) to
        // (718, 1278).
        indexRect = new RectF(viewWidth - edgePadding - sectionWidth, viewTop + edgePadding, viewWidth - edgePadding, viewHeight - edgePadding);
    }

    /**
     * Notify touch events appropriately.
     *
     * @param event The touch event.
     * @return true if event is consumed, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Lifting or cancelling clears the selection and starts the 2-second hold before
            // fading.
            case MotionEvent.ACTION_POINTER_UP: {
                if (touching) {
                    touching = false;
                    selectedIndex = -1;
                }
                if (state == STATE_DRAGGING) setState(STATE_FADING);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // A drag starts only while the strip is shown and the press is inside it. DRAGGING
                // stops the animation at its current progress.
                if (state != STATE_HIDDEN) {
                    if (contains(event.getX(), event.getY())) {
                        setState(STATE_DRAGGING);
                        touching = true;
                        selectedIndex = sectionAt(event.getY());
                        listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touching) {
                    if (contains(event.getX(), event.getY())) {
                        selectedIndex = sectionAt(event.getY());
                        listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
                    }
                }
                break;
            }
        }
        // Always false, so the list still receives every touch.
        return false;
    }

    /**
     * Set reference to the instance of {@link Adapter}.
     *
     * @param mListAdapter The adapter; used only if it implements SectionIndexer.
     */
    public void setAdapter(final Adapter mListAdapter) {
        // Adapters that are not SectionIndexers leave the previous sections in place. getSections
        // must return a String[] for the cast.
        if (mListAdapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) mListAdapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    /**
     * Shows overlay.
     */
    public void show() {
        if (state == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (state == STATE_FADING) {
            // Re-entering FADING resets progress to 1 and restarts the 2-second hold, so repeated
            // flings keep the strip visible. SHOWING and DRAGGING are unaffected.
            setState(STATE_FADING);
        }
    }
}
