/*
 * Shows a combined search screen with two sections, people and pages, each holding at most five
 * rows in the overview list. Queries arrive through onQueryChanged and onQueryCanceled. While the
 * fragment is visible, doSearch first filters the friend contact list locally. After a two-second
 * pause it sends a server search, whose action-34 reply is matched by packet id and echoed query,
 * deduplicated against the local matches and split by profile type into the two adapters. Other
 * packet actions refresh, remove or re-flag rows already shown, and the packet listener is added
 * in onCreateView and onVisible and removed in onInvisible and onDestroy.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.NewsPortalItem;
import com.lantazo.ring.pages.SubscriptionType;
import com.lantazo.ring.ui.adapters.GeneralSearchAdapter;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalSearchFragment extends VisibleHintFragment implements SearchQueryListener, PacketListener, View.OnClickListener {

    /**
     * Lets vertical scrolling be switched off for a list, so that a RecyclerView placed inside the
     * outer NestedScrollView lays out all its rows and leaves scrolling to the outer view.
     */
    class ScrollControlledLayoutManager extends LinearLayoutManager {

        /**
         * Starts false, so a new manager reports no vertical scrolling until
         * setScrollEnabled(true) is called; both managers built in initViews keep it false.
         */
        private boolean scrollEnabled;

        public ScrollControlledLayoutManager(Context context, int orientation,
                                             boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Both conditions must hold: with the flag off this returns false even when the base
            // manager could scroll.
            return scrollEnabled && super.canScrollVertically();
        }
    }

    private NestedScrollView rootScrollView;
    private LinearLayout dividerLayout, peopleResultContainer, pagesResultContainer;
    private RelativeLayout peopleResultLayout, pagesResultLayout;
    private LinearLayout peopleSeeAllLayout, pagesSeeAllLayout;
    /**
     * Maps a user table id to the row shown for it, filled by both local and server matches, so
     * packet handlers can find the row to update or remove by the utId in a reply.
     */
    private Map<Long, ContactItem> resultsById;
    private Activity activity;
    private View rootView;
    /**
     * Ids already added from server results for the current query; a repeated id in one reply is
     * skipped.
     */
    private Set<Long> seenUserIds;
    /**
     * Ids of the local friend matches; server results with these ids are skipped so a friend is
     * not listed twice.
     */
    private Set<Long> peopleUserIds;
    private String searchQuery;
    private String logTag = "GlobalSearchFragment";
    private ArrayList<ContactItem> peopleList, pagesList, friendContacts;
    private GeneralSearchAdapter peopleAdapter, pagesAdapter;
    private Profile roleProfile;
    private RecyclerView peopleRecycler, pagesRecycler;
    ArrayList<Profile> blockList = new ArrayList<>();
    /**
     * Set once the local search finds a sixth match; after that, server people results are still
     * counted but no longer added to the people adapter.
     */
    boolean maxPeopleReached = false;
    private ScrollControlledLayoutManager peopleLayoutManager;
    /**
     * Shared by the search debounce, the delayed hide and the adapters' scroll callbacks, so each
     * removeCallbacksAndMessages(null) call cancels every one of them.
     */
    private final Handler handler = new Handler();
    /**
     * True between onVisible and onInvisible; while false, queries are stored instead of searched.
     */
    private boolean visible = false;
    /**
     * Set when the query is cleared while hidden, so onVisible clears the shown results even
     * though lastQueryString is empty.
     */
    private boolean clearPending = false;

    /**
     * Counts matches rather than rows shown; handleSearchVisibility uses it and pagesCount to
     * decide whether the See All links appear.
     */
    private int peopleCount = 0;
    private int pagesCount = 0;
    /**
     * Holds the latest query received while hidden, replayed by onVisible.
     */
    private String lastQueryString = "";
    /**
     * Client packet id of the most recent server search; action-34 replies carrying any other id
     * are ignored, so a reply to an earlier query cannot overwrite newer results.
     */
    private String searchRequestId = "";
    private int gotoOption = 0;

    /**
     * Action numbers registered with PacketQueueProcessor; each of the 19 values has a case in
     * onReceivedMessage, and a new case there needs its number added here to be delivered.
     */
    private int[] actionCodes = new int[]{129, 4, 128, 34, 33, 127, 244, 444, 445, 245, 3, 373, 327, 329, 328, 1036, 1063, 296, 243};

    /**
     * Resets the counters and maps, then either runs a local search now and schedules a server
     * search, or clears both lists and hides their sections.
     */
    private void doSearch(final String query) {
        // Cancels a server search still waiting from an earlier call, which makes the two-second
        // delay a debounce: typing "a", "an", "ann" within two seconds sends only "ann".
        handler.removeCallbacksAndMessages(null);
        searchQuery = query;
        resultsById.clear();
        pagesCount = 0;
        peopleCount = 0;
        maxPeopleReached = false;
        if (!TextUtils.isEmpty(query)) {
            ShareHelper.debugLog(logTag, "doSearch IF == ");
            // Only the pages list is emptied here; the people list is replaced right away by
            // searchLocalContacts below.
            pagesAdapter.notifyList(new ArrayList<>(), true);
            // The server search runs only if no other doSearch or handler reset happens within
            // 2000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // peopleUserIds is not cleared here, so the local matches found below still
                    // block server duplicates when the reply arrives.
                    resultsById.clear();
                    seenUserIds.clear();
                    sendGeneralSearch(query);
                }
            }, 2000);

            // Runs before the delayed server search, so local friend matches show at once.
            searchLocalContacts(query);
        } else {
            ShareHelper.debugLog(logTag, "doSearch ELSE == ");
            peopleAdapter.notifyList(new ArrayList<>(), true);
            pagesAdapter.notifyList(new ArrayList<>(), true);
            lastQueryString = query;
            peopleUserIds.clear();
            seenUserIds.clear();
            resultsById.clear();
            // This uses the shared handler, so a later doSearch cancels a hide that is still
            // pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagesResultContainer.setVisibility(View.GONE);
                    peopleResultContainer.setVisibility(View.GONE);
                }
            }, 100);
        }
    }

    /**
     * Packs the role profile and goto option into the arguments bundle, which onCreateView reads
     * back before the adapters are built.
     */
    public static GlobalSearchFragment getInstance(Profile roleProfile, int gotoOption) {
        GlobalSearchFragment searchFragment = new GlobalSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ext_role_profile", roleProfile);
        bundle.putSerializable("ext_goto_option", gotoOption);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Used after the local search; it can show the people section but never hides it, leaving
     * hiding to handleSearchVisibility and the empty-query path in doSearch.
     */
    private void handleLocalSearchVisibility() {

        int totalPeople = peopleAdapter.getItemCount();

        ShareHelper.debugLog(logTag, "handleLocalSearchVisibility ppl = " + totalPeople);

        if (totalPeople > 0) {
            peopleResultContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets each section, its divider and its See All link from the adapter item counts and the
     * match counters, after a server reply or failure.
     */
    private void handleSearchVisibility() {
        int totalPages = pagesAdapter.getItemCount();
        int totalPeople = peopleAdapter.getItemCount();

        ShareHelper.debugLog(logTag, "handleSearchVisibility pages = " + totalPages + " ppl = " + totalPeople);

        // The divider is set twice; the people check below runs last, so its final state follows
        // the people count alone, e.g. 3 pages and 0 people leave it GONE.
        if (totalPages > 0) {
            pagesResultContainer.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
        } else {
            pagesResultContainer.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
        }

        if (totalPeople > 0) {
            peopleResultContainer.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
        } else {
            peopleResultContainer.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
        }

        // See All shows when at least five matches were counted; with more than five local
        // matches, peopleCount reaches at least 6 because the sixth match is counted before the
        // loop stops.
        if (peopleCount < 5) {
            peopleSeeAllLayout.setVisibility(View.GONE);
        } else {
            peopleSeeAllLayout.setVisibility(View.VISIBLE);
        }

        if (pagesCount < 5) {
            pagesSeeAllLayout.setVisibility(View.GONE);
        } else {
            pagesSeeAllLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onReceivedMessage posts its work on these collections through runOnUiThread, and doSearch
     * clears them from the UI side. Concurrent or synchronized collections are used as well. The
     * LinkedHashMap keeps insertion order.
     */
    private void initData() {
        seenUserIds = new ConcurrentSkipListSet<>();
        peopleUserIds = new ConcurrentSkipListSet<>();
        resultsById = Collections.synchronizedMap(new LinkedHashMap<>());
        peopleList = new ArrayList<>();
        pagesList = new ArrayList<>();
        friendContacts = new ArrayList<>();
        friendContacts = UserHelper.getInstance(App.getContext()).getFriendListHelper().getFriendContactListWithOutSpecialContacts();
    }

    /**
     * Must run after initData, because both adapters are built around peopleList and pagesList and
     * use roleProfile and gotoOption read in onCreateView.
     */
    private void initViews() {
        rootScrollView = rootView.findViewById(R.id.global_search_root_SCRL);
        dividerLayout = rootView.findViewById(R.id.global_search_divider_LL);
        pagesResultContainer = rootView.findViewById(R.id.pages_search_res_LL);
        peopleResultContainer = rootView.findViewById(R.id.people_search_res_LL);
        peopleResultLayout = rootView.findViewById(R.id.people_search_res_RL);
        pagesResultLayout = rootView.findViewById(R.id.pages_search_res_RL);

        /*for people items*/
        peopleRecycler = rootView.findViewById(R.id.global_search_rv);
        // Nested scrolling is disabled and the layout manager below refuses vertical scrolls, so
        // only the outer NestedScrollView scrolls the page.
        peopleRecycler.setNestedScrollingEnabled(false);
        peopleLayoutManager = new ScrollControlledLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        peopleLayoutManager.setScrollEnabled(false);
        peopleRecycler.setLayoutManager(peopleLayoutManager);
        // The callback scrolls the list to a position after 200 ms and first clears the shared
        // handler, so only the latest request of this kind runs.
        peopleAdapter = new GeneralSearchAdapter(getActivity(), peopleList, roleProfile, gotoOption, new UiUpdateListener() {
            @Override
            public void updateUI(int position) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        peopleRecycler.smoothScrollToPosition(position);
                    }
                }, 200);
            }
        });
        peopleAdapter.setAllSearch(true);
        peopleRecycler.setAdapter(peopleAdapter);
        /*end of people items*/

        /*for pages items*/
        pagesRecycler = rootView.findViewById(R.id.global_pages_search_rv);
        pagesRecycler.setNestedScrollingEnabled(false);
        ScrollControlledLayoutManager mPageLayoutManger = new ScrollControlledLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPageLayoutManger.setScrollEnabled(false);
        pagesRecycler.setLayoutManager(mPageLayoutManger);
        pagesAdapter = new GeneralSearchAdapter(getActivity(), pagesList, roleProfile, gotoOption, new UiUpdateListener() {
            @Override
            public void updateUI(int position) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pagesRecycler.smoothScrollToPosition(position);
                    }
                }, 200);
            }
        });
        pagesAdapter.setAllSearch(true);
        pagesRecycler.setAdapter(pagesAdapter);
        /*end of pages items*/

        peopleSeeAllLayout = rootView.findViewById(R.id.people_see_all_LL);
        // Both See All links route to onClick, which switches the host activity's tab.
        peopleSeeAllLayout.setOnClickListener(this);
        pagesSeeAllLayout = rootView.findViewById(R.id.pages_see_all_LL);
        pagesSeeAllLayout.setOnClickListener(this);

        // Both sections start hidden and are shown only once a search yields rows.
        pagesResultContainer.setVisibility(View.GONE);
        peopleResultContainer.setVisibility(View.GONE);

        /*For ScrollView*/
        rootScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Hides the soft keyboard once the page is scrolled more than 10 pixels down,
                // using the focused view's window when one exists.
                if (scrollY > 10) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        AppUtils.hideKeyboardFromWindow(activity, view);
                    } else {
                        AppUtils.hideKeyboardFromWindow(activity);
                    }
                }
            }
        });
    }

    /**
     * Filters friendContacts for the query, puts up to five matches into the people adapter, and
     * records their ids for later deduplication.
     */
    private void searchLocalContacts(String query) {
        ArrayList<ContactItem> list = new ArrayList<>();

        // Cleared for each local search, so ids from an earlier query do not block server results
        // for this one.
        peopleUserIds.clear();
        int count = 0;

        for (int i = 0; i < friendContacts.size(); i++) {
            // Only contacts whose getIsContent() is true are searched.
            if (friendContacts.get(i).getIsContent()) {
                ContactItem item = friendContacts.get(i);
                Profile profile = friendContacts.get(i).getProfile();

                // A contact matches if any word of its name starts with the query, its user
                // identity contains it anywhere, or, for queries of six or more characters, its
                // mobile number contains it; e.g. "01712" is too short to match on phone.
                if (matchesName(query.toLowerCase(), profile.getFullName().toLowerCase())
                        || (profile.getUserIdentity().toLowerCase().indexOf(query.toLowerCase()) >= 0)
                        || (query.length() >= 6 && profile.getMobilePhone().toLowerCase().contains(query.toLowerCase()))) {

                    // Counted before the limit check, so the sixth match raises peopleCount to 6
                    // and sets maxPeopleReached without being shown.
                    peopleCount++;

                    if (count >= 5) {
                        maxPeopleReached = true;
                        break;
                    }

                    list.add(friendContacts.get(i));

                    peopleUserIds.add(profile.getUserTableId());
                    resultsById.put(profile.getUserTableId(), friendContacts.get(i));

                    count++;
                }
            }
        }

        // The true flag is passed with a new list that replaces what the adapter showed for the
        // previous query.
        peopleAdapter.notifyList(list, true);
        handleLocalSearchVisibility();
    }

    /**
     * Expects both arguments in lower case; the caller lowers them.
     */
    private boolean matchesName(String query, String fullName) {

        // Splits on whitespace, dots and hyphens: "ana-maria lee" gives "ana", "maria" and "lee",
        // so the query "mar" matches through "maria".
        String[] split = fullName.split("\\s|\\.|-");

        boolean exist = false;
        for (int i = 0; i < split.length; i++) {
            if (split[i].startsWith(query)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Stores the returned id so onReceivedMessage can recognise the reply to this request.
     */
    private void sendGeneralSearch(String query) {
        searchRequestId = RequestSender.generalSearchRequest(query, 0, 0, 10, roleProfile.getUserTableId());
    }

    /**
     * Parses the server contact list into rows and adds each unseen one to the people or pages
     * adapter by profile type; searchQuery is the query echoed by the server.
     */
    private void processSearchedContacts(JSONObject obj, String searchQuery) {
        try {
            // If the array is missing, the outer catch logs the error and no rows are added.
            JSONArray array = obj.getJSONArray("searchedcontaclist");

            for (int i = 0; i < array.length(); i++) {
                // Each entry has its own try, so a malformed entry, such as one without utId or
                // the first-name key, is skipped while the rest are still read.
                try {

                    JSONObject object = array.getJSONObject(i);

                    Profile profile = new Profile();

                    profile.setUserTableId(object.getLong("utId"));
                    profile.setUserIdentity(object.optString(ApiKeys.uniqueUserId, ""));
                    profile.setFirstName(object.getString(ApiKeys.firstName));
                    profile.setImagePath(object.optString(ApiKeys.profileImage, ""));
                    profile.setCountry(object.optString(ApiKeys.country, ""));
                    profile.setProfileType(object.optInt("pType", 0));
                    profile.setCommonFriend(object.optInt("nmf", 0));

                    profile.setFollowerFlag(object.optBoolean("isFlr"));
                    profile.setVerificationStatus(object.optInt("vrfSts", 0));

                    NewsPortalItem newsPortalItem = null;
                    // Profile types 20 and 15 with an npDTO object carry page details, which are
                    // attached to the row.
                    if ((profile.getProfileType() == 20 || profile.getProfileType() == 15)
                            && object.has("npDTO")) {
                        newsPortalItem = new NewsPortalItem();
                        JSONObject newsPortalObject = object.getJSONObject("npDTO");
                        newsPortalItem.setPageId(newsPortalObject.optLong("pId"));
                        newsPortalItem.setNameofNewsPortal(newsPortalObject.optString(ApiKeys.firstName));
                        newsPortalItem.setNumberOfFollowers(newsPortalObject.optLong("subCount"));
                        newsPortalItem.setUtid(newsPortalObject.optLong("utId"));
                        newsPortalItem.setNewsImagePath(newsPortalObject.optString(ApiKeys.profileImage));
                        newsPortalItem.setFriendId(newsPortalObject.optString(ApiKeys.uniqueUserId));
                        newsPortalItem.setNpSlogan(newsPortalObject.optString("nPslgn"));
                        newsPortalItem.setSubscribed(newsPortalObject.optBoolean("subsc"));
                        newsPortalItem.setNewsType(newsPortalObject.optString("nPCatName"));
                    }

                    CelebrityProfile celebrityProfileDTO = null;
                    // Profile type 10 with celebInfo gets a celebrity profile built from the base
                    // fields plus the nested object, including its category array when present.
                    if (profile.getProfileType() == 10 && object.has("celebInfo")) {
                        celebrityProfileDTO = new CelebrityProfile(profile.getFullName());
                        celebrityProfileDTO.setUserTableId(profile.getUserTableId());
                        celebrityProfileDTO.setUserIdentity(profile.getUserIdentity());
                        celebrityProfileDTO.setImagePath(profile.getImagePathWithOutPrefix());
                        JSONObject celebrityObject = object.optJSONObject("celebInfo");
                        celebrityProfileDTO.setCountry(celebrityObject.optString("cntr", ""));
                        celebrityProfileDTO.setpCount(celebrityObject.optInt("pcount"));
                        celebrityProfileDTO.setfCount(celebrityObject.optInt("fcount"));
                        celebrityProfileDTO.setIsFollower(celebrityObject.optBoolean("isFollower"));
                        celebrityProfileDTO.setOlt(celebrityObject.optLong("olt", 0));
                        celebrityProfileDTO.setChatEnabled(celebrityObject.optInt("ancht", 0));
                        if (celebrityObject.optJSONArray("cat") != null) {
                            JSONArray catArray = celebrityObject.getJSONArray("cat");
                            String[] cat = new String[catArray.length()];
                            for (int j = 0; j < catArray.length(); j++) {
                                cat[j] = catArray.getString(j);
                            }
                            celebrityProfileDTO.setCat(cat);
                        }
                    }

                    // duplicate removing
                    if (searchQuery.equalsIgnoreCase(this.searchQuery)) {
                        // The echoed query is compared again here, on the UI thread, because the
                        // current query can change after the packet check; rows are added only for
                        // ids that are neither local matches nor earlier rows from this reply.
                        if (!peopleUserIds.contains(profile.getUserTableId()) && !seenUserIds.contains(profile.getUserTableId())) {

                            ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);
                            // View type 1 is used for profile type 1 and view type 4 for every
                            // other type.
                            item.setViewType((profile.getProfileType() == 1) ? 1 : 4);
                            item.setPagesDTO(newsPortalItem);
                            item.setCelebrityProfileDTO(celebrityProfileDTO);

                            // Both sets of bookkeeping are updated before the adapter call, so a
                            // repeated id later in the array is skipped.
                            seenUserIds.add(profile.getUserTableId());
                            resultsById.put(profile.getUserTableId(), item);

                            ShareHelper.debugLog(logTag, "mPagesSearchAdapter Before === " + item.getProfile().getProfileType());

                            if (profile.getProfileType() == 1) {
                                peopleCount++;
                                // Once the local search filled five rows, further people are
                                // counted for See All but not shown.
                                if (maxPeopleReached == false) {

                                    peopleAdapter.addItem(item);
                                }
                            } else {
                                pagesCount++;
                                ShareHelper.debugLog(logTag, "mPagesSearchAdapter === " + item.getFriendId());
                                pagesAdapter.addItem(item);
                            }

                            ShareHelper.debugLog(logTag, "processFriendList totalPeopleCount = " + peopleCount + "  " + pagesCount);
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Applied to both adapters because a followable profile may be listed in either section.
     */
    private synchronized void updateFollowStatus(long utId, boolean isFollowing) {
        peopleAdapter.updateFollowStatus(utId, isFollowing);
        pagesAdapter.updateFollowStatus(utId, isFollowing);
    }

    @Override
    public void onClick(View v) {
        // The host must be a GlobalSearchActivity; tab 1 is chosen for people and tab 2 for pages.
        switch (v.getId()) {

            case R.id.people_see_all_LL:
                ((GlobalSearchActivity) getActivity()).selectTab(1);
                break;
            case R.id.pages_see_all_LL:
                ((GlobalSearchActivity) getActivity()).selectTab(2);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ShareHelper.debugLog(logTag, " onCreateView ");
        // Registers before the views exist; replies that arrive before initViews finishes reach
        // null adapters, and the exception is caught and logged in onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // Without arguments, roleProfile stays null and gotoOption stays 0.
        if (getArguments() != null) {
            roleProfile = (Profile) getArguments().getSerializable("ext_role_profile");
            gotoOption = getArguments().getInt("ext_goto_option", 0);
            ShareHelper.debugLog(logTag, "from argument roleId " + roleProfile.getUserTableId() + " goto " + gotoOption);
        }
        initData();
        rootView = inflater.inflate(R.layout.global_search_fragment, container, false);
        initViews();

        return rootView;
    }

    /**
     * Unregisters here as well as in onInvisible, so the listener is released even if the fragment
     * never became invisible.
     */
    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    /**
     * Stops packet delivery while hidden; onVisible registers again and replays a stored query.
     */
    @Override
    protected void onInvisible() {
        visible = false;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onLocalDataReceived(int callType, Object obj) {

    }

    /**
     * While hidden, the cleared query is recorded, and onVisible clears the results when the
     * fragment shows again.
     */
    @Override
    public void onQueryCanceled() {
        // When visible, clearing goes straight through doSearch with an empty query.
        if (visible) {
            doSearch("");
        } else {
            lastQueryString = "";
            clearPending = true;
        }
    }

    @Override
    public void onQueryChanged(String query) {
        ShareHelper.debugLog(logTag, "onQueryChanged == " + query);
        // While hidden, only the latest query is kept; an empty query here leaves clearPending as
        // it was.
        if (visible) {
            doSearch(query);
        } else {
            lastQueryString = query;
        }
    }

    /**
     * Handles every registered action; changes to adapters and views are posted with
     * runOnUiThread, since Android views must be changed on the main thread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog(logTag, "jsonObject " + packet.getJsonObject().toString());
        JSONObject jsonObject = packet.getJsonObject();
        int action = packet.getAction();

        try {
            switch (action) {
                // These actions share one handler and apply only when the reply succeeded, the
                // role profile is the default user and the reply names a utId.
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
                    if (jsonObject.getBoolean(ApiKeys.success) && this.roleProfile.isDefualtUser() && jsonObject.has("utId")) {
                        long utId = jsonObject.getLong("utId");

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Action 33 removes the user's row from the map and the people
                                // list; every other action in this group redraws the row in place,
                                // and users not in resultsById are ignored.
                                if (action == 33) {
                                    ContactItem removedItem = resultsById.get(utId);
                                    resultsById.remove(utId);
                                    if (removedItem != null) {
                                        peopleAdapter.removeItem(removedItem);
                                    }
                                } else {
                                    ContactItem item = resultsById.get(utId);
                                    if (item != null) {
                                        peopleAdapter.updateItem(item);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 296:
                    // Both follow-status actions first ask UserRoleLoader whether the reply
                    // belongs to this role profile.
                    if (UserRoleLoader.shouldHandleResponse(this.roleProfile.getUserTableId(), jsonObject) && jsonObject.getBoolean(ApiKeys.success)) {
                        long utId = jsonObject.getLong("utId");
                        int subscribeType = jsonObject.getInt("subscType");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both SUBSCRIBED and FOLLOWING count as following; any other
                                // subscription type clears the flag.
                                updateFollowStatus(utId, subscribeType == SubscriptionType.SUBSCRIBED || subscribeType == SubscriptionType.FOLLOWING);
                            }
                        });
                    }
                    break;
                case 1063:
                    if (UserRoleLoader.shouldHandleResponse(this.roleProfile.getUserTableId(), jsonObject) && jsonObject.getBoolean(ApiKeys.success)) {
                        long utId = jsonObject.getLong("utId");
                        boolean isFollow = jsonObject.getBoolean("follow");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFollowStatus(utId, isFollow);
                            }
                        });
                    }
                    break;
                case 34:
                    // Replies are accepted only for the latest request id and only when the echoed
                    // query still equals the current one, ignoring case.
                    if (packet.getClientPacketID().equals(searchRequestId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            if (jsonObject.getString(ApiKeys.schedulePeriod).equalsIgnoreCase(searchQuery)) {
                                final String echoedQuery = jsonObject.getString(ApiKeys.schedulePeriod);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processSearchedContacts(jsonObject, echoedQuery);
                                        handleSearchVisibility();
                                    }
                                });
                            }
                        } else {
                            // On a failed search the sections are still refreshed from whatever
                            // local results the adapters hold.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleSearchVisibility();

                                    if (resultsById.size() == 0) {

                                    }

                                }
                            });
                        }
                    }
                    break;
                case 243:
                    // Runs only for gotoOption 2 while the fragment is resumed and visible, for a
                    // successful reply from this role with bv equal to 0.
                    if (UserRoleLoader.shouldHandleResponse(this.roleProfile.getUserTableId(), jsonObject) && gotoOption == 2 && jsonObject.getBoolean(ApiKeys.success) && isResumedAndVisible() && jsonObject.getInt("bv") == 0) {
                        JSONArray array = jsonObject.getJSONArray("idList");
                        for (int i = 0; i < array.length(); i++) {
                            final long utId = array.getLong(i);
                            // Each id is looked up in the role's block map; the first one found
                            // triggers one toast.
                            final Profile blockedProfile = UserHelper.getInstance(App.getContext()).getBlockListHelper().getBlockMap(this.roleProfile.getUserTableId()).get(utId);
                            if(null!=blockedProfile){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareHelper.toastShort(App.getContext(), getResources().getString(R.string.block_sucs, blockedProfile.getFullName()));
                                    }
                                });
                                // Leaves only the id loop, so at most one toast is shown per
                                // packet; the break below then leaves the switch.
                                break;
                            }
                        }
                    }
                    break;
                case 1036:
                    ShareHelper.debugLog(logTag, "ServerConstants.ACTION_ADD_REFERRER " + jsonObject.optBoolean(ApiKeys.success));

                    // The toast shows a fixed text on success or the server message from "mg" on
                    // failure, and the host activity then finishes either way.
                    final boolean referralAdded = jsonObject.getBoolean(ApiKeys.success);
                    final String msg = jsonObject.optString("mg");
                    final Activity host = getActivity();
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (referralAdded) {
                                Toast.makeText(host, "Referral Added Successfully.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A JSON key that is missing, or a null activity or role profile, throws here and is
            // only logged, so that packet is dropped.
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Registers for packets again and replays what happened while hidden: a stored query runs a
     * search, otherwise a pending clear runs an empty search.
     */
    @Override
    protected void onVisible() {
        visible = true;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        ShareHelper.debugLog(logTag, "onVisible lastQueryString " + lastQueryString);
        // A query stored after a cancel wins: cancel then "bob" while hidden leaves
        // lastQueryString "bob", so onVisible searches "bob" and skips the clear.
        if (!TextUtils.isEmpty(lastQueryString)) {
            doSearch(lastQueryString);
            lastQueryString = "";
        } else if (clearPending) {
            doSearch("");
        }
        // Reset in every case, so one clear is applied at most once.
        clearPending = false;
    }
}
