/*
 * Shows a news portal's profile header (cover and profile images, name, slogan, follower count,
 * follow and unfollow buttons) above a scrolling feed of that portal's posts. onCreateView
 * registers for three packet actions, reads the page id from the host activity's intent and sizes
 * the header from the screen height. A one-shot layout listener then sends the details request,
 * sets up the feed list through the base class and pads the list by the measured header height.
 * Server replies arrive in onReceivedMessage, which stores the portal fields, updates the buttons
 * or feeds parsed posts to the base class, posting UI work to the UI thread. Scrolling slides the
 * header up by changing its top margin, and onDestroy removes the packet listener.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.FriendProfileFragment;
import com.lantazo.ring.profile.ui.layoutsForProfile.CustomRecycleviewForProfile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

public class NewsPortalProfileFragment extends FeedFragmentBase implements View.OnClickListener {
    /**
     * Used as the log tag and also passed as the tag argument to initBase, FeedParser and
     * RequestSender calls.
     */
    private String logTag = "PagesProfileActivity";
    /**
     * Filled from the details reply (action 204) and shown in the title and in the unfollow dialog
     * text; stays empty until that reply arrives.
     */
    private String portalName = "";
    private String portalSlogan = "";

    private ImageView profileImage;
    private ImageView coverImage;
    private TextView followerCountText;
    private RelativeLayout unfollowButton, followButton;
    private TextView titleText;
    private TextView typeText;
    private TextView noNewsText;

    /**
     * 1 means the unfollow button is shown, 2 means the follow button is shown. It is set by
     * onActivityResult and the follow-result handler; at first layout it is still 0, so
     * refreshFollowState shows the follow button.
     */
    private int followState;
    /**
     * pageId comes from the intent extra "page_id" (0 if absent) and is sent in every request and
     * compared with the ids in replies. newsportalId is only passed to the feed request and
     * logged.
     */
    private long pageId, newsportalId;
    String profileImageUrl = "";
    String coverImageUrl = "";

    /**
     * Both come from the details reply and are only read when that reply posts updateFollowUi.
     */
    private boolean subscribed = false;
    private int subscriberCount = 0;
    private RelativeLayout actionbarLayout;


    /**
     * The packet actions handled in onReceivedMessage; the same array is used to register in
     * onCreateView and to unregister in onDestroy.
     */
    private int[] actionCodes = new int[]{110, 296, 204};
    /**
     * Read only when the list comes to rest at its top: swipe refresh is enabled there only while
     * this is 0.
     */
    int loadingState = 0;
    /**
     * Assigned in the one-shot layout callback, after initRecycler has attached the scroll
     * listener; both run in the same callback, so no scroll reaches onHeaderScrolled before this
     * is set.
     */
    private RelativeLayout.LayoutParams headerLayoutParams;
    private CustomRecycleviewForProfile feedRecycler;
    private int actionBarSize;
    private View toolbarBackground;
    private View headerOverlayView;
    /**
     * Running sum of vertical scroll deltas; onHeaderScrolled resets it to 0 whenever the list
     * reports a scroll offset of 0.
     */
    private int scrollOffset = 0;
    private int headerHeight = 0;
    private View headerContainer;
    /**
     * Scroll distance at which the toolbar background turns solid: header height minus action bar
     * height minus 10 px.
     */
    private int scrollThreshold = 0;
    /**
     * The reply arrives as action 204 in onReceivedMessage; when offline only a network toast is
     * shown and nothing is sent.
     */
    private void requestPortalDetails() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            RequestSender.newsPortalShortDetailsRequest(pageId, 25, 0);
        }
        else {
            AppUtils.checkNetworkToast(App.getContext());
        }
    }


    /**
     * Needs an attached activity, because it reads the default display through
     * getActivity.
     */
    public int getDeviceHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void toast(final String msgStr) {
        Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
        rootView = inflater.inflate(R.layout.activity_newsportal_profile_v2, null);
        // This registration is paired with the removal in onDestroy, which uses the same
        // actionCodes array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // getExtras() must return a bundle here; only the keys inside it have defaults (0).
        pageId = getActivity().getIntent().getExtras().getLong("page_id", 0);
        newsportalId = getActivity().getIntent().getExtras().getLong(FriendProfileFragment.UT_ID_KEY);

        // bindViews must run before setClickListeners, which uses the buttons it finds; work that
        // needs measured sizes is deferred to the layout listener.
        bindViews();
        setClickListeners();
        setupHeaderLayoutListener();
        return rootView;
    }

    private void setupHeaderLayoutListener() {
        TypedValue tv = new TypedValue();
        // If the theme does not resolve the action bar size, actionBarSize stays 0 and the scroll
        // threshold becomes header height minus 10.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // The back button's click is handled in onClick, which finishes the host activity.
        rootView.findViewById(R.id.tb_back_btn).setOnClickListener(this);
        toolbarBackground = rootView.findViewById(R.id.toolbar_bg);
        headerContainer = rootView.findViewById(R.id.header_container);
        headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older devices need the
                        // earlier name. Removing the listener first makes the body run once; later
                        // layouts, such as the margin changes made while scrolling, would
                        // otherwise re-run initRecycler and re-pad the list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Sends the details request and shows the follow button, since followState
                        // is still 0 at this point.
                        refreshFollowState();
                        // Must run before the lines below, because it assigns feedRecycler.
                        initRecycler();
                        headerHeight = headerContainer.getHeight();
                        // Example: a 600 px header and a 168 px action bar give a threshold of 600
                        // - 168 - 10 = 422 px.
                        scrollThreshold = headerHeight - actionBarSize - 10;
                        // The top padding equal to the header height makes the first post start
                        // just below the header; the bottom padding is twice that height.
                        feedRecycler.setPadding(0, headerHeight, 0, headerHeight * 2);

                        headerLayoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
                        feedRecycler.setBackGroundChildView(headerContainer);
                    }
                });
    }

    /**
     * Sizes the header parts from the screen height and from each other. Example with a 2000 px
     * screen: action bar layout 1000 px, cover 400 px, profile image 320 x 320 px, helper view 160
     * px. Each height changes the existing params object in place, so requestLayout is called to
     * apply it.
     */
    private void bindViews() {
        titleText = rootView.findViewById(R.id.actionbar_title);
        coverImage = rootView.findViewById(R.id.np_cover_img);
        profileImage = rootView.findViewById(R.id.np_pro_img);
        typeText = rootView.findViewById(R.id.newsportalTypeTextView);
        followerCountText = rootView.findViewById(R.id.newsportalTotalFollowerTV);
        noNewsText = rootView.findViewById(R.id.no_news_found_TV);
        unfollowButton = rootView.findViewById(R.id.newsportalUnfollowButton);
        followButton = rootView.findViewById(R.id.newsportalFollowButton);

        actionbarLayout = rootView.findViewById(R.id.custom_actionbar_layout_main_RL);
        ViewGroup.LayoutParams params = actionbarLayout.getLayoutParams();
        params.height = (int) (getDeviceHeight() * 0.5);
        actionbarLayout.requestLayout();

        ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
        coverParams.height = (int) (getDeviceHeight() * 0.20);
        coverImage.requestLayout();

        ViewGroup.LayoutParams profParams = profileImage.getLayoutParams();
        profParams.height = (int) (coverImage.getLayoutParams().height * 0.8);
        profParams.width = (int) (coverImage.getLayoutParams().height * 0.8);
        profileImage.requestLayout();

        View helper_view = rootView.findViewById(R.id.hidden_helping_view);
        ViewGroup.LayoutParams helperParams = helper_view.getLayoutParams();
        helperParams.height = (int) (profileImage.getLayoutParams().height * 0.5);
        helper_view.requestLayout();

        headerOverlayView = rootView.findViewById(R.id.header_overlay_view);

    }

    /**
     * The request is wrapped so that an exception is only logged and the button visibility below
     * is still set; any followState other than 1 shows the follow button.
     */
    private void refreshFollowState() {

        try {
            requestPortalDetails();
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        if (followState == 1) {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
        }
    }

    private void initRecycler() {

        ShareHelper.debugLog(logTag, "Aise initPosVars " + newsportalId);
        // initBase sets up the base-class fields used right after (feedAdapter, recyclerView,
        // swipeRefresh) from the given swipe-refresh and list ids.
        super.initBase(logTag, this, R.id.swipeTorefresh, R.id.recycle_np_feed, new SimpleDownloadMediaEventListener(), false, false);
        feedAdapter.setPageId(pageId);

        // The list view in the layout must be a CustomRecycleviewForProfile, or this cast throws.
        feedRecycler = (CustomRecycleviewForProfile) recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false only when the list is at its top, so swipe
                // refresh can be enabled only there; whenever the list rests anywhere else it is
                // disabled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        ShareHelper.errorLog(logTag, "Hello if");
                        if (loadingState == 0){
                            swipeRefresh.setEnabled(true);
                        }else{
                            swipeRefresh.setEnabled(false);
                        }

                    } else {
                        ShareHelper.errorLog(logTag, "Hello I am else");
                        swipeRefresh.setEnabled(false);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll delta, in either direction, drives the header position and toolbar
                // look.
                onHeaderScrolled(dy);
            }
        });
    }

    private void setClickListeners() {
        followButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "result code " + resultCode);
        // Results are ignored unless the selection succeeded and npId is positive.
        if (resultCode == Activity.RESULT_OK && requestCode == 1300) {
            if (data != null) {
                boolean isCATSelectionSuccessful = data.getBooleanExtra("isCATSelectionSuccessful", false);
                long npId = data.getLongExtra("NewsPotalId", 0);
                int FOLLORSTATUS = data.getIntExtra("NewsPotalTYPE", 0);
                if (isCATSelectionSuccessful && npId > 0) {
                    ShareHelper.debugLog(logTag, "onactivity result edit/follow " + isCATSelectionSuccessful + " and " + npId);

                    if (FOLLORSTATUS == 0) {
                        followState = 1;
                        followButton.setVisibility(View.GONE);
                        unfollowButton.setVisibility(View.VISIBLE);
                    } else if (FOLLORSTATUS == 2) {
                        followState = 1;
                        followButton.setVisibility(View.GONE);
                        unfollowButton.setVisibility(View.VISIBLE);
                    } else if (FOLLORSTATUS == 1) {
                        followState = 2;
                        followButton.setVisibility(View.VISIBLE);
                        unfollowButton.setVisibility(View.GONE);
                    }


                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_back_btn:
                getActivity().finish();
                break;
            case R.id.newsportalFollowButton:
                RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, pageId, 2, 25);
                break;
            case R.id.newsportalUnfollowButton:
                showUnfollowDialog(pageId, portalName);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog on the UI thread with the pageId and name passed in. Only the OK button
     * sends the unfollow request; cancel does nothing. Exceptions are printed and swallowed.
     */
    private void showUnfollowDialog(final long pageId, final String pageName) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getActivity().getResources().getString(R.string.unfollow));
                    View.OnClickListener onCancel = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                    View.OnClickListener onOk = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, pageId, 1, 25);

                        }
                    };

                    // The unfollow_portal string is formatted with the page name, which is empty
                    // if the details reply has not arrived yet.
                    String msg = String.format(getActivity().getResources().getString(R.string.unfollow_portal), pageName);

                    DialogUtils.showDialogWithDoubleBtn(getContext(), getActivity().getResources().getString(R.string.unfollow),
                            msg, getActivity().getResources().getString(R.string.yes), getActivity().getResources().getString(R.string.cancel), onOk, onCancel, true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Shows the button that matches the subscription flag and writes the follower count. Counts of
     * 0 and 1 use the singular string, so 1 gives "1 " plus follower_single and 5 gives "5 " plus
     * follower_multiple. Both image paths are appended to the image server base URL.
     */
    private void updateFollowUi(boolean subscribe, int count) {
        if (subscribe) {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
        }

        if (count <= 1) {
            followerCountText.setText(count + " " + getString(R.string.follower_single));
        } else {
            followerCountText.setText(count + " " + getString(R.string.follower_multiple));
        }
        titleText.setText(portalName);
        // The slogan falls back to a fixed text. The profile and cover images are requested
        // whether or not there is a slogan.
        if (TextUtils.isEmpty(portalSlogan)) {
            typeText.setText("Online World Newspaper");
        } else {
            typeText.setText("" + portalSlogan);
        }

        MediaHelper.setImage(getContext(), profileImage, ServerUrls.getImageServerBaseUrl() + profileImageUrl, true, 25, true);
        MediaHelper.setImage(getContext(), coverImage, ServerUrls.getImageServerBaseUrl() + coverImageUrl, false, 25, false);
    }

    /**
     * Example with a 600 px header and a 422 px threshold: scrolling down 100 px from the top sets
     * topMargin to -100 and overlay alpha to 1 - 322/422, about 0.24. Once the offset reaches 422
     * the toolbar gets the solid color; once topMargin reaches -600 further downward scrolling
     * stops moving the header. Scrolling up moves the header again only while the offset is within
     * the header height, and at or below the threshold it restores the title bar drawable and
     * recomputes the alpha.
     */
    private void onHeaderScrolled(int yScrolled) {
        scrollOffset += yScrolled;
        // The summed deltas can drift from the list's real position, so reaching the real top
        // resets the offset and brings the header fully back.
        if (feedRecycler.computeVerticalScrollOffset() == 0)
            scrollOffset = 0;
        if (headerLayoutParams.topMargin > -headerHeight && yScrolled > 0) {
            headerLayoutParams.topMargin = -scrollOffset;
            headerContainer.setLayoutParams(headerLayoutParams);
            if (scrollOffset >= scrollThreshold) {
                toolbarBackground.setVisibility(View.VISIBLE);
                toolbarBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ringIDColor));
            } else {
                float temp = (float) (scrollThreshold - scrollOffset) / (float) scrollThreshold;
                headerOverlayView.setAlpha(1-temp);
            }

        } else if (yScrolled < 0) {
            if (scrollOffset <= headerHeight) {
                headerLayoutParams.topMargin = -scrollOffset;
                headerContainer.setLayoutParams(headerLayoutParams);
                if (scrollOffset <= scrollThreshold) {
                    toolbarBackground.setVisibility(View.VISIBLE);
                    toolbarBackground.setBackgroundResource(R.drawable.titlebar_bg);
                    float temp =  (float) (scrollThreshold - scrollOffset) / (float) scrollThreshold;
                    headerOverlayView.setAlpha(1-temp);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        boolean isConsumed = true;
        ShareHelper.debugLog(logTag, packet.getJsonObject().toString());
        try {

            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                // portal short details
                case 204:
                    boolean success = jsonObject.getBoolean(ApiKeys.success);
                    int pType = jsonObject.getInt("pType");
                    if (success) {
                        if (pType == 25) {
                            JSONObject userDetails = jsonObject.getJSONObject(ApiKeys.userDetails);
                            final long utID = jsonObject.getLong("utId");
                            if (userDetails.has("npDTO")) {
                                final JSONObject jDetails = userDetails.getJSONObject("npDTO");

                                // Details for any page other than this one are ignored.
                                if (pageId == utID) {
                                    portalName = jDetails.optString(ApiKeys.firstName);
                                    profileImageUrl = jDetails.optString(ApiKeys.profileImage);
                                    coverImageUrl = jDetails.optString(ApiKeys.coverImage);
                                    portalName = jDetails.optString(ApiKeys.firstName);
                                    subscriberCount = jDetails.optInt("subCount");
                                    subscribed = jDetails.optBoolean("subsc");
                                    portalSlogan = jDetails.optString("nPslgn");

                                    // The fields are assigned on the receiving thread; only the
                                    // view update is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateFollowUi(subscribed, subscriberCount);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;

                // follow / unfollow result
                case 296:
                    boolean success2 = jsonObject.getBoolean(ApiKeys.success);
                    int pType2 = jsonObject.getInt("pType");
                    jsonObject.getLong("utId");
                    final int subscType = jsonObject.getInt("subscType");

                    // After a successful change with subscType above 0, the details are requested
                    // again, and that reply refreshes the follower count and buttons.
                    if (success2 && pType2 == 25) {
                        if (subscType > 0) {
                            if (NetworkUtils.isConnectedToInternet(activity)) {
                                RequestSender.newsPortalShortDetailsRequest(pageId, 25, 0);
                            } else {
                                AppUtils.checkNetworkToast(activity);
                            }
                        } else {
                            AppUtils.checkNetworkToast(activity);
                        }

                        // subscType 0 or 2 shows the unfollow button, and 1 shows the follow
                        // button; only 2 and 1 show a success toast.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (subscType == 0) {
                                    followState = 1;
                                    followButton.setVisibility(View.GONE);
                                    unfollowButton.setVisibility(View.VISIBLE);
                                } else if (subscType == 2) {
                                    followState = 1;
                                    followButton.setVisibility(View.GONE);
                                    unfollowButton.setVisibility(View.VISIBLE);
                                    Toast.makeText(App.getContext(), getResources().getString(R.string.follow_successful), Toast.LENGTH_SHORT).show();

                                } else if (subscType == 1) {
                                    followState = 2;
                                    followButton.setVisibility(View.VISIBLE);
                                    unfollowButton.setVisibility(View.GONE);
                                    ShareHelper.debugLog(logTag, "unfollow success");
                                    Toast.makeText(App.getContext(), getResources().getString(R.string.unfollow_successful), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // On failure the server's "msg" text, if present, is shown as a toast.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonObject.has("msg")) {
                                    try {
                                        String msg = "" + jsonObject.getString("msg");
                                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    break;
                // portal feed page
                case 110:
                    // Built on the receiving thread and handed to updateUI on the UI thread.
                    final ArrayList<HomeFeed> feedList = new ArrayList<HomeFeed>();
                    try {

                        // scale defaults to 2; 1 sends the sequence data to refreshSequence and
                        // any other value to footerSequence, and the same scale is passed to
                        // updateUI.
                        final int scale = jsonObject.optInt(ApiKeys.scale, 2);
                        if (jsonObject.getBoolean(ApiKeys.success)) {

                            long pageIdFromSuccess = jsonObject.getLong("wOnrId");
                            ShareHelper.errorLog(logTag, "PID: " + pageIdFromSuccess + " newsportalid: " + newsportalId);

                            // Pages of posts belonging to another owner id are only logged.
                            if (pageId == pageIdFromSuccess) {
                                ShareHelper.errorLog(logTag, "at PID milse");
                                JSONArray feedArray = jsonObject.getJSONArray(ApiKeys.newsFeedList);
                                for (int i = 0; i < feedArray.length(); ++i) {
                                    final JSONObject feedItem = feedArray.getJSONObject(i);
                                    // A post that fails to parse still yields its status UUID. For
                                    // a shared post the first sharer's UUID is used instead of the
                                    // post's own. setFallBackFeedPivot is called once for each
                                    // post with a non-null UUID, in array order.
                                    HomeFeed hf = FeedParser.getFeedFromJson(logTag, feedItem);
                                    UUID statusUUID = null;
                                    if (hf != null) {
                                        statusUUID = hf.getStUUID();
                                        if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                            statusUUID = hf.getWhoshared().get(0).getStUUID();
                                        }
                                        feedList.add(hf);
                                    } else {
                                        statusUUID = FeedParser.getStatusIdOnlyFromJson(logTag, feedItem);
                                        ShareHelper.debugLog(logTag, "onRec hf = null | statusUUID " + statusUUID);
                                    }
                                    if (statusUUID != null)
                                        setFallBackFeedPivot(statusUUID);
                                }

                                if (jsonObject.has("npuuid")) {
                                    // A malformed "npuuid" makes fromString throw; the inner catch
                                    // then skips the UI update for this page.
                                    UUID npuuid = UUID.fromString(jsonObject.getString("npuuid"));


                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuid);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), npuuid);
                                    }
                                } else {
                                    ShareHelper.errorLog(logTag, "missing npuuid at action " + packet.getAction());
                                    if (scale == 1) {
                                        refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                    } else {
                                        footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.getString(ApiKeys.sequence), 0L);
                                    }
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            callOnrefreshComplete();
                                            hideAllFooter();
                                            updateUI(feedList, scale);
                                        } catch (Exception e) {
                                            ShareHelper.printStackTrace(logTag, e);
                                        }
                                    }
                                });
                            } else {
                                ShareHelper.errorLog(logTag, "at PID mile naaaaiii :( ");
                            }
                        } else {
                            // A failed reply to the current refresh request marks the refresh
                            // sequence as failed.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId()))
                                refreshSequence.setSuccessFalse();
                            // An rc of 18 shows the no-more-posts footer instead of an error.
                            if (jsonObject.has("rc") && jsonObject.getInt("rc") == 18) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showNoMoreFeedFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else {
                                // Any other failure marks the footer sequence as failed if it
                                // matches, and shows the "mg" text only when it is non-empty and
                                // "pId" equals this fragment's pageId; the local pageId shadows
                                // the field, hence the qualified name.
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId()))
                                    footerSequence.setSuccessFalse();

                                String tmp = "";
                                if (jsonObject.has("mg")) tmp = jsonObject.getString("mg");

                                long tmpPageId = 0;
                                if (jsonObject.has("pId")) tmpPageId = jsonObject.getLong("pId");
                                final String msgStr = tmp;
                                final long pageId = tmpPageId;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            hideAllFooter();
                                            callOnrefreshComplete();
                                            if (NewsPortalProfileFragment.this.pageId == pageId && (msgStr != null && msgStr.length() > 0))
                                                toast(msgStr);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                        }
                    } catch (Exception e) {
                        // Exceptions in the feed case stop here, so the packet still counts as
                        // consumed.
                        e.printStackTrace();
                    }
                    break;
                default:
                    isConsumed = false;
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        if (!isConsumed) {
            super.onReceivedMessage(packet);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same actionCodes array used in onCreateView.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

    @Override
    public String sendProperFeedRequest(FeedPivot fp, int scale, int count) {
        // The count argument is not forwarded; the request always carries pageId, newsportalId,
        // the given scale and 25, the same value sent with the other portal requests.
        return RequestSender.sendSingleNewsPortalFeedRequest(true, fp, pageId, newsportalId, scale, 25);
    }


}
