/*
 * Lists suggested apps fetched from the server in pages and opens an app's link when a row is
 * tapped. onCreate registers for action 997 packets. sendServerRequest asks for items starting at
 * the current adapter count and stores the returned packet id in sequenceTracker.
 * onReceivedMessage drops replies whose client packet id differs, parses the rest, filters out ids
 * already in appsById and appends the new ones on the main thread. A visible progress bar marks a
 * request in flight: scrolling requests more only while it is hidden, and a three second timer or
 * a lost connection hides it again.
 */
package app.suggested;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestedAppsActivity extends AppCompatActivity implements View.OnClickListener, PacketListener {

    public String tag = SuggestedAppsActivity.class.getName();
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreOptionsIcon;
    private int scrollThreshold = 80;

    private TextView suggestedTitle;
    private SwipeRefreshLayout swipeRefresh;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SuggestedAppAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SequenceTracker sequenceTracker;
    private TextView noDataView;
    /**
     * Entry ids already shown; parseDownloadAppList uses it to drop repeats across pages, and
     * initViews replaces it on refresh.
     */
    private HashMap<Integer, SuggestedApp> appsById = new HashMap<>();

    /**
     * The action code used to register and unregister with PacketQueueProcessor; onReceivedMessage
     * handles only packets with this action.
     */
    private int[] downloadListAction = {997};

    /**
     * Posted to the main thread because onReceivedMessage also calls it; cancelling the timer
     * stops its callbacks after a reply or after onDestroy.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestedAppsActivity.this.finish();
            }
        });
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.download_suggested_apps);
        moreOptionsIcon = findViewById(R.id.walletMoreOptionIV);
        backButton.setVisibility(View.VISIBLE);
        moreOptionsIcon.setVisibility(View.INVISIBLE);
    }


    /**
     * Called from onCreate and on every pull to refresh, so each run replaces the tracker, the id
     * map, the adapter and the timer. The list then starts empty, and the next request asks from
     * offset zero.
     */
    private void initViews() {
        sequenceTracker = new SequenceTracker();
        appsById = new HashMap<>();
        suggestedTitle = findViewById(R.id.txt_suggested_app);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recycler_app_list);
        noDataView = findViewById(R.id.noDataView);
        progressBar = findViewById(R.id.progressbar);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar.setVisibility(View.GONE);
        adapter = new SuggestedAppAdapter(SuggestedAppsActivity.this, new SuggestedAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SuggestedApp app) {
                try {
                    // Each RING_UID in the link is replaced with the current user identity before
                    // the link is opened with ACTION_VIEW; any exception, such as no app being
                    // able to handle the link, is ignored.
                    String url = app.getAppLink().replaceAll("RING_UID", "" + UserHelper.getInstance(App.getContext()).getUserIdentity());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        layoutManager = new LinearLayoutManager(SuggestedAppsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Runs for three seconds and ticks once a second. A tick that finds no connection hides
        // the progress bar, clears the pending packet id and stops the timer early. Otherwise
        // onFinish does the same after three seconds, which lets paging resume even if no reply
        // came.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    sequenceTracker.resetSequencesWithPacketId();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                sequenceTracker.resetSequencesWithPacketId();
            }
        };
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Cancels the running timer first, because initViews creates a new one and keeps
                // no reference to the old one.
                sequenceTracker.resetSequencesWithPacketId();
                countDownTimer.cancel();
                initViews();
                sendServerRequest();
                // Stops the swipe spinner at once; the progress bar shows the pending request
                // instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Removes the scroll listener added by an earlier initViews run, so that a refresh does
        // not leave two listeners that each send requests.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Example: with 100 items loaded, a downward scroll requests more once the
                    // last visible position reaches 20 (100 <= 20 + 80). No further request is
                    // sent while the progress bar shows one is still pending.
                    if (progressBar.getVisibility() != View.VISIBLE
                            && layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + scrollThreshold)) {
                        sendServerRequest();
                    }
                }
            }
        });
    }

    private void updateAppList(ArrayList<SuggestedApp> le) {
        if (adapter != null && le != null && le.size() > 0) {
            adapter.setAddItems(le);
        }
        if (adapter != null && adapter.getItemCount() > 0) {
            noDataView.setVisibility(View.GONE);
            suggestedTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            suggestedTitle.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Without a connection it only shows a toast and clears the pending id. Otherwise the offset
     * is the adapter's item count, for example 20 after two pages of 10, and the id returned by
     * RequestSender becomes the one that replies must match.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            sequenceTracker.resetSequencesWithPacketId();
            return;
        }
        sequenceTracker.setPacketId(RequestSender.getDownloadAppList(adapter.getItemCount(), 0L));
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    public static void start(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, SuggestedAppsActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request below is sent, so that its reply can be delivered
        // here.
        PacketQueueProcessor.getInstance().addActionReceiveListener(downloadListAction, this);
        setContentView(R.layout.activity_download_app_list);
        setupActionBar();
        initViews();
        setListeners();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering stops later packets from reaching a destroyed activity; errors are
            // ignored so that super.onDestroy always runs.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(downloadListAction, this);
            hideProgress();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }


    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject json = packet.getJsonObject();
            int actionType = packet.getAction();
            json.optBoolean(ApiKeys.SUCCESS, false);
            if (actionType == 997) {
                // A reply to an older request, such as one sent before a refresh, carries a
                // different client packet id and is dropped here.
                if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                    ShareHelper.debugLog(tag, "RETURNED");
                    return;
                }
                hideProgress();
                // getBoolean throws when the success key is missing; the exception is caught and
                // logged below.
                if (json.getBoolean(ApiKeys.SUCCESS)) {
                    final ArrayList<SuggestedApp> le = parseDownloadAppList(json, appsById);
                    // When the page was empty or held only repeats, nothing changes on screen; the
                    // progress bar is already hidden, so scrolling can ask again.
                    if (le.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing sequence counts as 1/1, a single complete reply; once
                                // the tracker reports every part received, it clears the packet
                                // id.
                                String sequence = json.optString(ApiKeys.SEQUENCE, "1/1");
                                sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                    sequenceTracker.resetSequencesWithPacketId();
                                }
                                if (adapter != null) {
                                    updateAppList(le);
                                }
                            }
                        });
                    }
                } else {
                    // A failed reply keeps the current items; the no-data view appears only when
                    // the adapter is still empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                updateAppList(null);
                            }
                            sequenceTracker.resetSequencesWithPacketId();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(tag, ex);
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    /**
     * Missing fields fall back to the defaults of optInt, optString and optDouble (0, an empty
     * string and NaN), so an entry without an id gets id 0.
     */
    public SuggestedApp parseAgentOrderDTO(JSONObject jsonObject) {

        SuggestedApp suggestedApp = new SuggestedApp();
        try {
            suggestedApp.setId(jsonObject.optInt(ApiKeys.ENTRY_ID));
            suggestedApp.setAppLink(jsonObject.optString("apLnk"));
            suggestedApp.setAppName(jsonObject.optString("apNm"));
            suggestedApp.setAppImage(jsonObject.optString("apImg"));
            suggestedApp.setRewardAmount(jsonObject.optDouble("rwrdAmnt"));
            suggestedApp.setRewardCurrency(jsonObject.optString("rwrdDesc"));
            suggestedApp.setWeight(jsonObject.optInt("wght"));
        } catch (Exception ignored) {
        }

        return suggestedApp;
    }

    /**
     * Keeps the first entry for each id and records it in appsById; a null map turns the filtering
     * off. Example: a page with ids 3, 5, 3, where 5 is already known, yields only 3. A missing
     * appList or a bad item ends parsing and returns the items read so far.
     */
    public ArrayList<SuggestedApp> parseDownloadAppList(JSONObject jsonObject, HashMap<Integer, SuggestedApp> appsById) {
        ArrayList<SuggestedApp> orderList = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("appList");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObject = array.getJSONObject(i);
                    SuggestedApp suggestedApp = parseAgentOrderDTO(itemObject);
                    if (appsById == null || !appsById.containsKey(suggestedApp.getId())) {
                        orderList.add(suggestedApp);
                        if (appsById != null) {
                            appsById.put(suggestedApp.getId(), suggestedApp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("DownloadAppDTO", e);
        }
        return orderList;
    }

    private void setListeners() {
    }

}
