/*
 * Callback interface that passes one visible-or-hidden flag to its implementer.
 */
package com.lantazo.newsfeed.widgets;

public interface VisibilityListener {

    void visibilityState(boolean visible);

}
