package app.live.viewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import app.friends.UserHelper;
import app.gift.LiveActivityListener;
import app.live.bubble.LiveOverlayView;
import app.live.modes.LiveStartMode;
import app.live.modes.ScreenOrientation;
import actions.PacketQueueProcessor;
import com.lantazo.live.services.model.LiveChnlEndReasonDto;
import com.lantazo.live.services.model.LiveEventDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.ChatRateLimiter;
import com.lantazo.live.utils.LiveEndPresenter;
import com.lantazo.live.utils.LiveUserDetailsDialog;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.RingLog;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.wallet.request.WalletRequests;
import org.json.JSONObject;

public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    LiveStartMode sessionMode;
    private LiveStreamingUserDTO liveUser;
    private LiveUserDetailsDialog liveTimer;

    /**
     * Copies the stream-info reply into the shared LiveStreamingHelper singleton and into this
     * fragment's fields. isDataLoaded is set first, so it stays true even if a later step throws.
     * Absent keys take the opt* defaults (0, empty string, false), so a missing field overwrites
     * the earlier value instead of keeping it.
     */
    final void applyLiveStreamInfo(JSONObject response, JSONObject streamInfoObject) {
        isDataLoaded = true;
        long giftUpdateTime = response.optLong("giftUt", 0L);

        LiveStreamingHelper.getInstance().setUtId(streamInfoObject.optLong("utId"));
        LiveStreamingHelper.getInstance().setStreamingServerIp(streamInfoObject.optString("streamIp"));
        LiveStreamingHelper.getInstance().setStreamingServerPort(streamInfoObject.optInt("streamPort"));
        LiveStreamingHelper.getInstance().setViewerServerIp(streamInfoObject.optString("vwrIp"));
        LiveStreamingHelper.getInstance().setViewerServerPort(streamInfoObject.optInt("vwrPort"));
        // Duration is end minus start. For example, stTm 1000 and endTm 4000 give 3000. With endTm
        // absent it comes out as -stTm.
        LiveStreamingHelper.getInstance().setDuration(streamInfoObject.optLong("endTm") - streamInfoObject.optLong("stTm"));
        LiveStreamingHelper.getInstance().setViewCount(streamInfoObject.optLong("vwc"));
        LiveStreamingHelper.getInstance().setStartTime(streamInfoObject.optLong("stTm"));
        LiveStreamingHelper.getInstance().setIncomingCallOn(streamInfoObject.optInt("inCallOn") == 1);
        LiveStreamingHelper.getInstance().setLiveMediaType(streamInfoObject.optInt("mType"));
        LiveStreamingHelper.getInstance().setRoomID(streamInfoObject.optLong("rmid"));
        LiveStreamingHelper.getInstance().setRingID(streamInfoObject.optString(ApiKeys.uniqueUserId));
        LiveStreamingHelper.getInstance().setTarrifAmount(streamInfoObject.optDouble("tariff"));
        LiveStreamingHelper.getInstance().setOwn_id(streamInfoObject.optLong("ownId"));
        LiveStreamingHelper.getInstance().setProfileImgUrl(streamInfoObject.optString(ApiKeys.profileImage));
        LiveStreamingHelper.getInstance().setLiveEventType(streamInfoObject.optInt("eTyp"));
        // The package id is read here only for event type 46. The lottery branch below also writes
        // it.
        if (LiveStreamingHelper.getInstance().getLiveEventType() == 46) {
            LiveStreamingHelper.getInstance().setPackageId(streamInfoObject.optLong("pkgId", 0L));
        }
        if (streamInfoObject.has("hlpDskSts")) {
            LiveStreamingHelper.getInstance().setHeldDeskStatus(streamInfoObject.optInt("hlpDskSts"));
        }
        if (streamInfoObject.has("hlpDskCat")) {
            LiveStreamingHelper.getInstance().setHlpDeskCatDTO(LiveStreamingParser.parseHelpDeskCategoryDTO(streamInfoObject.optJSONObject("hlpDskCat")));
        }
        // Event details are optional. A failure while building the DTO is swallowed so the rest of
        // the reply is still applied.
        if (streamInfoObject.has("evntDtls")) {
            try {
                JSONObject eventObj = streamInfoObject.optJSONObject("evntDtls");
                if (eventObj != null) {
                    LiveEventDTO liveEventDTO = new LiveEventDTO();
                    liveEventDTO.setName(eventObj.optString("nm"));
                    liveEventDTO.setEventType(eventObj.optInt("eTyp"));
                    liveEventDTO.setTargetId(eventObj.optInt("trgtId"));
                    liveEventDTO.setImage(eventObj.optString("img"));

                    LiveStreamingHelper.getInstance().setLiveEventDTO(liveEventDTO);
                }
            } catch (Exception e) {
                /**
                 *silent exception handling
                 */
            }
        }
        if (streamInfoObject.has("dnPgInfo")) {
            /**
             *pType - type; 5 = Donation, 40 = Lottery
             */
            JSONObject donationPageObj = streamInfoObject.optJSONObject("dnPgInfo");
            int pageType = donationPageObj.optInt("pType");
            if (pageType == 5) {
                LiveStreamingHelper.getInstance().setPageTypeDonation(true);
                LiveStreamingHelper.getInstance().setDonationPageId(streamInfoObject.optLong("dnPgId", 0L));
                LiveStreamingHelper.getInstance().setConversionCurn(donationPageObj.optString("cnvrsnCurn"));
                LiveStreamingHelper.getInstance().setConversionRate(donationPageObj.optDouble("cnvrsnRate"));
                if (donationPageObj.has("fn")) LiveStreamingHelper.getInstance().setDonationPageName(donationPageObj.optString("fn"));
            } else if (pageType == 40) {
                LiveStreamingHelper.getInstance().setPageTypeLottery(true);
                // Missing dnPgId or ltrId fall back to values from liveUser, so liveUser must be
                // set here. The donation branch falls back to 0 instead.
                LiveStreamingHelper.getInstance().setEventPageId(streamInfoObject.optLong("dnPgId", liveUser.getDonation_page_id()));
                LiveStreamingHelper.getInstance().setLotteryId(streamInfoObject.optLong("ltrId", liveUser.getLotteryId()));
                LiveStreamingHelper.getInstance().setPackageId(streamInfoObject.optLong("pkgId", 0L));
            } else {
                LiveStreamingHelper.getInstance().resetEventPageInfo();
            }
            // This runs for every page type, including after resetEventPageInfo, so the name and
            // image are always written. The name falls back to liveUser's page name.
            LiveStreamingHelper.getInstance().setEventPageName(donationPageObj.optString(ApiKeys.firstName, liveUser.getDonation_page_name()));
            LiveStreamingHelper.getInstance().setLotteryPageProfileImage(donationPageObj.optString(ApiKeys.profileImage));
        } else {
            LiveStreamingHelper.getInstance().resetEventPageInfo();
        }
        LiveStreamingHelper.getInstance().setLiveRecordOn(streamInfoObject.optBoolean("rcLive", false));
        LiveStreamingHelper.getInstance().setSmartChannel(streamInfoObject.optBoolean("smrtChnl", false));
        LiveStreamingHelper.getInstance().setIsShareOn(streamInfoObject.optInt("shrSts", 0));
        if (streamInfoObject.has("spId"))
            LiveStreamingHelper.getInstance().setShopId(streamInfoObject.optLong("spId", 0L));
        endTime = streamInfoObject.optLong("endTm");
        LiveStreamingHelper.getInstance().setChatEnable(streamInfoObject.optInt("chatOn") == 1);
        LiveStreamingHelper.getInstance().setGiftEnable(streamInfoObject.optInt("giftOn") == 1);

        // updateAudioPlayerCodec is called only when the server's codec differs from the current
        // one.
        int codecIdFromServer = streamInfoObject.optInt("codec");
        if (codecIdFromServer != LiveStreamingHelper.getInstance().getCodec()) {
            LiveStreamingHelper.getInstance().setCodec(codecIdFromServer);
            updateAudioPlayerCodec();
        }
        isSubscription = streamInfoObject.optBoolean("isSub", false);
        subscriptionFee = (float) streamInfoObject.optDouble("subFee", 0);
        if (streamInfoObject.has("curn"))
            LiveStreamingHelper.getInstance().setTarrifCurrency(streamInfoObject.optInt("curn"));
        if (streamInfoObject.has("scurn"))
            LiveStreamingHelper.getInstance().setSubscriptionCurrency(streamInfoObject.optInt("scurn"));
        // "user" has no null check. A reply without it throws out of this method before the
        // own-user and gift-cache steps run.
        JSONObject userInfo = response.optJSONObject("user");
        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(userInfo.optInt("bv") == 0);
        LiveStreamingHelper.getInstance().setVoted(userInfo.optInt("isVoted") == 1);
        LiveStreamingHelper.getInstance().setFollowing(userInfo.optBoolean("isFollowing"));
        LiveStreamingHelper.getInstance().setCoinGiftedbypublisher(userInfo.optInt("cnByPblshr", 0));
        LiveStreamingHelper.getInstance().setGoldCoinByPublisher(userInfo.optDouble("gldCnByPblshr", 0));
        LiveStreamingHelper.getInstance().setpType(userInfo.optInt("pType"));
        LiveStreamingHelper.getInstance().setPublisherName(userInfo.optString(ApiKeys.fileName));
        LiveStreamingHelper.getInstance().setVoteCount(userInfo.optInt("vote"));
        LiveStreamingHelper.getInstance().setStarCount(userInfo.optInt("star"));
        LiveStreamingHelper.getInstance().setLevel(userInfo.optInt("lbl"));
        LiveStreamingHelper.getInstance().setPublisherCoinCount(userInfo.optInt("cnc"));
        // This depends on the lottery flag as left by the dnPgInfo step above. The same cnByPblshr
        // value is also stored as the publisher coin gift.
        if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
            LiveStreamingHelper.getInstance().setLotteryCoinByPublisher(userInfo.optInt("cnByPblshr", 0));
        }

        // A missing "ownUser" object only gets logged here, so the gift-cache check below still
        // runs. The viewer type defaults to 1.
        try {
            JSONObject myInfo = response.optJSONObject("ownUser");
            LiveStreamingHelper.getInstance().setViewerOwnLevel(myInfo.optInt("lbl", 0));
            LiveStreamingHelper.getInstance().setViewerOwnStar(myInfo.optInt("star", 0));
            LiveStreamingHelper.getInstance().setWeight(myInfo.optInt("wgt", 0));
            LiveStreamingHelper.getInstance().setViewerType(myInfo.optInt("vip", 1));
        } catch (Exception ex) {
            RingLog.errorLog("LiveViewerFragment", "setViewerOwnLevel " + ex.toString());
        }
        try {
            // The gift catalogue is re-requested only when the reply's giftUt is newer than the
            // cached update time. The request type is 2 when a donation page id is set and 1
            // otherwise, and it sends the cached time. If the cache is current, the cached list is
            // shown directly.
            if (giftUpdateTime > LiveUtils.giftProductCache.getUpdateTime()) {
                if (LiveStreamingHelper.getInstance().getDonationPageId() > 0) {
                    sendGiftProductReq(2, LiveUtils.giftProductCache.getUpdateTime());
                } else {
                    sendGiftProductReq(1, LiveUtils.giftProductCache.getUpdateTime());
                }
            } else {
                setupGiftBoxRecycler(false);
                isPublisherMuted = true;
            }
        } catch (Exception ex) {
            RingLog.printStackTrace("LiveViewerFragment", ex);
        }
    }

    private void readIntentExtras() {
        Bundle bundle = arguments;
        if (bundle == null) return;

        // Both extras come from the fragment arguments. With no arguments, sessionMode and
        // liveUser keep their previous values.
        sessionMode = (LiveStartMode) bundle.get("extra_live_enum");
        liveUser = (LiveStreamingUserDTO) arguments.get("extra_live_dto");
    }

    /**
     * Tears down the current viewing session. Listeners are removed from the shared singletons so
     * their callbacks stop reaching this fragment. sessionMode returns to a new session for the
     * next setup. endLiveViewing runs after views and listeners are cleared.
     */
    private void resetViewerState() {
        isReady = false;
        isPaused = false;
        sessionMode = LiveStartMode.START_WITH_NEW_SESSION;
        unregisterBroadCastReceiver();
        giftBoxLayout.removeAllViews();
        if (giftBoxLayout.getVisibility() == View.VISIBLE) {
            giftBoxLayout.setVisibility(View.GONE);
        }
        liveContentLayout.setVisibility(View.VISIBLE);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(activityContext, this);
        CallReceiverHub.getInstance().removeReceiverListener(this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
        VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(null);
        if (liveTimer != null) {
            liveTimer.destroySubscriptionView();
            userDetailsLayout.setVisibility(View.GONE);
            liveTimer = null;
        }
        hideAnimatedViews();
        hideOverlayViews();
        endLiveViewing();
    }

    /**
     * Helper values such as the call ut id and utId are read before destroy(7) runs at the end, so
     * that call must stay last.
     */
    private void endLiveViewing() {
        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
        }
        liveCallConnectedUI(false, false);

        if (chatRateLimiter != null) {
            chatRateLimiter.reset();
        }

        VoiceSdkHelper.viewerUnregister(LiveStreamingHelper.getInstance().getUtId(), 5);
        removeFollowingVoteBubble();
        LiveStreamingHelper.getInstance().setLikeCount(0L);
        if (liveEndPresenter != null) {
            liveEndPresenter.destroy();
            liveEndPresenter = null;
        }
        if (endReason != null) endReason.destroy();
        resetLiveViews();
        restartViewerMediaOnSwipe();
        LiveStreamingHelper.getInstance().destroy(7);

    }

    /**
     * Returns without doing anything if the host or lifecycle activity is missing. A host that is
     * not a LiveViewerActivity throws instead.
     */
    private void setupViewerSession() {
        if (hostActivity == null || getLifecycleActivity() == null)
            return;
        if (hostActivity instanceof LiveViewerActivity) {
            ((LiveViewerActivity) hostActivity).setListener(this);
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement ActivityToFragmentCallback" + " and IFragmenttoActivity");
        }
        registerLiveListeners();

        registerBroadCastReceiver();
        createGesture();
        WalletRequests.sendCoinEarningRuleListRequest();
        LiveViewerActivity.setUpuserDetails(liveUser);
        setupAddImageDataView();
        // UNDEFINED is handled the same as a new session. The loader is posted to the main
        // handler. Registration is skipped while the helper is flagged to play live video.
        switch (sessionMode) {
            case UNDEFINED:
            case START_WITH_NEW_SESSION:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoader();
                    }
                });
                if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                    registerViewerForLiveStreaming();
                }

                LiveUtils.isMuted = false;
                LiveUtils.isCameraOn = false;
                checkPhoneStatePermission();
                LiveUtils.visibleRoomIds.clear();
                break;
            // Reuses the helper state kept from the earlier session. The connected-call UI is
            // restored when the call involves this user or the publisher. Otherwise, a stored
            // connected status is replayed with status 1.
            case START_WITH_OLD_SESSION:
                isChatVisible = true;
                VoiceSdkHelper.viewerList(LiveStreamingHelper.getInstance().getUtId(), 0);
                updateHeaderAndFooterView(false);
                updateLiveStreamData();

                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() &&
                        (LiveStreamingHelper.getInstance().getLiveCalleeUtID() == ownProfile.getUserTableId() || LiveStreamingHelper.getInstance().getLiveCalleeUtID() == LiveStreamingHelper.getInstance().getUtId())) {
                    liveCallConnectedUI(true,
                            true,
                            false,
                            LiveStreamingHelper.getInstance().getVideoSplitType());
                } else if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    handleLiveCallStatus(LiveStreamingHelper.getInstance().getUtId(),
                            LiveStreamingHelper.getInstance().getLiveCalleeUtID(),
                            1,
                            LiveStreamingHelper.getInstance().getLiveCalleeName(),
                            LiveStreamingHelper.getInstance().getLiveCalleImageurl(),
                            LiveStreamingHelper.getInstance().getLiveCallMediaType(),
                            0L,
                            LiveStreamingHelper.getInstance().getVideoSplitType());
                }
                // Shows an incoming call handed over from the overlay. It needs the flag to be
                // true and a positive caller id.
                if (arguments.containsKey(LiveOverlayView.KEY_INCOMING_CALL_FROM_OVERLAY) && arguments.getBoolean(LiveOverlayView.KEY_INCOMING_CALL_FROM_OVERLAY, true)) {
                    long caller_id = arguments.getLong(LiveOverlayView.KEY_CALLER_ID, 0);
                    int callType = arguments.getInt(LiveOverlayView.KEY_CALL_TYPE, 1);
                    if (caller_id > 0) {
                        liveIncomingCallDialog(caller_id,
                                true,
                                callType,
                                LiveStreamingHelper.getInstance().getLiveCallerName(),
                                LiveStreamingHelper.getInstance().getLiveCallerImageurl(),
                                CallProperty.getInstance().getLiveCallVideoSplitStatus());
                    }
                }

                // Hides the content for video (media type 2) taller than it is wide. For example,
                // 1280 / 720 ≈ 1.78 > 1. A width of 0 gives infinity, which hides the content. 0 /
                // 0 gives NaN, which does not.
                if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2 && ((float) LiveUtils.videoHeight / (float) LiveUtils.videoWidth) > 1.0f) {
                    liveContentLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // If any step of starting the stream fails, the host activity is finished.
        try {
            startStreamViewing(LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getRoomID());
            setupSeekBar();
            LiveUtils.isViewing = false;
            LiveUtils.isPublishing = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resizeTopAndBottomPanel(ScreenOrientation.LANDSCAPE, LiveStreamingHelper.getInstance().getVideoSplitType());
            }
        } catch (Exception e) {
            RingLog.printStackTrace("LiveViewerFragment", e);
            hostActivity.finish();
        }
    }

    private void registerMediaStream() {
        LiveStreamingHelper instance = LiveStreamingHelper.getInstance();
        String ip = instance.getStreamingServerIp();
        int port = instance.getStreamingServerPort();
        String url = instance.getVideoUrl();
        String streamId = instance.getStreamId();
        long receiverRoomId = instance.getVideoDuration();
        int regType = instance.getRegType();
        int codec = instance.getCodec();
        // Registration happens only with a non-empty ip and a positive port. Otherwise nothing is
        // registered.
        if (ip != null && ip.length() > 0 && port > 0) {
            VoiceSdkHelper.mediaStreamRegister(ip, port, url, streamId, receiverRoomId, regType, codec);
        }
    }

    final void registerViewerForLiveStreaming() {
        LiveStreamingHelper instance = LiveStreamingHelper.getInstance();
        String streamingIp = instance.getStreamingServerIp();
        int streamingPort = instance.getStreamingServerPort();
        String viewIp = instance.getViewerServerIp();
        int viewPort = instance.getViewerServerPort();

        // Without a streaming server address the viewer is not registered, and the fragment
        // switches to co-host mode instead.
        if (streamingIp != null && streamingIp.length() > 0 && streamingPort > 0) {
            VoiceSdkHelper.viewerRegisterForLiveStreaming(instance.getUtId(), streamingIp, streamingPort,
                    viewIp, viewPort, ownProfile.getFullName(), ownProfile.getImagePathWithOutPrefix(), instance.getStreamId(), LiveStreamingHelper.getInstance().getRegType(), 8, UserHelper.getInstance(App.getContext()).getOwnerUserTableId());
        } else {
            isCoHostMode = true;
        }
    }

    private void resetLiveViews() {
        liveConnectedCallLayoutContainer.setVisibility(View.GONE);
        liveConnectedCallLayout.setVisibility(View.GONE);
        liveEndHolder.setVisibility(View.GONE);
        if (callLayout.getVisibility() == View.VISIBLE) {
            callLayout.setVisibility(View.GONE);
        }
        if (giftLayout.getVisibility() == View.VISIBLE) {
            giftLayout.setVisibility(View.GONE);
        }
        if (chatLayout.getVisibility() == View.VISIBLE) {
            chatLayout.setVisibility(View.GONE);
        }
        liveChatController.removePreviousChatHistory();
        // The base is set to now before stopping, so the timer reads zero when it is shown again.
        liveConnectedCallTimer.setBase(SystemClock.elapsedRealtime());
        liveConnectedCallTimer.stop();
        liveIncomingCallDialog();
        LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0L);
        notifyViewerAdapter();
        liveContentLayout.setVisibility(View.VISIBLE);
        giftBoxLayout.setVisibility(View.GONE);
        liveHeaderLayout.setVisibility(View.GONE);
        viewerListLayout.setVisibility(View.GONE);
        liveCallTimer.stop();
        liveCallTimer.setVisibility(View.GONE);
        publisherNameText.setText("");
        headerText.setText("");
        hideLoader();
        // Checks the network last. When offline it shows a throttled toast and quits viewing.
        if (!NetworkUtils.isConnectedToInternet(getLifecycleActivity())) {
            ThrottledToast.showShort(App.getContext(), hostActivity.getResources().getString(R.string.check_network));
            quitViewing();
        }
    }

}
