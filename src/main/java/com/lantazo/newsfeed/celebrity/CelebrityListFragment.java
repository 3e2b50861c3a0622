/*
 * Shows one tab's list of celebrity profiles, loaded page by page from the server through packet
 * requests and replies, with country and category filters. The tab type stored in the fragment
 * arguments picks which list is requested. onVisible subscribes to the packet queue and starts a
 * fresh load when the list is empty or short; onInvisible unsubscribes. Replies to action 286 are
 * parsed on the packet thread into pendingCelebrities and celebrityMap, then handed to the adapter
 * on the UI thread once the sequence tracker reports every part of the reply, while replies to
 * 1063 remove or update a single entry. Filter choices live in the static SettingsState, which
 * both showDialog and applyInitialFilter read.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.widgets.SpaceItemDecoration;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for the packet codes in actionCodes and serves as the callback for the category picker
 * opened from showDialog.
 */
public class CelebrityListFragment extends VisibleHintFragment implements PacketListener,
        CelebrityCategorySelectionFragment.OnCategorySelectedListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CelebrityFollowingAdapter adapter;
    private TextView emptyText;
    private TextView categoryText;

    private Activity activity;
    /**
     * Holds every profile loaded for the current filter, keyed by user table id in arrival order.
     * It is used to drop duplicates and to find entries for follow updates. It is created in
     * onCreateView, and code touching it locks on pendingCelebrities.
     */
    private LinkedHashMap<Long, CelebrityProfile> celebrityMap;
    public static String fragmentTypeKey = "fragment_type";
    private int fragmentType;
    /**
     * Paging cursor sent with each request. A fresh load resets it to 0, and each matching reply
     * replaces it with its "state" value, or 0 when that key is absent.
     */
    private long nextOffset;
    private Bundle arguments;
    /**
     * Given the packet id of the latest list request; reply parts are reported to it with that id
     * and their sequence string.
     */
    private SequenceTracker sequenceHelper = new SequenceTracker();
    String logTag = "RingCelebrityListFragment";
    /**
     * Profiles from the current reply not yet given to the adapter; the same object is also the
     * lock guarding celebrityMap across the packet and UI threads.
     */
    final ArrayList<CelebrityProfile> pendingCelebrities = new ArrayList<>();
    /**
     * The "rc" value of the last matching reply; while it is 18, scrolling requests no more pages
     * unless needsRefresh is set.
     */
    private int reasonCode = 0;
    private CelebrityCategory selectedCategory;
    CountryInfo selectedCountry;
    int countryCode = 880;
    String countryName = "";
    private int categoryId = 0;
    /**
     * Set through makeUpdateUI. It lets onVisible reload a list of 1 to 9 entries and lets
     * scrolling keep paging past rc 18, and it is cleared when onVisible reloads.
     */
    private boolean needsRefresh = false;

    /**
     * Registered and unregistered as one set in onVisible and onInvisible; onReceivedMessage acts
     * on 286 and 1063.
     */
    private int[] actionCodes = {
            285,
            286,
            1063
    };

    /**
     * onCreateView reads the tab type back from these arguments, so instances should be created
     * here rather than with the bare constructor.
     */
    public static CelebrityListFragment getFragment(int typeInt) {

        CelebrityListFragment fragment = new CelebrityListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(fragmentTypeKey, typeInt);
        fragment.setArguments(arguments);

        return fragment;
    }


    /**
     * Must run after fragmentType is read, because the adapter receives it. The endless scroll
     * listener asks for the next page whenever the list nears its end.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.celebrityRecycleView);
        emptyText = (TextView) view.findViewById(R.id.no_celeb_TV);

        adapter = new CelebrityFollowingAdapter(CelebrityListFragment.this, fragmentType, true);
        layoutManager = new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                ShareHelper.errorLog(TAG, ":286 mReasonCode " + reasonCode + needsRefresh);
                // A reply carrying rc 18 stops paging from scroll, and makeUpdateUI(true)
                // overrides that stop.
                if ((reasonCode != 18) || needsRefresh) {
                    loadCelebrities(false);
                }
            }
        });
    }

    /**
     * Each key is copied only if present. Any JSON error is logged and the partly filled profile
     * is still returned, so callers always get a non-null object.
     */
    private CelebrityProfile parseCelebrity(JSONObject obj) {
        CelebrityProfile celebrity = new CelebrityProfile("");
        try {
            if (obj.has(ApiKeys.firstName)) {
                celebrity.setFirstName(obj.getString(ApiKeys.firstName));
            }
            if (obj.has("utId")) {
                celebrity.setUserTableId(obj.getLong("utId"));
            }
            if (obj.has(ApiKeys.uniqueUserId)) {
                celebrity.setUserIdentity(obj.getString(ApiKeys.uniqueUserId));
            }
            if (obj.has(ApiKeys.profileImage)) {
                celebrity.setImagePath(obj.getString(ApiKeys.profileImage));
            }
            if (obj.has("celebInfo")) {
                JSONObject celebInfoObject = obj.getJSONObject("celebInfo");
                if (celebInfoObject.has("mmsg")) {
                    celebrity.setMoodMSG(celebInfoObject.getString("mmsg"));
                }
                if (celebInfoObject.has("pcount")) {
                    celebrity.setpCount(celebInfoObject.getInt("pcount"));
                }
                if (celebInfoObject.has("fcount")) {
                    celebrity.setfCount(celebInfoObject.getInt("fcount"));
                }
                if (celebInfoObject.has("isFollower")) {
                    celebrity.setIsFollower(celebInfoObject.getBoolean("isFollower"));
                }
                if (celebInfoObject.has("cntr")) {
                    celebrity.setCountry(celebInfoObject.getString("cntr"));
                }
                // olt falls back to 0 when the key is absent.
                celebrity.setOlt(celebInfoObject.optLong("olt", 0));
                // get throws when "cat" is missing, which ends parsing here; fields already set
                // above, including olt, are kept.
                if (celebInfoObject.get("cat") != null) {
                    JSONArray jsonArray = celebInfoObject.getJSONArray("cat");
                    String[] celebCategories = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        celebCategories[i] = jsonArray.getString(i);
                    }
                    celebrity.setCat(celebCategories);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
        return celebrity;
    }

    /**
     * Maps a name of "All" in any case to an empty string. With "+" as the delimiter the tokenizer
     * returns the digits after the plus sign, so a code string "+12" gives the token "12" and
     * countryCode 12.
     */
    final void applyCountryFilter(String countryCodeStr, String countryNameStr) {
        countryName = countryNameStr.equalsIgnoreCase("All") ? "" : countryNameStr;
        StringTokenizer tokenizer = new StringTokenizer(countryCodeStr);
        // An empty string has no token and non-digits fail parseInt; both errors are swallowed,
        // leaving countryCode at its previous value.
        try {
            String code = tokenizer.nextToken("+");
            if (!TextUtils.isEmpty(code)) {
                countryCode = Integer.parseInt(code);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears category, offset and country code before a fresh load. Only the suggestion tab then
     * copies the saved category id and country from SettingsState, so the other tabs request with
     * 0 for both.
     */
    private void applyInitialFilter() {
        categoryId = 0;
        nextOffset = 0;
        countryCode = 0;

        if (getmFragmentType() == RingCelebrityMainActivity.suggestionTabIndex) {
            if (SettingsState.currentCelebrity != null) {
                categoryId = (int) SettingsState.currentCelebrity.getCategoryId();
            }

            if (SettingsState.celebrityState != null) {
                applyCountryFilter(SettingsState.celebrityState.getCountryCode(),
                        SettingsState.celebrityState.getCountryName());
            }
        }
    }

    /**
     * Requests a page of 10 entries. With clearMap true it first drops the offset, the map and the
     * adapter rows, so the request starts from offset 0. The returned packet id goes to the
     * sequence tracker so reply parts can be matched to this request.
     */
    private void loadCelebrities(boolean clearMap) {
        if (clearMap) {
            nextOffset = 0;
            synchronized (pendingCelebrities) {
                if (!celebrityMap.isEmpty()) {
                    celebrityMap.clear();
                }
            }
            adapter.clearData();
        }

        int startLimitp = 0;
        if (adapter != null) {
            // The start limit sent is the same offset narrowed to int.
            startLimitp = (int) nextOffset;
        }

        // Drops profiles collected for an earlier request whose parts never all arrived, so they
        // are not flushed with this request's reply.
        synchronized (pendingCelebrities) {
            pendingCelebrities.clear();
        }
        String packetID = RequestSender.forCelebrityList(logTag, getmFragmentType(),
                countryCode, categoryId, nextOffset, 10,
                0, countryName, startLimitp);
        ShareHelper.errorLog(logTag, "startLimit :286 " + startLimitp);
        sequenceHelper.setPacketId(packetID);
    }

    /**
     * categoryText is bound only inside showDialog, so the label updates only after the dialog has
     * been opened.
     */
    private void updateCategoryText() {
        if (selectedCategory != null) {
            categoryText.setText(selectedCategory.getCategoryName());
        }
    }

    public int getmFragmentType() {
        return fragmentType;
    }

    /**
     * Only stores the flag; its effect shows on the next onVisible or scroll load.
     */
    public void makeUpdateUI(boolean needToUpdate) {
        needsRefresh = needToUpdate;
    }

    @Override
    public void onCategorySelected(CelebrityCategory item) {
        selectedCategory = item;
        updateCategoryText();
    }

    @Override
    public void onLocalDataReceived(int ActionID, Object localData) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle savedInstanceState) {

        // A new map is made with each view, so a recreated view starts empty and onVisible loads
        // again.
        View view = layoutInflater.inflate(R.layout.celebrity_list_fragment, viewGroup, false);

        activity = getActivity();
        arguments = this.getArguments();
        if (arguments.containsKey(fragmentTypeKey)) {
            fragmentType = arguments.getInt(fragmentTypeKey);
            ShareHelper.errorLog(logTag, "mFragmentType: " + fragmentType);
        }
        celebrityMap = new LinkedHashMap<>();
        bindViews(view);
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInvisible() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    /**
     * Runs on the packet delivery thread, so UI changes are posted with runOnUiThread. Any
     * exception, including a malformed reply, is logged and the packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 286: {
                    boolean sucs = jsonObject.getBoolean(ApiKeys.success);
                    if (sucs) {
                        // A reply with no sequence counts as a single complete part.
                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                        sequenceHelper.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        ShareHelper.errorLog(logTag, "Sequence Available :286 " + sequence
                                + " clientID " + packet.getClientPacketID());
                        int cltype = 0;
                        if (jsonObject.has("clt")) {
                            cltype = jsonObject.getInt("clt");
                        }
                        ShareHelper.errorLog(logTag, "JsonObject response: cltype " + cltype + " FragmentType " + getmFragmentType());
                        // Replies for other tab types share action 286 and are ignored here. When
                        // clt is absent it counts as type 0.
                        if (cltype == getmFragmentType()) {
                            JSONArray _jsonArray = jsonObject.getJSONArray("celList");
                            nextOffset = jsonObject.optInt(ApiKeys.state);
                            reasonCode = jsonObject.optInt("rc");
                            for (int i = 0; i < _jsonArray.length(); i++) {
                                CelebrityProfile celeb = parseCelebrity((JSONObject) _jsonArray.get(i));
                                ShareHelper.errorLog(logTag, " isMyPage: " + UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(celeb.getUserTableId()));
                                // Entries for the user's own pages are skipped, and ids already in
                                // celebrityMap are not added again, so a repeated page adds
                                // nothing.
                                if (!UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(celeb.getUserTableId())) {
                                    synchronized (pendingCelebrities) {
                                        if (!celebrityMap.containsKey(celeb.getUserTableId())) {
                                            pendingCelebrities.add(celeb);
                                            celebrityMap.put(celeb.getUserTableId(), celeb);
                                        }
                                    }
                                }
                            }
                            // Posted for every matching part, so the empty text hides as soon as
                            // any part arrives, while rows are added only after the final part.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (emptyText.getVisibility() == View.VISIBLE) {
                                        emptyText.setVisibility(View.GONE);
                                    }
                                    // add the collected items only once every sequence of the response has arrived
                                    if (sequenceHelper.checkIfAllSequenceAvailableWithPackedId()) {
                                        ShareHelper.errorLog(logTag, "Sequence Available :286 " + pendingCelebrities.size());
                                        sequenceHelper.resetSequencesWithPacketId();
                                        synchronized (pendingCelebrities) {
                                            adapter.addItems(pendingCelebrities);
                                            pendingCelebrities.clear();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed reply shows the empty message only when nothing is listed; when
                        // rows are present the failure leaves the screen unchanged.
                        if (celebrityMap != null && celebrityMap.size() == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fragmentType == RingCelebrityMainActivity.suggestionTabIndex) {
                                        emptyText.setText("Did not find any celebrity for your chosen filter.");
                                    }
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    break;
                }
                // A follow-state change for one user. The suggestion and following tabs drop that
                // user from the list, and other tabs keep the row and update its follower flag.
                case 1063: {
                    boolean sucs = jsonObject.getBoolean(ApiKeys.success);
                    final long userTableId = jsonObject.getLong("utId");
                    final boolean follow = jsonObject.optBoolean("follow");
                    ShareHelper.errorLog(logTag, "Sucs value: " + sucs);
                    if (sucs) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (pendingCelebrities) {
                                if (celebrityMap != null && celebrityMap.containsKey(userTableId)) {
                                    CelebrityProfile celeb = celebrityMap.get(userTableId);
                                    if (getmFragmentType() == RingCelebrityMainActivity.suggestionTabIndex
                                            || getmFragmentType() == RingCelebrityMainActivity.followingTabIndex) {
                                        adapter.removeItem(celeb);
                                        celebrityMap.remove(userTableId);
                                        if (celebrityMap.size() == 0) {
                                            emptyText.setVisibility(View.VISIBLE);
                                            if (fragmentType == RingCelebrityMainActivity.suggestionTabIndex) {
                                                emptyText.setText("Did not find any celebrity for your chosen filter.");
                                            }
                                        }
                                    } else {
                                        celeb.setIsFollower(follow);
                                        adapter.updateItem(celeb);
                                        celebrityMap.put(celeb.getUserTableId(), celeb);
                                    }
                                    // With fewer than 10 rows left the shared reloadPending flag
                                    // is raised; onVisible clears it when it reloads.
                                    if (celebrityMap.size() < 10) {
                                        RingCelebrityMainActivity.reloadPending = true;
                                    }
                                }
                                }
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    /**
     * Replies reach this fragment only between this registration and the removal in onInvisible.
     */
    @Override
    protected void onVisible() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // load when the list is empty, or reload a short list once a refresh was requested
        if (celebrityMap != null && (celebrityMap.size() == 0
                || (celebrityMap.size() > 0 && celebrityMap.size() < 10 && needsRefresh))) {

            // Both reload flags are cleared before loading, so the same refresh is not repeated on
            // the next visibility change.
            RingCelebrityMainActivity.reloadPending = false;
            needsRefresh = false; //reset
            applyInitialFilter();
            loadCelebrities(true);
        }
    }

    //dialog to filter by country and category
    public void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filter_dialog);

        // The window's own attributes are edited for full width and the slide style, then applied
        // back to the window.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        TextView country_Name_TV = (TextView) dialog.findViewById(R.id.country_name_TV);
        categoryText = (TextView) dialog.findViewById(R.id.category_type_TV);

        //Filter by location
        RelativeLayout locationFilterRL = (RelativeLayout) dialog.findViewById(R.id.loc_opt_btn);
        RelativeLayout distanceFilterRL = (RelativeLayout) dialog.findViewById(R.id.dist_opt_btn);

        // The category defaults to the saved one. Failing that, it is the first entry of the saved
        // list, which also becomes the saved choice.
        if (SettingsState.currentCelebrity != null) {
            selectedCategory = SettingsState.currentCelebrity;
        } else if (SettingsState.celebrityList != null && SettingsState.celebrityList.size() > 0) {
            SettingsState.currentCelebrity = SettingsState.celebrityList.get(0);
            selectedCategory = SettingsState.celebrityList.get(0);
        }

        TextView done = (TextView) dialog.findViewById(R.id.done);
        updateCategoryText();

        if (SettingsState.celebrityState != null) {
            selectedCountry = SettingsState.celebrityState;
            country_Name_TV.setText(SettingsState.celebrityState.getCountryName());
        }

        // Done writes the chosen country and category to SettingsState only when they differ from
        // the saved ones, and sets categoryId when the category changes. It then always reloads
        // from offset 0, using the current countryCode and countryName fields.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (selectedCountry != null &&
                        (SettingsState.celebrityState == null
                                || !selectedCountry.getCountryName().equalsIgnoreCase(SettingsState.celebrityState.getCountryName()))) {
                    SettingsState.celebrityState = selectedCountry;
                }
                if (selectedCategory != null &&
                        (SettingsState.currentCelebrity == null
                                || selectedCategory.getCategoryId() != SettingsState.currentCelebrity.getCategoryId())) {
                    SettingsState.currentCelebrity = selectedCategory;
                    categoryId = (int) selectedCategory.getCategoryId();
                }
                //once the filter is applied always clear map
                loadCelebrities(true);
            }
        });

        // The country picker receives this fragment and the label to update.
        locationFilterRL.setOnClickListener(new CountryPickerClickListener(this, country_Name_TV));

        distanceFilterRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category picker is shown as a dialog fragment and reports back through
                // onCategorySelected, which refreshes the category label.
                FragmentManager myFragmentManager = getActivity().getSupportFragmentManager();
                CelebrityCategorySelectionFragment dialogFragment =
                        new CelebrityCategorySelectionFragment(CelebrityListFragment.this);
                dialogFragment.show(myFragmentManager, "Category");
            }
        });
    }
}
