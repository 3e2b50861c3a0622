/*
 * Shows a scrolling list of pages of one profile type and one subscription type, loaded from the
 * server a batch at a time and filtered by keyword and country. Requests go out through
 * RequestSender with the current list size as the offset, and replies come back to
 * onReceivedMessage through PacketQueueProcessor, which this fragment listens to only while
 * visible. The profiles map, keyed by user table id, is shared by the parsers, the reply handlers
 * and the update methods: it drops duplicates, gives the next offset and lets a reply find the row
 * to update or remove. isLoading, the timeout timer and the SequenceTracker together gate the
 * scroll listener, so scrolling asks for more only after the previous request has finished or
 * timed out. When the subscription type equals PagesListSearchActivity.initialFilter the fragment
 * runs in search mode: requestPageList sends nothing, and scrolling calls requestSearch instead.
 */
package com.lantazo.ring.pages;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.widgets.SpaceItemDecoration;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesListFragment extends VisibleHintFragment implements PacketListener, View.OnClickListener {

    /**
     * Argument keys for the bundle that newInstance builds; onCreate reads the profile type and
     * subscription type back and uses -1 for any key that is absent.
     */
    public static String PAGE_TYPE_ARG = "page_type";
    public static String SUBSCRIPTION_TYPE_ARG = "subscriptionType";
    public static String PROFILE_TYPE_ARG = "pageProfileType";

    private String logTag = "PagesListFragment";
    /**
     * Holds the client packet id of the latest list request. Action 299 replies are matched
     * against it, and the scroll listener waits until its sequences have been reset.
     */
    private SequenceTracker packetSequencer;

    private String searchKeyword = "";
    /**
     * Set when a reply or updateUI refers to a page that is not in the list; the next onVisible
     * then clears the list and reloads it from the start.
     */
    private boolean needsRefresh = false;
    /**
     * Starts true, so scrolling requests nothing before the first load. It is cleared by the
     * timer's onFinish, by a tick with no connection, or by stopTimer.
     */
    private boolean isLoading = true;

    private int subscriptionType;
    private int profileType;

    /**
     * Loaded pages keyed by user table id, in arrival order. The map's size is the offset sent
     * with the next request (20 loaded pages ask for results from 20 on), and its keys keep a page
     * from being listed twice.
     */
    private LinkedHashMap<Long, Profile> profiles;
    private UserRoleDto userRole = new UserRoleDto();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PageListAdapter adapter;
    private CountDownTimer timeoutTimer;
    private TextView countryText;
    private TextView noPagesView;
    /**
     * Country chosen in the filter dialog. The name "All" means no country filter, and setupViews
     * sets that as the starting value.
     */
    private CountryInfo countryFilter;
    /**
     * Short code sent with list requests; an empty code means every country.
     */
    private String countryShortCode = "";

    /**
     * Debounces searchPage, which removes this handler's pending runnable on every call.
     */
    private final Handler searchHandler = new Handler();

    /**
     * The page type is stored under PROFILE_TYPE_ARG and becomes profileType in onCreate.
     */
    public static PagesListFragment newInstance(int pageType, int subscriptionType) {
        PagesListFragment fragment = new PagesListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SUBSCRIPTION_TYPE_ARG, subscriptionType);
        bundle.putInt(PROFILE_TYPE_ARG, pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The action codes that onReceivedMessage handles. The same array registers the listener in
     * onVisible and removes it in onInvisible.
     */
    private int[] actionCodes = {299, 296, 34, 204};

    @Override
    public void onLocalDataReceived(int action, Object model) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, because onVisible, the parsers and the reply
        // handlers all read it.
        profiles = new LinkedHashMap<>();
        if (getArguments() != null) {
            profileType = getArguments().getInt(PROFILE_TYPE_ARG, -1);
            subscriptionType = getArguments().getInt(SUBSCRIPTION_TYPE_ARG, -1);
            // The role id loaded here is sent with every short-details request.
            userRole = UserRoleLoader.loadRoleIdFromBundle(userRole, getArguments());
        }
    }

    /**
     * Calls onFinish directly so that isLoading clears at once, then cancels the timer so it does
     * not fire again later. Any exception thrown here is swallowed.
     */
    private void stopTimer() {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
            }
            this.isLoading = false;
        } catch (Exception e) {

        }
    }

    /**
     * Gives the page-type word for the dialog's keyword hint. A profile type that matches none of
     * the three constants gives an empty string. Needs an attached activity for its resources.
     */
    private String getPageTypeTitle() {
        Resources res = getActivity().getResources();

        String title = "";
        if (profileType == PageInfo.PAGE_TYPE_15) {
            title = res.getString(R.string.ring_newsportal);
        }
        if (profileType == PageInfo.PAGE_TYPE_20) {
            title = res.getString(R.string.saved_media);
        }
        if (profileType == PageInfo.NEWS_PORTAL_TYPE) {
            title = res.getString(R.string.ring_pages);
        }
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_list_fragment, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    private void setupViews(View view) {
        packetSequencer = new SequenceTracker();
        // Limits how long isLoading can stay set after a request: 15 s in total, with a connection
        // check every 5 s. Going offline clears the flag at the next tick; otherwise onFinish
        // clears it when the 15 s are up.
        timeoutTimer = new CountDownTimer(15000, 5000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    isLoading = false;
                }
            }

            @Override
            public void onFinish() {
                isLoading = false;
            }
        };

        recyclerView = view.findViewById(R.id.page_list_recycler_view);
        noPagesView = view.findViewById(R.id.no_page_TV);

        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PageListAdapter(getActivity(), this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity()));

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The starting filter, "All" with an empty short code, matches the default of
        // countryShortCode.
        countryFilter = new CountryInfo();
        countryFilter.setCountryName("All");
        countryFilter.setCountryShortCode("");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event can load the next batch, but only while online, not loading
                // and with no list reply sequence still open. With 20 pages listed, a scroll sends
                // a request for offset 20.
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    if (!isLoading && packetSequencer.isPackedIdReseted()) {
                        // In search mode scrolling continues the keyword search; otherwise it
                        // continues the filtered page list.
                        if (subscriptionType == PagesListSearchActivity.initialFilter) {
                            requestSearch(searchKeyword);
                        } else {
                            requestPageList(searchKeyword, countryShortCode);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads "npList" from a list reply into new Profile objects and adds each one not yet listed
     * to both profiles and items. pId and utId are applied only when positive. An exception stops
     * the loop and is logged, and pages parsed before it stay in both collections.
     */
    private void parsePageList(JSONObject jsonObject, ArrayList<Profile> items) {

        try {
            JSONArray dataArray = jsonObject.getJSONArray("npList");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jObject = dataArray.getJSONObject(i);
                Profile profile = new Profile();
                profile.setProfileType(profileType);
                if (jObject.has("pId") && jObject.getLong("pId") > 0) {
                    profile.setUserTableId(jObject.getLong("pId"));
                }
                if (jObject.has("utId") && jObject.getLong("utId") > 0) {
                    profile.setPageOwnerUtId(jObject.getLong("utId"));
                }
                profile.setFirstName(jObject.optString(ApiKeys.FIRST_NAME));
                profile.setFollowerCount(jObject.optLong("subCount"));
                profile.setImagePath(jObject.optString(ApiKeys.PROFILE_IMAGE));
                profile.setSlogan(jObject.optString("nPslgn"));
                profile.setFollowerFlag(jObject.optBoolean("subsc"));
                profile.setCategoryName(jObject.optString("nPCatName"));
                profile.setCountry(jObject.optString("cntr"));
                profile.setLoadCatForFollowUnfollow(jObject.optBoolean("ldCatFlUfl"));

                // In MODE_SINGLE the reply is also filtered here. The country name must be "All"
                // or equal, ignoring case, to the page's country, and the keyword must be empty or
                // contained in the first name, both sides trimmed and lower-cased. For example,
                // the keyword " news " keeps "Daily News" and drops "Sports Daily".
                if (subscriptionType == HomeFeed.MODE_SINGLE) {
                    if (!profiles.containsKey(profile.getUserTableId()) && (countryFilter.getCountryName().equalsIgnoreCase("All") || countryFilter.getCountryName().equalsIgnoreCase(profile
                            .getCountry())) && (searchKeyword.equalsIgnoreCase("") || profile.getFirstName().trim().toLowerCase().contains(searchKeyword.trim().toLowerCase()))) {
                        profiles.put(profile.getUserTableId(), profile);
                        items.add(profile);
                    }
                } else {
                    // Other modes take every page that is not already listed.
                    if (!profiles.containsKey(profile.getUserTableId())) {
                        profiles.put(profile.getUserTableId(), profile);
                        items.add(profile);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    /**
     * Reads "searchedcontaclist". Page fields come from the nested "npDTO" only for profile types
     * 15, 7 and 35 or those BasicProfile.isServiceTypePage accepts, and type 10 reads its fields
     * from the top level and "celebInfo". As in parsePageList, an exception ends the loop and
     * entries parsed before it are kept.
     */
    private void parseSearchResults(JSONObject jsonObject, ArrayList<Profile> items) {
        try {
            JSONArray dataArray = jsonObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jObject = dataArray.getJSONObject(i);
                Profile profile = new Profile();
                profile.setProfileType(profileType);
                // The top-level image is applied first; an image inside npDTO replaces it.
                if (jObject.has(ApiKeys.PROFILE_IMAGE)) {
                    profile.setImagePath(jObject.getString(ApiKeys.PROFILE_IMAGE));
                }

                if (BasicProfile.isServiceTypePage(profileType) || profileType == 15 || profileType == 7 || profileType == 35) {
                    if (jObject.has("npDTO")) {
                        JSONObject npDto = jObject.getJSONObject("npDTO");
                        if (npDto.has("pId") && npDto.getLong("pId") > 0) {
                            profile.setUserTableId(npDto.getLong("pId"));
                        }

                        if (npDto.has("utId") && npDto.getLong("utId") > 0) {
                            profile.setPageOwnerUtId(npDto.getLong("utId"));
                        }

                        profile.setFirstName(npDto.optString(ApiKeys.FIRST_NAME));
                        profile.setFollowerCount(npDto.optInt("subCount"));
                        if (npDto.has(ApiKeys.PROFILE_IMAGE)) {
                            profile.setImagePath(npDto.optString(ApiKeys.PROFILE_IMAGE));
                        }
                        profile.setSlogan(npDto.optString("nPslgn"));
                        profile.setFollowerFlag(npDto.optBoolean("subsc"));
                        profile.setCategoryName(npDto.optString("nPCatName"));
                        profile.setLoadCatForFollowUnfollow(npDto.optBoolean("ldCatFlUfl"));
                    }
                }

                if (profileType == 10) {
                    if (jObject.has("celebInfo")) {
                        profile.setFirstName(jObject.optString(ApiKeys.FIRST_NAME));
                        profile.setUserTableId(jObject.optLong("utId"));
                        profile.setUserIdentity(jObject.optString(ApiKeys.USER_IDENTITY));
                        profile.setImagePath(jObject.optString(ApiKeys.PROFILE_IMAGE));
                        // This top-level country is overwritten a few lines below by celebInfo's
                        // "cntr", which defaults to an empty string.
                        profile.setCountry(jObject.optString(ApiKeys.COUNTRY));


                        JSONObject celebInfo = jObject.optJSONObject("celebInfo");
                        profile.setCountry(celebInfo.optString("cntr", ""));
                        profile.setTotalPostCount(celebInfo.optInt("pcount"));
                        profile.setFollowingCount(celebInfo.optInt("fcount"));
                        profile.setFollowerFlag(celebInfo.optBoolean("isFollower"));
                        profile.setOnlineTime(celebInfo.optLong("olt", 0));
                        profile.setChatEnabled(celebInfo.optInt("ancht", 0));

                        // The category list is set only when "cat" is a JSON array.
                        if (celebInfo.optJSONArray("cat") != null) {
                            JSONArray catArray = celebInfo.getJSONArray("cat");
                            String[] cat = new String[catArray.length()];
                            for (int index = 0; index < catArray.length(); index++) {
                                cat[index] = catArray.getString(index);
                            }
                            profile.setCategoryList(cat);
                        }
                    }
                }
                // Only entries that received a positive user table id and are not already listed
                // are added, so entries of other profile types that carry no id are dropped.
                if (profile.getUserTableId() > 0 && !profiles.containsKey(profile.getUserTableId())) {
                    profiles.put(profile.getUserTableId(), profile);
                    items.add(profile);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "" + e.toString());
        }
    }

    /**
     * Does nothing in search mode. The country "All" is sent as an empty code, and the local
     * countryShortCode leaves the field unchanged. The packet id returned by the request is stored
     * so that only replies to this request are accepted under action 299.
     */
    private void requestPageList(String keyword, String country) {
        if (subscriptionType != PagesListSearchActivity.initialFilter) {
            String countryShortCode = country;
            if (country.equalsIgnoreCase("All")) {
                countryShortCode = "";
            }
            packetSequencer.setPacketId(RequestSender.sendPageListRequest(logTag, subscriptionType, keyword, profiles.size(), profileType, countryShortCode, false));
            isLoading = true;
            timeoutTimer.start();
        }
    }

    /**
     * No packet id is kept for a search, so action 34 replies are matched by keyword and page type
     * instead. The offset is the current list size.
     */
    private void requestSearch(String keyword) {
        RequestSender.newsPortalSearchRequest(keyword, profiles.size(), profileType);
        isLoading = true;
        timeoutTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Listening starts here, so replies that arrive while the fragment is hidden are not handled
     * by it. The list is reloaded when it is empty or flagged by needsRefresh, but in search mode
     * that reload sends nothing.
     */
    @Override
    protected void onVisible() {
        ShareHelper.errorLog(logTag, " onVisible " + needsRefresh);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if ((profiles != null && profiles.size() == 0) || needsRefresh) {
            needsRefresh = false;
            profiles.clear();
            adapter.clearData();
            requestPageList(searchKeyword, countryShortCode);
        }
    }

    @Override
    protected void onInvisible() {

        ShareHelper.errorLog(logTag, " onInvisible ");
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * Dispatches on the packet's action code. Work that touches views, the adapter or the profiles
     * map is posted with runOnUiThread. An exception while reading the packet, such as a missing
     * "success" key or a null activity, is logged and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet pack) {
        try {
            JSONObject jObj = pack.getJsonObject();
            int action = pack.getAction();

            ShareHelper.errorLog(logTag, " onReceivedMessage action: " + action + "  jsonObject.toString(): " + jObj.toString());
            // Search results are accepted only for the current keyword, ignoring case, and for
            // this page type. Results for a keyword that searchPage has since replaced therefore
            // fall through unused.
            if (action == 34) {
                boolean success = jObj.getBoolean(ApiKeys.SUCCESS);
                if (success) {
                    String keyword = jObj.getString(ApiKeys.SEARCH_PARAM);
                    int pageType = jObj.optInt("pType");
                    if (keyword.equalsIgnoreCase(searchKeyword) && pageType == this.profileType) {
                        ArrayList<Profile> fetchProfiles = new ArrayList<>();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseSearchResults(jObj, fetchProfiles);
                                stopTimer();
                                if (noPagesView.getVisibility() == View.VISIBLE) {
                                    noPagesView.setVisibility(View.GONE);
                                }
                                if (fetchProfiles.size() > 0 && adapter != null) {
                                    adapter.addItems(fetchProfiles);
                                }
                            }
                        });
                    }
                } else {
                    // A failed search shows the empty-list text only when nothing is listed.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (profiles.size() == 0) {
                                noPagesView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } else if (action == 296) {
                // A subscription change for a page of this type. The reply's "utId" is looked up
                // as a key of profiles.
                boolean success = jObj.getBoolean(ApiKeys.SUCCESS);
                int pageType = jObj.getInt("pType");
                int pageSubscriptionType = jObj.optInt("subscType");

                if (success && pageType == this.profileType) {
                    if (jObj.has("utId")) {
                        final long pageTableId = jObj.getLong("utId");
                        ShareHelper.debugLog(logTag, "UnFollow success " + profiles.containsKey(pageTableId) + " pageSubscriptionType " + subscriptionType);
                        if (profiles != null && profiles.containsKey(pageTableId)) {
                            final Profile profile = profiles.get(pageTableId);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In search mode the row is kept and fresh short details are
                                    // requested for the page instead.
                                    if (subscriptionType == PagesListSearchActivity.initialFilter) {
                                        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                            RequestSender.newsPortalShortDetailsRequest(profile.getUserTableId(), profile.getProfileType(), userRole.getRoleId());
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtils.checkNetworkToast(getActivity());
                                                }
                                            });
                                        }
                                    } else {
                                        // Otherwise a positive subscType removes the page from
                                        // this list and shows the empty-list text once the list is
                                        // empty.
                                        if (pageSubscriptionType > 0) {
                                            profiles.remove(pageTableId);
                                            if (adapter != null) {
                                                adapter.removeItem(profile);
                                            }

                                            if (profiles.size() == 0) {
                                                noPagesView.setVisibility(View.VISIBLE);
                                            }
                                        } else if (pageSubscriptionType == PageInfo.NONE_TYPE) {
                                            if (adapter != null) {
                                                if (subscriptionType == PageInfo.SUBC_NOT_SUBSCRIBED) {
                                                    profiles.remove(pageTableId);
                                                    adapter.removeItem(profile);
                                                } else {
                                                    adapter.updateItem(profile);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        } else {
                            // The page is not listed here, so the list reloads at the next
                            // onVisible.
                            needsRefresh = true;
                        }
                    }
                }
            } else if (action == 299 && packetSequencer.getPacketId().equalsIgnoreCase(pack.getClientPacketID())) {
                // only responses to this fragment's own list request are handled
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer is stopped for every reply to this fragment's own request,
                        // whether it succeeded or not.
                        stopTimer();
                    }
                });
                boolean success = jObj.getBoolean(ApiKeys.SUCCESS);
                int pageType = jObj.optInt("pType");
                // This local shadows the field, so the check below compares the reply's subscType
                // with this.subscriptionType.
                int subscriptionType = jObj.optInt("subscType");

                ShareHelper.errorLog(logTag, " onReceivedMessage  pageSubscriptionType " + toString() + "  " + this.subscriptionType);
                if (success && this.profileType == pageType && subscriptionType == this.subscriptionType) {

                    // A reply with no sequence is treated as "1/1", a single part. Once the
                    // tracker reports every part for the packet id, it is reset, and that reset
                    // lets the scroll listener ask for the next batch.
                    String sequence = jObj.optString(ApiKeys.SEQUENCE, "1/1");
                    ShareHelper.debugLog(logTag, "SEQ " + sequence);
                    packetSequencer.processSequenceWithPacketId(pack.getClientPacketID(), sequence);
                    if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                        packetSequencer.resetSequencesWithPacketId();
                    }

                    final ArrayList<Profile> fetchProfiles = new ArrayList<>();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parsePageList(jObj, fetchProfiles);
                            if (noPagesView.getVisibility() == View.VISIBLE) {
                                noPagesView.setVisibility(View.GONE);
                            }
                            if (fetchProfiles.size() > 0 && adapter != null) {
                                adapter.addItems(fetchProfiles);
                            }
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed or mismatched reply also resets the tracker, so a later
                            // scroll can send the request again.
                            packetSequencer.resetSequencesWithPacketId();
                            if (profiles.size() == 0) {
                                noPagesView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } else if (action == 204) {
                // Page details: only a page already listed is updated. Its shared Profile object
                // is changed before the UI post, then its row is redrawn. "ldCatFlUfl" is read
                // from the outer details object, not from npDTO.
                boolean success = jObj.getBoolean(ApiKeys.SUCCESS);
                long pageTableId = jObj.optLong("utId");
                if (success) {
                    JSONObject dtoJObject = jObj.getJSONObject(ApiKeys.DETAILS);
                    if (dtoJObject.has("npDTO")) {
                        JSONObject npDto = dtoJObject.getJSONObject("npDTO");
                        if (profiles != null && profiles.containsKey(pageTableId)) {
                            final Profile profile = profiles.get(pageTableId);
                            if (profile != null) {
                                profile.setFirstName(npDto.optString(ApiKeys.FIRST_NAME));
                                profile.setImagePath(npDto.optString(ApiKeys.PROFILE_IMAGE));
                                profile.setCoverImagePath(npDto.optString(ApiKeys.COVER_IMAGE));
                                profile.setFollowerCount(npDto.optInt("subCount"));
                                profile.setFollowerFlag(npDto.optBoolean("subsc"));
                                profile.setSlogan(npDto.optString("nPslgn"));
                                profile.setLoadCatForFollowUnfollow(dtoJObject.optBoolean("ldCatFlUfl"));
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.updateItem(profile);
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "ERROR" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears isLoading and cancels any pending timeout once the fragment leaves its activity.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Typing is debounced by 800 ms, and each call cancels the pending search. The list is cleared
     * at once together with searchKeyword. An empty keyword sends no request. A keyword equal to
     * the current one is ignored.
     */
    public void searchPage(final String keyword) {
        if (keyword.equals(searchKeyword)) {
            return;
        }
        if (adapter != null && profiles != null) {
            profiles.clear();
            adapter.clearData();
        }
        // With the keyword reset, the delayed check below treats any non-empty keyword as new, and
        // action 34 replies for the old keyword no longer match.
        searchKeyword = "";

        if (noPagesView.getVisibility() == View.VISIBLE) {
            noPagesView.setVisibility(View.GONE);
        }

        searchHandler.removeCallbacksAndMessages(null);
        // For example, typing "n", "ne" and then "news" less than 800 ms apart sends a single
        // request, for "news". Clearing the box empties the list.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(keyword) && !keyword.equals(searchKeyword)) {
                    searchKeyword = keyword;
                    requestSearch(keyword);
                }
            }
        }, 800);
    }

    /**
     * Opens a full-width filter dialog at the bottom of the screen, with the keyword row shown and
     * the distance and category rows hidden. Nothing is applied to the list until Done is pressed.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(R.layout.filter_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        RelativeLayout searchRL = dialog.findViewById(R.id.search_RL);
        ((RelativeLayout) dialog.findViewById(R.id.search_RL)).setVisibility(View.VISIBLE);
        View searchLineSeperrator = dialog.findViewById(R.id.line_separator_keyword);
        searchLineSeperrator.setVisibility(View.VISIBLE);
        View categoryLineSeperrator = dialog.findViewById(R.id.line_separator_category);
        RelativeLayout distOptBtn = dialog.findViewById(R.id.dist_opt_btn);
        distOptBtn.setVisibility(View.GONE);
        categoryLineSeperrator.setVisibility(View.GONE);

        countryText = dialog.findViewById(R.id.country_name_TV);
        RelativeLayout countryOptBtn = dialog.findViewById(R.id.loc_opt_btn);
        TextView categoryTxt = dialog.findViewById(R.id.category_type_TV);

        TextView doneBtn = dialog.findViewById(R.id.done);
        final EditText keywordTxt = dialog.findViewById(R.id.edt_txt_keyword_name);
        // The hint is filled in with getPageTypeTitle, which is empty for other profile types.
        keywordTxt.setHint(String.format(getString(R.string.pages_search_hint), getPageTypeTitle()));

        // countryText belongs to this dialog, so updateCountryLabel works only after showDialog
        // has assigned it.
        updateCountryLabel();
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Done takes the typed keyword and the chosen country ("All" gives an empty code),
                // clears the list and requests it again from offset 0. In search mode that request
                // sends nothing.
                searchKeyword = keywordTxt.getText().toString();

                if (countryFilter != null && !countryFilter.getCountryName().equalsIgnoreCase("All")) {
                    countryShortCode = countryFilter.getCountryShortCode();
                } else {
                    countryShortCode = "";
                }
                if (TextUtils.isEmpty(searchKeyword)) {
                    searchKeyword = "";
                }
                profiles.clear();
                adapter.clearData();
                requestPageList(searchKeyword, countryShortCode);
                dialog.dismiss();
            }
        });

        countryOptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A picked country only replaces countryFilter and the label and hides the
                // keyboard. The list reloads only when Done is pressed.
                CountryPicker.chooseCountry(logTag, getActivity(), false, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String countrycode, String countryName, String flagImageURL, String countryShortCode) {
                        AppUtils.hideKeyboardFromWindow(getActivity(), keywordTxt);

                        countryFilter = new CountryInfo();
                        countryFilter.setCountryShortCode(countryShortCode);
                        countryFilter.setCountryCode(countrycode);
                        countryFilter.setCountryFlagImage(flagImageURL);
                        countryFilter.setCountryName(countryName);
                        updateCountryLabel();
                    }
                });
            }
        });
    }

    /**
     * Leaves the label unchanged while countryFilter is null.
     */
    private void updateCountryLabel() {
        if (countryFilter != null) {
            countryText.setText(countryFilter.getCountryName());
        }
    }

    /**
     * Sends a short-details request, with the role id from the arguments, only for a page already
     * in the list.
     */
    public void updateSearchListUI(Profile chatProfileInfo) {
        if (profiles != null && profiles.containsKey(chatProfileInfo.getUserTableId())) {
            RequestSender.newsPortalShortDetailsRequest(chatProfileInfo.getUserTableId(), chatProfileInfo.getProfileType(), userRole.getRoleId());
        }
    }

    /**
     * Applies a follow change made elsewhere. While the fragment is not resumed and visible and
     * the flag equals this list's subscriptionType, the first block handles the change and
     * returns. Any other call uses the second block. For example, a hidden MODE_UPDATE list that
     * gets (MODE_UPDATE, a listed id) redraws that row, while the same call on a visible list
     * changes nothing.
     */
    public void updateUI(int followingNoneFlag, long utId) {
        if (!isResumedAndVisible() && followingNoneFlag == subscriptionType) {
            if (profiles != null) {
                if (!profiles.containsKey(utId)) {
                    needsRefresh = true;
                    return;
                }
                final Profile profile = profiles.get(utId);
                if (adapter != null) {
                    // In the hidden path, MODE_MULTI and MODE_SINGLE remove the page, MODE_UPDATE
                    // redraws it, and any other flag does nothing.
                    if (followingNoneFlag != HomeFeed.MODE_MULTI && followingNoneFlag != HomeFeed.MODE_SINGLE) {
                        if (followingNoneFlag == HomeFeed.MODE_UPDATE) {
                            adapter.updateItem(profile);
                        }
                        return;
                    }
                    profiles.remove(utId);
                    adapter.removeItem(profile);
                }
                return;
            }
        }

        // Here only MODE_MULTI and MODE_SINGLE remove a listed page. An unlisted page sets
        // needsRefresh instead.
        if (profiles != null) {
            if (profiles.containsKey(utId)) {
                final Profile profile = profiles.get(utId);
                if (adapter != null && (followingNoneFlag == HomeFeed.MODE_MULTI || followingNoneFlag == HomeFeed.MODE_SINGLE)) {
                    profiles.remove(utId);
                    adapter.removeItem(profile);
                }
            } else {
                needsRefresh = true;
            }
        }
    }
}
