/*
 * Shows a text notice in a FrameLayout found above the given view. make and show do not draw it
 * themselves: they pass an inner Displayable to SnackbarManager. The manager later calls back show
 * or dismiss, and the view reports the end of each slide through onShown and onDismissed. Slides
 * in and out run through translationY animations.
 */
package com.lantazo.voicecall.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-line notice that slides up from the bottom of the screen and leaves after its duration:
 * -1 short, 0 long, -2 until dismissed, or a positive number of milliseconds. SnackbarManager shows
 * one notice at a time.
 */
public class NoticeBar {
    /**
     * Length of each slide in and out.
     */
    private static final int ANIMATION_MS = 250;

    private final ViewGroup parent;
    private final TextView view;
    private int duration;

    /**
     * The only link between this bar and SnackbarManager. The manager tells bars apart by this
     * object, and the dismiss event code is ignored here.
     */
    private final SnackbarManager.Displayable displayable = new SnackbarManager.Displayable() {
        @Override
        public void show() {
            showView();
        }

        @Override
        public void dismiss(int event) {
            hideView();
        }
    };

    private NoticeBar(ViewGroup parent) {
        this.parent = parent;
        view = new TextView(parent.getContext());
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        // 14 dp of padding, turned into pixels; a density of 3 gives 42 px.
        int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    /**
     * The notice goes to the nearest FrameLayout at or above the given view (at the latest the
     * window's content view).
     */
    public static NoticeBar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        NoticeBar bar = new NoticeBar(parent);
        bar.view.setText(text);
        bar.duration = duration;
        return bar;
    }

    /**
     * Climbs through the parents. The content FrameLayout is returned as soon as it is met, even
     * when a nearer FrameLayout was passed. Without it, the last (outermost) FrameLayout met is
     * used, or null if there was none.
     */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            // The climb ends when the parent is no longer a View, such as at the root of the
            // hierarchy.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public void show() {
        SnackbarManager.getInstance().show(duration, displayable);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss(displayable, 3);
    }

    private void showView() {
        // Keeps the view from being added twice when show is called again while it is still
        // attached.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            parent.addView(view, params);
        }
        // Posted so the view has been laid out and getHeight is real; the view starts one height
        // below its place and slides up to 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(view.getHeight());
                view.animate().translationY(0).setInterpolator(Interpolators.fastOutSlowInInterpolator)
                        .setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // SnackbarManager hears that the notice is shown only after the
                                // slide has finished.
                                SnackbarManager.getInstance().onShown(displayable);
                            }
                        }).start();
            }
        });
    }

    private void hideView() {
        view.animate().translationY(view.getHeight()).setInterpolator(Interpolators.fastOutSlowInInterpolator)
                .setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The view is removed before the manager is told, so the next notice does
                        // not stack over it.
                        parent.removeView(view);
                        SnackbarManager.getInstance().onDismissed(displayable);
                    }
                }).start();
    }
}
