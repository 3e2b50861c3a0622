/*
 * Shows a channel's profile screen: a header with the channel's name, images, counts, categories
 * and follow button, over a list of the channel's media. On view creation the fragment registers
 * for three packet actions, binds the header views and reads the channel from its arguments. It
 * builds the list and sends the first requests only after the header has been laid out and
 * measured. Server replies come through onReceivedMessage, which parses them and applies the
 * changes on the UI thread: details refresh the header, playlist parts are gathered by a
 * SequenceTracker until complete, and follow replies restyle the button. Scrolling slides the
 * header up and fades its overlay.
 */
package app.channel.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelMediaDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.layoutsForProfile.CustomRecycleviewForProfile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.DialogUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.ui.adapter.ChannelPlayingListAdapter;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelProfileFragment extends Fragment implements PacketListener, View.OnClickListener {

    // channel details, channel playing list, channel follow/unfollow
    private int[] actionIds = {
            2023,
            2033,
            2022
    };

    private Activity activity;
    private View rootView;

    private ChannelDTO channel;

    private ChannelPlayingListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CustomRecycleviewForProfile recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private SequenceTracker sequenceTracker;

    /**
     * Only read by the scroll listener: while it is 0, coming to rest at the top of the list
     * re-enables pull-to-refresh.
     */
    private int page = 0;
    /**
     * True until a channel details reply arrives. While true, requestChannelMedia also asks for
     * channel details.
     */
    private boolean firstLoad = true;
    /**
     * Cleared by any playlist reply, success or failure. Once it and firstLoad are both false,
     * updateRefreshState turns pull-to-refresh off.
     */
    private boolean hasMore = true;
    /**
     * Offset sent with each playlist request. It becomes the adapter's media count once every part
     * of a reply has arrived, so the next request continues after the loaded items.
     */
    private int mediaOffset = 0;

    private int toolbarHeight;
    private int scrollDistance = 0;
    private int headerHeight = 0;
    /**
     * Scroll distance at which the toolbar switches to its solid style, set to headerHeight -
     * toolbarHeight - 10 once the header is measured.
     */
    private int collapseThreshold = 0;

    private View toolbarBackground;
    private View headerContainer;
    private View headerOverlay;

    private TextView followButton;
    private TextView titleView;
    private ImageView coverImage;
    private ImageView profileImage;
    private LinearLayout verifiedView;

    private TextView categoryView;
    private TextView followerCountView;
    private TextView viewersView;
    /**
     * The header's own layout params, whose topMargin is set negative to slide the header up as
     * the list scrolls.
     */
    private RelativeLayout.LayoutParams showButtons;
    /**
     * Timeout for a pending playlist request: after 15 s it stops the spinner and frees the
     * tracker so another request can be sent. The 5 s ticks do nothing.
     */
    private CountDownTimer refreshTimer;

    /**
     * Called from the toolbar back button, not by the framework. It plays the left-to-right
     * transition and finishes the host activity.
     */
    public void onBackPressed() {
        ActivityHelper.stopAnim(activity, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
        activity.finish();
    }

    /**
     * Pull-to-refresh is switched off only after both the details reply and a playlist reply have
     * been handled.
     */
    private void updateRefreshState() {
        if (!firstLoad && !hasMore && refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Following is sent directly with value 1. Unfollowing goes through a confirmation dialog
        // that sends 2. The button's look changes only when the 2022 reply arrives.
        switch (view.getId()) {
            case R.id.chnl_pfh_FollowUnfollowBtn:
                if (channel.isSubscribed()) {
                    confirmUnfollow(channel);
                } else {
                    ChannelRequests.sendChannelFollowUnFollow(channel.getChannelId(), 1);
                }
                break;
            case R.id.frag_chnl_prfl_tb_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel_profile, container, false);
        activity = getActivity();

        // Registered here, before any request is sent, because the requests start only later from
        // the header layout callback.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        firstLoad = true;
        hasMore = true;
        mediaOffset = 0;
        // A new tracker for each view, so no packet id from an earlier view is waited on.
        sequenceTracker=new SequenceTracker();
        refreshTimer=new CountDownTimer(15000, 5000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                refreshLayout.setRefreshing(false);
                sequenceTracker.resetSequencesWithPacketId();
            }
        };
        // Order matters: populateChannel needs the bound views and the channel read by
        // loadArguments. setupToolbar defers building the list until the header has a height.
        bindViews();
        loadArguments();
        setupToolbar();
        populateChannel();

        return rootView;
    }

    private void loadArguments() {
        try {
            // If the arguments are missing or hold no channel, the exception is logged and channel
            // stays null, so populateChannel and requestChannelMedia do nothing.
            channel = (ChannelDTO) getArguments().getSerializable("extChnlDto");
        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelProfileFragment", e);
        }
    }

    /**
     * Runs only from the header's global layout callback, so headerHeight is already known when
     * the list and its padding are set up.
     */
    private void setupRecyclerView() {

        refreshLayout = rootView.findViewById(R.id.frag_chnl_prfl_SRL);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        recyclerView = rootView.findViewById(R.id.frag_chnl_prfl_CRVFP);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChannelPlayingListAdapter(activity, channel);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-to-refresh is allowed only while the list is idle at its very top and page
                // is 0. Any other idle position disables it, so a swipe mid-list scrolls instead
                // of refreshing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (page == 0) {
                            refreshLayout.setEnabled(true);
                        }else {
                            refreshLayout.setEnabled(false);
                        }
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
               // Checked on every scroll state change, not only when the list goes idle.
               if(adapter!=null){
                   int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                   int totalVisibleLimit = adapter.getNextMediaDTOs().size();

                   // load more once 70% of the list has been scrolled through
                   if (lastVisiblePosition + 1 > totalVisibleLimit * 0.7&&sequenceTracker.isPackedIdReseted())
                   {
                       // Example: with 20 next media items the limit is 14, so a last visible
                       // position of 14 (15 > 14) asks for more. isPackedIdReseted keeps a second
                       // request from going out while one is pending.
                       requestChannelMedia();
                   }
               }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateHeaderOnScroll(dy);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a playlist request is still pending, requestChannelMedia sends nothing and
                // the running timer ends the spinner.
                requestChannelMedia();
            }
        });
        // First playlist request, plus the details request, since firstLoad is still true here.
        requestChannelMedia();
    }

    /**
     * Binds only header views. The list and refresh layout are bound later in setupRecyclerView.
     */
    private void bindViews() {
        titleView = rootView.findViewById(R.id.frag_chnl_prfl_chnl_name_TV);
        coverImage = rootView.findViewById(R.id.chnl_pfh_cover_img);
        profileImage = rootView.findViewById(R.id.chnl_pfh_pro_img);
        categoryView = rootView.findViewById(R.id.chnl_pfh_TypeTextView);
        followerCountView = rootView.findViewById(R.id.chnl_pfh_TotalFollowerTV);
        viewersView = rootView.findViewById(R.id.chnl_profile_total_viewers);
        followButton = rootView.findViewById(R.id.chnl_pfh_FollowUnfollowBtn);
        headerOverlay = rootView.findViewById(R.id.chnl_pfh_header_overlay_view);
        verifiedView = rootView.findViewById(R.id.verified_channel);
        followButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        TypedValue tv = new TypedValue();
        // toolbarHeight stays 0 if the theme does not resolve actionBarSize. The collapse
        // threshold then becomes headerHeight - 10.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        rootView.findViewById(R.id.frag_chnl_prfl_tb_back_btn).setOnClickListener(this);
        toolbarBackground = rootView.findViewById(R.id.frag_chnl_prfl_toolbar_bg);

        headerContainer = rootView.findViewById(R.id.frag_chnl_prfl_header_container);
        ViewTreeObserver vto = headerContainer.getViewTreeObserver();
        // Waits for the first layout pass, because getHeight returns 0 before the header is
        // measured.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    // Removes itself so the list is built only once. API 16 renamed the removal
                    // method, hence the two branches.
                    headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                headerHeight = headerContainer.getHeight();
                // Example: a 600 px header and a 150 px toolbar give 440, so the toolbar turns
                // solid after 440 px of scrolling.
                collapseThreshold = headerHeight - toolbarHeight - 10;
                setupRecyclerView();
                // Top padding equal to the header height makes the first item start just below the
                // header, which sits over the list.
                recyclerView.setPadding(0, headerHeight, 0, 0);
                showButtons = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
                recyclerView.setBackGroundChildView(headerContainer);
            }
        });
    }

    /**
     * Shows a yes/cancel dialog. Yes sends value 2 for this channel, and cancel only closes the
     * dialog.
     */
    private void confirmUnfollow(ChannelDTO channelDto) {
        String title = activity.getResources().getString(R.string.unfollow);
        String msg = String.format(activity.getResources().getString(R.string.channel_unfollow_confirm),
                channelDto.getChannelTitle());

        View.OnClickListener negListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DO nothing
            }
        };

        View.OnClickListener posListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelRequests.sendChannelFollowUnFollow(channelDto.getChannelId(), 2);
            }
        };

        DialogUtils.showDialogWithDoubleBtn(activity, title, msg, activity.getResources().getString(R.string.yes),
                activity.getResources().getString(R.string.cancel), posListener, negListener, true);
    }

    /**
     * Green "following" style when the channel is subscribed, the default "follow" style
     * otherwise. Does nothing while channel is null.
     */
    private void updateFollowButton() {
        if (channel != null) {
            if (channel.isSubscribed()) {
                followButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green_btn_selector));
                followButton.setText(getString(R.string.following_txt));
            } else {
                followButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_bg_new_selector));
                followButton.setText(getString(R.string.follow));
            }
        }
    }

    private void populateChannel() {
        if (channel != null) {
            // The owner of the channel cannot follow it, so the button is hidden for them.
            if (UserHelper.getInstance(activity).isMySelf(channel.getChannelOwnerId())) {
                followButton.setVisibility(View.GONE);
            }

            updateFollowButton();

            // Counts of 0 or 1 are shown as plain numbers with the singular label. Larger counts
            // go through coolFormat with the plural label. Viewer counts below follow the same
            // rule.
            if (channel.getSubscriberCount() <= 1) {
                followerCountView.setText(channel.getSubscriberCount() + " " + getString(R.string.follower_single));
            } else {
                followerCountView.setText(FeedActions.coolFormat(channel.getSubscriberCount(),
                        0) + " " + getString(R.string.follower_multiple));
            }

            if (channel.getTotalViewerCount() <= 1) {
                viewersView.setText(channel.getTotalViewerCount() + " viewer");
            } else {
                viewersView.setText(FeedActions.coolFormat(channel.getTotalViewerCount(),
                        0) + " viewers");
            }

            titleView.setText(channel.getChannelTitle());

            String category = "";
            int i;
            // Joins category names with " , ". Example: ["Music", "News"]: the loop appends "Music
            // , " for i = 0, stops with i = 1, and "News" is added, giving "Music , News". A
            // single category skips the loop and uses index 0.
            if (ArrayListUtils.isNotEmpty(channel.getChannelCategoryDTOList())) {

                for (i = 0; i < channel.getChannelCategoryDTOList().size() - 1; i++) {
                    category += channel.getChannelCategoryDTOList().get(i).getCategory() + " , ";
                }
                category = category + channel.getChannelCategoryDTOList().get(i).getCategory();
            }
            if (TextUtils.isEmpty(category)) {
                // INVISIBLE rather than GONE keeps the row's space in the header layout.
                categoryView.setVisibility(View.INVISIBLE);
            } else {
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setText(category);
                categoryView.setSelected(true);
            }
            FeedItemBinder.setImageSpecial(profileImage, channel.getProfileImageUrlWithPrefix(), R.drawable.live_streaming_profile_default_image);
            FeedItemBinder.setImageSpecial(coverImage, channel.getCoverImageUrlWithPrefix(), R.drawable.live_defult_bg);

            // The adapter is null until the header layout callback has built the list. Until then
            // only the header shows the channel.
            if (adapter != null) {
                adapter.setChannelDTO(channel);
            }

            if (channel.isVerified()) {
                verifiedView.setVisibility(View.VISIBLE);
            } else {
                verifiedView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the details request only while firstLoad is set, but the playlist request only when no
     * earlier playlist packet is pending. The returned packet id is stored in the tracker, and the
     * timer frees it if no complete reply comes.
     */
    private void requestChannelMedia() {

        if (channel != null) {
            if (firstLoad) {
                ChannelRequests.getChannelDetails(channel.getChannelId());
            }
            if(sequenceTracker.isPackedIdReseted()) {
                // The adapter's update time is sent when the adapter exists, otherwise 0.
                sequenceTracker.setPacketId(ChannelRequests.getChannelPlaylist(channel.getChannelId(), mediaOffset,
                        LiveUtils.maxMessageCount, adapter == null ? 0 : adapter.getUpdateTime()));
                refreshTimer.start();
            }

        }
    }

    /**
     * Tracks the total vertical scroll in scrollDistance and resets it to 0 whenever the list is
     * back at its top offset.
     */
    private void updateHeaderOnScroll(int dy) {
        scrollDistance += dy;

        if (recyclerView.computeVerticalScrollOffset() == 0) {
            scrollDistance = 0;
        }

        // Scrolling down while the header is still partly on screen moves the header up by the
        // whole distance scrolled.
        if (showButtons.topMargin > -headerHeight && dy > 0) {
            showButtons.topMargin = -scrollDistance;
            headerContainer.setLayoutParams(showButtons);

            if (scrollDistance >= collapseThreshold) {
                toolbarBackground.setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.frag_chnl_prfl_tb_back_btn)).setImageResource(R.drawable.ic_live_nav_back_normal);
                ((ImageView) rootView.findViewById(R.id.frag_chnl_prfl_tb_back_btn)).setBackgroundResource(R.drawable.rng_gray_selector);
                titleView.setTextColor(ContextCompat.getColor(activity, R.color.navigation_bar_text_color));
                toolbarBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.navigation_bar_color));
            } else {
                // Example: threshold 440 and distance 110 give val 0.75, so the overlay alpha is
                // 0.25, reaching 1 at the threshold.
                float val = (float) (collapseThreshold - scrollDistance) / collapseThreshold;
                headerOverlay.setAlpha(1 - val);
            }
        } else if (dy < 0) {
            if (scrollDistance <= headerHeight) {
                showButtons.topMargin = -scrollDistance;
                headerContainer.setLayoutParams(showButtons);
                if (scrollDistance <= collapseThreshold) {
                    toolbarBackground.setVisibility(View.VISIBLE);
                    toolbarBackground.setBackgroundResource(R.drawable.titlebar_bg);
                    ((ImageView) rootView.findViewById(R.id.frag_chnl_prfl_tb_back_btn)).setImageResource(R.drawable.ic_live_nav_back);
                    ((ImageView) rootView.findViewById(R.id.frag_chnl_prfl_tb_back_btn)).setBackgroundResource(R.drawable.trns_white_selector);
                    titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    float val = (float) (collapseThreshold - scrollDistance) / collapseThreshold;
                    headerOverlay.setAlpha(1 - val);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onFinish from touching refreshLayout after the view is gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Uses the same id array as the registration in onCreateView, so the listener stops
        // getting packets when the fragment is destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    /**
     * Parses the JSON on the calling thread and applies view and field changes inside
     * runOnUiThread. Any parsing exception, including a missing key, is logged and the packet is
     * dropped.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject jData = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 2023:
                    if(jData.getBoolean(ApiKeys.success)){
                        // The server's copy replaces the channel from the arguments. Setting
                        // firstLoad false stops later requests from asking for details again.
                        final ChannelDTO channelDto=ChannelParser.getSingleChannelDTO(jData.getJSONObject("cdto"));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                channel=channelDto;
                                populateChannel();
                                firstLoad=false;
                                updateRefreshState();
                            }
                        });
                    }

                    break;

                case 2033:
                    // Replies for other channels are ignored.
                    if (jData.getString("chnlId").equals(channel.getChannelId())) {
                        if (jData.getBoolean(ApiKeys.success)) {

                            final ChannelMediaDTO nowPlayingDto;

                            if (jData.has("cmdto")) {
                                nowPlayingDto = ChannelParser.getSingleChannelMediaDTO(jData.getJSONObject("cmdto"));
                            } else {
                                nowPlayingDto = null;
                            }
                            final ArrayList<ChannelMediaDTO> medias = ChannelParser.getChannelMediaDTOs(jData.getJSONArray("chnlMedia"));
                            // A reply without a sequence is treated as the only part of one
                            // ("1/1").
                            String sequence = jData.optString(ApiKeys.sequence, "1/1");

                            // Records this part under the request's client packet id, so the
                            // adapter update below can tell if every part has come.
                            sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(),sequence);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int offset=0;
                                    if (adapter != null) {
                                        // When the last part arrives, the tracker is reset and the
                                        // timeout cancelled so the next page can be requested.
                                        // Earlier parts are still added to the adapter as they
                                        // come.
                                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId())
                                        {
                                            offset=1;
                                            sequenceTracker.resetSequencesWithPacketId();
                                            refreshTimer.cancel();
                                        }
                                        adapter.setNowPlayingDto(nowPlayingDto);
                                        adapter.addNextMedias(medias);
                                        if(offset==1){
                                            // Example: if the adapter now holds 20 next media
                                            // items, the next request asks from offset 20.
                                            mediaOffset = adapter.getNextMediaDTOs().size();
                                        }
                                        adapter.notifyDataSetChanged();
                                        hasMore = false;
                                        updateRefreshState();
                                    }
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        // A failed playlist reply makes the adapter show its
                                        // no-more-data state.
                                        adapter.setShowNoMoreData(true);
                                        hasMore = false;
                                        updateRefreshState();
                                    }
                                }
                            });

                        }
                    }
                    break;

                case 2022:
                    if (jData.getBoolean(ApiKeys.success)) {
                        if (jData.getString("chnlId").equals(channel.getChannelId())) {
                            // subVal 1 sets the subscription time to now and any other value sets
                            // it to 0. updateFollowButton then restyles the button from
                            // channel.isSubscribed().
                            final int subVal = jData.getInt("subVal");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (subVal == 1) {
                                        channel.setSubscriptionTime(System.currentTimeMillis());
                                    } else {
                                        channel.setSubscriptionTime(0);
                                    }
                                    updateFollowButton();
                                }
                            });

                        }
                    }
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("ChannelProfileFragment", e);
        }
    }

    /**
     * Local data events are ignored by this screen.
     */
    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
