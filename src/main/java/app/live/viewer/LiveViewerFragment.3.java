package app.live.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.friends.UserHelper;
import actions.PacketQueueProcessor;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import app.gift.ConfirmListener;
import app.gift.LiveActivityListener;
import app.live.modes.LiveStartMode;
import app.live.modes.ScreenOrientation;
import app.live.request.LiveStreamRequests;
import app.live.bubble.LiveOverlayView;
import app.imaging.request.ImagePriority;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.LogHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.lantazo.wallet.request.WalletRequests;
import org.json.JSONObject;

// This file holds part of the class LiveViewerFragment. This part covers starting a live
// stream for viewing, sending viewer contributions, showing coin and panel state, and
// handling activity and call callbacks. Members declared elsewhere in the class that this code uses:
//   private void deductCoins(int coins)
//   final void applyLiveStreamInfo(JSONObject liveInfo, JSONObject streamDetails)
//   private void readIntentExtras()
//   private void registerMediaStream()
public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    private CallLogManager cacheStore = new CallLogManager(App.getContext());
    private LiveStreamingUserDTO liveUser;
    LiveStartMode sessionMode;

    String blockedUserName = "";


    /*
      * Start Stream viewing
      * */
    final void startStreamViewing(String streamId, long utid) {
        // Recorded playback sends a record stream request for a new or undefined session, and no
        // request for an old one. Otherwise a live view request is sent with streamId and utid. In
        // both cases the wallet info request at the end is sent.
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
            if (sessionMode == LiveStartMode.START_WITH_NEW_SESSION || sessionMode == LiveStartMode.UNDEFINED) {
                // The cache is looked up by the stream id held in LiveStreamingHelper, not by the
                // streamId argument. Cached info is applied and the media stream registered before
                // the record stream request goes out, so the screen can fill from the cache first.
                JSONObject obj = cacheStore.getCacheJson(LiveStreamingHelper.getInstance().getStreamId());
                if (obj != null && obj.length() > 0) {
                    isGiftAnimationEnabled = true;
                    applyLiveStreamInfo(obj, obj.optJSONObject("streamDetails"));
                    registerMediaStream();
                }
                LiveStreamRequests.sendLiveRecordStreamRequest(streamId, LiveStreamingHelper.getInstance().getLiveMediaType());
            } else {
                // An old session is treated as already started. The panel switches to mode 0
                // unless the recorded video state is 1.
                isStreamStarted = true;
                if (LiveStreamingHelper.getInstance().getRecordedVideoState() != 1) {
                    setPanelMode(0);
                }
            }
            updateControlStates();

        } else {
            LiveStreamRequests.sendLiveStreamViewRequest(streamId, utid);
        }

        WalletRequests.sendWalletInfoRequest();
    }

    final void sendViewerContribution() {
        // Nothing is sent while isPK is true. The third argument is 1 when the publisher has not
        // blocked the viewer and 0 when it has.
        if (!isPK) {
            // With the ghost mode preference set to 1, the fixed viewer type 10 is sent in place
            // of the stored viewer type. All other arguments are the same in both calls.
            if (PrefsManager.getInt("prefghostmode", 0) == 1) {
                VoiceSdkHelper.sendViewerContributionToPublisher(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                        !LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 1 : 0, LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), pageType, 10, LiveStreamingHelper.getInstance().getGoldCoinByPublisher());
            } else {
                VoiceSdkHelper.sendViewerContributionToPublisher(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                        !LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 1 : 0, LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), pageType, LiveStreamingHelper.getInstance().getViewerType(), LiveStreamingHelper.getInstance().getGoldCoinByPublisher());
            }
        }
    }

    private void registerLiveListeners() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(receiverActionIds, this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        // activityOnpause checks this flag before starting the notification service, so it must be
        // set together with the listeners.
        LiveStreamingHelper.getInstance().setLiveSessionRunning(true);
    }


    private void showLoader() {
        loaderView.startAnimation();
        loaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        loaderView.stopAnimation();
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * update viewer coin,publisher coin and gift Coin
     * */
    private void updateCoinValues(int viewerCoin, int giftCoin, int publisherCoin, double publisherGoldCoin) {
        // Each argument goes into a setter with a different name: publisherCoin becomes the viewer
        // coin count, viewerCoin the available coin, and publisherGoldCoin the viewer gold coin.
        // Callers must pass values in this order.
        LiveStreamingHelper.getInstance().setViewerCoinCount(publisherCoin);
        LiveStreamingHelper.getInstance().setGiftCoin(giftCoin);
        LiveStreamingHelper.getInstance().setAvailableCoin(viewerCoin);
        LiveStreamingHelper.getInstance().setViewerGoldCoin(publisherGoldCoin);
        updateCoinInformation(2);

    }


    /*
     * Updating control layout
     * */
    private void updateControlStates() {
        updateHeaderAndFooterView(false);

        // While this runs, interactive controls are disabled and dimmed to half opacity.
        actionButton.setAlpha(0.5f);
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        recordedInfoView.setVisibility(View.VISIBLE);
        liveOnlyView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        footerExtraView.setVisibility(View.GONE);
        inputControl.setEnabled(false);
        liveCallButton.setEnabled(false);
        liveCallButton.setAlpha(0.5f);
        sendGiftButton.setEnabled(false);
        sendGiftButton.setAlpha(0.5f);
        chatButton.setEnabled(false);
        chatButton.setAlpha(0.5f);
        effectsButton.setEnabled(false);
        effectsButton.setAlpha(0.5f);
        // The share view shows when sharing is 1 or live recording is on.
        if (LiveStreamingHelper.getInstance().getIsShareOn() != 1 && !LiveStreamingHelper.getInstance().isLiveRecordOn()) {
            shareView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }
        followContainer.setVisibility(View.GONE);
        // On the viewer's own stream, follow and vote are dimmed and made unclickable. On other
        // streams, vote is shown, and follow is shown unless a donation page id is set.
        if (LiveStreamingHelper.getInstance().getOwn_id() == myProfile.getUserTableId()) {
            followContainer.setVisibility(View.GONE);
            followButton.setAlpha(0.5f);
            followButton.setClickable(false);
            voteButton.setAlpha(0.5f);
            voteButton.setClickable(false);
        } else {
            if (LiveStreamingHelper.getInstance().getDonationPageId() > 0) {
                followContainer.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            voteButton.setVisibility(View.VISIBLE);
            voteButton.setVisibility(View.VISIBLE);
        }
        publisherToolsView.setVisibility(View.GONE);
    }



    /*
     * Updating liveData in ui
     * */
    final void updateLiveStreamData() {
        // Any exception aborts the remaining updates, and it is only logged.
        try {
            if (!LiveStreamingHelper.getInstance().isVoted()) {
                voteButton.setImage(R.drawable.live_icon_like);
            } else {
                voteButton.setImage(R.drawable.live_icon_like_active);
            }
            starCountText.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
            updateCoinInformation(1);
            updateStar();
            levelText.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
            voteButton.setText(LiveUtils.getFormatedVoteCount(LiveStreamingHelper.getInstance().getVoteCount()));
            viewCountText.setText(LiveStreamingHelper.getInstance().getViewCount() + "");
            donationPageNameText.setText(LiveStreamingHelper.getInstance().getDonationPageName() + "");
            Log.e("LiveViewerFragment", "total donation from 2 : " + LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
            // Coin value is the coin count times the conversion rate. For example, 250 coins at a
            // rate of 0.02 give 5.0 before formatting and the currency suffix.
            double coinValue = LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate();
            publisherCoinValueText.setText(LiveUtils.getFormatedDigit(coinValue) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
            double donationCoinValue = LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate();
            donationValueText.setText(LiveUtils.getFormatedDigit(donationCoinValue) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
            eventPageNameText.setText(LiveStreamingHelper.getInstance().getEventPageName() + "");

            lotteryCoinText.setText(LiveStreamingHelper.getInstance().getLotteryCoinByPublisher() + "");
            publisherCoinText.setText(LiveStreamingHelper.getInstance().getPublisherCoinCount() + "");
            lotteryCoinBadgeText.setText(LiveStreamingHelper.getInstance().getLotteryCoinByPublisher() + "");

            infoPanel.setVisibility(View.VISIBLE);
            if (LiveStreamingHelper.getInstance().getIsShareOn() != 1 && !LiveStreamingHelper.getInstance().isLiveRecordOn()) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }

            // The help desk logo shows only when the status is above 0, the DTO is present and the
            // logo path is non-empty. The URL is the image server base plus that path.
            if (LiveStreamingHelper.getInstance().getHeldDeskStatus() > 0 && LiveStreamingHelper.getInstance().getHlpDeskCatDTO() != null) {
                if (!TextUtils.isEmpty(LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getLogoTypeImg())) {
                    helpDeskLogoContainer.setVisibility(View.VISIBLE);
                    ImageLoader.loadGiftImageImage(ServerUrls.getImageServerBaseUrl() + LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getLogoTypeImg(), helpDeskLogoImage, ImagePriority.NORMAL, App.getContext().getResources().getColor(R.color.transparent));
                } else {
                    helpDeskLogoContainer.setVisibility(View.GONE);
                }
            } else {
                helpDeskLogoContainer.setVisibility(View.GONE);
            }

            if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
                cameraOffText.setVisibility(View.VISIBLE);
                cameraOffText.setText(getResources().getString(R.string.publisher_camera_off));
                // During a connected live call with split type 1, the audio wave is stopped and
                // hidden, and so is the camera-off text.
                if ((LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) && LiveStreamingHelper.getInstance().getVideoSplitType() == 1) {
                    audioWaveView.setVisibility(View.INVISIBLE);
                    audioWaveView.stop();
                    cameraOffText.setVisibility(View.INVISIBLE);
                } else {
                    audioWaveView.setVisibility(View.VISIBLE);
                    audioWaveView.startOver();
                    cameraOffText.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl(), audioProfileImage, ImagePriority.HIGH);
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    // With live call media type 2, the call container is shown instead of the
                    // blurred background.
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                        liveCallContainer.setVisibility(View.VISIBLE);
                        blurBackgroundImage.setVisibility(View.INVISIBLE);
                    } else {
                        liveCallContainer.setVisibility(View.INVISIBLE);
                        blurBackgroundImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (sessionMode == LiveStartMode.START_WITH_OLD_SESSION) {
                    liveCallContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogHelper.errorLog("LiveViewerFragment", " updateLiveStreamData " + e.toString());
        }
    }

    private void setVotedState(boolean vote) {
        LiveStreamingHelper.getInstance().setVoted(vote);
        // Passing false stores the flag but leaves the button image unchanged.
        if (vote)
            voteButton.setImage(R.drawable.live_icon_like_active);
    }


    private void setPanelMode(int mode) {
        // Only modes 0 and 1 are handled; any other value leaves the panel unchanged.
        if (mode == 0) {
            modePanel.setVisibility(View.VISIBLE);
            chatModeView.setVisibility(View.VISIBLE);
            liveModeView.setVisibility(View.GONE);
            modeToggleIcon.setBackgroundResource(R.drawable.live_icon_off);
        } else if (mode == 1) {
            modePanel.setVisibility(View.VISIBLE);
            chatModeView.setVisibility(View.GONE);
            liveModeView.setVisibility(View.VISIBLE);
            modeToggleIcon.setBackgroundResource(R.drawable.live_icon_on);
        }
    }


    /**
     * Get new instance of this fragment
     *
     * @param user Live stream user info
     * @return LiveViewer fragment instance
     */
    public static LiveViewerFragment newInstance(LiveStreamingUserDTO user, LiveStartMode mode) {
        // The user and start mode go in as Serializable arguments so they survive fragment
        // recreation.
        Bundle args = new Bundle();
        args.putSerializable("extra_live_dto", user);
        args.putSerializable("extra_live_enum", mode);
        LiveViewerFragment liveViewerFragment = new LiveViewerFragment();
        liveViewerFragment.setArguments(args);
        return liveViewerFragment;
    }



    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {
        // Orientations other than landscape and portrait are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizeTopAndBottomPanel(ScreenOrientation.LANDSCAPE, LiveStreamingHelper.getInstance().getVideoSplitType());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resizeTopAndBottomPanel(ScreenOrientation.PORTRAIT, LiveStreamingHelper.getInstance().getVideoSplitType());
        }
    }

    @Override
    public void activityOnResume() {
        // Returning to the foreground removes the floating bubble and stops the notification
        // service.
        LiveOverlayView.getInstance().removeLiveBubbleView();
        stopLiveNotificationService();
    }

    @Override
    public boolean activityOnkeyDown(int keyCode, KeyEvent event, final StreamViewingParams mParams) {
        // Back closes the topmost layer first: chat, then publisher settings, then the gift box.
        // Only then does it leave the stream. Nothing is done until the stream has started, or
        // during PK.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isStreamStarted && !isPK) {
                if (chatView.getVisibility() == View.VISIBLE) {
                    goneChatView();
                } else if (publisherSettingView.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                } else if (isGiftBoxShowing) {
                    isGiftBoxShowing = false;
                    showHideGiftBoxView(false, giftBoxView);
                    bottomControls.setVisibility(View.VISIBLE);
                } else {
                    if (!isLiveEnded) {
                        // While the blocking overlay is visible, Back does nothing.
                        if (blockingOverlayView.getVisibility() != View.VISIBLE) {
                            if (LiveStreamingHelper.getInstance().isPlayLiveVideo() && LiveStreamingHelper.getInstance().getRecordedVideoState() != 1) {
                                quitViewing();
                            } else if (canMinimize) {
                                // Receivers and the action listener are removed before the overlay
                                // takes over, so this fragment stops getting packets once the
                                // activity finishes. When requireOverlayPermission returns true,
                                // nothing more happens here.
                                if (!requireOverlayPermission()) {
                                    unregisterBroadCastReceiver();
                                    PacketQueueProcessor.getInstance().removeActionReceiveListener(receiverActionIds, this);
                                    LiveOverlayView.getInstance().addView(myProfile, videoPlayer.getmVideoWidth(), videoPlayer.getmVideoHeight(), mParams);
                                    activity.finish();
                                }
                            } else {
                                showConfirmationDialog(false);
                            }
                        }
                    } else {
                        quitViewing();
                    }
                }
            }
        }
        // Always false, whichever branch ran above.
        return false;
    }

    @Override
    public void activityOnpause(StreamViewingParams mParams) {
        // A logged-in viewer whose session is still running keeps a notification service on pause.
        // A logged-out viewer quits. A logged-in viewer with no running session gets neither.
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning() && UserHelper.isLoogedIn(App.getContext())) {
            startLiveNotificationService(false, mParams);
        } else if (!UserHelper.isLoogedIn(App.getContext())) {
            quitViewing();
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides whether the pager may scroll. A touch inside the capture view,
        // or inside the gift box while it shows, turns scrolling off; any other touch turns it
        // back on. The gesture detector still gets every event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity != null && activity instanceof LiveViewerActivity && isClickInsideView(ev, touchCaptureView)
                    || isGiftBoxShowing && isClickInsideView(ev, giftBoxView)) {
                ((LiveViewerActivity) activity).disableEnableScroll(false);
            } else {
                ((LiveViewerActivity) activity).disableEnableScroll(true);
            }
        }
        gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void insetSize(final int width, final int height) {
        // liveCallConnectedFlag makes the live call layout resize run only once. The resize is
        // posted to the UI thread because it changes views.
        if (!liveCallConnectedFlag && activity != null && getLifecycleActivity() != null) {
            liveCallConnectedFlag = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resizeLiveCallLayout(3, width, height, LiveStreamingHelper.getInstance().getVideoSplitType());
                }
            });
        }
    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int eventType, int[] eventValues, int deviceInfoValue) {
        // Only event type 6 is acted on.
        if (eventType == 6) {
            LiveUtils.sendDeviceInfo(myProfile, deviceInfoValue);
        }
    }

    @Override
    public void onActionFailed(long utId, final int type, final String msg) {
        // Failures for any stream other than the current one are ignored.
        if (activity != null && getLifecycleActivity() != null && utId == LiveStreamingHelper.getInstance().getUtId()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Types 6, 7 and 8 all mark the viewer as voted, re-enable the vote button and
                    // show the message. Other types are dropped.
                    switch (type) {
                        case 6:
                        case 7:
                        case 8:
                            LiveStreamingHelper.getInstance().setVoted(true);
                            voteButton.setEnabled(true);
                            ThrottledToast.show(activity, msg);
                            break;
                    }
                }
            });

        }
    }


    @Override
    protected void onActivityReady(Bundle savedInstance) {
        // readIntentExtras runs before the null check, and liveUser is checked after it. A null
        // user shows an error and closes the activity.
        readIntentExtras();
        resizeTopAndBottomPanel(ScreenOrientation.ON_READY, LiveStreamingHelper.getInstance().getVideoSplitType());
        if (liveUser == null) {
            ThrottledToast.showShort(activity, getResources().getString(R.string.some_went_wrong));
            activity.finish();
            return;
        }
        String profileImgUrl = "";
        if (liveUser.getProfileImgUrl() != null && liveUser.getProfileImgUrl().length() > 0) {
            // Trims the URL and encodes spaces, for example "a b.jpg" becomes "a%20b.jpg". A null
            // or empty URL stays as the empty string.
            profileImgUrl = liveUser.getProfileImgUrl().trim().replaceAll(" ", "%20");
        }

        ImageLoader.loadBlurImage(profileImgUrl, blurBackgroundImage, ImagePriority.IMMEDIATE);
        ImageLoader.loadCircleThumpImage(profileImgUrl, profileImage, ImagePriority.IMMEDIATE);
        nameText.setText(liveUser.getName() != null ? liveUser.getName() : "");
        initialLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity and kept for the UI thread posts and finish calls below.
        activity = (Activity) context;
    }

    @Override
    public void onCallChargeForLiveCall(final long calleeUtId, final long callerUtId, final int coin) {
        if (activity != null && getLifecycleActivity() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The charge applies only when this stream's publisher was called by the
                    // current user. The publisher's count rises except on a donation page type,
                    // but the viewer's coins are always deducted.
                    if (calleeUtId == LiveStreamingHelper.getInstance().getUtId() && callerUtId == myProfile.getUserTableId()) {
                        if (!LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                            LiveStreamingHelper.getInstance().setPublisherCoinCount(LiveStreamingHelper.getInstance().getPublisherCoinCount() + coin);
                            updateCoinInformation(12);
                        }
                        deductCoins(coin);
                    }
                }
            });
        }
    }

    @Override
    public void onCameraError() {
        if (activity != null && getLifecycleActivity() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.camera_error_title);
                    String msg = getResources().getString(R.string.camera_error_text);
                    // The only way out of the camera error dialog is OK, which ends viewing.
                    liveErrorDialog(new ConfirmListener() {
                        @Override
                        public void ok() {
                            quitViewing();
                        }

                    }, title, msg, getResources().getString(R.string.ok));


                }
            });
        }
    }
}
