/*
 * Runs the viewer side of a live or recorded stream. It reads the streamer DTO and start mode from
 * savedState, copies server stream-info JSON into the LiveStreamingHelper singleton, registers
 * with VoiceSdkHelper for media, and mirrors coin, vote, chat, gift and call state in the views.
 * Server packets reach onReceivedMessage and SDK events reach the listener callbacks; most of them
 * check the current publisher's utId and post view work to the host activity's UI thread.
 * setupViewerSession starts a session and resetViewerState tears it down. Shared state lives in
 * the helper and in LiveUtils statics, so applyLiveStreamInfo must fill the helper before
 * registerMediaStream or updateLiveStreamData read it.
 */
package app.live.viewer;

import android.widget.TextView;
import android.widget.ImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import app.ui.common.ImageLoader;
import app.gift.ClickListener;
import app.gift.LiveActivityListener;
import app.live.modes.LiveStartMode;
import app.live.render.ImageRenderView;
import app.live.ambassador.LiveAmbassadorDialog;
import app.chat.ChatManager;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUserDetailsDialog;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.bumptech.glide.Priority;
import org.json.JSONObject;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import app.friends.UserHelper;
import app.live.bubble.LiveOverlayView;
import app.live.modes.ScreenOrientation;
import actions.PacketQueueProcessor;
import com.lantazo.live.services.model.LiveChnlEndReasonDto;
import com.lantazo.live.services.model.LiveEventDTO;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.ChatRateLimiter;
import com.lantazo.live.utils.LiveEndPresenter;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;

import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.wallet.request.WalletRequests;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import app.ui.common.NumberFormatter;
import app.gift.ConfirmListener;
import app.live.request.LiveStreamRequests;

import com.lantazo.live.services.model.StreamViewingParams;

import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.widget.Toast;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.utils.DialogUtils;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import app.live.modes.ViewerRank;
import app.live.bubble.LiveStreamViewFragment.ParticipantRole;
import app.live.ambassador.LiveCallDialogFragment;
import app.live.ambassador.TopViewersAndContributorDialog;
import com.lantazo.live.livechat.LiveChatMessage;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.StreamingViewerDTO;
import android.widget.EditText;
import live.audio.LiveMediaManager;

import com.lantazo.utils.AppUtils;
import app.messages.Packet;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.RuleDto;
import com.lantazo.wallet.model.WalletCoinParser;
import org.json.JSONArray;
import android.media.AudioManager;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;
import java.util.ArrayList;
import java.util.Collections;
import com.lantazo.baseclasses.Profile;

public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {
    /**
     * Views used only by this screen. bindViewerViews assigns them at the start of
     * onActivityReady, so any method that touches them must run after that point.
     * updateControlStates switches several of them between the recorded-video and live layouts.
     * resetLiveViews hides liveHeaderLayout and viewerListLayout and clears headerText during
     * teardown.
     */
    private View actionButton, chatModeView, effectsButton, footerExtraView, headerExtraView, infoPanel, initialLoadingView, liveHeaderLayout, liveInfoHolder, liveModeView, liveOnlyView, modePanel, modeToggleIcon,
            recordedInfoView, viewerListLayout;
    private TextView headerText;
    private LiveCallDialogFragment callDialog;
    private app.live.ambassador.LiveUserDetailsDialog calleeDetailsDialog;
    /**
     * Session flags. isDataLoaded becomes true once applyLiveStreamInfo has run. isStreamStarted
     * is set by startStreamViewing on a resumed recorded session, and the back key does nothing
     * until it is set. When isPK is true, both back-key handling and sendViewerContribution are
     * skipped. isLiveEnded sends the back key straight to quitViewing. canMinimize makes back move
     * the stream into the floating overlay instead of asking for confirmation.
     */
    private boolean canMinimize, isDataLoaded, isLiveEnded, isPK, isReady, isStreamStarted, isSubscription;
    /**
     * coinBalance, giftCoinBalance and totalCoinBalance keep the last balances read from the
     * wallet answer in onReceivedMessage. onPublisherStatus writes them back into the helper when
     * the stream has a page id. pageType is sent with every viewer contribution. pausedPosition
     * keeps the seek bar progress at the moment a recorded video is paused.
     */
    private int coinBalance, giftCoinBalance, totalCoinBalance, pageType, pausedPosition;
    private double goldCoinBalance;
    /**
     * Holds the stream's end time, read from endTm in applyLiveStreamInfo at the same point the
     * duration is computed.
     */
    private long endTime;
    /**
     * Subscription fee read from subFee. When the stream-details answer arrives for a fresh
     * session and the viewer is not the owner, a fee above 0 for a viewer who does not follow the
     * publisher sets isPaused and starts the live timer. Any other case resets the fee to 0.
     */
    float subscriptionFee;
    /**
     * Latest "mg" text from the purchase and order answers in onReceivedMessage. The UI runnables
     * posted by those handlers read this field when they run, not a copy taken when the packet
     * arrived.
     */
    String chatMessage;
    /**
     * Start mode read from the argument bundle. START_WITH_NEW_SESSION and UNDEFINED take the
     * fresh-start paths, while START_WITH_OLD_SESSION restores a session whose data is already
     * held in the helper. resetViewerState sets it to START_WITH_NEW_SESSION, so the session that
     * follows a teardown registers afresh.
     */
    LiveStartMode sessionMode;
    /**
     * Chat text and display name used when onLiveViewerBlocked reports a block, mute or ban. Both
     * are rebuilt before each sendBlockChat call, so they only describe the most recent event.
     */
    String blockMessage = "";
    String blockedUserName = "";

    /**
     * Opens the ambassador dialog for the lottery icon and for event-type pages. The press
     * animation plays on every tap. If the dialog is still added, it is left alone and no second
     * copy is shown; otherwise a new instance goes to the activity's fragment manager.
     */
    private void showDialogFragment() {
        pressAnimationOnView(footerLotteryIconHolder);
        if (giftHelper != null && giftHelper.isAdded()) {
            return;
        }
        giftHelper = LiveAmbassadorDialog.newInstance();
        giftHelper.show(hostActivity.getFragmentManager(), giftHelper.getTag());
    }

    // Takes the amount from the available coins first; any remainder comes out of the gift coins.
    private void deductCoins(int giftAmount) {
        long totalViewerCoins = LiveStreamingHelper.getInstance().getViewerCoinCount();
        // Nothing changes unless the total is strictly greater than the amount; a total of 100
        // with an amount of 100 gives 0 and is skipped. Example: total 500, available 30, gift
        // coins 40, amount 50. The total becomes 450, available covers 30, the remaining 20 comes
        // out of the gift coins leaving 20, and available ends at 0.
        if ((totalViewerCoins - giftAmount) > 0) {
            LiveStreamingHelper.getInstance().setViewerCoinCount(LiveStreamingHelper.getInstance().getViewerCoinCount() - giftAmount);
            long totalAvailableCoin = LiveStreamingHelper.getInstance().getAvailableCoin();
            long giftCoins = LiveStreamingHelper.getInstance().getGiftCoin();
            if (totalAvailableCoin >= giftAmount) {
                totalAvailableCoin = totalAvailableCoin - giftAmount;
            } else {
                long differenceCoin = giftAmount - totalAvailableCoin;
                // When the gift coins cannot cover the remainder, both counts drop to 0 rather
                // than going negative. With available 30, gift coins 10 and amount 50, both end at
                // 0, although the total was still reduced by the full 50.
                if (giftCoins < differenceCoin) {
                    totalAvailableCoin = 0;
                    giftCoins = 0;
                } else {
                    giftCoins = giftCoins - differenceCoin;
                    totalAvailableCoin = 0;
                }
            }
            LiveStreamingHelper.getInstance().setGiftCoin(giftCoins);
            LiveStreamingHelper.getInstance().setAvailableCoin(totalAvailableCoin);
            updateCoinInformation(6);
        }
    }

    /**
     * Moves recorded playback to a progress value in milliseconds. After playback ends, SDK event
     * 141 marks the video for re-registration. In that case this method stores the target in
     * publisherVideoWidth, registers the media stream again, hides chat and locks the seek bar;
     * SDK event 134 later seeks to the stored value, clears it and the flag, and unlocks the bar.
     * Otherwise it seeks the running stream directly.
     */
    private void seekStream(int progress) {
        if (LiveStreamingHelper.getInstance().isNeedToReregistreLiveVideo()) {
            publisherVideoWidth = progress;
            registerMediaStream();
            isChatVisible = false;
            liveVideoSeekbar.setEnabled(false);
        } else {
            VoiceSdkHelper.mediaStreamSeek(progress);
        }
    }

    /**
     * Fades the header and footer holders to alpha 0 and stops their animations. It cancels
     * headerFooterAnimator when one exists and clears isHeaderAnimated, so the next header
     * animation starts from the hidden state. resetViewerState calls it during teardown, just
     * before hideOverlayViews.
     */
    private void hideAnimatedViews() {
        /* Total Coin Holder */
        liveStreamingTotalCoinHolder.setAlpha(0f);
        liveStreamingTotalCoinHolder.clearAnimation();

        /* Total GoldCoin Holder */
        liveStreamingTotalGoldCoinHolder.setAlpha(0f);
        liveStreamingTotalGoldCoinHolder.clearAnimation();

        liveStreamingStarHolder.setAlpha(0f);
        liveStreamingStarHolder.clearAnimation();

        liveStreamingLevelHolder.setAlpha(0f);
        liveStreamingLevelHolder.clearAnimation();

        /* Total Donation Coin Holder */
        donateTotalCoinHolder.setAlpha(0f);
        donateTotalCoinHolder.clearAnimation();

        /* Total Indi Donation Coin Holder */
        donateIndividualCoinHolder.setAlpha(0f);
        donateIndividualCoinHolder.clearAnimation();

        /* Page name Holder */
        donationPageNameHolder.setAlpha(0f);
        donationPageNameHolder.clearAnimation();

        if (headerFooterAnimator != null) {
            headerFooterAnimator.cancel();
        }

        /* gift Icon */
        liveStreamingGiftIv.setAlpha(0f);
        liveStreamingGiftIv.clearAnimation();

        livePublisherSetting.setAlpha(0f);
        livePublisherSetting.clearAnimation();

        footerDonationIconHolder.setAlpha(0);
        footerDonationIconHolder.clearAnimation();

        /* share icon */
        liveStreamingShareIv.setAlpha(0f);
        liveStreamingShareIv.clearAnimation();

        liveVoteHolder.setAlpha(0f);
        liveVoteHolder.clearAnimation();

        isHeaderAnimated = false;
    }

    /**
     * Turns a product JSON string from onLiveInfoMessage into a chat item on the UI thread. Null
     * or empty input is ignored, and parse errors are only logged. Absent keys read as 0 or empty
     * text through the opt getters. giftId and viewerType are not read from the JSON, so
     * productTypeMsgItem receives whatever a new DTO holds for them.
     */
    private void handleProductMessage(final String jObject) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(jObject)) {
                        JSONObject root = new JSONObject(jObject);
                        int eType = root.optInt("eTyp");
                        long userID = root.optLong("utId");

                        LiveInfoMessageDto liveInfoMessageDto = new LiveInfoMessageDto();
                        liveInfoMessageDto.setUtid(userID);
                        liveInfoMessageDto.setFullName("" + root.optString("fn"));
                        liveInfoMessageDto.setProfileImage("" + root.optString("prIm"));
                        liveInfoMessageDto.setLevel(root.optInt("lbl"));
                        liveInfoMessageDto.setStar(root.optInt("star"));
                        liveInfoMessageDto.seteType(eType);
                        liveInfoMessageDto.setProductPrice("" + root.optString("prodPrc"));
                        liveInfoMessageDto.setProductSku("" + root.optString(MarketUtils.productIdKey));
                        liveInfoMessageDto.setProductImageUrl("" + root.optString("prodImg"));
                        liveInfoMessageDto.setGiftName("" + root.optString("prodNm"));

                        liveChatController.productTypeMsgItem(liveInfoMessageDto.geteType(), liveInfoMessageDto.getFullName(), liveInfoMessageDto.getUtid(), liveInfoMessageDto.getGiftName(),
                                liveInfoMessageDto.getGiftId(), liveInfoMessageDto.getProductImageUrl(), liveInfoMessageDto.getProfileImage(), liveInfoMessageDto.getStar(), liveInfoMessageDto.getLevel(),
                                liveInfoMessageDto.getViewerType(), liveInfoMessageDto.getProductSku(), liveInfoMessageDto.getProductPrice());

                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                }
            }
        });
    }

    /**
     * Works like handleProductMessage but reads fewer keys. Price and product image are not read
     * here, so sendRingbitItem receives a new DTO's values for them, together with giftId and
     * viewerType. onLiveInfoMessage routes info type 12 here for the current publisher.
     */
    private void handleRingbitMessage(final String jObject) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(jObject)) {
                        JSONObject root = new JSONObject(jObject);
                        int eType = root.optInt("eTyp");
                        long userID = root.optLong("utId");

                        LiveInfoMessageDto liveInfoMessageDto = new LiveInfoMessageDto();
                        liveInfoMessageDto.setUtid(userID);
                        liveInfoMessageDto.setFullName("" + root.optString("fn"));
                        liveInfoMessageDto.setProfileImage("" + root.optString("prIm"));
                        liveInfoMessageDto.setLevel(root.optInt("lbl"));
                        liveInfoMessageDto.setStar(root.optInt("star"));
                        liveInfoMessageDto.seteType(eType);
                        liveInfoMessageDto.setProductSku("" + root.optString(MarketUtils.productIdKey));
                        liveInfoMessageDto.setGiftName("" + root.optString("prodNm"));

                        liveChatController.sendRingbitItem(liveInfoMessageDto.getFullName(), liveInfoMessageDto.getUtid(),
                                liveInfoMessageDto.getGiftName(),
                                liveInfoMessageDto.getGiftId(), liveInfoMessageDto.getProductImageUrl(), liveInfoMessageDto.getProfileImage(), liveInfoMessageDto.getStar(), liveInfoMessageDto.getLevel(),
                                liveInfoMessageDto.getViewerType(), liveInfoMessageDto.getProductSku(),liveInfoMessageDto.getProductPrice());

                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                }
            }
        });
    }

    /**
     * Local JSON cache keyed by stream id. The stream-details handler stores the full answer here.
     * On a fresh recorded session, startStreamViewing reads it back so the screen can be filled
     * and the media registered before the server answers again.
     */
    private CallLogManager cacheStore = new CallLogManager(App.getContext());
    /**
     * Streamer DTO read from the argument bundle. onActivityReady finishes the activity when it is
     * null. applyLiveStreamInfo falls back to its page id, lottery id and page name when the
     * server omits them.
     */
    private LiveStreamingUserDTO liveUser;

    /**
     * Formats milliseconds as MM:SS, or as HH:MM:SS from one hour up, padding each part below 10
     * with a leading zero. Example: 3725000 gives 1 hour; the 125000 ms left give 2 minutes; the
     * 5000 ms left give 5 seconds; the result is "01:02:05". 65000 gives "01:05".
     */
    private String formatDuration(int duration) {
        int hrs = duration / (1000 * 60 * 60);
        int min = (duration - (hrs * (1000 * 60 * 60))) / (1000 * 60);
        int sec = (duration - (hrs * (1000 * 60 * 60)) - (min * (1000 * 60))) / 1000;

        String hr = (hrs < 10) ? "0" + hrs + "" : hrs + "";
        String m = (min < 10) ? "0" + min + "" : min + "";
        String s = (sec < 10) ? "0" + sec + "" : sec + "";

        if (hrs > 0) {
            return hr + ":" + m + ":" + s;
        } else {
            return m + ":" + s;
        }
    }

    /**
     * Hides the info holder, donation icon, coin info and footer icons. resetViewerState calls it
     * after hideAnimatedViews, so these holders end both hidden and transparent.
     */
    private void hideOverlayViews() {
        liveInfoHolder.setVisibility(View.GONE);
        footerDonationIconHolder.setVisibility(View.GONE);
        headerUserCoinInfoHolder.setVisibility(View.GONE);
        footerIconHolder.setVisibility(View.GONE);
    }

    /**
     * Shows the publisher's photo and name from the helper. The URL is trimmed and its spaces are
     * encoded as %20; a null or empty URL becomes an empty string for the loader.
     */
    final void updatePublisherInfo() {
        ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl() != null && LiveStreamingHelper.getInstance().getProfileImgUrl().length() > 0 ? LiveStreamingHelper.getInstance().getProfileImgUrl().trim().replaceAll(" ", "%20") : "",
                livePublisherProPic, Priority.IMMEDIATE);
        livePublisherName.setText(LiveStreamingHelper.getInstance().getPublisherName());
    }

    /**
     * The seek bar is shown only for recorded playback. Its maximum is the video duration cast to
     * int, which formatDuration treats as milliseconds. Every progress change, including the ones
     * onMediaStreamDataPlayTime sets, updates the played-time label. Releasing the thumb switches
     * to the live-mode panel and seeks to the chosen point.
     */
    final void setupSeekBar() {
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
            seekHolder.setVisibility(View.VISIBLE);
            liveVideoSeekbar.setMax((int) LiveStreamingHelper.getInstance().getVideoDuration());
            videoTotalDuration.setText(formatDuration((int) LiveStreamingHelper.getInstance().getVideoDuration()));
            liveVideoSeekbar.setProgress(0);
            liveVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    videoPlayedTime.setText(formatDuration(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setPanelMode(1);
                    seekStream(seekBar.getProgress());
                }
            });
        } else {
            seekHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Creates an image render view, hands it to VoiceCallEventHandler as the receiver of image
     * data, and adds it to viewFrameLayout. setupViewerSession calls this once per session start,
     * and each call creates and adds a new view.
     */
    private void addImageDataView() {
        videoView = new ImageRenderView(hostActivity, false, false);
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(videoView);
        viewFrameLayout.addView(videoView);
    }

    /**
     * Applies a call status for a call between the publisher and another user. Status 1 stores the
     * callee's image, id and media type, plus the name unless the new name is empty, then shows
     * the connected layout. The connected chat line and receive time are only written while no
     * connected status is recorded, so replaying the status on restore adds no second line. Any
     * other status posts the ended line only after a recorded connection, then hides the call
     * layout.
     */
    private void handleLiveCallStatus(long ringID, long utId, int eventStatus, String fullName, String profilePic, int mediaType,
                                      long callReceiveTime, int liveCallStatus) {
        try {
            if (eventStatus == 1) {
                if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallConnected(fullName, utId, callReceiveTime, 1);
                    LiveStreamingHelper.getInstance().setLiveCallReceiveTime(callReceiveTime);
                }
                if (fullName != null && fullName.length() > 0) {
                    LiveStreamingHelper.getInstance().setLiveCalleeName(fullName);
                }
                LiveStreamingHelper.getInstance().setLiveCalleImageurl(profilePic);
                LiveStreamingHelper.getInstance().setLiveCalleeUtID(utId);
                LiveStreamingHelper.getInstance().setLiveCallUtID(utId);
                LiveStreamingHelper.getInstance().setLiveCallMediaType(mediaType);
                liveCallConnectedUI(true, true, true, liveCallStatus);
            } else {
                if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallEnded(fullName, utId, callReceiveTime, 1);
                }
                liveCallConnectedUI(false, false, true, liveCallStatus);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LiveViewerFragment", e);
        }
    }

    /**
     * Panel for the subscription and live time. initLiveTimer creates it at most once per session.
     * resetViewerState destroys its subscription view and sets it back to null, so the next
     * session can create a new one.
     */
    private LiveUserDetailsDialog liveTimer;

    /**
     * Shows the live timer panel once per session. Elapsed live time is the server-synced clock
     * minus the stream start time; for example, 1,000,600,000 minus 1,000,000,000 gives 600,000
     * ms. Closing the panel hides the holder but keeps the instance, so later calls do nothing
     * until resetViewerState clears it.
     */
    final void initLiveTimer() {
        if (liveTimer == null) {
            dialogHolderLayout.setVisibility(View.VISIBLE);
            liveTimer = new LiveUserDetailsDialog(hostActivity, dialogHolderLayout, LiveStreamingHelper.getInstance().getUtId(), callStartTime, LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getProfileImgUrl(), true,
                    ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getStartTime(), this, new ClickListener() {
                @Override
                public void onClick() {
                    dialogHolderLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Copies a stream-info answer into the helper, for both the cached JSON and a fresh
     * stream-details answer. Duration is endTm minus stTm; for example, 5,400,000 minus 1,800,000
     * gives 3,600,000. Page-type flags are set before the lottery coin read in the user block. The
     * gift cache check at the end decides whether the gift box is built now or after the product
     * list arrives.
     */
    final void applyLiveStreamInfo(JSONObject response, JSONObject streamInfoObject) {
        isDataLoaded = true;
        long giftUpdateTime = response.optLong("giftUt", 0L);

        LiveStreamingHelper.getInstance().setUtId(streamInfoObject.optLong("utId"));
        LiveStreamingHelper.getInstance().setStreamingServerIp(streamInfoObject.optString("streamIp"));
        LiveStreamingHelper.getInstance().setStreamingServerPort(streamInfoObject.optInt("streamPort"));
        LiveStreamingHelper.getInstance().setViewerServerIp(streamInfoObject.optString("vwrIp"));
        LiveStreamingHelper.getInstance().setViewerServerPort(streamInfoObject.optInt("vwrPort"));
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
        // The package id is read here only for event type 46. The lottery branch below reads it
        // again whenever the page type is 40.
        if (LiveStreamingHelper.getInstance().getLiveEventType() == 46) {
            LiveStreamingHelper.getInstance().setPackageId(streamInfoObject.optLong("pkgId", 0L));
        }
        if (streamInfoObject.has("hlpDskSts")) {
            // Help desk status and category are stored only when their keys are present, so values
            // left from an earlier stream stay in the helper otherwise. updateLiveStreamData shows
            // the help desk badge from them.
            LiveStreamingHelper.getInstance().setHeldDeskStatus(streamInfoObject.optInt("hlpDskSts"));
        }
        if (streamInfoObject.has("hlpDskCat")) {
            LiveStreamingHelper.getInstance().setHlpDeskCatDTO(LiveStreamingParser.parseHelpDeskCategoryDTO(streamInfoObject.optJSONObject("hlpDskCat")));
        }
        // Event details are optional, and any exception while reading them is swallowed, so the
        // remaining fields still load.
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
            // This local pageType hides the field of the same name, so the value that
            // sendViewerContribution sends is not changed here. Type 5 fills the donation data,
            // type 40 fills the lottery data, and any other type clears the event page info.
            int pageType = donationPageObj.optInt("pType");
            if (pageType == 5) {
                LiveStreamingHelper.getInstance().setPageTypeDonation(true);
                // The donation page id is read from the outer stream object, not from dnPgInfo,
                // and defaults to 0. Other code treats a donation page id above 0 as a donation
                // stream.
                LiveStreamingHelper.getInstance().setDonationPageId(streamInfoObject.optLong("dnPgId", 0L));
                LiveStreamingHelper.getInstance().setConversionCurn(donationPageObj.optString("cnvrsnCurn"));
                LiveStreamingHelper.getInstance().setConversionRate(donationPageObj.optDouble("cnvrsnRate"));
                if (donationPageObj.has("fn")) LiveStreamingHelper.getInstance().setDonationPageName(donationPageObj.optString("fn"));
            } else if (pageType == 40) {
                LiveStreamingHelper.getInstance().setPageTypeLottery(true);
                // Missing dnPgId and ltrId fall back to the streamer DTO, so liveUser must be
                // non-null on this path.
                LiveStreamingHelper.getInstance().setEventPageId(streamInfoObject.optLong("dnPgId", liveUser.getDonation_page_id()));
                LiveStreamingHelper.getInstance().setLotteryId(streamInfoObject.optLong("ltrId", liveUser.getLotteryId()));
                LiveStreamingHelper.getInstance().setPackageId(streamInfoObject.optLong("pkgId", 0L));
            } else {
                LiveStreamingHelper.getInstance().resetEventPageInfo();
            }
            // Runs for every dnPgInfo type, even after resetEventPageInfo in the unknown-type
            // branch, so a page name and image are stored in that case too. The name falls back to
            // the DTO's donation page name.
            LiveStreamingHelper.getInstance().setEventPageName(donationPageObj.optString(ApiKeys.firstName, liveUser.getDonation_page_name()));
            LiveStreamingHelper.getInstance().setLotteryPageProfileImage(donationPageObj.optString(ApiKeys.profileImage));
        } else {
            LiveStreamingHelper.getInstance().resetEventPageInfo();
        }
        LiveStreamingHelper.getInstance().setLiveRecordOn(streamInfoObject.optBoolean("rcLive", false));
        LiveStreamingHelper.getInstance().setSmartChannel(streamInfoObject.optBoolean("smrtChnl", false));
        // Share status 1, or a stream recorded live, keeps the share icon visible in
        // updateControlStates and updateLiveStreamData.
        LiveStreamingHelper.getInstance().setIsShareOn(streamInfoObject.optInt("shrSts", 0));
        if (streamInfoObject.has("spId"))
            LiveStreamingHelper.getInstance().setShopId(streamInfoObject.optLong("spId", 0L));
        endTime = streamInfoObject.optLong("endTm");
        LiveStreamingHelper.getInstance().setChatEnable(streamInfoObject.optInt("chatOn") == 1);
        LiveStreamingHelper.getInstance().setGiftEnable(streamInfoObject.optInt("giftOn") == 1);

        // updateAudioPlayerCodec runs only when the server's codec differs from the stored one, so
        // repeated answers with the same codec leave the player as it is.
        int codecIdFromServer = streamInfoObject.optInt("codec");
        if (codecIdFromServer != LiveStreamingHelper.getInstance().getCodec()) {
            LiveStreamingHelper.getInstance().setCodec(codecIdFromServer);
            updateAudioPlayerCodec();
        }
        // isSub defaults to false and subFee to 0; the stream-details handler reads
        // subscriptionFee right after this method returns.
        isSubscription = streamInfoObject.optBoolean("isSub", false);
        subscriptionFee = (float) streamInfoObject.optDouble("subFee", 0);
        if (streamInfoObject.has("curn"))
            LiveStreamingHelper.getInstance().setTarrifCurrency(streamInfoObject.optInt("curn"));
        if (streamInfoObject.has("scurn"))
            LiveStreamingHelper.getInstance().setSubscriptionCurrency(streamInfoObject.optInt("scurn"));
        // The "user" object is required, and every read in this block assumes it is present. A bv
        // value of 0 marks the viewer as blocked by the publisher; any other value clears the
        // block.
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
        // The lottery flag was set from dnPgInfo above, so the publisher's coin amount for this
        // viewer is copied as the lottery amount only on lottery pages.
        if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
            LiveStreamingHelper.getInstance().setLotteryCoinByPublisher(userInfo.optInt("cnByPblshr", 0));
        }

        // The viewer's own level, star, weight and type are optional. If ownUser is absent, the
        // failure is logged and the remaining steps still run. A missing vip key makes the viewer
        // type 1.
        try {
            JSONObject myInfo = response.optJSONObject("ownUser");
            LiveStreamingHelper.getInstance().setViewerOwnLevel(myInfo.optInt("lbl", 0));
            LiveStreamingHelper.getInstance().setViewerOwnStar(myInfo.optInt("star", 0));
            LiveStreamingHelper.getInstance().setWeight(myInfo.optInt("wgt", 0));
            LiveStreamingHelper.getInstance().setViewerType(myInfo.optInt("vip", 1));
        } catch (Exception ex) {
            ShareHelper.errorLog("LiveViewerFragment", "setViewerOwnLevel " + ex.toString());
        }
        try {
            // When the server's giftUt is newer than the cached product list, a product request
            // goes out, with type 2 for donation pages and type 1 otherwise, and its answer builds
            // the gift box. Otherwise the box is built from the cache at once. Setting
            // isPublisherMuted to true marks the list as ready, which keeps the gift progress bar
            // hidden when a gift box opens.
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
            ShareHelper.printStackTrace("LiveViewerFragment", ex);
        }
    }

    /**
     * Reads the start mode and the streamer DTO from savedState. A null bundle leaves both fields
     * as they were.
     */
    private void readIntentExtras() {
        Bundle bundle = savedState;
        if (bundle == null) return;

        sessionMode = (LiveStartMode) bundle.get("extra_live_enum");
        liveUser = (LiveStreamingUserDTO) savedState.get("extra_live_dto");
    }

    /**
     * Tears down a viewing session when another page takes over. Packet, call and SDK listeners
     * are detached before endLiveViewing destroys the helper state. The live timer is destroyed
     * and nulled so that initLiveTimer can build a new one. The mode is reset to
     * START_WITH_NEW_SESSION, so the next setupViewerSession registers afresh instead of
     * restoring.
     */
    private void resetViewerState() {
        isReady = false;
        isPaused = false;
        sessionMode = LiveStartMode.START_WITH_NEW_SESSION;
        unregisterBroadCastReceiver();
        // The gift box is emptied of views before it is hidden, so a later session builds its gift
        // list from nothing.
        giftBoxHolder.removeAllViews();
        if (giftBoxHolder.getVisibility() == View.VISIBLE) {
            giftBoxHolder.setVisibility(View.GONE);
        }
        profileImageView.setVisibility(View.VISIBLE);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        CallReceiverHub.getInstance().removeReceiverListener(this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
        VoiceCallEventHandler.getInstance().setChannelVideoChangeListener(null);
        if (liveTimer != null) {
            liveTimer.destroySubscriptionView();
            dialogHolderLayout.setVisibility(View.GONE);
            liveTimer = null;
        }
        hideAnimatedViews();
        hideOverlayViews();
        endLiveViewing();
    }

    /**
     * Hangs up any call that involves this viewer, unregisters the viewer from the publisher's
     * stream, and clears likes, presenters and views. helper.destroy runs last, because the steps
     * before it still read the call id and the publisher's utId from the helper.
     */
    private void endLiveViewing() {
        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
        }
        liveCallConnectedUI(false, false);

        if (liveUserHelper != null) {
            liveUserHelper.reset();
        }

        VoiceSdkHelper.viewerUnregister(LiveStreamingHelper.getInstance().getUtId(), 5);
        removeFollowingVoteBubble();
        LiveStreamingHelper.getInstance().setLikeCount(0L);
        if (liveEndPresenter != null) {
            liveEndPresenter.destroy();
            liveEndPresenter = null;
        }
        if (endReason != null) endReason.destroy();
        // resetLiveViews may call quitViewing when there is no network, and it does so before the
        // viewer media is restarted for the swipe and before the helper is destroyed.
        resetLiveViews();
        restartViewerMediaOnSwipe();
        LiveStreamingHelper.getInstance().destroy(7);

    }

    /**
     * Starts a viewing session. A missing host or a detached fragment returns at once. The host
     * must be a LiveViewerActivity, which forwards its callbacks through setListener; any other
     * host throws.
     */
    private void setupViewerSession() {
        if (hostActivity == null || getActivity() == null)
            return;
        if (hostActivity instanceof LiveViewerActivity) {
            ((LiveViewerActivity) hostActivity).setListener(this);
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement ActivityToFragmentCallback" + " and IFragmenttoActivity");
        }
        // Listeners and receivers are attached before any request is sent, so the answers to the
        // requests below have a handler.
        registerLiveListeners();

        registerBroadCastReceiver();
        createGesture();
        WalletRequests.sendCoinEarningRuleListRequest();
        LiveViewerActivity.setUpuserDetails(liveUser);
        addImageDataView();
        // sessionMode must be non-null here, as set by readIntentExtras or by resetViewerState.
        // UNDEFINED is handled the same as a new session.
        switch (sessionMode) {
            case UNDEFINED:
            case START_WITH_NEW_SESSION:
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoader();
                    }
                });
                // Live viewer registration is skipped for recorded video, which registers its
                // media through startStreamViewing instead.
                if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                    registerViewerForLiveStreaming();
                }

                // A fresh session starts unmuted, with the camera flag off and no visible room ids
                // left from a previous stream.
                LiveUtils.isMuted = false;
                LiveUtils.isCameraOn = false;
                checkPhoneStatePermission();
                LiveUtils.visibleRoomIds.clear();
                break;
            case START_WITH_OLD_SESSION:
                // A resumed session rebuilds the screen from data already in the helper instead of
                // waiting for a stream-info answer. It also asks the SDK for the viewer list
                // again.
                isChatVisible = true;
                VoiceSdkHelper.viewerList(LiveStreamingHelper.getInstance().getUtId(), 0);
                updateHeaderAndFooterView(false);
                updateLiveStreamData();

                // A call that involves this viewer is redrawn directly. A call between the
                // publisher and someone else is replayed through handleLiveCallStatus with status
                // 1 and receive time 0. Because the connected status is already recorded, no
                // second connected chat line is posted.
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() &&
                        (LiveStreamingHelper.getInstance().getLiveCalleeUtID() == profile.getUserTableId() || LiveStreamingHelper.getInstance().getLiveCalleeUtID() == LiveStreamingHelper.getInstance().getUtId())) {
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
                // Shows again an incoming call that was accepted from the floating overlay. The
                // key must exist and be true. Without a caller id above 0 nothing is shown, and
                // the call type defaults to 1.
                if (savedState.containsKey(LiveOverlayView.KEY_INCOMING_CALL_FROM_OVERLAY) && savedState.getBoolean(LiveOverlayView.KEY_INCOMING_CALL_FROM_OVERLAY, true)) {
                    long caller_id = savedState.getLong(LiveOverlayView.KEY_CALLER_ID, 0);
                    int callType = savedState.getInt(LiveOverlayView.KEY_CALL_TYPE, 1);
                    if (caller_id > 0) {
                        liveIncomingCallDialog(caller_id,
                                true,
                                callType,
                                LiveStreamingHelper.getInstance().getLiveCallerName(),
                                LiveStreamingHelper.getInstance().getLiveCallerImageurl(),
                                CallProperty.getInstance().getLiveCallVideoSplitStatus());
                    }
                }

                // For a video stream (media type 2) that is taller than wide, the blurred
                // background is hidden; for example, 720 by 1280 gives 1280/720, about 1.78, which
                // is above 1.
                if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2 && ((float) LiveUtils.videoHeight / (float) LiveUtils.videoWidth) > 1.0f) {
                    profileImageView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        try {
            // startStreamViewing receives the room id as its second argument. Any exception from
            // here on finishes the activity. Both LiveUtils flags are cleared afterwards, so
            // onFragmentVisible and onFragmentInvisible skip setup and teardown until the flags
            // are set again.
            startStreamViewing(LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getRoomID());
            setupSeekBar();
            LiveUtils.isViewing = false;
            LiveUtils.isPublishing = false;
            // A session that starts in landscape gets the same panel sizing that
            // activityOnConfigurationChanged applies on rotation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resizeTopAndBottomPanel(ScreenOrientation.LANDSCAPE, LiveStreamingHelper.getInstance().getVideoSplitType());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LiveViewerFragment", e);
            hostActivity.finish();
        }
    }

    /**
     * Registers recorded-media playback with the SDK, using the server address, URL, stream id,
     * registration type and codec stored in the helper. Without a non-empty IP and a positive port
     * nothing is registered, so applyLiveStreamInfo must have stored them first.
     */
    private void registerMediaStream() {
        LiveStreamingHelper instance = LiveStreamingHelper.getInstance();
        String ip = instance.getStreamingServerIp();
        int port = instance.getStreamingServerPort();
        String url = instance.getVideoUrl();
        String streamId = instance.getStreamId();
        long receiverRoomId = instance.getVideoDuration();
        int regType = instance.getRegType();
        int codec = instance.getCodec();
        if (ip != null && ip.length() > 0 && port > 0) {
            VoiceSdkHelper.mediaStreamRegister(ip, port, url, streamId, receiverRoomId, regType, codec);
        }
    }

    /**
     * Registers this viewer with the live streaming and viewer servers, passing the viewer's own
     * name, image and owner id. When no streaming IP and port are known, co-host mode is set
     * instead of registering.
     */
    final void registerViewerForLiveStreaming() {
        LiveStreamingHelper instance = LiveStreamingHelper.getInstance();
        String streamingIp = instance.getStreamingServerIp();
        int streamingPort = instance.getStreamingServerPort();
        String viewIp = instance.getViewerServerIp();
        int viewPort = instance.getViewerServerPort();

        if (streamingIp != null && streamingIp.length() > 0 && streamingPort > 0) {
            VoiceSdkHelper.viewerRegisterForLiveStreaming(instance.getUtId(), streamingIp, streamingPort,
                    viewIp, viewPort, profile.getFullName(), profile.getImagePathWithOutPrefix(), instance.getStreamId(), LiveStreamingHelper.getInstance().getRegType(), 8, UserHelper.getInstance(App.getContext()).getOwnerUserTableId());
        } else {
            isCoHostMode = true;
        }
    }

    /**
     * Returns the call, gift, chat, header and viewer-list layouts to their hidden state, clears
     * the chat history and resets the call timer to zero elapsed time. With no network connection
     * it shows a toast and quits viewing.
     */
    private void resetLiveViews() {
        liveConnectedCallLayoutContainer.setVisibility(View.GONE);
        liveConnectedCallLayout.setVisibility(View.GONE);
        liveEndHolder.setVisibility(View.GONE);
        if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
            liveOutgoingLayoutContainer.setVisibility(View.GONE);
        }
        if (giftBoxHolder.getVisibility() == View.VISIBLE) {
            giftBoxHolder.setVisibility(View.GONE);
        }
        if (chatBottomView.getVisibility() == View.VISIBLE) {
            chatBottomView.setVisibility(View.GONE);
        }
        liveChatController.removePreviousChatHistory();
        liveConnectedCallTimer.setBase(SystemClock.elapsedRealtime());
        liveConnectedCallTimer.stop();
        liveIncomingCallDialog();
        LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0L);
        notifyViewerAdapter();
        profileImageView.setVisibility(View.VISIBLE);
        giftBoxHolder.setVisibility(View.GONE);
        liveHeaderLayout.setVisibility(View.GONE);
        viewerListLayout.setVisibility(View.GONE);
        liveConnectedCallTimer.stop();
        liveConnectedCallTimer.setVisibility(View.GONE);
        livePublisherName.setText("");
        headerText.setText("");
        hideLoader();
        if (!NetworkUtils.isConnectedToInternet(getActivity())) {
            ThrottledToast.showShort(App.getContext(), hostActivity.getResources().getString(R.string.check_network));
            quitViewing();
        }
    }

    // This file holds part of the class LiveViewerFragment. This part covers starting a live
    // stream for viewing, sending viewer contributions, showing coin and panel state, and
    // handling activity and call callbacks. Members declared elsewhere in the class that this code uses:
    //   private void deductCoins(int coins)
    //   final void applyLiveStreamInfo(JSONObject liveInfo, JSONObject streamDetails)
    //   private void readIntentExtras()
    //   private void registerMediaStream()

    /*
      * Start Stream viewing
      * */
    final void startStreamViewing(String streamId, long utid) {
        // Recorded and live streams send different requests. For recorded video in a fresh
        // session, a cached answer is applied and the media is registered at once.
        // isGiftAnimationEnabled is then set, so the stream-details handler skips a second
        // registerMediaStream. The record request still goes out to refresh the data.
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
            if (sessionMode == LiveStartMode.START_WITH_NEW_SESSION || sessionMode == LiveStartMode.UNDEFINED) {
                JSONObject obj = cacheStore.getCacheJson(LiveStreamingHelper.getInstance().getStreamId());
                if (obj != null && obj.length() > 0) {
                    isGiftAnimationEnabled = true;
                    applyLiveStreamInfo(obj, obj.optJSONObject("streamDetails"));
                    registerMediaStream();
                }
                LiveStreamRequests.sendLiveRecordStreamRequest(streamId, LiveStreamingHelper.getInstance().getLiveMediaType());
            } else {
                // A resumed recorded session is already running. The chat panel is shown unless
                // the recorded video state is 1, the playing state.
                isStreamStarted = true;
                if (LiveStreamingHelper.getInstance().getRecordedVideoState() != 1) {
                    setPanelMode(0);
                }
            }
            // Both recorded paths end by switching the controls to the recorded layout, even while
            // the record request is still pending.
            updateControlStates();

        } else {
            // Live streams ask the server for the stream view. The utid argument receives the room
            // id from setupViewerSession.
            LiveStreamRequests.sendLiveStreamViewRequest(streamId, utid);
        }

        // The wallet info request is sent for both kinds of stream. Its answer in
        // onReceivedMessage fills the coin balances through updateCoinValues.
        WalletRequests.sendWalletInfoRequest();
    }

    final void sendViewerContribution() {
        // Sends the publisher this viewer's stored coin and gold amounts, a flag that is 1 when
        // not blocked, the viewer's level, star and weight, and pageType. In ghost mode
        // (preference prefghostmode equal to 1) the viewer type is sent as 10 instead of the
        // viewer's own type. PK streams send nothing.
        if (!isPK) {
            if (PrefsManager.getInt("prefghostmode", 0) == 1) {
                VoiceSdkHelper.sendViewerContributionToPublisher(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                        !LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 1 : 0, LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), pageType, 10, LiveStreamingHelper.getInstance().getGoldCoinByPublisher());
            } else {
                VoiceSdkHelper.sendViewerContributionToPublisher(LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                        !LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 1 : 0, LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), pageType, LiveStreamingHelper.getInstance().getViewerType(), LiveStreamingHelper.getInstance().getGoldCoinByPublisher());
            }
        }
    }

    /**
     * Attaches this fragment to the packet queue and the SDK callbacks and marks the session as
     * running. resetViewerState removes the same listeners.
     */
    private void registerLiveListeners() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        LiveStreamingHelper.getInstance().setLiveSessionRunning(true);
    }

    /**
     * Shows and starts the up-down loader animation. setupViewerSession posts this call for a
     * fresh session.
     */
    private void showLoader() {
        upDownAnimation.startAnimation();
        upDownAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the loader. Visibility changes to INVISIBLE only if the loader was visible, and
     * INVISIBLE keeps its layout space reserved.
     */
    private void hideLoader() {
        upDownAnimation.stopAnimation();
        if (upDownAnimation.getVisibility() == View.VISIBLE) {
            upDownAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * update viewer coin,publisher coin and gift Coin
     * */
    private void updateCoinValues(int viewerCoin, int giftCoin, int publisherCoin, double publisherGoldCoin) {
        // The argument order differs from the helper fields: publisherCoin is stored as the viewer
        // coin total and viewerCoin as the available coin. The wallet handler passes my coin, gift
        // coin, total coin and gold, so the total lands in viewerCoinCount and my coin in
        // availableCoin.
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
        // Sets the controls for recorded playback. The action, call, gift, comment and effects
        // buttons are disabled at half opacity, and the live-only header and footer extras are
        // hidden. Share stays visible when sharing is on (status 1) or the stream was recorded
        // live. Following is hidden on the viewer's own stream and on donation pages.
        updateHeaderAndFooterView(false);

        actionButton.setAlpha(0.5f);
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        recordedInfoView.setVisibility(View.VISIBLE);
        liveOnlyView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        footerExtraView.setVisibility(View.GONE);
        liveStreamingTypeboxLl.setEnabled(false);
        liveCallBtn.setEnabled(false);
        liveCallBtn.setAlpha(0.5f);
        giftSendButton.setEnabled(false);
        giftSendButton.setAlpha(0.5f);
        liveCommentButton.setEnabled(false);
        liveCommentButton.setAlpha(0.5f);
        effectsButton.setEnabled(false);
        effectsButton.setAlpha(0.5f);
        if (LiveStreamingHelper.getInstance().getIsShareOn() != 1 && !LiveStreamingHelper.getInstance().isLiveRecordOn()) {
            liveStreamingShareIv.setVisibility(View.GONE);
        } else {
            liveStreamingShareIv.setVisibility(View.VISIBLE);
        }
        followPublisherLayout.setVisibility(View.GONE);
        // On the viewer's own stream, the follow and vote controls are also faded and made
        // unclickable. On other streams the vote holder is shown.
        if (LiveStreamingHelper.getInstance().getOwn_id() == profile.getUserTableId()) {
            followPublisherLayout.setVisibility(View.GONE);
            followPublisherLayout.setAlpha(0.5f);
            followPublisherLayout.setClickable(false);
            liveVoteHolder.setAlpha(0.5f);
            liveVoteHolder.setClickable(false);
        } else {
            if (LiveStreamingHelper.getInstance().getDonationPageId() > 0) {
                followPublisherLayout.setVisibility(View.GONE);
            } else {
                followPublisherLayout.setVisibility(View.VISIBLE);
            }
            liveVoteHolder.setVisibility(View.VISIBLE);
            liveVoteHolder.setVisibility(View.VISIBLE);
        }
        livePublisherSetting.setVisibility(View.GONE);
    }

    /*
     * Updating liveData in ui
     * */
    final void updateLiveStreamData() {
        // Writes helper values into the info panel. Donation amounts are coin counts times the
        // conversion rate, with the currency appended; for example, 200 coins at a rate of 0.05
        // give 10.0 before getFormatedDigit formats it. Any exception is logged and stops the
        // remaining updates.
        try {
            if (!LiveStreamingHelper.getInstance().isVoted()) {
                liveVoteHolder.setImage(R.drawable.live_icon_like);
            } else {
                liveVoteHolder.setImage(R.drawable.live_icon_like_active);
            }
            liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
            updateCoinInformation(1);
            updateStar();
            liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
            liveVoteHolder.setText(LiveUtils.getFormatedVoteCount(LiveStreamingHelper.getInstance().getVoteCount()));
            liveStreamingTotalViewer.setText(LiveStreamingHelper.getInstance().getViewCount() + "");
            donationPageNameText.setText(LiveStreamingHelper.getInstance().getDonationPageName() + "");
            Log.e("LiveViewerFragment", "total donation from 2 : " + LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
            double coinValue = LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate();
            donateIndividualTotalCoin.setText(LiveUtils.getFormatedDigit(coinValue) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
            double donationCoinValue = LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate();
            donateTotalCoin.setText(LiveUtils.getFormatedDigit(donationCoinValue) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
            lotteryPageNameText.setText(LiveStreamingHelper.getInstance().getEventPageName() + "");

            lotteryIndividualTotalCoin.setText(LiveStreamingHelper.getInstance().getLotteryCoinByPublisher() + "");
            lotteryTotalCoin.setText(LiveStreamingHelper.getInstance().getPublisherCoinCount() + "");
            lotteryIndividualTotalCoinForGift.setText(LiveStreamingHelper.getInstance().getLotteryCoinByPublisher() + "");

            infoPanel.setVisibility(View.VISIBLE);
            if (LiveStreamingHelper.getInstance().getIsShareOn() != 1 && !LiveStreamingHelper.getInstance().isLiveRecordOn()) {
                liveStreamingShareIv.setVisibility(View.GONE);
            } else {
                liveStreamingShareIv.setVisibility(View.VISIBLE);
            }

            // The help desk badge appears only when the status is above 0, a category exists and
            // its logo path is not empty. The path is appended to the image server's base URL.
            if (LiveStreamingHelper.getInstance().getHeldDeskStatus() > 0 && LiveStreamingHelper.getInstance().getHlpDeskCatDTO() != null) {
                if (!TextUtils.isEmpty(LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getLogoTypeImg())) {
                    linearHelpDesk.setVisibility(View.VISIBLE);
                    ImageLoader.loadGiftImageImage(ServerUrls.getImageServerBaseUrl() + LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getLogoTypeImg(), imgViewHelpDesk, Priority.NORMAL, App.getContext().getResources().getColor(R.color.transparent));
                } else {
                    linearHelpDesk.setVisibility(View.GONE);
                }
            } else {
                linearHelpDesk.setVisibility(View.GONE);
            }

            // Media type 1 shows the camera-off notice with a pulsing publisher photo. During a
            // connected call with split type 1, the pulse and the notice are hidden. A connected
            // video call (call media type 2) shows the call layout over the background; a voice
            // call shows the background.
            if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
                interruptTextView.setVisibility(View.VISIBLE);
                interruptTextView.setText(getResources().getString(R.string.publisher_camera_off));
                if ((LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) && LiveStreamingHelper.getInstance().getVideoSplitType() == 1) {
                    centerCircularPulseLayout.setVisibility(View.INVISIBLE);
                    centerCircularPulseLayout.stop();
                    interruptTextView.setVisibility(View.INVISIBLE);
                } else {
                    centerCircularPulseLayout.setVisibility(View.VISIBLE);
                    centerCircularPulseLayout.startOver();
                    interruptTextView.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl(), centerCircularPulseProfilePic, Priority.HIGH);
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                        liveConnectedCallLayoutContainer.setVisibility(View.VISIBLE);
                        profileImageView.setVisibility(View.INVISIBLE);
                    } else {
                        liveConnectedCallLayoutContainer.setVisibility(View.INVISIBLE);
                        profileImageView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For other media types, only a resumed session reveals the call layout container.
                if (sessionMode == LiveStartMode.START_WITH_OLD_SESSION) {
                    liveConnectedCallLayoutContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("LiveViewerFragment", " updateLiveStreamData " + e.toString());
        }
    }

    private void setVotedState(boolean vote) {
        // Stores the vote flag. Only true changes the icon, so passing false leaves whatever icon
        // is showing.
        LiveStreamingHelper.getInstance().setVoted(vote);
        if (vote)
            liveVoteHolder.setImage(R.drawable.live_icon_like_active);
    }

    private void setPanelMode(int mode) {
        // Mode 0 shows the chat view with the off icon, and mode 1 shows the live view with the on
        // icon. Any other value leaves the panel as it is.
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
        // The keys match the ones readIntentExtras reads back from savedState. The DTO and the
        // mode are stored as Serializable values.
        Bundle args = new Bundle();
        args.putSerializable("extra_live_dto", user);
        args.putSerializable("extra_live_enum", mode);
        LiveViewerFragment liveViewerFragment = new LiveViewerFragment();
        liveViewerFragment.setArguments(args);
        return liveViewerFragment;
    }

    /**
     * Resizes the panels for the new orientation using the current split type. Orientations other
     * than landscape and portrait are ignored.
     */
    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizeTopAndBottomPanel(ScreenOrientation.LANDSCAPE, LiveStreamingHelper.getInstance().getVideoSplitType());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resizeTopAndBottomPanel(ScreenOrientation.PORTRAIT, LiveStreamingHelper.getInstance().getVideoSplitType());
        }
    }

    /**
     * Returning to the activity removes the floating bubble and stops the notification service
     * that activityOnpause may have started.
     */
    @Override
    public void activityOnResume() {
        LiveOverlayView.getInstance().removeLiveBubbleView();
        stopLiveNotificationService();
    }

    /**
     * Handles back only after the stream has started and outside PK. Open layers close one at a
     * time, in this order: chat box, publisher settings, gift box. After that, an ended live
     * quits. With the no-data dialog hidden, a recorded video that is not playing quits, a
     * minimizable stream moves to the floating overlay, and otherwise a confirm dialog appears.
     * Returns false in every case.
     */
    @Override
    public boolean activityOnkeyDown(int keyCode, KeyEvent event, final StreamViewingParams mParams) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isStreamStarted && !isPK) {
                if (chatBottomView.getVisibility() == View.VISIBLE) {
                    goneChatView();
                } else if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                } else if (isGiftBoxVisible) {
                    isGiftBoxVisible = false;
                    showHideGiftBoxView(false, giftBoxHolder);
                    footerViewHolder.setVisibility(View.VISIBLE);
                } else {
                    if (!isLiveEnded) {
                        if (noDataDialogHolderLayout.getVisibility() != View.VISIBLE) {
                            if (LiveStreamingHelper.getInstance().isPlayLiveVideo() && LiveStreamingHelper.getInstance().getRecordedVideoState() != 1) {
                                quitViewing();
                            } else if (canMinimize) {
                                // The overlay path runs only when requireOverlayPermission returns
                                // false. The receiver and the packet listener are detached before
                                // the overlay is added with the current video size and the
                                // activity finishes.
                                if (!requireOverlayPermission()) {
                                    unregisterBroadCastReceiver();
                                    PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
                                    LiveOverlayView.getInstance().addView(profile, videoView.getmVideoWidth(), videoView.getmVideoHeight(), mParams);
                                    hostActivity.finish();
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
        return false;
    }

    /**
     * Leaving the screen while a session runs and the user is logged in starts the notification
     * service with the current params. A logged-out user quits viewing.
     */
    @Override
    public void activityOnpause(StreamViewingParams mParams) {
        if (LiveStreamingHelper.getInstance().isLiveSessionRunning() && UserHelper.isLoogedIn(App.getContext())) {
            startLiveNotificationService(false, mParams);
        } else if (!UserHelper.isLoogedIn(App.getContext())) {
            quitViewing();
        }
    }

    /**
     * Because && binds tighter than ||, the test reads as (the host is a LiveViewerActivity and
     * the touch is in the footer) or (the gift box is visible and the touch is in it). Touches
     * that start in those areas disable the pager's scrolling, and all others enable it. The
     * gesture detector receives every event.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (hostActivity != null && hostActivity instanceof LiveViewerActivity && isClickInsideView(ev, footerViewHolder)
                    || isGiftBoxVisible && isClickInsideView(ev, giftBoxHolder)) {
                ((LiveViewerActivity) hostActivity).disableEnableScroll(false);
            } else {
                ((LiveViewerActivity) hostActivity).disableEnableScroll(true);
            }
        }
        gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void insetSize(final int width, final int height) {
        if (!liveCallConnectedFlag && hostActivity != null && getActivity() != null) {
            liveCallConnectedFlag = true;

            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resizeLiveCallLayout(3, width, height, LiveStreamingHelper.getInstance().getVideoSplitType());
                }
            });
        }
    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int eventType, int[] eventValues, int deviceInfoValue) {
        if (eventType == 6) {
            LiveUtils.sendDeviceInfo(profile, deviceInfoValue);
        }
    }

    @Override
    public void onActionFailed(long utId, final int type, final String msg) {
        if (hostActivity != null && getActivity() != null && utId == LiveStreamingHelper.getInstance().getUtId()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 6:
                        case 7:
                        case 8:
                            LiveStreamingHelper.getInstance().setVoted(true);
                            liveVoteHolder.setEnabled(true);
                            ThrottledToast.show(hostActivity, msg);
                            break;
                    }
                }
            });

        }
    }

    /**
     * Binds the views only this fragment uses (initUI binds the shared ones).
     */
    private void bindViewerViews() {
        actionButton = findViewById(R.id.live_viewer_action_button);
        chatModeView = findViewById(R.id.live_viewer_chat_mode);
        effectsButton = findViewById(R.id.live_viewer_effects_button);
        footerExtraView = findViewById(R.id.live_viewer_footer_extra);
        headerExtraView = findViewById(R.id.live_viewer_header_extra);
        infoPanel = findViewById(R.id.live_viewer_info_panel);
        initialLoadingView = findViewById(R.id.live_viewer_initial_loading);
        liveHeaderLayout = findViewById(R.id.live_viewer_header_layout);
        liveInfoHolder = findViewById(R.id.live_viewer_info_holder);
        liveModeView = findViewById(R.id.live_viewer_live_mode);
        liveOnlyView = findViewById(R.id.live_viewer_live_only);
        modePanel = findViewById(R.id.live_viewer_mode_panel);
        modeToggleIcon = findViewById(R.id.live_viewer_mode_toggle);
        recordedInfoView = findViewById(R.id.live_viewer_recorded_info);
        viewerListLayout = findViewById(R.id.live_viewer_viewer_list);
        headerText = (TextView) findViewById(R.id.live_viewer_header_text);
    }

    @Override
    protected void onActivityReady(Bundle savedInstance) {
        bindViewerViews();
        readIntentExtras();
        resizeTopAndBottomPanel(ScreenOrientation.ON_READY, LiveStreamingHelper.getInstance().getVideoSplitType());
        if (liveUser == null) {
            ThrottledToast.showShort(hostActivity, getResources().getString(R.string.some_went_wrong));
            hostActivity.finish();
            return;
        }
        String profileImgUrl = "";
        if (liveUser.getProfileImgUrl() != null && liveUser.getProfileImgUrl().length() > 0) {
            profileImgUrl = liveUser.getProfileImgUrl().trim().replaceAll(" ", "%20");
        }

        ImageLoader.loadBlurImage(profileImgUrl, profileImageView, Priority.IMMEDIATE);
        ImageLoader.loadCircleThumpImage(profileImgUrl, livePublisherProPic, Priority.IMMEDIATE);
        livePublisherName.setText(liveUser.getName() != null ? liveUser.getName() : "");
        initialLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Override
    public void onCallChargeForLiveCall(final long calleeUtId, final long callerUtId, final int coin) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (calleeUtId == LiveStreamingHelper.getInstance().getUtId() && callerUtId == profile.getUserTableId()) {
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
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.camera_error_title);
                    String msg = getResources().getString(R.string.camera_error_text);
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


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.streamer:
            case R.id.centerCircularPulseLayout:

                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }

                try {
                    userDetailsDialog = new app.live.ambassador.LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    arg.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                    arg.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                    arg.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                    arg.putLong("user_role_id", userRoleId);

                    // The active-time argument is added only when the stream start time is known
                    // (above 0).
                    if (LiveStreamingHelper.getInstance().getStartTime() > 0) {
                        arg.putLong("publisherLiveActiveTime", ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getStartTime());
                    }

                    userDetailsDialog.setArguments(arg);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }

                break;

            case R.id.live_streaming_star_holder:

                // The star popup text is requested with type 2 when none is cached, and the dialog
                // opens with the current text. onPopUpInfoResponse later stores the text and
                // updates the open dialog.
                String starLeveWishes = String.format(hostActivity.getResources().getString(R.string.star_title), "" + LiveStreamingHelper.getInstance().getStarCount());
                String starMsg = LiveStreamingHelper.getInstance().getStar_popup_msg();
                if (starMsg == null || starMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(2);
                }
                liveLeveORstarlDialog(starLeveWishes, starMsg, ViewerRank.STAR);

                break;

            case R.id.live_streaming_level_holder:

                // Works like the star popup, but with request type 1 and the level text.
                String levelWishes = String.format(hostActivity.getResources().getString(R.string.level_title), "" + LiveStreamingHelper.getInstance().getLevel());
                String levelMsg = LiveStreamingHelper.getInstance().getLevel_popup_msg();
                if (levelMsg == null || levelMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(1);
                }
                liveLeveORstarlDialog(levelWishes, levelMsg, ViewerRank.LEVEL);

                break;

            case R.id.live_streaming_share_iv:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                shareLive(false);
                break;

            case R.id.live_streaming_cross_iv:

                animateCrossButton();
                quitViewing();
                break;

            case R.id.live_streaming_typebox_ll:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // Chat opens only when ghost mode is off, the viewer is not blocked and the
                // publisher has chat on. Each failing check shows its own toast, and they are
                // tested in that order.
                boolean ghostMode = PrefsManager.getInt("prefghostmode", 0) == 1;
                if (ghostMode) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                } else if (LiveStreamingHelper.getInstance().isViewerBlockbyPublisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_access_block_msg);
                } else if (!LiveStreamingHelper.getInstance().isChatEnable()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_access);
                } else {

                    liveStreamingBottomView.setVisibility(View.GONE);
                    openSendChatView();
                }
                break;

            case R.id.live_streaming_total_coin_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    // The coin holder opens the contributor list with type 3 and the gold coin
                    // holder with type 7. The other arguments are the same.
                    arg.putInt("extra_contributor_type", 3);
                    arg.putBoolean("for_top_contributor", true);
                    arg.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.live_streaming_total_gold_coin_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putInt("extra_contributor_type", 7);
                    arg.putBoolean("for_top_contributor", true);
                    arg.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.live_streaming_top_viewer_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putString("dialog_title", getResources().getString(R.string.top_viewers));
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.live_vote_holder:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // A viewer votes once; an existing vote only shows the limit toast. Recorded video
                // votes through a server request, whose answer onReceivedMessage handles, while
                // live streams vote through the SDK. In this class, onActionFailed is what enables
                // the button again.
                if (LiveStreamingHelper.getInstance().isVoted()) {
                    ThrottledToast.show(hostActivity, getResources().getString(R.string.vote_limit_msg));
                    return;
                }

                if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                    LiveStreamRequests.sendVoteRequest(0L, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getStreamId());
                } else {
                    VoiceSdkHelper.sendVoteToPublisher(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getRoomID(), LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), LiveStreamingHelper.getInstance().getViewerType());
                }

                liveVoteHolder.setEnabled(false);
                liveVoteHolder.setAlpha(0.1f);
                liveVoteHolder.animate().setDuration(500).alpha(1).alphaBy(1);
                break;

            case R.id.coinTab:
                coinTabSelected();
                setupGiftBoxRecycler(false);
                break;

            case R.id.goldCoinTab:
                goldCoinTabSelected();
                setupGiftBoxRecycler(false);
                break;

            case R.id.linear_publisher_setting_expand:
                closePublisherSetting();
                break;

            case R.id.live_switch_camera:
                switchLiveCamera();
                break;

            case R.id.live_mute:

                // Toggles live audio mute. The button is passed to CallAudioManager along with the
                // new state.
                if (CallAudioManager.getInstance().isLiveAudioMute()) {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
                } else {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, true);
                }

                break;

            case R.id.live_publisher_setting:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                } else {
                    publisherSettingExpand.setVisibility(View.VISIBLE);
                    imgViewSettingsArrow.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.left_name_time_ll:
            case R.id.left_split_pulseview:

                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }

                try {
                    userDetailsDialog = new app.live.ambassador.LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    arg.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                    arg.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                    arg.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                    arg.putLong("user_role_id", userRoleId);

                    if (LiveStreamingHelper.getInstance().getStartTime() > 0) {
                        arg.putLong("publisherLiveActiveTime", ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getStartTime());
                    }

                    userDetailsDialog.setArguments(arg);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.right_name_time_ll:
            case R.id.right_split_pulseview:

                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }

                try {
                    userDetailsDialog = new app.live.ambassador.LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    arg.putLong("utId", LiveStreamingHelper.getInstance().getLiveCalleeUtID());
                    arg.putString("userName", LiveStreamingHelper.getInstance().getLiveCalleeName());
                    arg.putString("pro_img", LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                    arg.putLong("user_role_id", userRoleId);
                    userDetailsDialog.setArguments(arg);
                    userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.gift_send:
                sendGiftPacket();
                break;

            case R.id.live_streaming_gift_iv:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // Gifts need gift permission from the stream info. The box is set up for the
                // publisher on every tap but only opened when it is not already showing. The
                // progress bar appears while the product list is not yet ready, that is, while
                // isPublisherMuted is false.
                if (LiveStreamingHelper.getInstance().isGiftEnable()) {
                    setupGiftBox(1, false, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getProfileImgUrl());
                    if (!isGiftBoxVisible) {
                        isGiftBoxVisible = true;
                        if (!isPublisherMuted) {
                            giftListProgressbar.setVisibility(View.VISIBLE);
                        }
                        participantRole = ParticipantRole.PUBLISHER;
                        showHideGiftBoxView(true, giftBoxHolder);
                    }
                } else {
                    ThrottledToast.show(hostActivity, R.string.gift_send_message);
                    return;
                }
                break;

            case R.id.shareFacebook:
                liveFacebookShare(liveShareUrl(), getActivity());
                break;

            case R.id.shareTwitter:
                liveTwitterShare(liveShareUrl(), getActivity());
                break;

            case R.id.live_ambassador:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                showDialogFragment();
                break;

            case R.id.live_call_btn:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // Calling the publisher needs incoming calls turned on for the stream, and the
                // stream must be live rather than recorded.
                if (LiveStreamingHelper.getInstance().isIncomingCallOn() && !LiveStreamingHelper.getInstance().isPlayLiveVideo()) {

                    if (callDialog != null && callDialog.isAdded()) {
                        return;
                    }

                    try {
                        callDialog = new LiveCallDialogFragment();
                        Bundle arg = new Bundle();

                        arg.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                        arg.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                        arg.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                        arg.putLong("user_role_id", userRoleId);
                        callDialog.setArguments(arg);
                        callDialog.show(hostActivity.getFragmentManager(), null);
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                    }

                } else {
                    ThrottledToast.show(hostActivity, R.string.call_send_message);
                    return;
                }
                break;
            case R.id.footer_lottery_icon_holder:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // these live event types open the dialog instead of the lottery gift box
                if (LiveStreamingHelper.getInstance().getLiveEventType() == 46 ||
                        LiveStreamingHelper.getInstance().getLiveEventType() == 45 ||
                        LiveStreamingHelper.getInstance().getLiveEventType() == 44 ||
                        LiveStreamingHelper.getInstance().getLiveEventType() == 42 ||
                        LiveStreamingHelper.getInstance().getLiveEventType() == 43) {
                    showDialogFragment();
                } else if (LiveStreamingHelper.getInstance().isPageTypeLottery()) {
                    setupGiftBox(40, false, LiveStreamingHelper.getInstance().getEventPageId(), LiveStreamingHelper.getInstance().getEventPageName(), LiveStreamingHelper.getInstance().getLotteryPageProfileImage());
                    pressAnimationOnView(footerLotteryIconHolder);
                    if (!isGiftBoxVisible) {
                        isGiftBoxVisible = true;
                        if (!isPublisherMuted) {
                            giftListProgressbar.setVisibility(View.VISIBLE);
                        }
                        participantRole = ParticipantRole.PUBLISHER;
                        showHideGiftBoxView(true, giftBoxHolder);
                    }
                }
                break;

            case R.id.footer_donation_icon_holder:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // The donation icon always opens the gift box in donation mode (5) for the
                // donation page, using the event page name and image.
                setupGiftBox(5, false, LiveStreamingHelper.getInstance().getDonationPageId(), LiveStreamingHelper.getInstance().getEventPageName(), LiveStreamingHelper.getInstance().getLotteryPageProfileImage());
                pressAnimationOnView(footerDonationIconHolder);

                if (!isGiftBoxVisible) {
                    isGiftBoxVisible = true;
                    if (!isPublisherMuted) {
                        giftListProgressbar.setVisibility(View.VISIBLE);
                    }
                    participantRole = ParticipantRole.PUBLISHER;
                    showHideGiftBoxView(true, giftBoxHolder);
                }

                break;

            case R.id.lottery_individual_coin_holder:
            case R.id.lottery_individual_coin_holder_for_gift:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putString("dialog_title", getResources().getString(R.string.top_buyers));
                    arg.putBoolean("for_lottery", true);
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.lottery_total_coin_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putInt("extra_contributor_type", 3);
                    arg.putBoolean("for_top_contributor", true);
                    arg.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.donate_individual_coin_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putInt("extra_contributor_type", 3);
                    arg.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    arg.putBoolean("for_donnation", true);
                    arg.putBoolean("for_donnation_contributor", true);
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.donate_total_coin_holder:

                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    arg.putString("dialog_title", getResources().getString(R.string.top_donation_collector));
                    arg.putBoolean("for_donnation", true);
                    topViewersDialog.setArguments(arg);
                    topViewersDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.lottery_page_name_holder:
                pressAnimationOnView(lotteryPageNameHolder);
                if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 40) { //lottery
                    ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getEventPageId(), "", LiveStreamingHelper.getInstance().getEventPageName(), 40);
                } else if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 5) { //donation
                    ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getDonationPageId(), "", LiveStreamingHelper.getInstance().getDonationPageName(), 5);
                } else {
                    try {
                        userDetailsDialog = new app.live.ambassador.LiveUserDetailsDialog();
                        Bundle arg = new Bundle();
                        // For other gift types, details open for the gift recipient. Only when the
                        // recipient is the publisher are the name and image passed along with the
                        // id.
                        if (LiveStreamingHelper.getInstance().getGiftRecipientId() == LiveStreamingHelper.getInstance().getUtId()) {
                            arg.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                            arg.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                            arg.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                        } else {
                            arg.putLong("utId", LiveStreamingHelper.getInstance().getGiftRecipientId());
                        }
                        arg.putLong("user_role_id", userRoleId);
                        if (LiveStreamingHelper.getInstance().getStartTime() > 0) {
                            arg.putLong("publisherLiveActiveTime", ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getStartTime());
                        }
                        userDetailsDialog.setArguments(arg);
                        userDetailsDialog.show(hostActivity.getFragmentManager(), null);
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                    }

                }
                break;

            case R.id.donation_page_name_holder:
                pressAnimationOnView(donationPageNameHolder);
                ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getDonationPageId(), "", LiveStreamingHelper.getInstance().getDonationPageName(), 5);
                break;

            case R.id.endImage:
                // Ends the outgoing call and hides the outgoing layout and the camera-switch, mute
                // and settings controls.
                VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                liveSwitchCamera.setVisibility(View.GONE);
                liveMuteButton.setVisibility(View.GONE);
                livePublisherSetting.setVisibility(View.GONE);
                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }
                break;

            case R.id.img_view_help_desk:
            case R.id.linear_help_desk:
                try {
                    if (hostActivity == null) {
                        return;
                    }
                    // The default help title and text are replaced by the category's name and
                    // description when those are not empty.
                    String helpTitle = App.getContext().getResources().getString(R.string.help_desk_dialog_title);
                    String helpMsg = App.getContext().getResources().getString(R.string.help_desk_dialog_body_msg);

                    if (LiveStreamingHelper.getInstance().getHlpDeskCatDTO() != null) {
                        if (!TextUtils.isEmpty(LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getName())) {
                            helpTitle = LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getName();
                        }
                        if (!TextUtils.isEmpty(LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getDescription())) {
                            helpMsg = LiveStreamingHelper.getInstance().getHlpDeskCatDTO().getDescription();
                        }
                    }
                    DialogUtils.showDialogWithSingleBtn(hostActivity, helpTitle, helpMsg,
                            App.getContext().getResources().getString(R.string.ok),
                            null,
                            true);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;
            case R.id.free_coin_btn:
                // Free coins need a network connection. Without one, a long toast is shown and no
                // ad is loaded.
                pressAnimationOnView(freeCoinBtn);
                if (!NetworkUtils.isConnectedToInternet(getActivity())) {
                    Toast.makeText(hostActivity, getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                } else {
                    handleVastAd();
                }
                break;

            case R.id.gold_coin_holder:
                WalletPaymentGatewayActivity.startActivityGoldCoin(getActivity(), LiveStreamingHelper.getInstance().getViewerGoldCoin(), false, true);
                break;

            case R.id.av_gift_coin_holder:
            case R.id.live_my_coin_text:
                HomeWalletActivity.startActivity(getActivity());
                break;

            case R.id.live_connected_call_layout_container:

                // Tapping the call layout toggles the timer view only during a connected video
                // call (call media type 2).
                if ((LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) &&
                        LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                    liveCallConnectedTimerViewOnOff();
                }
                break;

            case R.id.live_connected_call_pro_pic:
                if (calleeDetailsDialog != null && calleeDetailsDialog.isAdded()) {
                    return;
                }

                try {
                    calleeDetailsDialog = new app.live.ambassador.LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    arg.putLong("utId", LiveStreamingHelper.getInstance().getLiveCalleeUtID());
                    arg.putString("userName", LiveStreamingHelper.getInstance().getLiveCalleeName());
                    arg.putString("pro_img", LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                    arg.putLong("user_role_id", userRoleId);
                    calleeDetailsDialog.setArguments(arg);
                    calleeDetailsDialog.show(hostActivity.getFragmentManager(), null);
                } catch (Exception e) {
                    ShareHelper.errorLog("LiveViewerFragment", "" + e.toString());
                }
                break;

            case R.id.left_live_connected_call_reject_btn:
            case R.id.live_connected_call_reject_btn:
            case R.id.right_live_connected_call_reject_btn:
                endLiveCallFromViewer();
                break;

            case R.id.left_split_gift_iv:
                if (LiveStreamingHelper.getInstance().isGiftEnable()) {
                    // The left split gift goes to the streamer DTO's user rather than to the
                    // publisher stored in the helper. After the box opens, the icon is faded and
                    // disabled.
                    setupGiftBox(1, false, liveUser.getUtId(), liveUser.getName(), liveUser.getProfileImgUrl());
                    if (!isGiftBoxVisible) {
                        isGiftBoxVisible = true;
                        if (!isPublisherMuted) {
                            giftListProgressbar.setVisibility(View.VISIBLE);
                        }
                        participantRole = ParticipantRole.PUBLISHER;
                        showHideGiftBoxView(true, giftBoxHolder);

                        leftSplitGiftIv.setAlpha(0.5f);
                        leftSplitGiftIv.setEnabled(false);
                    }
                } else {
                    ThrottledToast.show(hostActivity, R.string.gift_send_message);
                    return;
                }
                break;

            case R.id.right_split_gift_iv:
                // The right split gift goes to the call partner with the CO_HOST role. Unlike the
                // left side, it does not check gift permission.
                setupGiftBox(1, false, LiveStreamingHelper.getInstance().getLiveCalleeUtID(), LiveStreamingHelper.getInstance().getLiveCalleeName(), LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                if (!isGiftBoxVisible) {
                    isGiftBoxVisible = true;
                    if (!isPublisherMuted) {
                        giftListProgressbar.setVisibility(View.VISIBLE);
                    }
                    participantRole = ParticipantRole.CO_HOST;
                    showHideGiftBoxView(true, giftBoxHolder);

                    rightSplitGiftIv.setAlpha(0.5f);
                    rightSplitGiftIv.setEnabled(false);
                }
                break;
            case R.id.live_video_replay_holder:
                // Replay seeks to 0, switches to the live panel and clears earlier chat lines.
                seekStream(0);
                setPanelMode(1);
                liveChatController.removePreviousChatHistory();
                break;

            case R.id.play_pause_video:
                // recorded video state: 1 playing, 2 paused, 0 and 3 restart from the beginning
                switch (LiveStreamingHelper.getInstance().getRecordedVideoState()) {

                    case 3:
                    case 0:
                        liveVideoSeekbar.setEnabled(true);
                        seekStream(0);
                        setPanelMode(1);
                        LiveStreamingHelper.getInstance().setRecordedVideoState(1);
                        playPauseVideo.setBackgroundResource(2131232737);
                        break;
                    case 1:
                        // Pausing disables the seek bar, so onMediaStreamDataPlayTime stops moving
                        // it, and keeps the position in pausedPosition. State 2 resumes by seeking
                        // to the bar's current progress.
                        liveVideoSeekbar.setEnabled(false);
                        VoiceSdkHelper.mediaStreamPause(liveVideoSeekbar.getProgress());
                        pausedPosition = liveVideoSeekbar.getProgress();
                        playPauseVideo.setBackgroundResource(2131232738);
                        LiveStreamingHelper.getInstance().setRecordedVideoState(2);
                        break;
                    case 2:
                        liveVideoSeekbar.setEnabled(true);
                        seekStream(liveVideoSeekbar.getProgress());
                        setPanelMode(1);
                        LiveStreamingHelper.getInstance().setRecordedVideoState(1);
                        playPauseVideo.setBackgroundResource(2131232737);
                        break;
                }
                break;

            case R.id.rotateBtn:
                try {
                    // Flips the requested orientation. The sensor variants still allow either
                    // direction of the chosen orientation.
                    if (hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                }
                break;
        }
    }

    // Live-event callbacks of the viewer screen; each hands its work to the host activity's UI thread.

    String infoMessage;

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeAds();
    }

    @Override
    public void onDetach() {
        // Empties savedState, so later reads of it find no extras.
        super.onDetach();
        if (savedState != null) {
            savedState.clear();
        }
    }

    @Override
    public void onFragmentInvisible() {
        if (LiveUtils.isPublishing) {
            resetViewerState();
        }
    }

    @Override
    public void onFragmentVisible() {
        if (LiveUtils.isViewing) {
            setupViewerSession();
        }
    }

    @Override
    public void onGeneralEncryptedPacket(final long utId, final String data) {
        ShareHelper.debugLog("LiveViewerFragment", "onGeneralEncryptedPacket " + data);
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = new JSONObject(data);
                                int type = jsonObject.optInt("type");
                                int isOn = jsonObject.optInt("isOn");
                                if (type == 1) {
                                    boolean isOn1 = jsonObject.optBoolean("isOn", false);
                                    if (isOn1) {
                                        LiveStreamingHelper.getInstance().setChatEnable(isOn1);
                                    } else {
                                        LiveStreamingHelper.getInstance().setChatEnable(isOn == 1);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("LiveViewerFragment", e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onGiftSeleted(LiveGiftProductDTO LiveGiftProductDTO) {
        selectedGift = LiveGiftProductDTO;
        if (!LiveGiftProductDTO.isGiftSelected()) {
            giftSendButton.setAlpha(0.4f);
            txtGiftName.setText("");
        } else {
            txtGiftName.setText(LiveGiftProductDTO.getProductName().trim());
            giftSendButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onInviteFromAdmin(long fromUtId, long toUtId, int durationMin, String imgUrl, String publisherName, long spUtId,
                                  String spImgUrl, String spName, int InvitationType) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new AdminActionRunnable(this, fromUtId,
                    durationMin, InvitationType, toUtId, imgUrl, publisherName,
                    spUtId, spImgUrl, spName));
        }
    }

    @Override
    public void onIncomingLiveCall(long caller, long calle, int callType, String callerName, String callerImgUrl) {
        try {
            if (hostActivity == null || getActivity() == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (calle == profile.getUserTableId()) {
                        LiveStreamingHelper.getInstance().setLiveCalleImageurl(profile.getImagePathWithOutPrefix());
                        LiveStreamingHelper.getInstance().setLiveCalleeName(profile.getFullName());
                        LiveStreamingHelper.getInstance().setLiveCallUtID(caller);
                        LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());
                        LiveStreamingHelper.getInstance().setLiveCallerName(LiveStreamingHelper.getInstance().getPublisherName());
                        LiveStreamingHelper.getInstance().setLiveCallerImageurl(LiveStreamingHelper.getInstance().getProfileImgUrl());

                        liveIncomingCallDialog(caller, true, callType, LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getProfileImgUrl(), CallProperty.getInstance().getLiveCallVideoSplitStatus());
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace("LiveViewerFragment", e);
        }
    }

    @Override
    public void onLiveCallConnectedStatus(final long liveUtId, final long calleeUtId, final int status, final String calleeName,
                                          final String callerName, final int callType, final long callId, final int videoSplitStatus) {
        // Covers calls between the publisher and some other user; events where this user is the
        // callee, or that belong to another publisher, are ignored. Status 1 records the callee
        // and applies the status, while other statuses apply only to the stored callee. callerName
        // is passed on as the profile image, callType as the media type and callId as the receive
        // time.
        if (hostActivity != null && getActivity() != null && calleeUtId != profile.getUserTableId()
                && liveUtId == LiveStreamingHelper.getInstance().getUtId()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status == 1) {
                        LiveStreamingHelper.getInstance().setLiveCalleeUtID(calleeUtId);
                        handleLiveCallStatus(liveUtId, calleeUtId, status, calleeName, callerName, callType, callId, videoSplitStatus);
                    } else if (calleeUtId == LiveStreamingHelper.getInstance().getLiveCalleeUtID()) {
                        handleLiveCallStatus(liveUtId, calleeUtId, status, calleeName, callerName, callType, callId, videoSplitStatus);
                    }
                }
            });
        }
    }

    @Override
    public void onLiveGift(final long utid, final long pubId, final String senderName, final String senderImgUrl, final int
            level, final int star, final long giftId, final String giftName, final int giftAmount, final int type, final boolean
            showRecieverName) {

        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Gifts are shown when they go to the publisher or to the current call
                        // partner. A viewer type of 0 becomes 1, and on donation pages the message
                        // is flagged as a donation.
                        if (pubId == LiveStreamingHelper.getInstance().getUtId() || pubId == LiveStreamingHelper.getInstance().getLiveCalleeUtID()) {
                            LiveInfoMessageDto liveInfoMessageDto = new LiveInfoMessageDto();
                            liveInfoMessageDto.setUtid(utid);
                            liveInfoMessageDto.setFullName(senderName);
                            liveInfoMessageDto.setProfileImage(senderImgUrl);
                            liveInfoMessageDto.setLevel(level);
                            liveInfoMessageDto.setStar(star);
                            liveInfoMessageDto.setGiftId(giftId);
                            liveInfoMessageDto.setGiftName(giftName);
                            liveInfoMessageDto.setGiftAmount(giftAmount);
                            liveInfoMessageDto.setViewerType(type == 0 ? 1 : type);
                            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                                liveInfoMessageDto.setDonation(true);
                            }
                            prepareGift(liveInfoMessageDto, utid, pubId, showRecieverName);
                        }

                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onLiveGift " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onLiveCoinGift(final long utid, final long pubId, final String senderName, final String senderImgUrl, final int
            level, final int star, final int coin, final long giftId, final String giftName, final float giftAmountDouble,
                               final int type, final boolean showRecieverName) {
        // Works like onLiveGift, but the amount arrives as a float and is stored as
        // giftAmountDouble. The coin argument is not used here.
        ShareHelper.debugLog("LiveViewerFragment", "onLiveCoinGift: " + giftAmountDouble);
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pubId == LiveStreamingHelper.getInstance().getUtId() || pubId == LiveStreamingHelper.getInstance().getLiveCalleeUtID()) {
                            LiveInfoMessageDto liveInfoMessageDto = new LiveInfoMessageDto();
                            liveInfoMessageDto.setUtid(utid);
                            liveInfoMessageDto.setFullName(senderName);
                            liveInfoMessageDto.setProfileImage(senderImgUrl);
                            liveInfoMessageDto.setLevel(level);
                            liveInfoMessageDto.setStar(star);
                            liveInfoMessageDto.setGiftId(giftId);
                            liveInfoMessageDto.setGiftName(giftName);
                            liveInfoMessageDto.setGiftAmountDouble(giftAmountDouble);
                            liveInfoMessageDto.setViewerType(type == 0 ? 1 : type);
                            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                                liveInfoMessageDto.setDonation(true);
                            }
                            prepareGift(liveInfoMessageDto, utid, pubId, showRecieverName);
                        }

                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onLiveGift " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onLiveInfoMessage(final long utId, final long publisherId, final String fullName, final int level, final int star,
                                  final int infoType, final String message, final int viewerType) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Type 1 is a share notice, with the service name appended when one is
                        // given. Types 2, 3, 4, 9, 11, 12 and 13 act only for the current
                        // publisher, and types not listed are ignored.
                        switch (infoType) {
                            case 1:
                                if (message != null && message.length() > 0) {
                                    infoMessage = "has shared this LIVE on " + message;
                                } else {
                                    infoMessage = "has shared this LIVE ";
                                }
                                liveChatController.sendSharedVideo(fullName, utId, infoMessage, star, level, viewerType);
                                break;
                            case 2:
                                // A follow adds a chat line and a follow bubble. Here the message
                                // argument carries the follower's image URL, and a viewer type of
                                // 0 becomes 1.
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                                    streamingViewerDTO.setViewerFullName(fullName);
                                    streamingViewerDTO.setViewerId(utId);
                                    streamingViewerDTO.setPublisherId(publisherId);
                                    streamingViewerDTO.setProfileImageURL(message);
                                    streamingViewerDTO.setBubbleType(1);
                                    streamingViewerDTO.setViewerType(viewerType != 0 ? viewerType : 1);
                                    infoMessage = " is following the publisher";
                                    liveChatController.sendFollowing(fullName, utId, infoMessage, star, level, viewerType);
                                    prepareFollowingmessage(streamingViewerDTO);
                                }
                                break;
                            case 3:
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    infoMessage = " shared LIVE recorded video on " + message;
                                    liveChatController.sendSharedVideo(fullName, utId, infoMessage, star, level, viewerType);
                                }
                                break;
                            case 4:
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    infoMessage = " sent " + message + " likes";
                                    liveChatController.sendLikesChat(fullName, utId, infoMessage, star, level, viewerType);
                                }
                                break;
                            case 6:
                                // the viewer's own messages are skipped while the live video is not playing
                                if (!(!LiveStreamingHelper.getInstance().isPlayLiveVideo() && utId == profile.getUserTableId())
                                        && publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    LiveChatMessage chatMessage = new LiveChatMessage();
                                    chatMessage.setPublisherId(publisherId);
                                    chatMessage.setMessage(message);
                                    chatMessage.setName(fullName);
                                    chatMessage.setViewType(1);
                                    chatMessage.setMemberId(utId);
                                    chatMessage.setStar(star);
                                    chatMessage.setLevel(level);
                                    chatMessage.setViewerType(viewerType == 0 ? 1 : viewerType);
                                    // Messages sent by the publisher are marked as broadcaster
                                    // lines.
                                    if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                                        chatMessage.setBroadcaster(true);
                                    }
                                    liveChatController.processChatMessage(6, chatMessage);
                                }
                                break;
                            case 9:
                                // Join notices for the viewer's own joins are dropped.
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()
                                        && utId != profile.getUserTableId()) {
                                    liveChatController.sendNewViewerJoinedChat(fullName, utId, star, level,
                                            getResources().getString(R.string.new_joined), viewerType);
                                }
                                break;
                            case 11:
                            case 13:
                                // Types 11 and 13 share the product handler, and type 12 uses the
                                // ringbit handler. Both handlers receive the message as a JSON
                                // string.
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    handleProductMessage(message);
                                }
                                break;
                            case 12:
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    handleRingbitMessage(message);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onLiveInfoMessage " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onLiveStreamingNoStreamData(final long utId) {
        // No-data events for the current publisher go to processNoStreamData with false.
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        processNoStreamData(false);
                    }
                }
            });
        }
    }

    @Override
    public void onLiveViewerBlocked(final long publisherId, final long viewerId, final String viewerName, final String imgUrl, final int
            StatusType, final int adminSystemType, long adminId, String adminName) {
        if (hostActivity != null && getActivity() != null) {
            // Events for other publishers are ignored. For block, mute and ban, a target equal to
            // this user turns off gifting and marks the viewer as blocked. The message is chosen
            // by adminSystemType: 2 (admin) and 1 (system) fill a template, 3 uses the plain text,
            // and any other value uses the general text. Block and mute also add a bubble (types 3
            // and 4); ban does not.
            if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                // 0 block, 1 unblock, 2 mute, 12 ban
                switch (StatusType) {
                    case 0:
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (viewerId == profile.getUserTableId()) {
                                        LiveStreamingHelper.getInstance().setGiftEnable(false);
                                        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(true);
                                        blockedUserName = "You ( " + profile.getFullName() + " )";
                                    } else {
                                        blockedUserName = viewerName;
                                    }
                                    if (adminSystemType == 2) {
                                        blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_block_msg_by_admin_sys),
                                                getResources().getString(R.string.admin));
                                    } else if (adminSystemType == 1) {
                                        blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_block_msg_by_admin_sys),
                                                getResources().getString(R.string.system));
                                    } else if (adminSystemType == 3) {
                                        blockMessage = getResources().getString(R.string.live_chat_block_msg);
                                    } else {
                                        blockMessage = getResources().getString(R.string.live_chat_block_msg_general);
                                    }
                                    liveChatController.sendBlockChat(blockedUserName, viewerId, blockMessage, 0, 0, 1);
                                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                                    streamingViewerDTO.setViewerFullName(viewerName);
                                    streamingViewerDTO.setViewerId(viewerId);
                                    streamingViewerDTO.setPublisherId(publisherId);
                                    streamingViewerDTO.setProfileImageURL(imgUrl);
                                    streamingViewerDTO.setViewerType(1);
                                    streamingViewerDTO.setBubbleType(3);
                                    prepareFollowingmessage(streamingViewerDTO);

                                } catch (Exception e) {
                                    ShareHelper.errorLog("LiveViewerFragment", "onLiveViewerBlocked " + e.toString());
                                }
                            }
                        });
                        break;
                    case 1:
                        // Unblock changes only the two flags, and it runs on the calling thread
                        // without a UI post.
                        LiveStreamingHelper.getInstance().setGiftEnable(true);
                        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(false);
                        break;

                    case 2:
                        if (hostActivity == null || getActivity() == null) {
                            return;
                        }
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (viewerId == profile.getUserTableId()) {
                                        LiveStreamingHelper.getInstance().setGiftEnable(false);
                                        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(true);
                                        blockedUserName = "You ( " + profile.getFullName() + " )";
                                    } else {
                                        blockedUserName = viewerName;
                                    }
                                    if (adminSystemType == 2) {
                                        blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_mute_msg_by_admin_sys),
                                                getResources().getString(R.string.admin));
                                    } else if (adminSystemType == 1) {
                                        blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_mute_msg_by_admin_sys),
                                                getResources().getString(R.string.system));
                                    } else if (adminSystemType == 3) {
                                        blockMessage = getResources().getString(R.string.live_chat_mute_msg);
                                    } else {
                                        blockMessage = getResources().getString(R.string.live_chat_mute_msg_general);
                                    }
                                    liveChatController.sendBlockChat(blockedUserName, viewerId, blockMessage, 0, 0, 1);
                                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                                    streamingViewerDTO.setViewerFullName(viewerName);
                                    streamingViewerDTO.setViewerId(viewerId);
                                    streamingViewerDTO.setPublisherId(publisherId);
                                    streamingViewerDTO.setProfileImageURL(imgUrl);
                                    streamingViewerDTO.setViewerType(1);
                                    streamingViewerDTO.setBubbleType(4);
                                    prepareFollowingmessage(streamingViewerDTO);
                                } catch (Exception e) {
                                    ShareHelper.errorLog("LiveViewerFragment", "MUTE_VALUE " + e.toString());
                                }
                            }
                        });
                        break;

                    case 12:
                        if (hostActivity != null && getActivity() != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (viewerId == profile.getUserTableId()) {
                                            LiveStreamingHelper.getInstance().setGiftEnable(false);
                                            LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(true);
                                            blockedUserName = "You ( " + profile.getFullName() + " )";
                                        } else {
                                            blockedUserName = viewerName;
                                        }
                                        if (adminSystemType == 2) {
                                            blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_banned_msg_by_admin_sys),
                                                    getResources().getString(R.string.admin));
                                        } else if (adminSystemType == 1) {
                                            blockMessage = String.format(hostActivity.getResources().getString(R.string.live_chat_banned_msg_by_admin_sys),
                                                    getResources().getString(R.string.system));
                                        } else if (adminSystemType == 3) {
                                            blockMessage = getResources().getString(R.string.live_chat_block_msg);
                                        } else {
                                            blockMessage = getResources().getString(R.string.live_chat_block_msg_general);
                                        }
                                        liveChatController.sendBlockChat(blockedUserName, viewerId, blockMessage, 0, 0, 1);
                                    } catch (Exception e) {
                                        ShareHelper.errorLog("LiveViewerFragment", "onLiveViewerBlocked " + e.toString());
                                    }
                                }
                            });
                        }
                        break;

                }

            }
        }
    }


    @Override
    public void onMediaStreamDataPlayTime(final String streamId, final long playTime) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only play times for the current stream are applied. The seek bar follows
                    // them only while it is enabled, and any play time hides the replay holder.
                    if (streamId != null && streamId.equals(LiveStreamingHelper.getInstance().getStreamId())) {
                        if (liveVideoSeekbar.isEnabled()) {
                            liveVideoSeekbar.setProgress((int) playTime);
                        }
                        if (liveVideoReplayHolder.getVisibility() == View.VISIBLE) {
                            liveVideoReplayHolder.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll state above idle (0) nearly hides the video frame at alpha 0.01; idle
        // restores full opacity.
        if (state > 0) {
            viewFrameLayout.setAlpha(0.01f);
        } else {
            viewFrameLayout.setAlpha(1.0f);
        }
    }

    @Override
    public void onPopUpInfoResponse(long utId, int popupType, final String message) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 1 stores the level text and type 2 the star text, matching the requests
                    // sent from the level and star clicks. The open dialog is updated for any
                    // type.
                    if (popupType == 1) {
                        LiveStreamingHelper.getInstance().setLevel_popup_msg(message);
                    } else if (popupType == 2) {
                        LiveStreamingHelper.getInstance().setStar_popup_msg(message);
                    }
                    updateStarLevelDialog(message);
                }
            });
        }
    }

    @Override
    public void onPublisherLiveStatus(final long utId, final int livestatus) {
        // Only a live status of 0 for the current publisher opens the unavailable dialog with code
        // 2.
        if (livestatus == 0) {
            if (hostActivity != null && getActivity() != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                            showunavailableDialog(2, getResources().getString(R.string.registration_fail_msg));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPublisherNotAvailable(final long utId) {
        if (hostActivity != null && getActivity() != null) {
            // Sets the end reason's publisher flag to false and opens the end screen with reason
            // 4. endReason must be non-null here.
            if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endReason.setPublisher(false);
                        startLiveEndActivity(4);
                    }
                });
            }
        }
    }

    @Override
    public void onPublisherStatus(final long utId, final int coinCount, final int totalPublisherVote, final int totalLikeCount,
            final int totalCountInList, final int level, final int star, final long pageId, final String page_name, final int total_donate_coin, final int adminStatus) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the publisher's totals. The donate total is also stored as the
                    // lottery coin amount. With a page id above 0, both the donation and event
                    // page ids and names are set from it; otherwise they and the lottery id are
                    // cleared. Admin viewers get a reject button during a call between others, on
                    // the left side for split type 1.
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        updateViewerCount(totalCountInList, 1);
                        LiveStreamingHelper.getInstance().setStarCount(star);
                        LiveStreamingHelper.getInstance().setLevel(level);
                        LiveStreamingHelper.getInstance().setPublisherCoinCount(coinCount);
                        Log.e("LiveViewerFragment", "total donation from 11 : " + total_donate_coin);
                        LiveStreamingHelper.getInstance().setDonatePageTotalCoin(total_donate_coin);
                        LiveStreamingHelper.getInstance().setLotteryCoinByPublisher(total_donate_coin);
                        LiveStreamingHelper.getInstance().setVoteCount(totalPublisherVote);
                        LiveStreamingHelper.getInstance().setLikeCount(totalLikeCount);
                        liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
                        liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
                        updateStar();
                        updateCoinInformation(11);
                        Log.e("LiveViewerFragment", "total donation from 3 : " + LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
                        // Donation labels are coin counts times the conversion rate; for example,
                        // 150 coins at a rate of 0.2 give 30.0 before getFormatedDigit formats it.
                        donateIndividualTotalCoin.setText(LiveUtils.getFormatedDigit((LiveStreamingHelper.getInstance().getPublisherCoinCount()) * (LiveStreamingHelper
                                .getInstance().getConversionRate())) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        donateTotalCoin.setText(LiveUtils.getFormatedDigit((LiveStreamingHelper.getInstance().getDonatePageTotalCoin()) * (LiveStreamingHelper
                                .getInstance().getConversionRate())) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        updateVoteCount(totalPublisherVote);
                        LiveStreamingHelper.getInstance().setViewerAdminStatus(adminStatus);
                        if (LiveUtils.isAdmin()) {
                            if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                                if (LiveStreamingHelper.getInstance().getVideoSplitType() == 1) {
                                    leftLiveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                                } else {
                                    liveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (pageId > 0) {
                            LiveStreamingHelper.getInstance().setDonationPageId(pageId);
                            LiveStreamingHelper.getInstance().setDonationPageName(page_name);
                            LiveStreamingHelper.getInstance().setEventPageId(pageId);
                            LiveStreamingHelper.getInstance().setEventPageName(page_name);
                        } else {
                            LiveStreamingHelper.getInstance().setDonationPageId(0);
                            LiveStreamingHelper.getInstance().setDonationPageName("");
                            LiveStreamingHelper.getInstance().setEventPageId(0);
                            LiveStreamingHelper.getInstance().setEventPageName("");
                            LiveStreamingHelper.getInstance().setLotteryId(0L);
                        }

                        updateHeaderAndFooterView(false);
                        updateLiveStreamData();
                        isChatVisible = true;

                        // On page streams, the balances cached from the wallet answer are written
                        // back into the helper and the coin views are refreshed.
                        if (pageId > 0) {
                            LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoinBalance);
                            LiveStreamingHelper.getInstance().setAvailableCoin(coinBalance);
                            LiveStreamingHelper.getInstance().setGiftCoin(giftCoinBalance);
                            updateCoinInformation(5);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onPublisherUnregister(final long utId, final int videoDuration, final int totalVote,  final int totalViewerJoined, final long totalRingAmount) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the current publisher's unregister ends viewing. The keyboard is
                        // hidden, the summary values are stored, the call layout is hidden, the
                        // end screen opens with reason 3, and the recorder and player stop.
                        if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                            AppUtils.hideKeyboardFromWindow(hostActivity, (EditText) findViewById(R.id.edit_text_chat_message));
                            LiveStreamingHelper.getInstance().setViewCount(videoDuration);
                            LiveStreamingHelper.getInstance().setPublisherCoinCount(totalVote);
                            LiveStreamingHelper.getInstance().setFollowerCount(totalViewerJoined);
                            LiveStreamingHelper.getInstance().setDuration(totalRingAmount);
                            liveCallConnectedUI(false, false);
                            endReason.setPublisher(false);
                            startLiveEndActivity(3);
                            LiveMediaManager.getInstance().stopRecorder();
                            LiveMediaManager.getInstance().stopPlayer(24);
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onPublisherUnregister " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Fragment for viewing a live stream.
     * <p>
     * Handles the socket messages received while viewing a live stream.
     * </p>
     */

    @Override
    public void onReceivedMessage(Packet packet) {
        // Handles packets from the queue by action code, and posts view changes to the UI thread.
        // Any exception is logged and the packet is dropped.
        try {
            if (hostActivity == null || getActivity() == null) {
                return;
            }
            JSONObject receivedObj = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                // Action 120 quits viewing immediately.
                case 120:
                    quitViewing();
                    break;

                case 1026: {
                    if (hostActivity != null && getActivity() != null) {
                        // The wallet answer carries balances under information. They are kept in
                        // fields and applied through updateCoinValues. giftBoxOpen holds this
                        // answer's success flag, and other cases overwrite it with their own.
                        giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                        if (giftBoxOpen) {
                            JSONObject informationObject = receivedObj.getJSONObject(ApiKeys.information);
                            coinBalance = informationObject.optInt(ApiKeys.myCoin);
                            giftCoinBalance = informationObject.optInt(ApiKeys.giftCoin);
                            totalCoinBalance = informationObject.optInt(ApiKeys.totalCoin);
                            goldCoinBalance = informationObject.optDouble(ApiKeys.goldCoin);
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCoinValues(coinBalance, giftCoinBalance, totalCoinBalance, goldCoinBalance);
                                }
                            });
                        }
                    }
                    break;
                }

                // gift product list update
                case 1096:
                    try {
                        // When forceGiftIds is present, the recycler is rebuilt with true. A
                        // failed answer still builds the recycler from what is cached. In both
                        // cases isPublisherMuted becomes true, which marks the list as ready.
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveStreamingParser.parseGiftProducts(receivedObj);
                                    if (receivedObj.has("forceGiftIds")) {
                                        setupGiftBoxRecycler(true);
                                    } else {
                                        setupGiftBoxRecycler(false);
                                    }
                                    isPublisherMuted = true;
                                }
                            });
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupGiftBoxRecycler(false);
                                    isPublisherMuted = true;
                                }
                            });
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", " ACTION_GET_GIFT_PRODUCTS_BY_UPDATETIME " + e.toString());
                    }
                    break;

                case 1040:
                case 1078: {
                    // Gift send answers are matched to the product and message stored under the
                    // packet's client id. Both entries are removed before the null check, so a
                    // duplicate answer finds nothing and returns. resultCode stays 0 when rc is
                    // absent.
                    int resultCode = 0;
                    if (receivedObj.has("rc")) {
                        resultCode = receivedObj.getInt("rc");
                    }
                    LiveGiftProductDTO giftProductDto = pendingGiftProducts.get(packet.getClientPacketID());
                    LiveInfoMessageDto messageDto = pendingGiftMessages.get(packet.getClientPacketID());
                    int userId = receivedObj.optInt(ApiKeys.userId);
                    pendingGiftProducts.remove(packet.getClientPacketID());
                    pendingGiftMessages.remove(packet.getClientPacketID());

                    if (giftProductDto == null) {
                        return;
                    }
                    if (receivedObj.optBoolean(ApiKeys.success)) {
                        // toUserId names the gift's receiver. When it equals the owner id, it is
                        // swapped for the publisher's utId before the gift is broadcast, and
                        // recorded streams skip the broadcast.
                        lastLiveCallTime = receivedObj.optLong("toUserId", 0);
                        if (lastLiveCallTime == LiveStreamingHelper.getInstance().getOwn_id()) {
                            lastLiveCallTime = LiveStreamingHelper.getInstance().getUtId();
                        }

                        final JSONObject informationObject = receivedObj.optJSONObject(ApiKeys.information);

                        if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                            // 40: lottery ticket
                            if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) != 40) {

                                VoiceSdkHelper.sendLiveGift(lastLiveCallTime, profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                                        LiveStreamingHelper.getInstance().getViewerOwnStar(), giftProductDto.getProductId(), giftProductDto.getProductName(),
                                        giftProductDto.getPriceCoinQuantity(), LiveStreamingHelper.getInstance().getViewerType(),
                                        giftProductDto.getGiftType(), giftProductDto.getPriceCoinQuantityDouble());

                            } else {

                                VoiceSdkHelper.sendLiveGift(lastLiveCallTime, profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                                        LiveStreamingHelper.getInstance().getViewerOwnStar(), giftProductDto.getProductId(), giftProductDto.getProductName(),
                                        giftProductDto.getmTotalPrice(), LiveStreamingHelper.getInstance().getViewerTypeForLottery(), giftProductDto.getGiftType(), giftProductDto.getPriceCoinQuantityDouble());
                            }

                        }

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Gold coins are updated for coin type 2 and for donation
                                // products. Other products take the new coin counts unless the
                                // answer has lottery details, and then the coin views are
                                // refreshed.
                                long myCoin = informationObject.optLong(ApiKeys.myCoin, 0);
                                long totalCoin = informationObject.optLong(ApiKeys.totalCoin, 0);
                                double totalGoldCoin = informationObject.optDouble(ApiKeys.totalCoin, 0);
                                long giftCoin = informationObject.optLong(ApiKeys.giftCoin, 0);

                                int coinType = receivedObj.optInt("cnTyp", 0);
                                if (coinType == 2) {
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalGoldCoin);
                                }
                                // 5: donation
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalGoldCoin);

                                } else {
                                    if (!informationObject.has("ltrDtls")) {
                                        LiveStreamingHelper.getInstance().setGiftCoin(giftCoin);
                                        LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoin);
                                        LiveStreamingHelper.getInstance().setAvailableCoin(myCoin);
                                    }
                                    updateCoinInformation(3);
                                }
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    messageDto.setDonation(true);
                                    Toast.makeText(hostActivity, "Investment send successful", Toast.LENGTH_SHORT).show();

                                } else if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 40) {
                                    Toast.makeText(hostActivity, "Ticket purchase successful", Toast.LENGTH_SHORT).show();
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalCoin);
                                } else
                                    Toast.makeText(hostActivity, "Gift send successful", Toast.LENGTH_SHORT).show();

                                // The listener is told after each successful send, and the gift
                                // name is cleared.
                                if (giftSendListener != null) {
                                    giftSendListener.notifyAfterGiftSending();
                                }

                                txtGiftName.setText("");
                            }
                        });
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Failure alerts depend on the product type and on rc. The balance
                                // shown is the gold balance for donation and lottery products and
                                // the coin total for other gifts.
                                int rc = receivedObj.optInt("rc", 0);
                                String mg = receivedObj.optString("mg");

                                // rc 120: not enough coin balance
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    if (rc == 120) {
                                        String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                        getLiveCustomDialog().getNotEnoughGoldCoinAlert(hostActivity, mg, LiveStreamingHelper.getInstance().getViewerGoldCoin());
                                    } else
                                        getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity, "Investment sent failed", mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 40) {
                                    if (rc == 120) {
                                        String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                        getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                    } else
                                        getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity, "Ticket purchase failed", mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (rc == 120) {
                                    String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity,
                                            mg,
                                            LiveStreamingHelper.getInstance().getViewerCoinCount(), false);
                                } else {
                                    getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity,
                                            "Gift sent failed", mg, LiveStreamingHelper.getInstance().getViewerCoinCount(), false);
                                }
                            }
                        });
                    }
                    // The analytics event is sent for both success and failure, with giftBoxOpen
                    // as last set and the result code.
                    FirebaseAnalyticsHelper.getInstance().sendGiftSendingEvent(LiveStreamingHelper.getInstance().getRingID(),
                            giftProductDto.getProductId(),
                            giftProductDto.getProductName(),
                            giftProductDto.getPriceCoinQuantity(),
                            giftBoxOpen,
                            resultCode);
                    return;
                }

                // user vote update
                case 2048:

                    try {
                        // On success, the vote flag, count and label follow the server's vote and
                        // isVoted values. On failure, the server's message is shown, or the
                        // vote-limit text when there is none.
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ThrottledToast.show(hostActivity, getResources().getString(R.string.vote_successfull));
                                    long voteCount = receivedObj.optLong("vote", 0);
                                    int isVoted = receivedObj.optInt("isVoted", 0);
                                    setVotedState(isVoted == 1);
                                    LiveStreamingHelper.getInstance().setVoteCount(voteCount);
                                    updateVoteCount(voteCount);
                                }
                            });
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String message = receivedObj.optString("mg", getResources().getString(R.string.vote_limit_msg));

                                    ThrottledToast.show(hostActivity, message);
                                }
                            });

                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "ACTION_UPDATE_USER_VOTE " + e.toString());
                    }
                    break;
                case 2084: {

                    // Stream details apply only when the stream id matches the one being viewed.
                    // If the cache path set isGiftAnimationEnabled, the media is already
                    // registered. The answer is cached under the stream id for the next visit.
                    if (receivedObj.optBoolean(ApiKeys.success)) {

                        JSONObject videoObject = receivedObj.optJSONObject("streamDetails");

                        if (LiveStreamingHelper.getInstance().getStreamId().equals(videoObject.getString("streamId"))) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    applyLiveStreamInfo(receivedObj, videoObject);

                                    if (!isGiftAnimationEnabled)
                                        registerMediaStream();

                                    cacheStore.addJSONCacheData(LiveStreamingHelper.getInstance().getStreamId(), receivedObj);
                                    updateLiveStreamData();
                                    updatePublisherInfo();
                                    updateControlStates();

                                    // Subscription check for a fresh session by someone other than
                                    // the owner: a viewer who does not follow, with a fee above 0,
                                    // is paused and the timer starts with that fee; otherwise the
                                    // fee is set to 0. A resumed session keeps isPaused as it was.
                                    if ((sessionMode == LiveStartMode.START_WITH_NEW_SESSION || sessionMode == LiveStartMode.UNDEFINED) &&
                                            LiveStreamingHelper.getInstance().getOwn_id() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                        if (!isFollowing && subscriptionFee > 0)
                                            isPaused = true;
                                        else {

                                            isPaused = false;
                                            subscriptionFee = 0;
                                        }

                                    }

                                    if (isPaused) {

                                        LiveStreamingHelper.getInstance().setLiveSubAmount(subscriptionFee);
                                        initLiveTimer();
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed answer shows the unavailable dialog with code 3 and the
                        // server's message, or a default text.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String mg = receivedObj.optString("mg", getResources().getString(R.string.video_not_available));
                                showunavailableDialog(3, mg);
                            }
                        });
                    }

                }
                break;

                case 3005: {

                    // Purchase answers for other broadcasters are ignored; brdcstrId must equal
                    // the owner id. On success the message is toasted, the gold balance is taken
                    // from curBlnc, and the stored bundle for this packet, if any, is logged to
                    // the chat. On failure, rc 120 opens the not-enough-coin alert, and other
                    // codes show a dialog when there is a message.
                    chatMessage = "" + receivedObj.optString("mg");
                    long publisherUtid = receivedObj.optLong("brdcstrId");
                    ShareHelper.debugLog("LiveViewerFragment", "broadcasterUtid is " + publisherUtid);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherUtid id is " + LiveStreamingHelper.getInstance().getOwn_id());
                    if (publisherUtid != LiveStreamingHelper.getInstance().getOwn_id() || hostActivity == null) {
                        return;
                    }

                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(chatMessage) && giftBoxOpen) {
                                ThrottledToast.show(hostActivity, chatMessage);
                            }
                            if (giftBoxOpen) {
                                if (receivedObj.has("curBlnc")) {
                                    double coin = receivedObj.optDouble("curBlnc");
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                    updateCoinInformation(4);

                                }
                            }
                        }
                    });

                    if (giftBoxOpen) {
                        if (LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID()) != null) {  // generate msg
                            try {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitWalletBundleDTO ringbitBundle = LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID());
                                        if (ringbitBundle != null) { // generate msg
                                            LiveUtils.ringbitMsgLogJson(ringbitBundle, LiveStreamingHelper.getInstance().getUtId());
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                ShareHelper.printStackTrace("LiveViewerFragment", e);
                            }
                        }

                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = receivedObj.optInt("rc", 0);
                                String title = getString(R.string.ringbit_purchase_failed_title);
                                if (errorCode == 120) {
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, chatMessage, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }
                    break;
                }

                case 1045: {
                    if (hostActivity != null && getActivity() != null) {
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            // A parsed ads rule lets the rewarded video ad be prepared; a null
                            // rule does nothing.
                            RuleDto rule = new WalletCoinParser().parseAdsRule(receivedObj);
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(rule != null){
                                        initializeRewardedVideoAd();
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case 2003:
                    // Stream details for this action are handled by StreamDetailsRunnable on the
                    // UI thread.
                    hostActivity.runOnUiThread(new StreamDetailsRunnable(this, receivedObj));
                    break;

                case 4158: {

                    // Order answers are matched on toRingID, compared without regard to case. On
                    // success the gold coin label is updated from coinAmount, and each ordered
                    // product found in the product map posts a product log with type 44. On
                    // failure, rc 120 shows the not-enough-coin alert and other codes show the
                    // server's message.
                    chatMessage = "" + receivedObj.optString("mg");
                    String publisherRingId = "" + receivedObj.optString("toRingID");
                    String currentPublisherRingId = LiveStreamingHelper.getInstance().getRingID();
                    ShareHelper.debugLog("LiveViewerFragment", "publisher id is " + publisherRingId);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getRingID());
                    if (!publisherRingId.equalsIgnoreCase(currentPublisherRingId)) {
                        return;
                    }

                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(chatMessage) && giftBoxOpen) {
                                ThrottledToast.show(hostActivity, chatMessage);
                            }
                            if (giftBoxOpen) {
                                if (receivedObj.has("coinAmount")) {
                                    double coin = receivedObj.optDouble("coinAmount");
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                    liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format,
                                            LiveStreamingHelper.getInstance().getViewerGoldCoin()));
                                }
                            }
                        }
                    });

                    if (giftBoxOpen) {
                        if (receivedObj.has("ordrLst")) {
                            JSONArray jsonArray = receivedObj.optJSONArray("ordrLst");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject orderPlacedJson = jsonArray.getJSONObject(i);
                                        String productId = orderPlacedJson.optString(MarketUtils.productIdKey);

                                        hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);
                                                if (productDto != null) {
                                                    LiveUtils.generateProducttMsgLogJson(productDto, LiveStreamingHelper.getInstance().getUtId(),
                                                            44);
                                                }
                                            }
                                        });

                                    }

                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                                }
                            }
                        }
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = receivedObj.optInt("rc", 0);
                                String title = getString(R.string.wishlist_send_failed_title);
                                if (errorCode == 120) {
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, chatMessage, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }

                    break;
                }

                case 4185:
                case 4197: {

                    // These two codes are matched on fromUserId against the publisher. Success
                    // shows the message without a title and logs the product with type 46 when it
                    // is known. Failure shows the message under a fail title.
                    chatMessage = "" + receivedObj.optString("mg");

                    long publisherId = receivedObj.optLong("fromUserId");
                    long currentPublisherId = LiveStreamingHelper.getInstance().getUtId();
                    ShareHelper.debugLog("LiveViewerFragment", "publisher id is " + publisherId);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getUtId());
                    if (publisherId != currentPublisherId || hostActivity == null) {
                        return;
                    }

                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    if (giftBoxOpen) {
                        String productId = receivedObj.optString(MarketUtils.productIdKey);
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, chatMessage, App.getContext().getResources().getString(R.string.ok), null, true);
                                }
                                if (!TextUtils.isEmpty(productId)) {
                                    ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);
                                    if (productDto != null) {
                                        LiveUtils.generateProducttMsgLogJson(productDto, LiveStreamingHelper.getInstance().getUtId(),
                                                46);
                                    }
                                }
                            }
                        });
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = getString(R.string.fail);

                                if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("LiveViewerFragment", "onReceivedMessage Exception" + e.toString());
        }

    }


    @Override
    public void onReceivingPublisherSummary(final long utId, final int viewers, final int like, final int voteCount, final int totalCoin, final int isLiveOff,
                                            final int totalDonateCoin,final int userLevel, final int totalStar,final float currentGoldCoin) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Summary values for other publishers are ignored.
                        if (LiveStreamingHelper.getInstance().getUtId() != utId)
                            return;
                        
                        updateViewerCount(viewers, 3);
                        LiveStreamingHelper.getInstance().setStarCount(totalStar);
                        LiveStreamingHelper.getInstance().setLevel(userLevel);
                        liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
                        liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
                        updateStar();
                        
                        updateVoteCount(voteCount);
                        LiveStreamingHelper.getInstance().setLikeCount(like);
                        LiveStreamingHelper.getInstance().setPublisherCoinCount(totalCoin);
                        LiveStreamingHelper.getInstance().setPublisherGoldCoin(currentGoldCoin);
                        updateCoinInformation(13);
                        // Donation totals are converted with the conversion rate; for example, 300
                        // coins at 0.1 give 30.0 before formatting. Lottery pages show the raw
                        // coin total. The lottery individual labels get the donate total on every
                        // page type.
                        if(LiveStreamingHelper.getInstance().isPageTypeDonation()){
                            LiveStreamingHelper.getInstance().setDonatePageTotalCoin(totalDonateCoin);
                            Log.e("LiveViewerFragment", "total donation from 1 : "+LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
                            donateTotalCoin.setText(LiveUtils.getFormatedDigit((double)LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate()) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                            donateIndividualTotalCoin.setText(LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate()) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        }else if(LiveStreamingHelper.getInstance().isPageTypeLottery()){
                        	lotteryTotalCoin.setText( "" + totalCoin);
                        }
                        lotteryIndividualTotalCoin.setText( "" + totalDonateCoin);
                        
                        lotteryIndividualTotalCoinForGift.setText("" + totalDonateCoin);
                        // When isLiveOff is 0, the helper's animation-off flag is set and the
                        // viewer queues are emptied; any other value clears the flag.
                        if(isLiveOff == 0) {
                            LiveStreamingHelper.getInstance().setAnimatiOff(true);
                            viewersByGroup.clear();
                            viewerQueue.clear();
                            pendingViewerQueue.clear();
                        }else
                            LiveStreamingHelper.getInstance().setAnimatiOff(false);

                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onReceivingPublisherSummary " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveOverlayView.getInstance().removeLiveBubbleView();
        stopLiveNotificationService();
    }

    @Override
    public void onServerNotification(final String obj) {
        // only the first server notification shows a dialog
        if(hostActivity != null && getActivity() != null && !isGiftSendingActive){
            // The flag is set before the post and is not cleared in this class. In the dialog,
            // close, cancel and download all quit viewing, while OK keeps the session.
            isGiftSendingActive = true;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject js = new JSONObject(obj);
                        showServerMessageDialog(js, new DialogHelper.SessionDialogListener() {
                            @Override
                            public void closeSession() {
                                quitViewing();
                            }

                            @Override
                            public void downLoad() {
                                AppUtils.openRingIDFromPlaystore(getActivity());
                                quitViewing();
                            }

                            @Override
                            public void ok() {

                            }

                            @Override
                            public void cancel() {
                                quitViewing();
                            }
                        });
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onServerNotification " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onTopLevelAndStarViewerCountUpdate(final long publisherId, final int totalCount, final long viewerId, final String viewerFullName, final String viewerProfileImage,
                                                   final int totalContribution, final int rank, final int level, final int star, final ArrayList<ViewerDTO> topStarAndTopLevelViewerList, final int weight, final int viewerStatus) {

        // Adds or updates one top viewer for the current publisher. A viewer status of 0 is shown
        // as type 1.
        if (hostActivity != null && getActivity() != null) {
            if (publisherId == LiveStreamingHelper.getInstance().getUtId()){
                try {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                            streamingViewerDTO.setTotalCount(totalCount);
                            streamingViewerDTO.setPublisherId(publisherId);
                            streamingViewerDTO.setViewerId(viewerId);
                            streamingViewerDTO.setRank(rank);
                            streamingViewerDTO.setAddedTime(System.currentTimeMillis());
                            streamingViewerDTO.setViewerFullName(viewerFullName);
                            streamingViewerDTO.setProfileImageURL(viewerProfileImage);
                            streamingViewerDTO.setTotalContribution(totalContribution);
                            streamingViewerDTO.setTotalLevel(level);
                            streamingViewerDTO.setTotalStar(star);
                            streamingViewerDTO.setWeight(weight);
                            streamingViewerDTO.setViewerType(viewerStatus == 0 ? 1 : viewerStatus);

                            addViewerData(streamingViewerDTO);
                        }
                    });
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveViewerFragment",e);
                }
            }
        }
    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(final long publisherId,
                                                  final ArrayList<ViewerDTO> viewerDTOs, final int time) {
        try {
            if (hostActivity != null && getActivity() != null) {

                // isLivePlaying is cleared on the calling thread. Each viewer is merged by id: a
                // new id gets a position and is appended, and a known id has its list entry
                // replaced. If the map holds an id that the list lacks, nothing is replaced. The
                // list is sorted afterwards, and a resumed session also takes the time value as
                // the viewer count.
                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                    isLivePlaying = false;
                    if (viewerDTOs != null) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < viewerDTOs.size(); i++) {
                                    ViewerDTO viewerDTO = viewerDTOs.get(i);

                                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                                    streamingViewerDTO.setPublisherId(publisherId);
                                    streamingViewerDTO.setViewerId(viewerDTO.getViewerId());
                                    streamingViewerDTO.setViewerFullName(viewerDTO.getViewerFullName());
                                    streamingViewerDTO.setProfileImageURL(viewerDTO.getProfileImageURL());
                                    streamingViewerDTO.setRank(viewerDTO.getRank());
                                    streamingViewerDTO.setAddedTime(System.currentTimeMillis());
                                    streamingViewerDTO.setTotalLevel(viewerDTO.getLevel());
                                    streamingViewerDTO.setTotalStar(viewerDTO.getStar());
                                    streamingViewerDTO.setWeight(viewerDTO.getWeight());
                                    streamingViewerDTO.setViewerType(viewerDTO.getViewerStatus() == 0 ? 1 : viewerDTO.getViewerStatus());

                                    if (!viewersById.containsKey(streamingViewerDTO.getViewerId())) {
                                        LiveUtils.findViewerPosition(streamingViewerDTO);
                                        viewerList.add(streamingViewerDTO);
                                        viewersById.put(streamingViewerDTO.getViewerId(), streamingViewerDTO);
                                    } else {
                                        try {
                                            for (int j = 0; j < viewerList.size(); j++) {
                                                if (viewerList.get(j).getViewerId() == streamingViewerDTO.getViewerId()) {
                                                    viewerList.remove(j);
                                                    viewersById.remove(streamingViewerDTO.getViewerId());
                                                    LiveUtils.findViewerPosition(streamingViewerDTO);
                                                    viewerList.add(streamingViewerDTO);
                                                    viewersById.put(streamingViewerDTO.getViewerId(), streamingViewerDTO);
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            ShareHelper.printStackTrace("LiveViewerFragment", e);
                                        }
                                    }
                                }
                                Collections.sort(viewerList);

                                if (sessionMode == LiveStartMode.START_WITH_OLD_SESSION && time > 0) {
                                    updateViewerCount(time, 2);
                                }

                                notifyViewerAdapter();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("LiveViewerFragment", "onViewerListUpdate " + e.toString());
        }
    }

    @Override
    public void onViewerRegisterFailure(final long utId) {
        // A registration failure for the current publisher opens the unavailable dialog with code
        // 1.
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        showunavailableDialog(1, getResources().getString(R.string.registration_fail_msg));
                    }
                }
            });
        }
    }

    @Override
    public void onViewerRegisterSuccessful(final long utId, final int time) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                            lastTime = System.currentTimeMillis();

                            NetworkUsageCounter.setNoOfLiveView();

                            isGiftSending = true;

                            LiveStreamingHelper.getInstance().setViewerRegisterSuccess(true);

                            if(isCoinTabSelected)
                                sendViewerContribution();

                            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
                            hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onViewerRegisterSuccessful " + e.toString());
                    }

                }
            });
        }
    }

    @Override
    public void onViewerUnregister(final long viewerId, final long publisherId, final int value) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                        StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                        streamingViewerDTO.setViewerId(viewerId);
                        streamingViewerDTO.setPublisherId(publisherId);
                        removeViewer(streamingViewerDTO, value);
                    }
                }
            });
        }
    }

    @Override
    public void onViewerVoteToPublisher(final long utID, final long viewerUtId, final String fName, final String fullImageUrl, final int voteCount, int viewerLevel, final int star, final int weight, final int viewerType) {
        if (hostActivity != null && getActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LiveStreamingHelper.getInstance().getUtId() == utID) {
                            LiveStreamingHelper.getInstance().setVoteCount(voteCount);

                            updateVoteCount(voteCount);

                            StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                            streamingViewerDTO.setViewerFullName(fName);
                            streamingViewerDTO.setViewerId(viewerUtId);
                            streamingViewerDTO.setPublisherId(utID);
                            streamingViewerDTO.setProfileImageURL(fullImageUrl);
                            streamingViewerDTO.setBubbleType(2);
                            streamingViewerDTO.setViewerType(viewerType == 0 ? 1 : viewerType);
                            prepareFollowingmessage(streamingViewerDTO);

                            liveChatController.sendVoteChat(fName, viewerUtId, getResources().getString(R.string.vote_message), viewerType);

                            if (viewerUtId == profile.getUserTableId()) {
                                setVotedState(true);
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "onViewerVoteToPublisher " + e.toString());
                    }
                }
            });
        }
    }

    @Override
    public void receiverCallBack(int value) {
        switch (value) {
            case 420:
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                    pauseLiveStreaming();
                    shareSocialMedia(5);
                }
                break;

            case 421:
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                    resumeViewerLiveStreaming();
                    shareSocialMedia(6);
                }
                break;

            case 22:
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                    resumeViewerLiveStreaming();
                    shareSocialMedia(6);
                }
                break;

            case 33:
                quitViewing();
                break;

            case 422:
                quitViewing();
                break;
        }
    }

    @Override
    public void sdkEventCallBack(int eventCode) {
        if (hostActivity != null && getActivity() != null) {
            switch (eventCode) {

                case 1010:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoader();
                            if (viewFrameLayout.getVisibility() != View.VISIBLE) {
                                viewFrameLayout.setVisibility(View.VISIBLE);
                            }
                            // Landscape video: hide the background view
                            if (getVideoViewAspectRatio() > 1.0F) {
                                profileImageView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    break;
                case 1011:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoader();
                        }
                    });
                    break;

                case 106:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Hides the no-data layout, resets the page state and dismisses an
                            // open alert.
                            noDataDialogHolderLayout.setVisibility(View.GONE);
                            pageState = 0;
                            isTopPanelShown = false;
                            if (commonAlertDialog != null && commonAlertDialog.isShowing()) {
                                isDialogShowing = false;
                                commonAlertDialog.dismiss();
                            }
                        }
                    });
                    break;

                case 135:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showunavailableDialog(3, getResources().getString(R.string.video_not_available));
                        }
                    });
                    break;
                case 134:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sets playback state 1. A pending re-registration seeks to the
                            // position stored by seekStream and then clears both that position and
                            // the flag. The player then starts and the seek bar is unlocked.
                            LiveStreamingHelper.getInstance().setRecordedVideoState(1);
                            if (LiveStreamingHelper.getInstance().isNeedToReregistreLiveVideo()) {
                                VoiceSdkHelper.mediaStreamSeek(publisherVideoWidth);
                                publisherVideoWidth = 0;
                                LiveStreamingHelper.getInstance().setNeedToReregistreLiveVideo(false);
                            }
                            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
                            hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            isChatVisible = true;
                            liveVideoSeekbar.setEnabled(true);
                        }
                    });
                    break;
                case 140:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // State 3 makes the next play start again from 0, and the chat panel
                            // is shown.
                            LiveStreamingHelper.getInstance().setRecordedVideoState(3);
                            setPanelMode(0);
                        }
                    });
                    break;

                case 95:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getUtId(), getResources().getString(R.string.live_interrupt_msg), 1);
                        }
                    });
                    break;
                case 96:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveChatController.sendSpecialChatWithoutName(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getUtId(), getResources().getString(R.string.live_interrupt_over_msg), 1);
                        }
                    });
                    break;

                case 141:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LiveStreamingHelper.getInstance().setRecordedVideoState(3);
                            // The video has to be registered again before it is played next time
                            LiveStreamingHelper.getInstance().setNeedToReregistreLiveVideo(true);
                        }
                    });
                    break;

                case 93:
                    // The connected chat line is posted once per call. The flag set here stops
                    // repeats until the end events clear it. Media type 1 goes to voice handling
                    // and all others to video.
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    processCallAnswerWithVideo();
                    break;
                case 89:
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 1) {
                        processCallAnswerWithVoice();
                    } else
                        processCallAnswerWithVideo();
                    break;
                case 86:
                    if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallConnected(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
                    }
                    processCallAnswerWithVoice();
                    break;
                case 87:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveOutgoingLayoutContainer.setVisibility(View.GONE);
                        }
                    });
                    break;

                case 88:
                case 90:
                    // On call end, the ended line is posted only after a connected one. The flag
                    // and the media type are then cleared, and the viewer layout is restored.
                    if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                        liveChatController.sendCallEnded(LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getLiveCallUtID(), System.currentTimeMillis(), 1);
                        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);
                    }
                    LiveStreamingHelper.getInstance().setLiveCallMediaType(0);
                    processByeOrDisconnedtedForViewer();
                    break;

                case 103:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            liveIncomingCallDialog();
                        }
                    });
                    break;
                case 118:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                            }
                            Toast.makeText(hostActivity, getResources().getString(R.string.publisher_in_call), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;

                case 85:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callingStateTxt.setText(getResources().getString(R.string.ringing));
                        }
                    });
                    break;

                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveOutgoingLayoutContainer.getVisibility() == View.VISIBLE) {
                                liveOutgoingLayoutContainer.setVisibility(View.GONE);
                            }
                            liveIncomingCallDialog();
                        }
                    });
                    break;
                // Ends the viewer's call and, unless a dialog is showing, explains the
                // insufficient balance. Both dialog buttons only close it.
                case 120:
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endLiveCallFromViewer();
                            if (!isDialogShowing) {
                                String msg = getResources().getString(R.string.live_call_insufficient_balance);
                                String ok = getResources().getString(R.string.ok);
                                commonDialog(null, msg, null, ok, new DialogHelper.OkCancelListener() {
                                    @Override
                                    public void ok() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void unRegister() {
    }

    @Override
    public void shareSocialMedia(int type) {
        int starCount = LiveStreamingHelper.getInstance().getStarCount();
        int level = LiveStreamingHelper.getInstance().getLevel();
        switch (type) {
            case 1:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Facebook", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 3:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "Twitter", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 2:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 3, "ringID", LiveStreamingHelper.getInstance().getViewerType());
                break;
            case 4:
                VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), level, starCount, 2, profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerType());
                break;
        }
    }

    /**
     * These interface callbacks do nothing on the viewer screen.
     */
    @Override
    public void switchAudioVideo(boolean becomeAudio) {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void startLive() {

    }

    @Override
    public void activityOnDestroy() {

    }

    @Override
    public void facebookShare(boolean isChecked) {

    }

    @Override
    public void switchAccount(Profile profile) {

    }

    @Override
    public void startLiveCall(long userTId, String callerName, String callerImageUrl, int mediaType, int callFrom) {
        int checkAccountType = LiveUtils.checkOTPVerification(getActivity());
        if (checkAccountType != 2 && checkAccountType != 1) {
            if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                LiveStreamingHelper.getInstance().setLiveCallMediaType(mediaType);
                VoiceSdkHelper.startLiveCall(userTId, mediaType, UserHelper.getInstance(App.getContext()).getOwnerFullName(), UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), callFrom);
                liveOutgoingLayoutContainer.setVisibility(View.VISIBLE);
                LiveStreamingHelper.getInstance().setLiveCallUtID(userTId);
                LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());
                LiveStreamingHelper.getInstance().setLiveCalleeName(profile.getFullName());
                LiveStreamingHelper.getInstance().setLiveCalleImageurl(profile.getImagePathWithOutPrefix());
                calleeName.setText(callerName);
                ImageLoader.loadCircleThumpImage(callerImageUrl.trim().replaceAll(" ", "%20"), calleeImage, Priority.NORMAL);
                if (callDialog != null && callDialog.isAdded()) {
                    callDialog.dismiss();
                }
            } else {
                String msg = hostActivity.getResources().getString(R.string.call_engage_notice);
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void stopLiveView(long pubUtid) {
        quitViewing();
    }

    @Override
    public void subscribeSuccessfully() {
        isPaused = false;
        updateCoinInformation(7);
        sendViewerContribution();
    }

    @Override
    public void onPublisherAdminListUpdate(long publisherUtid, ArrayList<ViewerDTO> viewers, boolean isAdmin) {

    }

    @Override
    public void onViewerUnregisterConfirmation(long channelId, String channelName, boolean isPublisher) {

    }

    @Override
    public void exitChannelView() {

    }

    @Override
    public void onLocalDataReceived(int type, Object object) {

    }

    @Override
    public void begin(JSONObject jsonObject) {

    }
}
