/*
 * A LinearLayout that, as a SearchQueryListener, shows friend search results drawn from two
 * sources. One is an immediate filter over the local friend contacts; the other is a friend search
 * sent to the server once the query has stayed unchanged for one second. Results are tracked by
 * user table id in three shared structures: matchedIds for local hits, pendingIds for server hits
 * already added, and resultMap for every item shown. Later packets use resultMap to find the item
 * to refresh or drop. The view listens for packets through PacketQueueProcessor only while it is
 * attached to a window.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.adapter.FriendSearchAdapter;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalSearchManager extends LinearLayout implements SearchQueryListener, PacketListener {

    private String TAG = "GlobalSearchManager";
    private final Handler handler = new Handler();
    private Activity activity;
    private TextView emptyView;
    private ArrayList<ContactItem> contacts;
    /**
     * A server hit whose id is in either set is skipped, so a contact is not listed twice for one
     * query.
     */
    private Set<Long> pendingIds, matchedIds;
    private FriendSearchAdapter resultAdapter;
    /**
     * Insertion-ordered and synchronized. Maps each displayed user id to its item so that status
     * packets can update or remove it.
     */
    private Map<Long, ContactItem> resultMap;
    /**
     * The query whose results are on screen; server responses for other keywords are ignored.
     */
    private String searchQuery;
    private int requestCounter = 0;
    private Context context;

    public GlobalSearchManager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initData();
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.global_search_manager_view, this);
    }

    private void initData() {
        pendingIds = new ConcurrentSkipListSet<>();
        matchedIds = new ConcurrentSkipListSet<>();
        resultMap = Collections.synchronizedMap(new LinkedHashMap<Long, ContactItem>());

        ArrayList<ContactItem> matchedContacts = new ArrayList<>();
        contacts = new ArrayList<>();
        // Reads the friend contact list once, at construction. The empty list assigned just above
        // is replaced at once.
        contacts = UserHelper.getInstance(App.getContext()).getFriendListHelper().getFriendContactList();
    }

    private void filterContacts(String query) {
        ArrayList<ContactItem> matchedContacts = new ArrayList<>();
        // The local hit set is rebuilt on every query; onSearchQuery clears resultMap before
        // calling this.
        matchedIds.clear();
        String lowerQuery = query.toLowerCase();

        for (int x = 0; x < contacts.size(); x++) {

            // Only items whose getIsContent is true are searched.
            if (contacts.get(x).getIsContent()) {
                Profile profile = contacts.get(x).getProfile();
                // The name must contain a word that starts with the query, while city, mobile
                // phone, user identity and email may contain the query anywhere. Example: "ann"
                // matches the name "Mary-Ann Lee" through its word "ann" and matches the city
                // "Savannah" by substring, but the name "Joanne" alone does not match.
                if (matchesWord(lowerQuery, profile.getFullName().toLowerCase()) || profile.getCurrentCity().toLowerCase().indexOf(lowerQuery) >= 0 ||
                        profile.getMobilePhone().toLowerCase().indexOf(lowerQuery) >= 0 ||
                        profile.getUserIdentity().toLowerCase().indexOf(lowerQuery) >= 0 ||
                        profile.getEmail().toLowerCase().indexOf(lowerQuery) >= 0) {
                    matchedContacts.add(contacts.get(x));
                    matchedIds.add(profile.getUserTableId());
                    resultMap.put(profile.getUserTableId(), contacts.get(x));
                }
            }
        }

        // Shows the empty view only when no local contact matched; server results handled later
        // may hide it again.
        if (matchedIds.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Replaces the adapter list with the local hits; parseSearchResults appends server hits
        // afterwards.
        resultAdapter.notifyList(matchedContacts, true);
    }

    // true if any word of the text (split on spaces, dots and dashes) starts with the query
    private boolean matchesWord(String query, String word) {
        String[] parts = word.split("\\s|\\.|-");
        boolean found = false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith(query)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void onSearchQuery(final String query) {
        searchQuery = query;
        resultMap.clear();
        if (!TextUtils.isEmpty(query)) {
            // Each change cancels the previous pending request, along with any other callback on
            // this handler. Only text that stays unchanged for 1000 ms reaches the server.
            // Example: typing "a", "an", "ann" within a second sends a single request, for "ann".
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // pendingIds is emptied as the request goes out, so server hits from an
                    // earlier query do not block this query's hits.
                    pendingIds.clear();
                    sendSearchRequest(query);
                    searchQuery = query;
                }
            }, 1000);
            // The local filter runs immediately, well before the delayed server request.
            filterContacts(query);
        }
    }

    /**
     * Packet action codes received while the view is attached. The same array is passed to both
     * add and remove, so the subscription is undone exactly.
     */
    private int[] actions = {129, 4, 128, 34, 33, 127, 244, 444, 445, 245, 3, 373, 327, 329, 328, 1036};


    private void sendSearchRequest(String searchedData) {
        RequestSender.sendFriendSearchRequest(searchedData, 0, requestCounter);
    }

    /**
     * Turns each entry of "searchedcontaclist" into a Profile and appends an item to the adapter.
     * A JSON error stops the loop, but items added before the failing entry stay.
     */
    private void parseSearchResults(JSONObject jObject, String keywords) {
        try {
            JSONArray jArray = jObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonobject = jArray.getJSONObject(i);
                Profile profile = new Profile();
                String userIdentity, name, phone;
                long user_id;
                userIdentity = jsonobject.getString(ApiKeys.uniqueUserId);
                name = jsonobject.getString(ApiKeys.firstName);
                phone = jsonobject.getString(ApiKeys.country);
                user_id = jsonobject.getLong("utId");
                if (jsonobject.has(ApiKeys.profileImage)) {
                    String profileImgUrl = jsonobject.getString(ApiKeys.profileImage);
                    // An image path counts only when it is longer than one character; otherwise
                    // the profile is marked as having no image.
                    if (profileImgUrl.length() > 1) {
                        profile.setImagePath(profileImgUrl);
                        profile.setHasImage(true);
                    } else {
                        profile.setHasImage(false);
                    }
                } else profile.setHasImage(false);

                profile.setUserIdentity(userIdentity);
                profile.setUserTableId(user_id);
                profile.setFirstName(name);
                profile.setCountry(phone);
                if (jsonobject.has("nmf")) {
                    profile.setCommonFriend(jsonobject.getInt("nmf"));
                }
                boolean isContent = true;
                // Adds an entry only when the keywords equal searchQuery exactly and the id is
                // neither a local match nor already added from the server. Each added id goes into
                // pendingIds, so a repeat later in the same response is skipped.
                if (keywords.equals(searchQuery) &&
                        !matchedIds.contains(profile.getUserTableId()) && !pendingIds.contains(profile.getUserTableId())) {
                    ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, isContent);
                    pendingIds.add(profile.getUserTableId());
                    resultMap.put(profile.getUserTableId(), item);
                    resultAdapter.addItem(item);
                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Matched by the removal in onDetachedFromWindow, so packets reach this view only while it
        // is on screen.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onQueryCanceled() {
        // Cancels any pending server request and resets all result state, leaving an empty list
        // with the empty view hidden.
        handler.removeCallbacksAndMessages(null);
        emptyView.setVisibility(View.GONE);
        searchQuery = "";
        resultMap.clear();
        pendingIds.clear();
        matchedIds.clear();
        resultAdapter.notifyList(new ArrayList<ContactItem>(), true);

    }

    @Override
    public void onQueryChanged(String query) {
        ShareHelper.debugLog(TAG, "onQueryChanged == " + query);
        // Non-empty text starts a search. Empty text clears the tracked ids and the displayed list
        // but leaves the empty view as it was.
        if (!TextUtils.isEmpty(query)) {
            onSearchQuery(query);
        } else {
            matchedIds.clear();
            pendingIds.clear();
            resultMap.clear();
            resultAdapter.notifyList(new ArrayList<ContactItem>(), true);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog(TAG, "jsonObject " + packet.getJsonObject().toString());
        JSONObject jsonObject = packet.getJsonObject();
        try {
            switch (packet.getAction()) {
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
                    // action 33 drops the contact from the results, the others refresh it
                    if (jsonObject.getBoolean(ApiKeys.success) && jsonObject.has("utId")) {
                        long userId = jsonObject.getLong("utId");
                        if (packet.getAction() == 33) {
                            ContactItem item = resultMap.get(userId);
                            resultMap.remove(userId);
                            if (item != null) {
                                resultAdapter.removeItem(item);
                            }
                        } else {
                            ContactItem item = resultMap.get(userId);
                            if (item != null) {
                                // The item passed to the adapter is the same object stored in
                                // resultMap, so the adapter can find it in its list.
                                resultAdapter.updateItem(item);
                            }
                        }
                    }

                    break;
                case 1036: {
                    try {
                        ShareHelper.debugLog(TAG, "ServerConstants.ACTION_ADD_REFERRER " + jsonObject.optBoolean(ApiKeys.success));
                        // Shows a fixed text on success; otherwise it shows the packet's "mg"
                        // message, which optString turns into an empty string when the key is
                        // missing.
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            Toast.makeText(context, "Referral Added Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            String mg = jsonObject.optString("mg");
                            Toast.makeText(context, mg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(TAG, e);
                    }
                }
                break;
                case 34:
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            // The response carries its query under ApiKeys.schedulePeriod. It is
                            // compared to searchQuery ignoring case, so a response for earlier
                            // text is dropped.
                            String keywords = jsonObject.getString(ApiKeys.schedulePeriod);
                            if (keywords.equalsIgnoreCase(searchQuery)) {
                                parseSearchResults(jsonObject, jsonObject.getString(ApiKeys.schedulePeriod));
                                // Sets empty-view visibility on the UI thread from resultMap's
                                // size, which counts local and server hits together.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultMap.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                        } else {
                            // On a failed search the empty view is shown only if nothing at all is
                            // listed, and it is never hidden here.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resultMap.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(TAG, e);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }
}
