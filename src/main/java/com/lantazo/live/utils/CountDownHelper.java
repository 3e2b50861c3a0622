/*
 * Shows a number counting down in a TextView, one step every 1250 ms, animating the text at each
 * step. At the end it hides the view and notifies the listener. start() queues all ticks on a
 * Handler at once, and each tick reads and decrements the shared remainingCount.
 */
package com.lantazo.live.utils;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class CountDownHelper {
    private Handler handler;
    private TextView textView;
    private int startCount;
    private int remainingCount;
    private Animation animation;
    private CountDownListener countDownListener;

    /**
     * A zero duration is replaced by 1250 ms to match the tick interval; a non-zero duration is
     * kept, although ticks stay 1250 ms apart.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;

        if(this.animation.getDuration()==0){
            this.animation.setDuration(1250);
        }
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public CountDownHelper(TextView textView, int startCount) {
        // new Handler() binds to the calling thread's looper, and the ticks touch the TextView, so
        // construct this on the UI thread.
        handler = new Handler();
        this.textView = textView;
        this.startCount = startCount;
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1250);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingCount > 0) {
                textView.setText(""+remainingCount);
                textView.startAnimation(animation);
                remainingCount--;
            } else {
                textView.setVisibility(View.GONE);
                if(countDownListener!=null)
                    countDownListener.onCountDownEnd(CountDownHelper.this);
            }
        }
    };

    public void start() {
        // Clearing pending ticks first lets start() be called again mid-countdown without doubling
        // them. Example with startCount 3: ticks at 0, 1250 and 2500 ms show 3, 2 and 1, and the
        // tick at 3750 ms hides the view and fires onCountDownEnd. A count of 0 or less hides it
        // at once.
        handler.removeCallbacks(tickRunnable);
        textView.setText(""+ startCount);
        textView.setVisibility(View.VISIBLE);
        remainingCount = startCount;
        handler.post(tickRunnable);

        for(int i=1;i<=startCount;i++)
            handler.postDelayed(tickRunnable, i*1250);
    }

    public void startCountDownAnimation(){
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        // false lets each child keep its own interpolator. The set reports zero duration, so
        // setAnimation gives it 1250 ms.
        AnimationSet animationSet =  new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        setAnimation(animationSet);
        setStartCount(3);
        start();
    }

    public interface CountDownListener {
        void onCountDownEnd(CountDownHelper countDownHelper);
    }
}
