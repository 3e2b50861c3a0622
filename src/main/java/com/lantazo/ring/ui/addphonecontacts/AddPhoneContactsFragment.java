/*
 * Shows the device's phone contacts in a searchable list, looks up their numbers with the server
 * in throttled batches, and lets the user pick numbers for an SMS invite. On first visibility,
 * once READ_CONTACTS is granted, a CursorLoader reads phone rows and LoadContactsTask merges them
 * off the main thread with lookups saved in FriendsDatabaseFacade. setupList then builds the
 * adapter and queues the first PENDING rows. sendNextBatch drains pendingQueue ten numbers at a
 * time, at most once per 5 seconds, marking them REQUESTED and tracking them in requestedNumbers
 * and sequenceTracker. onReceivedMessage fills in and saves results, and finishRequests closes out
 * unanswered numbers and sends the next batch; scroll stops and debounced searches re-queue the
 * visible PENDING rows.
 */
package com.lantazo.ring.ui.addphonecontacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPhoneContactsFragment extends VisibleHintFragment implements LoaderManager.LoaderCallbacks<Cursor>, PacketListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PhoneContactsAdapter adapter;
    private Activity activity;
    /**
     * Keyed by the raw phone number as read from the cursor, in cursor order (display name
     * ascending); null until LoadContactsTask finishes. A later row with the same number replaces
     * the earlier entry but keeps its place and sortIndex.
     */
    private LinkedHashMap<String, PhoneContact> contacts;
    /**
     * Rebuilt by each search; maps a number to its row index in the filtered list, and
     * notifyContactChanged uses it only while filtering is true.
     */
    private HashMap<String, Integer> positionByNumber;
    private Handler pollHandler;
    /**
     * FIFO of numbers waiting to be sent; created in setupList, and emptied and refilled by
     * queueVisiblePending.
     */
    private Queue<String> pendingQueue;
    /**
     * Wall-clock milliseconds of the last batch send; resetting it to 0 lets the next
     * sendNextBatch call send at once instead of waiting out the 5-second gap.
     */
    private long lastRequestTime;
    private SearchView searchView;
    /**
     * True while a non-empty search query is applied; it decides whether notifyContactChanged
     * takes the row index from positionByNumber or from sortIndex.
     */
    private boolean filtering;
    private View inviteButton;
    /**
     * Optional profile passed in the "inviteforprofile" argument; when its type is one of the page
     * types checked in the invite handler, the SMS text names that profile.
     */
    private Profile inviteProfile;
    /**
     * Holds the packet id of the batch in flight and the reply parts received for it, so results
     * are closed out only once the reply is complete.
     */
    private SequenceTracker sequenceTracker;
    /**
     * Numbers of the batch in flight that have had no match yet; entries are removed as results
     * arrive, and whatever is left counts as not found.
     */
    private HashSet<String> requestedNumbers;
    /**
     * Created lazily in doSearch; at most one debounced search is pending on it at a time.
     */
    Handler searchHandler;
    private FriendsDatabaseFacade phoneContactStore;
    // packet actions this fragment listens for
    private int[] listenedActions = new int[]{38, 127, 327, 129, 329, 128, 328};


    /**
     * Makes onVisible run the permission check and contact load only the first time the fragment
     * becomes visible.
     */
    private boolean needsPermissionCheck = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removal in onDestroy, so packets for these actions reach the fragment for
        // its whole lifetime, including while it is not visible.
        PacketQueueProcessor.getInstance().addActionReceiveListener(listenedActions, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            // The profile arrives as a Serializable argument; without arguments inviteProfile
            // stays null and the generic invite message is used.
            inviteProfile = (Profile) data.getSerializable("inviteforprofile");
        }
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_add_phone_contacts, container, false);
        recyclerView = view.findViewById(R.id.addPhoneRV);
        searchView = view.findViewById(R.id.searchET);

        // The search field's inner EditText is found by id and restyled. Any failure here, such as
        // a failed cast or missing view, is only logged so the rest of the view still builds.
        try {
            EditText et = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
            et.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ringid_text_size_large));
            et.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));

        } catch (Exception e) {
            ShareHelper.printStackTrace("AddPhoneContactsFragment", e);
        }

        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(activity.getResources().getString(R.string.search_phone_contact));
        inviteButton = view.findViewById(R.id.inviteBtn);
        // Stays disabled until the adapter reports a non-empty selection through
        // VisibilityListener in setupList.
        inviteButton.setEnabled(Boolean.FALSE);

        // The store, tracker and requested set are recreated each time the view is created.
        phoneContactStore = new FriendsDatabaseFacade(getActivity());
        sequenceTracker = new SequenceTracker();
        requestedNumbers = new HashSet<>();

        return view;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject rootObj = packet.getJsonObject();
        int action = packet.getAction();
        // Action 38 carries lookup results for a batch. The other listened actions only trigger a
        // full list redraw when they report success.
        if (action == 38) {
            if (rootObj.optBoolean(ApiKeys.success)) {

                // Records which part of a possibly multi-part reply this packet is; a reply
                // without a sequence field counts as "1/1", a single complete part.
                sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), rootObj.optString(ApiKeys.sequence, "1/1"));
                HashSet<String> notFoundContactsInThisRequest = new HashSet<>();

                // When this packet completes the reply, every outstanding number is first copied
                // into the not-found set and marked RECEIVED. Matches in the loop below then
                // remove themselves, so only numbers the server did not return are left.
                if (!sequenceTracker.isPackedIdReseted() && sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                    notFoundContactsInThisRequest.addAll(requestedNumbers);

                    requestedNumbers.clear();

                    for (String contactNo : notFoundContactsInThisRequest) {
                        PhoneContact pc = contacts.get(contactNo);
                        pc.state = PhoneContact.ContactState.RECEIVED;
                    }

                }
                try {
                    // getJSONArray throws if "mycntclst" is missing; the catch then skips both the
                    // updates and finishRequests for this packet.
                    JSONArray contactList = rootObj.getJSONArray("mycntclst");
                    // One timestamp for the whole packet; buildContactMap later compares it with
                    // the one-day refresh limit.
                    long updateTime = System.currentTimeMillis();
                    for (int i = 0; i < contactList.length(); i++) {
                        JSONObject contactObj = contactList.getJSONObject(i);
                        String conversation = contactObj.optString(ApiKeys.conversation);
                        Boolean isRingUser = contactObj.optBoolean("ringUser", false);
                        long utId = contactObj.optLong("utId");
                        String uId = contactObj.optString(ApiKeys.uniqueUserId);
                        String ringName = contactObj.optString(ApiKeys.firstName);
                        String profImage = contactObj.optString(ApiKeys.profileImage);
                        Boolean isFriend = contactObj.optBoolean("isFl");
                        // Only numbers already in the local map are updated, matched on the exact
                        // "conversation" string. The reply's "isFl" flag is copied into
                        // isSelected.
                        if (contacts.containsKey(conversation)) {
                            PhoneContact pc = contacts.get(conversation);
                            pc.state = PhoneContact.ContactState.RECEIVED;
                            pc.ringIdName = ringName;
                            pc.isRingUser = isRingUser;
                            pc.utId = utId;
                            pc.uId = uId;
                            pc.profileImageLink = profImage;
                            pc.isSelected = isFriend;
                            pc.updateTime = updateTime;
                            notFoundContactsInThisRequest.remove(conversation);
                            requestedNumbers.remove(conversation);
                            // Each match is saved under the current user's identity, so the next
                            // load can reuse it without asking the server again.
                            phoneContactStore.addPhoneContact(pc, UserHelper.getInstance(activity).getUserIdentity());
                            notifyContactChanged(pc);
                        }
                    }

                    // Checked again after the loop so that finishRequests runs once, for the
                    // packet that completes the reply, with only the numbers that got no match.
                    if (!sequenceTracker.isPackedIdReseted() && sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                        finishRequests(Boolean.TRUE, notFoundContactsInThisRequest);
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace("AddPhoneContactsFragment", ex);
                }
            } else {
                // A failure reply is acted on only when its client packet id matches the batch in
                // flight. All outstanding numbers are then finished as not found, which also
                // clears any saved lookup data for them.
                if (packet.getClientPacketID().equals(sequenceTracker.getPacketId())) {
                    HashSet<String> notFoundContactsInThisRequest = new HashSet<>();
                    notFoundContactsInThisRequest.addAll(requestedNumbers);
                    requestedNumbers.clear();
                    finishRequests(Boolean.FALSE, notFoundContactsInThisRequest);
                }
            }
        } else if (action == 127
                || action == 128
                || action == 129
                || action == 327
                || action == 328
                || action == 329) {
            try {
                // getBoolean throws when "success" is missing; that case is only logged.
                if (rootObj.getBoolean(ApiKeys.success)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                ShareHelper.printStackTrace("AddPhoneContactsFragment", e);
            }
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

    /**
     * Closes out a batch. Each given number is marked RECEIVED with its saved lookup fields
     * cleared and saved with a fresh timestamp, and only rows whose data actually changed are
     * redrawn. Then the tracker is reset and, on the main thread, the next batch is sent if
     * numbers are waiting.
     */
    private void finishRequests(boolean sc, HashSet<String> notFoundContactsInThisRequest) {
        Long updateTime = System.currentTimeMillis();
        for (String contactNo : notFoundContactsInThisRequest) {
            PhoneContact pc = contacts.get(contactNo);
            pc.state = PhoneContact.ContactState.RECEIVED;
            boolean hasClearedData = pc.resetRingIdRelatedData();
            pc.updateTime = updateTime;
            phoneContactStore.addPhoneContact(pc, UserHelper.getInstance(activity).getUserIdentity());
            if (hasClearedData) {
                notifyContactChanged(pc);
            }
        }

        // Resets the tracker before the next sendNextBatch sets a new packet id.
        sequenceTracker.resetSequencesWithPacketId();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!pendingQueue.isEmpty()) {
                    // The reply has arrived, so the 5-second throttle is lifted by zeroing
                    // lastRequestTime. scheduleSend(0) cancels any pending timer so the same batch
                    // is not also sent by the timer.
                    lastRequestTime = 0;
                    scheduleSend(lastRequestTime);
                    sendNextBatch();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(listenedActions, this);
        super.onDestroy();
    }

    /**
     * Posts a one-row refresh to the main thread. While filtering, the row index comes from
     * positionByNumber; otherwise it comes from sortIndex, the contact's position in the
     * unfiltered list.
     */
    private synchronized void notifyContactChanged(final PhoneContact pc) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (filtering && positionByNumber.containsKey(pc.phoneNumber)) {
                    if (adapter != null)
                        adapter.notifyItemChanged(positionByNumber.get(pc.phoneNumber));
                } else {
                    if (adapter != null)
                        adapter.notifyItemChanged(pc.sortIndex);
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        // Runs the permission check and contact load only on the first time the fragment becomes
        // visible; later visibility changes do nothing.
        if (needsPermissionCheck) {
            checkContactsPermission(Boolean.FALSE);
        }
        needsPermissionCheck = false;
    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Debouncing search query
     */
    private void doSearch(final String query) {
        // Each call cancels the previously posted search and posts a new one, so a search runs
        // only after 1000 ms without another call. For example, typing "a", "ab", "abc" in quick
        // succession runs search("abc") once.
        if (searchHandler == null) {
            searchHandler = new Handler();
        }

        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                search(query);
            }
        }, 1000L);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Id 1 is the only loader this fragment starts; any other id gets null.
        if (id == 1) {
            return createContactsLoader();
        }
        return null;
    }

    /**
     * this is to queue the visible items that are still PENDING
     */
    private void queueVisiblePending() {
        // Clearing the queue and cancelling the timer drops numbers queued for rows that are no
        // longer on screen. Only PENDING rows that are visible now are queued again, and REQUESTED
        // or RECEIVED rows are left alone.
        pendingQueue.clear();
        scheduleSend(0);
        View child;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            child = layoutManager.getChildAt(i);
            // Each row's tag is its adapter position, set in onBindViewHolder. It indexes the
            // adapter's current list, which may be the filtered one.
            int position = (int) child.getTag();
            PhoneContact contact = adapter.getItem(position);
            if (contact != null && contact.state == PhoneContact.ContactState.PENDING && !pendingQueue.contains(contact.phoneNumber)) {
                pendingQueue.add(contact.phoneNumber);
            }
        }
        sendNextBatch();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1) {
            // Runs on the thread pool executor so the cursor walk does not wait behind other
            // AsyncTasks queued on the default serial executor.
            new LoadContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * this is to check contacts permission
     */
    private void checkContactsPermission(boolean secondTry) {
        // On the first try a missing permission opens the system request.
        // onRequestPermissionsResult calls back with secondTry true, so a denial then shows a
        // toast instead of asking again.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            startContactsLoader();
        } else {
            if (!secondTry) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
            } else {
                Toast.makeText(getContext(), "Permission to read contacts was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results are ignored; the permission is read again directly.
        checkContactsPermission(Boolean.TRUE);
    }

    private void startContactsLoader() {
        // initLoader reuses an existing loader with id 1 instead of restarting it, and
        // onLoadFinished receives its cursor.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Reads phone rows from visible groups only, sorted by display name with locale-aware
     * collation. A contact with several numbers gives one row per number. selectionArgs is empty
     * because the selection has no placeholders.
     */
    private Loader<Cursor> createContactsLoader() {

        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String selection = ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + " = '1'";
        String[] selectionArgs = {};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        return new CursorLoader(getContext(), contactUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Builds the contact map from the loaded cursor off the main thread.
     */
    private class LoadContactsTask extends AsyncTask<Cursor, Void, Void> {

        @Override
        protected Void doInBackground(Cursor... cur) {
            // isAdded is checked before building and again before posting, so a detached fragment
            // neither builds the map nor touches views.
            if (isAdded())
                contacts = buildContactMap(cur[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (isAdded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty map leaves the list unbuilt: no adapter, queue, scroll listener
                        // or search listener is created.
                        if (contacts.size() > 0) {
                            setupList();
                        }
                    }
                });
            }
        }
    }

    /**
     * create list (adapter, recyclerview etc)
     */
    private void setupList() {
        // Creates the adapter over a copy of the contact values and the send queue, then wires
        // scrolling, search and the invite button. Also queues the first rows for lookup.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhoneContactsAdapter(activity, contacts.values(), new PhoneContactsAdapter.VisibilityListener() {
            @Override
            public void visibilityChanged(boolean visible) {
                inviteButton.setEnabled(visible);
            }
        });
        pendingQueue = new LinkedList<>();
        recyclerView.setAdapter(adapter);
        // Each time scrolling comes to rest, the rows now on screen replace the queue.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    queueVisiblePending();
                }
            }
        });

        pendingQueue.clear();
        scheduleSend(0);
        // The first ten adapter rows are queued before any scroll event, because
        // queueVisiblePending only runs once scrolling stops.
        for (int i = 0; i < 10 && i < contacts.size(); i++) {
            if (adapter.getItem(i) != null && adapter.getItem(i).state == PhoneContact.ContactState.PENDING) {
                pendingQueue.add(adapter.getItem(i).phoneNumber);
            }
        }
        sendNextBatch();
        // Both submit and every text change go through the 1000 ms debounce.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText);
                return true;
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!adapter.getSelection().isEmpty()) {
                    // Selections over 99 numbers are refused with a toast, and nothing is sent.
                    if (adapter.getSelection().size() > 99) {
                        Toast.makeText(getContext(), "Max selection count is 99", Toast.LENGTH_SHORT).show();
                    } else {
                        Iterator<String> iterator = adapter.getSelection().iterator();
                        // Selected numbers are joined with ";" as the recipient list of an smsto:
                        // URI. For example, {"111","222"} gives "111;222;" before trimming; set
                        // order is not defined.
                        String phoneNumbers = "";
                        while (iterator.hasNext()) {
                            phoneNumbers += iterator.next() + ";";
                        }

                        // page profiles get a page-specific invite message
                        String message = (inviteProfile != null &&
                                (inviteProfile.getProfileType() == 3
                                        || inviteProfile.getProfileType() == 10
                                        || inviteProfile.getProfileType() == 5
                                        || inviteProfile.getProfileType() == 40
                                        || inviteProfile.getProfileType() == 6)) ?
                                UserHelper.getInstance(getContext()).getPageHelper().isMyPage(inviteProfile.getUserTableId()) ?
                                        String.format(getResources().getString(R.string.other_invite_message_for_own_page), inviteProfile.getFullName(), Profile.getNonProfileFormatedUid(inviteProfile.getUserIdentity())) :
                                        String.format(getResources().getString(R.string.other_invite_message_for_others_page), inviteProfile.getFullName(), Profile.getNonProfileFormatedUid(inviteProfile.getUserIdentity()))
                                : ShareHelper.generateInviteMsg();

                        // Trims the trailing separator, plus a leading one left by an empty
                        // number. For example, "111;222;" becomes "111;222", and a lone ";"
                        // becomes "".
                        if (phoneNumbers.length() > 1) {
                            if (phoneNumbers.lastIndexOf("" + ";") == (phoneNumbers.length() - 1)) {
                                phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length() - 1);
                            }

                            if (("" + phoneNumbers.charAt(0)).equals(";")) {
                                phoneNumbers = phoneNumbers.substring(1);
                            }
                        } else if (phoneNumbers.length() == 1) {
                            phoneNumbers = phoneNumbers.replace(";", "");
                        }

                        Uri smsToUri = Uri.parse("smsto:" + phoneNumbers);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", message);
                        startActivity(intent);
                        // After the SMS app is launched, the selection is cleared and every row is
                        // redrawn so the checkboxes are unticked.
                        adapter.getSelection().clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * is to perform search
     */
    private void search(String query) {
        // Matches a contact when its display name contains the query ignoring case, or its raw
        // number contains the query as typed. For example, "ann" matches "Joanna", and "555"
        // matches "+1 555 0100". An empty query restores a fresh copy of the full list.
        ArrayList<PhoneContact> searchedItem = new ArrayList<>();
        positionByNumber = new HashMap<>();
        int index = 0;
        if (query.length() > 0) {
            for (PhoneContact contact : contacts.values()) {
                if (("" + contact.displayName).toLowerCase().contains(query.toLowerCase())
                        || ("" + contact.phoneNumber).contains(query)) {
                    searchedItem.add(contact);
                    positionByNumber.put(contact.phoneNumber, index);
                    index++;
                }
            }
            adapter.changeDataSet(searchedItem);
            filtering = true;
        } else {
            adapter.changeDataSet(new ArrayList<PhoneContact>(contacts.values()));
            filtering = false;
        }
        adapter.notifyDataSetChanged();
        // After the data swap, the visible PENDING rows of the new list replace the send queue.
        queueVisiblePending();
    }

    /**
     * Sends the next batch of queued numbers, at most one batch every 5 seconds
     */
    private void sendNextBatch() {
        // Sends at most one batch per 5 seconds. For example, with the last send at t=0 and a call
        // at t=3000, the elapsed 3000 ms is under 5000, so the call only schedules itself again in
        // 2000 ms.
        long currentTime = System.currentTimeMillis();
        long timeElapsed = (currentTime - lastRequestTime);
        if (timeElapsed >= 5000L && pendingQueue.size() > 0) {


            // Numbers left in requestedNumbers from the previous batch never got an answer. Those
            // not yet RECEIVED go back to PENDING at the tail of the queue, so they are retried
            // after the numbers already waiting.
            if (!requestedNumbers.isEmpty()) {
                HashSet<String> notFoundContactsInThisRequest = new HashSet<>();

                notFoundContactsInThisRequest.addAll(requestedNumbers);
                requestedNumbers.clear();

                for (String contactNumber : notFoundContactsInThisRequest) {
                    PhoneContact pc = contacts.get(contactNumber);
                    if (pc.state != PhoneContact.ContactState.RECEIVED) {
                        pc.state = PhoneContact.ContactState.PENDING;
                        pendingQueue.add(pc.phoneNumber);
                    }
                }

            }


            ArrayList<String> phoneNumbers = new ArrayList<>();
            String packetId = SettingsState.getRandromPacketId();
            ShareHelper.errorLog("AddPhoneContactsFragment", packetId);
            // Takes up to ten numbers from the head of the queue, marks each REQUESTED and adds it
            // to requestedNumbers, which the reply handling empties.
            for (int i = 0; i < 10; i++) {
                if (!pendingQueue.isEmpty()) {
                    String phoneNumber = pendingQueue.remove();
                    phoneNumbers.add(phoneNumber);
                    PhoneContact pc = contacts.get(phoneNumber);
                    pc.state = PhoneContact.ContactState.REQUESTED;
                    ShareHelper.errorLog("AddPhoneContactsFragment", pc.phoneNumber);
                    requestedNumbers.add(pc.phoneNumber);
                }
            }

            // The tracker is reset and given this batch's new packet id, so reply parts and
            // failure replies are matched to this batch only.
            sequenceTracker.resetSequencesWithPacketId();
            sequenceTracker.setPacketId(packetId);

            RequestSender.sendPhoneContactIsRingUser(phoneNumbers, packetId);
            // Full redraw so the rows show their new REQUESTED state.
            adapter.notifyDataSetChanged();
            lastRequestTime = currentTime;

            // if there is still more numbers, schedule sending
            if (!pendingQueue.isEmpty()) {
                // Numbers still waiting are sent after another 5 seconds, or sooner if the reply
                // arrives first and finishRequests sends them.
                scheduleSend(5000L);
            }
        } else {
            if (pendingQueue.size() > 0) {
                scheduleSend(5000L - timeElapsed);
            }
        }
    }

    /**
     * Cancels any scheduled send and, for a positive delay, schedules the next batch
     */
    private void scheduleSend(long delay) {
        // Uses one Handler, and removeCallbacksAndMessages(null) drops every pending send, so at
        // most one timer exists at a time. A delay of zero or less only cancels.
        if (pollHandler == null) {
            pollHandler = new Handler();
        }

        pollHandler.removeCallbacksAndMessages(null);
        if (delay > 0) {
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNextBatch();
                }
            }, delay);
        }
    }

    /**
     * This is the helper function to create contact map
     * it will combine the contacts from local database and from phone's sqlite
     */
    private LinkedHashMap<String, PhoneContact> buildContactMap(Cursor data) {
        // Saved lookups are keyed by number with dashes and spaces removed, while the returned map
        // is keyed by the raw cursor number.
        HashMap<String, PhoneContact> locallySavedContacts = phoneContactStore.getPhoneContactDetails(UserHelper.getInstance(getActivity()).getUserIdentity());
        LinkedHashMap<String, PhoneContact> map = new LinkedHashMap<>();
        if (data != null) {
            try {
                // A closed or empty cursor yields an empty map, which setupList never receives
                // because the list is built only for a non-empty map.
                if (!data.isClosed() && data.moveToFirst()) {
                    Random ran = new Random();
                    int idIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    int nameIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int sortIndex = 0;
                    long currentTime = System.currentTimeMillis();
                    do {
                        PhoneContact surContact = new PhoneContact();
                        surContact.contactId = data.getString(idIndex);
                        surContact.displayName = data.getString(nameIndex);
                        surContact.phoneNumber = data.getString(numberIndex);
                        if (surContact.phoneNumber != null) {
                            // syncCount holds a random color from Profile.PROFILE_COLORS, which
                            // the adapter uses for the contact's avatar.
                            surContact.syncCount = Profile.PROFILE_COLORS[ran.nextInt(Profile.PROFILE_COLORS.length)];

                            // A repeated number keeps the sortIndex of its first row, so the
                            // counter only advances for new numbers. For example, rows A(111),
                            // B(222), C(111) get 0, 1, 0. The map ends with C under 111, still in
                            // A's position, because LinkedHashMap keeps insertion order when a key
                            // is replaced.
                            surContact.sortIndex = map.containsKey(surContact.phoneNumber) ? map.get(surContact.phoneNumber).sortIndex : sortIndex++;

                            // For example, "555-12 34" becomes "5551234" for the lookup in saved
                            // contacts.
                            String formattedContact = surContact.phoneNumber.replaceAll("-", "").replaceAll(" ", "");
                            PhoneContact existingContact = locallySavedContacts.get(formattedContact);


                            // Rows with no saved entry keep the state PhoneContact starts with.
                            if (existingContact != null) {
                                // User fields are copied only when the saved entry has a positive
                                // utId; otherwise they stay unset and isRingUser is not set.
                                if (existingContact.utId > 0) {
                                    surContact.ringIdName = existingContact.ringIdName;
                                    surContact.utId = existingContact.utId;
                                    surContact.uId = existingContact.uId;
                                    surContact.profileImageLink = existingContact.profileImageLink;
                                    surContact.isRingUser = Boolean.TRUE;
                                }


                                // saved lookups older than one day are requested again
                                if ((currentTime - existingContact.updateTime) > 86400000L) {
                                    surContact.state = PhoneContact.ContactState.PENDING;
                                } else {
                                    surContact.state = PhoneContact.ContactState.RECEIVED;
                                }
                            }


                            map.put(surContact.phoneNumber, surContact);
                        }

                    } while (isAdded() && !data.isClosed() && data.moveToNext());
                }
            } catch (StaleDataException ex) {
                ShareHelper.printStackTrace("AddPhoneContactsFragment", ex);
            } catch (IllegalStateException ise) {
                ShareHelper.printStackTrace("AddPhoneContactsFragment", ise);
            } catch (Exception e) {
                ShareHelper.printStackTrace("AddPhoneContactsFragment", e);
            }
        }
        return map;
    }
}
