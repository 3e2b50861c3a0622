/*
 * A CountDownTimer with zero duration and zero interval whose callbacks do nothing.
 */
package com.lantazo.ring.ui;

import android.os.CountDownTimer;

class EmptyCountDownTimer extends CountDownTimer {

    protected EmptyCountDownTimer() {
        super(0, 0);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
