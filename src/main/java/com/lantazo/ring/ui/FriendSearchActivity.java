/*
 * Searches the user's friends locally and on the server and shows the matches in a RecyclerView.
 * Typing filters the cached friend contact list at once by name word prefix, city, phone, identity
 * and email. After a one-second pause it also sends a server search, whose action 34 replies for
 * the current query are appended without duplicating ids already shown. Scrolling near the list
 * end requests further pages. Other listened actions refresh or remove an already shown result
 * found by its "utId". The static searchType from the "TYPE" extra decides the start state: 0 or 2
 * shows the whole friend list, while 1 starts empty with the action bar hidden.
 */
package com.lantazo.ring.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.adapters.FriendSearchAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

    /**
     * Static, so the value is shared by every instance; readIntentExtras rewrites it on each
     * create, falling back to 0 when "TYPE" is absent.
     */
    public static int searchType;
    private int[] actionCodes = new int[]{
            129,
            4,
            128,
            34,
            33,
            127,
            244,
            444,
            445,
            245,
            3,
            373,
            327,
            329,
            328
    };
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FriendSearchAdapter searchAdapter;
    private ArrayList<ContactItem> contactList;
    /**
     * Every result currently shown, local and server, keyed by user table id. Packet handlers use
     * it to find the item to update or remove, and it is synchronized because packets arrive off
     * the UI thread.
     */
    private Map<Long, ContactItem> resultsById;
    /**
     * contactIds holds ids matched locally and searchedIds holds ids added from server pages.
     * searchedIds.size() is sent as the offset of the next page request, and both sets are used to
     * skip duplicates in parseSearchResponse.
     */
    private Set<Long> contactIds, searchedIds;
    private RelativeLayout actionBarLayout;
    private FrameLayout progressLayout;
    private int searchIndex = 0;
    private String currentQuery = "";
    /**
     * A single Handler carries all delayed work (search debounce, list refresh, smooth scroll).
     * Because each post is preceded by removeCallbacksAndMessages(null), a new post cancels
     * whatever else is pending.
     */
    private Handler handler = new Handler();
    /**
     * Set when a scroll-down page request is sent and cleared when a matching action 34 reply has
     * been applied, so scrolling doesn't fire a request per scroll event.
     */
    private boolean loadingMore;
    private int scrollThreshold = 5;
    /**
     * Set by search and consumed by a zero-dy scroll callback near the list end, which sends the
     * pending request at once.
     */
    private boolean searchPending = false;
    private ImageDto imageDto;
    private MediaDTO mediaDto;
    private SearchView searchView;
    private LinearLayout backSelectionLayout;


    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Extras must be read before setupRecyclerView, which depends on searchType and on the
        // media and image DTOs.
        readIntentExtras();
        setupRecyclerView();
        setupSearchView();
    }

    private void readIntentExtras() {
        if (getIntent().hasExtra("MEDIA_DTO")) {
            mediaDto = (MediaDTO) getIntent().getSerializableExtra("MEDIA_DTO");
            ShareHelper.debugLog("FriendSearchActivity", " mediaDTO " + mediaDto);
        }
        if (getIntent().hasExtra("IMAGE_DTO")) {
            imageDto = (ImageDto) getIntent().getSerializableExtra("IMAGE_DTO");
            ShareHelper.debugLog("FriendSearchActivity", " ImageDTO " + imageDto);
        }
        try {
            if (getIntent().hasExtra("TYPE")) {
                searchType = getIntent().getIntExtra("TYPE", 0);
            } else {
                searchType = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupSearchView() {
        searchView = (SearchView) findViewById(R.id.friend_searchView);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        View search_plate = searchView.findViewById(com.facebook.R.id.search_plate);
        search_plate.setBackgroundResource(R.drawable.top_bar_search_et_bg);
        ImageView img = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        img.setVisibility(View.GONE);

        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                ShareHelper.errorLog("FriendSearchActivity", "onQueryTextChanged " + contactList.size());
                // Empty text resets the query and all id sets, then shows the full friend list
                // after 50 ms through the shared handler. That post also cancels any pending
                // debounced server search.
                if (TextUtils.isEmpty(s)) {
                    currentQuery = "";
                    resultsById.clear();
                    searchedIds.clear();
                    contactIds.clear();
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.notifyList(contactList, false);
                        }
                    }, 50);
                } else {
                    currentQuery = s;
                    search(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                ShareHelper.errorLog("FriendSearchActivity", "onQueryTextSubmit");
                if (!TextUtils.isEmpty(query)) {
                    currentQuery = query;
                    search(query);
                } else {
                    currentQuery = "";
                    resultsById.clear();
                    searchedIds.clear();
                    contactIds.clear();
                    searchAdapter.notifyList(contactList, false);
                }
                return false;
            }
        });


        ImageView searchCloseButton = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        // Setting the query to an empty string without submitting still fires onQueryTextChange
        // with empty text, which runs the reset path.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.debugLog("FriendSearchActivity", "CrossButton Clicked");
                currentQuery = "";
                searchView.setQuery(currentQuery, false);
            }
        });
        searchView.clearFocus();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.search_friend_recycleView);
        actionBarLayout = (RelativeLayout) findViewById(R.id.custom_actionbar_layout_main_RL);
        backSelectionLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_layout);
        progressLayout = (FrameLayout) findViewById(R.id.progress_FL);

        backSelectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is built over this empty list; contactList is then reassigned to the cached
        // friend contact list, and the adapter only sees that list through later notifyList calls.
        contactList = new ArrayList<>();
        searchedIds = new ConcurrentSkipListSet<>();
        contactIds = new HashSet<>();
        resultsById = Collections.synchronizedMap(new LinkedHashMap<Long, ContactItem>());
        searchAdapter = new FriendSearchAdapter(this, contactList,
                new FriendSearchAdapter.ScrollListener() {
                    @Override
                    public void scrollList(final int totalItem) {
                        // The adapter asks for a scroll to a position; it runs 200 ms later and is
                        // dropped if another handler post replaces it first.
                        ShareHelper.debugLog("FriendSearchActivity", " smoothScroll " + totalItem);
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(totalItem);
                            }
                        }, 200);
                    }
                }, true);


        contactList = UserHelper.getInstance(
                App.getContext()).getFriendListHelper().getFriendContactList();

        // Types 0 and 2 show the whole friend list 100 ms after setup. Type 1 is handled at the
        // end of this method.
        if (searchType == 0 || searchType==2) {

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchAdapter.notifyList(contactList, true);
                }
            }, 100);

        }
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (mediaDto != null)
            searchAdapter.setMediaDto(mediaDto);
        if (imageDto != null)
            searchAdapter.setImgDTO(imageDto);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // visibleItemCount and totalItemCount are used only in the log line; the load test
                // uses itemCount and the last completely visible position. With threshold 5, 20
                // items and position 15 visible, 20 <= 20 triggers loading.
                int visibleItemCount = layoutManager.getItemCount();
                int totalItemCount = layoutManager.findLastCompletelyVisibleItemPosition();

                int childCount = recyclerView.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition();
                // load more once the end of the list comes within the threshold
                if (!loadingMore && itemCount <= (firstVisibleItems + scrollThreshold)) {
                    if (dy == 0) {
                        if (searchPending) {
                            searchPending = false;
                            RequestSender.sendFriendSearchRequest(currentQuery,
                                    searchedIds.size(), searchIndex);
                        }
                    }
                    // A downward scroll requests the next page only when a query is active, but
                    // marks loadingMore either way, which blocks further scroll-triggered requests
                    // until an action 34 reply for the current query is applied.
                    if (dy > 0) {
                        if (!TextUtils.isEmpty(currentQuery)) {
                            progressLayout.setVisibility(View.VISIBLE);
                            RequestSender.sendFriendSearchRequest(currentQuery,
                                    searchedIds.size(), searchIndex);
                        }
                        loadingMore = true;

                    }
                }
                ShareHelper.debugLog("FriendSearchActivity", "" + visibleItemCount + " searchSet size " + searchedIds.size());
            }
        });

        // Type 1 replaces the list with an empty one and hides the custom action bar, so the
        // screen starts with no results.
        if (searchType == 1) {
            searchAdapter.notifyList(new ArrayList<ContactItem>(), true);
            actionBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the name on whitespace, dots and hyphens and matches when any word starts with the
     * query. Callers lowercase both strings first. For example, "john.doe-smith" gives john, doe
     * and smith: query "do" matches, "oh" does not.
     */
    private boolean matchesWords(String query, String name) {
        boolean matches = false;
        String[] words = name.split("\\s|\\.|-");
        for (int i = 0; i < words.length; i += 1) {
            if (words[i].startsWith(query)) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same code array used in onCreate so this activity stops receiving
        // packets once destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog("FriendSearchActivity", packet.getJsonObject().toString());
        try {
            final JSONObject mJsonObject = packet.getJsonObject();
            final int action = packet.getAction();
            switch (action) {
                case 34:
                    if (mJsonObject.getBoolean(ApiKeys.success)) {
                        // The reply echoes its query under ApiKeys.schedulePeriod. Replies for any
                        // query other than the current one, compared ignoring case, are discarded
                        // so results of an earlier search never mix into the list.
                        String lastQuery = mJsonObject.getString(ApiKeys.schedulePeriod);
                        if (lastQuery.equalsIgnoreCase(currentQuery)) {
                            ShareHelper.debugLog("FriendSearchActivity", "onREcive jsonObject " + mJsonObject);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing runs on the UI thread because it adds items to the
                                    // adapter and updates the progress view.
                                    parseSearchResponse(mJsonObject);
                                    if (progressLayout.getVisibility() == View.VISIBLE)
                                        progressLayout.setVisibility(View.GONE);
                                    loadingMore = false;
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressLayout.getVisibility() == View.VISIBLE)
                                    progressLayout.setVisibility(View.GONE);
                                resultsById.size();
                            }
                        });
                    }
                    break;
                case 3:
                case 4:
                case 33:
                case 127:
                case 128:
                case 129:
                case 244:
                case 245:
                case 327:
                case 328:
                case 329:
                case 373:
                case 444:
                case 445:
                    ShareHelper.debugLog("FriendSearchActivity", "" + action);

                    // Only replies with "utId" that belongs to a result already in resultsById
                    // change anything. Action 33 removes that result from the map and the adapter,
                    // while every other listed action asks the adapter to redraw the existing
                    // item.
                    if (mJsonObject.getBoolean(ApiKeys.success)) {
                        if (mJsonObject.has("utId")) {
                            final long userTableId = mJsonObject.getLong("utId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (action == 33) {
                                        ContactItem contactItem = resultsById.get(userTableId);
                                        resultsById.remove(userTableId);
                                        if (contactItem != null) {
                                            searchAdapter.removeItem(contactItem);
                                        }
                                    } else {
                                        ContactItem contactItem = resultsById.get(userTableId);
                                        if (contactItem != null)
                                            searchAdapter.updateItem(contactItem);
                                    }
                                }
                            });
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("FriendSearchActivity",""+e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int requestType, Object data) {

    }

    /**
     * Every new query resets all id sets and cancels pending handler work. The server request goes
     * out only after a full second without another search call, so fast typing sends one request
     * for the last text. Its offset is read when the task runs.
     */
    public void search(final String query) {
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)
            progressLayout.setVisibility(View.GONE);
        searchPending = true;
        searchedIds.clear();
        resultsById.clear();
        contactIds.clear();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestSender.sendFriendSearchRequest(query, searchedIds.size(), searchIndex);
            }
        }, 1000);
        ArrayList<ContactItem> temp = new ArrayList<>();
        // Only entries whose getIsContent is true are tested. The name must match by word prefix,
        // while city, phone, identity and email match by substring. For example, "le" matches the
        // name "Ann Lee" through "lee", and "field" matches the city "Springfield".
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getIsContent()) {
                Profile profile = contactList.get(i).getProfile();
                if (matchesWords(query.toLowerCase(),
                        profile.getFullName().toLowerCase())
                        || profile.getCurrentCity().toLowerCase().indexOf(query.toLowerCase()) >= 0
                        || profile.getMobilePhone().toLowerCase().indexOf(query.toLowerCase()) >= 0
                        || profile.getUserIdentity().toLowerCase().indexOf(query.toLowerCase()) >= 0
                        || profile.getEmail().toLowerCase().indexOf(query.toLowerCase()) >= 0) {
                    temp.add(contactList.get(i));
                    contactIds.add(profile.getUserTableId());
                    // Local matches are recorded in contactIds and resultsById so later server
                    // pages skip these ids and packet updates can find them.
                    resultsById.put(profile.getUserTableId(), contactList.get(i));
                }
            }
        }
        searchAdapter.notifyList(temp, true);
    }

    /**
     * Builds a Profile and ContactItem from each entry of "searchedcontaclist", with optional
     * fields defaulting to empty or 0. An exception in one entry stops the loop, and entries after
     * it are not added.
     */
    private void parseSearchResponse(JSONObject mJsonObject) {
        try {
            ShareHelper.debugLog("FriendSearchActivity", "mJsonObject " + mJsonObject);
            JSONArray contactArray = mJsonObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < contactArray.length(); i++) {
                JSONObject jsonObject = contactArray.getJSONObject(i);
                Profile profile = new Profile();
                profile.setUserTableId(jsonObject.getLong("utId"));
                profile.setUserIdentity(jsonObject.optString(ApiKeys.user_identity, ""));
                profile.setFirstName(jsonObject.getString(ApiKeys.fn));
                profile.setImagePath(jsonObject.optString(ApiKeys.cvrImg, ""));
                profile.setCountry(jsonObject.optString(ApiKeys.country, ""));
                profile.setProfileType(jsonObject.optInt("pType", 0));
                profile.setCommonFriend(jsonObject.optInt("nmf", 0));
                ContactItem contactItem = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile,true);
                ShareHelper.debugLog("FriendSearchActivity", "isAvailable " + searchedIds.contains(profile.getUserTableId()));
                // An id is skipped if it was already matched locally or added from an earlier
                // page. For example, a page of 10 with 2 local duplicates adds 8, and the next
                // request's offset grows by 8.
                if (!contactIds.contains(profile.getUserTableId())) {
                    if (!searchedIds.contains(profile.getUserTableId())) {
                        resultsById.put(profile.getUserTableId(), contactItem);
                        searchAdapter.addItem(contactItem);
                        searchedIds.add(profile.getUserTableId());
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("FriendSearchActivity", e);
        }

    }

}
