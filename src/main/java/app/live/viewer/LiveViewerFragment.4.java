package app.live.viewer;

import android.text.TextUtils;
import app.gift.LiveActivityListener;
import com.lantazo.live.livechat.LiveChatMessage;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.voicesdk.CallProperty;
import org.json.JSONObject;

// Live-event callbacks of the viewer screen; each hands its work to the host activity's UI thread.
public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    /**
     * These fields are overwritten by every info or block event. They are only touched inside
     * UI-thread Runnables, so events never interleave while writing them.
     */
    String infoMessage;
    String blockMessage = "";
    String blockedUserName = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeAds();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (savedState != null) {
            // Saved state is cleared on detach so a later attach does not restore the old session.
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
        // Events that arrive with no host activity or after detach are dropped, not queued.
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stream id is compared inside run(), not on arrival. A packet queued
                    // before the viewer moved to another stream is then dropped against the stream
                    // current at UI time.
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject jsonObject = new JSONObject(data);
                                int type = jsonObject.optInt("type");
                                // optInt yields 0 when the key is missing or not numeric, so a
                                // missing flag counts as off.
                                int isOn = jsonObject.optInt("isOn");
                                if (type == 1) {
                                    // The flag may arrive as a JSON boolean or as a number.
                                    // optBoolean is true only for a boolean true or the string
                                    // "true". Any other form falls back to the integer read above,
                                    // so both {"isOn":true} and {"isOn":1} enable chat, and
                                    // anything else disables it.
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
        // The selection is stored even when the gift is deselected. In that case only the send
        // button is dimmed to 0.4 alpha and the name is cleared.
        selectedGift = LiveGiftProductDTO;
        if (!LiveGiftProductDTO.isGiftSelected()) {
            giftSendButton.setAlpha(0.4f);
            txtGiftName.setText("");
        } else {
            // The product name is trimmed so padding from the product data does not show in the
            // label.
            txtGiftName.setText(LiveGiftProductDTO.getProductName().trim());
            giftSendButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onInviteFromAdmin(long fromUtId, long toUtId, int durationMin, String imgUrl, String publisherName, long spUtId,
                                  String spImgUrl, String spName, int InvitationType) {
        if (hostActivity != null && getLifecycleActivity() != null) {
            // Arguments follow the constructor's order, which is not this method's order.
            // durationMin and InvitationType come before toUtId, so check both signatures before
            // reordering.
            hostActivity.runOnUiThread(new AdminActionRunnable(this, fromUtId,
                    durationMin, InvitationType, toUtId, imgUrl, publisherName,
                    spUtId, spImgUrl, spName));
        }
    }

    @Override
    public void onIncomingLiveCall(long caller, long calle, int callType, String callerName, String callerImgUrl) {
        // This try only covers posting the Runnable. Anything thrown inside run() happens later on
        // the UI thread and is not caught here.
        try {
            if (hostActivity == null || getLifecycleActivity() == null) {
                return;
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only calls aimed at this user open the dialog. Calls to other viewers of the
                    // same stream are ignored.
                    if (calle == profile.getUserTableId()) {
                        LiveStreamingHelper.getInstance().setLiveCalleImageurl(profile.getImagePathWithOutPrefix());
                        LiveStreamingHelper.getInstance().setLiveCalleeName(profile.getFullName());
                        LiveStreamingHelper.getInstance().setLiveCallUtID(caller);
                        LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());
                        LiveStreamingHelper.getInstance().setLiveCallerName(LiveStreamingHelper.getInstance().getPublisherName());
                        LiveStreamingHelper.getInstance().setLiveCallerImageurl(LiveStreamingHelper.getInstance().getProfileImgUrl());

                        // The caller name and image shown are the current stream's publisher
                        // details, taken from the helper, not from callerName and callerImgUrl.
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
        // Status updates for calls where this user is the callee are skipped here. Only other
        // viewers' calls on the stream being watched get through.
        if (hostActivity != null && getLifecycleActivity() != null && calleeUtId != profile.getUserTableId()
                && liveUtId == LiveStreamingHelper.getInstance().getUtId()) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 1 records the callee. Any other status is applied only when it names
                    // that recorded callee, so updates for a different callee are dropped.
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

        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A gift is shown when it targets the publisher or the viewer currently on
                        // a live call with the publisher. Gifts for any other receiver are
                        // dropped.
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
                            // A viewer type of 0 is shown as type 1. Every other value is kept as
                            // sent.
                            liveInfoMessageDto.setViewerType(type == 0 ? 1 : type);
                            // On a donation page the gift is flagged as a donation before
                            // prepareGift renders it.
                            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                                liveInfoMessageDto.setDonation(true);
                            }
                            prepareGift(liveInfoMessageDto, utid, pubId, showRecieverName);
                        }

                    } catch (Exception e) {
                        // Any failure while building the gift is logged, and that single event is
                        // discarded.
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
        ShareHelper.debugLog("LiveViewerFragment", "onLiveCoinGift: " + giftAmountDouble);
        if (hostActivity != null && getLifecycleActivity() != null) {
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
                            // Coin gifts carry a fractional amount, so the float field is set
                            // instead of the integer amount used in onLiveGift.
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (infoType) {
                            case 1:
                                if (message != null && message.length() > 0) {
                                    // An empty or null message drops the "on <target>" part. The
                                    // text then reads "has shared this LIVE ".
                                    infoMessage = "has shared this LIVE on " + message;
                                } else {
                                    infoMessage = "has shared this LIVE ";
                                }
                                liveChatController.sendSharedVideo(fullName, utId, infoMessage, star, level, viewerType);
                                break;
                            case 2:
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                                    StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                                    streamingViewerDTO.setViewerFullName(fullName);
                                    streamingViewerDTO.setViewerId(utId);
                                    streamingViewerDTO.setPublisherId(publisherId);
                                    // For follow events the message field carries the follower's
                                    // profile image URL, not text.
                                    streamingViewerDTO.setProfileImageURL(message);
                                    // Bubble type 1 marks a follow. Block uses 3 and mute uses 4
                                    // further down.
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
                                    // Here the message holds the like count, e.g. "5" gives " sent
                                    // 5 likes".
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
                                    // A chat line whose sender is the publisher is flagged as
                                    // coming from the broadcaster.
                                    if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                                        chatMessage.setBroadcaster(true);
                                    }
                                    liveChatController.processChatMessage(6, chatMessage);
                                }
                                break;
                            case 9:
                                if (publisherId == LiveStreamingHelper.getInstance().getUtId()
                                        && utId != profile.getUserTableId()) {
                                    // The viewer's own join is not announced in their own chat.
                                    liveChatController.sendNewViewerJoinedChat(fullName, utId, star, level,
                                            getResources().getString(R.string.new_joined), viewerType);
                                }
                                break;
                            // Types 11 and 13 share one product handler, which parses the message.
                            case 11:
                            case 13:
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
        if (hostActivity != null && getLifecycleActivity() != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveStreamingHelper.getInstance().getUtId() == utId) {
                        // No-stream data is handled only for the stream being watched.
                        processNoStreamData(false);
                    }
                }
            });
        }
    }

    @Override
    public void onLiveViewerBlocked(final long publisherId, final long viewerId, final String viewerName, final String imgUrl, final int
            StatusType, final int adminSystemType, long adminId, String adminName) {
        if (hostActivity != null && getLifecycleActivity() != null) {
            // The stream check runs on the calling thread before anything is posted. Events for
            // other streams are dropped without touching the UI.
            if (publisherId == LiveStreamingHelper.getInstance().getUtId()) {
                // 0 block, 1 unblock, 2 mute, 12 ban
                switch (StatusType) {
                    case 0:
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only a block aimed at this user turns off gifting and marks
                                    // the viewer as blocked. A block of someone else only shows a
                                    // chat line.
                                    if (viewerId == profile.getUserTableId()) {
                                        LiveStreamingHelper.getInstance().setGiftEnable(false);
                                        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(true);
                                        // The user's own name is wrapped, e.g. "You ( Sam )", so
                                        // the chat line reads as being about this user.
                                        blockedUserName = "You ( " + profile.getFullName() + " )";
                                    } else {
                                        blockedUserName = viewerName;
                                    }
                                    // adminSystemType 2 credits an admin and 1 credits the system,
                                    // both through one format string. 3 uses the publisher
                                    // message, and any other value uses the general text.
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
                                    // Block events also post a bubble of type 3 next to the chat
                                    // line.
                                    prepareFollowingmessage(streamingViewerDTO);

                                } catch (Exception e) {
                                    ShareHelper.errorLog("LiveViewerFragment", "onLiveViewerBlocked " + e.toString());
                                }
                            }
                        });
                        break;
                    case 1:
                        // Unblock runs directly on the calling thread, not through runOnUiThread.
                        // It resets the helper flags whatever viewerId is.
                        LiveStreamingHelper.getInstance().setGiftEnable(true);
                        LiveStreamingHelper.getInstance().setViewerBlockbyPublisher(false);
                        break;

                    case 2:
                        if (hostActivity == null || getLifecycleActivity() == null) {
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
                                    // Same mapping as for blocks but with the mute strings. A
                                    // muted user also loses gifting and is marked blocked.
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
                                    // Bubble type 4 marks a mute.
                                    prepareFollowingmessage(streamingViewerDTO);
                                } catch (Exception e) {
                                    ShareHelper.errorLog("LiveViewerFragment", "MUTE_VALUE " + e.toString());
                                }
                            }
                        });
                        break;

                    case 12:
                        if (hostActivity != null && getLifecycleActivity() != null) {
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
                                        // A ban reuses the block strings for types 3 and other
                                        // values. Only admin and system bans have their own format
                                        // string.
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
                                        // A ban posts only the chat line, with no bubble.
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
}
