/*
 * Subclasses get onVisible only while the fragment is both resumed and flagged visible. onPause
 * always sends onInvisible, even if onVisible never came. The lifecycle methods are final, so
 * subclasses cannot change this pairing.
 */
package com.lantazo.ring.ui;

import androidx.fragment.app.Fragment;

/**
 * Combines {@code onResume}, {@code onPause} and {@code setUserVisibleHint} into {@link #onVisible()} and {@link #onInvisible()} callbacks.
 */

public abstract class VisibilityAwareFragment extends Fragment {
    private boolean isResumed;
    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
        onInvisible();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before the super call changes the hint. A hint that stays the same, or any
        // change while paused, sends no callback.
        final boolean needsCallback = isResumed && isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (needsCallback) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    protected final boolean isResumedAndVisible() {
        return isResumed && getUserVisibleHint();
    }

    protected abstract void onInvisible();

    protected abstract void onVisible();
}
