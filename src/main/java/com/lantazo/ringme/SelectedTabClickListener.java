package com.lantazo.ringme;

/**
 * A tab page that reacts when its tab, already selected, is tapped again.
 */
public interface SelectedTabClickListener {

    void onSelectedTabClicked();
}
