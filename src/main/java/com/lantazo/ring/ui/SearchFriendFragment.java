/*
 * Runs a friend search screen: it either filters the cached friend list on the device, or sends
 * paged search requests to the server and appends the parsed replies to a RecyclerView adapter.
 * onCreateView registers the fragment as a packet listener for a fixed set of action codes, and
 * onDestroy removes it. Replies arrive in onReceivedMessage, which posts its UI changes through
 * activity.runOnUiThread. searchedUserIds is shared paging state: it removes duplicate users
 * across pages, and its size is sent as the offset of the next request. onCreateView must have run
 * before any search method is called, because those methods use the views, sets and runnable it
 * creates.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.adapters.FriendSearchAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;

import app.friends.FriendListProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that also receives packets; SearchActivity calls its public search methods as the query
 * changes.
 */
public class SearchFriendFragment extends Fragment implements PacketListener {
    /**
     * Log tag used for incoming packet traffic and for friendship-update handling.
     */
    private static String searchTag = "search list";
    /**
     * Static handle to the fragment that last inflated a fresh root view; it is assigned only on
     * that first inflate.
     */
    public static SearchFriendFragment instance;
    /**
     * Delay in milliseconds before SearchRunnable hides the progress bar after a server request.
     * With 5000, the spinner goes away five seconds after sending, whether or not a reply has
     * come.
     */
    public static long refreshDelayMs = 5000L;
    /**
     * Kept across view recreation: onCreateView reuses it, and onDestroyView detaches it from its
     * old parent.
     */
    View rootView;
    SearchActivity activity;
    private SearchRunnable searchRunnable;
    /**
     * Items found by the last local search; friendship-status packets scan this list to find rows
     * to refresh.
     */
    private ArrayList<ContactItem> searchResults;
    private FriendSearchAdapter adapter;
    private Handler handler;

    private TextView noResultText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private String searchText;
    private FriendListProcessor friendListHelper;
    private ArrayList<ContactItem> friendList;
    /**
     * Stays 0 in this class and is passed unchanged as the last argument of every search request.
     */
    private int searchIndex = 0;
    /**
     * True keeps existing friends in parsed server results; false drops any user that UserHelper
     * reports as a friend.
     */
    private boolean localSearchMode = true;
    /**
     * lastLoadedCount is the adapter size recorded when the last page request was satisfied;
     * loadThreshold is how many rows from the end trigger the next page.
     */
    private int lastLoadedCount = 0, loadThreshold = 5;
    /**
     * True from sending a page request until the adapter is seen holding more items, which stops
     * the scroll listener from firing duplicate requests.
     */
    private boolean loadingMore = false;
    /**
     * Snapshot of the list geometry, refreshed on every scroll-state change.
     */
    int visibleCount, totalCount, firstVisiblePosition;
    private MediaDTO mediaDto;
    private ImageDto imageDto;
    private ProgressBar progressBar;
    /**
     * Wrapped with Collections.synchronizedSet; holds the user table ids already shown, and its
     * size is the offset for paging.
     */
    private Set<Long> searchedUserIds;
    private RelativeLayout mainLayout;
    /**
     * Created once on first use and reused for every later progress show.
     */
    private Runnable progressRunnable;
    private String tag = "SearchItemFragment";

    // Packet actions this fragment listens for
    private int[] actionTypes = new int[]{129, 4, 128, 34, 127, 244, 444, 445, 245, 3, 373, 327, 329, 328};

    /**
     * Separate handler that only debounces the adapter's scroll-to-position callbacks.
     */
    Handler scrollHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SearchActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (SearchActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog(tag, "Tobin tobin tobin");
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        // The optional media or image DTO arguments reach the adapter only if they are present
        // when init runs, which happens on the first inflate only.
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            if (argumentBundle.containsKey("MEDIA_DTO")) {
                mediaDto = (MediaDTO) argumentBundle.getSerializable("MEDIA_DTO");
            }
            if (argumentBundle.containsKey("IMAGE_DTO")) {
                imageDto = (ImageDto) argumentBundle.getSerializable("IMAGE_DTO");
            }
        }

        // The no-argument Handler binds to the looper of the calling thread, so runnables posted
        // through it run on the thread that created the view.
        if (handler == null) {
            handler = new Handler();
        }

        // Views, the result list and the id set are built once; later calls return the same
        // rootView and so keep the list state.
        if (rootView == null) {
            instance = this;
            rootView = inflater.inflate(R.layout.search_friend, container, false);
            searchResults = new ArrayList<>();
            searchedUserIds = Collections.synchronizedSet(new HashSet<Long>());
            init();
        }

        // One shared runnable; refreshComplete sets its action before each post.
        if (searchRunnable == null) {
            searchRunnable = new SearchRunnable();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ShareHelper.debugLog(tag, "Varity Search Destroy");
        // A view that still has a parent cannot be added to another parent, so rootView is
        // detached here and can be returned again from the next onCreateView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        super.onDestroyView();
    }

    /**
     * Wires views, the adapter and listeners. It needs rootView to be inflated and onAttach to
     * have set activity, because it reads activity.addFriendMode.
     */
    private void init() {
        mainLayout = rootView.findViewById(R.id.searchMainLayout);
        progressBar = rootView.findViewById(R.id.search_pd);
        friendListHelper = UserHelper.getInstance(getActivity()).getFriendListHelper();
        // Outside add-friend mode, the adapter starts with the friend list minus special contacts;
        // in add-friend mode friendList is left unset.
        if (!activity.addFriendMode) {
            friendList = new ArrayList<>();
            friendList = friendListHelper.getFriendContactListWithOutSpecialContacts();
        }
        noResultText = rootView.findViewById(R.id.noResultTxt);
        noResultText.setVisibility(View.GONE);
        swipeRefresh = rootView.findViewById(R.id.contactSearchList);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.rng_orange));
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // In back-behavior mode 1 the list starts hidden; searchFromServerOnly and
        // searchListGenerate make it visible again.
        if (SearchActivity.backBehaviorMode == 1) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Each scroll request cancels any pending one and schedules a new one 200 ms later, so a
        // burst of calls ends in a single smooth scroll to the last position asked for.
        adapter = new FriendSearchAdapter(activity, friendList, new FriendSearchAdapter.ScrollListener() {
            @Override
            public void scrollList(final int position) {
                scrollHandler.removeCallbacksAndMessages(null);
                scrollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 200);

            }
        }, true);
        recyclerView.setAdapter(adapter);
        if (mediaDto != null) {
            adapter.setMediaDto(mediaDto);
        }
        if (imageDto != null) {
            adapter.setImgDTO(imageDto);
        }

        // Request the next page of results when the list nears its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (loadingMore) {
                    // The pending page counts as loaded once the adapter holds more items than at
                    // the last request.
                    if (totalCount > lastLoadedCount) {
                        loadingMore = false;
                        lastLoadedCount = totalCount;
                    }
                }
                if (!loadingMore) {
                    // Example: with 20 items, 8 visible and first visible at 7, 20-8=12 and
                    // 7+5=12, so the next page is requested; with first visible at 6, 12 <= 11
                    // fails and nothing is sent.
                    if (totalCount - visibleCount <= (firstVisiblePosition + loadThreshold)) {
                        loadingMore = true;
                        // The number of users collected so far is the offset for the next page.
                        RequestSender.sendFriendSearchRequest(searchText, searchedUserIds.size(), searchIndex);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends a request with the current offset; the spinner is cleared
                // when the reply is handled.
                RequestSender.sendFriendSearchRequest(searchText, searchedUserIds.size(), searchIndex);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                // Returning false lets the RecyclerView handle the touch as usual.
                return false;
            }
        });

        // Setting a listener makes these views clickable, so they consume taps even though the
        // handlers do nothing.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        noResultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Splits the input on whitespace, dots or hyphens and checks whether any piece starts with the
     * query. Example: "jo" against "mary-jones" splits to "mary" and "jones" and matches, while
     * "ones" would not. Callers lower-case both strings first. An empty query matches any input.
     */
    private boolean matchesAnyWord(String query, String input) {
        String[] sepWords = input.split("\\s|\\.|-");
        boolean foundFlg = false;
        for (int j = 0; j < sepWords.length; j++) {
            if (sepWords[j].startsWith(query)) {
                foundFlg = true;
                break;
            }
        }
        return foundFlg;
    }

    /**
     * Reads the "searchedcontaclist" array into ContactItems. utId and first name are required,
     * because getLong and getString throw when they are missing; the other fields fall back to
     * defaults. A bad entry is skipped on its own, and a missing array gives an empty list. Every
     * id it accepts is also added to searchedUserIds.
     */
    private ArrayList<ContactItem> parseSearchResults(JSONObject mJsonObject) {
        ArrayList<ContactItem> tempList = new ArrayList<>();
        try {
            ShareHelper.debugLog(tag, "mJsonObject " + mJsonObject);
            final JSONArray jArry = mJsonObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < jArry.length(); i++) {
                try {
                    JSONObject object = jArry.getJSONObject(i);
                    Profile profile = new Profile();
                    long utId = object.getLong("utId");
                    profile.setUserTableId(utId);
                    profile.setUserIdentity(object.optString(ApiKeys.uniqueUserId, ""));
                    profile.setFirstName(object.getString(ApiKeys.firstName));
                    profile.setImagePath(object.optString(ApiKeys.profileImage, ""));
                    profile.setCountry(object.optString(ApiKeys.country, ""));
                    profile.setProfileType(object.optInt("pType", 0));
                    profile.setCommonFriend(object.optInt("nmf", 0));
                    // Both branches skip ids already seen; only server-only mode also filters out
                    // current friends.
                    if (localSearchMode) {
                        if (!searchedUserIds.contains(utId)) {
                            searchedUserIds.add(utId);
                            tempList.add(new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true));
                        }
                    } else {
                        if (!UserHelper.getInstance(getActivity()).isFriend(utId) && !searchedUserIds.contains(utId)) {
                            searchedUserIds.add(utId);
                            tempList.add(new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true));
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(tag, e);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return tempList;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        ShareHelper.errorLog(searchTag, packet.getJsonObject().toString());
        try {
            JSONObject mJsonObject = packet.getJsonObject();
            int actionTypePacket = packet.getAction();
            switch (actionTypePacket) {
                // Friend search results from the server
                case 34:
                    // On a failed reply the progress bar and refresh spinner are cleared, and "no
                    // result" is shown only if no users have been collected yet.
                    if (mJsonObject.getBoolean(ApiKeys.REQUEST_SUCCESS)) {
                        // The reply is used only if its echoed query equals the current
                        // searchText, ignoring case, so replies to an earlier query are dropped.
                        if (mJsonObject.getString(ApiKeys.schedulePeriod).equalsIgnoreCase(searchText)) {
                            final ArrayList<ContactItem> results = parseSearchResults(mJsonObject);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefresh.setRefreshing(false);
                                    // Parsed results go to the adapter only; searchResults is not
                                    // changed here. The progress bar is left for SearchRunnable to
                                    // hide.
                                    adapter.addNewItems(results);
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                if (searchedUserIds.size() > 0) {
                                    swipeRefresh.setRefreshing(false);
                                } else {
                                    swipeRefresh.setRefreshing(false);
                                    noResultText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    break;
                // Friendship status changes for a listed user
                case 3:
                case 4:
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
                    ShareHelper.debugLog(searchTag, actionTypePacket + "");
                    // optLong yields 0 when utId is absent. A user found in the friend map gets
                    // its stored friendship status copied; anyone else is reset to status 0. Each
                    // matching row is redrawn on the UI thread.
                    if (mJsonObject.getBoolean(ApiKeys.REQUEST_SUCCESS)) {
                        final long utId = mJsonObject.optLong("utId");
                        final Map<Long, Profile> accepetedFriendListMap = UserHelper.getInstance(activity).getFriendUtidMap();
                        boolean isAlreadyFriend = accepetedFriendListMap.containsKey(utId);
                        if (isAlreadyFriend) {
                            for (int i = 0; i < searchResults.size(); i++) {
                                final ContactItem item = searchResults.get(i);
                                if (utId == item.getProfile().getUserTableId()) {
                                    item.getProfile().setFriendShipStatus(accepetedFriendListMap.get(utId).getFriendShipStatus());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.updateItem(item);
                                        }
                                    });
                                }
                            }
                        } else {
                            for (int i = 0; i < searchResults.size(); i++) {
                                final ContactItem item = searchResults.get(i);
                                if (utId == item.getProfile().getUserTableId()) {
                                    item.getProfile().setFriendShipStatus(0);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.updateItem(item);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any JSON or lookup error is logged and the packet is ignored.
            ShareHelper.errorLog(searchTag, "" + e.toString());
        }
    }

    /**
     * Sets the shared runnable to action 2, which hides progress, and posts it after the delay.
     * Because the runnable is a single instance, the action set last applies to every pending
     * post. onCreateView must have created searchRunnable first.
     */
    public void refreshComplete(final long delay) {
        if (handler == null) {
            handler = new Handler();
        }
        searchRunnable.addActionType(2);
        handler.postDelayed(searchRunnable, delay);
    }

    /**
     * Local-only filter over friendList that needs no server. An entry matches on a word prefix of
     * its full name, or on a substring of its city, mobile phone, identity or email. Example: "ka"
     * matches the city "Dhaka" by substring even though no name word starts with it. Paging state
     * is reset first.
     */
    public void search(String searchStr) {
        localSearchMode = true;
        searchedUserIds.clear();
        searchResults.clear();
        lastLoadedCount = 0;
        loadingMore = false;
        ArrayList<ContactItem> contactItemList = new ArrayList<>();
        boolean valid;

        for (int i = 0; i < friendList.size(); i++) {
            // Only entries whose getIsContent is true are searched.
            if (friendList.get(i).getIsContent()) {
                Profile profile = friendList.get(i).getProfile();
                valid = matchesAnyWord(searchStr.toLowerCase(), profile.getFullName().toLowerCase()) ||
                        profile.getCurrentCity().toLowerCase().indexOf(searchStr.toLowerCase()) >= 0 ||
                        profile.getMobilePhone().toLowerCase().indexOf(searchStr.toLowerCase()) >= 0 ||
                        profile.getUserIdentity().toLowerCase().indexOf(searchStr.toLowerCase()) >= 0 ||
                        profile.getEmail().toLowerCase().indexOf(searchStr.toLowerCase()) >= 0;

                if (valid) {
                    contactItemList.add(friendList.get(i));
                    searchedUserIds.add(profile.getUserTableId());
                }
            }
        }
        searchResults.addAll(contactItemList);
        // The matches replace the adapter's list instead of being appended to it.
        adapter.notifyList(searchResults, false);
    }

    /**
     * Switches to server mode, which drops existing friends from results, and clears all collected
     * results and paging state. An empty query just shows the empty list; otherwise progress is
     * shown, a request is sent and the timed progress hide is scheduled.
     */
    public void searchFromServerOnly(String searchStr) {
        localSearchMode = false;
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        }
        searchResults.clear();
        searchedUserIds.clear();
        lastLoadedCount = 0;
        loadingMore = false;
        if (noResultText.getVisibility() == View.VISIBLE) {
            noResultText.setVisibility(View.GONE);
        }
        searchText = searchStr;
        if (TextUtils.isEmpty(searchStr)) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyList(searchResults, false);
            recyclerView.setAdapter(adapter);
        } else {
            showProgress();
            ShareHelper.debugLog(tag, "TXT " + searchStr + " searchSet.size() " + searchedUserIds.size());
            adapter.notifyList(searchResults, false);
            // searchedUserIds was just cleared, so this first request always asks from offset 0.
            RequestSender.sendFriendSearchRequest(searchStr, searchedUserIds.size(), searchIndex);
            refreshComplete(refreshDelayMs);
        }
    }

    /**
     * Shows the spinner on the UI thread; SearchRunnable's action 2 or a failed reply hides it
     * again.
     */
    private void showProgress() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
        }
        activity.runOnUiThread(progressRunnable);
    }

    /**
     * Local mode, so friends stay in server results. An empty query reloads the friend list and
     * shows all friends. Otherwise a server request is sent. searchedUserIds is not cleared here,
     * so the offset sent is whatever the set holds at that moment.
     */
    public void searchListGenerate(String searchStr) {
        localSearchMode = true;
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        }
        if (noResultText.getVisibility() == View.VISIBLE) {
            noResultText.setVisibility(View.GONE);
        }
        ShareHelper.debugLog(tag, "searchListGenerate " + searchStr);
        searchText = searchStr;
        lastLoadedCount = 0;
        loadingMore = false;
        if (TextUtils.isEmpty(searchStr)) {
            friendList = UserHelper.getInstance(getActivity()).getFriendListHelper().getFriendContactListWithOutSpecialContacts();
            recyclerView.setVisibility(View.VISIBLE);
            searchResults.clear();
            adapter.notifyList(friendList, false);
        } else {
            showProgress();
            ShareHelper.debugLog(tag, searchStr);
            RequestSender.sendFriendSearchRequest(searchStr, searchedUserIds.size(), searchIndex);
            refreshComplete(refreshDelayMs);
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    /**
     * Reusable runnable whose action field picks the UI update it makes when run. In this class,
     * refreshComplete is the only caller of addActionType, and it passes 2.
     */
    private class SearchRunnable implements Runnable {
        private int actionType;

        public void addActionType(int type) {
            actionType = type;
        }

        @Override
        public void run() {
            switch (actionType) {
                case 2:
                    // Action 2 only hides the progress bar; it leaves the list and the "no result"
                    // text as they are.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Action 3 reloads the friend list and then redraws the adapter with
                    // searchResults.
                    FriendListProcessor friendListProcessor = UserHelper.getInstance(getActivity()).getFriendListHelper();
                    friendList = friendListProcessor.getFriendContactListWithOutSpecialContacts();
                    adapter.notifyList(searchResults, false);
                    break;
                case 34:
                    // Action 34 resets the screen to show the result list: progress and "no
                    // result" hidden, refresh spinner stopped.
                    ShareHelper.debugLog(tag, "SEARCH_RUNNABLE " + searchResults.size());
                    progressBar.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyList(searchResults, false);
                    swipeRefresh.setRefreshing(false);
                    break;
            }

        }
    }
}
