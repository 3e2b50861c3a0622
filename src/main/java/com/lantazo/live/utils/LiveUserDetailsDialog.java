/*
 * Builds and drives a live-stream user card inside a supplied root view: it requests the user's
 * details, renders counts and follow state, and offers profile, report, call, follow and subscribe
 * actions. The constructor picks the profile that counts as the current user, registers for packet
 * actions and contributor-list callbacks, sends the details request, then binds views and picks
 * one of five role layouts. Replies reach onReceivedMessage or onTopContributorListUpdate off the
 * UI thread; they store values in fields and hand rendering to refreshCoinTexts,
 * updateFollowButton or refreshTopContributors through runOnUiThread. destroySubscriptionView
 * undoes the constructor's registrations and then fires the close listener.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ViewerDTO;
import com.lantazo.wallet.WalletPaymentGatewayActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.FriendProfile;
import app.gift.ClickListener;
import app.gift.ContributorListListener;
import app.gift.LiveSessionListener;
import app.live.request.LiveStreamRequests;
import live.home.adapter.ViewerAdapter;
import app.live.ambassador.ReportDialogFragment;
import app.live.ambassador.TopViewersAndContributorDialog;
import app.messages.Packet;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as packet listener, click listener for every button in the card and the popup, and
 * receiver of contributor-list updates, so one instance holds all the card's view references and
 * counters.
 */
public class LiveUserDetailsDialog implements PacketListener, View.OnClickListener, ContributorListListener {
    public static String TAG = "LiveSubscriptionDialog";
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the dialog; hideShortProfileProgress posts its delayed hide through it.
     */
    Handler handler = new Handler();
    private Activity activity;
    private View rootView;
    private CustomImageViewRectangleRound profileImage;
    private TextView nameText;
    private TextView totalCoinText;
    private TextView giftCoinText;
    private TextView followingCountText;
    private TextView followersCountText;
    private TextView totalStarText;
    private TextView locationText;
    private TextView totalLevelText;
    private TextView viewerCallChargeText;
    private TextView followingLabel;
    private TextView followerLabel;
    private ImageView cancelButton;
    private LinearLayout outgoingCallContainer;
    private LinearLayout viewerLevelStarHolder;
    private ImageView reportBlockButton;
    private ImageView dividerLine;
    private LinearLayout callChargeContainer;
    private LinearLayout coinInfoPanel;
    private LinearLayout liveCallPanel;
    private LinearLayout topContributorContainer;
    private LinearLayout timerHolder;
    private LinearLayout followContainer;
    private LinearLayout publisherCoinHolder;
    private ImageView clockIcon;
    private LinearLayout audioCallButton;
    private LinearLayout videoCallButton;
    private Chronometer publisherTimer;
    private TextView noContributorText;
    private LinearLayout giftCoinContainer;

    private LinearLayout subscriptionPanel;
    private ProgressBar subscriptionProgress;
    private RelativeLayout subscriptionButton;
    private TextView subscriptionText, subscriptionCoinText;

    //publisher coin holder labels
    private TextView publisherTotalCoin;
    private TextView publisherTotalGoldCoin;
    private TextView publisherTotalStar;
    private TextView publisherTotalLevel;
    private TextView publisherTotalVote;
    private LinearLayout startContainer;
    private LinearLayout voteContainer;
    private LinearLayout levelContainer;

    /**
     * Id of the user the card describes; replies are matched against it, and 0 skips the details
     * request entirely.
     */
    private long liveUserId;
    /**
     * When above 0 the details request is sent with this role id as well; it also picks the page
     * profile over the user profile in the constructor and is passed to the top-contributor and
     * report dialogs.
     */
    private long roleId;
    /**
     * Filled from the "pType" field of the details reply; until that reply arrives it stays 0 when
     * passed to the profile launcher or report dialog.
     */
    private int profileType;
    private String userName;
    private String country;
    private String imagePath;
    private long followingCount;
    private long followerCount;
    private long coinCount;
    /**
     * Rebuilt from scratch on each matching details reply; the UI runnable reads its image URL
     * after the counters have been copied into the plain fields below.
     */
    private LiveStreamingUserDTO userDto;
    /**
     * Static, so it is shared by every instance; each initViews call overwrites it, and
     * applyRoleLayout and refreshCoinTexts read it afterwards.
     */
    private static int viewerRole;
    /**
     * Set from the details reply and from follow replies; its negation is what the follow button
     * sends, so a tap asks for the opposite of the state last received.
     */
    private boolean following;
    /**
     * Milliseconds already elapsed on a running call; when positive, updateCallTimer backdates the
     * chronometer base by this amount so the display starts from it.
     */
    private long callElapsedMillis;
    private RecyclerView topContributorRecycler;
    private ViewerAdapter topContributorAdapter;
    /**
     * Kept so a second tap on the contributor strip does not open another copy while the first is
     * still added.
     */
    private TopViewersAndContributorDialog topContributorDialog;
    private Bundle dialogArguments;
    private Button followButton;
    /**
     * Hidden by the 2011 reply as soon as details arrive, or by hideShortProfileProgress after
     * five seconds if they never do.
     */
    private ProgressBar shortProfileProgress;
    //gift coin count
    long giftCoinCount = 0;
    //level & star & vote count
    int level = 0;
    /**
     * Star, vote and gold-coin counts are written only by the details reply and read only by
     * refreshCoinTexts.
     */
    long starCount = 0;
    long voteCount = 0;
    /**
     * A double because it is read with optDouble; a missing "gCoin" gives NaN there, and NaN fails
     * the greater-than-1 test, so the singular label is chosen.
     */
    double goldCoinCount;
    /**
     * The same list object is handed to the ViewerAdapter, so onTopContributorListUpdate must
     * clear and refill this instance rather than replace it for notifyDataSetChanged to show the
     * new rows.
     */
    ArrayList<StreamingViewerDTO> topContributors = new ArrayList<StreamingViewerDTO>();
    /**
     * Receives stopLiveView, startLiveCall and subscribeSuccessfully; the subscription reply
     * checks it for null, the click handlers do not.
     */
    LiveSessionListener streamListener;
    /**
     * Fired at the end of destroySubscriptionView; it is called without a null check, so a
     * listener must be supplied.
     */
    private ClickListener closeListener;
    /**
     * Chooses between the subscribe panel and the call panel in initViews, and makes the cancel
     * button stop the live view instead of closing; a successful subscription reply clears it.
     */
    private boolean subscriptionMode = false;
    /**
     * Separate from the general handler so the 15-second subscription timeout can be cancelled
     * with removeCallbacks without touching the progress-hide runnable.
     */
    private Handler subscriptionHandler = new Handler();
    /**
     * Posted by requestSubscription and removed by either subscription reply or
     * destroySubscriptionView; if it runs, no reply came within 15 seconds and the button is made
     * usable again.
     */
    Runnable subscriptionTimeout = new Runnable() {
        @Override
        public void run() {
            resetSubscriptionButton();
        }
    };
    /**
     * Used only to stop the profile picture from opening the current user's own profile; when
     * roleId is one of the user's pages, that page's profile stands in for the user.
     */
    private Profile myProfile;
    /**
     * Role codes stored in viewerRole; initViews chooses one and applyRoleLayout switches on it to
     * show or hide panels.
     */
    private static final int VIEW_TYPE_ADMIN = 1;
    private static final int VIEW_TYPE_GUEST = 2;
    private static final int VIEW_TYPE_PUBLISHER = 0;
    private static final int VIEW_TYPE_OTHER = 3;
    private static final int VIEW_TYPE_PIP = 4;

    /**
     * Construction has side effects: it registers this instance with the packet queue and the call
     * event handler and sends network requests, so each instance must later be torn down through
     * destroySubscriptionView.
     */
    public LiveUserDetailsDialog(Activity activity, View root, long liveUserId, long roleId, String userName, String streamImageUrl, boolean isSubscriptionMode, long elapsedTime, LiveSessionListener liveSessionListener, ClickListener listnerCallBack) {
        this.activity = activity;
        this.streamListener = liveSessionListener;
        this.rootView = root;
        this.liveUserId = liveUserId;
        this.roleId = roleId;
        this.userName = userName;
        this.imagePath = streamImageUrl;
        subscriptionMode = isSubscriptionMode;
        this.callElapsedMillis = elapsedTime;
        this.closeListener = listnerCallBack;
        // If the role id is one of the current user's pages, the page profile is treated as "me";
        // otherwise the personal profile is.
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleId)) {
            myProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(roleId);
        } else {
            myProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }

        // nameText is filled with "" + userName, which would show the word "null" for a null name;
        // the empty string shows nothing instead.
        if (this.userName == null) {
            this.userName = "";
        }

        // Registration comes before the requests below so their replies cannot arrive unheard; the
        // same actionCodes array is used to unregister later.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Routes contributor-list updates to this instance; destroySubscriptionView clears it by
        // passing null.
        VoiceCallEventHandler.getInstance().settopContributorCallBack(this);

        // Requests go out before initViews binds the views; any reply updates views only through
        // runOnUiThread.
        requestUserDetails();
        // Binds every view, chooses the role layout and renders whatever counters are set so far,
        // which are the defaults until the details reply lands.
        initViews();
    }

    /**
     * Asks for confirmation and, on yes, sends an admin invite for the viewed user, using the
     * current stream's utId, the current user's id, name and image, and numeric code 12; cancel
     * does nothing.
     */
    private void inviteBanned() {
        String no = activity.getResources().getString(com.lantazo.ringagent.R.string.no);
        String yes = activity.getResources().getString(com.lantazo.ringagent.R.string.yes);
        String message = activity.getResources().getString(com.lantazo.ringagent.R.string.banned_alert_msg);
        DialogHelper.dialogWithTwoButton(activity, no, yes, "", message, new DialogHelper.OkCancelListener() {
            @Override
            public void ok() {
                // Debug trace of the stream's utId next to the target user id.
                ShareHelper.debugLog(TAG, " " + LiveStreamingHelper.getInstance().getUtId() + " = " + liveUserId);
                // Carries the target's id, name and stream image as given to the constructor, plus
                // the viewer's admin status from LiveStreamingHelper.
                VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(), UserHelper.getInstance(App.getContext()).getUserTableId(),
                        12, UserHelper.getInstance(App.getContext()).getUserFullName(),
                        UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                        liveUserId, userName, imagePath, LiveStreamingHelper.getInstance().getViewerAdminStatus());
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Same confirmation-then-invite flow as inviteBanned, with the disconnect message and numeric
     * code 5.
     */
    private void inviteDisconnect() {
        String no = activity.getResources().getString(com.lantazo.ringagent.R.string.no);
        String yes = activity.getResources().getString(com.lantazo.ringagent.R.string.yes);
        String message = activity.getResources().getString(com.lantazo.ringagent.R.string.disconnect_live_alert);
        DialogHelper.dialogWithTwoButton(activity, no, yes, "", message, new DialogHelper.OkCancelListener() {
            @Override
            public void ok() {
                VoiceSdkHelper.inviteFromAdmin(LiveStreamingHelper.getInstance().getUtId(), UserHelper.getInstance(App.getContext()).getUserTableId(),
                        5, UserHelper.getInstance(App.getContext()).getUserFullName(),
                        UserHelper.getInstance(App.getContext()).getUserProfile().getImagePathWithOutPrefix(),
                        liveUserId, userName, imagePath, LiveStreamingHelper.getInstance().getViewerAdminStatus());
            }
            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Looks up every view under rootView, so the root must contain all these ids; the order at the
     * end matters, because the role must be chosen before applyRoleLayout and refreshCoinTexts
     * read it.
     */
    private void initViews() {
        profileImage = (CustomImageViewRectangleRound) rootView.findViewById(R.id.live_user_details_dialog_pic);
        profileImage.setOnClickListener(this);
        String streamImageUrl = "";
        // Spaces in the image path are encoded as %20 before loading; a null or empty path leaves
        // an empty URL to load.
        if (imagePath != null && imagePath.length() > 0) {
            streamImageUrl = imagePath.replaceAll(" ", "%20");
        }
        liveCallPanel = (LinearLayout) rootView.findViewById(R.id.live_call_panel);
        subscriptionPanel = (LinearLayout) rootView.findViewById(R.id.subsription_panel);
        subscriptionPanel.setOnClickListener(this);


        subscriptionCoinText = (TextView) rootView.findViewById(R.id.subscription_coin_text);
        subscriptionText = (TextView) rootView.findViewById(R.id.subscription_text);
        subscriptionButton = (RelativeLayout) rootView.findViewById(R.id.subscription_btn);
        subscriptionButton.setOnClickListener(this);
        subscriptionProgress = (ProgressBar) rootView.findViewById(R.id.subscription_progress_bar);


        // Subscription mode shows only the subscribe panel; otherwise only the call panel is
        // shown.
        if (subscriptionMode) {
            liveCallPanel.setVisibility(View.GONE);
            subscriptionPanel.setVisibility(View.VISIBLE);
        } else {
            liveCallPanel.setVisibility(View.VISIBLE);
            subscriptionPanel.setVisibility(View.GONE);
        }

        followContainer = (LinearLayout) rootView.findViewById(R.id.following_follower_conainer);
        ShareHelper.debugLog(TAG, LiveUserDetailsDialog.class.getCanonicalName() + "url " + streamImageUrl);
        // Shows the stream image passed in at once; the details reply later replaces it with the
        // profile image.
        ImageLoader.loadRoundCornerRectangleImage(streamImageUrl, profileImage);
        reportBlockButton = (ImageView) rootView.findViewById(R.id.live_streaming_report_block);
        dividerLine = (ImageView) rootView.findViewById(R.id.divider_line);
        followingLabel = (TextView) rootView.findViewById(R.id.following_text);
        followerLabel = (TextView) rootView.findViewById(R.id.follower_text);
        nameText = (TextView) rootView.findViewById(R.id.live_user_details_dialog_name);
        followingCountText = (TextView) rootView.findViewById(R.id.liver_user_details_following);
        locationText = (TextView) rootView.findViewById(R.id.location_text);
        followersCountText = (TextView) rootView.findViewById(R.id.liver_user_details_followers);
        totalCoinText = (TextView) rootView.findViewById(R.id.total_coin);
        cancelButton = (ImageView) rootView.findViewById(R.id.live_streaming_dialog_cancel);
        totalStarText = (TextView) rootView.findViewById(R.id.total_star);
        topContributorContainer = (LinearLayout) rootView.findViewById(R.id.top_contributor_container);
        totalLevelText = (TextView) rootView.findViewById(R.id.total_level);
        callChargeContainer = (LinearLayout) rootView.findViewById(R.id.callcharge_container);
        viewerCallChargeText = (TextView) rootView.findViewById(R.id.viewer_call_charge);
        cancelButton.setOnClickListener(this);
        publisherTimer = (Chronometer) rootView.findViewById(R.id.publisher_timer);
        coinInfoPanel = (LinearLayout) rootView.findViewById(R.id.coin_info_panel);
        publisherCoinHolder = (LinearLayout) rootView.findViewById(R.id.publisher_coin_holder);

        publisherTotalCoin = (TextView) rootView.findViewById(R.id.publisher_total_coin__);
        publisherTotalGoldCoin = (TextView) rootView.findViewById(R.id.publisher_total_gold_coin_);

        publisherTotalStar = (TextView) rootView.findViewById(R.id.publisher_total_star);
        publisherTotalLevel = (TextView) rootView.findViewById(R.id.publisher_total_level);
        publisherTotalVote = (TextView) rootView.findViewById(R.id.publisher_total_vote);

        viewerLevelStarHolder = (LinearLayout) rootView.findViewById(R.id.viewer_level_star_holder);
        timerHolder = (LinearLayout) rootView.findViewById(R.id.timer_holder);
        clockIcon = (ImageView) rootView.findViewById(R.id.clock_icon);
        audioCallButton = (LinearLayout) rootView.findViewById(R.id.btn_live_audio_call);
        videoCallButton = (LinearLayout) rootView.findViewById(R.id.btn_live_video_call);

        topContributorRecycler = (RecyclerView) rootView.findViewById(R.id.top_contributor_recycle_view);
        // Tapping any contributor item opens the full top-contributor list, not that contributor;
        // the tapped item is not used.
        topContributorAdapter = new ViewerAdapter(activity, topContributors, new ViewerAdapter.OnViewerClickListener() {
            @Override
            public void onListItemClickListener(StreamingViewerDTO streamingViewerDTO) {
                // isAdded is true while the earlier dialog is attached, so repeated taps show one
                // dialog.
                if (topContributorDialog != null && topContributorDialog.isAdded())
                    return;
                // Arguments: the role id, contributor type 3 and a flag marking the
                // top-contributor list, plus a localized title.
                topContributorDialog = new TopViewersAndContributorDialog();
                dialogArguments = new Bundle();
                dialogArguments.putLong("user_role_id", roleId);
                dialogArguments.putInt("extra_contributor_type", 3);
                dialogArguments.putBoolean("for_top_contributor", true);
                dialogArguments.putString("dialog_title", activity.getResources().getString(R.string.top_contributors));
                topContributorDialog.setArguments(dialogArguments);
                // Uses the framework fragment manager of the activity, not the support one used by
                // the report dialog.
                topContributorDialog.show(activity.getFragmentManager(), null);
            }
        });
        // Horizontal strip, not reversed, backed by the topContributors list.
        topContributorRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        topContributorRecycler.setAdapter(topContributorAdapter);
        outgoingCallContainer = (LinearLayout) rootView.findViewById(R.id.live_outgoing_call_container);
        //coin collection
        giftCoinText = (TextView) rootView.findViewById(R.id.gift_coin_txt);
        dividerLine = (ImageView) rootView.findViewById(R.id.divider_line);
        followButton = (Button) rootView.findViewById(R.id.btn_follow);
        shortProfileProgress = (ProgressBar) rootView.findViewById(R.id.progressBar_short_profile);
        noContributorText = (TextView) rootView.findViewById(R.id.no_contributor_text);
        giftCoinContainer = (LinearLayout) rootView.findViewById(R.id.gift_coin_container_layout);

        //publisher coin holder layouts
        startContainer = (LinearLayout) rootView.findViewById(R.id.start_container_layout);
        voteContainer = (LinearLayout) rootView.findViewById(R.id.vote_container_layout);
        levelContainer = (LinearLayout) rootView.findViewById(R.id.level_container_layout);

        // Starts the five-second fallback that hides the loading spinner even if no details reply
        // arrives.
        hideShortProfileProgress();
        // Role selection, checked in this order: publisher viewing own or own page's live gives
        // PUBLISHER; non-publisher viewing the stream's utId gives GUEST, even when that id is
        // also the user's own; publisher viewing someone else gives ADMIN; non-publisher viewing
        // own or own page's id gives PIP; every other non-publisher case gives OTHER.
        if (LiveStreamingHelper.getInstance().isIam_Publisher() && isMyLive()) {
            viewerRole = VIEW_TYPE_PUBLISHER;
        } else if (!LiveStreamingHelper.getInstance().isIam_Publisher() && liveUserId == LiveStreamingHelper.getInstance().getUtId()) {
            viewerRole = VIEW_TYPE_GUEST;
        } else if (LiveStreamingHelper.getInstance().isIam_Publisher() && !isMyLive()) {
            viewerRole = VIEW_TYPE_ADMIN;
        } else if (!LiveStreamingHelper.getInstance().isIam_Publisher() && isMyLive()) {
            viewerRole = VIEW_TYPE_PIP;
        } else {
            viewerRole = VIEW_TYPE_OTHER;
        }
        // Shadows and role layout are applied before listeners and text so the first frame has its
        // final visibility.
        applyTextShadows();
        // Only the views named in each case change; all others keep the visibility set in the
        // layout XML.
        applyRoleLayout();

        reportBlockButton.setOnClickListener(this);
        audioCallButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // Shows the constructor's name right away; the details reply overwrites it with the full
        // name.
        nameText.setText("" + userName);
        // Renders follow state before any reply, so the button starts as "follow" unless the user
        // is a friend.
        updateFollowButton();
        refreshCoinTexts();


    }

    /**
     * Runs only when both view and activity exist, and hides the spinner after 5000 ms whatever
     * the details reply did.
     */
    private void hideShortProfileProgress() {
        if (rootView != null && activity != null) {
            // Posted to the handler bound at construction.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shortProfileProgress.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Popup entries, filled in again each time openReportBlockPopUp inflates a new popup.
     */
    TextView reportText;
    TextView blockText;
    TextView unblockText;
    TextView inviteText;
    TextView muteText;
    TextView unmuteText;
    TextView disconnectPublisherText;
    TextView makeAdminText;
    TextView permanentBannedText;

    /**
     * Inflates a fresh popup on each call, hides every entry except report, then shows disconnect
     * and permanent ban only to system admins.
     */
    public void openReportBlockPopUp(View parentView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popV = layoutInflater.inflate(R.layout.report_block_popup_view, null);


        reportText = (TextView) popV.findViewById(R.id.report_text);
        blockText = (TextView) popV.findViewById(R.id.block_text);
        unblockText = (TextView) popV.findViewById(R.id.unblock_text);
        inviteText = (TextView) popV.findViewById(R.id.invite_text);
        muteText = (TextView) popV.findViewById(R.id.mute_text);
        unmuteText = (TextView) popV.findViewById(R.id.unmute_text);
        disconnectPublisherText = (TextView) popV.findViewById(R.id.disconnect_publisher_text);
        makeAdminText = (TextView) popV.findViewById(R.id.make_admin_text);
        permanentBannedText = (TextView) popV.findViewById(R.id.permanet_banned);

        final PopupWindow popWindow = new PopupWindow(popV,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // All optional entries start hidden; only the admin check below reveals any, and block,
        // unblock, invite, mute, unmute and make-admin stay hidden.
        blockText.setVisibility(View.GONE);
        unblockText.setVisibility(View.GONE);
        inviteText.setVisibility(View.GONE);
        muteText.setVisibility(View.GONE);
        unmuteText.setVisibility(View.GONE);
        disconnectPublisherText.setVisibility(View.GONE);
        makeAdminText.setVisibility(View.GONE);
        permanentBannedText.setVisibility(View.GONE);

        // System admins get the two entries that lead to inviteDisconnect and inviteBanned.
        if (LiveUtils.isSystemAdmin()) {
            disconnectPublisherText.setVisibility(View.VISIBLE);
            permanentBannedText.setVisibility(View.VISIBLE);
        }
        // One listener serves the three clickable entries and dismisses the popup after each
        // action.
        View.OnClickListener pop_up_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Report passes the user id, role id and profile type to the report dialog.
                    case R.id.report_text:

                        ReportDialogFragment reportDialog = new ReportDialogFragment();
                        Bundle args = new Bundle();
                        args.putLong("utId", liveUserId);
                        args.putLong("roleId", roleId);
                        args.putInt("profileType", profileType);
                        reportDialog.setArguments(args);
                        // Needs the activity to be a FragmentActivity, because it uses the support
                        // fragment manager.
                        reportDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);

                        popWindow.dismiss();
                        break;
                    // Both admin entries first open a confirmation; the invite goes out only if
                    // the user confirms.
                    case R.id.disconnect_publisher_text:
                        inviteDisconnect();
                        popWindow.dismiss();
                        break;
                    case R.id.permanet_banned:
                        inviteBanned();
                        popWindow.dismiss();
                        break;
                }
            }
        };
        reportText.setOnClickListener(pop_up_listener);
        disconnectPublisherText.setOnClickListener(pop_up_listener);
        permanentBannedText.setOnClickListener(pop_up_listener);

        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup, or the back key, dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // The popup's top-left corner is placed at the anchor's screen position; for example, a
        // button at screen (600, 120) puts the popup at (600, 120) with no gravity offset.
        int[] loc = new int[2];
        parentView.getLocationOnScreen(loc);
        Point p = new Point();
        p.x = loc[0];
        p.y = loc[1];
        popWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, p.x, p.y);
    }


    /**
     * Teardown for the card: stops the timer, drops the pending subscription timeout, unregisters
     * the packet and contributor listeners, then notifies the owner to close.
     */
    public void destroySubscriptionView() {
        // Any exception from stopping the timer or removing the callback is swallowed so that
        // unregistering and the close callback still run.
        try {
            if (null != publisherTimer)
                publisherTimer.stop();

            subscriptionHandler.removeCallbacks(subscriptionTimeout);

        } catch (Exception e) {
        }
        // Must use the same actionCodes array that the constructor registered.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        VoiceCallEventHandler.getInstance().settopContributorCallBack(null);
        // Called last, after this instance no longer receives packets or contributor updates.
        closeListener.onClick();

    }

    /**
     * Gives the card's text and the timer a 2-pixel black shadow with no offset; the viewer's
     * gift-coin text and the gold-coin text get none.
     */
    private void applyTextShadows() {
        nameText.setShadowLayer(2, 0, 0, Color.BLACK);
        followingCountText.setShadowLayer(2, 0, 0, Color.BLACK);
        followersCountText.setShadowLayer(2, 0, 0, Color.BLACK);
        totalCoinText.setShadowLayer(2, 0, 0, Color.BLACK);
        followingLabel.setShadowLayer(2, 0, 0, Color.BLACK);
        followerLabel.setShadowLayer(2, 0, 0, Color.BLACK);
        totalStarText.setShadowLayer(2, 0, 0, Color.BLACK);
        publisherTimer.setShadowLayer(2, 0, 0, Color.BLACK);
        totalLevelText.setShadowLayer(2, 0, 0, Color.BLACK);

        publisherTotalCoin.setShadowLayer(2, 0, 0, Color.BLACK);
        publisherTotalStar.setShadowLayer(2, 0, 0, Color.BLACK);
        publisherTotalLevel.setShadowLayer(2, 0, 0, Color.BLACK);
        publisherTotalVote.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    /**
     * Sets panel visibility for the role chosen in initViews; PUBLISHER and GUEST also start or
     * fill the call timer.
     */
    private void applyRoleLayout() {
        if (rootView != null && activity != null) {
            switch (viewerRole) {
                // The owner of the live sees publisher totals and top contributors, no report
                // button (invisible, so its space is kept) and no follow button; the call charge
                // shows only while incoming calls are on.
                case VIEW_TYPE_PUBLISHER:
                    followContainer.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the header layout from shifting.
                    reportBlockButton.setVisibility(View.INVISIBLE);
                    publisherCoinHolder.setVisibility(View.VISIBLE);
                    coinInfoPanel.setVisibility(View.GONE);
                    outgoingCallContainer.setVisibility(View.GONE);
                    topContributorContainer.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    viewerLevelStarHolder.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                    giftCoinContainer.setVisibility(View.GONE);
                    // The incoming-call flag decides whether the per-minute charge row is shown to
                    // the publisher.
                    if (LiveStreamingHelper.getInstance().isIncomingCallOn()) {
                        callChargeContainer.setVisibility(View.VISIBLE);
                    } else {
                        callChargeContainer.setVisibility(View.GONE);

                    }
                    // Fills the timer for a played video, or starts the chronometer when a call is
                    // already running.
                    updateCallTimer();
                    break;
                // A plain viewer seeing another viewer gets the viewer coin panel, level and star,
                // gift coins and a report button; follow counts, contributors, calls, votes and
                // the timer are hidden.
                case VIEW_TYPE_OTHER:
                    followContainer.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);
                    topContributorContainer.setVisibility(View.GONE);
                    reportBlockButton.setVisibility(View.VISIBLE);
                    publisherCoinHolder.setVisibility(View.GONE);
                    coinInfoPanel.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    outgoingCallContainer.setVisibility(View.GONE);
                    viewerLevelStarHolder.setVisibility(View.VISIBLE);
                    timerHolder.setVisibility(View.GONE);
                    giftCoinContainer.setVisibility(View.VISIBLE);
                    voteContainer.setVisibility(View.GONE);
                    break;
                // Like OTHER, but with the outgoing-call buttons shown.
                case VIEW_TYPE_ADMIN:
                    followButton.setVisibility(View.GONE);
                    followContainer.setVisibility(View.GONE);
                    viewerLevelStarHolder.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    reportBlockButton.setVisibility(View.VISIBLE);
                    publisherCoinHolder.setVisibility(View.GONE);
                    coinInfoPanel.setVisibility(View.VISIBLE);
                    voteContainer.setVisibility(View.GONE);
                    timerHolder.setVisibility(View.GONE);
                    // Only this role and GUEST with incoming calls on show the audio and video
                    // call buttons.
                    outgoingCallContainer.setVisibility(View.VISIBLE);
                    giftCoinContainer.setVisibility(View.VISIBLE);
                    topContributorContainer.setVisibility(View.GONE);
                    break;
                // A viewer looking at the stream's owner sees publisher totals, the follow button
                // and counts, and contributors; call charge and call buttons show only while
                // incoming calls are on.
                case VIEW_TYPE_GUEST:
                    followContainer.setVisibility(View.VISIBLE);
                    publisherCoinHolder.setVisibility(View.VISIBLE);
                    coinInfoPanel.setVisibility(View.GONE);
                    // One flag controls both the charge row and the call buttons, so they are
                    // shown and hidden together.
                    if (LiveStreamingHelper.getInstance().isIncomingCallOn()) {
                        callChargeContainer.setVisibility(View.VISIBLE);
                        outgoingCallContainer.setVisibility(View.VISIBLE);
                    } else {
                        callChargeContainer.setVisibility(View.GONE);
                        outgoingCallContainer.setVisibility(View.GONE);
                    }
                    topContributorContainer.setVisibility(View.VISIBLE);
                    giftCoinContainer.setVisibility(View.GONE);
                    viewerLevelStarHolder.setVisibility(View.GONE);
                    reportBlockButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.VISIBLE);
                    followContainer.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    updateCallTimer();
                    break;
                // A non-publisher looking at their own or their page's id gets the viewer panel
                // with no follow, call or publisher views; report is invisible so the layout keeps
                // its space.
                case VIEW_TYPE_PIP:
                    followButton.setVisibility(View.GONE);
                    publisherCoinHolder.setVisibility(View.GONE);
                    coinInfoPanel.setVisibility(View.VISIBLE);
                    followContainer.setVisibility(View.GONE);
                    viewerLevelStarHolder.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    outgoingCallContainer.setVisibility(View.GONE);
                    giftCoinContainer.setVisibility(View.VISIBLE);
                    topContributorContainer.setVisibility(View.GONE);
                    reportBlockButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Shows "following" in the following colour or "follow" in the other colour from the following
     * field; a friend always shows "following" and the button is disabled.
     */
    private void updateFollowButton() {
        if (rootView != null && activity != null) {
            if (following) {
                followButton.setText(R.string.user_short_profile_following);
                followButton.setTextColor(activity.getResources().getColor(R.color.green_following_button));
            } else {
                followButton.setText(R.string.user_short_profile_follow);
                followButton.setTextColor(activity.getResources().getColor(R.color.ringIDColor));
            }

            // Checked after the follow state so friendship overrides it; once disabled here, the
            // button is not enabled again by this method.
            if (UserHelper.getInstance(App.getContext()).isFriend(liveUserId)) {
                followButton.setText(R.string.user_short_profile_following);
                followButton.setTextColor(activity.getResources().getColor(R.color.green_following_button));
                followButton.setEnabled(false);
            }
        }
    }

    /**
     * Two modes: for a played video it shows the video's total duration once, otherwise it formats
     * a live chronometer that counts up from the elapsed call time.
     */
    private void updateCallTimer() {
        // Comparing with true is the same as testing the flag itself.
        if (LiveStreamingHelper.getInstance().isPlayLiveVideo() == true) {
            timerHolder.setVisibility(View.VISIBLE);
            long duration = LiveStreamingHelper.getInstance().getVideoDuration();
            // Splits milliseconds into h, m and s; for example 3,725,000 ms gives 1 hour, 2
            // minutes, 5 seconds and the text "01:02:05"; hours of 100 or more print all their
            // digits.
            int hours = (int) (duration / (60 * 60 * 1000));
            int minutes = (int) ((duration - (hours * 60 * 60 * 1000)) / (60 * 1000));
            int seconds = (int) ((duration - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / (1000));
            String hourText = "";
            if (hours < 10) {
                hourText = "0" + hours;
            } else {
                hourText = hours + "";
            }
            String minText = "";
            if (minutes < 10) {
                minText = "0" + minutes;
            } else {
                minText = "" + minutes;
            }
            String secText = "";
            if (seconds < 10) {
                secText = "0" + seconds;

            } else {
                secText = "" + seconds;
            }

            publisherTimer.setText("" + hourText + ":" + minText + ":" + secText);
        } else {
            // The listener overrides the chronometer's default text with zero-padded hh:mm:ss
            // derived from its base on each tick.
            publisherTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {

                    // Elapsed time since the base; with callElapsedMillis 90,000 the first tick
                    // shows about "00:01:30".
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    int h = (int) (time / 3600000);
                    int m = (int) (time - h * 3600000) / 60000;
                    int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                    String hh = h < 10 ? "0" + h : h + "";
                    String mm = m < 10 ? "0" + m : m + "";
                    String ss = s < 10 ? "0" + s : s + "";

                    chronometer.setText(hh + ":" + mm + ":" + ss);
                }
            });
            // With no elapsed call time the chronometer is never started and the timer row keeps
            // its previous visibility.
            if (callElapsedMillis > 0) {
                timerHolder.setVisibility(View.VISIBLE);
                // Started before the base is moved; the next tick reads the new base, so the
                // display still counts from callElapsedMillis.
                publisherTimer.start();
                // Backdating the base by the elapsed call time makes elapsedRealtime minus base
                // equal that time at once.
                publisherTimer.setBase(SystemClock.elapsedRealtime() - callElapsedMillis);
            }
        }
    }


    /**
     * Writes every counter field and the subscription price into the views; called once from
     * initViews and again after each details reply, so its values are the defaults until then.
     */
    private void refreshCoinTexts() {
        if (rootView != null && activity != null) {
            // Plural only above 1: 0 and 1 give "Coin", 2 gives "Coins"; gift coins and gold coins
            // follow the same rule.
            if (coinCount > 1) {
                totalCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " Coins");
                publisherTotalCoin.setText(NumberFormatter.getTotalCount(coinCount) + " Coins");
            } else {
                totalCoinText.setText(NumberFormatter.getTotalCount(coinCount) + " Coin");
                publisherTotalCoin.setText(NumberFormatter.getTotalCount(coinCount) + " Coin");
            }
            if (giftCoinCount > 1) {
                giftCoinText.setText(NumberFormatter.getTotalCount(giftCoinCount) + " Gift Coins");
            } else {
                giftCoinText.setText(NumberFormatter.getTotalCount(giftCoinCount) + " Gift Coin");
            }
            // Gold coins use localized labels, while the plain coin and gift labels are fixed
            // English text.
            if (goldCoinCount > 1) {
                publisherTotalGoldCoin.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + activity.getString(R.string.gold_coins_label));
            } else {
                publisherTotalGoldCoin.setText(NumberFormatter.getTotalCount(goldCoinCount) + " " + activity.getString(R.string.gold_coin));
            }

            followersCountText.setText(NumberFormatter.getTotalCount(followerCount));
            followingCountText.setText(NumberFormatter.getTotalCount(followingCount));
            totalLevelText.setText(NumberFormatter.getTotalCount(level) + " Level");
            totalStarText.setText(NumberFormatter.getTotalCount(starCount) + " Star ");

            publisherTotalStar.setText(NumberFormatter.getTotalCount(starCount) + " Star ");
            publisherTotalLevel.setText(NumberFormatter.getTotalCount(level) + " Level");
            publisherTotalVote.setText(NumberFormatter.getTotalCount(voteCount) + " Vote ");
            // A tariff above 0 shows as coins per minute, for example 5 becomes "5 Coins / min"; 0
            // or less shows " Free ".
            if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                viewerCallChargeText.setText("" + LiveStreamingHelper.getInstance().getTarrifAmount() + " Coins / min");
            } else {
                viewerCallChargeText.setText(" Free ");
            }
            // Publisher and guest views take the country from LiveStreamingHelper; every other
            // role uses the country from the details reply; an empty or null value shows the
            // not-set string.
            if (viewerRole == VIEW_TYPE_PUBLISHER || viewerRole == VIEW_TYPE_GUEST) {
                if (LiveStreamingHelper.getInstance().getCountry() != null && (LiveStreamingHelper.getInstance().getCountry().length() > 0)) {
                    locationText.setText("" + LiveStreamingHelper.getInstance().getCountry());
                } else {
                    locationText.setText(R.string.not_set);
                }
            } else {
                // country stays null until the details reply sets it.
                if (country != null && country.length() > 0) {
                    locationText.setText("" + country);
                } else {
                    locationText.setText(R.string.not_set);
                }
            }
            // Currency code 2 uses the localized gold-coin labels; any other code uses fixed
            // "Coin"/"Coins", with the same above-1 plural rule.
            if (LiveStreamingHelper.getInstance().getSubscriptionCurrency() == 2) {
                if (LiveStreamingHelper.getInstance().getLiveSubAmount() > 1) {
                    subscriptionCoinText.setText("" + LiveStreamingHelper.getInstance().getLiveSubAmount() + " " + activity.getString(R.string.gold_coins_label));
                } else {
                    subscriptionCoinText.setText("" + LiveStreamingHelper.getInstance().getLiveSubAmount() + " " + activity.getString(R.string.gold_coin));
                }
            } else {
                if (LiveStreamingHelper.getInstance().getLiveSubAmount() > 1) {
                    subscriptionCoinText.setText("" + LiveStreamingHelper.getInstance().getLiveSubAmount() + " Coins");
                } else {
                    subscriptionCoinText.setText("" + LiveStreamingHelper.getInstance().getLiveSubAmount() + " Coin");
                }
            }
        }
    }

    private boolean isMyLive() {
        // The live user is either the current user or one of the current user's pages
        return UserHelper.getInstance(activity).isMySelf(liveUserId) || UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(liveUserId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_user_details_dialog_pic:
                ShareHelper.debugLog(TAG, LiveUserDetailsDialog.class.getCanonicalName() + "utid  " + myProfile.getUserTableId() + " ==" + liveUserId);
                // Opens the profile only for a positive id that differs from the current profile's
                // id, so tapping one's own picture does nothing.
                if (liveUserId > 0 && myProfile.getUserTableId() != liveUserId) {
                    ProfileLauncher.startMainProfile(activity, liveUserId, profileType);
                }
                break;
            case R.id.live_streaming_report_block:
                openReportBlockPopUp(v);
                break;
            // The cancel button does nothing if the activity or root view is missing.
            case R.id.live_streaming_dialog_cancel:
                if (activity != null && rootView != null) {
                    // In subscription mode cancelling leaves the live view through the listener;
                    // otherwise it just closes this card.
                    if (subscriptionMode) {
                        streamListener.stopLiveView(liveUserId);
                    } else {
                        destroySubscriptionView();
                    }
                }
                break;
            case R.id.subscription_btn:
                requestSubscription();
                break;
            // Sends the opposite of the current following state; the button updates only when the
            // 1063 reply arrives.
            case R.id.btn_follow:
                LiveStreamRequests.sendFollowUnFollowRequest(!following, liveUserId);
                break;
            case R.id.btn_live_audio_call:
                // Call type 1 is audio and 2 is video, as LiveCallDialogFragment passes them.
                streamListener.startLiveCall(liveUserId, userName, imagePath, 1, 0);
                break;
            case R.id.btn_live_video_call:
                streamListener.startLiveCall(liveUserId, userName, imagePath, 2, 0);
                break;
        }
    }

    /**
     * Needs a network connection and enough viewer coins; otherwise it shows a toast or the buy
     * dialog and sends nothing.
     */
    private void requestSubscription() {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            long coin = LiveStreamingHelper.getInstance().getViewerCoinCount();
            // Balance check, for example 50 coins against a price of 100 opens the
            // insufficient-balance dialog, while 100 against 100 sends the request.
            if (coin >= LiveStreamingHelper.getInstance().getLiveSubAmount()) {
                LiveStreamRequests.sendStreamSubscriptionRequest(LiveStreamingHelper.getInstance().getLiveSubAmount()
                        , LiveStreamingHelper.getInstance().getStreamId(), LiveStreamingHelper.getInstance().getOwn_id()
                        , LiveStreamingHelper.getInstance().getUtId(), LiveStreamingHelper.getInstance().getDonationPageId()
                        , LiveStreamingHelper.getInstance().getSubscriptionCurrency());
                // Shows progress, disables the button and dims its label until a 1089 reply or the
                // timeout undoes it.
                subscriptionProgress.setVisibility(View.VISIBLE);
                subscriptionButton.setEnabled(false);
                subscriptionText.setAlpha(.2f);
                // If no subscription reply arrives within 15000 ms the runnable resets the button
                // so the user can retry.
                subscriptionHandler.postDelayed(subscriptionTimeout, 15000);
            } else {
                showInsufficientBalanceDialog();
            }
        } else {
            Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The left "Ok" button only closes the dialog; the right "Buy" button opens the wallet with
     * the viewer's current coin count.
     */
    private void showInsufficientBalanceDialog() {
        DialogUtils.showDialogWithDoubleBtn(activity
                , activity.getResources().getString(R.string.live_call_insufficient_balance_title)
                , activity.getResources().getString(R.string.live_call_insufficient_balance_body)
                , activity.getResources().getString(R.string.Ok)
                , activity.getResources().getString(R.string.buy)
                , new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View view) {
                        // Passes the current viewer coin count to the wallet screen.
                        WalletPaymentGatewayActivity.startActivity(activity
                                , LiveStreamingHelper.getInstance().getViewerCoinCount()
                                , true
                                , false);
                    }

                    @Override
                    public void onLeftButtonClick(View view) {
                    }
                },
                true);
    }

    /**
     * Reverses the three changes made by requestSubscription; called by the timeout and by a
     * failed subscription reply.
     */
    private void resetSubscriptionButton() {
        subscriptionProgress.setVisibility(View.GONE);
        subscriptionButton.setEnabled(true);
        subscriptionText.setAlpha(1.0f);
    }

    /**
     * Asks for the user's details, whose reply comes back as action 2011; an id of 0 sends
     * nothing, and the spam-list request is sent in every case.
     */
    private void requestUserDetails() {
        if (liveUserId != 0) {
            // A positive role id selects the overload that also carries the role id.
            if (roleId > 0) {
                LiveStreamRequests.sendLiveStreamingUserDetailsRequest(liveUserId, roleId);
            } else {
                LiveStreamRequests.sendLiveStreamingUserDetailsRequest(liveUserId);
            }
        }
        // Sent even when liveUserId is 0.
        RequestSender.sendSpamListRequest(1);
    }

    /**
     * Packets with these actions reach onReceivedMessage; its switch acts on 1089, 1063 and 2011,
     * and other actions pass through with no effect.
     */
    private int[] actionCodes = {1044, 2011, 1089, 1063};

    /**
     * Called off the UI thread; each branch reads the JSON here and touches views only inside
     * runOnUiThread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        final JSONObject jsonObject = packet.getJsonObject();
        switch (action) {
            // Subscription reply: success is applied only when it names the current user and the
            // stream owner held in LiveStreamingHelper; failure resets the button with no id
            // check.
            case 1089:
                try {
                    // optBoolean returns false when the key is missing, so a reply without it is
                    // treated as failure.
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        final long userId = jsonObject.optLong(ApiKeys.USER_ID, 0);
                        final long ownerId = jsonObject.optLong("toUserId", 0);
                        // The server message "mg" is preferred; the localized success text is the
                        // fallback.
                        final String message = jsonObject.optString("mg", activity.getResources().getString(R.string.subscribe_sucs));
                        // The id check runs on the UI thread, so a reply meant for another user or
                        // owner is dropped there and its timeout stays pending.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both ids must match; for example a reply for the current user
                                // but another stream owner changes nothing.
                                if (userId == UserHelper.getInstance(App.getContext()).getUserTableId() && ownerId == LiveStreamingHelper.getInstance().getOwn_id()) {
                                    // Balances are updated only when coin info is present; missing
                                    // fields become 0.
                                    JSONObject coinObject = jsonObject.optJSONObject(ApiKeys.COIN_INFO);
                                    if (coinObject != null) {
                                        long availableCoinCount = coinObject.optLong(ApiKeys.AVAILABLE_COIN, 0);
                                        long viewersCoinCount = coinObject.optLong(ApiKeys.VIEWER_COIN, 0);
                                        long coins = coinObject.optLong(ApiKeys.GIFT_COIN, 0);
                                        LiveStreamingHelper.getInstance().setGiftCoin(coins);
                                        LiveStreamingHelper.getInstance().setViewerCoinCount(viewersCoinCount);
                                        LiveStreamingHelper.getInstance().setAvailableCoin(availableCoinCount);
                                    }

                                    // The timeout is cancelled before teardown so it cannot reset
                                    // a button that is closing.
                                    ThrottledToast.show(activity, message);
                                    subscriptionHandler.removeCallbacks(subscriptionTimeout);
                                    // Cleared before teardown, so later cancel taps close the card
                                    // instead of stopping the live view.
                                    subscriptionMode = false;
                                    if (streamListener != null)
                                        streamListener.subscribeSuccessfully();
                                    // A successful subscription always closes the card through the
                                    // close listener.
                                    destroySubscriptionView();
                                }
                            }
                        });
                    } else {
                        // Failure shows the server message or the localized failure text, cancels
                        // the timeout and makes the button usable again.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message = jsonObject.optString("mg", activity.getResources().getString(R.string.subscribe_failed));
                                ThrottledToast.show(activity, message);
                                subscriptionHandler.removeCallbacks(subscriptionTimeout);
                                resetSubscriptionButton();
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }

                break;
            // Guarding on activity here avoids posting to a missing activity.
            case 1063:
                // A follow or unfollow reply for the user shown turns the button to the new state.
                if (jsonObject.optBoolean(ApiKeys.SUCCESS) && jsonObject.optLong("utId") == liveUserId && activity != null) {
                    // A missing "follow" key reads as false, so the button then shows "follow".
                    following = jsonObject.optBoolean("follow");
                    // Rendering is posted to the UI thread because packets arrive on another
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFollowButton();
                        }
                    });
                }
                break;
            // Details reply: only a successful reply for liveUserId is used; getJSONObject throws
            // when "user" is missing, and the catch below logs it.
            case 2011:
                try {
                    boolean success = packet.getJsonObject().optBoolean(ApiKeys.SUCCESS);
                    if (success) {
                        // Missing numeric fields read as 0 and missing strings as the given
                        // defaults, so a sparse reply shows zero counts rather than failing.
                        JSONObject friend = packet.getJsonObject().getJSONObject("user");
                        long utId = friend.optLong("utId");
                        // Replies for other users, such as another card's request, are ignored.
                        if (liveUserId == utId) {
                            if (success && activity != null) {
                                userDto = new LiveStreamingUserDTO();
                                String name = friend.optString(ApiKeys.NAME, "");
                                userDto.setName(name);
                                userDto.setUtId(utId);
                                userDto.setFollowerCount(friend.optLong("followerCount"));
                                userDto.setFollowingCount(friend.optLong("followingCount"));
                                userDto.setIsFollowing(friend.optBoolean("isFollowing"));
                                userDto.setCountry(friend.optString("cnty", ""));
                                userDto.setProfileImgUrl(friend.optString("prIm", ""));
                                userDto.setViewCount(friend.optLong("vwc"));
                                userDto.setCoinCount(friend.optLong("cnc"));
                                userDto.setLevel(friend.optInt("lbl"));
                                userDto.setStarCount(friend.optLong("star"));
                                userDto.setVoteCount(friend.optLong("vote"));
                                userDto.setGiftCoin(friend.optLong("giftCoin"));
                                // Saved for the profile launcher and the report dialog.
                                profileType = friend.optInt("pType");
                                // optDouble yields NaN when "gCoin" is absent.
                                goldCoinCount = friend.optDouble("gCoin");
                                // Replaces the name passed to the constructor; a missing full name
                                // becomes an empty string.
                                userName = friend.optString(ApiKeys.FULL_NAME);
                                country = userDto.getCountry();
                                coinCount = userDto.getCoinCount();
                                level = userDto.getLevel();
                                starCount = userDto.getStarCount();
                                voteCount = userDto.getVoteCount();
                                giftCoinCount = userDto.getGiftCoin();
                                followingCount = userDto.getFollowingCount();
                                followerCount = userDto.getFollowerCount();
                                following = userDto.isFollowing();
                                FriendProfile friendProfile = new FriendProfile();
                                friendProfile.setUtid(liveUserId);
                                friendProfile.setFriendName(userName);
                                friendProfile.setImagePath(userDto.getProfileImgUrl());
                                // All view changes for this reply happen together on the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shortProfileProgress.setVisibility(View.GONE);
                                        nameText.setText("" + userName);
                                        // Spaces are encoded as %20 as in initViews; an absent
                                        // image gives an empty URL.
                                        String url = userDto.getProfileImgUrl().replaceAll(" ", "%20");

                                        ImageLoader.loadRoundCornerRectangleImage(url, profileImage);
                                        refreshCoinTexts();
                                        updateFollowButton();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
                break;
        }
    }

    /**
     * Not used here; only onTopContributorListUpdate fills the contributor strip.
     */
    @Override
    public void onTopContributorsByCoinType(long l, int i, ArrayList<ViewerDTO> arrayList, boolean b) {

    }

    /**
     * Merges each update into topContributorMap keyed by viewer id, then rebuilds and sorts the
     * shared list and refreshes the strip on the UI thread; a null list throws and is logged.
     */
    @Override
    public void onTopContributorListUpdate(long publisherId, ArrayList<ViewerDTO> result) {
        try {
            // Each ViewerDTO is copied into a StreamingViewerDTO tagged with the publisher id from
            // the callback.
            for (int i = 0; i < result.size(); i++) {
                ViewerDTO dto = result.get(i);
                StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();
                streamingViewerDTO.setPublisherId(publisherId);
                streamingViewerDTO.setViewerId(dto.getViewerId());
                streamingViewerDTO.setViewerFullName(dto.getViewerFullName());
                streamingViewerDTO.setProfileImageURL(dto.getProfileImageURL());
                streamingViewerDTO.setRank(dto.getRank());
                // A viewer status of 0 is stored as type 1; any other status is kept as it is.
                streamingViewerDTO.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                LiveUtils.findViewerPosition(streamingViewerDTO);
                // Keyed by viewer id, so a viewer present in two updates keeps one entry with the
                // newer values; entries are never removed, so viewers missing from a later update
                // remain.
                topContributorMap.put(streamingViewerDTO.getViewerId(), streamingViewerDTO);
            }
            // Refilled in place so the adapter, which holds this same list, sees the change.
            topContributors.clear();
            topContributors.addAll(topContributorMap.values());
            // Ordered by StreamingViewerDTO's natural ordering, because HashMap values come in no
            // fixed order.
            Collections.sort(topContributors);
            // notifyDataSetChanged must run on the UI thread, while this callback may not.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshTopContributors();
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Holds every contributor received so far for this card, merged across updates.
     */
    private HashMap<Long, StreamingViewerDTO> topContributorMap = new HashMap<Long, StreamingViewerDTO>();

    /**
     * Non-empty lists refresh the adapter; an empty list shows the no-contributor text instead.
     */
    private void refreshTopContributors() {
        // With an adapter present, a non-empty list is redrawn from the shared topContributors
        // list.
        if (topContributors.size() > 0) {
            if (topContributorAdapter != null) {
                topContributorAdapter.notifyDataSetChanged();
            }
        } else {
            // Only this branch changes the text's visibility; a later non-empty update does not
            // hide it again.
            noContributorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Donation lists are ignored by this card.
     */
    @Override
    public void onDonationCollectionListUpdate(long l, ArrayList<ViewerDTO> arrayList) {

    }

    /**
     * Event contributor lists are ignored; the card shows only the list from
     * onTopContributorListUpdate.
     */
    @Override
    public void onEventTopContributorListUpdate(long l, ArrayList<ViewerDTO> arrayList) {

    }

    /**
     * Local data callbacks are ignored.
     */
    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

}
