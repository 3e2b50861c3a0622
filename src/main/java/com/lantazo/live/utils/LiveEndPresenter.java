/*
 * Shows the summary screen for a finished live stream: the publisher's photo and name, start time,
 * duration and viewer, vote and follower totals, plus follow, back and profile buttons. The
 * constructor fills fields from the LiveEndDTO, asks the server for fresh stream statistics when a
 * stream id is present, binds the views and renders them. Packets with action 1063 update the
 * follow button, and packets with action 2068 overwrite the counters and re-render through
 * updateUi on the UI thread. The isFollowing field is shared by updateUi, the follow click and
 * both packet paths. It holds the state to request next, not the current state. destroy() must be
 * called to unregister from the packet processor.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.live.services.model.LiveChnlEndReasonDto;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.voicecall.CallEventListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.gift.ClickListener;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import com.bumptech.glide.Priority;

import java.util.UUID;

import org.json.JSONObject;

public class LiveEndPresenter implements CallEventListener, View.OnClickListener, PacketListener {

    private static String TAG = "LiveEndActivity";
    private View rootView;
    private ImageView publisherImgBg;
    private CircleImageView publisherImgView;
    private Activity activity;
    private TextView endTextView;
    private TextView startTimeView;
    private LinearLayout endTimeHolder;
    private TextView publisherNameView;
    private TextView totalTimeView;
    private TextView totalViewerView;
    private TextView totalFollowerView;
    private TextView followerTextView;
    private TextView totalVoteView;
    private TextView voteTextView;
    private TextView viewerTextView;
    private Button followButton;
    private LinearLayout followPublisherLayout;
    private Button backToHomeButton;
    private long durationMillis;
    private long startTime;
    private String publisherName;
    private boolean isFollowing;
    private long viewerCount;
    private long voteCount;
    private long followerCount;
    /**
     * Source of the initial values; it is read once in loadIntentData and not consulted again.
     */
    private LiveEndDTO intentDataProvider;
    /**
     * Decides the heading: an interrupted end shows the server's reason message and hides the
     * start-time row.
     */
    private LiveChnlEndReasonDto endReasonDto;
    /**
     * Packet actions this presenter subscribes to; onReceivedMessage switches on these same two
     * values, so a change here must be mirrored there.
     */
    private int[] actionTypes = {1063, 2068};
    /**
     * Empty by default, so no statistics request is sent if loadIntentData fails before setting
     * it.
     */
    private String streamId = "";
    private ClickListener closeListener;
    private long publisherUtId;
    /**
     * When true the total-like row is hidden in initViews; it is read only there, so it must be
     * set before initViews runs.
     */
    private boolean isDonation = false;
    private LinearLayout totalLikeHolder;
    private String publisherImgUrl = "";

    /**
     * The order is required: register for packets before sending the stats request so the reply is
     * not missed, load data before testing streamId, and bind views before updateUi touches them.
     */
    public LiveEndPresenter(Activity activity, View rootView, LiveEndDTO intentDataProvider, LiveChnlEndReasonDto endReasonDto, ClickListener closeListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.intentDataProvider = intentDataProvider;
        this.endReasonDto = endReasonDto;
        this.closeListener = closeListener;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        loadIntentData();
        if (streamId != null && streamId.length() > 0) {
            // UUID.fromString throws IllegalArgumentException for a non-UUID string, and nothing
            // here catches it, so the stream id must be well formed.
            LiveStreamRequests.sendStreamStatRequest(UUID.fromString(streamId));
        }
        initViews();
        updateUi();
    }

    private void loadIntentData() {
        // A failing getter stops the copy at that point, and every later field keeps its default,
        // for example streamId stays empty and isDonation stays false.
        try {
            boolean publisherAlreadyEndLive = intentDataProvider.isPublisherAlreadyEndLive();
            durationMillis = intentDataProvider.getDuration();
            startTime = intentDataProvider.getStartTime();
            publisherName = intentDataProvider.getPublisherName();
            isFollowing = intentDataProvider.isFollowing();
            viewerCount = intentDataProvider.getViewerCount();
            voteCount = intentDataProvider.getVoteCount();
            followerCount = intentDataProvider.getFollowerCount();
            long totalEarning = intentDataProvider.getCoinCount();

            publisherImgUrl = intentDataProvider.getProfileImgUrl();
            publisherUtId = intentDataProvider.getUtId();
            streamId = intentDataProvider.getStreamId();
            long roomId = intentDataProvider.getRoomId();
            isDonation = intentDataProvider.isDonation();
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "getIntentData " + e.toString());
        }

    }

    /**
     * Besides looking up views, this makes the presenter the click handler for the follow button,
     * the back button and the publisher photo, which onClick then tells apart by view id.
     */
    private void initViews() {
        endTextView = rootView.findViewById(R.id.live_end_text);
        startTimeView = rootView.findViewById(R.id.live_start_time);
        endTimeHolder = rootView.findViewById(R.id.live_end_time_holder);
        publisherImgBg = rootView.findViewById(R.id.live_end_publisher_img_bg);
        publisherImgView = rootView.findViewById(R.id.live_end_publisher_img);
        publisherNameView = rootView.findViewById(R.id.live_end_publisher_name);
        totalTimeView = rootView.findViewById(R.id.live_end_total_time);
        totalViewerView = rootView.findViewById(R.id.live_end_total_viewer);
        viewerTextView = rootView.findViewById(R.id.live_end_viewer_text);
        totalFollowerView = rootView.findViewById(R.id.live_end_total_follower);
        followerTextView = rootView.findViewById(R.id.live_end_follower_text);
        totalVoteView = rootView.findViewById(R.id.live_end_total_vote);
        voteTextView = rootView.findViewById(R.id.live_end_vote_text);
        followButton = rootView.findViewById(R.id.follow_publisher);
        totalLikeHolder = rootView.findViewById(R.id.total_like_holder);
        followButton.setOnClickListener(this);
        backToHomeButton = rootView.findViewById(R.id.back_to_home);
        backToHomeButton.setOnClickListener(this);
        publisherImgView.setOnClickListener(this);
        followPublisherLayout = rootView.findViewById(R.id.follow_publisher_ll);
        if (isDonation) {
            totalLikeHolder.setVisibility(View.GONE);
        } else {
            totalLikeHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the publisher is the signed-in user or one of that user's pages; updateUi uses it
     * to hide the follow controls.
     */
    private boolean isMyProfile() {
        if (UserHelper.getInstance(activity).isMySelf(publisherUtId)
                || UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(publisherUtId)) {
            return true;
        }
        return false;
    }

    /**
     * Runs once from the constructor and again after each successful stats packet, so it must be
     * safe to repeat; every label is set on each run except the start time.
     */
    private void updateUi() {
        if (endReasonDto.isInterrupted()) {
            endTimeHolder.setVisibility(View.GONE);
            endTextView.setText(endReasonDto.getReasonMessage());
            endTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.widget_dp_16));
            endTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        } else {
            endTimeHolder.setVisibility(View.VISIBLE);
            endTextView.setText(activity.getResources().getString(R.string.live_ended));
            endTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.ringid_text_size_extra_large_26sp));
            endTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // A zero or negative start time leaves the label with whatever text the layout gives it.
        if (startTime > 0) {
            startTimeView.setText(DateUtils.getFormatedTime(startTime, "dd MMM yyyy, hh:mm aaa"));
        }

        // Clamped so the modulo arithmetic below never yields negative fields.
        if (durationMillis < 0) {
            durationMillis = 0;
        }
        String strHours;
        String strMin;
        String strSec;
        // Splits milliseconds into clock fields. For example 3,725,000 ms gives 3725 s, so seconds
        // 5, minutes 2 and hours 1, shown as "01:02:05". Hours are taken modulo 24, so 25 hours
        // shows as "01".
        long millis = durationMillis;
        int secondRecorded = (int) (millis / 1000) % 60;
        int min = (int) ((millis / (1000 * 60)) % 60);
        int hour = (int) ((millis / (1000 * 60 * 60)) % 24);
        if (hour < 10) {
            strHours = "0" + hour;
        } else {
            strHours = "" + hour;
        }
        if (min < 10) {
            strMin = "0" + min;
        } else {
            strMin = "" + min;
        }
        if (secondRecorded < 10) {
            strSec = "0" + secondRecorded;
        } else {
            strSec = "" + secondRecorded;
        }

        totalTimeView.setText(strHours + ":" + strMin + ":" + strSec);
        // The same URL feeds both the round thumbnail here and the blurred background at the end
        // of this method.
        ImageLoader.loadCircleThumpImage(publisherImgUrl, publisherImgView, Priority.NORMAL);


        publisherNameView.setText(publisherName);
        totalViewerView.setText("" + NumberFormatter.getTotalCount(viewerCount));
        totalVoteView.setText("" + NumberFormatter.getTotalCount(voteCount));
        totalFollowerView.setText("" + NumberFormatter.getTotalCount(followerCount));
        // Counts of 0 and 1 both use the singular label; only 2 or more switch to the plural
        // string.
        if (viewerCount <= 1) {
            viewerTextView.setText(activity.getResources().getString(R.string.live_viewer_text));
        } else {
            viewerTextView.setText(activity.getResources().getString(R.string.live_viewers_text));
        }
        if (voteCount <= 1) {
            voteTextView.setText(activity.getResources().getString(R.string.live_vote_text));
        } else {
            voteTextView.setText(activity.getResources().getString(R.string.live_votes_text));
        }
        if (followerCount <= 1) {
            followerTextView.setText(activity.getResources().getString(R.string.live_follower_text));
        } else {
            followerTextView.setText(activity.getResources().getString(R.string.live_followers_text));
        }
        ShareHelper.debugLog(TAG, "isFollowing " + isFollowing);
        // after this, isFollowing holds the state to request on the next follow click
        if (isFollowing) {
            followButton.setBackgroundResource(R.drawable.round_button_green);
            followButton.setText(activity.getResources().getString(R.string.following));
            isFollowing = false;
        } else {
            followButton.setText("+" + activity.getResources().getString(R.string.follow));
            followButton.setBackgroundResource(R.drawable.coin_buy_btn_bg);
            isFollowing = true;
        }

        // The follow row is only ever hidden here and nothing sets it visible again, so once the
        // publisher is a friend or the user's own profile it stays hidden.
        if (UserHelper.getInstance(activity).isFriend(publisherUtId) || isMyProfile()) {
            followPublisherLayout.setVisibility(View.GONE);
        }
        ImageLoader.loadBlurImage(publisherImgUrl, publisherImgBg, Priority.NORMAL);
    }

    /**
     * Pairs with the registration in the constructor; after this no further 1063 or 2068 packets
     * reach the presenter.
     */
    public void destroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void sdkEventCallBack(int type) {

    }

    @Override
    public void notifyCallScreenForFinish() {

    }

    /**
     * Only logs the event; no state changes.
     */
    @Override
    public void generalInformation(long fullrid4Event, long fullrid, int type, String message) {
        ShareHelper.debugLog(TAG, "information Packet received: " + message + " Type: " + type);
    }

    @Override
    public void onLocalDataReceived(int arg1, Object arg2) {

    }

    @Override
    public void onNetworkStrengthUpdate(int arg1) {

    }

    @Override
    public void onVideoResolutionEventUpdate(int type) {

    }

    /**
     * Dispatches on the view ids wired in initViews; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_home: {
                // The presenter unregisters itself before the close callback runs, so it stops
                // handling packets once the screen starts to close.
                destroy();
                if (closeListener != null) {
                    closeListener.onClick();
                }
                break;
            }
            case R.id.follow_publisher: {
                // isFollowing already holds the inverted value, so for a publisher who is being
                // followed this sends false, meaning unfollow.
                LiveStreamRequests.sendFollowUnFollowRequest(isFollowing, publisherUtId);
                break;
            }
            case R.id.live_end_publisher_img: {
                ProfileLauncher.startMainProfile(activity, publisherUtId);
                break;
            }
        }
    }

    /**
     * Network values are written to fields on the calling thread, and only the view updates are
     * posted with runOnUiThread. Any exception, including a missing streamStats object, is logged
     * and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject response = packet.getJsonObject();
            switch (packet.getAction()) {
                case 1063: {
                    updateFollowView(response);
                    break;
                }
                case 2068: {
                    // An unsuccessful stats reply changes nothing, and the figures from the intent
                    // data stay on screen.
                    boolean success = response.optBoolean(ApiKeys.success);
                    if (success) {
                        JSONObject streamStats = response.optJSONObject("streamStats");
                        viewerCount = streamStats.optLong("vwc");
                        followerCount = streamStats.optLong("followerCount");
                        long coinCount = streamStats.optLong("cnc");
                        // This holds the server's raw state. It is stored on the UI thread just
                        // before updateUi inverts it into the next-request value.
                        final boolean serverFollowing = streamStats.optBoolean("isFollowing");
                        voteCount = streamStats.optLong("vote");
                        // This local shadows the startTime field, so the start-time label keeps
                        // the intent value. A missing stTm defaults to 0, which makes the duration
                        // equal to endTm.
                        long startTime = streamStats.optLong("stTm", 0);
                        long endTime = streamStats.optLong("endTm", 0);
                        // Duration is replaced only for an ended stream; for example stTm 1000 and
                        // endTm 61000 give 60000 ms, shown as "00:01:00".
                        if (endTime > 0) {
                            durationMillis = endTime - startTime;
                        }
                        // The server flag is assigned inside the runnable so updateUi reads it and
                        // inverts it on the same thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isFollowing = serverFollowing;
                                updateUi();
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "onReceivedMessage " + e.toString());
        }

    }

    /**
     * Reacts only to a successful reply for this screen's publisher, so follow results for other
     * users are ignored.
     */
    private void updateFollowView(JSONObject response) {
        try {
            boolean success = response.optBoolean(ApiKeys.success);
            long publisherUtID = response.optLong("utId");
            if (publisherUtId == publisherUtID && success) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The follow flag from the reply sets the label, and isFollowing is stored
                        // inverted, as in updateUi, so the next click requests the opposite.
                        boolean follow = response.optBoolean("follow");
                        if (follow) {
                            followButton.setText("Following");
                            followButton.setBackgroundResource(R.drawable.round_button_green);
                            isFollowing = false;
                        } else {
                            followButton.setText("+Follow");
                            followButton.setBackgroundResource(R.drawable.coin_buy_btn_bg);
                            isFollowing = true;
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "updateFollowUnfollowView " + e.getMessage());
        }
    }
}
