/*
 * Callback that a host implements so that child fragments can show or hide a progress indicator.
 */
package com.lantazo.wallet.referearn;

public interface ProgressListener {
    void onProgressShow(boolean shouldShow);
}
