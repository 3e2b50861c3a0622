/*
 * Drives a channel discovery screen. On creation it registers for six server actions with
 * PacketQueueProcessor, fills a category header from ChannelHelper.categoryMapSecondary, and sends
 * requests for countries, featured channels, the most viewed list and, when needed, categories.
 * Replies arrive in onReceivedMessage, which ignores packets whose client packet id differs from
 * the tracker that sent the request, follows multi-part sequences, and posts list changes to the
 * UI thread. The most viewed list loads more pages through session ids kept in
 * LiveUtils.SessionIds, while the search box sends a debounced channel search whose results
 * replace or extend channelList. Most viewed and search requests each arm a 10 second timeout on
 * the shared handler, and onDestroy clears that handler and unregisters the listener.
 */
package com.lantazo.channel.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelDiscoverHeader;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.ui.activity.BaseLiveDiscoverActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;

import actions.PacketQueueProcessor;
import channel.ui.adapter.ChannelLoadMoreAdapter;
import channel.ui.adapter.LiveDiscoverAdapter;
import app.gift.LoadMoreListener;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONObject;

public class ChannelDiscoverActivity extends BaseLiveDiscoverActivity {

    /**
     * Header row kept at index 0 of listItems; it receives the category, country and featured
     * lists and owns the search entry that showSearchLayoutVisibility hides or shows.
     */
    private ChannelDiscoverHeader discoverHeader;
    /**
     * lastPauseTime stays 0 until the first onPause, so the first onResume sees a gap far above
     * 600000 ms and calls makeInitialRequestDiscover; that call does nothing while
     * mostViewedSequencer.isPackedIdReseted() is false for the request sent in onCreateActivity.
     */
    private long lastPauseTime, resumeTime;

    private ArrayList<ChannelCategoryDTODummy> categoryList;
    private ArrayList<ChannelDTO> channelList;
    private ChannelLoadMoreAdapter channelAdapter;
    /**
     * Registered in onCreateActivity and removed in onDestroy with this same array, and each code
     * has a case in onReceivedMessage; 2032 is also the position passed to showSearchView and to
     * channelAdapter.
     */
    private int[] actionCodes = {2032, 2020, 2016, 2067, 2030, 2022};
    /**
     * Set by loadInitialData so the first featured reply after a reload reaches the header as a
     * refresh; the reply handler clears it.
     */
    private boolean isFeaturedRefresh = false;
    /**
     * Makes the first most viewed reply after a reload rebuild listItems as only the header before
     * channels are added.
     */
    private boolean isInitialLoad = false;
    /**
     * Set by startSearch so the first reply to a new search clears channelList instead of
     * appending to it.
     */
    private boolean isSearchReload = false;
    /**
     * Query of the last started search; compared ignoring case, and an empty value stops
     * searchRequestTask and blocks paging in sendDiscoverScrollReq.
     */
    private String searchQuery = "";
    /**
     * When true, search opens right after creation and back always leaves the screen instead of
     * closing the search layout.
     */
    private boolean fromRoomSearch = false;

    private LiveDiscoverAdapter mostViewedAdapter;
    private CustomLinearLayoutManager mostViewedLayoutManager;
    /**
     * Backing list of mostViewedAdapter; discoverHeader is put at index 0 here and on every
     * rebuild, so channels start at index 1.
     */
    private ArrayList<LiveItem> listItems = new ArrayList<>();

    /**
     * Holds the packet id of the latest country request; 2067 replies carrying any other id are
     * ignored.
     */
    private SequenceTracker countryRequestSequence = new SequenceTracker();
    /**
     * Set on reload so the first country reply replaces the header's country list; cleared after
     * that reply.
     */
    private boolean isCountryRefresh = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Registration happens before any request below is sent, so their replies are delivered to
        // this activity.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Both lists must exist before initLayoutData, which hands channelList to channelAdapter
        // as its backing list.
        channelList = new ArrayList<>();
        categoryList = new ArrayList<>();
        initLayoutData();

        fromRoomSearch = getIntent().getBooleanExtra("FROM_ROOM_SEARCH", false);
        searchQuery = "";
        // -1 means no search view is open; checkNoData and the refresh listener only treat the
        // screen as searching when this equals 2032.
        searchPosition = -1;

        // Local categories are shown at once; a failure here is only logged and the initial
        // requests below still go out.
        try {
            categoryList.clear();
            categoryList.addAll(ChannelHelper.categoryMapSecondary.values());
            sortCategories();
            updateCategoryHeader();
        } catch (Exception ex) {
            ShareHelper.printStackTrace("ChannelDiscoverActivity", ex);
        }

        // Needs mostViewedAdapter, which initLayoutData created above.
        makeInitialRequestDiscover();

        // Posting to discoverHolder runs the search opening on the UI thread after the current
        // creation work has finished.
        discoverHolder.post(new Runnable() {
            @Override
            public void run() {
                if (fromRoomSearch) {
                    if (discoverHeader != null) {
                        discoverHeader.showSearchLayoutVisibility(View.GONE);
                    }
                    showSearchView(2032);
                }
            }
        });

        // Both callbacks apply one rule: a non-empty query that differs from searchQuery ignoring
        // case starts a search only when no search packet is tracked, so "news" after "News" is
        // skipped; an empty query clears searchQuery and the results. Returning false leaves
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryString) {
                if (queryString.length() > 0 && !searchQuery.equalsIgnoreCase(queryString) && searchSequencer.isPackedIdReseted()) {
                    searchQuery = queryString;
                    querySubmitForSearch();
                    startSearch();
                    channelAdapter.notifyDataSetChanged();
                }
                if (queryString.length() == 0) {
                    searchQuery = "";
                    queryTextChangedForSearch();
                    channelList.clear();
                    channelAdapter.notifyDataSetChanged();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryString) {
                if (queryString.length() > 0 && !searchQuery.equalsIgnoreCase(queryString) && searchSequencer.isPackedIdReseted()) {
                    searchQuery = queryString;
                    querySubmitForSearch();
                    startSearch();
                    channelAdapter.notifyDataSetChanged();
                }
                if (queryString.length() == 0) {
                    searchQuery = "";
                    queryTextChangedForSearch();
                    channelList.clear();
                    channelAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    /**
     * Raises all three refresh flags and stores each returned packet id in its tracker so
     * onReceivedMessage can match the replies. Featured and most viewed start from null, most
     * viewed with -1 as well, while later pages in sendDiscoverScrollReq pass the saved session
     * ids.
     */
    private void loadInitialData() {
        isFeaturedRefresh = true;
        isInitialLoad = true;
        isCountryRefresh = true;

        countryRequestSequence.setPacketId(ChannelRequests.getChannelCountries(200));

        // The server list is requested only when ChannelHelper.categoryMapSecondary gave no local
        // categories.
        if (categoryList.size() == 0) {
            ChannelRequests.getChannelCategoryList();
        }
        profileSequencer.setPacketId(ChannelRequests.getFeaturedChannelListForCassandra(null, LiveUtils.maxMessageCount));
        mostViewedSequencer.setPacketId(ChannelRequests.getMostViewedChannelList(null, -1, LiveUtils.maxMessageCount));
    }

    /**
     * Does nothing while a search packet is tracked. Otherwise it marks the next reply as a
     * reload, shows the spinner, then arms the 10 second timeout and the 800 ms send; the timeout
     * therefore also covers the debounce delay.
     */
    private void startSearch() {
        if (searchSequencer.isPackedIdReseted()) {
            isSearchReload = true;
            swipeRefreshLayout.setRefreshing(true);
            scheduleChannelTimeout();
            scheduleSearchRequest();
        }
    }

    private void updateCategoryHeader() {
        if (discoverHeader != null) {
            discoverHeader.notifyCategoryAdapter(categoryList, true);
        }
    }

    /**
     * Shows the most viewed section only when listItems holds more than the header, so a size
     * above 1, and sets scroll state 3 when searching is false and 1 otherwise before redrawing.
     */
    private void refreshMostViewedAdapter() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (listItems != null && listItems.size() > 1) {
            discoverHeader.showMostViewedLayout();
        }

        if (mostViewedAdapter != null) {
            if (!searching) {
                mostViewedAdapter.setScrollState(3);
            } else {
                mostViewedAdapter.setScrollState(1);
            }
            mostViewedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the search results, stops both progress indicators, then updates the empty-results
     * text through checkNoData.
     */
    private void refreshChannelAdapter() {
        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        searchLoadingProgress.setVisibility(View.GONE);
        checkNoData();
    }

    /**
     * Acts only in search mode with a non-empty query: query "abc" with 0 adapter items shows the
     * empty text, with 3 items hides it; in any other state the view keeps its current visibility.
     */
    public void checkNoData() {
        if (searchPosition == 2032) {
            if (searchQuery != null && searchQuery.length() > 0) {
                if (channelAdapter != null && channelAdapter.getItemCount() > 0) {
                    noDataTextView.setVisibility(View.GONE);
                } else {
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Removing first keeps one pending timeout, so each new most viewed request moves the 10000 ms
     * deadline forward.
     */
    private void scheduleMostViewedTimeout() {
        if (handler != null) {
            handler.removeCallbacks(mostViewedTimeoutTask);
            handler.postDelayed(mostViewedTimeoutTask, 10000);
        }
    }

    // Gives up on the most viewed request when no response arrived in time
    Runnable mostViewedTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // makeInitialRequestDiscover and sendDiscoverScrollReq both require
            // isPackedIdReseted(), so this reset is what lets the list load again after a lost
            // reply.
            mostViewedSequencer.resetSequencesWithPacketId();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            searchLoadingProgress.setVisibility(View.GONE);
            if (mostViewedAdapter != null) {
                // State 3 is the value refreshMostViewedAdapter sets when searching is false;
                // listItems.size() is the position one past the last list item.
                mostViewedAdapter.setScrollState(3);
                mostViewedAdapter.notifyItemChanged(listItems.size());
            }
        }
    };

    private void scheduleChannelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(channelTimeoutTask);
            handler.postDelayed(channelTimeoutTask, 10000);
        }
    }

    // Gives up on the channel search request when no response arrived in time
    Runnable channelTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Resetting lets startSearch and searchRequestTask send again; checkNoData then shows
            // the empty text if the query still has no results.
            searchSequencer.resetSequencesWithPacketId();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            searchLoadingProgress.setVisibility(View.GONE);
            checkNoData();
        }
    };

    /**
     * Each call cancels the pending send, so typing "a", "ab", "abc" within 800 ms sends one
     * request; searchRequestTask reads searchQuery when it runs, so that request is for "abc".
     */
    private void scheduleSearchRequest() {
        if (handler != null) {
            handler.removeCallbacks(searchRequestTask);
            handler.postDelayed(searchRequestTask, 800);
        }
    }

    // Sends the search request once typing has paused
    Runnable searchRequestTask = new Runnable() {
        @Override
        public void run() {
            if (searchQuery.length() > 0) {
                // Checked again at run time so a search already in flight is not sent twice.
                if (searchSequencer.isPackedIdReseted()) {
                    searchSequencer.setPacketId(ChannelRequests.getChannelSearchList(0, LiveUtils.maxMessageCount, searchQuery, null, -1));
                }
            }
        }
    };

    /**
     * Orders by total count, highest first, then by weight, highest first: counts 5 and 3 put the
     * 5 first; two counts of 4 with weights 2 and 7 put weight 7 first. Any exception from the
     * sort is only logged.
     */
    private void sortCategories() {
        try {
            Collections.sort(categoryList, new Comparator<ChannelCategoryDTODummy>() {
                @Override
                public int compare(ChannelCategoryDTODummy lhs, ChannelCategoryDTODummy rhs) {
                    if (lhs.getTotalCount() < rhs.getTotalCount()) {
                        return 1;
                    } else if (lhs.getTotalCount() == rhs.getTotalCount() && lhs.getWeight() < rhs.getWeight()) {
                        return 1;
                    } else if (lhs.getTotalCount() == rhs.getTotalCount() && lhs.getWeight() == rhs.getWeight()) {
                        return 0;
                    }
                    return -1;
                }
            });

        } catch (Exception ex) {
            ShareHelper.printStackTrace("ChannelDiscoverActivity", ex);
        }
    }

    private void makeInitialRequestDiscover() {

        // The whole reload is skipped while a most viewed packet is tracked, so repeated pulls or
        // resumes do not stack requests; otherwise searching is set true, which
        // sendDiscoverScrollReq needs for paging, and progress and the timeout start before
        // sending.
        if (mostViewedSequencer.isPackedIdReseted()) {
            searching = true;
            mostViewedAdapter.setScrollState(1);
            swipeRefreshLayout.setRefreshing(true);
            scheduleMostViewedTimeout();
            loadInitialData();
        }
    }

    /**
     * Builds two lists: channelAdapter over channelList for search results under 2032, and
     * mostViewedAdapter over listItems under 2020 with discoverHeader at index 0, whose load-more
     * callback calls sendDiscoverScrollReq.
     */
    public void initLayoutData() {
        titleText.setText(getResources().getString(R.string.discover_channel));
        broadcasterListText.setText(getResources().getString(R.string.channel_list));
        searchView.setQueryHint(getResources().getString(R.string.channel_name));
        searchStreamersRecycler.setHasFixedSize(true);
        searchStreamersRecycler.setLayoutManager(new CustomLinearLayoutManager(ChannelDiscoverActivity.this, RecyclerView.VERTICAL, false));
        channelAdapter = new ChannelLoadMoreAdapter(ChannelDiscoverActivity.this, channelList, 2032, searchStreamersRecycler);
        searchStreamersRecycler.setAdapter(channelAdapter);

        discoverHeader = ChannelDiscoverHeader.getChannelDiscoverHeader(this);
        listItems.add(discoverHeader);

        mostViewedLayoutManager = new CustomLinearLayoutManager(ChannelDiscoverActivity.this, RecyclerView.VERTICAL, false);
        mostViewedLayoutManager.setSmoothScrollbarEnabled(true);
        mostViewedRecycler.setLayoutManager(mostViewedLayoutManager);
        mostViewedAdapter = new LiveDiscoverAdapter(ChannelDiscoverActivity.this, listItems, 2020, mostViewedRecycler);
        mostViewedRecycler.setAdapter(mostViewedAdapter);
        mostViewedAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                sendDiscoverScrollReq();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        // Pull to refresh reruns the search only when search mode is open with a query; in every
        // other case it reloads the discover data.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchPosition == 2032 && searchQuery.length() > 0) {
                    startSearch();
                } else {
                    makeInitialRequestDiscover();
                }
            }
        });

        if (discoverHeader != null) {
            // Tapping the header's search entry hides that entry and opens the channel search
            // view.
            discoverHeader.setOnclickListener(new ClickCallback() {
                @Override
                public void onclick() {
                    discoverHeader.showSearchLayoutVisibility(View.GONE);
                    showSearchView(2032);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // With the search layout open and not opened from room search, back closes it, brings back
        // the header's search entry and drops results and query; otherwise the screen leaves with
        // a left-to-right transition.
        if (v.getId() == R.id.discover_back) {
            if (searchLayout.getVisibility() == View.VISIBLE && !fromRoomSearch) {
                if (discoverHeader != null) {
                    discoverHeader.showSearchLayoutVisibility(View.VISIBLE);
                }
                goneSearchLayout();
                channelList.clear();
                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                }
                searchQuery = "";
            } else {
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending task on handler, including both timeouts and the
        // debounced search, so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        swipeRefreshLayout.removeCallbacks(null);
        // Uses the same actionCodes array that onCreateActivity registered.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, ChannelDiscoverActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back handling as onClick but leaves through finish(); returning true consumes the
        // key in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchLayout.getVisibility() == View.VISIBLE && !fromRoomSearch) {
                if (discoverHeader != null) {
                    discoverHeader.showSearchLayoutVisibility(View.VISIBLE);
                }
                goneSearchLayout();
                channelList.clear();
                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                }
                searchQuery = "";
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded so onResume can measure how long the screen was away.
        lastPauseTime = System.currentTimeMillis();
        LiveUtils.maxViewerCount = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* Re-Request when app stats has been paused for 10 min */
        resumeTime = System.currentTimeMillis();
        // Paused at 0 and resumed at 600000 ms reloads and scrolls the most viewed list to the
        // top; resumed at 599999 ms keeps the current data.
        if ((resumeTime - lastPauseTime) >= 600000) {
            makeInitialRequestDiscover();
            mostViewedRecycler.scrollToPosition(0);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object packet) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Parsing and sequence tracking run on the calling thread, except for 2067, while list
        // edits and adapter calls are posted with runOnUiThread; any exception is logged and the
        // rest of that packet's handling is skipped.
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {

                // Category reply: the header is rebuilt from ChannelHelper.categoryMapSecondary,
                // sorted again, on the UI thread.
                case 2016:
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        // The parser's return value is not used; categoryList is rebuilt from
                        // ChannelHelper.categoryMapSecondary again.
                        ChannelParser.getChannelCategoryDTOList(jsonObject);
                        categoryList.clear();
                        categoryList.addAll(ChannelHelper.categoryMapSecondary.values());
                        sortCategories();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCategoryHeader();
                            }
                        });
                    }
                    break;

                // Follow state reply: on success with chnlId the most viewed adapter updates that
                // channel with subVal; on failure the server's msg, when present, is shown as a
                // toast.
                case 2022:
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        if (jsonObject.has("chnlId")) {
                            final int followVal = jsonObject.optInt("subVal");
                            final String channelId = jsonObject.optString("chnlId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mostViewedAdapter.updateFollowUnFollow(channelId, followVal);
                                }
                            });
                        }
                    } else if (jsonObject.has("msg")) {
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChannelDiscoverActivity.this, msg + "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;

                case 2032:
                    // Search reply; packets from any request other than the latest tracked search
                    // are ignored.
                    if (!searchSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    handler.removeCallbacks(null);
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<ChannelDTO> list = ChannelParser.parseChannelData(jsonObject);
                        // A missing sequence defaults to "1/1", one part; once every part for the
                        // packet id has arrived the tracker is reset so a new search may be sent.
                        String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                        searchSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                        if (searchSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            searchSequencer.resetSequencesWithPacketId();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacks(channelTimeoutTask);
                                // Only the first reply of a new search clears old results; later
                                // parts append.
                                if (isSearchReload) {
                                    channelList.clear();
                                    isSearchReload=false;
                                }
                                channelList.addAll(list);
                                refreshChannelAdapter();
                            }
                        });

                    } else {
                        // A failed search still resets the tracker so the next query can go out,
                        // and clears old results if this was a new search.
                        searchSequencer.resetSequencesWithPacketId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSearchReload) {
                                    channelList.clear();
                                    isSearchReload=false;
                                }
                                refreshChannelAdapter();
                            }
                        });
                    }
                    break;

                case 2067:
                    // Country reply; here parsing, sequence tracking and the header update all run
                    // inside the UI thread task.
                    if (!countryRequestSequence.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS) && jsonObject.has("cntrs")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                queries = LiveStreamingParser.parseCountryList(jsonObject);
                                String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                                countryRequestSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                                if (countryRequestSequence.checkIfAllSequenceAvailableWithPackedId()) {
                                    countryRequestSequence.resetSequencesWithPacketId();
                                }

                                if (discoverHeader != null) {
                                    discoverHeader.notifyCountryAdapter(queries, isCountryRefresh);
                                    isCountryRefresh = false;
                                }
                            }
                        });
                    }
                    break;

                case 2020:
                    // Most viewed reply, matched against mostViewedSequencer like the other
                    // tracked replies.
                    if (!mostViewedSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    handler.removeCallbacks(null);
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<ChannelDTO> list = ChannelParser.parseChannelData(jsonObject);
                        String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                        mostViewedSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                        // The paging ids pvtUUID and prvLstTp are stored only after every part has
                        // arrived; sendDiscoverScrollReq passes them with the next page request.
                        if (mostViewedSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            if (jsonObject.has("pvtUUID")) {
                                LiveUtils.SessionIds.roomUuid = UUID.fromString(jsonObject.optString("pvtUUID"));
                            }
                            if (jsonObject.has("prvLstTp")) {
                                LiveUtils.SessionIds.lastPublisherId = jsonObject.optInt("prvLstTp");
                            }
                            mostViewedSequencer.resetSequencesWithPacketId();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacks(mostViewedTimeoutTask);
                                // After a reload the list is cut back to the header before the new
                                // channels are added, so the header stays at index 0.
                                if (isInitialLoad) {
                                    listItems.clear();
                                    listItems.add(discoverHeader);
                                    isInitialLoad = false;
                                }

                                if (list != null && list.size() > 0) {
                                    listItems.addAll(list);
                                }

                                refreshMostViewedAdapter();
                            }
                        });
                    } else {
                        // A failed reply sets searching false, which blocks sendDiscoverScrollReq
                        // until makeInitialRequestDiscover sets it true again.
                        searching = false;
                        mostViewedSequencer.resetSequencesWithPacketId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isInitialLoad) {
                                    listItems.clear();
                                    listItems.add(discoverHeader);
                                    isInitialLoad = false;
                                }

                                refreshMostViewedAdapter();
                            }
                        });
                    }
                    break;

                case 2030:
                    // Featured reply: the header gets the parsed list, or null on failure,
                    // together with the refresh flag for the first reply after a reload.
                    if (!profileSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<ChannelDTO> list = ChannelParser.parseChannelData(jsonObject);
                        String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                        profileSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                        if (profileSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            profileSequencer.resetSequencesWithPacketId();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (discoverHeader != null) {
                                    discoverHeader.notifyFeaturedChannelAdapter(list, isFeaturedRefresh);
                                    isFeaturedRefresh = false;
                                }
                            }
                        });

                    } else {
                        profileSequencer.resetSequencesWithPacketId();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (discoverHeader != null) {
                                    discoverHeader.notifyFeaturedChannelAdapter(null, isFeaturedRefresh);
                                    isFeaturedRefresh = false;
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("ChannelDiscoverActivity", ex);
        }

    }

    /**
     * Sends the next most viewed page only when no request is tracked, searching is true and no
     * query is typed, using the ids saved from the last complete reply and LiveUtils.maxChatLines
     * where the first page used LiveUtils.maxMessageCount; while a request is tracked the adapter
     * is set to scroll state 2.
     */
    protected void sendDiscoverScrollReq() {
        if (mostViewedSequencer.isPackedIdReseted() && searching && searchQuery.length() == 0) {
            scheduleMostViewedTimeout();
            mostViewedSequencer.setPacketId(ChannelRequests.getMostViewedChannelList(LiveUtils.SessionIds.roomUuid, LiveUtils.SessionIds.lastPublisherId, LiveUtils.maxChatLines));
        }
        if (!mostViewedSequencer.isPackedIdReseted()) {
            mostViewedAdapter.setScrollState(2);
        }
    }

}
