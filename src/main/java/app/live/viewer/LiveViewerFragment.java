package app.live.viewer;

import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import app.ui.common.ImageLoader;
import app.gift.ClickListener;
import app.gift.LiveActivityListener;
import app.live.modes.LiveStartMode;
import app.live.render.ImageRenderView;
import app.live.ambassador.LiveAmbassadorDialog;
import app.core.network.sync.ChatManager;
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
import e.a.a.k_2;
import org.json.JSONObject;

public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {
    String chatMessage;
    LiveStartMode sessionMode;
    String blockMessage = "";
    String blockedUserName = "";

    private void showDialogFragment() {
        pressAnimationOnView(footerLotteryIconHolder);
        // This stops a second dialog from being shown while one is already attached.
        if (giftHelper != null && giftHelper.isAdded()) {
            return;
        }
        giftHelper = LiveAmbassadorDialog.newInstance();
        giftHelper.show(hostActivity.getFragmentManager(), giftHelper.getTag());
    }

    // Takes the amount from the available coins first; any remainder comes out of the gift coins.
    private void deductCoins(int giftAmount) {
        long totalViewerCoins = LiveStreamingHelper.getInstance().getViewerCoinCount();
        // The deduction happens only when the viewer count stays above zero after it. Spending the
        // exact balance, or more, leaves every count unchanged.
        if ((totalViewerCoins - giftAmount) > 0) {
            // This reads the count again instead of reusing totalViewerCoins. The two values match
            // unless the count changes between the two reads.
            LiveStreamingHelper.getInstance().setViewerCoinCount(LiveStreamingHelper.getInstance().getViewerCoinCount() - giftAmount);
            long totalAvailableCoin = LiveStreamingHelper.getInstance().getAvailableCoin();
            long giftCoins = LiveStreamingHelper.getInstance().getGiftCoin();
            if (totalAvailableCoin >= giftAmount) {
                totalAvailableCoin = totalAvailableCoin - giftAmount;
            } else {
                // For example, available 30, gift 50 and amount 50 give a difference of 20, so
                // gift coins become 30 and available coins become 0.
                long differenceCoin = giftAmount - totalAvailableCoin;
                // If gift coins cannot cover the remainder, both balances go to zero rather than
                // below it.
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

    private void seekStream(int progress) {
        // When the stream must be registered again, the progress is stored in publisherVideoWidth
        // and passed on through registerMediaStream. The seek bar stays disabled so no further
        // seek starts during that step.
        if (LiveStreamingHelper.getInstance().isNeedToReregistreLiveVideo()) {
            publisherVideoWidth = progress;
            registerMediaStream();
            isChatVisible = false;
            liveVideoSeekbar.setEnabled(false);
        } else {
            VoiceSdkHelper.mediaStreamSeek(progress);
        }
    }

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

        // This marks the header as not shown, so it can be animated in again.
        isHeaderAnimated = false;
    }

    private void handleProductMessage(final String jObject) {
        // Parsing and chat updates run on the UI thread, because liveChatController touches views.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(jObject)) {
                        JSONObject root = new JSONObject(jObject);
                        // Missing keys fall back to optInt/optLong zero and optString "", so a
                        // sparse message still produces a chat item.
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

                        // Gift id and viewer type are never set from the JSON, so the DTO's
                        // initial values are passed through.
                        liveChatController.productTypeMsgItem(liveInfoMessageDto.geteType(), liveInfoMessageDto.getFullName(), liveInfoMessageDto.getUtid(), liveInfoMessageDto.getGiftName(),
                                liveInfoMessageDto.getGiftId(), liveInfoMessageDto.getProductImageUrl(), liveInfoMessageDto.getProfileImage(), liveInfoMessageDto.getStar(), liveInfoMessageDto.getLevel(),
                                liveInfoMessageDto.getViewerType(), liveInfoMessageDto.getProductSku(), liveInfoMessageDto.getProductPrice());

                    }
                } catch (Exception e) {
                    // Malformed JSON is logged and the message is dropped.
                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                }
            }
        });
    }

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

                        // Product image and price are not parsed for this message type, so their
                        // initial DTO values are sent.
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

    private CallLogManager cacheStore = new CallLogManager(App.getContext());
    private LiveStreamingUserDTO liveUser;

    private String formatDuration(int duration) {
        // Duration is in milliseconds. For example, 3,725,000 gives 1 h, 2 min and 5 s, shown as
        // "01:02:05".
        int hrs = duration / (1000 * 60 * 60);
        int min = (duration - (hrs * (1000 * 60 * 60))) / (1000 * 60);
        int sec = (duration - (hrs * (1000 * 60 * 60)) - (min * (1000 * 60))) / 1000;

        String hr = (hrs < 10) ? "0" + hrs + "" : hrs + "";
        String m = (min < 10) ? "0" + min + "" : min + "";
        String s = (sec < 10) ? "0" + sec + "" : sec + "";

        // The hours part is dropped when it is zero, so 65,000 ms shows as "01:05".
        if (hrs > 0) {
            return hr + ":" + m + ":" + s;
        } else {
            return m + ":" + s;
        }
    }

    private void hideOverlayViews() {
        liveInfoHolder.setVisibility(View.GONE);
        footerDonationIconHolder.setVisibility(View.GONE);
        headerUserCoinInfoHolder.setVisibility(View.GONE);
        footerIconHolder.setVisibility(View.GONE);
    }

    final void updatePublisherInfo() {
        // A null or empty URL is passed as "". Otherwise the URL is trimmed and its spaces are
        // encoded as %20.
        ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl() != null && LiveStreamingHelper.getInstance().getProfileImgUrl().length() > 0 ? LiveStreamingHelper.getInstance().getProfileImgUrl().trim().replaceAll(" ", "%20") : "",
                livePublisherProPic, k_2.IMMEDIATE);
        livePublisherName.setText(LiveStreamingHelper.getInstance().getPublisherName());
    }

    final void setupSeekBar() {
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
            seekHolder.setVisibility(View.VISIBLE);
            // The max and the progress share the millisecond unit that formatDuration expects. A
            // duration above Integer.MAX_VALUE wraps when it is cast to int.
            liveVideoSeekbar.setMax((int) LiveStreamingHelper.getInstance().getVideoDuration());
            videoTotalDuration.setText(formatDuration((int) LiveStreamingHelper.getInstance().getVideoDuration()));
            liveVideoSeekbar.setProgress(0);
            liveVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows every change, including drags, but the stream only seeks
                    // when the touch is released.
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

    private void addImageDataView() {
        videoView = new ImageRenderView(hostActivity, false, false);
        // The view is registered as the image data receiver before it is added to the layout.
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(videoView);
        viewFrameLayout.addView(videoView);
    }

    private void handleLiveCallStatus(long ringID, long utId, int eventStatus, String fullName, String profilePic, int mediaType,
                                      long callReceiveTime, int liveCallStatus) {
        try {
            // Only status 1 counts as connected; any other value is handled as the call ending.
            if (eventStatus == 1) {
                // The connected chat line and the receive time are recorded only while no
                // connected status has been received yet.
                if (!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallConnected(fullName, utId, callReceiveTime, 1);
                    LiveStreamingHelper.getInstance().setLiveCallReceiveTime(callReceiveTime);
                }
                // An empty or null name leaves the previously stored callee name in place.
                if (fullName != null && fullName.length() > 0) {
                    LiveStreamingHelper.getInstance().setLiveCalleeName(fullName);
                }
                LiveStreamingHelper.getInstance().setLiveCalleImageurl(profilePic);
                LiveStreamingHelper.getInstance().setLiveCalleeUtID(utId);
                LiveStreamingHelper.getInstance().setLiveCallUtID(utId);
                LiveStreamingHelper.getInstance().setLiveCallMediaType(mediaType);
                liveCallConnectedUI(true, true, true, liveCallStatus);
            } else {
                // An ended line is posted only if a connected status was received before it.
                if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    liveChatController.sendCallEnded(fullName, utId, callReceiveTime, 1);
                }
                liveCallConnectedUI(false, false, true, liveCallStatus);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("LiveViewerFragment", e);
        }
    }

    private LiveUserDetailsDialog liveTimer;

    final void initLiveTimer() {
        // The timer is created once and kept for the life of the fragment.
        if (liveTimer == null) {
            dialogHolderLayout.setVisibility(View.VISIBLE);
            liveTimer = new LiveUserDetailsDialog(hostActivity, dialogHolderLayout, LiveStreamingHelper.getInstance().getUtId(), callStartTime, LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getProfileImgUrl(), true,
                    ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper.getInstance().getStartTime(), new ClickListener() {
                @Override
                public void onClick() {
                    dialogHolderLayout.setVisibility(View.GONE);
                }
            }, this);
        }
    }

}
