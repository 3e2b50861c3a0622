/*
 * Hosts the live-broadcast screen. A static launcher checks network, call and streaming state and
 * the user's default page before opening it, and onCreate installs a LivePublisherFragment
 * carrying the page's user table id. The fragment hands itself back through setListener. After
 * that, the lifecycle, key, touch, camera-error and session callbacks the activity receives are
 * forwarded to it. Until setListener has run, every forward does nothing, because each one checks
 * its target for null.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.livefront.bridge.Bridge;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pageCreation.SetUpPageProfileActivity;
import com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.utils.CallUtils;

import app.friends.UserHelper;
import app.gift.LiveActivityListener;
import app.gift.LiveSessionListener;
import app.live.viewer.LivePublisherFragment;

import org.json.JSONObject;

public class LivePublisherActivity extends LocalizedActivity implements LiveSessionListener, CameraErrorListener {

    /**
     * setListener sets all three fields to the same fragment, so the fragment must implement
     * LiveActivityListener, LiveSessionListener and CameraErrorListener. The fields differ only in
     * the interface used to call it.
     */
    private LiveActivityListener liveController;
    private LiveSessionListener fragmentListener;
    private CameraErrorListener cameraListener;
    /**
     * Assigned only when onCreate adds a new fragment. After the activity is recreated from saved
     * state, the fragment manager restores the fragment and this field stays null.
     */
    private LivePublisherFragment publisherFragment;

    /**
     * Checks run in a fixed order, and the first that fails shows a short toast and stops: no
     * internet, then an engaged call, then a running channel, then a running live session. With no
     * page the user is sent to page creation. With a default page lacking an image the user goes
     * to its profile setup. Otherwise this activity starts with the page id under "page_utid".
     */
    public static void startPublisherActivity(Activity activity) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (CallUtils.isCallEngaged()) {
                Toast.makeText(App.getContext(), activity.getResources().getString(R.string.call_engage_notice_for_live), Toast.LENGTH_SHORT).show();
            } else if (LiveStreamingHelper.getInstance().isChannelRunning()) {
                Toast.makeText(App.getContext(), activity.getResources().getString(R.string.engage_notice_for_channel), Toast.LENGTH_SHORT).show();
            } else if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
                Toast.makeText(App.getContext(), activity.getResources().getString(R.string.engage_notice_for_live), Toast.LENGTH_SHORT).show();
            } else {
                //checking page created or not
                if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                    final Profile page = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                    // TextUtils.isEmpty treats a null path the same as an empty one, so both count
                    // as having no image.
                    if (TextUtils.isEmpty(page.getImagePathWithOutPrefix())) {
                        SetUpPageProfileActivity.startActivity(activity, page.getUserTableId());
                    } else {
                        Intent intent = new Intent(activity, LivePublisherActivity.class);
                        intent.putExtra("page_utid", UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId());
                        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                    }
                } else {
                    WelcomeToPageCreateActivity.startActivity(activity, 1, true);
                }
            }
        } else {
            Toast.makeText(App.getContext(), activity.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception while configuring the window or inflating the layout is logged and swallowed,
     * which can leave the activity open with no fragment.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//stop screen lock
            // The status bar is translucent from API 19, and from API 21 both system bars are also
            // painted black.
            if (Build.VERSION.SDK_INT >= 19) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                window.setNavigationBarColor(getResources().getColor(R.color.black));
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            // Reads the id written by startPublisherActivity; an intent without it yields 0.
            long pageUserTableId = getIntent().getLongExtra("page_utid", 0);
            setContentView(R.layout.live_publisher_layout);
            // A restored activity already has its fragment in the fragment manager, so adding
            // another would stack a second publisher in the same container.
            if (savedInstanceState == null) {
                publisherFragment = LivePublisherFragment.newInstance(pageUserTableId);
                getSupportFragmentManager().beginTransaction().add(R.id.live_publisher_layout_parent, publisherFragment).commit();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LivePublisherActivity", e);
        }
    }

    /**
     * Passes the key to the fragment with a null third argument. super.onKeyDown is never called
     * and the result is always false, so the key is reported as unhandled.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (liveController != null) {
            liveController.activityOnkeyDown(keyCode, event, null);
        }
        return false;
    }

    /**
     * The fragment sees every touch before normal view dispatch, and the result of that dispatch
     * is returned unchanged.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        if (liveController != null) {
            liveController.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * super runs first and the fragment is told afterwards; onResume and onPause below use the
     * same order.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (liveController != null) {
            liveController.activityOnDestroy();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (liveController != null) {
            liveController.activityOnResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (liveController != null) {
            liveController.activityOnpause(null);
        }
    }

    /**
     * The fragment calls this to register itself. It is the only place the three listener fields
     * are set.
     */
    public void setListener(LivePublisherFragment fragment) {
        liveController = fragment;
        this.fragmentListener = fragment;
        this.cameraListener = fragment;
    }

    /**
     * Besides the normal bundle, state is also passed to Bridge for this activity.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * This and every LiveSessionListener method below forward their arguments unchanged to the
     * registered fragment, or do nothing if none is registered.
     */
    @Override public void onCameraError() {
        if (cameraListener != null) {
            cameraListener.onCameraError();
        }
    }

    @Override public void switchCamera() {
        if (fragmentListener != null) {
            fragmentListener.switchCamera();
        }
    }

    @Override public void switchAudioVideo(boolean isAudio) {
        if (fragmentListener != null) {
            fragmentListener.switchAudioVideo(isAudio);
        }
    }

    @Override public void switchAccount(Profile profile) {
        if (fragmentListener != null) {
            fragmentListener.switchAccount(profile);
        }
    }

    @Override public void startLiveCall(long roomId, String imageUrl, String userName, int isWideScreen, int isOnfie) {
        if (fragmentListener != null) {
            fragmentListener.startLiveCall(roomId, imageUrl, userName, isWideScreen, isOnfie);
        }
    }

    @Override public void startLive() {
        if (fragmentListener != null) {
            fragmentListener.startLive();
        }
    }

    @Override public void stopLiveView(long liveSessionId) {
        if (fragmentListener != null) {
            fragmentListener.stopLiveView(liveSessionId);
        }
    }

    @Override public void shareSocialMedia(int socialMediaType) {
        if (fragmentListener != null) {
            fragmentListener.shareSocialMedia(socialMediaType);
        }
    }

    @Override public void facebookShare(boolean isPopUpCloosed) {
        if (fragmentListener != null) {
            fragmentListener.facebookShare(isPopUpCloosed);
        }
    }

    @Override public void begin(JSONObject jsonObject) {
        if (fragmentListener != null) {
            fragmentListener.begin(jsonObject);
        }
    }

    @Override public void subscribeSuccessfully() {
        if (fragmentListener != null) {
            fragmentListener.subscribeSuccessfully();
        }
    }

    @Override public void onBackPress() {
        if (fragmentListener != null) {
            fragmentListener.onBackPress();
        }
    }
}
