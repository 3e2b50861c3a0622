/*
 * Shows friend suggestions in a RecyclerView and fills it in batches of user details fetched from
 * the server. onCreate registers for packet actions and marks a load as pending. onCreateView sets
 * up the list, sends the initial suggestion-id request and starts LoadSuggestionsTask. That task
 * copies cached suggestions from FriendsDatabaseFacade into suggestionMap in the background and
 * hands them to the adapter. Packet 31 then asks for the first batch of details, packet 32 appends
 * the returned contacts, and the removal actions drop one suggestion and ask for more when fewer
 * than 20 remain. Scrolling near the end also asks for more. suggestionMap, keyed by user table
 * id, indexes what the adapter shows, and profileMap holds the database snapshot under this
 * fragment's lock.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.adapters.FriendSearchAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestionFriendListFragment extends Fragment implements PacketListener {
    static String TAG = "NewSuggestionFriendListFragment";
    View suggestionView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FriendSearchAdapter adapter;
    private ArrayList<ContactItem> suggestions;
    private Activity activity;
    private FriendsDatabaseFacade store;
    private LinkedHashMap<Long, Profile> profileMap;

    /**
     * Time in milliseconds of the last details request sent; starting at 0 makes the first gap
     * larger than any retry delay.
     */
    private long lastRequestTime = 0;
    /**
     * Ids in the last request sent, used to tell whether a new batch holds any id not yet asked
     * for.
     */
    private LinkedHashSet<Long> lastSentIds;
    /**
     * Stays true until the first details request goes out, either from refreshSuggestionIds or
     * from the first successful packet 31.
     */
    private boolean firstLoad = true;
    Handler handler = new Handler();
    private FrameLayout progressLayout;
    private RecyclerView.OnScrollListener scrollListener;

    private Map<Long, ContactItem> suggestionMap;

    /**
     * Registered in onCreate; each of these actions has a case in onReceivedMessage.
     */
    private int[] actions = {127, 327, 33, 31, 32, 172, 373, 372};
    /**
     * With more than 10 suggestions, a new batch is requested only near the end. For 30 items, a
     * last fully visible position of 24 gives 30 > 29 and returns early, while 25 gives 30 > 30,
     * which is false, so the request is sent.
     */
    private int scrollThreshold = 5;

    /**
     * Set in onCreate and cleared by loadData, so the background load runs once per onCreate even
     * if the view is created again.
     */
    private boolean pendingLoad = false;

    /**
     * doInBackground fills suggestionMap off the UI thread. onPostExecute then runs on the UI
     * thread, passes the map's values in insertion order to adapter.notifyList and hides the
     * spinner.
     */
    private class LoadSuggestionsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ShareHelper.debugLog(TAG, " start " + System.currentTimeMillis());
            buildSuggestionList();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            ShareHelper.debugLog(TAG, " suggestionPhoneContactDTOs " + suggestionMap.size());
            ArrayList<ContactItem> suggestionsList = new ArrayList<>(suggestionMap.values());
            adapter.notifyList(suggestionsList, true);

            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }

            ShareHelper.debugLog(TAG, " End " + System.currentTimeMillis());
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Synchronized on the fragment, the same lock used by requestUserDetails and by the profileMap
     * removals in onReceivedMessage. It refreshes profileMap from the database and puts one
     * ContactItem per profile into suggestionMap, replacing any entry with the same user table id.
     * An exception is logged and the entries already put stay.
     */
    private synchronized void buildSuggestionList() {

        suggestions = new ArrayList<>();
        refreshSuggestionIds();


        try {
            if (profileMap != null) {
                for (Map.Entry<Long, Profile> entry : profileMap.entrySet()) {
                    Profile profile = entry.getValue();

                    ContactItem ringContactDTO = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true, true);
                    suggestionMap.put(profile.getUserTableId(), ringContactDTO);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }


    }

    /**
     * getSuggestionList fills both the id set and profileMap for the current user identity. If ids
     * exist but no profiles are cached, it sends the first details request itself and clears
     * firstLoad, so packet 31 does not send it again.
     */
    private void refreshSuggestionIds() {
        if (profileMap == null) {
            profileMap = new LinkedHashMap<>();
        }
        LinkedHashSet<Long> userTableIDs = new LinkedHashSet<>();
        profileMap.clear();
        store.getSuggestionList(UserHelper.getInstance(App.getContext()).getUserIdentity(), userTableIDs, profileMap);
        if (profileMap.size() == 0 && userTableIDs.size() > 0) {
            firstLoad = false;
            requestUserDetails(userTableIDs);
        }
    }

    /**
     * Runs on every onCreateView. suggestionMap is created once as a synchronized LinkedHashMap,
     * so insertion order is kept and single calls are safe between the background task and the UI
     * thread. The adapter is also reused across recreated views. The previous scroll listener is
     * removed before a new one is added.
     */
    private void setupRecyclerView() {
        if (suggestions == null) {
            suggestions = new ArrayList<>();
        }
        if (suggestionMap == null) {
            suggestionMap = Collections.synchronizedMap(new LinkedHashMap<Long, ContactItem>());
        }
        // get your recycler view and populate it.

        recyclerView = (RecyclerView) suggestionView.findViewById(R.id.my_recycler_view);
        progressLayout = (FrameLayout) suggestionView.findViewById(R.id.progress_layout);

        recyclerView.setHasFixedSize(true);
        if (adapter == null) {
            adapter = new FriendSearchAdapter(getActivity(), suggestions, new FriendSearchAdapter.ScrollListener() {
                @Override
                public void scrollList(final int position) {
                    // Clears every pending callback on this handler, so when scroll requests come
                    // within 200 ms of each other, only the latest position is scrolled to.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(position);
                        }
                    }, 200);
                }
            }, false);
        }
        layoutManager = new LinearLayoutManager(getActivity());
        // use a linear layout manager
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Sent each time the view is set up, not only on the first load.
        RequestSender.sendInitialSuggestionIDsRequest(TAG, activity);
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // A dy of 0 also passes, so a call with no vertical movement can request more.
                if (dy >= 0) {
                    // With 10 or fewer suggestions, any downward or zero scroll shows the spinner
                    // and requests a batch.
                    if (suggestionMap.size() > 10) {
                        if (totalItemCount > (lastVisibleItem + scrollThreshold))
                            return;
                    }
                    showDialog();
                    requestUserDetails(null);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void startLoadTask() {
        AsyncTask<String, Void, String> doAsyncTask = new LoadSuggestionsTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting on the serial
            // default executor used from API 11 on.
            doAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            doAsyncTask.execute();
    }

    /**
     * Parses the contactList array into profiles. utId, the unique user id and the first name are
     * required. If any element lacks one, the loop stops in the catch, and the elements added
     * before it stay. Ids already in suggestionMap are skipped, so repeated replies never add
     * duplicate rows.
     */
    private void addSuggestionsFromJson(JSONObject jsonObject) {
        try {
            ContactItem contactItem;
            ShareHelper.debugLog(TAG, "mJsonObject " + jsonObject);
            JSONArray contactArray = jsonObject.getJSONArray(ApiKeys.contactList);
            JSONObject mjsonObject;
            Profile profile;
            int len = contactArray.length();
            for (int i = 0; i < len; i++) {
                mjsonObject = contactArray.getJSONObject(i);
                profile = new Profile();
                profile.setUserTableId(mjsonObject.getLong("utId"));
                profile.setUserIdentity(mjsonObject.getString(ApiKeys.uniqueUserId));
                profile.setFirstName(mjsonObject.getString(ApiKeys.firstName));
                profile.setImagePath(mjsonObject.optString(ApiKeys.profileImage, ""));
                profile.setCountry(mjsonObject.optString(ApiKeys.country, ""));
                // pType defaults to 1 and nmf to 0 when absent; ut is set only when present.
                profile.setProfileType(mjsonObject.optInt("pType", 1));
                profile.setCommonFriend(mjsonObject.optInt("nmf", 0));

                if (mjsonObject.has("ut")) {
                    profile.setUpdateTime(mjsonObject.getLong("ut"));
                }
                contactItem = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);
                if (!suggestionMap.containsKey(profile.getUserTableId())) {
                    suggestionMap.put(profile.getUserTableId(), contactItem);
                    adapter.addItem(contactItem);
                }


            }


        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    // Requests details for up to 10 suggested ids; a repeat of the last ids is skipped within the retry delay.
    private synchronized boolean requestUserDetails(LinkedHashSet<Long> userTableIDs) {
        // If the clock went backwards, timeGap is negative and is treated like an expired delay,
        // so the request is allowed.
        long timeNow = System.currentTimeMillis();
        long timeGap = timeNow - lastRequestTime;
        if (lastSentIds == null) {
            lastSentIds = new LinkedHashSet<>();
        }
        // A null argument means the ids are read fresh from the database; passing null as the
        // profile map asks only for ids.
        if (userTableIDs == null) {
            userTableIDs = new LinkedHashSet<>();
            store.getSuggestionList(UserHelper.getInstance(App.getContext()).getUserIdentity(), userTableIDs, null);
        }
        ArrayList<Long> userTableIDsList = new ArrayList<>();
        int noOfProfileToReq = 10;
        long utID;
        boolean hasAnyNewId = false;
        Iterator<Long> utIDsList = userTableIDs.iterator();
        LinkedHashSet<Long> sentIds = new LinkedHashSet<>();
        // Takes at most the first 10 ids in store order. If any one of them was not in the last
        // request, the batch counts as new. For example, 10 ids identical to last time within
        // retryDelayMillis send nothing and hide the spinner, while one new id among them sends
        // all 10 at once.
        while (utIDsList.hasNext()) {
            utID = utIDsList.next();
            userTableIDsList.add(utID);
            sentIds.add(utID);
            if (!lastSentIds.contains(utID)) {
                hasAnyNewId = true;
            }
            if (userTableIDsList.size() == noOfProfileToReq) {
                break;
            }
        }
        ShareHelper.debugLog(TAG, "sendUserDetailsForSuggestion " + (userTableIDs == null) + " hasAnyNewId " + hasAnyNewId);
        // Returns true only when a request was actually sent; in every other outcome the spinner
        // is hidden.
        if (hasAnyNewId || (timeGap < 0 || timeGap > SettingsState.retryDelayMillis)) {
            if (userTableIDsList.size() > 0) {
                RequestSender.sendIDsforUserDetails(TAG, userTableIDsList);
                lastRequestTime = System.currentTimeMillis();
                lastSentIds = sentIds;
                return true;
            } else {
                if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    private void showDialog() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first call after onCreate shows the spinner and starts the background load; later
     * calls do nothing.
     */
    public void loadData() {
        if (pendingLoad) {
            showDialog();
            startLoadTask();
            pendingLoad = false;
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store uses the application context of the activity captured in onAttach, which the
        // fragment lifecycle runs before onCreate.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        store = new FriendsDatabaseFacade(activity.getApplicationContext());
        pendingLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls instead of being inflated
        // each time.
        if (suggestionView == null) {
            suggestionView = inflater.inflate(R.layout.new_suggestion_friend_layout, container, false);
            new ArrayList<ContactItem>();
        }

        setupRecyclerView();

        loadData();


        return suggestionView;
    }

    @Override
    public void onLocalDataReceived(int flag, Object valueObject) {
    }

    /**
     * Every UI change is posted with runOnUiThread. In cases 31, 32 and 33, a reply without a
     * success key counts as a failure. Any other missing key throws, and the exception is only
     * logged.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int packetAction = packet.getAction();


            ShareHelper.errorLog(TAG, "onReceive " + packetAction);
            ShareHelper.errorLog(TAG, "jsonObject " + jsonObject);

            switch (packetAction) {

                case 31: {
                    final boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success) : false;

                    // The first successful reply sends the first details batch, unless
                    // refreshSuggestionIds already sent it; the spinner is hidden whether or not
                    // the reply succeeded.
                    if (success) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (firstLoad) {
                                    requestUserDetails(null);
                                    firstLoad = false;
                                }

                            }
                        });

                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressLayout.getVisibility() == View.VISIBLE) {
                                progressLayout.setVisibility(View.GONE);
                            }

                        }
                    });

                    break;
                }

                case 32: {
                    final boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success) : false;

                    if (success) {
                        // The two posts run in order on the UI thread, so the spinner is hidden
                        // only after the new contacts are added.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addSuggestionsFromJson(jsonObject);
                            }
                        });
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    break;
                }

                case 33: {
                    boolean success = jsonObject.has(ApiKeys.success) ? jsonObject.getBoolean(ApiKeys.success) : false;

                    if (success) {

                        final long userTableId = jsonObject.getLong("utId");

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ContactItem ringContactDTO = suggestionMap.get(userTableId);
                                // The profileMap removal takes the fragment lock because
                                // buildSuggestionList may be iterating that map on the background
                                // thread.
                                synchronized (SuggestionFriendListFragment.this) {
                                    if (profileMap != null && profileMap.containsKey(userTableId)) {
                                        profileMap.remove(userTableId);
                                    }
                                }
                                suggestionMap.remove(userTableId);

                                if (ringContactDTO != null) {
                                    adapter.removeItem(ringContactDTO);
                                }
                                // Keeps the list topped up. For example, 20 suggestions minus the
                                // removed one leaves 19, which triggers another details request.
                                if (suggestionMap.size() < 20) {
                                    requestUserDetails(null);
                                }


                            }

                        });

                    }
                    break;
                }

                case 128:
                case 328: {
                    jsonObject.getBoolean(ApiKeys.success);
                    break;
                }
                case 127:
                case 327:
                case 172:
                case 372:
                case 373: {

                    if (jsonObject.getBoolean(ApiKeys.success)) {

                        final long userTableId = jsonObject.getLong("utId");
                        // The reply must carry the unique user id as well; without it getString
                        // throws and the row is not removed.
                        jsonObject.getString(ApiKeys.uniqueUserId);

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ContactItem ringContactDTO = suggestionMap.get(userTableId);
                                synchronized (SuggestionFriendListFragment.this) {
                                    if (profileMap != null && profileMap.containsKey(userTableId)) {
                                        profileMap.remove(userTableId);
                                    }
                                }
                                suggestionMap.remove(userTableId);

                                if (ringContactDTO != null) {
                                    adapter.removeItem(ringContactDTO);
                                }

                                ShareHelper.debugLog(TAG, "suggestionFriendMap size " + suggestionMap.size());

                                // Same top-up rule as case 33: dropping below 20 suggestions
                                // requests the next batch.
                                if (suggestionMap.size() < 20) {
                                    requestUserDetails(null);
                                }


                            }

                        });


                    }

                    break;
                }


            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
