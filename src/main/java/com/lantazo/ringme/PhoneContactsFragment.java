/*
 * Shows the device's phone contacts in a sticky list with a side bar and multi-select for
 * inviting, and matches them against server users. When the view is created it first shows
 * contacts cached in SettingsState.pendingItems. It then starts a background ReadContactsTask that
 * reads the contacts provider into that same static cache, rebuilds the list and, for work type 2,
 * sends the numbers to the server in batches. Replies with action 71 arrive through the
 * PacketListener callback, are parsed into RingInfo objects and applied on the UI thread to the
 * contacts keyed by mobile number. Selection state and several views live in static fields shared
 * with the adapter and the invite screen.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import com.lantazo.photolab.CustomViews.StictyListWithSideBar;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.InviteFromPhoneContactsActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem.NameComparator;
import com.lantazo.ringme.ContactItem.RingInfo;
import com.lantazo.ringme.ContactListAdapter.ContactListener;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneContactsFragment extends Fragment implements PacketListener {
    /**
     * no of selected items for multiselect
     */
    public static int selectedCount = 0;
    /**
     * selectAll
     */
    public static boolean allSelected = false;
    /**
     * contacts array
     */
    public static ArrayList<ContactItem> contacts;
    /**
     * search results array
     */
    public static ArrayList<ContactItem> searchResults;
    /**
     * listview adapter
     */
    public static ContactListAdapter contactAdapter;
    /**
     * multi select container relative layout
     */
    public static RelativeLayout multiSelectContainer;
    /**
     * select all text view
     */
    public static TextView selectAllText;
    /**
     * item count text view
     */
    public static TextView itemCountText;
    /**
     * array of action code for observable patten handle
     */
    private int[] actionCodes = {71};
    /**
     * activity instance
     */
    Activity activity;
    /**
     * root view variable;
     */
    private RelativeLayout rootLayout;
    /**
     * stick list position array
     */
    private ArrayList<Integer> headerPositions;
    /**
     * header texts
     */
    private ArrayList<String> headerTexts;
    /**
     * Maps each contact's mobile number, as read from the device, to its ContactItem. A later item
     * with the same number replaces an earlier one, so the map can hold fewer entries than
     * contacts.
     */
    private HashMap<String, ContactItem> contactsByMobile;
    /**
     * listview
     */
    private ListView listView;
    /**
     * stick list variable
     */
    private StictyListWithSideBar stickyList;
    /**
     * progress bar
     */
    private ProgressBar progressBar;
    /**
     * Tapping this only hides the multi-select bar; it leaves the selection and the counter as
     * they are.
     */
    private TextView crossImage;
    /**
     * read contact task
     */
    ReadContactsTask syncTask;
    /**
     * Header lists given to the sticky list while searching; they are created empty and nothing
     * here fills them.
     */
    private ArrayList<Integer> searchHeaderPositions;
    private ArrayList<String> searchHeaderTexts;

    /**
     * Cancels the reader only while it is running. readContacts also polls isCancelled between
     * contacts and returns null, closing its cursor first.
     */
    private void cancelSyncTask() {
        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
            ShareHelper.debugLog("PhoneContactsFragment", "finishAsyncTask");
            syncTask.cancel(true);
        }
    }

    /**
     * Rebuilds the displayed list by wrapping each cached contact in a new ContactItem, indexing
     * it by number and sorting with NameComparator. The header lists are reset to empty, and with
     * no cache the list simply stays empty.
     */
    private void buildContactList() {
        contacts = new ArrayList<>();
        headerPositions = new ArrayList<>();
        headerTexts = new ArrayList<>();
        contactsByMobile = new HashMap<>();
        if (SettingsState.pendingItems != null) {
            for (ContactItem item : SettingsState.pendingItems) {
                ContactItem tempItem = new ContactItem(item);
                contacts.add(tempItem);
                contactsByMobile.put(tempItem.getMobileNo(), tempItem);
            }
        } else {
            ShareHelper.debugLog("PhoneContactsFragment", "Settings_Constants.phoneContactList IS empty");
        }
        Collections.sort(contacts, new NameComparator());
    }

    /**
     * Sends the cached numbers to the server in batches, with dashes removed and comma-separated,
     * and only for items flagged as content that have a non-empty number.
     */
    private void sendSyncRequests() {
        if (SettingsState.pendingItems != null && SettingsState.pendingItems.size() > 0) {
            int count = 0;
            String numbers = "";
            int listSize = SettingsState.pendingItems.size();
            for (int index = 0; index < listSize; index++) {
                ++count;
                ContactItem item = SettingsState.pendingItems.get(index);
                if (item.getIsContent() && item.getMobileNo() != null && item.getMobileNo().length() > 0) {
                    numbers += item.getMobileNo().replaceAll("-", "") + (index == listSize - 1 ? "" : ",");
                }
                // count tracks list entries visited, not numbers added, so entries without a
                // number still use a slot. Example: 120 entries send requests after indices 49, 99
                // and 119, the last flushing whatever remains.
                if (count == 50 || index >= listSize - 1) {
                    RequestSender.sendSyncRequestToServer(numbers);
                    numbers = "";
                    count = 0;
                }
            }
            ShareHelper.debugLog("PhoneContactsFragment", numbers);
        }
    }

    /**
     * Pushes the current contacts and header lists into the adapter and sticky list, hiding the
     * list when there are no contacts. It uses the static contactAdapter, so it must run after
     * onCreateView has created it.
     */
    private void refreshContactViews() {
        contactAdapter.setContactListAdapterData(contacts);
        stickyList.setHeaderPositionAndTextArrayList(headerPositions, headerTexts);
        if (contacts.size() == 0) {
            stickyList.setVisibility(View.GONE);
        } else {
            stickyList.setVisibility(View.VISIBLE);
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Allows one reader at a time; a second request while one is running only shows a toast.
     */
    private void startSync(int workType) {
        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
            AppUtils.toast(getActivity().getApplicationContext(), R.string.phoneContactsSyncOngoing);
        } else {
            syncTask = new ReadContactsTask();
            // Work type 2 makes onPostExecute send sync requests after the read; the task's own
            // default is 1.
            syncTask.setWorkType(workType);
            // From API 11, executeOnExecutor runs the task on the thread pool instead of the
            // default serial executor, so it is not queued behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= 11) {
                syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                syncTask.execute();
            }
        }
    }
    /*******
     * applying friend information to contactList
     * server will send information about the users as JSONArray
     * inside that you can get a user's name, userId, mobileno
     ****/
    private synchronized void applyRingInfo(ArrayList<RingInfo> ringInfoList) {
        // Compares every server entry with every device number. A contact matches when the
        // server's mobile string contains the device number with dashes removed. Example: server
        // "+441234567" contains device "1234-567" once its dashes are removed. A contact matched
        // by several entries keeps the last one applied.
        Set<String> deviceContacts = contactsByMobile.keySet();
        ArrayList<String> deviceContactsList = new ArrayList<>();
        // Copies the keys into a list so the loop works on the numbers present when matching
        // starts.
        deviceContactsList.addAll(deviceContacts);
        if (ringInfoList != null && ringInfoList.size() > 0) {
            int listSize = ringInfoList.size();
            for (int index = 0; index < listSize; index++) {
                RingInfo item = ringInfoList.get(index);
                item.getMobile().length();
                for (String contactKey : deviceContactsList) {
                    // Empty numbers on either side are skipped because an empty device key would
                    // be contained in every server number.
                    if (contactKey.length() > 0 && item.getMobile().length() > 0) {
                        ShareHelper.debugLog("PhoneContactsFragment", "Found " + item.getMobile().length());
                        if (item.getMobile().contains(contactKey.replaceAll("-", ""))) {
                            ContactItem contact = contactsByMobile.get(contactKey);
                            contact.setRingInfo(item);
                        }
                    }
                }
                // The adapter is refreshed once, after the final server entry, rather than after
                // each match.
                if (index == listSize - 1 ) {
                    if (contactAdapter != null) {
                        contactAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Plays the slide-back animation when an activity launched from here returns.
        activity.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity, which readContacts uses from the background thread for its
        // content resolver and onReceivedMessage uses to post work to the UI thread.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.add_friends_phone_contacts, container, false);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.pb);
        multiSelectContainer = (RelativeLayout) rootLayout.findViewById(R.id.multi_select_container);
        // The multi-select bar starts hidden and appears when the adapter reports the first
        // selection.
        multiSelectContainer.setVisibility(View.GONE);
        crossImage = (TextView) rootLayout.findViewById(R.id.cross_image);
        selectAllText = (TextView) rootLayout.findViewById(R.id.select_all_text);
        itemCountText = (TextView) rootLayout.findViewById(R.id.txt_view_select_item_count);
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiSelectContainer.setVisibility(View.GONE);
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts as a toggle: when everything is selected, a tap clears every item's
                    // invite flag, empties the shared number string and resets the counter to
                    // zero.
                    if (allSelected) {
                        ArrayList<ContactItem> adapterList = PhoneContactsFragment.contactAdapter.getContactListAdapterData();
                        // Labels and the adapter are updated only inside the loop's last pass, so
                        // an empty adapter list leaves them unchanged.
                        if (adapterList.size() > 0) {
                            selectedCount = 0;
                            InviteFromPhoneContactsActivity.selectedNumbers = "";
                            for (int i = 0; i < adapterList.size(); i++) {
                                adapterList.get(i).setIsSelectedForInvite(false);
                                if (i == adapterList.size() - 1) {
                                    selectAllText.setText("Select All");
                                    if (selectedCount == 0) {
                                        itemCountText.setText("Select items");
                                    } else {
                                        itemCountText.setText(selectedCount + " item selected");
                                    }
                                    allSelected = false;
                                    contactAdapter.setContactListAdapterData(adapterList);
                                    contactAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    } else {
                        ArrayList<ContactItem> adapterList = contactAdapter.getContactListAdapterData();
                        if (adapterList.size() > 0) {
                            selectedCount = 0;
                            InviteFromPhoneContactsActivity.selectedNumbers = "";
                            for (int i = 0; i < adapterList.size(); i++) {
                                // Only indices 0 to 99 are selected and the rest are explicitly
                                // deselected, so the count never passes 100. Example: 130 contacts
                                // give 100 selected and the label "100 item selected".
                                if (i <= 99) {
                                    selectedCount++;
                                    adapterList.get(i).setIsSelectedForInvite(true);
                                    // Builds selectedNumbers as each number followed by the
                                    // separator. Example: after item A the string is A plus the
                                    // separator, and item B then appends B plus the separator.
                                    if (InviteFromPhoneContactsActivity.selectedNumbers.equalsIgnoreCase("")) {
                                        InviteFromPhoneContactsActivity.selectedNumbers = adapterList.get(i).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                                    } else {
                                        // If the string does not already end in the separator, a
                                        // ';' is inserted first so two numbers never run together.
                                        if (InviteFromPhoneContactsActivity.selectedNumbers.lastIndexOf("" + InviteFromPhoneContactsActivity.numberSeparator) == InviteFromPhoneContactsActivity.selectedNumbers.length() - 1) {
                                            InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + adapterList.get(i).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                                        } else {
                                            InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + ";";
                                            InviteFromPhoneContactsActivity.selectedNumbers = InviteFromPhoneContactsActivity.selectedNumbers + adapterList.get(i).getMobileNo() + InviteFromPhoneContactsActivity.numberSeparator;
                                        }
                                    }
                                } else {
                                    adapterList.get(i).setIsSelectedForInvite(false);
                                }

                                // allSelected becomes true once the last item is reached, even
                                // when some items past the first 100 stayed unselected, so the
                                // next tap takes the deselect branch.
                                if (i == adapterList.size() - 1) {
                                    allSelected = true;
                                    selectAllText.setText("Deselect");
                                    if (selectedCount == 0) {
                                        itemCountText.setText("Select items");
                                    } else {
                                        itemCountText.setText(selectedCount + " item selected");
                                    }
                                    contactAdapter.setContactListAdapterData(adapterList);
                                    contactAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Registers for action 71 before any sync request can be sent, so replies are not missed;
        // onDestroy removes the same registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Resets the static lists because static fields outlive earlier instances of this screen.
        searchResults = new ArrayList<>();
        contacts = new ArrayList<>();
        headerPositions = new ArrayList<>();
        headerTexts = new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        searchHeaderPositions = new ArrayList<>();
        searchHeaderTexts = new ArrayList<>();
        contactsByMobile = new HashMap<String, ContactItem>();
        new HashMap<String, ContactItem>();
        new FriendsDatabaseFacade(getActivity().getApplicationContext());
        stickyList = (StictyListWithSideBar) rootLayout.findViewById(R.id.rngPhoneContactStickyListWithSideBar);
        listView = stickyList.getStickyLV();
        // The adapter reports each toggle. The count moves by one, and the bar is shown when it
        // reaches 1.
        contactAdapter = new ContactListAdapter(super.getActivity(), 1, new ContactListener()  {
            @Override
            public void FriendStatusChanged(ContactItem contact) {

            }

            @Override
            public void ContactSelectionChange(boolean selected, ContactItem item) {
                if (selected) {
                    selectedCount++;
                    if (selectedCount == 1) {
                        multiSelectContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedCount--;
                }
                // The label is rewritten on every change, and zero shows the prompt instead of a
                // count.
                if (selectedCount == 0) {
                    itemCountText.setText("Select items");
                } else {
                    itemCountText.setText(selectedCount + " item selected");
                }
            }
        });

        stickyList.setVisibility(View.VISIBLE);
        listView.setAdapter(contactAdapter);
        // The cached list is rendered straight away. The read with work type 2 then refreshes the
        // cache, renders it again and syncs with the server.
        buildContactList();
        startSync(2);
        refreshContactViews();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Cancels the reader and drops the packet registration before the fragment goes away, so
        // no further results or replies are handled by it.
        cancelSyncTask();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        // The selection lives as long as the screen, so the counter starts over only with a new one.
        selectedCount = 0;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes every child of the root layout's parent container, which includes rootLayout
        // itself.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int actionType, Object jsonObject) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog("PhoneContactsFragment Response", packet.getJsonObject().toString());
        try {
            JSONObject dataObject = packet.getJsonObject();
            // Only action 71 is handled. Each entry of "searchedcontaclist" becomes a RingInfo
            // with name, mobile and user id, and a missing key throws JSONException, which the
            // catch logs, dropping the whole reply.
            if (packet.getAction() == 71) {
                if (dataObject.getBoolean(ApiKeys.success)) {
                    final ArrayList<RingInfo> ringInfoList = new ArrayList<>();
                    JSONArray responseJsonArray = dataObject.getJSONArray("searchedcontaclist");
                    int listSize = responseJsonArray.length();
                    for (int index = 0; index < listSize; index++) {
                        JSONObject jsonObject = responseJsonArray.getJSONObject(index);
                        RingInfo ringInfo = new RingInfo();
                        ringInfo.setFirstName(jsonObject.getString(ApiKeys.firstName));
                        ringInfo.setMobile(jsonObject.getString(ApiKeys.mobile));
                        ringInfo.setUserId(jsonObject.getString(ApiKeys.uniqueUserId));
                        ringInfoList.add(ringInfo);
                    }
                    // Matching is posted to the UI thread because it ends by notifying the
                    // adapter. The list is final so the Runnable can capture it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyRingInfo(ringInfoList);
                        }
                    });
                } else {
                    dataObject.has("mg");
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("PhoneContactsFragment", e.toString());
        }
    }

    @Override
    public void onResume() {
        // Disables any transition animation as the screen resumes.
        activity.overridePendingTransition(0, 0);
        super.onResume();
    }

    /**
     * Keeps content items whose lowercased name contains key, or whose number contains it. key
     * itself is not lowercased, so name matches need a lower-case key, and an empty key keeps
     * every content item. Example: "ann" matches "Joanna". searchResults ends up as the same list
     * object as contacts, and the search header lists are shown with the results.
     */
    public void searchPhoneContacts(String key) {
        ArrayList<ContactItem> newList = new ArrayList<>();
        searchResults = contacts;
        for (int index = 0; index < searchResults.size(); index++) {
            if (this.searchResults.get(index).getIsContent()) {
                if (("" + this.searchResults.get(index).getName()).toLowerCase().indexOf(key) >= 0 || ("" + this.searchResults.get(index).getMobileNo()).indexOf(key) >= 0) {
                    newList.add(this.searchResults.get(index));
                }
            }
        }
        this.stickyList.setHeaderPositionAndTextArrayList(this.searchHeaderPositions, this.searchHeaderTexts);
        this.contactAdapter.setContactListAdapterData(newList);
        this.contactAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the background thread and returns one ContactItem per phone number, so a contact
     * with two numbers appears twice, each with whitespace removed. It returns null when the
     * provider query returns no cursor or the task is cancelled.
     */
    public ArrayList<ContactItem> readContacts(ReadContactsTask asyncTask) {
        ArrayList<ContactItem> contactsList = new ArrayList<ContactItem>();
        int sdk = android.os.Build.VERSION.SDK_INT;
        ContentResolver contentResolver = activity.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.STARRED
        };

        // The thumbnail column exists only from API 11, so it is requested only there.
        if (sdk >= 11) {
            projection = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
            };
        }

        // Sorts by display name ignoring case; buildContactList later sorts the list again with
        // NameComparator.
        String sortOrder = "display_name   COLLATE NOCASE ASC";
        Cursor contactsCur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, sortOrder);
        if (contactsCur == null) {
            return null;
        }
        String[] numberProjection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        if (contactsCur.getCount() > 0) {
            while (contactsCur.moveToNext()) {
                // Checked once per contact so a cancel stops the scan early, closing the cursor
                // before returning.
                if (asyncTask.isCancelled()) {
                    ShareHelper.debugLog("PhoneContactsFragment", "readContacts asyncCanceled");
                    contactsCur.close();
                    return null;
                }
                String lookup = contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                String displayName = contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String thumbUri = null;
                if (sdk >= 11) {
                    thumbUri = contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                }
                // HAS_PHONE_NUMBER is read as a string and parsed. Contacts without a number skip
                // the second query entirely.
                boolean numberExists = Integer.parseInt(contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
                if (numberExists) {
                    // Fetches every number stored under this contact's lookup key.
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            numberProjection, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[]{lookup}, null);
                    while (phoneCursor.moveToNext()) {
                        String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        number = number.replaceAll("\\s", "");
                        ShareHelper.debugLog("PhoneContactsFragment", displayName + " " + number);
                        contactsList.add(new ContactItem(lookup, displayName, number, thumbUri, false, null, true));
                    }
                    phoneCursor.close();
                }
            }
        }
        contactsCur.close();
        return contactsList;
    }

    /**
     * Background reader whose result goes into SettingsState.pendingItems instead of being
     * returned; onPostExecute then rebuilds the screen from that cache.
     */
    private class ReadContactsTask extends AsyncTask<Void, Void, Void> {
        /**
         * sync work type variable
         */
        private int workType = 1;

        /**
         * constructor
         */
        public ReadContactsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar shows for the whole read and is hidden again in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }
        /**
         * set work type variable
         *
         * @param workType
         */
        public void setWorkType(int workType) {
            this.workType = workType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<ContactItem> result = readContacts(this);
            if (result != null) {
                // A null result, from a failed query or a cancel, leaves the previous cache
                // untouched.
                SettingsState.pendingItems = result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            if (isCancelled()) {
                return;
            }
            // Rebuilds from the refreshed cache and renders it; only work type 2 then sends the
            // numbers to the server.
            buildContactList();
            refreshContactViews();
            if (workType == 2) {
                sendSyncRequests();
            }
        }
    }
}
