/*
 * Drives call-screen visuals from one shared instance: it slides video-call overlays in and out
 * and pulses a calling icon. A caller first hands over the icon view and its animation through
 * setCallingImageView and setVibrateAnimation, which also sets the vibrating flag. It also passes
 * an activity through getInstance, because icon start and stop run on that activity's UI thread.
 * vibrateThread then loops on a background thread, alternating start and stop until
 * setIsAnimated(false) clears the flag.
 */
package com.lantazo.voicecall.bubble;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

public class CallOverlayController {

	private static CallOverlayController instance = null;
	private ImageView callingImageView;
	/**
	 * Tracks which way the next showHideOverlayOnVideoCallView call moves the overlays; true means
	 * they currently sit off screen.
	 */
	private boolean overlayHidden = false;
	/**
	 * Static, so every call shares the activity whose UI thread runs the icon animation; it
	 * changes only through getInstance with a non-null argument.
	 */
	private static Activity activity;
	/**
	 * Written from other threads and read by the background loop in vibrateThread, hence volatile;
	 * the loop ends once it observes false.
	 */
	private volatile boolean  vibrating;
	private Animation vibrateAnimation;
	/**
	 * Counts loop passes in vibrateThread: even counts start the icon animation and odd counts
	 * stop it.
	 */
	private int vibrateCount = 0;

	private CallOverlayController() {
	}

	private void setOverlayHidden(boolean isCalledByYou) {
		overlayHidden = isCalledByYou;
	}

	/**
	 * The most recent non-null activity passed in replaces the one held.
	 */
	public static CallOverlayController getInstance(Activity activity) {
		if (instance == null) {
			synchronized (CallOverlayController.class) {
				instance = new CallOverlayController();				
			}
		}
		if (activity != null) {
			CallOverlayController.activity = activity;
		}
		return instance;
	}

	public boolean isOverLayHidden() {
		return overlayHidden;
	}
	
	public void setCallingImageView(ImageView callingImageView){
		this.callingImageView = callingImageView;
	}
	
	public void setIsAnimated(boolean animate){
		vibrating = animate;
	}
	
	public void setVibrateAnimation(Animation vibrateAnimation,boolean isAnimate){
		this.vibrateAnimation = vibrateAnimation;
		this.vibrating = isAnimate;
	}

	/**
	 * Toggles on each call. Hiding slides topOverlay up by its height and bottomOverlay down by its height over
	 * 500 ms, and showing reverses both. The surface overlay moves with topOverlay only when showOverlay
	 * is false.
	 */
	public void showHideOverlayOnVideoCallView(View topOverlay, View bottomOverlay, View surfaceOverLay, boolean showOverlay) {	
		// The offsets come from the views' current heights, so the views must already be laid out;
		// a height of 0 animates from 0 to 0 and nothing moves.
		if (!overlayHidden) {
            setOverlayHidden(true);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(topOverlay,
                    "translationY", 0, -topOverlay.getHeight());
            objectAnimator.setDuration(500);
            objectAnimator.start();

            objectAnimator = ObjectAnimator.ofFloat(bottomOverlay, "translationY", 0,
            		bottomOverlay.getHeight());
            objectAnimator.setDuration(500);
            objectAnimator.start();
            
            if(!showOverlay){
                objectAnimator = ObjectAnimator.ofFloat(surfaceOverLay,
                        "translationY", 0, -topOverlay.getHeight());
            	objectAnimator.setDuration(500);
            	objectAnimator.start();
            }

        } else {
            setOverlayHidden(false);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(topOverlay,
                    "translationY", -topOverlay.getHeight(), 0);
            objectAnimator.setDuration(500);
            objectAnimator.start();
            objectAnimator = ObjectAnimator.ofFloat(bottomOverlay, "translationY",
            		bottomOverlay.getHeight(), 0);
            objectAnimator.setDuration(500);
            objectAnimator.start();
            if(!showOverlay){
            	objectAnimator = ObjectAnimator.ofFloat(surfaceOverLay,
            			"translationY", -topOverlay.getHeight(),0);
            	objectAnimator.setDuration(500);
            	objectAnimator.start();
            }
        }
	}
	
	public void startCallingIconAnimation(){
		// Posted to the held activity's UI thread because view animation calls belong there, while
		// vibrateThread calls this from a background thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callingImageView.startAnimation(vibrateAnimation);
			}
		});
	}

	public void stopCallingIconAnimation(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callingImageView.clearAnimation();
			}
		});
	}
	
	/**
	 * Adds four window flags so the call screen shows over the lock screen, dismisses the
	 * keyguard, turns the display on and keeps it on while the window is visible.
	 */
	public void unlockScreen(Activity activity) {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	public void updateUI(View convertView, int backGroundResource) {
		if(convertView == null){
			return;
		}	
		convertView.setBackgroundResource(backGroundResource);
		
	}

	public void vibrateThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An 800 ms delay comes before the first pulse; an interruption only cuts it
					// short.
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
				vibrateCount = 0;
				// The flag is checked only between passes, so after it is cleared the loop still
				// finishes its current sleep and one more start or stop.
				while(vibrating){
					// Timeline: count 0 starts at once, count 1 stops after 2000 ms, and count 2
					// starts again after another 3000 ms, so the icon moves for 2 s and then rests
					// for 3 s.
					if(vibrateCount!=0){
						if(vibrateCount%2==0){
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
							}
						}else{
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}
					}
					if(vibrateCount%2==0){
						startCallingIconAnimation();
					}else{
						stopCallingIconAnimation();
					}
					vibrateCount++;
				}
			}
		}).start();
	}
	
}
