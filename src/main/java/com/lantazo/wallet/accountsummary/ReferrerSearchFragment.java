/*
 * Searches for a person to set as referrer, matching local friends at once and then asking the
 * server. Each edit filters the friend list immediately and schedules a server search after a
 * one-second pause. Server responses arrive through onReceivedMessage and are appended unless
 * already shown; scrolling near the end asks for the next page. Picking a result either hands the
 * profile to a return listener or opens an add panel. That panel's button sends the add-referral
 * request and closes the activity. The packet listener is registered in onCreate and removed in
 * onDestroy, so it outlives any one view.
 */
package com.lantazo.wallet.accountsummary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.wallet.adapter.FriendSearchAdapter;
import com.lantazo.wallet.listener.ReferrerSelectedListener;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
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

public class ReferrerSearchFragment extends Fragment implements PacketListener, ReferrerSelectedListener, View.OnClickListener {

    private static String TAG = ReferrerSearchFragment.class.getSimpleName();

    /**
     * Holds the packet id of the current request and the parts of its response received so far; it
     * also throttles load-more requests.
     */
    private SequenceTracker requestSequencer;
    /**
     * Registered in onCreate and removed in onDestroy; onReceivedMessage only hears the actions
     * listed here.
     */
    private int[] actionIds = {3, 4, 33, 34, 127, 128, 129, 244, 245, 327, 328, 329, 373, 444, 445, 1036};

    /**
     * Used only when userSearchOnly is set; if it is still null in that mode, a selection is
     * ignored.
     */
    private ReferrerSelectedListener referrerListener;

    private final Handler handler = new Handler();
    private Activity activity;

    /**
     * Ids of server results already appended. Its size is the offset for the next page, and a size
     * above zero is what allows scrolling to load more.
     */
    private Set<Long> loadedIds;
    /**
     * Ids of local friend matches from filterContacts; server results with these ids are skipped
     * so a friend is not listed twice.
     */
    private Set<Long> addedIds;
    /**
     * Every shown item keyed by user table id; contact-update actions find items through it, and
     * the empty view is shown when it is empty.
     */
    private Map<Long, ContactItem> searchResultsById;
    /**
     * The query that results must belong to; responses for any other text are dropped.
     */
    private String searchText = "";
    /**
     * Read from the arguments; initViews types it into the search box, which starts a search as
     * soon as the view opens.
     */
    private String referrerUtidSearch = "";
    /**
     * When set, a selection is returned to referrerListener instead of opening the add panel.
     */
    private boolean userSearchOnly=false;

    /**
     * Starts empty and is given to the adapter as its first list; later content arrives through
     * notifyList and addItem.
     */
    private ArrayList<ContactItem> allContacts;
    private ArrayList<ContactItem> friendContacts;

    private FriendSearchAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private EditText searchEditText;
    private View clearButton;
    private View emptyView;

    private TextView inputTypeText;

    private RelativeLayout addedReferrerLayout;
    private ProfileImageView addedReferrerImage;
    private Button addReferrerButton;
    private TextView addedReferrerUid, addedReferrerName;

    private LinearLayout referrerAddLayout, referrerSearchLayout;
    /**
     * Minimum gap between load-more requests, as checked by requestSequencer.
     */
    private long requestIntervalMs = 5000;
    /**
     * How many rows from the end of the list scrolling may reach before the next page is
     * requested.
     */
    private int loadMoreThreshold = 5;

    /**
     * Client packet id of the latest search or load-more request; responses to earlier requests
     * carry a different id and are ignored.
     */
    private String packetId = "";

    public ReferrerSearchFragment() {
        // Handler created without being kept
        new Handler();
    }

    /**
     * Needs the collections and friend list made in onCreate, which always runs before
     * onCreateView calls this.
     */
    private void initViews(View view) {

        requestSequencer = new SequenceTracker();

        referrerSearchLayout = view.findViewById(R.id.referrer_search_ll);
        referrerAddLayout = view.findViewById(R.id.referrer_add_ll);

        // The fragment always opens in search mode; onReferrerSelected switches it to the add
        // panel.
        referrerSearchLayout.setVisibility(View.VISIBLE);
        referrerAddLayout.setVisibility(View.GONE);

        addedReferrerLayout = view.findViewById(R.id.added_ref_rl);
        addedReferrerLayout.setOnClickListener(this);

        addReferrerButton = view.findViewById(R.id.btn_refer_add);
        addReferrerButton.setOnClickListener(this);

        addedReferrerName = view.findViewById(R.id.added_ref_name);
        addedReferrerUid = view.findViewById(R.id.added_ref_uid);
        addedReferrerImage = view.findViewById(R.id.added_ref_pro_img);

        searchEditText = view.findViewById(R.id.searchEt);
        clearButton = view.findViewById(R.id.crossBtn);
        emptyView = view.findViewById(R.id.empty_pending_TV);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a pending delayed search first, so it cannot refill the list after
                // clearing. Setting the text to empty below also runs the watcher's empty branch.
                handler.removeCallbacksAndMessages(null);
                emptyView.setVisibility(View.GONE);
                searchText = "";
                searchEditText.setText("");
                searchResultsById.clear();
                loadedIds.clear();
                addedIds.clear();
                adapter.notifyList(new ArrayList<ContactItem>(), true);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text searches; empty text clears both id sets and the result list
                // without sending any request.
                if (!TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchFor(editable.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);

                    addedIds.clear();
                    loadedIds.clear();
                    searchResultsById.clear();
                    adapter.notifyList(new ArrayList<ContactItem>(), true);
                }
            }
        });

        recyclerView = view.findViewById(R.id.add_contact_recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FriendSearchAdapter(activity, allContacts, new FriendSearchAdapter.ScrollListener() {
            @Override
            public void scrollList(final int position) {
                // This handler also holds the delayed search, so a scroll request cancels a search
                // still waiting out its one-second delay.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 200);
            }
        }, true);
        adapter.setReferrerSearchListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                super.onScrollStateChanged(recyclerView, newState);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // For example, with 20 items, 8 on screen and the first visible at 7, 20 - 8 = 12
                // <= 7 + 5 = 12, so the next page is requested if the throttle allows.
                if (loadedIds.size() > 0 && (totalItemCount - visibleItemCount)
                        <= (firstVisiblePosition + loadMoreThreshold)) {
                    if (requestSequencer.checkIfCanRequestNext(requestIntervalMs)) {
                        ShareHelper.debugLog(TAG, "Try to load more");
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a downward scroll of more than 10 pixels hides the keyboard.
                if (dy > 10)

                    AppUtils.hideKeyboardFromWindow(activity, searchEditText);
            }
        });

        inputTypeText = view.findViewById(R.id.inputTv);

        View inputTypeButton = view.findViewById(R.id.inputBtn);
        inputTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's text records which input type is current, and each press switches
                // both the type and the label.
                if (inputTypeText.getText().equals("")) {
                    searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTypeText.setText("123");
                } else {
                    searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputTypeText.setText("");
                }
            }
        });

        // Setting the text runs afterTextChanged, which starts the search for this id.
        if (!referrerUtidSearch.isEmpty()) {
            ShareHelper.debugLog("WALLET_CHANGE", "friendIdForAddRef:" + referrerUtidSearch);
            searchEditText.setText(referrerUtidSearch);
        }

    }

    /**
     * Only friend entries for which getIsContent is true are checked. An entry matches if a word
     * of its name starts with the query, or if its city, phone, identity or email contains the
     * query. addedIds is rebuilt from scratch. The adapter list is replaced by these local
     * matches, and server results are appended to it later.
     */
    private void filterContacts(String text) {

        // The fields below are lowercased before matching, so the query is too.
        text = text.toLowerCase();
        ArrayList<ContactItem> filteredList = new ArrayList<>();
        addedIds.clear();

        for (int i = 0; i < friendContacts.size(); i++) {
            if (friendContacts.get(i).getIsContent()) {
                Profile profile = friendContacts.get(i).getProfile();
                if (matchesNameChars(text.toLowerCase(), profile.getFullName().toLowerCase()) ||
                        profile.getCurrentCity().toLowerCase().indexOf(text) >= 0 ||
                        profile.getMobilePhone().toLowerCase().indexOf(text) >= 0 ||
                        profile.getUserIdentity().toLowerCase().indexOf(text) >= 0 ||
                        profile.getEmail().toLowerCase().indexOf(text) >= 0) {
                    filteredList.add(friendContacts.get(i));
                    addedIds.add(profile.getUserTableId());
                    searchResultsById.put(profile.getUserTableId(), friendContacts.get(i));
                }
            }

        }
        adapter.notifyList(filteredList, true);
    }

    /**
     * Splits the name at whitespace, dots and hyphens and checks each part for the prefix; for
     * example "mary-ann lee" gives "mary", "ann" and "lee", so the query "ann" matches.
     */
    private boolean matchesNameChars(String text, String name) {
        String[] keywords = name.split("\\s|\\.|-");
        boolean found = false;
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].startsWith(text)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Each call cancels the previous pending request, so the server is queried only after typing
     * pauses for one second. The local filter runs on every call.
     */
    private void searchFor(final String text) {
        searchText = text;
        searchResultsById.clear();
        if (!TextUtils.isEmpty(text)) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared just before sending, so server items from the previous query neither
                    // block the new ones nor shift the paging offset.
                    loadedIds.clear();
                    sendSearchRequest(text);
                    searchText = text;
                }
            }, 1000);

            filterContacts(text);
        }
    }

    /**
     * Resets the tracker and records the new packet id, so that only this request's responses are
     * accepted; the offset is 0 for the first page.
     */
    private void sendSearchRequest(final String text) {
        requestSequencer.resetSequencesWithPacketId();
        packetId = RequestSender.generalSearchRequest(text, 0, 1, 0, 0);
        requestSequencer.setPacketId(packetId);
    }

    private int visibleItemCount, totalItemCount, firstVisiblePosition;

    /**
     * The second argument is the query the server echoes back. An entry is kept only if that query
     * equals searchText and its id is in neither addedIds nor loadedIds. Any JSON error stops
     * parsing at that entry, and entries already added stay in the list.
     */
    private void parseSearchResults(JSONObject jsonObject, String schedulePeriod) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("searchedcontaclist");
            Profile profile = null;
            ContactItem contactItem = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                profile = new Profile();
                String idn = jObject.getString(ApiKeys.uniqueUserId);
                String fName = jObject.getString(ApiKeys.firstName);
                String countryName = jObject.getString(ApiKeys.country);
                long id = jObject.getLong("utId");
                if (jObject.has(ApiKeys.profileImage)) {
                    String image = jObject.getString(ApiKeys.profileImage);
                    // A path of zero or one character counts as no image.
                    if (image.length() > 1) {
                        profile.setImagePath(image);
                        profile.setHasImage(true);
                    } else {
                        profile.setHasImage(false);
                    }
                } else {
                    profile.setHasImage(false);
                }

                profile.setUserIdentity(idn);
                profile.setUserTableId(id);
                profile.setFirstName(fName);
                profile.setCountry(countryName);

                if (jObject.has("")) {
                    profile.setCommonFriend(jObject.getInt(""));
                }

                if (schedulePeriod.equals(searchText) && !addedIds.contains(profile.getUserTableId()) &&
                        !loadedIds.contains(profile.getUserTableId())) {
                    contactItem = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);
                    loadedIds.add(profile.getUserTableId());
                    searchResultsById.put(profile.getUserTableId(), contactItem);
                    adapter.addItem(contactItem);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Requests the next page from offset loadedIds.size(); for example, after 20 server results
     * the next request starts at 20. With no current query it does nothing.
     */
    private void loadMore() {
        if (!TextUtils.isEmpty(searchText)) {
            requestSequencer.resetSequencesWithPacketId();
            packetId = RequestSender.generalSearchRequest(searchText, loadedIds.size(), 1, 0, 0);
            requestSequencer.setPacketId(packetId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.debugLog(TAG, " onCreateView ");
        View view = inflater.inflate(R.layout.referrer_search_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Registering here rather than in onCreateView keeps packets arriving while the view is torn
     * down and rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        if (getArguments() != null) {
            referrerUtidSearch = getArguments().getString("MY_REFERRER_UTID_SEARCH", "");
            userSearchOnly = getArguments().getBoolean("USER_SEARCH_ONLY", false);
        }
        activity = getActivity();
        // Concurrent and synchronized collections, since both the UI listeners and
        // onReceivedMessage read and change them; onReceivedMessage posts its view work with
        // runOnUiThread.
        loadedIds = new ConcurrentSkipListSet<>();
        addedIds = new ConcurrentSkipListSet<>();
        searchResultsById = Collections.synchronizedMap(new LinkedHashMap<Long, ContactItem>());
        allContacts = new ArrayList<>();
        friendContacts = new ArrayList<>();
        // Replaces the empty list created just above; this list is the only source for local
        // filtering.
        friendContacts = UserHelper.getInstance(App.getContext()).getFriendListHelper().getFriendContactListWithOutSpecialContacts();
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    /**
     * Any exception, such as a missing key, is logged and the rest of that packet is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        boolean success;

        ShareHelper.debugLog(TAG, "jsonObject " + packet.getJsonObject().toString());
        JSONObject jsonObject = packet.getJsonObject();
        int action = packet.getAction();
        try {
            switch (action) {
                // Contact updates: the item is dropped on 33 and refreshed otherwise
                case 3:
                case 4:
                case 33:
                case 244:
                case 245:
                case 373:
                case 444:
                case 445:
                case 127:
                case 128:
                case 129:
                case 327:
                case 328:
                case 329:
                    success = jsonObject.getBoolean(ApiKeys.success);
                    if (success && jsonObject.has("")) {
                        long id = jsonObject.getLong("");
                        // The id is removed from the map even when no item is found for it.
                        if (action == 33) {
                            ContactItem item = searchResultsById.get(id);
                            searchResultsById.remove(id);
                            if (item != null) {
                                adapter.removeItem(item);
                            }
                        } else {
                            ContactItem item = searchResultsById.get(id);
                            if (item != null) {
                                adapter.updateItem(item);
                            }
                        }
                    }
                    break;

                case 34:
                    // Only responses to the latest request pass, so a superseded search or page
                    // adds nothing.
                    if (packet.getClientPacketID().equals(packetId)) {
                        success = jsonObject.getBoolean(ApiKeys.success);
                        if (success) {
                            String requested = jsonObject.getString(ApiKeys.schedulePeriod);
                            if (requested.equalsIgnoreCase(searchText)) {
                                // A response without a sequence field is recorded as "1/1"; once
                                // every part has arrived, the tracker is reset below.
                                requestSequencer.processSequenceWithPacketId(packet.getClientPacketID(),
                                        jsonObject.optString(ApiKeys.sequence, "1/1"));
                                parseSearchResults(jsonObject, jsonObject.getString(ApiKeys.schedulePeriod));

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The map also holds local matches, so the empty view
                                        // appears only when neither friends nor the server gave
                                        // any result.
                                        if (searchResultsById.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }

                                        if (requestSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                            requestSequencer.resetSequencesWithPacketId();
                                        }
                                    }
                                });
                            }
                        } else {
                            // On a failed search the empty view is shown only if nothing is
                            // listed, and it is never hidden here.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchResultsById.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                    break;

                // The reply to the add-referral request: shows a success text or the server's
                // message, then finishes the host activity if the fragment is still attached.
                case 1036:
                    ShareHelper.debugLog(TAG, "ServerConstants.ACTION_ADD_REFERRER " + jsonObject.optBoolean(ApiKeys.success));
                    final boolean referralAdded = jsonObject.getBoolean(ApiKeys.success);
                    final String msg = jsonObject.optString("");
                    final Activity host = getActivity();
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(referralAdded){
                                Toast.makeText(host, "Referral Added Successfully.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(host, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    if(getActivity() != null)
                        getActivity().finish();
                        break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * Tapping the selected-referrer panel clears it and returns to search. The add button sends
     * the shown id and finishes the activity without waiting for the reply. When offline, it only
     * shows a toast and stays.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.added_ref_rl:
                addedReferrerName.setText("");
                addedReferrerUid.setText("");
                referrerAddLayout.setVisibility(View.GONE);
                referrerSearchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_refer_add:
                if (NetworkUtils.isConnectedToInternet(getActivity())) {
                    ShareHelper.debugLog(TAG, "Hello "+addedReferrerUid.getText().toString());
                    WalletRequests.sendAddReferralRequest(addedReferrerUid.getText().toString());
                    getActivity().finish();
                } else {
                    AppUtils.checkNetworkToast(getActivity());
                }
        }
    }

    /**
     * Called by the adapter, which got this fragment as its listener in initViews; a null profile
     * is ignored.
     */
    @Override
    public void onReferrerSelected(Profile referrerProfile) {
        if(referrerProfile == null) return;
        if(userSearchOnly){
            if(referrerListener!=null) referrerListener.onReferrerSelected(referrerProfile);
        }else {
            referrerAddLayout.setVisibility(View.VISIBLE);
            referrerSearchLayout.setVisibility(View.GONE);

            ShareHelper.debugLog(TAG, "referrerProfile == " + referrerProfile.getUserIdentity() + " " + referrerProfile.getProfileImageCropWithProperCheck());

            addedReferrerName.setText(referrerProfile.getFirstName());
            // Shows the identity without its first two characters; the add button sends exactly
            // this text.
            addedReferrerUid.setText(referrerProfile.getUserIdentity().substring(2));

            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), addedReferrerImage, referrerProfile.getProfileImageWithProperCheck(),
                    referrerProfile.getFullName(), referrerProfile.getProfileColor(), referrerProfile.getUpdateTime());
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before a selection for userSearchOnly mode to return anything.
     */
    public void setReferrerReturnListener(ReferrerSelectedListener referrerListener){
        this.referrerListener = referrerListener;
    }
}
