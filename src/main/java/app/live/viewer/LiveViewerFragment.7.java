package app.live.viewer;

import android.media.AudioManager;
import android.util.Log;

import app.gift.LiveActivityListener;
import app.live.bubble.LiveOverlayView;
import app.live.modes.LiveStartMode;
import app.ui.common.NumberFormatter;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;
import live.audio.LiveMediaManager;

import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONObject;

/**
 * Viewer-side live stream screen. Server callbacks arrive off the UI thread, so each handler posts
 * its UI work through hostActivity.runOnUiThread and acts only on events for the stream held in
 * LiveStreamingHelper.
 */
public class LiveViewerFragment extends LiveStreamingParentFragment implements
        PageScrollListener, LiveActivityListener {

    LiveStartMode sessionMode;


    @Override
    public void onReceivingPublisherSummary(final long utId, final int viewers, final int like, final int voteCount, final int totalCoin, final int isLiveOff,
                                            final int totalDonateCoin,final int userLevel, final int totalStar,final float currentGoldCoin) {
        // Callbacks that arrive after the fragment has lost its activity are dropped.
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stream id is checked inside the posted runnable, so it is compared
                        // against the stream current when the runnable runs.
                        if (LiveStreamingHelper.getInstance().getUtId() != utId)
                            return;
                        
                        updateViewerCount(viewers, 3);
                        LiveStreamingHelper.getInstance().setStarCount(totalStar);
                        LiveStreamingHelper.getInstance().setLevel(userLevel);
                        // Star and level labels read their values back from the helper, so the
                        // setters above must run first.
                        liveStreamingTotalStart.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getStarCount()));
                        liveStreamingLevel.setText(NumberFormatter.getTotalCount(LiveStreamingHelper.getInstance().getLevel()));
                        updateStar();
                        
                        updateVoteCount(voteCount);
                        LiveStreamingHelper.getInstance().setLikeCount(like);
                        LiveStreamingHelper.getInstance().setPublisherCoinCount(totalCoin);
                        LiveStreamingHelper.getInstance().setPublisherGoldCoin(currentGoldCoin);
                        updateCoinInformation(13);
                        // Coin totals are cast to double before the conversion rate is applied.
                        // For example, 250 coins at rate 0.4 show as 100 followed by the currency
                        // name.
                        if(LiveStreamingHelper.getInstance().isPageTypeDonation()){
                            LiveStreamingHelper.getInstance().setDonatePageTotalCoin(totalDonateCoin);
                            Log.e("LiveViewerFragment", "total donation from 1 : "+LiveStreamingHelper.getInstance().getDonatePageTotalCoin());
                            donateTotalCoin.setText(LiveUtils.getFormatedDigit((double)LiveStreamingHelper.getInstance().getDonatePageTotalCoin() * LiveStreamingHelper.getInstance().getConversionRate()) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                            donateIndividualTotalCoin.setText(LiveUtils.getFormatedDigit((double) LiveStreamingHelper.getInstance().getPublisherCoinCount() * LiveStreamingHelper.getInstance().getConversionRate()) + " " + LiveStreamingHelper.getInstance().getConversionCurn());
                        }else if(LiveStreamingHelper.getInstance().isPageTypeLottery()){
                        	lotteryTotalCoin.setText( "" + totalCoin);
                        }
                        // These two labels are updated on every summary, whatever the page type.
                        lotteryIndividualTotalCoin.setText( "" + totalDonateCoin);
                        
                        lotteryIndividualTotalCoinForGift.setText("" + totalDonateCoin);
                        // When isLiveOff is 0, animation is switched off and all queued viewer
                        // entries are discarded. Any other value switches animation back on.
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
        // The overlay bubble and the live notification service are dropped because the fragment is
        // in the foreground again.
        LiveOverlayView.getInstance().removeLiveBubbleView();
        stopLiveNotificationService();
    }

    @Override
    public void onServerNotification(final String obj) {
        // only the first server notification shows a dialog
        if(hostActivity != null && getLifecycleActivity() != null && !isGiftSendingActive){
            isGiftSendingActive = true;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A payload that fails to parse is only logged. Because the flag is
                        // already set, no later notification shows a dialog either.
                        JSONObject js = new JSONObject(obj);
                        showServerMessageDialog(js, new DialogHelper.SessionDialogListener() {
                            @Override
                            public void closeSession() {
                                quitViewing();
                            }

                            @Override
                            public void downLoad() {
                                AppUtils.openRingIDFromPlaystore(getLifecycleActivity());
                                quitViewing();
                            }

                            // Only ok keeps the viewer in the stream. Every other choice quits
                            // viewing.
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

        if (hostActivity != null && getLifecycleActivity() != null) {
            // Here the stream id is checked on the calling thread, before the work is posted.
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
                            // A viewer status of 0 is stored as type 1. Any other status passes
                            // through unchanged.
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
            if (hostActivity != null && getLifecycleActivity() != null) {

                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                    // Cleared on every list update for the current stream, even one with a null
                    // list.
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

                                    // viewersById and viewerList hold the same viewers, one entry
                                    // per id. A known viewer is replaced by removing and re-adding
                                    // it, so its position is recomputed from the new data.
                                    if (!viewersById.containsKey(streamingViewerDTO.getViewerId())) {
                                        LiveUtils.findViewerPosition(streamingViewerDTO);
                                        viewerList.add(streamingViewerDTO);
                                        viewersById.put(streamingViewerDTO.getViewerId(), streamingViewerDTO);
                                    } else {
                                        try {
                                            for (int j = 0; j < viewerList.size(); j++) {
                                                if (viewerList.get(j).getViewerId() == streamingViewerDTO.getViewerId()) {
                                                    // Only the first match is replaced, because the list
                                                    // holds at most one entry per id.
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
                                // Sorted once after the whole batch, not after each insert.
                                Collections.sort(viewerList);

                                // The time value updates the viewer count only when resuming an
                                // old session and only when it is positive.
                                if (sessionMode == LiveStartMode.START_WITH_OLD_SESSION && time > 0) {
                                    updateViewerCount(time, 2);
                                }

                                // The adapter is notified once, after the list is sorted.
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
        if (hostActivity != null && getLifecycleActivity() != null) {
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                            // Registration time is stamped before any other state changes.
                            lastTime = System.currentTimeMillis();

                            NetworkUsageCounter.setNoOfLiveView();

                            isGiftSending = true;

                            LiveStreamingHelper.getInstance().setViewerRegisterSuccess(true);

                            // If the coin tab is already open, its contribution is sent now that
                            // registration has succeeded.
                            if(isCoinTabSelected)
                                sendViewerContribution();

                            // Playback starts only after registration succeeds. Routing the volume
                            // keys to STREAM_MUSIC makes them control playback volume.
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                        // Removal needs only the viewer and publisher ids. The value is passed on
                        // as received.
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LiveStreamingHelper.getInstance().getUtId() == utID) {
                            // The vote count is stored in the helper before the label is
                            // refreshed.
                            LiveStreamingHelper.getInstance().setVoteCount(voteCount);

                            updateVoteCount(voteCount);

                            StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                            streamingViewerDTO.setViewerFullName(fName);
                            streamingViewerDTO.setViewerId(viewerUtId);
                            streamingViewerDTO.setPublisherId(utID);
                            streamingViewerDTO.setProfileImageURL(fullImageUrl);
                            streamingViewerDTO.setBubbleType(2);
                            // As elsewhere, viewer type 0 is stored as 1.
                            streamingViewerDTO.setViewerType(viewerType == 0 ? 1 : viewerType);
                            prepareFollowingmessage(streamingViewerDTO);

                            liveChatController.sendVoteChat(fName, viewerUtId, getResources().getString(R.string.vote_message), viewerType);

                            // A vote from the local user marks this viewer as having voted.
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
        // Codes 420, 421 and 22 act only while a live call is connected with this user. Codes 421
        // and 22 are handled the same way. Codes 33 and 422 always quit, and any other code is
        // ignored.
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

}
