/*
 * Shows a two-column grid of channels below a header view. It fills the grid from server packets
 * it receives as a packet listener, and keeps the header's floating menu and its match and
 * live-stream pager current. A refresh sends a channel-list request, a banner-settings request and
 * a floating-menu request, and records each action code in pendingActions. Each response removes
 * its code, and the swipe spinner stops only once that set is empty; a 30-second refreshTask
 * clears whatever is still outstanding. Scrolling past 60% of the grid requests the next page,
 * using the current channel count as the offset. While matches are loaded and the fragment is
 * visible, a 35-second tick sends a match-update registration, and 716/717 packets then patch
 * those matches in place.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerAndClientActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.overlay.ChannelHeaderView;
import channel.ui.adapter.ChannelListAdapter2;
import app.friends.RequestSender;
import app.messages.Packet;

public class ChannelStreamingFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, TickObserver {

    /**
     * Used as the tag for every error log here and passed along with each match-update
     * registration.
     */
    private String logTag = "ChannelStreamingFragment";
    private View rootView;
    private Activity activity;

    /**
     * Packet actions this fragment listens for; onReceivedMessage branches on them. The same array
     * is passed to both register and unregister, so both calls cover identical codes.
     */
    private int actionCodes[] = new int[]{2032, 2022, 45, 716, 717, 2088, 2050};
    /**
     * Set on the first visible pass that has network; onVisible still reloads later if the grid
     * holds nothing but the header.
     */
    private boolean initialLoadDone = false;
    /**
     * Cleared by each accepted channel-list response and set by a failed one; while true, the
     * scroll listener sends no further page requests.
     */
    private boolean isLoadingMore = false;
    /**
     * Marks that the next accepted channel-list response is the first page of a refresh, so that
     * response wipes the old channels before appending its own.
     */
    private boolean initRequestPending = false;

    /**
     * Read only by the subscription branch of onReceivedMessage, which acts only when the first
     * category has id -2.
     */
    private ArrayList<ChannelCategoryDTODummy> channelCategories;
    private ArrayList<ChannelCategoryDTODummy> tempCategories;

    /**
     * Bound to the looper of the thread that creates the fragment; it carries the delayed
     * refreshTask.
     */
    private Handler handler = new Handler();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the packet id of the latest channel-list request, so responses to older requests are
     * dropped, and collects its multi-part sequence; paging is allowed only while it reports
     * reset.
     */
    private SequenceTracker channelListSequencer = new SequenceTracker();
    /**
     * Same role as channelListSequencer, for the banner-settings requests whose responses are
     * action 45.
     */
    private SequenceTracker feedHeaderSequencer = new SequenceTracker();

    /**
     * Backing list shared with the adapter: the header view first, then channels in arrival order.
     * A page offset is therefore size minus one.
     */
    private ArrayList<LiveItem> items = new ArrayList<>();
    private ChannelHeaderView channelHeader;
    /**
     * Channel ids already in items, so that a channel repeated across pages or response parts is
     * added only once.
     */
    private HashSet<String> loadedChannelIds = new HashSet<>();
    /**
     * Action codes of refresh requests still awaiting a reply. It is touched from packet callbacks
     * and from UI-thread runnables, so every access synchronizes on the set itself.
     */
    private HashSet<Integer> pendingActions = new HashSet<>();
    /**
     * Set by each refresh. The first floating-menu response after it clears the old menu entries
     * and then clears the flag; refreshTask also clears it.
     */
    private boolean shouldResetList = false;
    /**
     * Keyed by target id, so a later entry with the same target replaces the earlier one.
     */
    private ConcurrentHashMap<Long, LiveFloatingMenuDto> floatingMenuItems = new ConcurrentHashMap<>();

    // for matches
    private ArrayList<FeedHeaderItem> matchFeedItems = new ArrayList<>();
    /**
     * One Match per id, shared by the header items built from it; the 716/717 updates look matches
     * up here and mutate them in place.
     */
    private Map<String, Match> matchesById = new HashMap<>();


    /**
     * With showLoading true (the onVisible path) the spinner is left as it is; with false (the
     * swipe path) it is forced on. The earlier fallback is cancelled before a new one is posted,
     * so only one 30-second timer follows each refresh. Without network, only a toast is shown.
     */
    private void refreshChannels(boolean showLoading) {
        if (NetworkUtils.isConnectedToInternet(getActivity())) {
            makeInitServerRequest();
            if (!showLoading) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // removeCallbacks drops every queued instance of refreshTask, so the refreshHandler
            // call below leaves exactly one pending.
            handler.removeCallbacks(refreshTask);
            if (adapter != null) {
                adapter.setScrollState(2);
                adapter.notifyDataSetChanged();
            }
            refreshHandler();
        } else {
            ThrottledToast.showShort(getActivity(), getResources().getString(R.string.check_network));
        }
    }

    /**
     * Fallback run 30 seconds after a refresh or page request. It resets both trackers, which
     * re-enables paging, and empties pendingActions so that noDataFoundOnServer can stop the
     * spinner even if some responses never arrived.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            shouldResetList = false;
            adapter.setScrollState(1);
            // Position items.size() is one past the last entry of items; it is notified so the
            // adapter redraws it with the new scroll state.
            adapter.notifyItemChanged(items.size());
            channelListSequencer.resetSequencesWithPacketId();
            feedHeaderSequencer.resetSequencesWithPacketId();
            synchronized (pendingActions) {
                pendingActions.clear();
            }
            noDataFoundOnServer();
        }
    };

    /**
     * Full redraw, skipped when items is empty. After initLayout items always holds at least the
     * header.
     */
    private void updateAdapter() {
        if (adapter != null && items.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and returns the same rootView on later calls, so the view hierarchy
        // survives view recreation. Inflating with a null parent means the root's layout_
        // attributes are not applied against the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.channel_streaming_fragment, null);
            return rootView;
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh category lists and a full initLayout run every time a view is created, including
        // for a reused rootView.
        channelCategories = new ArrayList<>();
        tempCategories = new ArrayList<>();
        initLayout();
    }


    /**
     * Looks up views in the retained rootView rather than in the view passed to onViewCreated.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void initLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        // Two spans per row; the span lookup below lets certain view types fill both spans.
        gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.channel_category_rv);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new ChannelListAdapter2(activity, items);
        recyclerView.setAdapter(adapter);


        channelHeader = ChannelHeaderView.getChannelFragmentHeader(getActivity());

        // Starts the list with the header at position 0, so the offsets and counts used later can
        // subtract one for it.
        items.clear();
        items.add(channelHeader);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 4 take the full row
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1 || viewType == 4) {
                    return 2;
                }
                return 1;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Network is checked here and again inside refreshChannels; both paths only show a
                // toast when offline.
                if (NetworkUtils.isConnectedToInternet(getContext())) {
                    refreshChannels(false);
                } else {
                    ThrottledToast.showShort(getActivity(), getResources().getString(R.string.check_network));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls, and only while no page is in flight, since the tracker is
                // reset once all parts of the previous page arrive or refreshTask runs.
                if (channelListSequencer.isPackedIdReseted() && dy > 0) {
                    // The +1 turns the last visible index into a count. For example, with 20 items
                    // and index 12 visible, 13 is greater than 12 (0.6 of 20), so a page is
                    // requested.
                    double lastVisibleItem = (gridLayoutManager.findLastVisibleItemPosition() + 1),
                            totalItemCount = gridLayoutManager.getItemCount();

                    if (lastVisibleItem > (0.60 * totalItemCount) && !isLoadingMore) {
                        if (NetworkUtils.isConnectedToInternet(getContext())) {
                            // Offset items.size() - 1 leaves out the header. With the header plus
                            // 20 channels, the request starts at 20.
                            String pacId = ChannelRequests.getChannelSearchList(items.size() - 1, LiveUtils.maxMessageCount, null, null, -1);
                            // Storing the new id makes any later responses to the earlier request
                            // fail the id check in the 2032 branch.
                            channelListSequencer.setPacketId(pacId);
                            adapter.setScrollState(2);
                            adapter.notifyItemChanged(items.size());
                            // Page requests are not added to pendingActions, but they do get the
                            // same 30-second fallback as a refresh.
                            refreshHandler();
                        } else {
                            ThrottledToast.showShort(getActivity(), getResources().getString(R.string.check_network));
                        }
                    }
                }

            }
        });
    }

    private ChannelListAdapter2 adapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;

    /**
     * Each action code is added before its request is sent, so a response arriving at once still
     * finds its code to remove. The two flags make the first list response and the first
     * floating-menu response replace the old data.
     */
    private void makeInitServerRequest() {
        initRequestPending = true;
        shouldResetList = true;
        synchronized (pendingActions) {
            pendingActions.add(2032);
        }
        String pacId = ChannelRequests.getChannelSearchList(0, LiveUtils.maxMessageCount, null, null, -1);
        channelListSequencer.setPacketId(pacId);

        synchronized (pendingActions) {
            pendingActions.add(45);
        }
        pacId = RequestSender.sendHomeFeedBannerSettings(1);
        feedHeaderSequencer.setPacketId(pacId);
        synchronized (pendingActions) {
            pendingActions.add(2088);
        }
        // No packet id is kept for this request, so any 2088 response is accepted.
        ChannelRequests.sendChannelFloatingMenuReq();
    }

    /**
     * Stops the spinner only when no refresh request is outstanding; the size check runs under the
     * same lock used by the code that adds and removes codes.
     */
    private void noDataFoundOnServer() {
        synchronized (pendingActions) {
            if (swipeRefreshLayout != null && pendingActions.size() <= 0) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Posts the 30-second fallback without removing earlier posts; refreshChannels removes them
     * first, the scroll path does not.
     */
    private void refreshHandler() {
        if (handler != null) {
            handler.postDelayed(refreshTask, 30 * 1000);
        }
    }

    /**
     * The stored activity is what the packet callbacks use for runOnUiThread and what initLayout
     * passes to the layout manager and adapter.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    /**
     * Registered on each resume but removed only in onDestroy, so packets keep arriving while the
     * fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes,
                this);
    }

    @Override
    public void onLocalDataReceived(int actionid, Object datapacket) {

    }

    /**
     * Removing all callbacks and messages also cancels any pending refreshTask before the listener
     * is unregistered.
     */
    @Override
    public void onDestroy() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeCallbacks(null);
        }

        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Dispatches on the packet action. JSON is read on the calling thread, while list, adapter and
     * header changes are posted to the UI thread. The outer catch logs any failure, so a bad
     * packet goes no further than this method.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();

            // The pending code is removed whether the response succeeded or not; only a successful
            // one updates the menu.
            if (action == 2088) {
                synchronized (pendingActions) {
                    pendingActions.remove(2088);
                }
                if (jsonObject.getBoolean(ServerAndClientActions.AS)) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<LiveFloatingMenuDto> tempDto = ChannelParser.parseFloatingMenuList(jsonObject);
                            // Only the first floating-menu response after a refresh clears the old
                            // entries; later ones merge into the map by target id.
                            if (shouldResetList) {
                                floatingMenuItems.clear();
                                shouldResetList = false;
                            }

                            for (LiveFloatingMenuDto dto : tempDto) {
                                floatingMenuItems.put(dto.getTargetId(), dto);
                            }
                            // The header always receives the whole map, not just the entries from
                            // this response.
                            channelHeader.notifyHeaderAdapter(floatingMenuItems);
                            noDataFoundOnServer();
                        }
                    });

                }


            } else if (action == 2032) {


                // Responses to any list request other than the latest one are ignored entirely.
                if (channelListSequencer.getPacketId().equals(packet.getClientPacketID())) {
                    if (jsonObject.optBoolean(ServerAndClientActions.AS)) {

                        synchronized (pendingActions) {
                            pendingActions.remove(2032);
                        }
                        // Defaults to "1/1" when the response carries no sequence field.
                        final String sequence = jsonObject.optString(ServerAndClientActions.SEQN, "1/1");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = false;
                                // The first accepted response of a refresh empties the channels
                                // and ids, then puts the header back at position 0.
                                if (initRequestPending) {
                                    tempCategories.clear();
                                    channelCategories.clear();
                                    items.clear();
                                    loadedChannelIds.clear();
                                    items.add(channelHeader);
                                    initRequestPending = false;
                                }

                                JSONArray array;
                                try {
                                    array = jsonObject.optJSONArray("chnlList");

                                    for (int i = 0; i < array.length(); i++) {
                                        ChannelDTO channelDTO = ChannelParser
                                                .getSingleChannelDTONew(array
                                                        .optJSONObject(i));
                                        // Keeps the first copy of each channel id and skips any
                                        // repeat from later pages or parts.
                                        if (!loadedChannelIds.contains(channelDTO.getChannelId())) {
                                            loadedChannelIds.add(channelDTO.getChannelId());
                                            items.add(channelDTO);
                                        }
                                    }
                                } catch (Exception e) {
                                    // a missing or malformed list keeps the channels parsed so far
                                }
                                // Once every part of the sequence is in, the tracker is reset,
                                // which allows the next page request. The spinner is checked, the
                                // fallback cancelled and the scroll state set to 1.
                                channelListSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (channelListSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                    channelListSequencer.resetSequencesWithPacketId();
                                    noDataFoundOnServer();
                                    handler.removeCallbacks(refreshTask);
                                    adapter.setScrollState(1);
                                }

                                updateAdapter();
                            }
                        });
                    } else {
                        // On failure the tracker is reset and isLoadingMore is set, so scrolling
                        // sends no further pages until a later response succeeds.
                        synchronized (pendingActions) {
                            pendingActions.remove(2032);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setScrollState(3);
                                channelListSequencer.resetSequencesWithPacketId();
                                isLoadingMore = true;
                                noDataFoundOnServer();
                                handler.removeCallbacks(refreshTask);
                                adapter.notifyItemChanged(items.size());
                            }
                        });
                    }
                }
            } else if (action == 45) {
                try {
                    // Only the response to the latest banner-settings request is handled; its
                    // pending code is removed before success is checked.
                    if (feedHeaderSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        synchronized (pendingActions) {
                            pendingActions.remove(45);
                        }
                        if (jsonObject.getBoolean(ServerAndClientActions.AS)) {
                            // matchFeedItems is rebuilt under its own lock, and the UI-thread sort
                            // below takes the same lock.
                            synchronized (matchFeedItems) {
                            // Each accepted response replaces the previous header items rather
                            // than adding to them.
                            matchFeedItems.clear();
                            String sequence = jsonObject.optString(ServerAndClientActions.SEQN, "1/1");
                            feedHeaderSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                            if (feedHeaderSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                feedHeaderSequencer.resetSequencesWithPacketId();
                            }

                            if (jsonObject.has("lst")) {
                                JSONArray dataArray = jsonObject.getJSONArray("lst");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject listObj = dataArray.getJSONObject(i);
                                    FeedHeaderItem item = FeedHeaderItem.getfeedheaderitemfromjson(listObj);
                                    // Only item types 5 and 6 produce header entries; other types
                                    // are dropped.
                                    if (item.getType() == 5 ||
                                            item.getType() == 6) {
                                        if (item.getType() == 5) {
                                            // A type 5 item expands into one header item per
                                            // match, each copying the parent's order and display
                                            // flags. matchesById is cleared for each such item, so
                                            // only its own matches remain.
                                            if (item.getMatches() != null && item.getMatches().size() > 0) {
                                                matchesById.clear();
                                                for (int k = 0; k < item.getMatches().size(); k++) {
                                                    Match m = item.getMatches().get(k);
                                                    FeedHeaderItem headerItem = new FeedHeaderItem();
                                                    headerItem.setType(item.getType());
                                                    headerItem.setOrder(item.getOrder());
                                                    headerItem.setShouldDisplayInFloatingMenu(item.isShouldDisplayInFloatingMenu());
                                                    headerItem.setShouldDisplayInList(item.isShouldDisplayInList());
                                                    // A match id repeated within the same item reuses
                                                    // the Match already stored, updated with the later
                                                    // copy's data, so both header items share one
                                                    // object.
                                                    if (!matchesById.containsKey(m.getId())) {
                                                        matchesById.put(m.getId(), m);
                                                        headerItem.setMatch(m);
                                                    } else {
                                                        Match knownMatch = matchesById.get(m.getId());
                                                        knownMatch.updateMatch(m);
                                                        headerItem.setMatch(knownMatch);
                                                    }
                                                    matchFeedItems.add(headerItem);
                                                }
                                            }
                                        }

                                        // A type 6 item expands into one header item per stream
                                        // entry. A display order of -1 means the parent's order is
                                        // used: an entry with order 3 under a parent with 7 gets
                                        // 3, and an entry with -1 gets 7.
                                        if (item.getType() == 6 && item.getLiveToChannelDtos() != null) {
                                            for (int k = 0; k < item.getLiveToChannelDtos().size(); k++) {
                                                StreamEntry dto = item.getLiveToChannelDtos().get(k);
                                                FeedHeaderItem headerItem = new FeedHeaderItem();
                                                headerItem.setType(item.getType());
                                                if (dto.getDisplayOrder() != -1) {
                                                    headerItem.setOrder(dto.getDisplayOrder());
                                                } else {
                                                    headerItem.setOrder(item.getOrder());
                                                }
                                                headerItem.setShouldDisplayInFloatingMenu(item.isShouldDisplayInFloatingMenu());
                                                headerItem.setShouldDisplayInList(item.isShouldDisplayInList());
                                                headerItem.setLiveToChannelDTO(dto);

                                                matchFeedItems.add(headerItem);
                                            }
                                        }
                                    }
                                }

                                // On the UI thread the old header layout is removed, the items are
                                // sorted and handed to the pager, and the tick scheduler follows
                                // whether any matches are known.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataFoundOnServer();
                                        if (channelHeader != null) {
                                            channelHeader.removeHodgePodgeLayoutWithData();
                                        }
                                        synchronized (matchFeedItems) {
                                        // Ascending by order; Collections.sort is stable, so items
                                        // with equal orders keep the order they were built in.
                                        Collections.sort(matchFeedItems, new Comparator<FeedHeaderItem>() {
                                            @Override
                                            public int compare(FeedHeaderItem b1, FeedHeaderItem b2) {
                                                if (b1.getOrder() > b2.getOrder()) {
                                                    return 1;
                                                } else if (b1.getOrder() < b2.getOrder()) {
                                                    return -1;
                                                } else {
                                                    return 0;
                                                }
                                            }
                                        });
                                        // Ticks run only while matches are known, so each
                                        // registration request corresponds to matches that can
                                        // receive updates.
                                        if (matchesById.size() == 0) {
                                            TickScheduler.removeObserver(ChannelStreamingFragment.this);
                                        } else {
                                            TickScheduler.start(ChannelStreamingFragment.this);
                                        }

                                        if (matchFeedItems.size() > 0) {
                                            channelHeader.addHodgePodgePagerItem(matchFeedItems);
                                        }
                                        }

                                    }
                                });

                            }
                            }

                        } else {
                            // Any failed response resets the tracker and rechecks the spinner;
                            // only an rc of 304 also removes the header layout.
                            final int responseCode = jsonObject.optInt("rc");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    feedHeaderSequencer.resetSequencesWithPacketId();
                                    noDataFoundOnServer();
                                    if (channelHeader != null && responseCode == 304) {
                                        channelHeader.removeHodgePodgeLayoutWithData();
                                    }

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Errors in this branch are logged here, so they never reach the outer catch.
                    ShareHelper.errorLog(logTag, e.toString());
                }
            } else if (action == 716) {
                // No packet-id check here. Each entry in mtUpdates is matched by matchID; a known
                // match is parsed in place, and each type 5 header item holding it is pushed to
                // the header.
                try {
                    if (jsonObject.getBoolean(ServerAndClientActions.AS)) {
                        JSONArray dataArray = jsonObject.getJSONArray("mtUpdates");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            String matchId = dataObj.optString("matchID");
                            if (matchesById.containsKey(matchId)) {
                                Match m = matchesById.get(matchId);
                                SportApiParser.parseUpdateMatch(logTag, m, dataObj);
                                for (int j = 0; j < matchFeedItems.size(); j++) {
                                    FeedHeaderItem item = matchFeedItems.get(j);
                                    // Every type 5 header item built in the 45 branch has a match
                                    // set, so getMatch is not null for these items.
                                    if (item.getType() == 5 && item.getMatch().getId().equals(m.getId())) {
                                        item.setMatch(m);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (channelHeader != null) {
                                                    channelHeader.updateData(item);
                                                }
                                            }
                                        });

                                    }
                                }
                            } else if (!TextUtils.isEmpty(matchId)) {
                                // An update for a match not held here triggers a new
                                // banner-settings request, and its id is stored so the response
                                // passes the 45 branch check.
                                feedHeaderSequencer.setPacketId(RequestSender.sendHomeFeedBannerSettings(1));
                            }
                        }
                    }

                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            } else if (action == 717) {
                // Status updates follow the same path as the 716 branch. getString throws when an
                // entry lacks matchID, and the catch below then ends processing of the remaining
                // entries.
                try {
                    if (jsonObject.getBoolean(ServerAndClientActions.AS)) {
                        JSONArray smArray = jsonObject.getJSONArray("sttsList");
                        if (smArray != null && smArray.length() > 0) {
                            for (int i = 0; i < smArray.length(); i++) {
                                JSONObject obj = smArray.getJSONObject(i);
                                String matchId = obj.getString("matchID");
                                if (!TextUtils.isEmpty(matchId) && matchesById.containsKey(matchId)) {
                                    Match m = matchesById.get(matchId);
                                    SportApiParser.parseUpdateMatchStatus(m, obj);
                                    for (int j = 0; j < matchFeedItems.size(); j++) {
                                        FeedHeaderItem item = matchFeedItems.get(j);
                                        if (item.getType() == 5 && item.getMatch().getId().equals(m.getId())) {
                                            item.setMatch(m);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (channelHeader != null) {
                                                        channelHeader.updateData(item);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                } else if (!TextUtils.isEmpty(matchId)) {
                                    feedHeaderSequencer.setPacketId(RequestSender.sendHomeFeedBannerSettings(1));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            } else if (action == 2022) {
                // Applies only when the first category has id -2, and changes only that category's
                // channel list.
                if (channelCategories != null && channelCategories.size() > 0 && channelCategories.get(0).getCategoryId() == -2) {
                    try {
                        if (jsonObject.has(ServerAndClientActions.AS)) {
                            if (jsonObject.getBoolean(ServerAndClientActions.AS)) {
                                if (jsonObject.has("chnlId")) {
                                    String channelId = jsonObject.optString("chnlId");
                                    int subscriptionValue = jsonObject.optInt("subVal");

                                    for (int i = 0; i < channelCategories.get(0).getChannelDTOs().size(); i++) {
                                        if (channelCategories.get(0).getChannelDTOs().get(i).getChannelId().equalsIgnoreCase(channelId)) {
                                            // subVal 2 sets the subscription time to 0, and 1 sets
                                            // it to the current time; other values change nothing.
                                            // The loop stops at the first case-insensitive id
                                            // match.
                                            if (subscriptionValue == 2) {
                                                channelCategories.get(0).getChannelDTOs().get(i).setSubscriptionTime(0);
                                            } else if (subscriptionValue == 1) {
                                                channelCategories.get(0).getChannelDTOs().get(i).setSubscriptionTime(System.currentTimeMillis());
                                            }
                                            break;
                                        }
                                    }
                                }
                                // The adapter is redrawn after any successful response, even when
                                // no channel matched.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // A failed response shows its msg field as a toast, if one is
                                // present.
                                if (jsonObject.has("msg")) {
                                    final String message = jsonObject.getString("msg");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }

                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Loads when shown for the first time or when only the header remains. Ticks restart if
     * matches are known, and the header's image rotation and pager resume.
     */
    @Override
    protected void onVisible() {
        if (NetworkUtils.isConnectedToInternet(getContext())) {
            if (!initialLoadDone || items.size() <= 1) {
                initialLoadDone = true;
                refreshChannels(true);
            }
        } else {
            // Shown on every visible pass without network; the tick and header steps below still
            // run.
            Toast.makeText(App.getContext(), activity.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
        if (matchesById.size() > 0) {
            TickScheduler.start(this);
        }

        if (channelHeader != null) {
            channelHeader.resumeImagechanger();
            channelHeader.notifyToHodgePodgeViewAboutVisibility(true);
        }
    }

    /**
     * Mirrors onVisible: ticks stop and the header pauses while the fragment is hidden.
     */
    @Override
    protected void onInvisible() {
        TickScheduler.removeObserver(this);
        if (channelHeader != null) {
            channelHeader.pauseImageChanger();
            channelHeader.notifyToHodgePodgeViewAboutVisibility(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tick interval in milliseconds: 35 * 1000 = 35000, that is 35 seconds.
     */
    @Override
    public long getInterval() {
        return 35 * 1000l;
    }

    @Override
    public void onTick() {
        // Sends a match-update registration tagged with logTag on every tick while this observer
        // is scheduled.
        RequestSender.forMatchUpdateRegister(logTag);
    }

    @Override
    public boolean onSelectedTabClicked() {
        try {
            // Scrolls to position 0, the header; any failure is logged before the base class
            // handles the click.
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return super.onSelectedTabClicked();
    }
}
