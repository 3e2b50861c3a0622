/*
 * Shows a live-stream dialog with one user's profile details and the actions the current user may
 * take on them: follow, report, block, mute, admin changes, paid audio or video calls, and
 * subscribing to the stream. The arguments read in onViewCreated fix the target user, ghost mode
 * and subscription mode. bindViews then picks a viewer role, and that role decides which panels
 * and popup entries appear. Data arrives asynchronously: packet replies registered by action code
 * fill the counts and follow state, and the top-contributor callback fills the horizontal list,
 * each handed to the UI thread before views change.
 */
package app.live.ambassador;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.utils.CustomImageViewRectangleRound;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;
import com.lantazo.wallet.WalletPaymentGatewayActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.gift.ContributorListListener;
import app.gift.LiveSessionListener;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import live.home.adapter.ViewerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The dialog takes in server packets as a PacketListener, handles its own buttons as an
 * OnClickListener and gets contributor lists as a ContributorListListener. The host activity must
 * also implement LiveSessionListener, because onAttach throws otherwise and the call, stop-view,
 * share and subscription paths all go through that callback.
 */
public class LiveUserDetailsDialog extends DialogFragment implements PacketListener, View.OnClickListener, ContributorListListener {

    public static String                       LOG_TAG               = "LiveUserShortDetailsFragment";
    private        View                        rootView;
    /**
     * Bound to the looper of the thread that constructs the fragment; it is used only to hide the
     * loading spinner after a delay.
     */
    Handler mainHandler       = new Handler();
    /**
     * The count fields start at zero. They are overwritten from the user-details reply (action
     * 2011) and read by updateStatsViews when the stats texts are filled.
     */
    private        long                        userId, userRoleId, followingCount, followerCount, coinCount;
    private        boolean                     isFollowing;
    /**
     * userName and profileImageUrl come first from the arguments. The details reply then replaces
     * userName and country, and all three are sent with every block, mute and admin request.
     */
    private        String                      userName, country, profileImageUrl;
    private        ProgressBar                 shortProfileProgress, subscriptionProgress;
    private        RelativeLayout              ghostRelativeLayout, subscriptionButton;
    private        ImageView                   ghostCancelIcon;
    private        Button                      followButton;
    private        CheckBox                    coHostSwitch;
    private        ImageView                   reportBlockIcon, clockIcon, dividerLine, closeIcon;
    private        ScrollView                  scrollViewMain;
    private        LinearLayout                followContainer, ghostScreenLayout, startContainer, callChargeContainer, liveCallPanel, subscriptionPanel, topContributorContainer, timerHolder, outgoingCallContainer, audioCallButton, videoCallButton, publisherCoinHolder, coinInfoPanel, levelContainer, giftCoinContainer, voteContainer, viewerLevelStarHolder;
    private        TextView                    followersText, followingText, noContributorText, subscriptionCoinText, subscriptionText;
    private        TextView                    followingCountText, followerCountText, nameText, locationText, totalCoinText, totalGoldCoinText, totalStarText, totalLevelText, viewerCallChargeText, publisherCoinText, publisherGoldCoin, publisherStars, publisherLevel, publisherTotalVote;
    private        Chronometer                 publisherTimer;
    private        Activity                    hostActivity;
    /**
     * The host activity cast in onAttach. It starts live calls, stops viewing in subscription
     * mode, reports a successful subscription and triggers sharing after following the streamer.
     */
    private        LiveSessionListener         activityCallback;
    private        RecyclerView                topContributorRecycler;
    /**
     * Stays null until a details reply for this user arrives. The follow handler changes the
     * stored follower count only when this object exists.
     */
    private        LiveStreamingUserDTO        userDto;
    /**
     * True when the saved preference "prefghostmode" equals 1. While it is set, a viewer who is
     * not the publisher cannot start calls from this dialog.
     */
    private        boolean                     ghostModeOn;
    /**
     * Set in onViewCreated to the page profile when userRoleId is one of the current user's pages,
     * otherwise to the user's own profile. Its table id is compared with the streamer and target
     * ids to decide free calls and profile opening.
     */
    private        Profile                     myProfile;
    /**
     * pageType is the profile type from the details reply and is 0 until that reply arrives.
     * actionCodes is the one array passed to both addActionReceiveListener and
     * removeActionReceiveListener, so registration and removal always cover the same actions.
     */
    private        int                         pageType, actionCodes[] = {1044, 2011, 1063, 1064, 243, 1089};
    private        double                      goldCoinCount;
    long                                       giftCoinCount                = 0;
    private        TextView                    giftCoinText;
    int                                        level                        = 0;
    long                                       starCount                    = 0;
    long                                       voteCount                    = 0;
    /**
     * Milliseconds the publisher has been live, taken from the arguments. A value of 0 keeps the
     * live timer hidden and not started.
     */
    private        long                        liveActiveTime               = 0;
    private        CustomImageViewRectangleRound profilePicView,ghostBgImage;
    private        boolean                     isSubscriptionMode           = false;
    /**
     * This instance is handed to the adapter in bindViews, so it is cleared and refilled in place
     * rather than replaced. It is changed only on the UI thread.
     */
    ArrayList<StreamingViewerDTO> topContributors = new ArrayList<>();
    private ViewerAdapter contributorAdapter;
    private Bundle                     contributorArgs;
    /**
     * Kept so that a second tap on a contributor, while the full list dialog is already added,
     * opens nothing new.
     */
    private TopViewersAndContributorDialog contributorDialog;
    /**
     * Keyed by viewer id. Each contributor update overwrites entries with the same id and keeps
     * ids from earlier updates.
     */
    private HashMap<Long, StreamingViewerDTO> contributorMap   = new HashMap<Long, StreamingViewerDTO>();
    /**
     * Set to 1 for audio or 2 for video just before the call-charge dialog opens; its confirm
     * button reads this to choose which call to start.
     */
    private int                              callType          = 0;
    /**
     * Holds the 15-second subscription timeout so it can be cancelled on a reply or on destroy.
     */
    private Handler     subscriptionHandler  = new Handler();
    /**
     * Static, so a single value is shared by every instance of this dialog. bindViews sets it for
     * non-ghost views, and the panel layout, popup entries and admin branches all read it.
     */
    private static int viewerRole;
    /**
     * Colour from the arguments, painted as the background of the ghost screen.
     */
    private       int ghostColor;
    /**
     * Set in onViewCreated when the view type argument is 10. It selects the ghost layout in
     * bindViews and skips the details request in onResume.
     */
    private boolean isGhostView = false;

    /**
     * Add shadow for texts.
     */
    private void applyTextShadows() {
        nameText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        followingText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        followersText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        totalCoinText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        followingCountText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        followerCountText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        totalStarText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        publisherTimer.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        totalLevelText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        publisherCoinText.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        publisherStars.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        publisherLevel.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        publisherTotalVote.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
    }

    /**
     * Alert for disconnect the live seat.
     */
    private void confirmDisconnect() {

        // DialogHelper takes the negative label first and then the positive one. The title is left
        // empty and only the message is shown.
        String str_cancel = getResources().getString(com.lantazo.ringagent.R.string.no);
        String str_ok = getResources().getString(com.lantazo.ringagent.R.string.yes);
        String msg = getResources().getString(com.lantazo.ringagent.R.string.disconnect_live_alert);
        DialogHelper.dialogWithTwoButton(getActivity(), str_cancel, str_ok, "", msg, new DialogHelper.OkCancelListener() {

            @Override
            public void ok() {
                // Only an admin who is looking at the streamer (role 2) sends the admin request,
                // with code 5. The current user is the sender and the target is the subject.
                if (LiveUtils.isAdmin() && viewerRole == 2) {
                    VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                            UserHelper.getInstance(App.getContext()).getUserTableId(), 5, UserHelper.getInstance(App.getContext()).getUserFullName(),
                            UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                            userId, userName, profileImageUrl,
                            LiveStreamingHelper.getInstance().getViewerAdminStatus());
                }
                // The details dialog closes on Yes whether or not a request was sent.
                dismiss();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Binds the all view's of Live stream dialog.
     */
    private void bindViews() {
        // The scroll view and spinner are looked up before the branch because the ghost branch
        // hides both of them as well.
        scrollViewMain = rootView.findViewById(R.id.scrollview_main_user_details);
        shortProfileProgress = rootView.findViewById(R.id.progressBar_short_profile);
        // A normal view binds the full profile. A ghost view shows only a coloured panel with its
        // own close icon and binds none of the profile views.
        if (!isGhostView) {
            scrollViewMain.setVisibility(View.VISIBLE);
            profilePicView = rootView.findViewById(R.id.live_user_details_dialog_pic);
            profilePicView.setOnClickListener(this);
            String url = "";
            // Spaces in the image URL become %20 before loading, so "my pic.jpg" loads as
            // "my%20pic.jpg". A null or empty URL is passed on unchanged as an empty string.
            if (profileImageUrl != null && profileImageUrl.length() > 0) {
                url = profileImageUrl.replaceAll(" ", "%20");
            }
            liveCallPanel = rootView.findViewById(R.id.live_call_panel);
            subscriptionPanel = rootView.findViewById(R.id.subsription_panel);
            // Subscription mode swaps the call panel for the subscribe panel. Top contributors are
            // requested only in the normal mode.
            if (isSubscriptionMode) {
                liveCallPanel.setVisibility(View.GONE);
                subscriptionPanel.setVisibility(View.VISIBLE);
            } else {
                liveCallPanel.setVisibility(View.VISIBLE);
                subscriptionPanel.setVisibility(View.GONE);
                loadTopContributors();
            }
            subscriptionCoinText = rootView.findViewById(R.id.subscription_coin_text);
            subscriptionText = rootView.findViewById(R.id.subscription_text);
            subscriptionButton = rootView.findViewById(R.id.subscription_btn);
            subscriptionButton.setOnClickListener(this);
            subscriptionProgress = rootView.findViewById(R.id.subscription_progress_bar);
            followContainer = rootView.findViewById(R.id.following_follower_conainer);
            ShareHelper.debugLog(LOG_TAG, LiveUserDetailsDialog.class.getCanonicalName() + "url " + url);
            ImageLoader.loadRoundCornerRectangleImage(url, profilePicView);
            reportBlockIcon = rootView.findViewById(R.id.live_streaming_report_block);
            dividerLine = rootView.findViewById(R.id.divider_line);
            followingCountText = rootView.findViewById(R.id.following_text);
            followerCountText = rootView.findViewById(R.id.follower_text);
            nameText = rootView.findViewById(R.id.live_user_details_dialog_name);
            followingText = rootView.findViewById(R.id.liver_user_details_following);
            locationText = rootView.findViewById(R.id.location_text);
            followersText = rootView.findViewById(R.id.liver_user_details_followers);
            totalCoinText = rootView.findViewById(R.id.total_coin);
            totalGoldCoinText = rootView.findViewById(R.id.total_gold_coin_);
            closeIcon = rootView.findViewById(R.id.live_streaming_dialog_cancel);
            totalStarText = rootView.findViewById(R.id.total_star);
            topContributorContainer = rootView.findViewById(R.id.top_contributor_container);
            totalLevelText = rootView.findViewById(R.id.total_level);
            callChargeContainer = rootView.findViewById(R.id.callcharge_container);
            viewerCallChargeText = rootView.findViewById(R.id.viewer_call_charge);

            closeIcon.setOnClickListener(this);
            publisherTimer = rootView.findViewById(R.id.publisher_timer);
            coinInfoPanel = rootView.findViewById(R.id.coin_info_panel);
            publisherCoinHolder = rootView.findViewById(R.id.publisher_coin_holder);
            publisherCoinText = rootView.findViewById(R.id.publisher_total_coin__);
            publisherGoldCoin = rootView.findViewById(R.id.publisher_total_gold_coin_);
            publisherStars = rootView.findViewById(R.id.publisher_total_star);
            publisherLevel = rootView.findViewById(R.id.publisher_total_level);
            publisherTotalVote = rootView.findViewById(R.id.publisher_total_vote);
            viewerLevelStarHolder = rootView.findViewById(R.id.viewer_level_star_holder);
            timerHolder = rootView.findViewById(R.id.timer_holder);
            clockIcon = rootView.findViewById(R.id.clock_icon);
            audioCallButton = rootView.findViewById(R.id.btn_live_audio_call);
            videoCallButton = rootView.findViewById(R.id.btn_live_video_call);
            topContributorRecycler = rootView.findViewById(R.id.top_contributor_recycle_view);
            // A tap on any contributor opens the full top-contributor list dialog, not that one
            // contributor. The isAdded check stops a second copy from stacking while the first is
            // shown.
            contributorAdapter = new ViewerAdapter(getActivity(), topContributors, new ViewerAdapter.OnViewerClickListener() {
                @Override
                public void onListItemClickListener(StreamingViewerDTO contributor) {
                    if (contributorDialog != null) {
                        if (contributorDialog.isAdded()) {
                            return;
                        }
                    }
                    contributorDialog = new TopViewersAndContributorDialog();
                    contributorArgs = new Bundle();
                    // The list dialog receives the target's role id, contributor type 3, a
                    // top-contributor flag and a localized title.
                    contributorArgs.putLong("user_role_id", userRoleId);
                    contributorArgs.putInt("extra_contributor_type", 3);
                    contributorArgs.putBoolean("for_top_contributor", true);
                    contributorArgs.putString("dialog_title", getResources().getString(R.string.top_contributors));
                    contributorDialog.setArguments(contributorArgs);
                    contributorDialog.show(getFragmentManager(), null);
                }
            });
            // The list scrolls horizontally, in normal item order.
            topContributorRecycler.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            topContributorRecycler.setAdapter(contributorAdapter);
            outgoingCallContainer = rootView.findViewById(R.id.live_outgoing_call_container);
            giftCoinText = rootView.findViewById(R.id.gift_coin_txt);
            dividerLine = rootView.findViewById(R.id.divider_line);

            followButton = rootView.findViewById(R.id.btn_follow);
            noContributorText = rootView.findViewById(R.id.no_contributor_text);
            giftCoinContainer = rootView.findViewById(R.id.gift_coin_container_layout);
            startContainer = rootView.findViewById(R.id.start_container_layout);
            voteContainer = rootView.findViewById(R.id.vote_container_layout);
            levelContainer = rootView.findViewById(R.id.level_container_layout);
            coHostSwitch = rootView.findViewById(R.id.co_host_switch);
            // The spinner is hidden after five seconds even if the details reply never arrives. A
            // reply that does arrive hides it sooner.
            hideLoadingDelayed();
            // Roles: 0 publisher on own profile, 1 publisher on another user, 2 viewer on the streamer,
            // 3 viewer on another viewer, 4 viewer on own profile.
            if (LiveStreamingHelper.getInstance().isIam_Publisher() && isOwnProfile()) {
                viewerRole = 0;
            } else if (!LiveStreamingHelper.getInstance().isIam_Publisher() && userId == LiveStreamingHelper.getInstance().getUtId()) {
                viewerRole = 2;
            } else if (LiveStreamingHelper.getInstance().isIam_Publisher() && !isOwnProfile()) {
                viewerRole = 1;
            } else if (!LiveStreamingHelper.getInstance().isIam_Publisher() && isOwnProfile()) {
                viewerRole = 4;
            } else {
                // Role 3 is what remains: the current user is not the publisher, and the target is
                // neither the streamer nor the current user's own profile.
                viewerRole = 3;
            }
            // These calls come after the role is set because updateCallPanelVisibility and
            // updateStatsViews branch on viewerRole.
            applyTextShadows();
            updateCallPanelVisibility();

            reportBlockIcon.setOnClickListener(this);
            audioCallButton.setOnClickListener(this);
            videoCallButton.setOnClickListener(this);
            followButton.setOnClickListener(this);
            nameText.setText("" + userName);

            // At this point the follow state and counts are still the defaults. The details reply
            // calls both methods again with real values.
            updateFollowButton();
            updateStatsViews();
        } else {
            ghostBgImage = rootView.findViewById(R.id.ghost_bg_img);
            scrollViewMain.setVisibility(View.GONE);
            shortProfileProgress.setVisibility(View.GONE);
            ghostScreenLayout = rootView.findViewById(R.id.linear_ghost_screen);
            ghostScreenLayout.setVisibility(View.VISIBLE);
            ghostRelativeLayout = rootView.findViewById(R.id.relative_ghost_bg);
            // The ghost screen shows only a flat colour drawable, with no profile picture.
            ghostBgImage.setImageDrawable(new ColorDrawable(ghostColor));
            ghostCancelIcon = rootView.findViewById(R.id.live_streaming_ghost_dialog_cancel);
            ghostCancelIcon.setOnClickListener(this);
        }
    }

    /**
     * Invite as Admin.
     */
    private void inviteAsAdmin() {
        // Sends admin request code 1 from the current user about the target. There is no
        // confirmation dialog, and the popup closes right after.
        VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                UserHelper.getInstance(App.getContext()).getUserTableId(), 1, UserHelper.getInstance(App.getContext()).getUserFullName(),
                UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                userId, userName, profileImageUrl,
                LiveStreamingHelper.getInstance().getViewerAdminStatus());

    }

    /**
     * True when the target is the current user or one of the current user's pages. This separates
     * role 0 from role 1 and role 4 from role 3.
     */
    private boolean isOwnProfile() {
        return UserHelper.getInstance(hostActivity).isMySelf(userId) || UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userId);
    }

    /**
     * Make the user an admin, or remove the admin role if the user already has it.
     */
    private void toggleAdmin() {
        // Presence in LiveUtils.viewerById counts as already being an admin, both here and in the
        // popup label. Removing sends code 9, sends a server request with 3 and then drops the id
        // locally. Adding sends code 6 only and leaves the map unchanged, so this method alone
        // never switches the label to Remove admin. Both paths use the streamer's id, name and
        // image as sender.
        if (LiveUtils.viewerById.containsKey(userId)) {
            VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                    LiveStreamingHelper.getInstance().getUtId(), 9, LiveStreamingHelper.getInstance().getPublisherName(),
                    LiveStreamingHelper.getInstance().getProfileImgUrl(),
                    userId, userName, profileImageUrl,
                    3);

            LiveStreamRequests.sendAdminAddRemoveRequest(userId, 3);

            LiveUtils.viewerById.remove(userId);
        } else {
            VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                    LiveStreamingHelper.getInstance().getUtId(), 6, LiveStreamingHelper.getInstance().getPublisherName(),
                    LiveStreamingHelper.getInstance().getProfileImgUrl(),
                    userId, userName, profileImageUrl,
                    3);
        }
    }

    /**
     * Confirm to permanently block the user.
     */
    private void confirmPermanentBan() {

        // Strings come from the host activity's resources. On Yes, admin request code 12 is sent
        // from the current user. The details dialog itself stays open.
        String str_cancel = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.no);
        String str_ok = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.yes);
        String msg = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.banned_alert_msg);
        DialogHelper.dialogWithTwoButton(hostActivity, str_cancel, str_ok, "", msg, new DialogHelper.OkCancelListener() {

            @Override
            public void ok() {
                VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                        UserHelper.getInstance(App.getContext()).getUserTableId(), 12, UserHelper.getInstance(App.getContext()).getUserFullName(),
                        UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                        userId, userName, profileImageUrl,
                        LiveStreamingHelper.getInstance().getViewerAdminStatus());

            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Start an audio call with the user.
     */
    private void startAudioCall() {
        // A call is started only when no live call is already connected with the current user;
        // otherwise a busy notice is shown.
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            if (activityCallback != null) {
                // Call type 1 means audio here. The co-host flag is 1 when the switch is checked
                // and 0 otherwise. With no callback nothing starts, but the dialog still closes.
                activityCallback.startLiveCall(userId, userName, profileImageUrl, 1, coHostSwitch.isChecked() ? 1 : 0);
            }
            if (hostActivity != null) {
                if (isAdded()) {
                    dismiss();
                }
            }
        } else {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(com.lantazo.ringagent.R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start a video call with the user.
     */
    private void startVideoCall() {
        // Same flow as startAudioCall, but with call type 2 for video.
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            if (activityCallback != null) {
                activityCallback.startLiveCall(userId, userName, profileImageUrl, 2, coHostSwitch.isChecked() ? 1 : 0);
            }
            if (hostActivity != null) {
                if (isAdded()) {
                    dismiss();
                }
            }
        } else {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(com.lantazo.ringagent.R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hide the loading view after five seconds.
     */
    private void hideLoadingDelayed() {
        // The post is made only while the fragment is attached and has a host. Hiding an already
        // hidden spinner has no further effect.
        if (isAdded()) {
            if (hostActivity != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shortProfileProgress.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
    }

    /**
     * Reset the subscribe button state to default.
     */
    private void resetSubscribeButton() {
        // Undoes the three changes subscribeToStream makes: spinner, disabled button and faded
        // text. It runs on a failed reply or when the timeout fires.
        subscriptionProgress.setVisibility(View.GONE);
        subscriptionButton.setEnabled(true);
        subscriptionText.setAlpha(1f);
    }

    /**
     * Block a user from live streaming.
     *
     * @param type Value for block or chat block.
     */
    private void blockViewer(int type) {
        // The streamer can never be blocked from this dialog. Callers pass type 0 from the block
        // flow and 2 from the mute flow, and unblockViewer passes 1. The request names the
        // streamer as actor, and the target id is added to both LiveUtils sets.
        if (userId != LiveStreamingHelper.getInstance().getUtId()) {
            VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), userId, userName, profileImageUrl, type, 3, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getPublisherName());
            LiveUtils.visibleRoomIds.add(userId);
            LiveUtils.hiddenRoomIds.add(userId);
        }
    }

    /**
     * Alert for chat blocking.
     */
    private void confirmBlockChat() {

        // The title is formatted with the target's name, and the negative label is passed first.
        String str_cancel = getResources().getString(com.lantazo.ringagent.R.string.cancel);
        String str_ok = getResources().getString(com.lantazo.ringagent.R.string.ok);
        String title = String.format(getResources().getString(com.lantazo.ringagent.R.string.live_chat_block_title), userName);
        String msg = getResources().getString(com.lantazo.ringagent.R.string.live_chat_block_message);
        DialogHelper.dialogWithTwoButton(getActivity(), str_cancel, str_ok, title, msg, new DialogHelper.OkCancelListener() {

            @Override
            public void ok() {
                // An admin acting on another viewer (role 3) sends admin request code 2. Anyone
                // else blocks the target as a non-friend in chat and then blocks them in the
                // stream with type 0.
                if (LiveUtils.isAdmin() && viewerRole == 3) {
                    VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                            UserHelper.getInstance(App.getContext()).getUserTableId(), 2, UserHelper.getInstance(App.getContext()).getUserFullName(),
                            UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                            userId, userName, profileImageUrl,
                            LiveStreamingHelper.getInstance().getViewerAdminStatus());
                } else {
                    ChatUtils.blockNonFriend(userId, userName, profileImageUrl, userRoleId);
                    blockViewer(0);
                }
            }

            @Override
            public void cancel() {

            }
        });

    }

    /**
     * Alert for chat muting.
     */
    private void confirmMuteChat() {

        String str_cancel = getResources().getString(com.lantazo.ringagent.R.string.cancel);
        String str_ok = getResources().getString(com.lantazo.ringagent.R.string.ok);
        String title = String.format(getResources().getString(com.lantazo.ringagent.R.string.live_chat_mute_title), userName);
        String msg = getResources().getString(com.lantazo.ringagent.R.string.live_chat_mute_message);
        DialogHelper.dialogWithTwoButton(getActivity(), str_cancel, str_ok, title, msg, new DialogHelper.OkCancelListener() {

            @Override
            public void ok() {
                // An admin acting on another viewer sends admin request code 3. Anyone else mutes
                // the target in the stream with type 2.
                if (LiveUtils.isAdmin() && viewerRole == 3) {
                    VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                            UserHelper.getInstance(App.getContext()).getUserTableId(), 3, UserHelper.getInstance(App.getContext()).getUserFullName(),
                            UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                            userId, userName, profileImageUrl,
                            LiveStreamingHelper.getInstance().getViewerAdminStatus());
                } else {
                    blockViewer(2);
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Subscribe to the publisher in live Streaming.
     */
    private void subscribeToStream() {
        // The request needs a connection and a coin balance at least equal to the subscription
        // amount. With a balance of 40 and an amount of 50, the buy-coins dialog opens; at exactly
        // 50 the request is sent.
        if (NetworkUtils.isConnectedToInternet(hostActivity)) {
            if (LiveStreamingHelper.getInstance().getViewerCoinCount() >= LiveStreamingHelper.getInstance().getLiveSubAmount()) {
                LiveStreamRequests.sendStreamSubscriptionRequest(LiveStreamingHelper.getInstance().getLiveSubAmount(), LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getOwn_id(), LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getDonationPageId(), LiveStreamingHelper.getInstance().getSubscriptionCurrency());
                // The button is locked while waiting for reply 1089. If no reply arrives within
                // 15000 ms, the timeout task unlocks it again.
                subscriptionProgress.setVisibility(View.VISIBLE);
                subscriptionButton.setEnabled(false);
                subscriptionText.setAlpha(.2f);
                subscriptionHandler.postDelayed(subscriptionTimeoutTask, 15000);
            } else {
                showInsufficientBalanceDialog();
            }
        } else {
            Toast.makeText(hostActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadTopContributors() {
        // Results come back asynchronously through onTopContributorListUpdate. That works only
        // because onViewCreated registers this dialog as the contributor callback before bindViews
        // calls here.
        if (NetworkUtils.isConnectedToInternet(hostActivity)) {
            VoiceSdkHelper.getTopContributors(userId, 0);
        } else {
            Toast.makeText(hostActivity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unblock a user from live streaming.
     */
    private void unblockViewer() {
        // Mirrors blockViewer with type 1: the same streamer guard applies, and the id is removed
        // from both LiveUtils sets.
        if (userId != LiveStreamingHelper.getInstance().getUtId()) {
            VoiceSdkHelper.liveViewerBlock(LiveStreamingHelper.getInstance().getUtId(), userId, userName, profileImageUrl, 1, 3, LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getPublisherName());
            LiveUtils.visibleRoomIds.remove(userId);
            LiveUtils.hiddenRoomIds.remove(userId);
        }
    }

    /**
     * Unmute a user in chat.
     */
    private void unmuteViewer() {
        // An admin acting on another viewer sends admin request code 11. Anyone else sends the
        // same stream unblock that unblockViewer sends.
        if (LiveUtils.isAdmin() && viewerRole == 3) {
            VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                    UserHelper.getInstance(App.getContext()).getUserTableId(), 11, UserHelper.getInstance(App.getContext()).getUserFullName(),
                    UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                    userId, userName, profileImageUrl,
                    LiveStreamingHelper.getInstance().getViewerAdminStatus());

        } else {
            unblockViewer();
        }

    }

    /**
     * Unblock a user.
     */
    private void unblockUser() {
        // An admin acting on another viewer sends admin request code 10. Anyone else only unblocks
        // the target as a non-friend in chat; no stream unblock packet is sent.
        if (LiveUtils.isAdmin() && viewerRole == 3) {
            VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(),
                    UserHelper.getInstance(App.getContext()).getUserTableId(), 10, UserHelper.getInstance(App.getContext()).getUserFullName(),
                    UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                    userId, userName, profileImageUrl,
                    LiveStreamingHelper.getInstance().getViewerAdminStatus());

        } else {
            ChatUtils.unblockNonFriend(userId, userRoleId);
        }

    }

    /**
     * Request to get details of user.
     */
    private void requestUserDetails() {
        // A user id of 0 skips the details request. The role id is included only when it is
        // positive. The spam-list request with 1 is sent in every case.
        if (userId != 0) {
            if (userRoleId > 0) {
                LiveStreamRequests.sendLiveStreamingUserDetailsRequest(userId, userRoleId);
            } else {
                LiveStreamRequests.sendLiveStreamingUserDetailsRequest(userId);
            }
        }
        RequestSender.sendSpamListRequest(1);
    }

    private void refreshTopContributorList() {
        // An empty list only reveals the no-contributor text. A non-empty list refreshes the
        // adapter, which shares the topContributors instance.
        if (topContributors.size() > 0) {
            if (contributorAdapter != null) {
                contributorAdapter.notifyDataSetChanged();
            }
        } else {
            noContributorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the call charge alert dialog.
     */
    private void showCallChargeDialog() {
        // The unit word depends on the tariff amount and currency. More than 1 uses the plural and
        // currency 2 uses gold coins. For example, 5 with currency 2 reads "...5 gold coins per
        // min", and 1 with another currency uses the singular coin string.
        String alertMsg = "";
        if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
            if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                alertMsg = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.you_will_be_charged) + " " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.gold_coins_per_min);
            } else {
                alertMsg = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.you_will_be_charged) + " " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.coins_per_min);
            }
        } else {
            if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                alertMsg = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.you_will_be_charged) + " " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.gold_coin_per_min);
            } else {
                alertMsg = hostActivity.getResources().getString(com.lantazo.ringagent.R.string.you_will_be_charged) + " " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.coin_per_min);
            }
        }
        DialogUtils.showDialogWithDoubleBtn(hostActivity, getResources().getString(com.lantazo.ringagent.R.string.live_call_charge_title), alertMsg, getResources().getString(com.lantazo.ringagent.R.string.cancel), getResources().getString(com.lantazo.ringagent.R.string.call), new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                // The confirm button starts the call that the clicked button recorded in callType;
                // any other value starts nothing.
                if (callType == 1) {
                    startAudioCall();
                } else if (callType == 2) {
                    startVideoCall();
                }

            }
        }, true);
    }

    /**
     * Show the dialog to buy coin.
     */
    private void showInsufficientBalanceDialog() {
        // The Buy button opens the wallet screen with the viewer's current coin count. The OK
        // button only closes the dialog.
        DialogUtils.showDialogWithDoubleBtn(hostActivity, getResources().getString(com.lantazo.ringagent.R.string.live_call_insufficient_balance_title), getResources().getString(com.lantazo.ringagent.R.string.live_call_insufficient_balance_body), getResources().getString(com.lantazo.ringagent.R.string.Ok), getResources().getString(com.lantazo.ringagent.R.string.buy), new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                WalletPaymentGatewayActivity.startActivity(getActivity(), LiveStreamingHelper.getInstance().getViewerCoinCount(), true, false);
            }
        }, true);
    }

    /**
     * Initiate the timer depends on play video or live video.
     */
    private void setupCallTimer() {
        // A replayed video shows its fixed total duration and hides the co-host switch. A live
        // stream gets a ticking chronometer instead.
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
            timerHolder.setVisibility(View.VISIBLE);
            coHostSwitch.setVisibility(View.GONE);
            // For example, 3725000 ms gives hours 1 with 125000 left, then minutes 2 with 5000
            // left, then seconds 5, shown as "01:02:05". Hours are not capped, so 100 hours prints
            // three digits.
            long duration = LiveStreamingHelper.getInstance().getVideoDuration();
            long hours = duration / 3600000;
            duration -= (hours * 3600000);
            // The cast binds to duration before the division. After the hours are subtracted the
            // remainder is under 3600000, so the int cast cannot overflow.
            int min = (int) duration / 60000;
            duration -= (min * 60000);
            int sec = (int) duration / 1000;
            String hh = "", mm = "", ss = "";
            if (hours < 10) {
                hh = "0" + hours;
            } else {
                hh = hours + "";
            }
            if (min < 10) {
                mm = "0" + min;
            } else {
                mm = min + "";
            }
            if (sec < 10) {
                ss = "0" + sec;
            } else {
                ss = sec + "";
            }
            publisherTimer.setText(hh + ":" + mm + ":" + ss);
        } else {
            // The listener replaces the chronometer's default minutes-and-seconds text with hours,
            // minutes and seconds, recomputed on every tick from the base.
            publisherTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {

                    // Elapsed time is measured from the chronometer base against
                    // SystemClock.elapsedRealtime, the same clock setBase uses below.
                    long elapsedMillis = SystemClock.elapsedRealtime() - cArg.getBase();
                    long hours = elapsedMillis / 3600000;
                    elapsedMillis -= (hours * 3600000);
                    int min = (int) elapsedMillis / 60000;
                    elapsedMillis -= (min * 60000);
                    int sec = (int) elapsedMillis / 1000;
                    String hh = "", mm = "", ss = "";
                    if (hours < 10) {
                        hh = "0" + hours;
                    } else {
                        hh = hours + "";
                    }
                    if (min < 10) {
                        mm = "0" + min;
                    } else {
                        mm = min + "";
                    }
                    if (sec < 10) {
                        ss = "0" + sec;
                    } else {
                        ss = sec + "";
                    }

                    cArg.setText(hh + ":" + mm + ":" + ss);
                }
            });
            // The timer is shown and started only when the arguments gave a positive live time.
            if (liveActiveTime > 0) {
                timerHolder.setVisibility(View.VISIBLE);
                publisherTimer.start();
                // The base is moved back by the live time, so the first tick shows time already
                // spent live. With 90000 ms it reads "00:01:30".
                publisherTimer.setBase(SystemClock.elapsedRealtime() - liveActiveTime);
            }

        }
    }

    /**
     * Update the all views according to user status.
     */
    private void updateStatsViews() {
        // Every text is skipped while the fragment is detached. Counts above 1 get a plural label
        // and 0 or 1 the singular, so 1 reads "1 coin" and 2 reads "2 coins", formatted by
        // NumberFormatter.
        if (isAdded()) {
            if (hostActivity != null) {
                if (coinCount > 1) {
                    totalCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.coins_text));
                    publisherCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.coins_text));
                } else {
                    totalCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.txt_coin));
                    publisherCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.txt_coin));
                }
                if (giftCoinCount > 1) {
                    giftCoinText.setText(NumberFormatter.getTotalCount(giftCoinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.gift_coins));
                } else {
                    giftCoinText.setText(NumberFormatter.getTotalCount(giftCoinCount) + " " + hostActivity.getResources().getString(com.lantazo.ringagent.R.string.gift_coins_text));
                }
                if (goldCoinCount > 1) {
                    publisherGoldCoin.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + getString(com.lantazo.ringagent.R.string.gold_coins_label));
                    totalGoldCoinText.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + getString(com.lantazo.ringagent.R.string.gold_coins_label));
                } else {
                    publisherGoldCoin.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + getString(com.lantazo.ringagent.R.string.gold_coin));
                    totalGoldCoinText.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + getString(com.lantazo.ringagent.R.string.gold_coin));
                }

                followersText.setText(NumberFormatter.getTotalCount(followerCount));
                followingText.setText(NumberFormatter.getTotalCount(followingCount));
                totalLevelText.setText(NumberFormatter.getTotalCount(level) + " " + hostActivity.getResources().getString(R.string.level));
                totalStarText.setText(NumberFormatter.getTotalCount(starCount) + " " + hostActivity.getResources().getString(R.string.star));
                publisherStars.setText(NumberFormatter.getTotalCount(starCount) + " " + hostActivity.getResources().getString(R.string.star) + " ");
                publisherLevel.setText(NumberFormatter.getTotalCount(level) + " " + hostActivity.getResources().getString(R.string.level) + " ");
                publisherTotalVote.setText(NumberFormatter.getTotalCount(voteCount) + " " + hostActivity.getResources().getString(R.string.vote) + " ");
                // A tariff of 0 or less shows " Free ". Gold tariffs go through
                // LiveUtils.getFormattedCallChargeAmount, while other currencies print the raw
                // amount.
                if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                    if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                        if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
                            viewerCallChargeText.setText(LiveUtils.getFormattedCallChargeAmount(LiveStreamingHelper.getInstance().getTarrifAmount()) + " " + getString(com.lantazo.ringagent.R.string.gold_coins_per_min));
                        } else {
                            viewerCallChargeText.setText(LiveUtils.getFormattedCallChargeAmount(LiveStreamingHelper.getInstance().getTarrifAmount()) + " " + getString(com.lantazo.ringagent.R.string.gold_coin_per_min));
                        }
                    } else {
                        if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
                            viewerCallChargeText.setText(LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.coins_per_min));
                        } else {
                            viewerCallChargeText.setText(LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(com.lantazo.ringagent.R.string.coin_per_minute));
                        }
                    }
                } else {
                    viewerCallChargeText.setText(" Free ");
                }

                // When the target is the streamer (roles 0 and 2), the country comes from the
                // stream helper. Otherwise it comes from the details reply. Null or empty shows
                // the not-set string.
                if (viewerRole == 0 || viewerRole == 2) {
                    if (LiveStreamingHelper.getInstance().getCountry() != null && LiveStreamingHelper.getInstance().getCountry().length() > 0) {
                        locationText.setText(LiveStreamingHelper.getInstance().getCountry());
                    } else {
                        locationText.setText(R.string.not_set);
                    }
                } else {
                    if (country != null && country.length() > 0) {
                        locationText.setText("" + country);
                    } else {
                        locationText.setText(R.string.not_set);
                    }
                }
                // The subscription amount is shown even when the subscribe panel is hidden.
                subscriptionCoinText.setText("" + LiveStreamingHelper.getInstance().getLiveSubAmount());

            }

        }
    }

    /**
     * Each role sets only some views, and views a case does not touch keep their layout defaults
     * or earlier state. For example, voteContainer is hidden only in roles 1 and 3, and
     * coHostSwitch is shown only in role 1.
     */
    private void updateCallPanelVisibility() {
        if (isAdded()) {
            if (hostActivity != null) {
                switch (viewerRole) {
                    case 0:
                        publisherCoinHolder.setVisibility(View.VISIBLE);
                        coinInfoPanel.setVisibility(View.GONE);
                        outgoingCallContainer.setVisibility(View.GONE);
                        topContributorContainer.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.GONE);
                        viewerLevelStarHolder.setVisibility(View.GONE);
                        followContainer.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.GONE);
                        reportBlockIcon.setVisibility(View.INVISIBLE);
                        giftCoinContainer.setVisibility(View.GONE);

                        // On the publisher's own profile, the call charge row appears only while
                        // incoming calls are switched on.
                        if (LiveStreamingHelper.getInstance().isIncomingCallOn()) {
                            callChargeContainer.setVisibility(View.VISIBLE);
                        } else {
                            callChargeContainer.setVisibility(View.GONE);
                        }
                        // Only roles 0 and 2, where the target is the streamer, set up the stream
                        // timer.
                        setupCallTimer();
                        break;
                    case 1:
                        coHostSwitch.setVisibility(View.VISIBLE);
                        publisherCoinHolder.setVisibility(View.GONE);
                        coinInfoPanel.setVisibility(View.VISIBLE);
                        topContributorContainer.setVisibility(View.GONE);
                        timerHolder.setVisibility(View.GONE);
                        followButton.setVisibility(View.GONE);
                        followContainer.setVisibility(View.GONE);
                        viewerLevelStarHolder.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.GONE);
                        outgoingCallContainer.setVisibility(View.VISIBLE);
                        giftCoinContainer.setVisibility(View.VISIBLE);
                        voteContainer.setVisibility(View.GONE);

                        reportBlockIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        publisherCoinHolder.setVisibility(View.VISIBLE);
                        coinInfoPanel.setVisibility(View.GONE);
                        // A viewer may call the streamer only while the streamer accepts incoming
                        // calls and the stream is live, not a replay.
                        if (LiveStreamingHelper.getInstance().isIncomingCallOn() && !LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                            callChargeContainer.setVisibility(View.VISIBLE);
                            outgoingCallContainer.setVisibility(View.VISIBLE);
                        } else {
                            callChargeContainer.setVisibility(View.GONE);
                            outgoingCallContainer.setVisibility(View.GONE);
                        }
                        topContributorContainer.setVisibility(View.VISIBLE);
                        giftCoinContainer.setVisibility(View.GONE);
                        viewerLevelStarHolder.setVisibility(View.GONE);
                        setupCallTimer();
                        reportBlockIcon.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.VISIBLE);
                        followContainer.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        publisherCoinHolder.setVisibility(View.GONE);
                        coinInfoPanel.setVisibility(View.VISIBLE);
                        topContributorContainer.setVisibility(View.GONE);
                        timerHolder.setVisibility(View.GONE);
                        outgoingCallContainer.setVisibility(View.GONE);
                        viewerLevelStarHolder.setVisibility(View.VISIBLE);
                        giftCoinContainer.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.GONE);
                        followContainer.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.GONE);
                        reportBlockIcon.setVisibility(View.VISIBLE);
                        voteContainer.setVisibility(View.GONE);


                        break;
                    case 4:
                        publisherCoinHolder.setVisibility(View.GONE);
                        coinInfoPanel.setVisibility(View.VISIBLE);
                        topContributorContainer.setVisibility(View.GONE);
                        outgoingCallContainer.setVisibility(View.GONE);
                        viewerLevelStarHolder.setVisibility(View.VISIBLE);
                        giftCoinContainer.setVisibility(View.VISIBLE);
                        followButton.setVisibility(View.GONE);
                        followContainer.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.GONE);
                        reportBlockIcon.setVisibility(View.INVISIBLE);

                        break;
                }
            }

        }
    }

    /**
     * Update the follow button state.
     */
    private void updateFollowButton() {
        // The friend check runs last and overrides the follow state: a friend always shows
        // Following with the button disabled, even when isFollowing is false.
        if (isAdded()) {
            if (hostActivity != null) {
                if (isFollowing) {
                    followButton.setText(R.string.user_short_profile_following);
                    followButton.setTextColor(getResources().getColor(R.color.green_following_button));

                } else {
                    followButton.setText(R.string.user_short_profile_follow);
                    followButton.setTextColor(getResources().getColor(R.color.ringIDColor));

                }
                if (UserHelper.getInstance(App.getContext()).isFriend(userId)) {
                    followButton.setText(R.string.user_short_profile_following);
                    followButton.setTextColor(getResources().getColor(R.color.green_following_button));
                    followButton.setEnabled(false);
                }
            }

        }
    }

    /**
     * Handles every things at the time of Follow/Unfollow respond received.
     *
     * @param jsonObject {@link org.json.JSONObject} to parse information.
     */
    private void handleFollowResponse(final JSONObject jsonObject) {
        try {
            final boolean success = jsonObject.optBoolean(ApiKeys.success);
            final long utId = jsonObject.optLong("utId");
            // Only a successful reply about this dialog's user changes state. Anything else goes
            // to the failure toast.
            if (userId == utId && success && hostActivity != null) {
                isFollowing = jsonObject.optBoolean("follow");
                // The new follow state is stored in the shared stream helper as well as in this
                // dialog.
                LiveStreamingHelper.getInstance().setFollowing(isFollowing);
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The follower count is adjusted only in the stream helper, from
                            // userDto. The local followerCount field and its text are not changed
                            // here.
                            if (isFollowing) {
                                if (userDto != null) {
                                    LiveStreamingHelper.getInstance().setFollowerCount(userDto.getFollowerCount() + 1);
                                }
                                if (isFollowing) {
                                    // Following the streamer calls the host's share action with 4.
                                    if (utId == LiveStreamingHelper.getInstance().getUtId()) {
                                        activityCallback.shareSocialMedia(4);
                                    }
                                }
                            } else {
                                if (userDto != null) {
                                    // Unfollowing decrements only a positive count, so the stored
                                    // count never goes below zero.
                                    if (userDto.getFollowerCount() > 0) {
                                        LiveStreamingHelper.getInstance().setFollowerCount(userDto.getFollowerCount() - 1);
                                    }
                                }
                            }
                            updateFollowButton();
                        }
                    });

                }
            } else {
                // The failure toast uses the server's "mg" text when it is present, otherwise a
                // default follow-failed string. ThrottledToast limits repeated toasts.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = jsonObject.optString("mg", hostActivity.getResources().getString(R.string.following_failed));
                            ThrottledToast.show(App.getContext(), message);

                        }
                    });
                }


            }
        } catch (Exception e) {

        }
    }

    /**
     * Camera and microphone permission are both required. If either is missing, camera, audio and
     * phone-state permission are requested with code 7, and false makes the click handler return
     * without calling.
     */
    protected boolean checkPermission() {
        if (PermissionUtils.check_CAMERA_Permission(getActivity()) && PermissionUtils.check_RECORD_AUDIO_Permission(getActivity())) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"}, 7);
            return false;
        }
    }


    /**
     * Stops the timer, cancels the subscription timeout and unregisters the packet actions. The
     * subscription-success handler calls this and then registers again.
     */
    public void destroySubscriptionView() {
        try {
            if (publisherTimer != null) {
                publisherTimer.stop();
            }
            subscriptionHandler.removeCallbacks(subscriptionTimeoutTask);
        } catch (Exception e) {

        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * Captures the host activity and its callback before any view is created. A host that does not
     * implement LiveSessionListener fails here with a RuntimeException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        if (activity instanceof LiveSessionListener) {
            activityCallback = (LiveSessionListener) activity;

        } else {
            throw new RuntimeException(activity.toString() + " must implement IFragmenttoActivity");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                // Asks for the opposite of the current state. The button changes only when reply
                // 1063 arrives.
                if (userRoleId > 0) {
                    LiveStreamRequests.sendFollowUnFollowRequest(!isFollowing, userId, userRoleId);
                } else {
                    LiveStreamRequests.sendFollowUnFollowRequest(!isFollowing, userId);
                }
                break;
            case R.id.live_streaming_dialog_cancel:
                if (hostActivity != null) {
                    if (isAdded()) {
                        // In subscription mode the dialog cannot be cancelled, so the close icon
                        // stops viewing this user's stream through the host instead of dismissing.
                        if (isSubscriptionMode) {
                            activityCallback.stopLiveView(userId);
                        } else {
                            dismiss();
                        }
                    }

                }
                break;
            case R.id.live_streaming_ghost_dialog_cancel:
                // Dismiss is wrapped so that a failure is logged instead of crashing.
                try {
                    dismiss();
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
                break;
            case R.id.live_streaming_report_block:
                openReportBlockPopUp(view);
                break;
            case R.id.live_user_details_dialog_pic:
                // The full profile opens only for a positive id that is not the current profile,
                // using pageType from the details reply.
                if (userId > 0) {
                    if (myProfile.getUserTableId() != userId) {
                        ProfileLauncher.startMainProfile(hostActivity, userId, pageType);
                    }
                }
                break;
            case R.id.btn_live_audio_call:
                // In ghost mode a viewer who is not the publisher only gets a notice.
                if (ghostModeOn && !LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                    return;
                }
                if (!checkPermission()) {
                    return;
                }
                // When the stream belongs to the current profile, the call starts at once with no
                // charge dialog.
                if (LiveStreamingHelper.getInstance().getUtId() == myProfile.getUserTableId()) {
                    startAudioCall();
                } else {
                    // A positive tariff needs a balance at least equal to one minute's charge
                    // before the confirm dialog opens. With a tariff of 10, a balance of 9 opens
                    // the buy dialog and 10 opens the charge dialog. A tariff of 0 calls straight
                    // away.
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                        if (LiveStreamingHelper.getInstance().getViewerCoinCount() >= LiveStreamingHelper.getInstance().getTarrifAmount()) {
                            callType = 1;
                            showCallChargeDialog();
                        } else {
                            showInsufficientBalanceDialog();
                        }
                    } else {
                        startAudioCall();
                    }
                }
                break;
            case R.id.btn_live_video_call:
                if (ghostModeOn && !LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                    return;
                }
                if (!checkPermission()) {
                    return;
                }
                if (LiveStreamingHelper.getInstance().getUtId() == myProfile.getUserTableId()) {
                    startVideoCall();
                } else {
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                        if (LiveStreamingHelper.getInstance().getViewerCoinCount() >= LiveStreamingHelper.getInstance().getTarrifAmount()) {
                            callType = 2;
                            showCallChargeDialog();
                        } else {
                            showInsufficientBalanceDialog();
                        }
                    } else {
                        startVideoCall();
                    }
                }

                break;
            case R.id.subscription_btn:
                subscribeToStream();
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused if onCreateView runs again. The window settings
        // are applied only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(com.lantazo.ringagent.R.layout.live_user_deatails_dialog_layout, container, false);
            // The title feature must be requested before the dialog's content is set, which is why
            // it happens here while the view is inflated.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (publisherTimer != null) {
                publisherTimer.stop();
            }

            subscriptionHandler.removeCallbacks(subscriptionTimeoutTask);
        } catch (Exception e) {

        }

        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters packets and clears the contributor callback, so late replies do not touch
        // views that are gone.
        super.onDestroyView();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        VoiceCallEventHandler.getInstance().settopContributorCallBack(null);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        final JSONObject json = packet.getJsonObject();
        switch (action) {
            case 243:
                try {
                    boolean success = packet.getJsonObject().optBoolean(ApiKeys.success);
                    if (success) {
                        // Only the first id in "idList" is compared with the target, together with
                        // the "bv" value.
                        final long utid = packet.getJsonObject().getJSONArray("idList").getLong(0);
                        final int blockValue = packet.getJsonObject().getInt("bv");
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stream unblock runs only when the reply is about this
                                // target, the current profile owns the stream and "bv" is 1.
                                if (utid == userId) {
                                    if (LiveStreamingHelper.getInstance().getUtId() == myProfile.getUserTableId()) {
                                        if (blockValue == 1) {
                                            unblockViewer();
                                        }
                                    }
                                }
                            }
                        });

                    } else {

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failure toast uses the server's "mg" text when it is
                                // present, otherwise a default block-failed string.
                                String message = json.optString("mg", hostActivity.getResources().getString(R.string.block_fail));
                                ThrottledToast.show(hostActivity, message);
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
                break;
            case 1063:
                handleFollowResponse(json);
                break;
            case 2011:
                try {
                    boolean success = packet.getJsonObject().optBoolean(ApiKeys.success);
                    if (success) {
                        JSONObject user = packet.getJsonObject().getJSONObject("user");
                        final long utId = user.optLong("utId");
                        // Only a reply for this dialog's user is used, and only while a host
                        // activity exists.
                        if (userId == utId && success && hostActivity != null) {
                            userDto = new LiveStreamingUserDTO();
                            userDto.setName(user.optString(ApiKeys.firstName, ""));
                            userDto.setUtId(utId);
                            userDto.setFollowerCount(user.optLong("followerCount"));
                            userDto.setFollowingCount(user.optLong("followingCount"));
                            userDto.setIsFollowing(user.optBoolean("isFollowing"));
                            userDto.setCountry(user.optString("cnty", ""));
                            userDto.setProfileImgUrl(user.optString("prIm", ""));
                            userDto.setViewCount(user.optLong("vwc"));
                            userDto.setCoinCount(user.optLong("cnc"));
                            userDto.setLevel(user.optInt("lbl"));
                            userDto.setStarCount(user.optLong("star"));
                            userDto.setVoteCount(user.optLong("vote"));
                            userDto.setGiftCoin(user.optLong("giftCoin"));
                            // The profile type and gold coin count are read straight from the
                            // reply rather than through the DTO.
                            pageType = user.optInt("pType");
                            goldCoinCount = user.optDouble("gCoin");
                            // The displayed name is read from the ApiKeys.fileName key, while the
                            // DTO name uses ApiKeys.firstName.
                            userName = user.optString(ApiKeys.fileName);
                            country = userDto.getCountry();
                            coinCount = userDto.getCoinCount();
                            level = userDto.getLevel();
                            starCount = userDto.getStarCount();
                            voteCount = userDto.getVoteCount();
                            giftCoinCount = userDto.getGiftCoin();
                            followingCount = userDto.getFollowingCount();
                            followerCount = userDto.getFollowerCount();
                            isFollowing = userDto.isFollowing();
                            // The fields above are set on the packet thread. The UI thread then
                            // hides the spinner, reloads the escaped image URL and refreshes the
                            // stats and follow button.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shortProfileProgress.setVisibility(View.GONE);
                                    nameText.setText("" + userName);
                                    ImageLoader.loadRoundCornerRectangleImage(userDto.getProfileImgUrl() != null ? userDto.getProfileImgUrl().replaceAll(" ", "%20") : "", profilePicView);
                                    updateStatsViews();
                                    updateFollowButton();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }
                break;
            case 1089:

                try {
                    if (json.optBoolean(ApiKeys.success)) {
                        final long subscriber = json.optLong(ApiKeys.userId, 0);
                        final long publisher = json.optLong("toUserId", 0);
                        final String message = json.optString("mg", hostActivity.getResources().getString(R.string.subscribe_sucs));
                        ShareHelper.debugLog(LOG_TAG, "  " + LiveStreamingHelper.getInstance().getOwn_id() + "  " + LiveStreamingHelper.getInstance().getUtId() + " " + UserHelper.getInstance(App.getContext()).getUserTableId());
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a reply naming the current user as subscriber and this
                                // stream's owner as publisher is applied.
                                if (subscriber == UserHelper.getInstance(App.getContext()).getUserTableId() && publisher == LiveStreamingHelper.getInstance().getOwn_id()) {
                                    JSONObject info = json.optJSONObject(ApiKeys.information);
                                    if (info != null) {
                                        long myCoin = info.optLong(ApiKeys.myCoin, 0);
                                        long totalCoin = info.optLong(ApiKeys.totalCoin, 0);
                                        long giftCoin = info.optLong(ApiKeys.giftCoin, 0);
                                        LiveStreamingHelper.getInstance().setGiftCoin(giftCoin);
                                        // The wallet numbers in the reply's information object
                                        // replace the helper's gift, total and available coins.
                                        LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoin);
                                        LiveStreamingHelper.getInstance().setAvailableCoin(myCoin);
                                    }
                                    ThrottledToast.show(hostActivity, message);
                                    subscriptionHandler.removeCallbacks(subscriptionTimeoutTask);
                                    isSubscriptionMode = false;
                                    if (activityCallback != null) {
                                        activityCallback.subscribeSuccessfully();
                                    }
                                    // destroySubscriptionView unregisters every action, so the add
                                    // below must come after it. Swapping the two would leave the
                                    // dialog deaf to later replies.
                                    destroySubscriptionView();
                                    // The dialog stays open after subscribing, so follow and
                                    // details replies must still reach it.
                                    PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, LiveUserDetailsDialog.this);
                                }
                            }
                        });
                    } else {
                        // On failure the server's "mg" text is shown, the timeout is cancelled and
                        // the subscribe button is unlocked.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = json.optString("mg", hostActivity.getResources().getString(R.string.subscribe_failed));
                                ThrottledToast.show(hostActivity, message);
                                subscriptionHandler.removeCallbacks(subscriptionTimeoutTask);
                                resetSubscribeButton();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LOG_TAG, e);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Details are requested again on every resume, for example after returning from the full
        // profile, but never for a ghost view.
        if (!isGhostView)
            requestUserDetails();
    }

    /**
     * Created with the fragment. It is posted with a 15-second delay by subscribeToStream and
     * removed on any subscription reply, in destroySubscriptionView and in onDestroy.
     */
    Runnable subscriptionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            resetSubscribeButton();
        }
    };

    @Override
    public void onTopContributorListUpdate(long ownerId, ArrayList<ViewerDTO> topContributor) {
        try {
            for (int i = 0; i < topContributor.size(); i++) {
                ViewerDTO viewer = topContributor.get(i);
                StreamingViewerDTO live = new StreamingViewerDTO();
                live.setPublisherId(ownerId);
                live.setViewerId(viewer.getViewerId());
                live.setViewerFullName(viewer.getViewerFullName());
                live.setProfileImageURL(viewer.getProfileImageURL());
                live.setRank(viewer.getRank());
                // A viewer status of 0 is stored as type 1, and any other status is kept, so 3
                // stays 3.
                live.setViewerType(viewer.getViewerStatus() == 0 ? 1 : viewer.getViewerStatus());
                LiveUtils.findViewerPosition(live);
                contributorMap.put(live.getViewerId(), live);
            }
            final ArrayList<StreamingViewerDTO> sortedContributors = new ArrayList<>(contributorMap.values());
            // Sorting uses StreamingViewerDTO's natural ordering, because HashMap values come out
            // in no particular order.
            Collections.sort(sortedContributors);
            // Contributor updates can arrive off the main thread. The adapter's list is replaced
            // and refreshed on the UI thread.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topContributors.clear();
                    topContributors.addAll(sortedContributors);
                    refreshTopContributorList();
                }
            });

        } catch (Exception e) {
            // A failure while converting or sorting is logged and leaves the shown list unchanged.
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * The other list kinds offered by the contributor callback are not used by this dialog.
     */
    @Override
    public void onDonationCollectionListUpdate(long ownerId, ArrayList<ViewerDTO> donationCollector) {

    }

    @Override
    public void onEventTopContributorListUpdate(long ownerId, ArrayList<ViewerDTO> donationCollector) {

    }

    @Override
    public void onTopContributorsByCoinType(long utId, int coinType, ArrayList<ViewerDTO> viewerDTOS, boolean isSpecificPerson) {

    }

    @Override
    public void onLocalDataReceived(int type, Object object) {
    }

    /**
     * Calling super keeps the framework's onAttach chain intact, where onAttach(Activity) captures
     * the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration comes before any request is sent, so replies to the details and follow
        // requests are not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        ghostModeOn = PrefsManager.getInt("prefghostmode", 0) == 1;
        Bundle bundle = getArguments();
        userId = bundle.getLong("utId");
        userRoleId = bundle.getLong("user_role_id");
        if (bundle.containsKey("user_view_type")) {
            int viewType = bundle.getInt("user_view_type");
            // Only view type 10 switches to the ghost layout. The ghost colour is read whenever a
            // view type is given.
            if (viewType == 10) {
                isGhostView = true;
            }
            if (bundle.containsKey("user_view_ghost_color")) {
                ghostColor = bundle.getInt("user_view_ghost_color", 0);
            }
        }
        isSubscriptionMode = bundle.getBoolean("extra_subscribtion", false);

        if (isSubscriptionMode) {
            // A subscription dialog cannot be cancelled by back press or an outside touch; only
            // the close icon leaves it, by stopping the view.
            setCancelable(false);
        }
        // Whether userRoleId is one of the current user's pages decides which profile acts as "me"
        // in the id comparisons.
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userRoleId)) {
            myProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(userRoleId);
        } else {
            myProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        // A missing name becomes empty so that later concatenations never print "null".
        userName = bundle.getString("userName");
        if (userName == null) {
            userName = "";
        }
        liveActiveTime = bundle.getLong("publisherLiveActiveTime");
        profileImageUrl = bundle.getString("pro_img");
        // The callback must be set before bindViews, because bindViews may request top
        // contributors at once.
        VoiceCallEventHandler.getInstance().settopContributorCallBack(LiveUserDetailsDialog.this);
        bindViews();
        // super runs last, after views are bound and the role is known.
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Builds a new popup on each tap and stores its entries in the popup fields. The Make admin or
     * Remove admin label follows LiveUtils.viewerById, and entry visibility follows viewerRole.
     */
    public void openReportBlockPopUp(View view) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(com.lantazo.ringagent.R.layout.report_block_popup_view, null);
        reportText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.report_text);
        blockText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.block_text);
        unblockText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.unblock_text);
        inviteText = (TextView) popupView.findViewById(R.id.invite_text);
        muteText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.mute_text);
        unmuteText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.unmute_text);
        disconnectPublisherText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.disconnect_publisher_text);
        makeAdminText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.make_admin_text);
        permanentBanText = (TextView) popupView.findViewById(com.lantazo.ringagent.R.id.permanet_banned);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (LiveUtils.viewerById.containsKey(userId)) {
            makeAdminText.setText(getResources().getString(R.string.remove_admin));
        } else {
            makeAdminText.setText(getResources().getString(R.string.make_admin));
        }

        // Roles 0 and 4 have no case, so their entries keep the popup layout's defaults.
        switch (viewerRole) {
            case 1:
                disconnectPublisherText.setVisibility(View.GONE);
                blockText.setVisibility(View.VISIBLE);
                unblockText.setVisibility(View.VISIBLE);
                muteText.setVisibility(View.VISIBLE);
                unmuteText.setVisibility(View.VISIBLE);
                makeAdminText.setVisibility(View.VISIBLE);
                inviteText.setVisibility(View.GONE);
                permanentBanText.setVisibility(View.GONE);

                break;
            case 2:
                makeAdminText.setVisibility(View.GONE);
                muteText.setVisibility(View.GONE);
                blockText.setVisibility(View.GONE);
                unmuteText.setVisibility(View.GONE);
                unblockText.setVisibility(View.GONE);
                inviteText.setVisibility(View.GONE);

                // On the streamer, only a system admin sees disconnect and permanent ban. Block,
                // mute, admin and invite entries are always hidden.
                if (LiveUtils.isSystemAdmin()) {
                    disconnectPublisherText.setVisibility(View.VISIBLE);
                    permanentBanText.setVisibility(View.VISIBLE);
                } else {
                    disconnectPublisherText.setVisibility(View.GONE);
                    permanentBanText.setVisibility(View.GONE);
                }
                break;
            case 3:
                disconnectPublisherText.setVisibility(View.GONE);
                makeAdminText.setVisibility(View.GONE);
                // On another viewer, block, mute and invite are offered only to admins, while
                // permanent ban needs a system admin.
                if (LiveUtils.isAdmin()) {
                    blockText.setVisibility(View.VISIBLE);
                    unblockText.setVisibility(View.VISIBLE);
                    muteText.setVisibility(View.VISIBLE);
                    unmuteText.setVisibility(View.VISIBLE);
                    inviteText.setVisibility(View.VISIBLE);
                } else {
                    blockText.setVisibility(View.GONE);
                    unblockText.setVisibility(View.GONE);
                    muteText.setVisibility(View.GONE);
                    unmuteText.setVisibility(View.GONE);
                    inviteText.setVisibility(View.GONE);
                }

                if (LiveUtils.isSystemAdmin()) {
                    permanentBanText.setVisibility(View.VISIBLE);
                } else {
                    permanentBanText.setVisibility(View.GONE);
                }

                break;
        }

        // Every entry runs its action first and then closes the popup. Confirm dialogs therefore
        // open while the popup closes.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case com.lantazo.ringagent.R.id.block_text:
                        confirmBlockChat();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.disconnect_publisher_text:
                        confirmDisconnect();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.invite_text:
                        inviteAsAdmin();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.mute_text:
                        confirmMuteChat();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.make_admin_text:
                        toggleAdmin();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.permanet_banned:
                        confirmPermanentBan();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.report_text:
                        // The report dialog gets the target id, role id and profile type from the
                        // details reply.
                        ReportDialogFragment dialog = new ReportDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("utId", userId);
                        bundle.putLong("roleId", userRoleId);
                        bundle.putInt("profileType", pageType);
                        dialog.setArguments(bundle);
                        // This cast requires the host activity to be a FragmentActivity, because
                        // the report dialog uses the support fragment manager.
                        dialog.show(((FragmentActivity) hostActivity).getSupportFragmentManager(), null);
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.unblock_text:
                        unblockUser();
                        popup.dismiss();
                        break;
                    case com.lantazo.ringagent.R.id.unmute_text:
                        unmuteViewer();
                        popup.dismiss();
                        break;
                }

            }
        };
        reportText.setOnClickListener(clickListener);
        blockText.setOnClickListener(clickListener);
        inviteText.setOnClickListener(clickListener);
        muteText.setOnClickListener(clickListener);
        unblockText.setOnClickListener(clickListener);
        unmuteText.setOnClickListener(clickListener);
        disconnectPublisherText.setOnClickListener(clickListener);
        makeAdminText.setOnClickListener(clickListener);
        permanentBanText.setOnClickListener(clickListener);
        // A background drawable is set so that, together with outside touch and focus, a tap
        // outside or the back key closes the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Point point = new Point();
        point.x = location[0];
        point.y = location[1];
        // The popup's top-left corner is placed at the clicked icon's screen position, with no
        // gravity applied.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, point.x, point.y);
    }

    /**
     * Entries of the most recently built report popup; openReportBlockPopUp reassigns them each
     * time it runs.
     */
    TextView                      reportText, blockText, unblockText, muteText, unmuteText, disconnectPublisherText, makeAdminText, permanentBanText, inviteText;
}
