/*
 * Builds a vertical RecyclerView in code, registers itself as a packet listener and asks for the
 * first page at once. Each reply is parsed on the thread that delivers it. The new users are then
 * merged into the list, sorted by start time and shown on the UI thread. Scrolling near the end
 * asks for the next page while loading is false and hasMore is true. The listener is removed when
 * the view is destroyed.
 */
package com.lantazo.newsfeed.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.AllLiveCelebrityListActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;

import static com.lantazo.ring.ShareHelper.printStackTrace;

/**
 * "See all" list of the celebrities that are live now (action 2061), for the page type passed
 * under AllLiveCelebrityListActivity.EXTRA_PAGE_PROFILE_TYPE. Pages of 10 are requested while
 * the user scrolls, until a reply carries rc 18. A tap opens the live viewer on that stream.
 */
public class OngoingLiveFeedFragment extends Fragment implements PacketListener {

    private static final String TAG = "OngoingLiveFeedFragment";
    private static final int PAGE_LIMIT = 10;

    /**
     * The same array is used to register and to unregister, so both calls name the same actions.
     */
    private final int[] actionIds = new int[]{2061};
    /**
     * Kept sorted by start time and changed only on the UI thread; the whole list is also handed
     * to the live viewer on a tap.
     */
    private final ArrayList<LiveStreamingUserDTO> users = new ArrayList<>();
    /**
     * Shared across every reply and passed to the parser with each page.
     */
    private final HashSet<String> knownIds = new HashSet<>();
    private int pageType;
    /**
     * Set before each request and cleared when a reply is applied on the UI thread or fails to
     * parse, so scroll events do not send a second request while one is pending.
     */
    private boolean loading;
    /**
     * Cleared by a failed reply or by rc 18; once false, scrolling never asks again.
     */
    private boolean hasMore = true;
    private Activity activity;
    private OngoingAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        if (getArguments() != null) {
            // Missing arguments leave pageType at 0, which is also the default for a missing key.
            pageType = getArguments().getInt(AllLiveCelebrityListActivity.EXTRA_PAGE_PROFILE_TYPE, 0);
        }
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OngoingAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last visible row is within the final two: with 10 users, position
                // 8 or 9. An empty list also qualifies, because the no-position value -1 is at
                // least -2.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= users.size() - 2) {
                    requestNextPage();
                }
            }
        });
        // Registered before the first request so that its reply has a listener waiting.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        requestNextPage();
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same array used in onCreateView.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    /**
     * The first page starts at time 0; later pages start at the start time of the last user shown.
     */
    private void requestNextPage() {
        loading = true;
        // After sorting, the last user has the latest start time, so the next page asks from
        // there: if the latest start is 1500, offsetTime is 1500.
        long offsetTime = users.isEmpty() ? 0 : users.get(users.size() - 1).getStartTime();
        LiveStreamRequests.sendOngoingLiveCelebrityListRequest(2, PAGE_LIMIT, offsetTime, pageType, 0);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Filters again even though only 2061 was registered, ignoring any other action delivered
        // here.
        if (packet.getAction() != 2061) {
            return;
        }
        try {
            JSONObject jObj = packet.getJsonObject();
            final ArrayList<LiveStreamingUserDTO> received = new ArrayList<>();
            if (jObj.optBoolean(ApiKeys.success)) {
                // A successful reply keeps paging unless its rc is 18; a missing rc counts as 0
                // and keeps paging.
                hasMore = jObj.optInt("rc", 0) != 18;
                ArrayList<LiveStreamingUserDTO> streamers = LiveStreamingParser.parseCelebrityList(jObj, knownIds);
                if (streamers != null) {
                    received.addAll(streamers);
                }
            } else {
                hasMore = false;
            }
            // Without an activity there is no UI thread to post to, so the parsed page is dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    users.addAll(received);
                    // The whole list is re-sorted after each merge, so rows can shift position and
                    // the next offset is the largest start time seen.
                    Collections.sort(users, new Comparator<LiveStreamingUserDTO>() {
                        @Override
                        public int compare(LiveStreamingUserDTO o1, LiveStreamingUserDTO o2) {
                            return Long.compare(o1.getStartTime(), o2.getStartTime());
                        }
                    });
                    loading = false;
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // A failed parse releases the loading flag so that scrolling can retry; hasMore keeps
            // whatever value the reply set before the failure.
            loading = false;
            printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int callFor, Object object) {
    }

    private class OngoingAdapter extends RecyclerView.Adapter<OngoingHolder> {

        @NonNull
        @Override
        public OngoingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OngoingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.celebrity_live_now_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OngoingHolder holder, int position) {
            final LiveStreamingUserDTO user = users.get(position);
            // The position captured at bind time is the index sent to the viewer, along with the
            // whole users list.
            final int index = position;
            String imgUrl = ImageUtils.getP600ProfileImage(user.getProfileImgUrl());
            FeedParser.loadImageToImageView(TAG, imgUrl, holder.broadcasterImage, R.drawable.default_cover_image);
            // Each bind restarts the pulse animation, including on rows the recycler reuses.
            holder.pulseView.setShouldRefreshOnAttach(true);
            holder.pulseView.start();
            holder.name.setText(user.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StreamViewingParams streamParams = new StreamViewingParams(user, index, 2049, 0, 0,
                            "", "", user.getRoomID(), false, 2);
                    LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamParams, users);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the layout
     * again.
     */
    private static class OngoingHolder extends RecyclerView.ViewHolder {
        final ImageView broadcasterImage;
        final CircularPulseLayout pulseView;
        final TextView name;

        OngoingHolder(View itemView) {
            super(itemView);
            broadcasterImage = itemView.findViewById(R.id.celeb_item_broadcaster_image);
            pulseView = itemView.findViewById(R.id.live_cele_pulse_view);
            name = itemView.findViewById(R.id.liveBroadcaster);
        }
    }
}
