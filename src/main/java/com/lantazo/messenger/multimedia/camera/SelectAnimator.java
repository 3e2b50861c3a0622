/*
 * Slides the photo and video mode buttons sideways together to mark which mode is selected.
 */
package com.lantazo.messenger.multimedia.camera;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

public class SelectAnimator {
    /**
     * Moves both views from the shifted offset back to 0 over 100 ms, the reverse of
     * VideoSelected.
     */
    public void PhotoSelected(View photoView, View videoView) {
        ObjectAnimator button1X = ObjectAnimator.ofFloat(photoView, "translationX", new float[]{(float) (-(photoView.getWidth() + videoView.getMeasuredWidth() / 2)), 0.0f});
        button1X.setDuration(100);
        button1X.start();
        ObjectAnimator button2X = ObjectAnimator.ofFloat(videoView, "translationX", new float[]{(float) (-(photoView.getWidth() + videoView.getMeasuredWidth() / 2)), 0.0f});
        button2X.setDuration(100);
        button2X.start();
    }

    @TargetApi(11)
    public void VideoSelected(View videoView, View photoView) {
        ObjectAnimator button1X = ObjectAnimator.ofFloat(photoView, "translationX", new float[]{0.0f, (float) (-(photoView.getWidth() + videoView.getMeasuredWidth() / 2))});
        button1X.setDuration(100);
        button1X.start();
        ObjectAnimator button2X = ObjectAnimator.ofFloat(videoView, "translationX", new float[]{0.0f, (float) (-(photoView.getWidth() + videoView.getMeasuredWidth() / 2))});
        button2X.setDuration(100);
        button2X.start();
    }
}
