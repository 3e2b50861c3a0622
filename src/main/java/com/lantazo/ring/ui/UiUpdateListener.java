/*
 * A callback that tells a UI to update for an integer action code.
 */
package com.lantazo.ring.ui;

public interface UiUpdateListener {
    void updateUI(int action);
}
