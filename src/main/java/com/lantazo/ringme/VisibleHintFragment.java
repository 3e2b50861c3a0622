/*
 * Turns the fragment lifecycle and the user-visible hint into onVisible and onInvisible callbacks
 * for subclasses, and fires them only while the fragment is resumed.
 */
package com.lantazo.ringme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.ring.ShareHelper;

public abstract class VisibleHintFragment extends Fragment {

    private boolean resumed;

    /**
     * Returns false by default; subclasses may override it.
     */
    public boolean onSelectedTabClicked() {
        return false;
    }

    protected final boolean isResumedAndVisible() {
        return resumed && getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before super stores the new hint, so it compares the old and new values; a
        // change while the fragment is not resumed fires nothing.
        boolean changed = resumed && isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        if (changed) {
            if (isVisibleToUser) onVisible();
            else onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Called on every pause, even when the fragment was not visible to the user.
        onInvisible();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ShareHelper.errorLog("PADDING","onactivity created");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();
}
