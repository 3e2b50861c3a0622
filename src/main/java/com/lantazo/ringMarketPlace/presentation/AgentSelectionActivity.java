/*
 * Shows a list of agents fetched from the server, lets the user page through it by scrolling,
 * filter it by typing or by scanning a QR code, pick one, and return it to the caller as a result.
 * Each load goes through requestAgentList, which sends a request offset by the adapter's current
 * item count, stores the returned packet id in the SequenceTracker, shows the spinner and starts a
 * three-second loading timer. Replies for action 998 come in through onReceivedMessage, and only a
 * reply whose client packet id matches the tracker's id is added to the adapter. The flag
 * isRequestInProgress stops scrolling from starting a second load while one is pending. A per-text
 * cache of earlier results lets the search skip a request. initViews must run before any request,
 * because it creates the tracker, the adapter and the timer that requestAgentList uses.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentVoteActivity;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.adapters.AgentSelectionAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import app.friends.RequestSender;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AgentSelectionActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public String logTag = AgentSelectionActivity.class.getName();

    private RecyclerView agentListView;
    private Button confirmButton;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Action codes this screen listens for; the same array is registered in onCreate and removed
     * in onDestroy.
     */
    private int[] actionTypes = {998};

    /**
     * Number of rows that may still lie below the last visible row before the next page is
     * requested.
     */
    private int prefetchThreshold = 80;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreOptionIcon;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchField;

    private TextView scanQrButton;

    /**
     * Passed to MarketUtils.parseAgentList with every reply, and replaced with an empty map on
     * every reset.
     */
    private HashMap<Long, Profile> agentsById = new HashMap<>();
    private String currentQuery = "";

    private LinearLayoutManager layoutManager;
    private AgentSelectionAdapter agentAdapter;
    private CountDownTimer loadingTimer;
    /**
     * Debounce timer for typed searches; a java.util.Timer cannot schedule again once cancelled,
     * so it is recreated after each cancel.
     */
    private Timer searchTimer = new Timer();
    private SequenceTracker sequenceManager;
    private TextWatcher searchWatcher;
    /**
     * Set by requestAgentList and cleared by hideLoading, by the loading timer and by every reset;
     * while true, scrolling does not request another page.
     */
    private boolean isRequestInProgress = false;
    /**
     * Maps a search text to a copy of the adapter's list as it stood while that text was shown;
     * null until the first edit and dropped on refresh.
     */
    private HashMap<String, ArrayList<Profile>> cachedAgentsByQuery;
    /**
     * Maps the packet id of a scan-started request to the scanned text, so that its reply can
     * preselect the matching agent; set to null once used.
     */
    private HashMap<String, String> pendingQueryByPacketId;

    public static String EXTRA_SELECTED_AGENT = "selected_agent_profile";
    public static int REQUEST_CODE_SCAN = 1015;
    /**
     * Set when a row is tapped and cleared on every reset; confirm refuses to finish while it is
     * null.
     */
    private Profile selectedAgent;

    /**
     * Registers for packets before building the UI; initViews must come before requestAgentList,
     * because the request reads the tracker, the adapter and the loading timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        setContentView(R.layout.activity_agent_selection_layout);
        setupActionBar();
        initViews();
        setListeners();
        requestAgentList(currentQuery);

    }

    /**
     * On an OK result with the scan request code and a non-empty scanned id, clears the list and
     * all search state, then searches with the scanned text; any exception is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == REQUEST_CODE_SCAN) {
                    if (data != null) {
                        String str = data.getStringExtra(BarcodeScanningActivity.EXTRA_USER_RINGID);
                        if (!TextUtils.isEmpty(str)) {

                            agentAdapter.removeAll();
                            sequenceManager.resetSequencesWithPacketId();
                            isRequestInProgress = false;
                            currentQuery = "";
                            agentsById = new HashMap<>();
                            selectedAgent = null;
                            pendingQueryByPacketId = new HashMap<>();
                            // Detach the search watcher so setting the scanned text does not trigger a search
                            searchField.removeTextChangedListener(searchWatcher);
                            searchField.setText(str);
                            // Returns an empty id when offline, and then nothing is recorded for
                            // preselection.
                            String packetId = requestAgentList(str);

                            if (!TextUtils.isEmpty(packetId)) {
                                pendingQueryByPacketId.put(packetId, str);
                            }

                            // Reattached only after the request, so later typing searches again as
                            // usual.
                            searchField.addTextChangedListener(searchWatcher);
                        }
                    }
                }

            } catch (Exception ex) {
            }
        }
    }


    /**
     * Back closes the screen, confirm returns the chosen agent under EXTRA_SELECTED_AGENT with
     * RESULT_OK or shows a dialog if none is chosen, and scan opens the barcode reader.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.confirm_btn:
                if (selectedAgent != null) {
                    Intent i = new Intent();
                    i.putExtra(EXTRA_SELECTED_AGENT, selectedAgent);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, App.getContext().getString(R.string.plz_select_an_agent),
                            App.getContext().getString(R.string.ok), null, true);
                }
                break;

            case R.id.scan_qr:
                BarcodeScanningActivity.startWithRequestCode(this, ProductScreenType.READ_RINGID, false, AgentVoteActivity.barcodeRequestCode);
                break;
        }
    }

    /**
     * Failures while unregistering or stopping timers are ignored, so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
            searchTimer.cancel();
            hideLoading();
        } catch (Exception ex) {

        }
        super.onDestroy();


    }

    /**
     * UI changes are posted with runOnUiThread; any exception while parsing or applying the reply
     * is logged and the reply is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject json = packet.getJsonObject();
            int action = packet.getAction();
            json.optBoolean(ApiKeys.SUCCESS, false);
            switch (action) {
                case 998:

                    // Drops replies to requests that were superseded, for example a search for an
                    // older text, because only the latest packet id is kept in the tracker.
                    if (!sequenceManager.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog(logTag, "RETURNED");
                        return;
                    }
                    // Clears the in-progress flag before parsing, so the next scroll can ask for
                    // another page.
                    hideLoading();
                    if (json.getBoolean(ApiKeys.SUCCESS)) {

                        ArrayList<Profile> items = MarketUtils.parseAgentList(json, agentsById);

                        // A successful reply with no agents changes nothing, so the list and the
                        // empty view stay as they were.
                        if (items.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A reply without a sequence is treated as a single part,
                                    // "1/1".
                                    String sequence4rmJSON = json.optString(ApiKeys.SEQUENCE, "1/1");

                                    ShareHelper.debugLog(logTag, "SEQ " + sequence4rmJSON);


                                    sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence4rmJSON);
                                    // Once every part of a multi-part reply has arrived, the
                                    // tracker is reset for the next request.
                                    if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                                        sequenceManager.resetSequencesWithPacketId();

                                    }


                                    ShareHelper.debugLog(logTag, "new items " + items.size());

                                    if (agentAdapter != null) {
                                        updateAgentList(items);

                                        try {

                                            // Preselection happens on the first matching reply
                                            // only; nulling the map keeps later pages from
                                            // selecting again.
                                            if (pendingQueryByPacketId != null) {
                                                if (pendingQueryByPacketId.containsKey(packet.getClientPacketID())) {

                                                    agentAdapter.updateSelection(pendingQueryByPacketId.get(packet.getClientPacketID()));
                                                    pendingQueryByPacketId = null;
                                                }
                                            }
                                        } catch (Exception ex) {

                                        }
                                        ShareHelper.debugLog(logTag, "adapter not null ");
                                    }

                                }
                            });


                        }
                    } else {
                        // On failure the tracker is reset and updateAgentList(null) only refreshes
                        // which of the list and the empty view is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                sequenceManager.resetSequencesWithPacketId();
                                updateAgentList(null);

                            }
                        });

                    }
                    break;
            }

        } catch (Exception ex) {
            ShareHelper.printStackTrace(logTag, ex);
        }
    }

    /**
     * Requests up to 20 agents matching q, starting at the adapter's current count, so with 40
     * rows loaded the offset is 40. Offline, it shows a toast, resets the tracker and returns "".
     * Otherwise it returns the new packet id. It may be called from the debounce timer's thread,
     * which is why the spinner is shown via runOnUiThread.
     */
    private String requestAgentList(String q) {

        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(App.getContext(), com.lantazo.ringagent.R.string.check_network, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
            sequenceManager.resetSequencesWithPacketId();
            return "";
        }
        isRequestInProgress = true;
        String packetId = RequestSender.getRingIdAgentList(q, agentAdapter.getItemCount(), 20);
        // Recording the id here is what lets onReceivedMessage accept the reply to this request
        // and drop the rest.
        sequenceManager.setPacketId(packetId);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        loadingTimer.start();

        return packetId;
    }

    /**
     * Appends a non-empty list, then shows the list if the adapter has any rows and the empty view
     * if it has none; null or empty input only does the second step.
     */
    private void updateAgentList(ArrayList<Profile> items) {
        if (agentAdapter != null && items != null && items.size() > 0) {
            agentAdapter.addItems(items);
        }

        if ((agentAdapter != null && agentAdapter.getItemCount() > 0)) {
            emptyView.setVisibility(View.GONE);
            agentListView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            agentListView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Posted to the UI thread because it is called from packet callbacks; the flag is cleared only
     * when the timer exists.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

                if (loadingTimer != null) {
                    isRequestInProgress = false;
                    loadingTimer.cancel();
                }


            }
        });
    }

    private void setupActionBar() {

        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.select_agent_title);
        moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(com.lantazo.ringagent.R.drawable.trans_actions);
        // The more-options icon is given an image but kept invisible, while still taking up its
        // space.
        moreOptionIcon.setVisibility(View.INVISIBLE);

    }

    /**
     * Also rerun on pull-to-refresh, so it resets selection and search state and builds a new
     * tracker, adapter, timer and listeners each time.
     */
    private void initViews() {
        sequenceManager = new SequenceTracker();

        isRequestInProgress = false;
        currentQuery = "";
        agentsById = new HashMap<>();
        selectedAgent=null;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        agentListView = (RecyclerView) findViewById(R.id.recycler_agent_list);
        emptyView = (TextView) findViewById(R.id.noDataView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        scanQrButton = (TextView) findViewById(R.id.scan_qr);
        scanQrButton.setOnClickListener(this);

        // A tap only stores the agent; the caller gets it when confirm is pressed.
        agentAdapter = new AgentSelectionAdapter(this, new AgentSelectionAdapter.OnAgentClickListener() {
            @Override
            public void onItemClick(Profile agent) {
                selectedAgent = agent;
            }
        });

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        agentListView.setLayoutManager(layoutManager);
        agentListView.setAdapter(agentAdapter);
        // Runs for 3 seconds and ticks every second; a tick that finds no network hides the
        // spinner and stops early, and the finish clears the flag and the tracker, so a hung
        // request does not block paging for good.
        loadingTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    isRequestInProgress = false;
                    sequenceManager.resetSequencesWithPacketId();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                isRequestInProgress = false;
                progressBar.setVisibility(View.GONE);
                sequenceManager.resetSequencesWithPacketId();

            }
        };

        // Rebuilds the screen, drops the cache, clears the search text without firing the watcher
        // and reloads with currentQuery, which initViews has just set to "". The refresh indicator
        // is stopped at once, since the progress bar shows the load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sequenceManager.resetSequencesWithPacketId();
                initViews();
                cachedAgentsByQuery = null;
                searchField.removeTextChangedListener(searchWatcher);
                searchField.setText("");
                searchField.addTextChangedListener(searchWatcher);

                requestAgentList(currentQuery);

                refreshLayout.setRefreshing(false);
            }
        });


        agentListView.clearOnScrollListeners();
        agentListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int itemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // With 100 rows and the last visible at position 20, 100 is not greater than
                    // 100, so the next page is requested; at position 19 it is not.
                    if (!(itemCount > lastVisibleItem + prefetchThreshold)) {
                        if (!isRequestInProgress) {
                            // Uses the text now in the search box, so paging continues the current
                            // search.
                            requestAgentList(searchField.getText().toString());
                        }
                    }
                }
            }
        });

        searchField = (EditText) findViewById(R.id.edt_txt_search_field);
        searchField.setVisibility(View.VISIBLE);
        if (searchWatcher != null) {
            searchField.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The cache is created on the first keystroke after creation or refresh.
                if (cachedAgentsByQuery == null) {
                    cachedAgentsByQuery = new HashMap<>();
                }
                // Stores the current list under the text that is about to be replaced: after
                // typing "a" and then "b", deleting back to "a" finds that list in the cache and
                // sends no request.
                cachedAgentsByQuery.put(charSequence.toString(), new ArrayList<Profile>(agentAdapter.getAgentList()));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Clears the list and all state, then either schedules a request one second later or
            // shows the cached list for the new text.
            @Override
            public void afterTextChanged(final Editable editable) {

                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted rather than run directly, so the clearing runs before the
                            // cached list posted further down is added.
                            agentAdapter.removeAll();
                            sequenceManager.resetSequencesWithPacketId();
                            isRequestInProgress = false;
                            currentQuery = "";
                            agentsById = new HashMap<>();
                            selectedAgent=null;
                        }
                    });

                    if (!cachedAgentsByQuery.containsKey(editable.toString())) {
                        // Cancels a search still waiting from an earlier keystroke, so only the
                        // last text within one second is sent.
                        searchTimer.cancel();
                        searchTimer = new Timer();

                        searchTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                // Runs on the timer's own thread, and requestAgentList posts its
                                // UI work itself.
                                requestAgentList(editable.toString());
                            }
                        }, 1000);
                    } else {
                        // A pending search for an earlier text is cancelled, so it cannot
                        // overwrite the cached result.
                        searchTimer.cancel();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Adds the cached copy to the adapter that was just cleared, and
                                // updates the empty view.
                                updateAgentList(cachedAgentsByQuery.get(editable.toString()));
                            }
                        });

                    }
                } catch (Exception ex) {

                }
            }
        };
        // Attached after the watcher is built; the old watcher was removed above, so a rerun of
        // initViews does not leave two watchers attached.
        searchField.addTextChangedListener(searchWatcher);
    }
}
