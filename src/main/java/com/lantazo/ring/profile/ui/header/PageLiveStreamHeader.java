/*
 * Shows a page's live streams as a horizontal card strip in a feed header, and keeps that strip in
 * step with server replies. The constructor registers for two packet actions, inflates the header,
 * adds it to the host feed adapter and then asks for the page's live-stream info; onResume asks
 * again. A 2042 reply adds one stream, asks for the page-wise list, or removes the header; a 2094
 * reply appends each stream not yet seen. streamList is the same list object the adapter reads,
 * and streamIdMap filters repeats by stream id.
 */
package com.lantazo.ring.profile.ui.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;
import app.ui.common.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PacketListener so that replies to the requests it sends come back through
 * onReceivedMessage.
 */
public class PageLiveStreamHeader extends ProfileHeaderBase implements View.OnClickListener, PacketListener {
    private HeaderViewItem feedHeader;
    private BookHomeRecyclerAdapter feedHeaderHost;
    private View headerView;
    /**
     * This exact list instance is handed to LiveStreamAdapter, so appending to it and then
     * notifying the adapter is how new cards appear.
     */
    private List<LiveStreamingUserDTO> streamList;
    /**
     * Filled on the thread that delivers packets, before the UI-thread append runs, so the
     * duplicate check does not wait for the posted runnable.
     */
    private HashMap<String, LiveStreamingUserDTO> streamIdMap;
    private UserRoleDto userRole = new UserRoleDto();
    private Activity activity;
    private RecyclerView recyclerView;
    private LiveStreamAdapter adapter;
    /**
     * Nothing shown changes this, so requestLiveStreamerList asks for page 0 with a size of 10.
     */
    private int pageIndex = 0;
    private long pageId;
    /**
     * The same array is used to register here and to unregister in onDestroy, so both actions are
     * added and removed together.
     */
    private int[] actionIds = {2042, 2094};

    public PageLiveStreamHeader(Fragment fragment, long pageId, BookHomeRecyclerAdapter feedHeaderHost, UserRoleDto userRole) {
        // Registers before any request goes out, so the reply to the request sent at the end of
        // the constructor reaches this listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        this.activity = fragment.getActivity();
        this.feedHeaderHost = feedHeaderHost;
        this.userRole = userRole;
        this.streamList = new ArrayList<>();
        this.streamIdMap = new HashMap<>();
        this.pageId = pageId;
        // Must run before the request below, because the reply handlers use adapter, feedHeader
        // and feedHeaderHost.
        addHeader();
        requestPageLiveStreamInfo();
    }

    private void addHeader() {
        setupRecyclerView();
        feedHeaderHost.addFeedHeader(feedHeader);
    }

    @SuppressLint("InflateParams")
    private void setupRecyclerView() {
        // Inflates only once; a repeat call reuses headerView but still attaches a fresh layout
        // manager and adapter.
        if (this.feedHeader == null) {
            // Inflated with a null parent because the host feed adapter attaches the view, which
            // is why the lint warning is suppressed.
            this.headerView = activity.getLayoutInflater().inflate(R.layout.bookfragment_header, null, false);
            this.feedHeader = new HeaderViewItem(headerView);
        }
        recyclerView = headerView.findViewById(R.id.newChannelRV);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new LiveStreamAdapter(streamList, activity);
        recyclerView.setAdapter(adapter);
    }

    private void requestLiveStreamerList() {
        RequestSender.getPageWiseLiveStreamerList(pageIndex, 10, pageId);
    }

    private void requestPageLiveStreamInfo() {
        RequestSender.sendPageLiveStreamInfoRequest(pageId);
    }

    /**
     * This header has no profile of its own, so callers get null.
     */
    @Override
    public Profile getProfile() {
        return null;
    }

    @Override
    public void onResume() {
        // Re-asking on resume picks up a stream that started while the screen was paused; a stream
        // already listed is skipped through streamIdMap.
        requestPageLiveStreamInfo();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.errorLog("HeaderWithEventPageStreamList", " <action> " + action + " JsonObject : " + jsonObject);
            switch (action) {
                // Page-wise list reply: on success, every parsed stream with an unseen id is
                // recorded and appended. On failure, the header is removed only if nothing has
                // been listed yet.
                case 2094: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        List<LiveStreamingUserDTO> streamList = LiveStreamingParser.parseLiveUserStreamsList(jsonObject);
                        for (LiveStreamingUserDTO streamingListDTO : streamList) {
                            // Example: if two replies both carry a stream with id "a", only the
                            // first adds a card.
                            if (!streamIdMap.containsKey(streamingListDTO.getStreamId())) {
                                streamIdMap.put(streamingListDTO.getStreamId(), streamingListDTO);
                                // The list change and adapter notification are posted to the UI
                                // thread because RecyclerView must only be touched there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The outer-class qualifier is needed because the local
                                        // parsed list above shadows the field of the same name.
                                        PageLiveStreamHeader.this.streamList.add(streamingListDTO);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else if (streamList.size() == 0) {
                        if (feedHeader != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    feedHeaderHost.removeFeedHeader(feedHeader);
                                }
                            });
                        }
                    }
                }
                break;
                // Single-stream reply; it is used only when its utId equals this header's pageId,
                // so replies about other pages are ignored.
                case 2042: {
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        long utId = jsonObject.getLong("utId");
                        if (utId == pageId) {
                            LiveStreamingUserDTO liveUserListDTO = new LiveStreamingUserDTO();
                            JSONObject streamerObject = jsonObject.getJSONObject("streamDetails");
                            // Fills the new DTO from the streamDetails object before its stream id
                            // is checked.
                            LiveStreamingParser.getLiveUserDto(liveUserListDTO, streamerObject);
                            if (!streamIdMap.containsKey(liveUserListDTO.getStreamId())) {
                                streamIdMap.put(liveUserListDTO.getStreamId(), liveUserListDTO);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        streamList.add(liveUserListDTO);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // No single stream: either fetch the page-wise streamer list or drop the header
                        if (jsonObject.getInt("cl4evntPgStrm") == 1) {
                            // Reached only when the flag is exactly 1; any other value removes the
                            // header, and an absent key throws JSONException.
                            requestLiveStreamerList();
                        } else {
                            if (feedHeader != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        feedHeaderHost.removeFeedHeader(feedHeader);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalDataReceived(int type, Object object) {
    }

    /**
     * An inner class, so the click handler can read the outer pageId. It holds no copy of the
     * list; items is the shared streamList.
     */
    public class LiveStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LiveStreamingUserDTO> items;
        private Activity activity;
        private LayoutInflater inflater;

        public LiveStreamAdapter(List<LiveStreamingUserDTO> items, Activity activity) {
            this.items = items;
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewCallDialog = inflater.inflate(R.layout.user_live_stream_info_header, parent, false);
            return new LiveStreamViewHolder(viewCallDialog);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewPosition) {
            LiveStreamViewHolder viewHolder = (LiveStreamViewHolder) holder;
            // The whole strip is rebound after each append because the header calls
            // notifyDataSetChanged.
            LiveStreamingUserDTO dto = items.get(viewPosition);

            try {
                int calculatedWidth;
                // A lone card spans the parent width. With two or more cards, each is 80% of
                // calculateWidth; for example, 1080 gives round(864.0) = 864 pixels. The height is
                // 170dp either way. Because every append rebinds all cards, the first card shrinks
                // once a second stream arrives.
                if (getItemCount() <= 1) {
                    viewHolder.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidAppUtils.dpToPx(170, activity)));
                } else {
                    // Several streams: each card takes 80% of the width so the next one peeks in
                    double itemWidth = AndroidAppUtils.calculateWidth(activity) * 0.8;
                    calculatedWidth = (int) Math.round(itemWidth);
                    viewHolder.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(calculatedWidth, AndroidAppUtils.dpToPx(170, activity)));
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace("HeaderWithEventPageStreamList", e);
            }

            viewHolder.updateLiveScheduleView(dto, viewPosition);
        }

        private class LiveStreamViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rootLayout;
            private ImageView eventTypeIcon;
            private CardView cardView;
            private TextView celebrityName;
            private LinearLayout topView;
            private ImageView profileImage;
            private CircularPulseLayout pulseLayout;
            private TextView viewerCountText;
            private TextView addressText;
            private RelativeLayout donationPageNameHolder;
            private TextView donationPageName;

            public LiveStreamViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.relative_root_main);
                eventTypeIcon = itemView.findViewById(R.id.img_view_event_type_icon);
                cardView = itemView.findViewById(R.id.card_view);
                celebrityName = itemView.findViewById(R.id.live_celebrity_name);
                topView = itemView.findViewById(R.id.top_view);
                profileImage = itemView.findViewById(R.id.celebrity_profile_image);
                pulseLayout = itemView.findViewById(R.id.live_cele_pulse_view);
                donationPageName = itemView.findViewById(R.id.donation_page_name);
                donationPageNameHolder = itemView.findViewById(R.id.donation_page_name_holder);
                viewerCountText = itemView.findViewById(R.id.ulsih_streamingUserViewerCnt);
                addressText = itemView.findViewById(R.id.ulsih_streamingUserAddress);
                // A black shadow with radius 1 and no offset outlines the name.
                celebrityName.setShadowLayer(1f, 0f, 0f, 0xff000000);
                // On API levels below 21, CardView adds content padding to avoid the rounded
                // corners; turning that off removes the extra inset.
                if (Build.VERSION.SDK_INT < 21)
                    cardView.setPreventCornerOverlap(false);
            }

            public void updateLiveScheduleView(final LiveStreamingUserDTO dto, final int viewPosition) {
                // The DTO holds a relative path, and the image server base is prefixed to it.
                String userImagePath = ServerUrls.getImageServerBaseUrl() + dto.getProfileImgUrl();
                MediaHelper.setImageWithAnim(App.getContext(), profileImage, userImagePath, R.drawable.default_cover_image, MediaHelper.AnimationType.ALPHA_IN);
                MediaHelper.startAnim(MediaHelper.AnimationType.ALPHA_IN, cardView);

                this.celebrityName.setText(dto.getName());

                // Only donation pages show the page-name holder, and the event icon appears only
                // for event types 40 and 5; every other case hides it.
                if (dto.isDonationPage()) {
                    if (dto.getEventType() == 40) {
                        eventTypeIcon.setVisibility(View.VISIBLE);
                        eventTypeIcon.setImageResource(2131232146);
                    } else if (dto.getEventType() == 5) {
                        eventTypeIcon.setVisibility(View.VISIBLE);
                        eventTypeIcon.setImageResource(2131233066);
                    } else {
                        eventTypeIcon.setVisibility(View.GONE);
                    }
                    // Concatenating with an empty string turns the value into text whatever its
                    // type.
                    donationPageName.setText("" + dto.getDonation_page_name());
                    donationPageNameHolder.setVisibility(View.VISIBLE);
                } else {
                    eventTypeIcon.setVisibility(View.GONE);
                    donationPageNameHolder.setVisibility(View.GONE);
                }
                // The pulse is restarted on every bind, and the flag asks it to refresh when it is
                // reattached.
                pulseLayout.setShouldRefreshOnAttach(true);
                pulseLayout.start();

                viewerCountText.setText(NumberFormatter.getTotalCount(dto.getViewCount()));
                // A country is shown only when it is longer than one character, so "" or "B" both
                // display "Not Set".
                addressText.setText((dto.getCountry() != null && dto.getCountry().length() > 1) ? dto.getCountry() : "Not Set");

                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a non-empty stream id the viewer opens on a copy of items taken at
                        // click time. Otherwise the celebrity page opens.
                        if (dto.getStreamId() != null && dto.getStreamId().length() > 0) {
                            StreamViewingParams viewingParams = new StreamViewingParams(dto);
                            // viewPosition is captured at bind time. It stays valid because cards
                            // are only ever appended and each append rebinds every card.
                            viewingParams.setSelectedIndex(viewPosition);
                            viewingParams.setAction(2094);
                            viewingParams.setDonationPageId(pageId);
                            LiveViewerActivity.startLiveStreamingViewerActivity(activity, viewingParams, new ArrayList<>(items));
                        } else {
                            CelebrityPageActivity.startCelebrityPageActivity(activity);
                        }

                    }
                });
            }
        }
    }

}
