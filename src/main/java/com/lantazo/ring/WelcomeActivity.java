/*
 * Shows an auto-scrolling intro carousel and moves on to the main screen once three things hold:
 * the activity is resumed, the user has swiped past the last page, and either action 5031 has
 * arrived, a 15-second timer has run out, or AppUtils reports the live app type. Actions 5001 and
 * 5013 from PacketQueueProcessor restart that timer, pushing the deadline back, while 5031 stops
 * it. New users first see a congratulation dialog, and the carousel starts scrolling only after
 * they tap its OK. Agent apps bypass this screen, and the skip text jumps straight to the main
 * screen.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.VendorAppStarter;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.AutoScrollViewPager;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.List;

public class WelcomeActivity extends LocalizedActivity implements PacketListener{
	
	private AutoScrollViewPager pager;
	private ImageView indicatorImage1;
	private ImageView indicatorImage2;
	private ImageView indicatorImage3;
	private ImageView indicatorImage4;
	private ImageView indicatorImage5;
	private RelativeLayout pagerHolder;
	private TextView skipText;
    Dialog newUserDialog;
	
	private PagerAdapter pagerAdapter;
	private LinearLayout loadingLayout;
	
	private boolean isNewUser = false;
	/**
	 * Readiness flags combined by startMainIfReady; every write to them happens on the UI thread,
	 * through lifecycle callbacks, listener callbacks or runOnUiThread.
	 */
	private boolean isResumed = false, isSwipedOut = false, isTimedOut = false, isDataLoaded = false;
	
	private CountDownTimer autoTimer;
	// Action codes this screen listens for
	private int [] messageCodes = new int[] { 5001, 5031, 5013};
	
	/**
	 * Cancelling and then starting runs the countdown again from its full 15 seconds, so an action
	 * at second 10 moves the deadline to second 25. Clearing isTimedOut undoes an earlier expiry.
	 */
	private void restartTimer() {
		isTimedOut = false;
		autoTimer.cancel();
		autoTimer.start();
	}
	
	private void startAutoScroll() {
		pager.startAutoScroll(2000);
		pager.setCycle(false);
	}
	
	/**
	 * Called from onResume, from the timer's finish and from action 5031, so whichever of them
	 * completes the condition last is the one that opens the main screen.
	 */
	private void startMainIfReady() {
		if(isResumed && isSwipedOut && (isDataLoaded || isTimedOut || AppUtils.isAppTypeRingIdLive())) {
			startMainActivity(this);
		}
	}
	
	/**
	 * Agent app types go straight to the main screen. Otherwise this screen opens in a fresh task
	 * that clears the back stack, carrying the new-user flag, and the calling activity is
	 * finished.
	 */
	public static void startActivity(Activity activity, boolean isNewUser){
		if(AppUtils.isAppTypeAgent()){
			startMainActivity(activity);
		}else {
			Intent localIntent = new Intent(activity, WelcomeActivity.class);
			localIntent.putExtra("extIsNewUser", isNewUser);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(localIntent);
			activity.finish();
		}
	}
	
	/**
	 * Resets both viewed preferences to false before leaving, then opens the vendor app for vendor
	 * types and HomeActivity for all other types.
	 */
	public static void startMainActivity(Activity activity) {
		PrefsManager.putBoolean("prefCongratsViewed", false);
		PrefsManager.putBoolean("prefWelcomeViewed", false);
		if(AppUtils.isAppTypeVendor()) {
			VendorAppStarter.startVendorApp(activity);
		} else{
			HomeActivity.startHomeActivity(activity);
		}
	}
	
	/**
	 * Passes results on to the shared Facebook callback manager, so dialogs launched through
	 * ShareHelper from this screen deliver their outcome to the callbacks registered there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(AppUtils.facebookCallbackManager != null) {
			AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity_layout);
		// Registered before the conversation-list requests below are sent, using the same array
		// that onDestroy passes when it removes the listener.
		PacketQueueProcessor.getInstance().addActionReceiveListener(messageCodes, this);
		Intent intent = getIntent();
		if (intent != null) {
			if(intent.hasExtra("extIsNewUser")){
				isNewUser = intent.getBooleanExtra("extIsNewUser", false);
			}
		}

        pager = (AutoScrollViewPager) findViewById(R.id.rng_new_signin_pager);
        indicatorImage1 = (ImageView) findViewById(R.id.rng_new_signin_img_1);
        indicatorImage2 = (ImageView) findViewById(R.id.rng_new_signin_img_2);
        indicatorImage3 = (ImageView) findViewById(R.id.rng_new_signin_img_3);
        indicatorImage4 = (ImageView) findViewById(R.id.rng_new_signin_img_4);
        indicatorImage5 = (ImageView) findViewById(R.id.rng_new_signin_img_5);
        skipText= (TextView) findViewById(R.id.rng_new_signin_tv_skip);
        
        pagerHolder = (RelativeLayout) findViewById(R.id.rng_new_signin_pager_holder);
        loadingLayout = (LinearLayout) findViewById(R.id.welcomeLoadingInfoLL);
        loadingLayout.setVisibility(View.GONE);
        
        // Vendor apps skip preloading conversations. For the others, the user's own list and then
        // each of the user's page lists are requested, and any exception is swallowed so the
        // carousel still appears.
        if(!AppUtils.isAppTypeVendor()) {
	        try {
				ChatManager.getInstance().getConversationList("WelcomeActivity", UserHelper.getInstance(App.getContext()).getUserTableId());
				List<Long> pagesList = ChatUtils.getMyPageIdList();
				for (long pageId : pagesList) {
					ChatManager.getInstance().getConversationList("WelcomeActivity for my page", pageId);
				}
				
			} catch (Exception e) {
			}
        }
        
        skipText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				startMainActivity(WelcomeActivity.this);
			}
		});
        
        pagerAdapter = new WelcomeScreenAdapter(this, this);
        
        pager.setAdapter(pagerAdapter);
        // Pages 0 to 2 highlight the matching dot, while pages 3 and 4 set every dot to the
        // transparent drawable, which hides the whole row.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					indicatorImage1.setImageResource(R.drawable.stk_sticker_selected);
					indicatorImage2.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage3.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage4.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage5.setImageResource(R.drawable.stk_sticker_indicator);
				} else if (position == 1) {
					indicatorImage1.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage2.setImageResource(R.drawable.stk_sticker_selected);
					indicatorImage3.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage4.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage5.setImageResource(R.drawable.stk_sticker_indicator);
				} else if (position == 2) {
					indicatorImage1.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage2.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage3.setImageResource(R.drawable.stk_sticker_selected);
					indicatorImage4.setImageResource(R.drawable.stk_sticker_indicator);
					indicatorImage5.setImageResource(R.drawable.stk_sticker_indicator);
				} else if (position == 3) {
					indicatorImage1.setImageResource(R.drawable.stk_transparent);
					indicatorImage2.setImageResource(R.drawable.stk_transparent);
					indicatorImage3.setImageResource(R.drawable.stk_transparent);
					indicatorImage4.setImageResource(R.drawable.stk_transparent);
					indicatorImage5.setImageResource(R.drawable.stk_transparent);
				} else if (position == 4) {
					indicatorImage1.setImageResource(R.drawable.stk_transparent);
					indicatorImage2.setImageResource(R.drawable.stk_transparent);
					indicatorImage3.setImageResource(R.drawable.stk_transparent);
					indicatorImage4.setImageResource(R.drawable.stk_transparent);
					indicatorImage5.setImageResource(R.drawable.stk_transparent);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        // Records the swipe and then applies the same condition as startMainIfReady. If that
        // condition does not yet hold, the loading layout stays visible until a later
        // startMainIfReady call opens the main screen.
        pager.setOnSwipeOutListener(new AutoScrollViewPager.OnSwipeOutListener() {			
			@Override
			public void onSwipeOutAtEnd() {
				isSwipedOut = true;
				if((isDataLoaded || isTimedOut || AppUtils.isAppTypeRingIdLive()) && isResumed) {
					startMainActivity(WelcomeActivity.this);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // New users get the dialog first, and auto-scroll is deferred until its OK button is
        // tapped.
        if(isNewUser) {
        	showNewUserDialog();
        } else {
        	startAutoScroll();
        }
        
		
		// Fallback so the main screen can open even if no data arrives
		autoTimer = new CountDownTimer(15 * 1000, 15 * 1000) {
			
			// The tick interval equals the total duration, so no work is done per tick.
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			// Expiry sets isTimedOut and tries to leave; a restartTimer call before the user
			// swipes out clears the flag again.
			@Override
			public void onFinish() {
				isTimedOut = true;
				startMainIfReady();
			}
		};
		autoTimer.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops onFinish from running against a destroyed activity.
		autoTimer.cancel();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(messageCodes, this);
		// getExtras returns a copy, so this leaves the launching intent's extras in place; a
		// recreated screen (rotation) still reads extIsNewUser from them.
		if(getIntent().getExtras() != null) {
			getIntent().getExtras().clear();
		}
	}
	
	@Override
	public void onReceivedMessage(Packet packet) {
		
	}

	/**
	 * Each handled case posts its work through runOnUiThread, so flag and timer changes stay on
	 * the UI thread; action types other than the three registered codes are ignored.
	 */
	@Override
	public void onLocalDataReceived(int actionType, Object obj) {
		try {
			switch (actionType) {
			case 5001:
			case 5013:
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {						
						restartTimer();
					}
				});
				break;
			// Marks the data as loaded and cancels the timer, so a later expiry cannot also
			// trigger; the user may still need to swipe out before the main screen opens.
			case 5031:
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {						
						autoTimer.cancel();
						isDataLoaded = true;
						startMainIfReady();
					}
				});
				break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace("WelcomeActivity", e);
		}
	}
	
	@Override
	protected void onPause() {
		// Cleared so that startMainIfReady waits while the screen is paused.
		isResumed = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Set before startMainIfReady, so a condition met while the screen was paused opens the
		// main screen as soon as it returns.
		isResumed = true;
		startMainIfReady();
		super.onResume();
	}
	
    /**
     * Builds the dialog only when none exists or the current one is hidden, so repeated calls do
     * not stack dialogs. It cannot be cancelled, so only OK closes it, and any failure is caught
     * and passed to ShareHelper.printStackTrace.
     */
    public void showNewUserDialog(){
        try{
            if(newUserDialog==null || (newUserDialog!=null && !newUserDialog.isShowing()) ){
                newUserDialog = new Dialog(this);
                newUserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				newUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				newUserDialog.setContentView(R.layout.new_user_congratulation_dialog);
                newUserDialog.setCancelable(false);

				TextView tempTV = (TextView) newUserDialog.findViewById(R.id.nucd_name_TV);
                tempTV.setText(UserHelper.getInstance(App.getContext()).getUserProfile().getFullName());

                tempTV = (TextView) newUserDialog.findViewById(R.id.nucd_ringId_TV);
                tempTV.setText(UserHelper.getInstance(App.getContext()).getUserProfile().getFormatedUId());

                tempTV = (TextView) newUserDialog.findViewById(R.id.nucd_ok_TV);
                // OK starts the carousel's auto-scroll and clears the reference, so a later call
                // to showNewUserDialog builds a new dialog.
                tempTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						startAutoScroll();
                        if(newUserDialog!=null){
                            newUserDialog.dismiss();
                            newUserDialog = null;
                        }
                    }
                });

                newUserDialog.show();
            }
        } catch(Exception e){
			ShareHelper.printStackTrace("WelcomeActivity", e);
        }
        
    }
}
