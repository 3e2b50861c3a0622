/*
 * Full-screen viewer that pages sideways through the channels in the shared
 * ChannelHelper.channelDtoList, with top and bottom overlay fragments that slide off screen after
 * five seconds without touch and come back on a tap. The static starters fill that list and the
 * LiveUtils statics (notificationCount serves as the current page index) before starting the
 * activity. onCreate then checks login, and handleIntent reads the channel id, seeds the list,
 * registers LiveData observers, builds the pager and adds the fragments. Observers on
 * ChannelViewModel and ChannelStateViewModel refresh the pager when data arrives, and choosing a
 * popular channel rebuilds the list and the pager. Lifecycle, key and page events are forwarded to
 * a LiveActivityListener registered through setListener.
 */
package com.lantazo.channel.ui.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.livefront.bridge.Bridge;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelViewHelper;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.databinding.FragmentContainerBinding;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;
import channel.ui.adapter.ChannelPagerAdapter;
import app.channel.ui.ChannelBottomFragment;
import app.channel.ui.ChannelTopFragment;
import app.channel.viewmodel.ChannelStateViewModel;
import app.channel.viewmodel.ChannelViewModel;
import app.gift.LiveActivityListener;
import app.ui.common.RotatingPageTransformer;

import java.util.ArrayList;

public class ChannelViewerActivityNew extends LocalizedActivity {

    private GestureListener gestureListener;
    private GestureDetectorCompat gestureDetector;
    private FragmentContainerBinding binding;
    private Intent intent;
    /**
     * Starts empty rather than null, but a deep link without a chnlId query parameter can set it
     * to null, which is why later checks test for both null and zero length.
     */
    private String channelId = "";
    private ChannelPagerAdapter viewPagerAdapter;
    private ChannelStateViewModel popularViewModel;
    /**
     * True once the overlays have been animated off screen; it decides the animation direction in
     * toggleBars, makes hideBars a no-op, and decides in dispatchTouchEvent whether touches reach
     * the gesture detector.
     */
    private boolean viewHidden = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; it is used only to schedule hideRunnable.
     */
    private Handler handler = new Handler();
    private ChannelTopFragment topFragment;
    /**
     * After each rebuild the first onPageSelected only sets this flag, so the listener hears only
     * later selections; popularChannelObserver and selectNewChannel reset it to false before
     * rebuilding.
     */
    private boolean pageSelectReady;
    /**
     * Stays null until setListener is called; every forwarding call checks for null first.
     */
    private LiveActivityListener viewListener;
    private ChannelBottomFragment bottomFragment;
    private ChannelViewModel channelViewModel;

    /**
     * Requests READ_PHONE_STATE with request code 21 only when PermissionUtils reports the
     * permission as missing.
     */
    private void checkPhoneStatePermission() {
        if (!PermissionUtils.check_PHONE_STATE_Permission(ChannelViewerActivityNew.this)) {
            ActivityCompat.requestPermissions(ChannelViewerActivityNew.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 21);
        }
    }

    /**
     * Flips viewHidden and slides both overlays together over 500 ms. The bottom container moves
     * by minus its height plus the status bar height, and the top container moves by its own
     * height; for example, a 200 px container with a 60 px status bar travels between 0 and -260.
     * Showing the overlays restarts the auto-hide timer; hiding them does not.
     */
    private void toggleBars() {

        ShareHelper.debugLog("ChannelViewerActivityNew", "" + isFinishing());
        if (viewHidden) {
            viewHidden = false;
            ShareHelper.debugLog("ChannelViewerActivityNew", "viewVisible ");
            // The reverse of the hide animation: both containers start at their off-screen offsets
            // and return to a translation of 0.
            ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(binding.bottomFragmentContainer, "translationY", -(binding.bottomFragmentContainer.getHeight() + LiveUtils.getStatusBarHeight(binding.bottomFragmentContainer.getContext())), 0f);
            ObjectAnimator animatorTop = ObjectAnimator.ofFloat(binding.topFragmentContainer, "translationY", binding.topFragmentContainer.getHeight(), 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorBottom, animatorTop);
            set.setDuration(500);
            set.start();
            startTimer();
        } else {
            viewHidden = true;
            ShareHelper.debugLog("ChannelViewerActivityNew", "viewHide ");
            ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(binding.bottomFragmentContainer, "translationY", 0f, -(binding.bottomFragmentContainer.getHeight() + LiveUtils.getStatusBarHeight(binding.bottomFragmentContainer.getContext())));
            ObjectAnimator animatorTop = ObjectAnimator.ofFloat(binding.topFragmentContainer, "translationY", 0f, binding.topFragmentContainer.getHeight());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorTop, animatorBottom);
            set.setDuration(500);
            set.start();
        }
    }

    /**
     * Builds a new adapter on every call, discarding the old one, and jumps straight to
     * LiveUtils.notificationCount without a smooth scroll so the pager opens on the chosen
     * channel.
     */
    private void setupViewPager() {
        viewPagerAdapter = null;
        viewPagerAdapter = new ChannelPagerAdapter(ChannelViewerActivityNew.this);
        binding.viewPager.setAdapter(viewPagerAdapter);
        binding.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.viewPager.setCurrentItem(LiveUtils.notificationCount, false);
        binding.viewPager.setPageTransformer(new RotatingPageTransformer());
    }

    /**
     * The order matters. The notification flag is set first, and a running live session ends the
     * activity before any callback, observer or fragment is created. The page callback is
     * registered before setupViewPager so the first selection is seen.
     */
    private void handleIntent(Bundle savedInstanceState) {
        intent = getIntent();
        // isFromNotification becomes true only when the extra is present and true; in every other
        // case it is reset to false, because it is a shared static.
        if (intent.hasExtra("live_activity_old_session") && intent.getBooleanExtra("live_activity_old_session", false)) {
            LiveUtils.isFromNotification = true;
        } else {
            LiveUtils.isFromNotification = false;
        }
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
            Toast.makeText(App.getContext(), getResources().getString(R.string.engage_notice_for_live), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        registerPageChangeCallback();
        // A deep-link URI takes precedence over the channel_id_extra extra, and an empty extra
        // leaves channelId unchanged.
        Uri uri = getIntent().getData();
        if (uri != null) {
            channelId = uri.getQueryParameter("chnlId");
        } else if (intent.hasExtra("channel_id_extra")) {
            if (intent.getStringExtra("channel_id_extra").length() > 0) {
                channelId = intent.getStringExtra("channel_id_extra");
            }
        }

        ShareHelper.debugLog("ChannelViewerActivityNew", "channelId " + channelId);

        // With a known id, the shared list is reduced to one placeholder ChannelDTO that carries
        // only the id, so the pager has one page while the details load. With no id, the list
        // keeps whatever the static starter put there. The full channel list is fetched only while
        // categoryMap is empty.
        if (channelId != null && channelId.length() > 0) {
            ChannelDTO channelDTO = new ChannelDTO();
            channelViewModel.setChannelId(channelId);
            channelDTO.setChannelId(channelId);
            ChannelHelper.channelDtoList.clear();
            ShareHelper.debugLog("AddingChannelDataToList", " adding initialize==");
            ChannelHelper.channelDtoList.add(channelDTO);
            observeChannelDetails(channelId);
            if (ChannelHelper.categoryMap.size() <= 0) {
                observeAllChannelList();
            }
        }

        setupViewPager();

        // This observer only logs the ids now in the shared list.
        channelViewModel.getNotifyTopChannelLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                for (int i = 0; i < ChannelHelper.channelDtoList.size(); i++) {
                    ShareHelper.debugLog("AddingChannelDataToList", ChannelHelper.channelDtoList.get(i).getChannelId());
                }
            }
        });

        checkPhoneStatePermission();
        createGesture();
        startTimer();
        // The fragments are added only on a fresh start, because the fragment manager restores
        // them after recreation. In that case these fields stay null, and the calls made through
        // them are skipped by their null checks.
        if (savedInstanceState == null) {
            topFragment = new ChannelTopFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mTopFragmentContainer, topFragment, ChannelTopFragment.class.getSimpleName()).commit();

            bottomFragment = new ChannelBottomFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mBottomFragmentContainer, bottomFragment, ChannelTopFragment.class.getSimpleName()).commit();
        }

        // Registered last, so a popular-channel selection can use the pager and the fragments
        // created above.
        popularChannelObserver();
    }

    /**
     * Each delivery of the channel list refreshes the current adapter; the null check covers any
     * delivery made before setupViewPager has run.
     */
    private void observeAllChannelList() {
        channelViewModel.getAllChannelList().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                ShareHelper.debugLog("ChannelViewerActivityNew", "getAllChannelList");
                if (viewPagerAdapter != null) {
                    viewPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Refreshes the pager when the details for the placeholder channel arrive.
     */
    private void observeChannelDetails(String channelId) {
        channelViewModel.getChannelDetails(channelId).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                ShareHelper.debugLog("ChannelViewerActivityNew", "getChannelDetails");
                if (viewPagerAdapter != null) {
                    viewPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Unlike setupViewPager, this keeps the existing adapter: it moves to the stored index first
     * and then notifies it. It builds the pager only when none exists.
     */
    private void notifyViewPager() {
        if (viewPagerAdapter != null) {
            binding.viewPager.setCurrentItem(LiveUtils.notificationCount, false);
            viewPagerAdapter.notifyDataSetChanged();
        } else {
            setupViewPager();
        }
    }

    /**
     * The same hide animation as toggleBars, but it does nothing when the overlays are already
     * hidden, so both the timer and scroll gestures can call it repeatedly.
     */
    private void hideBars() {
        if (!viewHidden) {
            viewHidden = true;
            ShareHelper.debugLog("ChannelViewerActivityNew", "viewHide ");
            ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(binding.bottomFragmentContainer, "translationY", 0f, -(binding.bottomFragmentContainer.getHeight() + LiveUtils.getStatusBarHeight(binding.bottomFragmentContainer.getContext())));
            ObjectAnimator animatorTop = ObjectAnimator.ofFloat(binding.topFragmentContainer, "translationY", 0f, binding.topFragmentContainer.getHeight());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorTop, animatorBottom);
            set.setDuration(500);
            set.start();
        }
    }

    /**
     * The two scroll callbacks only log; the selection callback does the work.
     */
    private void registerPageChangeCallback() {
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                ShareHelper.debugLog("ChannelViewerActivityNew", " onPageScrollStateChanged ");
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                ShareHelper.debugLog("ChannelViewerActivityNew", " onPageScrolled ");
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (pageSelectReady) {
                    if (viewListener != null) {
                        viewListener.onPageSelected(position);
                    }
                } else {
                    pageSelectReady = true;
                }
                ShareHelper.debugLog("ChannelViewerActivityNew", " onPageSelected " + position);
                LiveUtils.notificationCount = position;
            }
        });
    }

    /**
     * Passes an empty id so that no channel extra is put on the intent, and the activity relies on
     * the list already stored in ChannelHelper.
     */
    private static void launchChannelViewer(Activity activity, int notificationCount, int statusBarOffset) {
        launchChannelViewerWithId(activity, notificationCount, statusBarOffset, "");
    }

    /**
     * Stops any live streaming session through destroy(2), clears the mute and camera statics, and
     * stores the offset and page index in LiveUtils. The intent carries only the channel id; the
     * page index reaches the activity through the static field.
     */
    private static void launchChannelViewerWithId(Activity activity, int notificationCount, int statusBarOffset, String channelId) {
        LiveStreamingHelper.getInstance().destroy(2);
        LiveUtils.isMuted = false;
        LiveUtils.isCameraOn = false;
        LiveUtils.statusBarOffset = statusBarOffset;
        LiveUtils.notificationCount = notificationCount;
        Intent channelViewerIntent = new Intent(activity, ChannelViewerActivityNew.class);
        if (channelId != null && channelId.length() > 0) {
            channelViewerIntent.putExtra("channel_id_extra", channelId);
        }
        ActivityHelper.startAnim(activity, channelViewerIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Removing the pending callback first keeps at most one hide queued, so each call pushes the
     * hide 5000 ms forward; for example, a touch released at 3 s hides the overlays at 8 s.
     */
    private void startTimer() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Bridge restores the saved state before any views exist, and requestWindowFeature is
        // called before setContentView, as Android requires.
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.setContentView(this, R.layout.channel_home_activity_layout);
        popularViewModel = ViewModelProviders.of(this).get(ChannelStateViewModel.class);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both view models must exist before handleIntent, which observes them.
        channelViewModel = ViewModelProviders.of(this).get(ChannelViewModel.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        // If the user is not logged in, it opens the splash flow and returns early, so
        // handleIntent never runs and no pager, fragments or gesture detector are created.
        if (!UserHelper.resetSettingsIfLoggedin(getApplicationContext())) {
            SplashScreen.startActivityIfNotLoggedIn(this);
            finish();
            return;
        }
        handleIntent(savedInstanceState);
    }

    protected void createGesture() {
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
    }

    // Hides the top and bottom bars after a period without interaction
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBars();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!viewHidden) {
            if (ChannelViewHelper.isClickInsideView(ev, binding.bottomFragmentContainer, binding.topFragmentContainer)) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacks(hideRunnable);
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    startTimer();
                }
            } else {
                gestureDetector.onTouchEvent(ev);
            }
        } else {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Exiting is delegated to the listener; without one, this does nothing.
     */
    public void exitChannel() {

        if (viewListener != null) {
            viewListener.exitChannelView();
        }
    }

    /**
     * Each call adds an observer to the LiveData from getGroupChannels, and each delivery
     * refreshes both the top fragment's list and the pager.
     */
    public void makeInitServerRequest(int categoryId, int catId, int channelId) {

        channelViewModel.getGroupChannels(categoryId, catId, channelId).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                ShareHelper.debugLog("ChannelViewerActivityNew", "makeInitServerRequest ");
                // update top fragment view;
                if (topFragment != null) {
                    topFragment.notifyAdapter();
                }
                if (viewPagerAdapter != null) {
                    viewPagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Replaces the entry at the current page index with the given DTO, keeping the list size the
     * same; at index 2, element 2 is removed and the new DTO is inserted there. It acts only when
     * an id arrived through the intent and the top fragment exists.
     */
    public void notifyTopFragmentAdapter(ChannelDTO channelDTO) {
        if (topFragment != null) {
            if (channelId != null && channelId.length() > 0) {
                ChannelHelper.channelDtoList.remove(LiveUtils.notificationCount);
                ShareHelper.debugLog("AddingChannelDataToList", " adding while top fragment notify>>==");
                ChannelHelper.channelDtoList.add(LiveUtils.notificationCount, channelDTO);
                topFragment.notifyAdapter();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        if (viewListener != null) {
            viewListener.activityOnConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing hideRunnable stops a pending hide from animating views after destroy.
        super.onDestroy();
        handler.removeCallbacks(hideRunnable);
        if (viewListener != null) {
            viewListener.activityOnDestroy();
        }
        Bridge.clear(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (viewListener != null) {
            viewListener.activityOnkeyDown(keyCode, event, null);
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (viewListener == null) {
            showConfirmationDialog();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewListener != null) {
            viewListener.activityOnpause(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewListener != null) {
            viewListener.activityOnResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Bridge stores the instance state that onCreate restores.
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * When a ChannelDTO is posted, it disarms page selection, unregisters the listener, and
     * requests group channels: category 100 uses (1, -1, modeThree) and other categories use (2,
     * categoryId, -1). It then refills the shared list and rebuilds the pager on the chosen
     * channel.
     */
    public void popularChannelObserver() {
        popularViewModel.getPopularChannelLiveData().observe(this, new Observer<ChannelDTO>() {
            @Override
            public void onChanged(ChannelDTO channelDTO) {
                pageSelectReady = false;
                if (viewListener != null) {
                    viewListener.unRegister();
                }
                if (channelDTO.getCatagoryId() == 100) {
                    makeInitServerRequest(1, -1, ChannelHelper.ChannelRole.modeThree);
                } else {
                    // other category call
                    makeInitServerRequest(2, channelDTO.getCatagoryId(), -1);
                }

                updateFragmentView(channelDTO);

                // The list becomes every channel of the chosen category; if that category is
                // missing or empty, the list becomes just the chosen DTO.
                ChannelCategoryDTODummy selectedCategory = ChannelHelper.categoryMap.get(channelDTO.getCatagoryId());
                if (selectedCategory != null && selectedCategory.getChannelDTOs().size() > 0) {
                    ChannelHelper.channelDtoList.clear();
                    ShareHelper.debugLog("AddingChannelDataToList", " adding popular channel ==");
                    ChannelHelper.channelDtoList.addAll(selectedCategory.getChannelDTOs());
                } else {
                    ChannelHelper.channelDtoList.clear();
                    ShareHelper.debugLog("AddingChannelDataToList", " adding=332=");
                    ChannelHelper.channelDtoList.add(channelDTO);
                }
                ShareHelper.debugLog("ChannelViewerActivityNew", " ::::  " + LiveUtils.notificationCount);
                LiveUtils.statusBarOffset = 2020;

                // Finds the chosen channel's position; with category [A, B, C] and B chosen,
                // notificationCount becomes 1. If the id is not found, the previous index is kept.
                for (int i = 0; i < ChannelHelper.channelDtoList.size(); i++) {
                    if (channelDTO.getChannelId().equals(ChannelHelper.channelDtoList.get(i).getChannelId())) {
                        LiveUtils.notificationCount = i;
                        break;
                    }
                }
                ShareHelper.debugLog("ChannelViewerActivityNew", " ::::= " + LiveUtils.notificationCount);
                setupViewPager();
                if (topFragment != null) {
                    topFragment.notifyAdapter();
                }
            }
        });
    }

    /**
     * Prepares the same way as popularChannelObserver but takes the position from the caller, and
     * it refreshes the existing adapter through notifyViewPager instead of always rebuilding.
     */
    public void selectNewChannel(ChannelDTO channelDTO, int position) {
        pageSelectReady = false;
        LiveUtils.statusBarOffset = 2020;
        LiveUtils.notificationCount = position;
        updateFragmentView(channelDTO);
        if (viewListener != null) {
            viewListener.unRegister();
        }
        notifyViewPager();
    }

    public void setListener(LiveActivityListener listener) {
        viewListener = listener;
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. Confirm forwards the exit and
     * finishes the activity only when no listener is set; Cancel just closes the dialog.
     */
    protected void showConfirmationDialog() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(getResources().getString(R.string.chnl_exit_msg))
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitChannel();
                        if (viewListener == null) {
                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog dialog = dlgAlert.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Skipped when the bottom fragment was not created in handleIntent.
     */
    public void updateFragmentView(ChannelDTO channelDTO) {
        if (bottomFragment != null) {
            bottomFragment.updateFragmentView(channelDTO);
        }
    }

    /**
     * Launches only when ChannelHelper.isValid accepts the channel id.
     */
    public static void startChannelStreamingViewerActivity(Activity activity, String channelId, int notificationCount, int statusBarOffset) {

        if (ChannelHelper.isValid(activity, channelId)) {
            launchChannelViewerWithId(activity, notificationCount, statusBarOffset, channelId);
        }
    }


    /**
     * notificationCount must be a valid index into channelDTOList, because the channel at that
     * index is validated first; the whole list is then copied into the shared list before launch.
     */
    public static void startChannelStreamingViewerActivity(Activity activity, ArrayList<ChannelDTO> channelDTOList, int notificationCount, int statusBarOffset) {
        if (ChannelHelper.isValid(activity, channelDTOList.get(notificationCount).getChannelId())) {
            ChannelHelper.channelDtoList.clear();
            ShareHelper.debugLog("AddingChannelDataToList", " adding all...");
            ChannelHelper.channelDtoList.addAll(channelDTOList);
            launchChannelViewer(activity, notificationCount, statusBarOffset);
        }

    }

    /**
     * A scroll gesture always hides the overlays and a single tap toggles them; both return the
     * default results of SimpleOnGestureListener.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ShareHelper.debugLog("ChannelViewerActivityNew", "onScroll " + distanceX);
            hideBars();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ShareHelper.debugLog("ChannelViewerActivityNew", "GestureListener " + e);
            toggleBars();
            return super.onSingleTapUp(e);
        }
    }
}
