/*
 * Animates a looping bounce: a child object view moves between its layout position and 120 pixels
 * above it, while a shadow view's horizontal scale shrinks to 0.2 and grows back to 1. Two methods
 * each build a 500 ms AnimatorSet for one half of the cycle. Each set's end listener starts the
 * other half while the repeating flag is set, so the halves alternate until stopAnimation clears
 * the flag and cancels both sets. startAnimation begins with the downward half.
 */
package com.lantazo.common.custom_views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class LiveUpThrowAnimationView extends FrameLayout {

    private View objectView, shadowView;
    private LinearLayout loaderLayout;
    /**
     * Shared by all instances; a negative translationY moves the object up, since Android's y axis
     * grows downward.
     */
    private static float throwOffset = -120;
    /**
     * Hold the most recently started set of each half so cancelAnimations can reach whichever is
     * running; each half-cycle replaces its field with a new set.
     */
    private AnimatorSet freeFallSet, upThrowSet;
    /**
     * Read in each end listener: true chains the opposite half, false lets the current half finish
     * and stop.
     */
    private boolean repeating;
    /**
     * Read when each set is built, so a change takes effect from the next half-cycle; larger
     * values make the ease-in or ease-out stronger.
     */
    public float interpolationFactor = 0.8f;

    public LiveUpThrowAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void cancelAnimations() {
        try {
            objectView.clearAnimation();
            shadowView.clearAnimation();
            if(upThrowSet != null) {
                // Removing listeners first keeps end() from running the end callback, which would
                // otherwise chain another half if repeating were still true; end() then snaps the
                // views to the set's final values.
                upThrowSet.removeAllListeners();
                upThrowSet.end();
                upThrowSet.cancel();
            }
            if(freeFallSet != null) {
                freeFallSet.removeAllListeners();
                freeFallSet.end();
                freeFallSet.cancel();
            }
        } catch (Exception e) {
            ShareHelper.errorLog("LiveUpThrowAnimationView", "disableLoadingAnimation " + e.toString());
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.up_throw_down_layout, this);
        loaderLayout = (LinearLayout) findViewById(R.id.loader);
        objectView = findViewById(R.id.object);
        shadowView = findViewById(R.id.shadow);
    }

    public void freeFall() {
        try {
            // Moves the object from 0 to -120, i.e. upward, while the shadow narrows from full
            // width to 20%; the accelerate curve makes the rise start slowly.
            ObjectAnimator objectAnim = ObjectAnimator.ofFloat(objectView, "translationY", 0, throwOffset);
            ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(shadowView, "scaleX", 1, 0.2f);
            objectAnim.setDuration(500);
            objectAnim.setInterpolator(new AccelerateInterpolator(interpolationFactor));
            freeFallSet = new AnimatorSet();
            // The set's duration is applied to both children, so the shadow animation, which sets
            // none of its own, also runs for 500 ms; one full bounce takes 1 s.
            freeFallSet.setDuration(500);
            freeFallSet.playTogether(objectAnim, shadowAnim);
            freeFallSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // While repeating, the upward half hands over to upThrow, which brings the
                    // object back down; otherwise the set is detached and stopped.
                    if(repeating) {
                        upThrow();
                    } else {
                        freeFallSet.removeAllListeners();
                        freeFallSet.end();
                        freeFallSet.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            freeFallSet.start();
        } catch (Exception e) {
            ShareHelper.errorLog("LiveUpThrowAnimationView", "freeFall() " + e.toString());
        }
    }

    public void startAnimation() {
        // The flag must be set before upThrow starts, or its end listener would not chain freeFall
        // and the loop would stop after one half.
        repeating = true;
        upThrow();
    }

    public void stopAnimation() {
        repeating = false;
        // Clearing the flag first means any end callback still attached will not start another
        // half.
        cancelAnimations();
    }

    public void upThrow() {
        try {
            // Mirror of freeFall: the object goes from -120 back to 0 and the shadow from 0.2 back
            // to 1, with a decelerate curve so the descent slows as it lands. On the first call
            // from startAnimation the object jumps to -120 before moving down.
            ObjectAnimator objectAnim = ObjectAnimator.ofFloat(objectView, "translationY", throwOffset, 0);
            ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(shadowView, "scaleX", 0.2f, 1);
            objectAnim.setDuration(500);
            objectAnim.setInterpolator(new DecelerateInterpolator(interpolationFactor));
            upThrowSet = new AnimatorSet();
            upThrowSet.setDuration(500);
            upThrowSet.playTogether(objectAnim, shadowAnim);
            upThrowSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Repeating hands over to freeFall, closing the loop upThrow, freeFall,
                    // upThrow.
                    if(repeating) {
                        freeFall();
                    } else {
                        upThrowSet.removeAllListeners();
                        upThrowSet.end();
                        upThrowSet.cancel();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            upThrowSet.start();
        } catch (Exception e) {
            ShareHelper.errorLog("LiveUpThrowAnimationView", "upThrow() " + e.toString());
        }
    }
}
