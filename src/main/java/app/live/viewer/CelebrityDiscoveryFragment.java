/*
 * Shows a vertical list of live streams under a header row, fills it from server replies and pages
 * in more rows as the user scrolls down. makeInitialRequest asks for the stream list, countries,
 * channels, banner settings and a special room. onReceivedMessage handles replies for the action
 * ids registered in onViewCreated. It checks each reply against the packet id held in a
 * SequenceTracker, then updates items, the header or the country row on the UI thread.
 * pendingActions and a 10-second timeoutRunnable decide when the refresh spinner stops. Visibility
 * callbacks reload the list after 30 seconds away and drive a 2-second tick that rotates the
 * header image.
 */
package app.live.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.live.services.model.ServerLiveProperties;
import com.lantazo.live.utils.LiveCountryHeader;
import com.lantazo.live.utils.LiveHomeHeader;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import live.home.adapter.LiveHomeAdapter;
import app.friends.RequestSender;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityDiscoveryFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, TickObserver {
    /**
     * Used as the log tag and also passed to RequestSender.forSpecialRoom when a special room is
     * requested.
     */
    public static String TAG = "LiveRoomHomeFragmentCelebrityDiscovery";
    private View rootView;
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private LiveHomeAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Fixed action ids registered in onViewCreated and again in onResume. onLocalDataReceived
     * handles 6016, and onReceivedMessage's switch handles 2071, 2078, 145, 2056 and 2032. 2008 is
     * the default dynamic action, so with that default it reaches the first branch of
     * onReceivedMessage.
     */
    private int[] actionIds = {
            6016,
            2071,
            2056,
            2008,
            2078,
            145,
            2032
    };

    /**
     * Set once onVisible starts a full reload. It is cleared when the fragment returns after 30
     * seconds or more, so a quicker return keeps the current list instead of reloading.
     */
    private boolean reloadPending = false;
    /**
     * True while more stream pages may be requested. makeInitialRequest sets it, and a failed
     * stream reply or one whose rc equals LiveUtils.LiveDefaults.defaultLevelValue clears it,
     * which stops loadNextPage from sending.
     */
    private boolean isLoadingMore = false;
    /**
     * When true, the next dynamic stream reply, successful or not, first cuts items back to just
     * the header, so a reload replaces rows instead of appending to them.
     */
    private boolean isResetPending = false;
    /**
     * Passed to the header with the next channel batch and then cleared, so only the first batch
     * after makeInitialRequest carries the true flag.
     */
    private boolean shouldAddChannels = false;
    /**
     * Works like shouldAddChannels for the country row: true only for the first country batch
     * after makeInitialRequest.
     */
    private boolean shouldAddCountries = false;
    /**
     * Times in milliseconds. lastInvisibleTime starts at 0, so on the first onVisible the
     * difference is far above 30000 and a reload is always allowed.
     */
    private long lastVisibleTime, lastInvisibleTime;
    private ArrayList<LiveItem> items = new ArrayList<>();
    /**
     * Stream ids already present in items. A page that repeats a stream is filtered against this
     * set, and a reset clears it together with items.
     */
    private HashSet<String> streamIds = new HashSet<>();
    /**
     * Handed to the header when it is created in initLayout; this class does nothing else with it.
     */
    private ArrayList<LiveStreamingUserDTO> celebrityUsers=new ArrayList<>();
    private Activity activity;
    private LiveHomeHeader header;
    private LiveCountryHeader countryContainer;
    private ServerLiveProperties serverLiveProperties;
    /**
     * Each tracker holds the packet id of the latest request of its kind. Replies carrying any
     * other client packet id are dropped, and multi-part replies are counted through its sequence
     * methods.
     */
    private SequenceTracker streamSequence = new SequenceTracker();
    private SequenceTracker countrySequence = new SequenceTracker();
    private SequenceTracker channelSequence = new SequenceTracker();
    /**
     * Actions still waiting for a reply. noDataFoundOnServer stops the spinner and cancels the
     * timeout only when this set is empty, and timeoutRunnable empties it.
     */
    private HashSet<Integer> pendingActions = new HashSet<>();
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment; it carries timeoutRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Rebuilt from scratch on each banner reply with location 4; each inner list is one sorted
     * group handed to the header.
     */
    private ArrayList<ArrayList<FeedHeaderItem>> hodgePodgeLists = new ArrayList<>();
    /**
     * The group currently being built while a banner reply is parsed; it is replaced for every
     * inner array, so after parsing it holds only the last group.
     */
    ArrayList<FeedHeaderItem> feedHeaderItems = new ArrayList<>();
    /**
     * Records whether sortItemsByWeight has already inserted the country row into items. Every
     * reset clears it so the row is inserted once more.
     */
    private boolean specialRoomAdded = false;

    public static String KEY_DYNAMIC_ACTION = "server_dynamic_action";
    public static String KEY_SERVER_LIVE_PROPERTIES = "server_live_property_dto";

    /**
     * Action used both to request stream pages and to recognise their replies. readArguments may
     * replace this default before onViewCreated registers a listener with it.
     */
    private int dynamicActionId = 2008;

    public CelebrityDiscoveryFragment() {

    }

    /**
     * A null serverLiveProperties leaves its key out of the bundle, so readArguments keeps the
     * field null; the dynamic action is always stored.
     */
    public static CelebrityDiscoveryFragment newInstance(ServerLiveProperties serverLiveProperties, int dynamicActionId) {
        CelebrityDiscoveryFragment fragment = new CelebrityDiscoveryFragment();
        Bundle bundle = new Bundle();
        if (serverLiveProperties != null)
            bundle.putSerializable(CelebrityDiscoveryFragment.KEY_SERVER_LIVE_PROPERTIES, serverLiveProperties);
        bundle.putInt(CelebrityDiscoveryFragment.KEY_DYNAMIC_ACTION, dynamicActionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without a connection no reload is attempted, but the header slider and the tick still
     * restart below.
     */
    @Override
    protected void onVisible() {
        if (NetworkUtils.isConnectedToInternet(getContext())) {
            lastVisibleTime = System.currentTimeMillis();
            long diff = lastVisibleTime - lastInvisibleTime;
            // Example: hidden at 100000 ms and shown again at 145000 ms gives a difference of
            // 45000, which is at least 30000, so reloadPending is cleared and a reload follows.
            // Shown again at 110000 ms, the 10000 difference keeps reloadPending true and no
            // request is sent.
            if (diff >= 30000L) {
                reloadPending = false;
            }
            if (LiveUtils.isNotificationOpened) {
                if (adapter != null) {
                    adapter.setRoomId(LiveUtils.lastUpdateTime);
                }
            }
            // Starting a reload resets the list on the next stream reply and clears the
            // country-row flag so the row is re-inserted.
            if (!reloadPending) {
                reloadPending = true;
                isResetPending = true;
                specialRoomAdded = false;
                makeInitialRequest();
            }
        }

        if(header!=null){
            header.celebrityPagerAutoSiderPostDelayed();
        }

        // Ticks at the getInterval period until onInvisible removes this observer.
        TickScheduler.start(this);
    }

    @Override
    protected void onInvisible() {
        // The hide time recorded here is what onVisible compares against the 30-second threshold.
        TickScheduler.removeObserver(this);
        lastInvisibleTime = System.currentTimeMillis();

        if(header!=null){
            header.celebrityPagerAutoSiderRemoveCallbacks();
        }
    }

    @Override
    public long getInterval() {
        // Period in milliseconds between onTick calls while the fragment is visible.
        return 2000L;
    }

    @Override
    public void onTick() {
        // The header change is posted to the UI thread, whichever thread the scheduler calls
        // onTick from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (header != null) {
                    header.changePeriodicImage();
                }
            }
        });
    }

    /**
     * For action 6016, removes the first stream row whose utId matches the packet's utId, and
     * drops its stream id so a later page can add it again. optLong yields 0 when utId is absent.
     * Other actions are ignored.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {
        JSONObject pakect = (JSONObject) object;
        if (action == 6016) {
            try {
                long utId = pakect.optLong("utId");
                for (int i = 0; i < items.size(); i++) {
                    LiveItem liveStreamDTO = items.get(i);
                    // the list also holds the header and country rows
                    if (!(liveStreamDTO instanceof LiveStreamingUserDTO)) {
                        continue;
                    }
                    LiveStreamingUserDTO item = (LiveStreamingUserDTO) items.get(i);
                    if (utId == item.getUtId()) {
                        streamIds.remove(item.getStreamId());
                        // Removing while indexing is fine here because the loop breaks right
                        // after, so at most one row is removed per packet.
                        items.remove(i);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * index is the number of stream rows already loaded, 0 for a fresh list. The returned packet
     * id becomes the only one whose reply is accepted, and the action is marked pending for the
     * spinner.
     */
    private void sendDynamicStreamsRequest(int index) {
        String packetId = LiveStreamRequests.sendDyanamicStreamsRequest(dynamicActionId, index, LiveUtils.maxMessageCount, true);
        streamSequence.setPacketId(packetId);
        pendingActions.add(dynamicActionId);
    }

    /**
     * Stops the spinner if nothing is pending, then redraws every row. The adapter receives the
     * dragging state while more pages may come; otherwise it receives the value 3, the same value
     * timeoutRunnable sets.
     */
    private void refreshAdapter() {
        noDataFoundOnServer();
        if (adapter != null) {
            if (!isLoadingMore) {
                adapter.setScrollState(3);
            } else {
                adapter.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null json means no special room, and the header is told so with null. The work runs on the
     * UI thread, and the try only covers posting the Runnable.
     */
    private void addSpecialRoom(JSONObject json) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataFoundOnServer();
                    if (json == null) {
                        header.addSpecialRoom(null);
                    } else {
                        header.addSpecialRoom(RoomDTO.getStreamDtoFromJson(json));
                    }
                }
            });

        } catch (Exception e) {
            header.addSpecialRoom(null);
            ShareHelper.errorLog(TAG, e.toString());
        }
    }

    private void loadNextPage() {
        // A page is requested only after the previous reply sequence is complete and paging has
        // not been stopped. The offset is the number of stream rows, leaving out the header and
        // the country row. refreshHandler restarts the 10-second timeout first.
        if (streamSequence.isPackedIdReseted() && isLoadingMore) {
            refreshHandler();
            // Example: items holding the header, two streams, the country row and two more streams
            // has size 6, so the offset is 6 - 1 - 1 = 4 streams.
            sendDynamicStreamsRequest(items.size() - 1 - (items.contains(countryContainer) ? 1 : 0));
        }
        // While a multi-part reply is still arriving, the adapter is put in the settling state
        // instead of a new request being sent.
        if (!streamSequence.isPackedIdReseted()) {
            adapter.setScrollState(RecyclerView.SCROLL_STATE_SETTLING);
        }
    }

    /**
     * Orders rows by weight, highest first. Any pair that is not two stream rows compares as
     * equal. The country row is then placed fourth.
     */
    private void sortItemsByWeight(ArrayList<LiveItem> streams) {
        try {
            if (streams != null && streams.size() > 0) {
                Collections.sort(streams, new Comparator<LiveItem>() {
                    @Override
                    public int compare(LiveItem l1, LiveItem l2) {
                        // Example: weights 5 and 9 give 1 for (5, 9), so the weight-9 row sorts
                        // ahead.
                        if (l1 instanceof LiveStreamingUserDTO && l2 instanceof LiveStreamingUserDTO) {
                            LiveStreamingUserDTO o1 = (LiveStreamingUserDTO) l1;
                            LiveStreamingUserDTO o2 = (LiveStreamingUserDTO) l2;

                            if (o1.getWeight() < o2.getWeight()) {
                                return 1;
                            } else if (o1.getWeight() > o2.getWeight()) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                });
                // First pass after a reset: with the header and two streams, size 3, the country
                // row goes to index 3, the end of the list. With only the header and one stream,
                // size 2, nothing is inserted and the flag stays false until a later page grows
                // the list.
                if (items.size() >= 3
                        && !specialRoomAdded) {
                    specialRoomAdded = true;
                    items.add(3, countryContainer);
                } else if (items.size() >= 3
                        && specialRoomAdded) {
                    // On later passes the country row is taken out and put back at index 3, or at
                    // the end when fewer rows remain, so it stays fourth after the sort moves rows.
                    // The only caller passes items itself, so removing from streams removes from
                    // items.
                    if (streams.remove(countryContainer)) {
                        items.add(Math.min(3, items.size()), countryContainer);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The parameter items is the list of groups and shadows the fragment's items field. A null or
     * empty list leaves the header unchanged.
     */
    private void addHodgePodgeItems(ArrayList<ArrayList<FeedHeaderItem>> items) {

        if (items != null && items.size() > 0) {
            header.addHodgePodgePagerItem(items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls return the same root view, so
        // its widgets and the fields bound to them are reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.live_room_fragment_new, null, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the listeners are registered, because the dynamic listener is registered
        // with whatever value dynamicActionId holds at this moment.
        readArguments();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(new int[]{dynamicActionId}, this);
        initLayout();
    }

    /**
     * Builds fresh header and country row objects and resets items to hold only the header at
     * index 0. The adapter works directly on items, so later changes to the list appear after a
     * notify call.
     */
    private void initLayout() {
        header = LiveHomeHeader.getLiveRoomHomeHeader(getActivity(),celebrityUsers);
        countryContainer = LiveCountryHeader.getLiveCountryListContaine(getActivity());

        items.clear();
        specialRoomAdded = false;
        items.add(header);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.live_room_home_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        // Pull to refresh forces the next stream reply to replace the list; makeInitialRequest
        // also sets isResetPending when a connection exists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isResetPending = true;
                makeInitialRequest();
            }
        });

        layoutManager = new CustomLinearLayoutManager(getContext(), CustomLinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LiveHomeAdapter(getActivity(), items, serverLiveProperties);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    double lastItemPosition = layoutManager.findLastVisibleItemPosition() + 1;
                    // Example: 20 items with the last visible at index 12 gives 13, which is above
                    // 20 * 0.6 = 12, so the next page is requested. At index 10, 11 is not above
                    // 12 and nothing happens.
                    if (lastItemPosition > layoutManager.getItemCount() * 0.6) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every runOnUiThread call in this class goes through this reference.
        activity = getActivity();
    }

    /**
     * Handles replies for all registered actions. Parsing happens here, and any change to items,
     * the header or the country row is posted to the UI thread. An exception anywhere in this
     * method is logged, and the reply is then ignored.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            if (dynamicActionId == action) {
                // Replies to an older stream request, for example one sent before a pull to
                // refresh, no longer match the stored packet id and are dropped.
                if (!streamSequence.getPacketId().equals(packet.getClientPacketID())) {
                    return;
                }
                pendingActions.remove(dynamicActionId);
                if (jsonObject.optBoolean(ApiKeys.success)) {
                    final ArrayList<LiveStreamingUserDTO> streams = LiveStreamingParser.parseLiveUserStreamsList(jsonObject);
                    // A reply without a sequence counts as a single part, "1/1".
                    final String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                    streamSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    // Once every part has arrived the tracker is reset. loadNextPage needs that
                    // reset before it sends the next page, so pages never overlap.
                    if (streamSequence.checkIfAllSequenceAvailableWithPackedId()) {
                        streamSequence.resetSequencesWithPacketId();
                    }
                    adapter.setACTION(dynamicActionId);
                    // A reply whose rc equals the default level value means no further pages, so
                    // scrolling stops requesting them.
                    if (jsonObject.has("rc") && jsonObject.optInt("rc") == LiveUtils.LiveDefaults.defaultLevelValue) {
                        isLoadingMore = false;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reset runs inside the UI Runnable, so clearing the list and
                            // adding the new rows happen in one UI-thread step before the redraw.
                            if (isResetPending) {
                                items.clear();
                                specialRoomAdded = false;
                                streamIds.clear();
                                items.add(header);
                                isResetPending = false;
                            }
                            if (streams != null && streams.size() > 0) {
                                for (LiveStreamingUserDTO streamDTO : streams) {
                                    // Example: if page two repeats a stream already shown from
                                    // page one, its id is already in streamIds and the row is
                                    // skipped.
                                    if (!streamIds.contains(streamDTO.getStreamId())) {
                                        streamIds.add(streamDTO.getStreamId());
                                        items.add(streamDTO);
                                    }
                                }
                            }
                            // Sorting happens after every page, so rows from a later page can move
                            // above earlier ones when their weight is higher.
                            sortItemsByWeight(items);
                            refreshAdapter();
                            noDataFoundOnServer();
                        }
                    });
                } else {
                    // A failed stream reply ends paging and resets the tracker. A pending reset
                    // still empties the list so stale rows are not left behind.
                    isLoadingMore = false;
                    streamSequence.resetSequencesWithPacketId();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResetPending) {
                                items.clear();
                                specialRoomAdded = false;
                                items.add(header);
                                isResetPending = false;
                            }
                            refreshAdapter();
                            noDataFoundOnServer();
                        }
                    });
                }
            } else {
                switch (action) {
                    // Every failure path, including a missing field or parse error, shows the
                    // header with no special room.
                    case 2071:
                        pendingActions.remove(2071);
                        try {
                            if (jsonObject.getBoolean(ApiKeys.success)) {
                                if (jsonObject.has(ApiKeys.specialRoom)) {
                                    addSpecialRoom(jsonObject.getJSONObject(ApiKeys.specialRoom));
                                } else {
                                    addSpecialRoom(null);
                                }
                            } else {
                                addSpecialRoom(null);
                            }
                        } catch (Exception e) {
                            addSpecialRoom(null);
                        }

                        break;
                    // Floating menu entries go to the header; on failure only the spinner check
                    // runs.
                    case 2078:
                        pendingActions.remove(2078);
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final ArrayList floatingMenu = LiveStreamingParser.parseFloatingMenuList(jsonObject);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (header != null) {
                                        header.addFloatingMenu(floatingMenu);
                                    }
                                    noDataFoundOnServer();
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noDataFoundOnServer();
                                }
                            });
                        }
                        break;

                    case 145:
                        try {
                            // Only banner location 4 is handled here. Replies with any other
                            // value, or with none (read as 0), return at once.
                            if (jsonObject.optInt("bnrLctn", 0) != 4) {
                                return;
                            }

                            if (jsonObject.getBoolean(ApiKeys.success)) {
                                // Each inner array becomes one group. Type 2 items are expanded
                                // into one entry per live stream, and type 6 items into one entry
                                // per StreamEntry. Other valid types are kept as they are, and
                                // invalid types are dropped.
                                if (jsonObject.has("lstofLst")) {
                                    hodgePodgeLists = new ArrayList<ArrayList<FeedHeaderItem>>();
                                    JSONArray jsonArray = jsonObject.optJSONArray("lstofLst");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            feedHeaderItems = new ArrayList<FeedHeaderItem>();
                                            JSONArray jsonArraySingle = jsonArray.optJSONArray(i);

                                            if (jsonArraySingle != null && jsonArraySingle.length() > 0) {
                                                for (int j = 0; j < jsonArraySingle.length(); j++) {
                                                    FeedHeaderItem feedHeaderItem = FeedHeaderItem.getfeedheaderitemfromjson(jsonArraySingle.getJSONObject(j));
                                                    if (FeedHeaderItem.isValidType(feedHeaderItem.getType())) {
                                                        if (feedHeaderItem.getType() == 2
                                                                && feedHeaderItem.getLiveStreamingUserDTOs() != null) {
                                                            for (int k = 0; k < feedHeaderItem.getLiveStreamingUserDTOs().size(); k++) {
                                                                LiveStreamingUserDTO liveStreamDTO = feedHeaderItem.getLiveStreamingUserDTOs().get(k);
                                                                FeedHeaderItem feedHeaderItem1 = new FeedHeaderItem();
                                                                feedHeaderItem1.setType(feedHeaderItem.getType());
                                                                // A per-stream order of -1 means the entry inherits
                                                                // its parent's order. Example: a type 2 item with
                                                                // order 5 and streams ordered -1 and 2 yields
                                                                // entries with orders 5 and 2.
                                                                if (liveStreamDTO.getOrder() != -1) {
                                                                    feedHeaderItem1.setOrder(liveStreamDTO.getOrder());
                                                                } else {
                                                                    feedHeaderItem1.setOrder(feedHeaderItem.getOrder());
                                                                }

                                                                feedHeaderItem1.setShouldDisplayInFloatingMenu(feedHeaderItem.isShouldDisplayInFloatingMenu());
                                                                feedHeaderItem1.setShouldDisplayInList(feedHeaderItem.isShouldDisplayInList());
                                                                feedHeaderItem1.setLiveStreamDTO(liveStreamDTO);
                                                                feedHeaderItem1.setHomeSlider(true);
                                                                feedHeaderItems.add(feedHeaderItem1);


                                                            }
                                                        }
                                                        //                              Packet check Live to Channel
                                                        else if (feedHeaderItem.getType() == 6
                                                                && feedHeaderItem.getLiveToChannelDtos() != null) {
                                                            for (int k = 0; k < feedHeaderItem.getLiveToChannelDtos().size(); k++) {
                                                                StreamEntry liveStreamDTO = feedHeaderItem.getLiveToChannelDtos().get(k);
                                                                FeedHeaderItem feedHeaderItem1 = new FeedHeaderItem();
                                                                feedHeaderItem1.setType(feedHeaderItem.getType());

                                                                if (liveStreamDTO.getDisplayOrder() != -1) {
                                                                    feedHeaderItem1.setOrder(liveStreamDTO.getDisplayOrder());
                                                                } else {
                                                                    feedHeaderItem1.setOrder(feedHeaderItem.getOrder());
                                                                }
                                                                feedHeaderItem1.setShouldDisplayInFloatingMenu(feedHeaderItem.isShouldDisplayInFloatingMenu());
                                                                feedHeaderItem1.setShouldDisplayInList(feedHeaderItem.isShouldDisplayInList());
                                                                feedHeaderItem1.setLiveToChannelDTO(liveStreamDTO);
                                                                feedHeaderItem1.setHomeSlider(true);
                                                                feedHeaderItems.add(feedHeaderItem1);
                                                            }
                                                        } else {
                                                            feedHeaderItem.setHomeSlider(true);
                                                            feedHeaderItems.add(feedHeaderItem);
                                                        }
                                                    }
                                                }
                                            }

                                            // Each group is sorted by order, lowest first, so the
                                            // entries above with orders 5 and 2 end up as 2 then
                                            // 5.
                                            Collections.sort(feedHeaderItems, new Comparator<FeedHeaderItem>() {
                                                @Override
                                                public int compare(FeedHeaderItem o1, FeedHeaderItem o2) {
                                                    if (o1.getOrder() > o2.getOrder()) {
                                                        return 1;
                                                    } else if (o1.getOrder() < o2.getOrder()) {
                                                        return -1;
                                                    }
                                                    return 0;
                                                }
                                            });

                                            ShareHelper.debugLog(TAG, "feedHeaderItemArrayList size " + feedHeaderItems.size());
                                            hodgePodgeLists.add(feedHeaderItems);
                                        }
                                        // The header's previous groups are removed first, so the
                                        // new reply replaces them rather than adding to them.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (header != null) {
                                                    header.removeHodgePodgeLayoutWithData();
                                                }
                                                addHodgePodgeItems(hodgePodgeLists);
                                            }
                                        });
                                    }
                                } else {
                                    // A successful reply without lstofLst clears the dynamic list
                                    // headers.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (header != null) {
                                                header.removeDynamicListHeaders();
                                            }
                                        }
                                    });
                                }
                            } else {
                                final int rc = jsonObject.optInt("rc");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (header != null) {
                                            // Only rc 304 clears the dynamic list headers; other
                                            // failure codes leave the current ones in place.
                                            if (rc == 304) {
                                                header.removeDynamicListHeaders();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ShareHelper.errorLog(TAG, e.toString());
                        }
                        break;
                    case 2056:
                        // Country replies to an older request are dropped just as stream replies
                        // are.
                        if (!countrySequence.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }
                        pendingActions.remove(2056);
                        if (jsonObject.optBoolean(ApiKeys.success) && jsonObject.has("cntrs")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing and sequence handling for countries run inside the
                                    // UI Runnable, unlike the stream branch.
                                    final ArrayList<String> countries = LiveStreamingParser.parseCountryList(jsonObject);
                                    String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                                    countrySequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                    if (countrySequence.checkIfAllSequenceAvailableWithPackedId()) {
                                        countrySequence.resetSequencesWithPacketId();
                                    }
                                    if (countryContainer != null) {
                                        // shouldAddCountries is true only for the first batch
                                        // after makeInitialRequest; later parts of the same reply
                                        // receive false.
                                        countryContainer.notifyCountryAdapter(countries, shouldAddCountries);
                                        shouldAddCountries = false;
                                    }
                                    noDataFoundOnServer();
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the tracker is reset so a later request can start
                                    // a new sequence.
                                    countrySequence.resetSequencesWithPacketId();
                                    noDataFoundOnServer();
                                }
                            });
                        }
                        break;
                    case 2032:
                        // Channel replies to an older request are dropped.
                        if (!channelSequence.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }
                        pendingActions.remove(action);
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            final String sequenceValue = jsonObject.optString(ApiKeys.sequence, "1/1");
                            final ArrayList<ChannelDTO> channelList = new ArrayList<>();

                            activity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {


                                                           // If chnlList is missing, the null array throws
                                                           // inside this try, and the header still receives an
                                                           // empty channel list below.
                                                           try {
                                                               JSONArray channelArray = jsonObject.optJSONArray("chnlList");

                                                               for (int i = 0; i < channelArray.length(); i++) {
                                                                   ChannelDTO channelDTO = ChannelParser.getSingleChannelDTONew(channelArray.optJSONObject(i));
                                                                   channelList.add(channelDTO);
                                                               }
                                                           } catch (Exception e) {

                                                           }

                                                           channelSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequenceValue);
                                                           if (channelSequence.checkIfAllSequenceAvailableWithPackedId()) {

                                                               channelSequence.resetSequencesWithPacketId();
                                                           }

                                                           if (header != null) {
                                                               // As with countries, only the first batch after
                                                               // makeInitialRequest carries shouldAddChannels as
                                                               // true.
                                                               header.addChannelList(channelList, shouldAddChannels);
                                                               shouldAddChannels = false;
                                                           }
                                                           noDataFoundOnServer();
                                                       }
                                                   }
                            );

                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    channelSequence.resetSequencesWithPacketId();
                                    noDataFoundOnServer();
                                }
                            });
                        }
                        break;

                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public boolean onSelectedTabClicked() {
        try {
            // Tapping the already selected tab scrolls the list back to the top.
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return super.onSelectedTabClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the fixed action ids again on every resume; the dynamic action stays
        // registered from onViewCreated.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the timeout and removes the fixed and dynamic action listeners.
            handler.removeCallbacks(timeoutRunnable);
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
            PacketQueueProcessor.getInstance().removeActionReceiveListener(new int[]{dynamicActionId}, this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Starts a full reload: the next stream reply replaces the list, and the country and channel
     * batches asked for here are passed with the add flag set. Only the dynamic action and 2071
     * are put in pendingActions, so the spinner stops once both have answered. The banner settings
     * reply is not tracked.
     */
    private void makeInitialRequest() {
        // Without a connection only a toast is shown; no request is sent and no flags change, but
        // the timeout below is still restarted.
        if (NetworkUtils.isConnectedToInternet(getContext())) {
            isResetPending = true;
            shouldAddCountries = true;
            shouldAddChannels = true;
            specialRoomAdded = false;
            if (adapter != null) {
                // PVT is cleared to 0 on each reload.
                adapter.setPVT(0);
                adapter.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
            }
            // Offset 0 asks for the first page. The previous list stays on screen until the reply
            // arrives, because isResetPending clears it only then.
            sendDynamicStreamsRequest(0);
            countrySequence.setPacketId(LiveStreamRequests.sendCountryRequest(200));
            channelSequence.setPacketId(ChannelRequests.getChannelSearchList(0, LiveUtils.maxMessageCount, null, null, -1));
            RequestSender.sendLiveBannerSettings();
            RequestSender.forSpecialRoom(TAG);
            // The special room request is marked pending here because RequestSender.forSpecialRoom
            // returns no packet id to track.
            pendingActions.add(2071);


            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            swipeRefreshLayout.setRefreshing(true);
            // Paging is enabled again on each reload, undoing a stop caused by an earlier
            // last-page or failed reply.
            isLoadingMore = true;
        } else {
            ThrottledToast.showShort(getActivity(), getResources().getString(R.string.check_network));
        }
        // Restarts the 10-second countdown; if no replies clear pendingActions before then,
        // timeoutRunnable stops the spinner.
        refreshHandler();
    }

    /**
     * Called after replies and list changes. Example: after makeInitialRequest, pendingActions
     * holds the dynamic action and 2071. The stream reply removes the first, so the spinner keeps
     * turning. The special room reply removes 2071, and the set becomes empty, so the spinner and
     * timeout stop.
     */
    private void noDataFoundOnServer() {
        if (swipeRefreshLayout != null) {
            if (pendingActions.size() <= 0) {
                swipeRefreshLayout.setRefreshing(false);
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    /**
     * Any earlier countdown is cancelled first, so each call pushes the deadline to a full 10
     * seconds from now.
     */
    private void refreshHandler() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 10000L);
        }
    }

    /**
     * Runs when replies take longer than 10 seconds. It resets the stream and channel trackers so
     * loadNextPage's reset check can pass again, stops the spinner, and forgets all pending
     * actions. The country tracker is not reset here.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            streamSequence.resetSequencesWithPacketId();
            channelSequence.resetSequencesWithPacketId();
            swipeRefreshLayout.setRefreshing(false);
            pendingActions.clear();
            if (adapter != null) {
                adapter.setScrollState(3);
                adapter.notifyItemChanged(items.size());
            }
        }
    };

    /**
     * Reads the keys that newInstance stores. A missing key leaves the default, and any error
     * is ignored.
     */
    private void readArguments() {
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey(KEY_SERVER_LIVE_PROPERTIES)) {
                    serverLiveProperties = (ServerLiveProperties) getArguments().getSerializable(KEY_SERVER_LIVE_PROPERTIES);
                }
                if (getArguments().containsKey(KEY_DYNAMIC_ACTION)) {
                    // The fallback 2008 matches the field's default and is only used if the key
                    // exists but holds no int.
                    dynamicActionId = getArguments().getInt(KEY_DYNAMIC_ACTION, 2008);
                }
            }
        } catch (Exception e) {
        }
    }
}
