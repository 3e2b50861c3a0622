/*
 * Shows a searchable contact list. As the query changes, local friend contacts are filtered at
 * once, and a server search is sent after a one-second debounce; its paged results are added to
 * the list. Queries arrive through SearchQueryListener. While the fragment is hidden, the latest
 * query is held and replayed when it becomes visible, which is also when it registers for the
 * packet actions it handles. onReceivedMessage uses only result packets whose client packet id
 * matches the latest request and whose echoed query equals searchQuery. Scrolling near the end or
 * pulling to refresh asks for the next page, using the number of user ids seen so far as the
 * offset. Other packets update the friendship or follow state of rows already shown.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.newsfeed.celebrity.CelebrityProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pages.NewsPortalItem;
import com.lantazo.ring.pages.PageInfo;
import com.lantazo.ring.ui.adapters.GeneralSearchAdapter;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;

import app.friends.FriendListProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralSearchFragment extends VisibleHintFragment implements PacketListener, SearchQueryListener {
    /**
     * Delay after a server request before SearchRunnable hides the progress bar. It is static, so
     * every instance of the fragment shares it.
     */
    public static long searchDelayMillis = 5000;
    private String logTag = "GeneralSearchFragment";
    View rootView;
    Activity activity;
    /**
     * Rows found by the local filter. search() rebuilds this list, and friendship updates in
     * onReceivedMessage walk it to find rows to refresh.
     */
    private ArrayList<ContactItem> displayList;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private GeneralSearchAdapter adapter;
    /**
     * Friend contacts that the local filter runs over. It is filled from the friend helper only
     * for the three app types checked in init, when searchType is 0 and the role profile is the
     * default user; otherwise it stays empty.
     */
    private ArrayList<ContactItem> contactList;
    private TextView noResultText;
    private FriendListProcessor friendListHelper;
    /**
     * Created on first use and then reused by each showProgress call.
     */
    private Runnable progressRunnable;
    private Handler refreshHandler;
    private SearchRunnable searchRunnable;
    /**
     * Holds at most one pending scroll, because updateUI removes earlier callbacks before posting
     * a new one.
     */
    Handler scrollHandler = new Handler();
    /**
     * Holds at most one pending server search. doSearch clears it first, so typing "a", "an",
     * "ann" within a second sends only "ann".
     */
    final Handler debounceHandler = new Handler();
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Set in onCreateView: 2 when searchType is 1, otherwise 1. It is passed unchanged to every
     * generalSearchRequest.
     */
    private int requestType = 0;
    /**
     * Query last sent to the server. A result packet is used only if its schedulePeriod field
     * equals this, ignoring case. Paging and refresh requests reuse it.
     */
    private String searchQuery;
    private SequenceTracker sequenceTracker;
    /**
     * search() and searchListGenerate set this to true before results are parsed. When it is
     * false, parseSearchResults also skips users that UserHelper reports as friends.
     */
    private boolean showNonFriends = true;
    /**
     * Minimum gap given to checkIfCanRequestNext, which limits how often scrolling can request
     * another page.
     */
    private long requestIntervalMillis = 5 * 1000;
    /**
     * How close to the end of the list, in rows, the next page is requested.
     */
    private int prefetchThreshold = 5;
    /**
     * matchedUserIds holds ids already shown and is used to skip duplicates. seenUserIds holds
     * every id that came in a parsed result, including skipped ones, and its size is the offset
     * for the next page. search() clears both.
     */
    private Set<Long> matchedUserIds, seenUserIds;
    private RelativeLayout mainLayout;
    private ProgressBar progressBar;
    /**
     * True between onVisible and onInvisible. It decides whether a query change runs now or is
     * stored in pendingQuery.
     */
    private boolean shown = false;
    private String pendingQuery = "";
    private int searchType = 0;
    /**
     * Read from the arguments. Its user table id goes into every request and into every
     * shouldHandleResponse check.
     */
    private Profile roleProfile;
    /**
     * Registered in onVisible and removed in onDestroy. Every action handled by the switch in
     * onReceivedMessage is in this list, and a new case needs an entry here to be delivered.
     */
    private int[] actionIds = {129, 4, 128, 34, 127, 244, 444, 445, 245, 3, 373, 327, 329, 328, 1063, 296, 2074, 243};

    /**
     * Client packet id of the latest general search request. doSearch empties it, so pages from an
     * older request stop matching until the debounced request sets a new id.
     */
    private String packetId = "";
    /**
     * Passed to the adapter. Block confirmations for action 243 are shown only when it is 2.
     */
    private int gotoOption = 0;
    /**
     * When it is 1, contactList is shown as the starting list and for an empty query; any other
     * value shows an empty list.
     */
    private int showFriendList = 1;

    /**
     * Splits the sentence on whitespace, dots and hyphens and returns true when any piece starts
     * with word. For example, "jo" against "mary-jones" gives "mary" and "jones", so the result is
     * true, while "ary" gives false. An empty word matches any sentence. The caller lowercases
     * both arguments.
     */
    private boolean matchesWordPrefix(String word, String sentence) {
        String[] words = sentence.split("\\s|\\.|-");
        boolean isOk = false;
        for (int i = 0; i < words.length; i++) {
            if (words[i].startsWith(word)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * One reused runnable whose work depends on pendingAction. The type is read when run executes,
     * not when it is posted, so addActionType must be called just before posting.
     */
    private class SearchRunnable implements Runnable {
        private int pendingAction;

        public void addActionType(int type) {
            pendingAction = type;
        }

        @Override
        public void run() {
            switch (pendingAction) {
                // Reloads contactList under the same app-type and role condition as init, then
                // shows displayList again.
                case 3:
                    FriendListProcessor friendListHelper = UserHelper.getInstance(getActivity()).getFriendListHelper();
                    if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
                        if (searchType == 0 && roleProfile.isDefualtUser()) {
                            contactList = friendListHelper.getFriendContactListWithOutSpecialContacts();
                        }
                    }
                    adapter.notifyList(displayList, false);
                    break;
                // Shows the list, hides the progress and no-result views, shows displayList again
                // and stops the refresh spinner.
                case 34:
                    ShareHelper.debugLog(logTag, "SEARCH_RUNNABLE " + displayList.size());
                    progressBar.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyList(displayList, false);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 2:
                    // request finished: hide the progress indicator
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog(logTag, packet.getJsonObject().toString());
        try {
            JSONObject mJsonObject = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 34:
                    // general search result
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), mJsonObject)) {
                        if (packet.getClientPacketID().equals(packetId)) {
                            if (mJsonObject.getBoolean(ApiKeys.success)) {
                                // A missing sequence defaults to "1/1", which is treated as a
                                // one-part reply. The tracker records which parts of a multi-part
                                // reply have arrived for this packet id.
                                sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), mJsonObject.optString(ApiKeys.sequence, "1/1"));
                                // A reply whose echoed query differs from the current searchQuery
                                // is dropped, even when its packet id matches.
                                if (mJsonObject.getString(ApiKeys.schedulePeriod).equalsIgnoreCase(searchQuery)) {
                                    // Parsing and the adapter update are both posted to the UI
                                    // thread, where the id sets are also cleared.
                                    final JSONObject resultJson = mJsonObject;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Parsing also fills matchedUserIds and seenUserIds,
                                            // so a user repeated across parts or already found by
                                            // the local filter is added only once.
                                            final ArrayList<ContactItem> parsed = parseSearchResults(resultJson);
                                            swipeRefreshLayout.setRefreshing(false);
                                            adapter.addNewItems(parsed);
                                            // Once every part of the sequence has arrived, the
                                            // tracker's state for this packet id is reset.
                                            if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                                sequenceTracker.resetSequencesWithPacketId();
                                            }
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        // On a failed reply, the no-result text appears only when
                                        // no id has been matched, either by the local filter or by
                                        // earlier pages.
                                        if (matchedUserIds.size() > 0) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        } else {
                                            swipeRefreshLayout.setRefreshing(false);
                                            noResultText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                            }
                        }
                    }
                    break;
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
                    // friendship related changes: refresh the friendship status of the shown items
                    ShareHelper.debugLog(logTag, "" + action);
                    // For the default-user role, the packet's utId is looked up in the current
                    // friend map. Matching rows take the friend profile's status when it is found,
                    // and 0 otherwise. The status is set here, and only the adapter refresh is
                    // posted to the UI thread.
                    if (mJsonObject.getBoolean(ApiKeys.success)) {
                        if (roleProfile.isDefualtUser()) {
                            // optLong returns 0 when utId is missing.
                            final long uid = mJsonObject.optLong("utId");
                            Map<Long, Profile> updatedFriendList = UserHelper.getInstance(activity).getFriendUtidMap();
                            if (updatedFriendList.containsKey(uid)) {

                                for (int j = 0; j < displayList.size(); j++) {
                                    final ContactItem contactItem = displayList.get(j);
                                    if (uid == contactItem.getProfile().getUserTableId()) {
                                        Profile newFriendProfile = updatedFriendList.get(uid);

                                        contactItem.getProfile().setFriendShipStatus(newFriendProfile.getFriendShipStatus());
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.updateItem(contactItem);
                                            }
                                        });
                                    }
                                }
                            } else {

                                for (int i = 0; i < displayList.size(); i++) {
                                    final ContactItem contactItem = displayList.get(i);
                                    if (uid == contactItem.getProfile().getUserTableId()) {
                                        contactItem.getProfile().setFriendShipStatus(0);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.updateItem(contactItem);
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    }
                    break;

                case 2074:
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), mJsonObject)) {
                        if (mJsonObject.getBoolean(ApiKeys.success)) {
                            // Only a true isVlntr reaches updateFollowState, so this path only
                            // marks a page as followed.
                            final long puId = mJsonObject.getLong("dnPgId");
                            final boolean isVlntr = mJsonObject.getBoolean("isVlntr");
                            if (isVlntr) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateFollowState(puId, isVlntr);
                                    }
                                });
                            }

                        }
                    }
                    break;
                case 296:
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), mJsonObject)) {
                        if (mJsonObject.getBoolean(ApiKeys.success)) {
                            final long utId = mJsonObject.getLong("utId");
                            final int subscriptionType = mJsonObject.getInt("subscType");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The row counts as followed when subscType is SUBC_SUBSCRIBED
                                    // or NONE_TYPE.
                                    updateFollowState(utId, subscriptionType == PageInfo.SUBC_SUBSCRIBED || subscriptionType == PageInfo.NONE_TYPE);
                                }
                            });

                        }
                    }
                    break;
                case 243:
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), mJsonObject)) {
                        // Acts only when gotoOption is 2, the reply succeeded, the fragment is
                        // resumed and visible, and bv is 0. It walks idList and shows a toast for
                        // the first id found in the role's block map.
                        if (gotoOption == 2 && mJsonObject.getBoolean(ApiKeys.success)) {
                            if (isResumedAndVisible() && mJsonObject.getInt("bv") == 0) {
                                JSONArray array = mJsonObject.getJSONArray("idList");

                                for (int i = 0; i < array.length(); i++) {
                                    final long utId = array.getLong(i);
                                    final Profile blockedProfile = UserHelper.getInstance(App.getContext()).getBlockListHelper().getBlockMap(roleProfile.getUserTableId()).get(utId);
                                    if (blockedProfile != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ShareHelper.toastShort(App.getContext(), getResources().getString(R.string.block_sucs, blockedProfile.getFullName()));
                                            }
                                        });
                                        // This break leaves the for loop, so at most one toast is
                                        // shown per packet.
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    break;
                case 1063:
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), mJsonObject)) {
                        if (mJsonObject.getBoolean(ApiKeys.success)) {
                            final long utId = mJsonObject.getLong("utId");
                            final boolean alCrc = mJsonObject.getBoolean("follow");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateFollowState(utId, alCrc);
                                }
                            });

                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // A missing required key, such as success, ends handling of this packet; the error is
            // only logged.
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Builds one ContactItem per entry of searchedcontaclist. An entry missing utId or firstName
     * is skipped by the inner catch, and a missing array yields an empty list.
     */
    private ArrayList<ContactItem> parseSearchResults(JSONObject mJsonObject) {
        ArrayList<ContactItem> filteredList = new ArrayList<>();
        try {
            ShareHelper.debugLog(logTag, "mJsonObject " + mJsonObject);
            JSONArray array = mJsonObject.getJSONArray("searchedcontaclist");
            for (int index = 0; index < array.length(); index++) {
                try {
                    JSONObject object = array.getJSONObject(index);
                    Profile profile = new Profile();
                    NewsPortalItem newsPortalItem = null;
                    CelebrityProfile celebrityProfile = null;
                    final long utid = object.getLong("utId");
                    profile.setUserTableId(utid);
                    profile.setUserIdentity(object.optString(ApiKeys.uniqueUserId, ""));
                    profile.setFirstName(object.getString(ApiKeys.firstName));
                    profile.setImagePath(object.optString(ApiKeys.profileImage, ""));
                    profile.setCountry(object.optString(ApiKeys.country, ""));
                    profile.setProfileType(object.optInt("pType", 0));
                    profile.setCommonFriend(object.optInt("nmf", 0));
                    profile.setFollowerFlag(object.optBoolean("isFlr"));
                    profile.setVerificationStatus(object.optInt("vrfSts", 0));

                    // Profile types 20 and 15 carry news-portal data in npDTO. It is copied into a
                    // NewsPortalItem only when that key is present.
                    if (profile.getProfileType() == 20 || profile.getProfileType() == 15) {
                        if (object.has("npDTO")) {//newsPortal dto
                            newsPortalItem = new NewsPortalItem();
                            JSONObject obj = object.getJSONObject("npDTO");
                            newsPortalItem.setPageId(obj.optLong("pId"));
                            newsPortalItem.setNameofNewsPortal(obj.optString(ApiKeys.firstName));
                            newsPortalItem.setNumberOfFollowers(obj.optLong("subCount"));
                            newsPortalItem.setUtid(obj.optLong("utId"));
                            newsPortalItem.setNewsImagePath(obj.optString(ApiKeys.profileImage));
                            newsPortalItem.setFriendId(obj.optString(ApiKeys.uniqueUserId));
                            newsPortalItem.setNpSlogan(obj.optString("nPslgn"));
                            newsPortalItem.setSubscribed(obj.optBoolean("subsc"));
                            newsPortalItem.setNewsType(obj.optString("nPCatName"));
                        }
                    }

                    // For profile type 10 with celebInfo, a CelebrityProfile is built from the
                    // profile's full name, id, identity and image path without its prefix, and
                    // then from the celebInfo fields.
                    if (profile.getProfileType() == 10) {
                        if (object.has("celebInfo")) {
                            String strCMD = profile.getFullName();
                            celebrityProfile = new CelebrityProfile(strCMD);
                            celebrityProfile.setUserTableId(profile.getUserTableId());
                            celebrityProfile.setUserIdentity(profile.getUserIdentity());
                            celebrityProfile.setImagePath(profile.getImagePathWithOutPrefix());

                            JSONObject obj = object.optJSONObject("celebInfo");
                            celebrityProfile.setCountry(obj.optString("cntr", ""));
                            celebrityProfile.setpCount(obj.optInt("pcount"));
                            celebrityProfile.setfCount(obj.optInt("fcount"));
                            celebrityProfile.setIsFollower(obj.optBoolean("isFollower"));
                            celebrityProfile.setOlt(obj.optLong("olt", 0));
                            celebrityProfile.setChatEnabled(obj.optInt("ancht", 0));

                            // Categories are copied only when cat is a JSON array; otherwise the
                            // celebrity profile keeps no category list.
                            if (obj.optJSONArray("cat") != null) {
                                JSONArray categories = obj.getJSONArray("cat");
                                String[] strings = new String[categories.length()];
                                for (int i = 0; i < categories.length(); i++) {
                                    strings[i] = categories.getString(i);
                                }
                                celebrityProfile.setCat(strings);
                            }
                        }
                    }
                    ContactItem contactItem;
                    // Only this branch attaches the page and celebrity data. The other branch also
                    // drops users that isFriend reports as friends.
                    if (showNonFriends) {
                        if (!matchedUserIds.contains(utid)) {
                            String name = profile.getFullName();
                            String phone = profile.getPhoneNo();
                            String image = profile.getImagePath();
                            contactItem = new ContactItem(null, name, phone, image, false, profile, true);
                            // Profile type 1 uses view type 1; every other profile type uses view
                            // type 4.
                            contactItem.setViewType(profile.getProfileType() == 1 ? 1 : 4);
                            contactItem.setPagesDTO(newsPortalItem);
                            contactItem.setCelebrityProfileDTO(celebrityProfile);
                            matchedUserIds.add(utid);
                            filteredList.add(contactItem);
                        }
                    } else {
                        if (!UserHelper.getInstance(getActivity()).isFriend(utid) && !matchedUserIds.contains(utid)) {
                            String name = profile.getFullName();
                            String phone = profile.getPhoneNo();
                            String image = profile.getImagePath();
                            contactItem = new ContactItem(null, name, phone, image, false, profile, true);
                            contactItem.setViewType(profile.getProfileType() == 1 ? 1 : 4);
                            matchedUserIds.add(utid);
                            filteredList.add(contactItem);
                        }
                    }
                    // Added even when the entry was skipped as a duplicate. For example, a first
                    // page of 10 distinct ids, 3 of them already found locally, adds 7 rows but
                    // makes seenUserIds 10, so the next page is requested at offset 10.
                    seenUserIds.add(utid);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return filteredList;
    }

    /**
     * Every caller in this class reaches it through runOnUiThread.
     */
    private synchronized void updateFollowState(long utId, boolean alCrc) {
        adapter.updateFollowStatus(utId, alCrc);
    }

    /**
     * Cancels any pending server search and clears packetId. A non-empty query is filtered locally
     * at once, lowercased and trimmed, and sent to the server after 1000 ms, trimmed but not
     * lowercased. An empty query restores the starting list at once.
     */
    private void doSearch(final String query) {
        debounceHandler.removeCallbacksAndMessages(null);
        packetId = "";
        if (!TextUtils.isEmpty(query)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    searchListGenerate(query.toString().trim());
                }
            };

            debounceHandler.postDelayed(runnable, 1000);
            search(query.toString().toLowerCase().trim());
        } else {

            searchListGenerate("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Stores the options as arguments so they are available again when the view is created. The
     * role profile is stored as a Serializable, so Profile must be serializable.
     */
    public static GeneralSearchFragment getInstance(int searchType, Profile profile,
                                                    int gotoOption, int showFriendList) {
        GeneralSearchFragment generalSearchFragment = new GeneralSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ext_search_type", searchType);
        bundle.putSerializable("ext_role_profile", profile);
        bundle.putInt("ext_goto_option", gotoOption);
        bundle.putInt("ext_show_friend_list", showFriendList);
        generalSearchFragment.setArguments(bundle);
        return generalSearchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read each time the view is created. The log line calls roleProfile.getUserTableId, so
        // the arguments must include a role profile.
        if (getArguments() != null) {
            searchType = getArguments().getInt("ext_search_type", 0);
            roleProfile = (Profile) getArguments().getSerializable("ext_role_profile");
            gotoOption = getArguments().getInt("ext_goto_option", 0);
            showFriendList = getArguments().getInt("ext_show_friend_list", 1);
            ShareHelper.debugLog(logTag, "from argument searchType " + searchType + " roleId " + roleProfile.getUserTableId() + " goto " + gotoOption);

        }
        if (searchType == 1) {
            requestType = 2;
        } else {
            requestType = 1;
        }

        if (refreshHandler == null) {
            refreshHandler = new Handler();

        }
        // The inflated view is kept across view recreation, so the lists and init run only once.
        // onDestroyView detaches rootView from its parent so it can be added again here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_general_search, container, false);
            displayList = new ArrayList<>();
            matchedUserIds = new HashSet<>();
            seenUserIds = new HashSet<>();
            init();

        }
        if (searchRunnable == null) {
            searchRunnable = new SearchRunnable();
        }
        return rootView;
    }

    /**
     * Depends on searchType, roleProfile and showFriendList, which onCreateView reads before
     * calling it.
     */
    private void init() {

        sequenceTracker = new SequenceTracker();
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.searchMainLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.search_pd);
        friendListHelper = UserHelper.getInstance(getActivity()).getFriendListHelper();
        contactList = new ArrayList<>();


        if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
            if (searchType == 0 && roleProfile.isDefualtUser()) {
                contactList = friendListHelper.getFriendContactListWithOutSpecialContacts();
            }
        }


        noResultText = (TextView) rootView.findViewById(R.id.noResultTxt);
        noResultText.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contactSearchList);
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(
                R.color.rng_orange));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);

        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        ArrayList<ContactItem> closeFriends;
        if (showFriendList == 1) {
            closeFriends = contactList;
        } else {
            closeFriends = new ArrayList<>();
        }
        // The adapter starts with the friend list or an empty list. Its callback scrolls to the
        // given position after 200 ms, and only the last request within that time runs.
        adapter = new GeneralSearchAdapter(activity, closeFriends, roleProfile, gotoOption, new UiUpdateListener() {
            @Override
            public void updateUI(final int position) {
                scrollHandler.removeCallbacksAndMessages(null);

                scrollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 200);

            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Requests the next page when the rows left below the visible ones are within
                // prefetchThreshold. For example, 30 rows, 8 visible and the first visible at 18
                // give 22 <= 23, so a request is sent.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + prefetchThreshold)) {

                    // checkIfCanRequestNext with requestIntervalMillis limits how often a page is
                    // requested, since this listener fires on every scroll state change.
                    if (sequenceTracker.checkIfCanRequestNext(requestIntervalMillis)) {
                        ShareHelper.debugLog(logTag, "can call next");
                        sequenceTracker.resetSequencesWithPacketId();
                        // The new id replaces packetId, so pages still arriving for the previous
                        // request are ignored from now on.
                        packetId = RequestSender.generalSearchRequest(searchQuery, seenUserIds.size(), requestType, 0, roleProfile.getUserTableId());
                        sequenceTracker.setPacketId(packetId);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll of more than 10 px hides the keyboard, using the focused view
                // when there is one.
                if (dy > 10) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        AppUtils.hideKeyboardFromWindow(activity, view);
                    } else {
                        AppUtils.hideKeyboardFromWindow(activity);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sends the same request as paging, starting at the current seenUserIds
                // offset rather than at zero.
                sequenceTracker.resetSequencesWithPacketId();
                packetId = RequestSender.generalSearchRequest(searchQuery, seenUserIds.size(), requestType, 0, roleProfile.getUserTableId());
                sequenceTracker.setPacketId(packetId);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                // Returning false lets the RecyclerView go on handling the touch.
                return false; // allow for scrolling
            }
        });

        // Setting an OnClickListener makes these views clickable, so taps on them are consumed
        // here and do not reach views beneath.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        noResultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void showProgress() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
        }
        // Posted through runOnUiThread because showProgress can be called from outside the UI
        // thread.
        activity.runOnUiThread(progressRunnable);
    }

    @Override
    public void onDestroy() {
        // The listener is removed only here, not in onInvisible, so packets keep arriving while
        // the fragment is hidden.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        ShareHelper.debugLog(logTag, "Varity Search Destroy");
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    protected void onInvisible() {
        shown = false;
    }

    @Override
    public void onQueryCanceled() {
        ShareHelper.debugLog(logTag, "onQueryCanceled ");
        // While hidden, clearing pendingQuery means onVisible has nothing to replay.
        if (shown) {
            doSearch("");
        } else {
            pendingQuery = "";
        }
    }

    @Override
    public void onQueryChanged(String searchBox) {
        ShareHelper.debugLog(logTag, "onQueryChanged " + searchBox + " " + shown);
        if (shown) {
            doSearch(searchBox);
        } else {
            pendingQuery = searchBox;
        }
    }

    @Override
    protected void onVisible() {
        shown = true;
        // Registration happens on every onVisible call; removal happens only in onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        ShareHelper.debugLog(logTag, "onVisible searchType " + searchType + " lastQueryString " + pendingQuery);
        // A stored query is replayed once and then cleared.
        if (!TextUtils.isEmpty(pendingQuery)) {
            doSearch(pendingQuery);
            pendingQuery = "";
        }
    }

    //region search friend part
    public void refreshComplete(final long delay) {
        // Creates the handler if needed, then posts searchRunnable with type 2, which hides the
        // progress bar after the delay.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        }
        searchRunnable.addActionType(2);
        refreshHandler.postDelayed(searchRunnable, delay);
    }

    public void search(String search) {

        // Clears both id sets and displayList, then keeps contacts with getIsContent true whose
        // full name has a word starting with the query, or whose city, mobile, identity or email
        // contains it. Only the name check lowercases the query, so the other checks need the
        // lowercase query that doSearch passes.
        showNonFriends = true;

        matchedUserIds.clear();
        seenUserIds.clear();
        displayList.clear();

        ArrayList<ContactItem> filter = new ArrayList<ContactItem>();

        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getIsContent()) {
                Profile c = contactList.get(i).getProfile();
                if (matchesWordPrefix(search.toLowerCase(), c.getFullName().toLowerCase())
                        || c.getCurrentCity().toLowerCase().indexOf(search) >= 0
                        || c.getMobilePhone().toLowerCase().indexOf(search) >= 0
                        || c.getUserIdentity().toLowerCase().indexOf(search) >= 0
                        || c.getEmail().toLowerCase().indexOf(search) >= 0) {

                    ContactItem item = contactList.get(i);
                    filter.add(item);
                    matchedUserIds.add(c.getUserTableId());
                }
            }
        }

        displayList.addAll(filter);
        // The adapter shows only the local matches; server pages are added later through
        // addNewItems.
        adapter.notifyList(displayList, false);
    }

    public void searchListGenerate(String search) {
        showNonFriends = true;
        if (displayList == null) {
            displayList = new ArrayList<ContactItem>();
        }
        if (noResultText.getVisibility() == View.VISIBLE) {
            noResultText.setVisibility(View.GONE);
        }
        ShareHelper.debugLog(logTag, "searchListGenerate " + search);
        // Set before any request, so replies are checked against this exact query.
        searchQuery = search;
        if (TextUtils.isEmpty(search)) {
            FriendListProcessor friendListHelper = UserHelper.getInstance(getActivity()).getFriendListHelper();
            if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
                if (searchType == 0 && roleProfile.isDefualtUser()) {
                    contactList = friendListHelper.getFriendContactListWithOutSpecialContacts();
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            // An empty query clears displayList but leaves the id sets unchanged.
            displayList.clear();
            ArrayList<ContactItem> closeFriend;
            if (showFriendList == 1) {
                closeFriend = contactList;
            } else {
                closeFriend = new ArrayList<>();
            }
            adapter.notifyList(closeFriend, false);

        } else {
            showProgress();
            ShareHelper.debugLog(logTag, search);

            sequenceTracker.resetSequencesWithPacketId();
            // Through doSearch, search() has already emptied seenUserIds, and result packets are
            // ignored while packetId is empty, so the first request for a query is sent at offset
            // 0.
            packetId = RequestSender.generalSearchRequest(search, seenUserIds.size(), requestType, 0, roleProfile.getUserTableId());
            sequenceTracker.setPacketId(packetId);
            // The progress bar is hidden after searchDelayMillis whether or not a reply has
            // arrived.
            refreshComplete(searchDelayMillis);
        }
    }


}
