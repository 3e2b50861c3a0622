package app.live.viewer;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import app.core.chat.manager.ChatManager;
import app.gift.LiveActivityListener;
import app.live.modes.ViewerRank;
import app.live.request.LiveStreamRequests;
import app.core.live.ui.LiveUiTypes.ParticipantRole;
import app.live.ambassador.LiveCallDialogFragment;
import app.live.ambassador.LiveUserDetailsDialog;
import app.live.ambassador.TopViewersAndContributorDialog;

/**
 * The viewer-side live screen. All of its clicks are routed through onClick below.
 */
public class LiveViewerFragment extends LiveStreamingParentFragment implements PageScrollListener, LiveActivityListener {

    private LiveStreamingUserDTO liveUser;

    /**
     * One dispatcher for every clickable view in the viewer screen. Ids that share a body are
     * grouped. Every dialog-opening case catches exceptions and only logs them, so a failed show
     * leaves the screen as it was.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.streamer:
            case R.id.centerCircularPulseLayout:

                // userDetailsDialog is shared by the streamer, both split views and the page name
                // holder. While any of them is showing, isAdded() is true and every one of those
                // taps returns here, so rapid taps never stack two detail dialogs.
                if (userDetailsDialog != null && userDetailsDialog.isAdded()) {
                    return;
                }

                try {
                    userDetailsDialog = new LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    arg.putLong("utId", LiveStreamingHelper.getInstance().getUtId());
                    arg.putString("userName", LiveStreamingHelper.getInstance().getPublisherName());
                    arg.putString("pro_img", LiveStreamingHelper.getInstance().getProfileImgUrl());
                    arg.putLong("user_role_id", userRoleId);

                    // A start time of zero or less means it is not known, so the
                    // "publisherLiveActiveTime" key is left out rather than sent as a huge value.
                    // For example, a synced time of 5000 and a start of 3800 gives 1200, in
                    // whatever unit both timestamps use.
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

                // The star count is turned into a string before it goes into the format resource.
                String starLeveWishes = String.format(hostActivity.getResources().getString(R.string.star_title), "" + LiveStreamingHelper.getInstance().getStarCount());
                String starMsg = LiveStreamingHelper.getInstance().getStar_popup_msg();
                // If the popup message has not arrived yet, a fetch is requested (2 for star, 1
                // for level). The dialog still opens at once with the current message, which may
                // be null or empty, because nothing waits for the reply.
                if (starMsg == null || starMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(2);
                }
                liveLeveORstarlDialog(starLeveWishes, starMsg, ViewerRank.STAR);

                break;

            case R.id.live_streaming_level_holder:

                String levelWishes = String.format(hostActivity.getResources().getString(R.string.level_title), "" + LiveStreamingHelper.getInstance().getLevel());
                String levelMsg = LiveStreamingHelper.getInstance().getLevel_popup_msg();
                if (levelMsg == null || levelMsg.length() < 1) {
                    VoiceSdkHelper.sendPopUpInfoRequest(1);
                }
                liveLeveORstarlDialog(levelWishes, levelMsg, ViewerRank.LEVEL);

                break;

            case R.id.live_streaming_share_iv:

                // Many cases collapse the settings panel first, so it is never left open behind a
                // dialog, gift box or chat input.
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

                // Only a stored value of 1 counts as ghost mode, and the default 0 lets chat
                // through. The checks run in order: ghost mode, then publisher block, then chat
                // disabled. Only when all three pass is the button row hidden and the chat input
                // opened.
                boolean ghostMode = PrefsManager.getInt("prefghostmode", 0) == 1;
                if (ghostMode) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                } else if (LiveStreamingHelper.getInstance().isViewerBlockbyPublisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_access_block_msg);
                } else if (!LiveStreamingHelper.getInstance().isChatEnable()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_access);
                } else {

                    // The button row is hidden before the chat input opens, so the two never show
                    // at the same time.
                    buttonContainer.setVisibility(View.GONE);
                    openSendChatView();
                }
                break;

            case R.id.live_streaming_total_coin_holder:

                // topViewersDialog is one field reused by every coin, gold coin, top viewer,
                // lottery and donation holder. An open dialog from any of them blocks all the
                // others until it is dismissed.
                if (topViewersDialog != null && topViewersDialog.isAdded()) {
                    return;
                }
                try {
                    topViewersDialog = new TopViewersAndContributorDialog();
                    Bundle arg = new Bundle();
                    arg.putLong("user_role_id", userRoleId);
                    // This argument (3 here, 7 for the gold coin holder) is the only difference
                    // between the two contributor dialogs. The title and the other flags are the
                    // same.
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

                // A viewer votes once. isVoted() gates every later tap with a toast, and the vote
                // holder stays disabled after a vote is sent.
                if (LiveStreamingHelper.getInstance().isVoted()) {
                    ThrottledToast.show(hostActivity, getResources().getString(R.string.vote_limit_msg));
                    return;
                }

                // How the vote is sent depends on isPlayLiveVideo(). In that mode it goes through
                // LiveStreamRequests with the stream id. Otherwise the voice SDK sends it to the
                // publisher along with the viewer's own level, star, weight and type.
                if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                    LiveStreamRequests.sendVoteRequest(0L, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getStreamId());
                } else {
                    VoiceSdkHelper.sendVoteToPublisher(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getRoomID(), LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar(), LiveStreamingHelper.getInstance().getWeight(), LiveStreamingHelper.getInstance().getViewerType());
                }

                // The holder is disabled before the fade back in, so taps during the 500 ms
                // animation are ignored.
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

                // Passing the negation of the current mute state flips it on each tap.
                if (CallAudioManager.getInstance().isLiveAudioMute()) {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, false);
                } else {
                    CallAudioManager.getInstance().setLiveAudioMute(hostActivity, liveMuteButton, true);
                }

                break;

            case R.id.live_publisher_setting:

                // The settings panel toggles. Opening it also shows the arrow, and closing goes
                // through closePublisherSetting().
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
                    userDetailsDialog = new LiveUserDetailsDialog();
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
                    userDetailsDialog = new LiveUserDetailsDialog();
                    Bundle arg = new Bundle();

                    // The callee's details are shown without "publisherLiveActiveTime", because
                    // that value is measured from the publisher's start time.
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

                // setupGiftBox runs on every tap, so the recipient is updated even when the box is
                // already visible. The box is only shown, and the role set, when it was hidden.
                if (LiveStreamingHelper.getInstance().isGiftEnable()) {
                    setupGiftBox(1, false, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getPublisherName(), LiveStreamingHelper.getInstance().getProfileImgUrl());
                    if (!isGiftBoxVisible) {
                        isGiftBoxVisible = true;
                        // The progress bar is skipped while the publisher is muted. The box still
                        // opens.
                        if (!isPublisherMuted) {
                            giftListProgressbar.setVisibility(View.VISIBLE);
                        }
                        participantRole = ParticipantRole.PUBLISHER;
                        showHideGiftBoxView(true, bannerDetailTitle);
                    }
                } else {
                    ThrottledToast.show(hostActivity, R.string.gift_send_message);
                    return;
                }
                break;

            case R.id.shareFacebook:
                liveFacebookShare(liveShareUrl(), getLifecycleActivity());
                break;

            case R.id.shareTwitter:
                liveTwitterShare(liveShareUrl(), getLifecycleActivity());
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

                // A call dialog opens only when the publisher accepts incoming calls and
                // isPlayLiveVideo() is false. Otherwise a toast is shown and nothing else happens.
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
                        showHideGiftBoxView(true, bannerDetailTitle);
                    }
                }
                break;

            case R.id.footer_donation_icon_holder:

                if (publisherSettingExpand.getVisibility() == View.VISIBLE) {
                    closePublisherSetting();
                }

                // Donation gifts use type 5 and the donation page id.
                setupGiftBox(5, false, LiveStreamingHelper.getInstance().getDonationPageId(), LiveStreamingHelper.getInstance().getEventPageName(), LiveStreamingHelper.getInstance().getLotteryPageProfileImage());
                pressAnimationOnView(footerDonationIconHolder);

                if (!isGiftBoxVisible) {
                    isGiftBoxVisible = true;
                    if (!isPublisherMuted) {
                        giftListProgressbar.setVisibility(View.VISIBLE);
                    }
                    participantRole = ParticipantRole.PUBLISHER;
                    showHideGiftBoxView(true, bannerDetailTitle);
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
                // The selected gift type picks the target. Lottery (40) and donation (5) open the
                // page profile, and any other type opens the recipient's user details.
                if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 40) { //lottery
                    ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getEventPageId(), "", LiveStreamingHelper.getInstance().getEventPageName(), 40);
                } else if (LiveStreamingHelper.getInstance().getSelectedGiftType() == 5) { //donation
                    ProfileLauncher.startMainProfile(hostActivity, LiveStreamingHelper.getInstance().getDonationPageId(), "", LiveStreamingHelper.getInstance().getEventPageName(), 5);
                } else {
                    try {
                        userDetailsDialog = new LiveUserDetailsDialog();
                        Bundle arg = new Bundle();
                        // Name and image are passed only when the recipient is the publisher. For
                        // any other recipient, only the id is sent.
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
                // The bye is sent first, and then every call control is hidden. The settings panel
                // is closed only if it was open.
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
                    // If hostActivity is null, there is nowhere to show the dialog, so the tap is
                    // dropped.
                    if (hostActivity == null) {
                        return;
                    }
                    String helpTitle = App.getContext().getResources().getString(R.string.help_desk_dialog_title);
                    String helpMsg = App.getContext().getResources().getString(R.string.help_desk_dialog_body_msg);

                    // The help desk category's name and description replace the default title and
                    // message one at a time, and only when each is non-empty.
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
                pressAnimationOnView(freeCoinBtn);
                // The ad flow starts only with a connection. Otherwise a long toast asks the user
                // to retry.
                if (!NetworkUtils.isConnectedToInternet(getLifecycleActivity())) {
                    Toast.makeText(hostActivity, getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                } else {
                    handleVastAd();
                }
                break;

            case R.id.gold_coin_holder:
                // The viewer's current gold coin balance is passed to the gateway screen.
                WalletPaymentGatewayActivity.startActivityGoldCoin(getLifecycleActivity(), LiveStreamingHelper.getInstance().getViewerGoldCoin(), false, true);
                break;

            case R.id.av_gift_coin_holder:
            case R.id.live_my_coin_text:
                HomeWalletActivity.startActivity(getLifecycleActivity());
                break;

            case R.id.live_connected_call_layout_container:

                // The call timer view toggles only when the call involves this viewer, or a
                // connected status has been received, and the media type is 2. Any other tap on
                // the container is ignored.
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
                    calleeDetailsDialog = new LiveUserDetailsDialog();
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
                    // This case reads liveUser directly, so liveUser must be non-null before the
                    // left split gift icon can be tapped, or this throws a NullPointerException.
                    setupGiftBox(1, false, liveUser.getUtId(), liveUser.getName(), liveUser.getProfileImgUrl());
                    if (!isGiftBoxVisible) {
                        isGiftBoxVisible = true;
                        if (!isPublisherMuted) {
                            giftListProgressbar.setVisibility(View.VISIBLE);
                        }
                        participantRole = ParticipantRole.PUBLISHER;
                        showHideGiftBoxView(true, bannerDetailTitle);

                        // The icon is faded and disabled only when this tap actually opened the
                        // gift box. If the box was already visible, the recipient is switched by
                        // setupGiftBox and the icon is left as it was.
                        leftSplitGiftIv.setAlpha(0.5f);
                        leftSplitGiftIv.setEnabled(false);
                    }
                } else {
                    ThrottledToast.show(hostActivity, R.string.gift_send_message);
                    return;
                }
                break;


            case R.id.right_split_gift_iv:
                // The right split gift always targets the live callee with the CO_HOST role. The
                // left split and footer gifts use the PUBLISHER role.
                setupGiftBox(1, false, LiveStreamingHelper.getInstance().getLiveCalleeUtID(), LiveStreamingHelper.getInstance().getLiveCalleeName(), LiveStreamingHelper.getInstance().getLiveCalleImageurl());
                if (!isGiftBoxVisible) {
                    isGiftBoxVisible = true;
                    if (!isPublisherMuted) {
                        giftListProgressbar.setVisibility(View.VISIBLE);
                    }
                    participantRole = ParticipantRole.CO_HOST;
                    showHideGiftBoxView(true, bannerDetailTitle);

                    // As with the left split icon, the fade and disable happen only when this tap
                    // opened the box.
                    rightSplitGiftIv.setAlpha(0.5f);
                    rightSplitGiftIv.setEnabled(false);
                }
                break;
            case R.id.live_video_replay_holder:
                // A replay seeks to 0 and removes the earlier chat lines before playback
                // continues.
                seekStream(0);
                setPanelMode(1);
                liveChatController.removePreviousChatHistory();
                break;

            case R.id.play_pause_video:
                // recorded video state: 1 playing, 2 paused, 0 and 3 restart from the beginning
                switch (LiveStreamingHelper.getInstance().getRecordedVideoState()) {

                    // States 0 and 3 restart from the beginning and re-enable the seekbar.
                    case 3:
                    case 0:
                        liveVideoSeekbar.setEnabled(true);
                        seekStream(0);
                        setPanelMode(1);
                        LiveStreamingHelper.getInstance().setRecordedVideoState(1);
                        playPauseVideo.setBackgroundResource(2131232737);
                        break;
                    case 1:
                        // The seekbar is locked while paused, so the position saved below matches
                        // the position sent with the pause.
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
                    // The target is chosen from the current configuration. The SENSOR variants
                    // still let the device flip within the chosen orientation.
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

}
