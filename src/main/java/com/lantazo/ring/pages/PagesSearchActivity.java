/*
 * Searches pages by text and lists the results. Typed queries are debounced on a main-thread
 * Handler and then sent through RequestSender. Replies come back as packets from
 * PacketQueueProcessor, which this activity registers with in onCreate and leaves in onDestroy.
 * Action 34 carries search results: they are parsed into an insertion-ordered map keyed by page
 * id, and the map's values are pushed to the adapter on the UI thread. Action 296 carries follow
 * or unfollow results that update one item. Scrolling near the end asks for more results, sending
 * the number already held.
 */
package com.lantazo.ring.pages;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesSearchActivity extends LocalizedActivity implements PacketListener {

    private String logTag = "PagesSearchActivity";
    /**
     * The number of rows from the end at which scrolling down asks for the next batch.
     */
    private int loadMoreThreshold = 2;
    private LinearLayoutManager layoutManager;
    private PagesSearchAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * LinkedHashMap keeps the order results arrived in, so adapter rows follow the server's order.
     * It is wrapped as synchronized because packet handling fills it while UI-thread runnables
     * copy its values.
     */
    private Map<Long, NewsPortalItem> pages;
    private LinearLayout backLayout;
    private FrameLayout progressLayout;

    /**
     * Created when the activity is built, so it posts to that thread's looper; it holds at most
     * the pending debounced search, since each new search removes what came before.
     */
    Handler searchHandler = new Handler();
    /**
     * The query that replies must echo to be accepted; while it is empty, scrolling requests
     * nothing more.
     */
    private String searchQuery = "";
    private SearchView searchView;

    public void search(final String query) {
        // Results are cleared at once on every keystroke, even before the delayed request runs.
        pages.clear();
        adapter.clearAll();
        // Only queries of three or more characters are sent. "ab" sends nothing and clears
        // searchQuery; "abc" is sent one second after the last change, because each change removes
        // the earlier pending run.
        if (query.length() > 2) {
            searchHandler.removeCallbacksAndMessages(null);
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Setting the query when the delayed request fires makes replies get compared
                    // with the text that was actually sent.
                    searchQuery = query;
                    requestSearch(query);
                }
            }, 1000);
        } else {
            searchHandler.removeCallbacksAndMessages(null);
            searchQuery = "";
        }
    }
    private void initRecyclerView() {
        pages = Collections.synchronizedMap(new LinkedHashMap<Long, NewsPortalItem>());

        backLayout = findViewById(R.id.actionbar_back_selection_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressLayout = findViewById(R.id.progress_FL);

        recyclerView = findViewById(R.id.search_news_recycleView);
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PagesSearchAdapter(this, new ArrayList<NewsPortalItem>(), 2);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 25 rows and row 23 the last one fully visible, 25 <= 23 + 2 holds,
                // so another request goes out. The check runs on every downward scroll callback,
                // so each one that passes calls requestSearch again.
                int total_item = layoutManager.getItemCount();
                int visibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Only downward scrolls (positive dy) can trigger loading more.
                if (dy > 0) {
                    if (total_item <= (visibleItem + loadMoreThreshold) && !TextUtils.isEmpty(searchQuery)) {
                        ShareHelper.debugLog(logTag, "total_item " + total_item + " " + visibleItem);
                        progressLayout.setVisibility(View.VISIBLE);
                        requestSearch(searchQuery);
                    }
                }
            }
        });
    }

    private void initSearchView() {
        searchView = findViewById(R.id.pages_searchView);
        searchView.setQueryHint(getResources().getString(R.string.page_search_hint));

        // These appcompat view ids reach inside SearchView to restyle its plate, hide its search
        // icon and color its text and hint.
        View searchPlateView = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlateView.setBackgroundResource(R.drawable.media_search_view_bg);

        ImageView searchIconView = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIconView.setVisibility(View.GONE);

        EditText searchSrcEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchSrcEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchSrcEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));

        // Opens the SearchView already expanded, so the user does not have to tap an icon first.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ShareHelper.errorLog(logTag, "onQueryTextSubmit");
                if (!TextUtils.isEmpty(query)) {
                    searchQuery = query;
                    search(query);
                }
                // Returning false leaves SearchView's default handling in place after search is
                // started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (!TextUtils.isEmpty(query)) {
                    searchQuery = query;
                    search(query);
                } else {
                    // An emptied field cancels any pending request, drops held results and shows
                    // an empty list.
                    searchHandler.removeCallbacksAndMessages(null);
                    pages.clear();
                    searchQuery = "";
                    adapter.notifyList(new ArrayList<NewsPortalItem>());
                }
                return false;
            }
        });

        ImageView closeButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.debugLog(logTag, "CrossButton Clicked");
                searchQuery = "";
                // setQuery with an empty string and submit false clears the text without
                // submitting, which fires onQueryTextChange with an empty query and clears the
                // list there.
                searchView.setQuery(searchQuery, false);
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
        searchView.clearFocus();
    }

    private void parseSearchResults(JSONObject jSearchObject) {
        try {
            // Results come from the "searchedcontaclist" array. An entry without npDTO still adds
            // an item with default fields, keyed by its default page id.
            JSONArray jsearchArray = jSearchObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < jsearchArray.length(); i++) {
                JSONObject jObject = jsearchArray.getJSONObject(i);
                NewsPortalItem newsPortalItem = new NewsPortalItem();
                if (jObject.has("npDTO")) {
                    JSONObject jNpDTO = jObject.getJSONObject("npDTO");
                    newsPortalItem.setPageId(jNpDTO.optLong("pId"));
                    newsPortalItem.setNameofNewsPortal(jNpDTO.optString(ApiKeys.firstName));
                    newsPortalItem.setNumberOfFollowers(jNpDTO.optLong("subCount"));
                    newsPortalItem.setUtid(jNpDTO.optLong("utId"));
                    newsPortalItem.setNewsImagePath(jNpDTO.optString(ApiKeys.profileImage));
                    newsPortalItem.setFriendId(jNpDTO.optString(ApiKeys.uniqueUserId));
                    newsPortalItem.setNpSlogan(jNpDTO.optString("nPslgn"));
                    newsPortalItem.setSubscribed(jNpDTO.optBoolean("subsc"));
                    newsPortalItem.setNewsType(jNpDTO.optString("nPCatName"));
                }
                ShareHelper.debugLog(logTag, " isSubscribed " + newsPortalItem.isSubscribed());
                // When the same page id comes back again, for example on overlapping pages, the
                // first item is kept and the later one dropped.
                if (!pages.containsKey(newsPortalItem.getPageId())) {
                    pages.put(newsPortalItem.getPageId(), newsPortalItem);
                }
                ShareHelper.debugLog(logTag, "newsPortal FriendID " + pages.size());
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    private void requestSearch(String query) {
        progressLayout.setVisibility(View.VISIBLE);
        // The count of results already held is sent with the query. It starts at 0 after search
        // clears the map and grows with each accepted reply.
        RequestSender.newsPortalSearchRequest(query, pages.size(), 25);
    }

    /**
     * The two packet actions this screen listens for; onReceivedMessage handles each one in its
     * switch.
     */
    private int actionCodes[] = new int[]{296, 34};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_search);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initRecyclerView();
        initSearchView();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet mPacket) {
        // Every exception, including a missing key or a null item, is swallowed here, so a bad
        // packet is dropped with no log.
        try {
            JSONObject jobj = null;
            boolean isSuccess, isSubscription;
            long utId;
            String schedulePeriod, message;
            int pageCatType;
            jobj = mPacket.getJsonObject();
            int actionCode = mPacket.getAction();
            ShareHelper.errorLog(logTag, "Action :" + actionCode);
            switch (actionCode) {
                case 34:
                    if (jobj.has(ApiKeys.success)) {
                        isSuccess = jobj.getBoolean(ApiKeys.success);
                        pageCatType = jobj.getInt("pType");
                        isSubscription = false;
                        ShareHelper.errorLog(logTag, "isSubscription :" + isSubscription);
                        // Only successful replies with pType 25 are treated as search results.
                        if (isSuccess && pageCatType == 25) {
                            schedulePeriod = jobj.getString(ApiKeys.schedulePeriod);
                            // Stale replies are ignored: if the user typed "news" and then
                            // "newsx", a late reply echoing "news" does not match and changes
                            // nothing.
                            if (schedulePeriod.equalsIgnoreCase(searchQuery)) {
                                // Parsing runs on the thread that delivered the packet; only the
                                // view updates are posted to the UI thread.
                                parseSearchResults(jobj);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressLayout.setVisibility(View.GONE);
                                        ArrayList<NewsPortalItem> data = new ArrayList<>(pages.values());
                                        ShareHelper.errorLog(logTag, "newsPortalArrayList :" + data.size());
                                        adapter.notifyList(data);
                                    }
                                });
                            }
                        } else {
                            // On failure or any other pType, the spinner is hidden and the list is
                            // redrawn from the results already held.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressLayout.getVisibility() == View.VISIBLE) {
                                        progressLayout.setVisibility(View.GONE);
                                    }
                                    ArrayList<NewsPortalItem> data = new ArrayList<>(pages.values());
                                    adapter.notifyList(data);
                                }
                            });
                        }
                    }
                    break;
                case 296:
                    if (jobj.has(ApiKeys.success)) {
                        isSuccess = jobj.getBoolean(ApiKeys.success);
                        pageCatType = jobj.getInt("pType");
                        // A follow reply is handled only if it succeeded, has pType 4 and names a
                        // utId.
                        if (isSuccess && pageCatType == 4 &&
                                jobj.has("utId")) {
                            utId = jobj.getLong("utId");
                            // The utId value is used as the key into pages.
                            NewsPortalItem item = pages.get(utId);
                            message = jobj.getString("msg");
                            if (jobj.has(ApiKeys.subscriptionType)) {
                                int subscriptionType = jobj.getInt(ApiKeys.subscriptionType);
                                // Type 1 clears the subscription and lowers the follower count by
                                // one, type 2 sets it and raises the count by one; other values
                                // leave the item unchanged.
                                if (subscriptionType == 1) {
                                    //unfollow
                                    item.setSubscribed(false);
                                    item.setNumberOfFollowers(item.getNumberOfFollowers() - 1);
                                } else if (subscriptionType == 2) {
                                    //follow
                                    item.setSubscribed(true);
                                    item.setNumberOfFollowers(item.getNumberOfFollowers() + 1);
                                }
                                final int finalSubscriptionType = subscriptionType;
                                final String finalMessage = message;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server's msg is toasted for any positive
                                        // subscription type, including ones that did not change
                                        // the item.
                                        if (finalSubscriptionType > 0) {
                                            Toast.makeText(PagesSearchActivity.this, "" + finalMessage, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                            ShareHelper.debugLog(logTag, "UnFollow success");
                            // The item is passed to the adapter whether or not a subscription type
                            // was present.
                            adapter.updateItem(item);
                        }
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onLocalDataReceived(int eventType, Object data) {
    }
}
