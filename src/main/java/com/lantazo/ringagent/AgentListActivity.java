/*
 * Shows a paged list of agents fetched from the server, filtered by search text, district and
 * upazila. Each request goes out through RequestSender and its packet id is kept in a
 * SequenceTracker. onReceivedMessage drops any reply whose id is not the latest one and merges
 * accepted profiles into the adapter on the UI thread. A separate tracker handles location
 * replies, which fill the district and upazila pickers and reopen a picker the user is waiting on.
 * The packet listener is registered in onCreate before the first load and removed in onDestroy. A
 * CountDownTimer clears the loading flag, and a java.util.Timer debounces typing.
 */
package com.lantazo.ringagent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentRegistrationActivity;
import com.lantazo.ring.agent.AgentVoteActivity;
import com.lantazo.ring.agent.AgentArea;
import com.lantazo.ring.agent.CountryPicker;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.adapter.AgentListAdapter;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.UserHelper;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Action types this screen listens for; the same array is passed to both add and remove on
     * PacketQueueProcessor.
     */
    private int messageTypes[];
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreOptionView;
    /**
     * Tracks the packet id and sequence parts of the latest agent-list request; replies with any
     * other id are dropped in onReceivedMessage.
     */
    private SequenceTracker packetTracker;
    /**
     * Kept apart from packetTracker so location replies and agent pages can be in flight together
     * without overwriting each other's packet id.
     */
    private SequenceTracker locationPacketTracker = new SequenceTracker();
    /**
     * True while an agent page request is outstanding, which blocks scroll-triggered loads. It is
     * cleared by hideLoading, the countdown timer and every list reset.
     */
    private boolean loading;
    private String searchText;
    private CountDownTimer countDownTimer;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView agentRecyclerView;
    private TextView noDataView;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    /**
     * Rows of look-ahead for paging. With 100 items and row 25 the last visible, 25 + 80 = 105 >=
     * 100, so the next page is requested.
     */
    private int scrollThreshold;
    private AgentListAdapter adapter;
    private TextView scanQrView;
    /**
     * Created lazily in beforeTextChange; maps the text before an edit to a copy of the list shown
     * for it.
     */
    private HashMap<String, ArrayList<Profile>> searchCache;
    /**
     * Passed to MarketUtils.parseAgentList for each page, and replaced with a new map on every
     * list reset.
     */
    private HashMap<Long, Profile> profileMap;
    private Profile selectedProfile;
    /**
     * A cancelled java.util.Timer cannot schedule again, so afterTextChange replaces it after each
     * cancel.
     */
    private Timer searchTimer = new Timer();
    private String listTitle;
    private List<AgentArea> districts;
    private List<AgentArea> upazilas;
    /**
     * Upazila lists keyed by district id, so picking a district again uses the cache instead of
     * sending a request.
     */
    private HashMap<Integer, List<AgentArea>> upazilaCache;
    private AgentArea selectedDistrict;
    private AgentArea selectedUpazila;
    /**
     * Set when the user taps the upazila or district field, and cleared on a choice. While set, a
     * fully received location list reopens the matching picker.
     */
    private boolean awaitingUpazilas;
    private boolean awaitingDistricts;
    public static int REQUEST_CODE_SCAN = 1015;
    public static String EXTRA_LIST_TITLE = "extra_list_title";
    public String TAG = AgentListActivity.class.getName();

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    /**
     * The first batch becomes the district list itself. Later batches add only entries that
     * contains() (AgentArea.equals) does not already find, so repeated requests do not duplicate
     * districts.
     */
    private void mergeDistricts(List<AgentArea> tempList) {
        if (districts == null) {
            districts = tempList;
        } else {
            for (int i = 0; i < tempList.size(); i++) {
                if (!districts.contains(tempList.get(i))) {
                    districts.add(tempList.get(i));
                }
            }
        }
    }

    /**
     * Each new upazila goes into both the visible list and the cache entry of the selected
     * district, and duplicates are skipped in both. If no district is selected, only the visible
     * list grows.
     */
    private void mergeUpazilas(List<AgentArea> tempList) {
        for (int i = 0; i < tempList.size(); i++) {
            AgentArea upazilla = tempList.get(i);
            if (!upazilas.contains(upazilla)) {
                upazilas.add(upazilla);

                if (selectedDistrict != null) {
                    if (!upazilaCache.containsKey(selectedDistrict.getId())) {
                        upazilaCache.put(selectedDistrict.getId(), new ArrayList<AgentArea>());
                    }
                    upazilaCache.get(selectedDistrict.getId()).add(upazilla);
                }
            }
        }
    }

    /**
     * Sends the district-list request (district 0, empty ISO) only while the location tracker is
     * reset, so it is not re-sent while a location reply is still incomplete. loadAgents calls
     * this on every load, and mergeDistricts absorbs repeats.
     */
    private void requestLocationsIfNeeded() {
        if (locationPacketTracker.isPackedIdReseted()) {
            String packetId = RequestSender.getDistrictLocationList(0, "", AgentType.COUNTRYWIDE);
            locationPacketTracker.setPacketId(packetId);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_LIST_TITLE)) {
                listTitle = intent.getStringExtra(EXTRA_LIST_TITLE);
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from the packet thread. loading is cleared only
     * when the countdown timer exists.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (countDownTimer != null) {
                    loading = false;
                    countDownTimer.cancel();
                }
            }
        });
    }

    /**
     * Needs listTitle, so it must run after readIntentExtras. An empty title leaves the layout's
     * default text.
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        if (!TextUtils.isEmpty(listTitle)) {
            titleView.setText(listTitle);
        }

        moreOptionView = findViewById(R.id.walletMoreOptionIV);
        moreOptionView.setImageResource(R.drawable.ic_more_vert_white);
        moreOptionView.setVisibility(View.INVISIBLE);
    }

    /**
     * Also the reset path for swipe refresh. It recreates the trackers, maps, upazila lists,
     * adapter, countdown timer and listeners, and clears the selected district and upazila.
     * districts is not touched, so the loaded district list survives a refresh.
     */
    private void initViews() {
        packetTracker = new SequenceTracker();
        loading = false;
        scrollThreshold = 80;
        searchText = "";

        profileMap = new HashMap<Long, Profile>();
        upazilas = new ArrayList<>();
        upazilaCache = new HashMap<>();
        selectedUpazila = null;
        selectedDistrict = null;

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        agentRecyclerView = findViewById(R.id.recycler_agent_list);
        noDataView = findViewById(R.id.noDataView);
        progressBar = findViewById(R.id.progressbar);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar.setVisibility(View.GONE);

        scanQrView = findViewById(R.id.scan_qr);
        scanQrView.setOnClickListener(this);

        adapter = new AgentListAdapter(this, new AgentListAdapter.AgentListListener() {
            @Override
            public void afterTextChange(final Editable editable) {
                // The visible list and paging state are cleared right away, but the search itself
                // waits for the debounce below. The search runs on the Timer thread, which is why
                // loadAgents posts its view changes to the UI thread.
                try {
                    AgentListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeAll();
                            packetTracker.resetSequencesWithPacketId();
                            loading = false;
                            searchText = "";

                            profileMap = new HashMap<>();
                            selectedProfile = null;
                        }
                    });

                    // debounce: search only after typing pauses for a second
                    searchTimer.cancel();
                    // Typing "a" then "b" quickly: the "a" task is cancelled with its timer, and
                    // only "ab" is searched, 1000 ms after the last change.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchText = editable.toString();
                            loadAgents(editable.toString());
                        }
                    }, 1000);
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChange(CharSequence s) {
                if (searchCache == null) {
                    searchCache = new HashMap<>();
                }
                // Copies the adapter list before the edit, so later changes to the adapter do not
                // alter the cached entry.
                searchCache.put(s.toString(), new ArrayList<>(adapter.getAgentList()));
            }

            @Override
            public void onChatButtonClick(Profile profile) {
                // Chat and profile open only for a positive user table id; other taps do nothing.
                if (profile != null && profile.getUserTableId() > 0) {
                    ChatLauncher.startSingleFriendChatActivity(AgentListActivity.this, profile.getUserTableId(), profile.getFirstName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                }
            }

            @Override
            public void onItemClick(Profile profile) {
                if (profile != null && profile.getUserTableId() > 0) {
                    ProfileLauncher.startMainProfile(AgentListActivity.this, profile.getUserTableId(), profile.getProfileType());
                }
            }

            @Override
            public void onQRCodeSelected() {
                // Launches the scanner with AgentVoteActivity's request code; onActivityResult
                // here acts only on REQUEST_CODE_SCAN.
                BarcodeScanningActivity.startWithRequestCode(AgentListActivity.this, ProductScreenType.READ_RINGID, false, AgentVoteActivity.barcodeRequestCode);
            }

            @Override
            public void onDistrictClick() {

                // The flag is set before the null check. If districts have not arrived yet, the
                // complete district reply in onReceivedMessage opens the picker instead.
                awaitingDistricts = true;
                if (districts != null) {
                    showDistrictPicker();
                }
            }

            @Override
            public void onDivisionClick() {

            }

            @Override
            public void onSubDistrictClick() {
                // upazilas is non-null after initViews, so the picker opens at once, possibly
                // empty. The flag stays set, so a complete upazila reply opens it again with the
                // data.
                awaitingUpazilas = true;
                if (upazilas != null) {
                    showUpazilaPicker();
                }
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        agentRecyclerView.setLayoutManager(layoutManager);
        agentRecyclerView.setAdapter(adapter);

        // Three-second guard with one-second ticks. A tick that finds no connection stops early.
        // onFinish clears loading even if no reply came, so scrolling can request again.
        countDownTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                    packetTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            public void onFinish() {
                loading = false;
                progressBar.setVisibility(View.GONE);
                packetTracker.resetSequencesWithPacketId();
            }
        };

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload content
                packetTracker.resetSequencesWithPacketId();
                // The old timer is cancelled before initViews replaces it, so it cannot fire later
                // and clear the state of the new load.
                countDownTimer.cancel();
                // initViews adds a new scroll listener; clearing first keeps scrolls from
                // triggering duplicate loads.
                agentRecyclerView.clearOnScrollListeners();
                initViews();
                loadAgents(searchText);
                swipeRefresh.setRefreshing(false);
            }
        });

        agentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls page, and only while no request is outstanding.
                if (dy > 0) { //check for scroll down
                    if (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + scrollThreshold)) {
                        if (!loading) {
                            loadAgents(searchText);
                        }
                    }
                }
            }
        });
    }

    /**
     * A choice clears the upazila list and selection. It then takes the district's upazilas from
     * the cache, or requests them and lets the reply fill the list. Finally it clears the agent
     * list and reloads it filtered by the new district.
     */
    private void showDistrictPicker() {
        CountryPicker.LocationChoiceListener districtListener = new CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea agentArea) {
                awaitingDistricts = false;
                selectedDistrict = agentArea;

                if (upazilas != null) {
                    upazilas.clear();
                }
                if (upazilaCache != null && upazilaCache.containsKey(selectedDistrict.getId())) {
                    // Copying keeps the cached list intact when upazilas.clear() runs on a later
                    // district choice.
                    upazilas = new ArrayList<>(upazilaCache.get(selectedDistrict.getId()));
                } else {
                    String packetId = RequestSender.getDistrictLocationList(agentArea.getId(), agentArea.getCountryIso(), AgentType.COUNTRYWIDE);
                    locationPacketTracker.setPacketId(packetId);
                }

                adapter.setDistrictInfo(selectedDistrict.getName());
                adapter.setUpazilaInfo(null);
                selectedUpazila = null;

                // When the picker calls back on the UI thread, runOnUiThread runs this at once.
                // loadAgents below then sees the emptied adapter and asks for the first page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeAll();
                        packetTracker.resetSequencesWithPacketId();
                        loading = false;

                        profileMap = new HashMap<Long, Profile>();
                        selectedProfile = null;
                    }
                });
                loadAgents(searchText);
            }
        };
        CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), this, districts, getString(R.string.no_district), districtListener, getString(R.string.select_district));
    }

    /**
     * Same reset-and-reload as the district picker, but the selected district is kept and no
     * location request is sent.
     */
    private void showUpazilaPicker() {
        CountryPicker.LocationChoiceListener upazilaListener = new CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea agentArea) {
                awaitingUpazilas = false;
                selectedUpazila = agentArea;
                adapter.setUpazilaInfo(selectedUpazila.getName());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeAll();
                        packetTracker.resetSequencesWithPacketId();
                        loading = false;

                        profileMap = new HashMap<Long, Profile>();
                        selectedProfile = null;
                    }
                });
                loadAgents(searchText);
            }
        };
        CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), this, upazilas, getString(R.string.no_upazilla), upazilaListener, getString(R.string.select_upazilla));
    }

    /**
     * Offline, it shows a toast, resets the tracker and leaves loading unchanged. Online, it may
     * request districts, marks loading, sends the page request, and starts the timeout.
     */
    private void loadAgents(String sText) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            requestLocationsIfNeeded();

            loading = true;
            // With no district or upazila chosen, 0 is sent for that filter.
            int districtId = selectedDistrict != null ? selectedDistrict.getId() : 0;
            int upazilaId = selectedUpazila != null ? selectedUpazila.getSubDistrictId() : 0;

            // The offset is item count minus one, matching mergeAgents, which treats a count of
            // one as no data. An empty list gives offset 0, and one extra row plus 20 agents gives
            // 20. Page size is 20.
            String packetId = RequestSender.getRingIdAgentFilteredList(sText, adapter.getItemCount() - 1, 20, 0, districtId, upazilaId);
            packetTracker.setPacketId(packetId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            countDownTimer.start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            });
            packetTracker.resetSequencesWithPacketId();
        }
    }

    /**
     * Touches views, so callers run it on the UI thread. A null or empty batch only updates the
     * no-data view, which shows while the adapter holds one item or fewer.
     */
    private void mergeAgents(ArrayList<Profile> agentProfiles) {
        if (adapter != null && (agentProfiles != null && agentProfiles.size() > 0)) {
            adapter.addItems(agentProfiles);
        }
        if (adapter != null && adapter.getItemCount() > 1) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        agentRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for other screens; the title travels as EXTRA_LIST_TITLE and is read in
     * readIntentExtras.
     */
    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, AgentListActivity.class);
        intent.putExtra(EXTRA_LIST_TITLE, title);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            try {
                // A scanned ring id clears the list and paging state and is sent as the search
                // text. Failures here are swallowed.
                if (requestCode == REQUEST_CODE_SCAN && data != null) {
                    String ringId = data.getStringExtra(BarcodeScanningActivity.EXTRA_USER_RINGID);
                    if (!TextUtils.isEmpty(ringId)) {
                        adapter.removeAll();
                        packetTracker.resetSequencesWithPacketId();
                        loading = false;
                        searchText = "";
                        profileMap = new HashMap<>();

                        loadAgents(ringId);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.scan_qr:
                BarcodeScanningActivity.startWithRequestCode(AgentListActivity.this, ProductScreenType.READ_RINGID, false, REQUEST_CODE_SCAN);
                break;
        }
    }

    /**
     * The listener is registered before the first request so its reply cannot be missed.
     * readIntentExtras must precede initActionBar, and initViews must precede loadAgents, which
     * needs the adapter, trackers and timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 998: agent filtered list, 510: district / sub-district locations
        messageTypes = new int[]{998, 510};
        PacketQueueProcessor.getInstance().addActionReceiveListener(messageTypes, this);
        setContentView(R.layout.activity_agent_list);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
        }
        readIntentExtras();
        initActionBar();
        initViews();
        loadAgents(searchText);
    }

    /**
     * Unregisters with the same array and cancels any pending debounced search, so no load starts
     * after destroy. Errors here are ignored, so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(messageTypes, this);
            searchTimer.cancel();
            hideLoading();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Runs on the packet thread, so view and list changes are posted to the UI thread. Any
     * exception, such as a missing success key for getBoolean, is caught and logged below.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject json = packet.getJsonObject();
            boolean success = false;
            int actionType = packet.getAction();

            success = json.optBoolean(ApiKeys.success, false);

            switch (actionType) {
                case 998: // agent filtered list
                    // Only the reply to the latest request is used, so pages from an earlier
                    // search or filter are ignored. A match hides the progress bar and cancels the
                    // timeout.
                    if (packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        hideLoading();
                    } else {
                        ShareHelper.debugLog(TAG, "RETURNED");
                        return;
                    }
                    if (json.getBoolean(ApiKeys.success)) {
                        // An empty page changes nothing: its sequence is not recorded and the
                        // no-data view is not updated.
                        final ArrayList<Profile> newProfileList = MarketUtils.parseAgentList(json, profileMap);

                        if (newProfileList.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply without a sequence counts as "1/1", a single
                                    // complete part. The tracker is reset once every part of the
                                    // request has arrived.
                                    String seq = json.optString(ApiKeys.sequence, "1/1");
                                    ShareHelper.debugLog(TAG, "SEQ " + seq);
                                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetTracker.resetSequencesWithPacketId();
                                    }
                                    ShareHelper.debugLog(TAG, "new items " + newProfileList.size());
                                    if (adapter != null) {
                                        mergeAgents(newProfileList);
                                        ShareHelper.debugLog(TAG, "adapter not null ");
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                packetTracker.resetSequencesWithPacketId();
                                // A failed reply resets paging and shows the no-data view if the
                                // adapter has nothing to show.
                                mergeAgents(null);
                            }
                        });
                    }
                    break;
                case 510: // district / sub-district locations

                    if (json.getBoolean(ApiKeys.success)) {

                        // Replies to an older location request are dropped.
                        if (!locationPacketTracker.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }

                        String seq1 = json.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(AgentRegistrationActivity.class.getName(), "SEQ " + seq1);
                        locationPacketTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq1);

                        // Read before the reset below, which discards the sequence state this
                        // check depends on.
                        final boolean allLocationsIn = locationPacketTracker.checkIfAllSequenceAvailableWithPackedId();
                        if (allLocationsIn) {
                            locationPacketTracker.resetSequencesWithPacketId();
                        }


                        JSONArray locations = json.getJSONArray("lctnLst");

                        if (locations != null) {
                            // The reply-level distId selects the branch below. Each entry becomes
                            // an AgentArea holding its distId, subDistId and lctnNm.
                            final int districId = json.optInt("distId");
                            final List<AgentArea> tempList = new ArrayList<>();

                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject jsonObject = (JSONObject) locations.get(i);
                                int id = jsonObject.optInt("distId");
                                int subDistrictId = jsonObject.optInt("subDistId");
                                String name = jsonObject.getString("lctnNm");

                                AgentArea item = new AgentArea();
                                item.setId(id);
                                item.setSubDistrictId(subDistrictId);
                                item.setName(name);
                                tempList.add(item);
                            }

                            // distId 0 marks the top-level district list. Any other value is a
                            // sub-district list, which is merged only if that district is still
                            // selected. Lists and pickers are touched on the UI thread, because
                            // this runs on the packet thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sub-district lists are merged only for the district still
                                    // selected.
                                    if (districId == 0) {
                                        mergeDistricts(tempList);
                                        if (awaitingDistricts && allLocationsIn) {
                                            showDistrictPicker();
                                        }
                                    } else if (selectedDistrict != null && districId == selectedDistrict.getId()) {
                                        mergeUpazilas(tempList);
                                        if (awaitingUpazilas && allLocationsIn) {
                                            showUpazilaPicker();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }
}
