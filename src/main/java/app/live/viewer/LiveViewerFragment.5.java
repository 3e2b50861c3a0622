package app.live.viewer;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import app.gift.LiveActivityListener;
import live.audio.LiveMediaManager;
import app.ui.common.NumberFormatter;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.RingLogger;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

/**
 * Viewer-side screen that receives stream and publisher callbacks. Each callback posts its UI work
 * to the host activity's UI thread.
 */
public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    @Override
    public void onMediaStreamDataPlayTime(final String streamId, final long playTime) {
        // Callbacks can arrive after the fragment has lost its activity, so nothing is posted
        // unless both references are still present.
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Play-time reports for any stream other than the current one are dropped,
                    // including a null stream id.
                    if (streamId != null && streamId.equals(LiveStreamingHelper.getInstance().getStreamId())) {
                        if (liveVideoSeekbar.isEnabled()) {
                            // The cast keeps only the low 32 bits, so a play time above
                            // Integer.MAX_VALUE would wrap to a negative progress.
                            liveVideoSeekbar.setProgress((int) playTime);
                        }
                        // A play-time report means playback is running, so the replay overlay is
                        // hidden.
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
        // Any non-zero scroll state dims the frame almost to transparent. Only state 0 restores
        // full opacity.
        if (state > 0) {
            viewFrameLayout.setAlpha(0.01f);
        } else {
            viewFrameLayout.setAlpha(1.0f);
        }
    }

    @Override
    public void onPopUpInfoResponse(long utId, int popupType, final String message) {
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type 1 stores a level message and type 2 a star message. Other types store
                    // nothing, but the dialog is still updated with the message.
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
        // Only status 0 is acted on. All other statuses are ignored.
        if (livestatus == 0) {
            if (hostActivity != null && getLifecycleActivity() != null) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The publisher id is compared on the UI thread, after the post, so a
                        // stream switched in the meantime is not reported.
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            // Unlike the other callbacks, the publisher id is compared before posting, on the
            // calling thread.
            if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        streamStateHandler.setPublisher(false);
                        startLiveEndActivity(4);
                    }
                });
            }
        }
    }

    @Override
    public void onPublisherStatus(final long utId, final int coinCount, final int totalPublisherVote, final int totalLikeCount,
            final int totalCountInList, final int level, final int star, final long pageId, final String page_name, final int total_donate_coin, final int adminStatus) {
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status for any publisher other than the current one is ignored.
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
                        // Shown amount is coins × conversion rate, followed by the currency. For
                        // example, 200 coins at rate 0.5 give 100.0 before formatting.
                        donateIndividualTotalCoin.setText(LiveUtils.getFormatedDigit((LiveStreamingHelper.getInstance().getPublisherCoinCount()) * (LiveStreamingHelper
                                .getInstance().getConversionRate())) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        donateTotalCoin.setText(LiveUtils.getFormatedDigit((LiveStreamingHelper.getInstance().getDonatePageTotalCoin()) * (LiveStreamingHelper
                                .getInstance().getConversionRate())) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        updateVoteCount(totalPublisherVote);
                        LiveStreamingHelper.getInstance().setViewerAdminStatus(adminStatus);
                        if (LiveUtils.isAdmin()) {
                            if (LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                                // Split type 1 uses the left reject button. Every other split type
                                // uses the default one.
                                if (LiveStreamingHelper.getInstance().getVideoSplitType() == 1) {
                                    leftLiveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                                } else {
                                    liveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // A positive page id links both the donation page and the event page. Zero
                        // or negative clears both and also resets the lottery id.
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

                        // Runs after the page fields above are set, so the refreshed header and
                        // footer see the new values.
                        updateHeaderAndFooterView(false);
                        updateLiveStreamData();
                        isChatVisible = true;


                        if (pageId > 0) {
                            LiveStreamingHelper.getInstance().setViewerCoinCount(videoHeight);
                            LiveStreamingHelper.getInstance().setAvailableCoin(videoWidth);
                            LiveStreamingHelper.getInstance().setGiftCoin(lastTouchUp);
                            updateCoinInformation(5);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onPublisherUnregister(final long utId, final int videoDuration, final int totalVote,  final int totalViewerJoined, final long totalRingAmount) {
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception is logged instead of crashing the UI thread, but the steps
                    // after the failing one are skipped.
                    try {
                        if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                            AppUtils.hideKeyboardFromWindow(hostActivity, (EditText) findViewById(R.id.edit_text_chat_message));
                            LiveStreamingHelper.getInstance().setViewCount(videoDuration);
                            LiveStreamingHelper.getInstance().setPublisherCoinCount(totalVote);
                            LiveStreamingHelper.getInstance().setFollowerCount(totalViewerJoined);
                            LiveStreamingHelper.getInstance().setDuration(totalRingAmount);
                            liveCallConnectedUI(false, false);
                            // The publisher flag is cleared and the end screen started before the
                            // recorder and player are stopped.
                            streamStateHandler.setPublisher(false);
                            startLiveEndActivity(3);
                            LiveMediaManager.getInstance().stopRecorder();
                            LiveMediaManager.getInstance().stopPlayer(24);
                        }
                    } catch (Exception e) {
                        RingLogger.errorLog("LiveViewerFragment", "onPublisherUnregister " + e.toString());
                    }
                }
            });
        }
    }

}
