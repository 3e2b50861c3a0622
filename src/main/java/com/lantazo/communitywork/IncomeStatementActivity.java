/*
 * Shows a community worker's income statement as a list with header totals. On create it reads the
 * worker profile and job type from the launching intent, builds the list and a 20-second loading
 * timer, then asks the server for the statement. The reply comes back through the packet queue as
 * action 620 in onReceivedMessage. That method parses the header totals and each entry into
 * WorkEarning objects and hands them to the adapter on the UI thread. The progress bar appears
 * when a request goes out and is hidden by the reply or by the timer running out; swipe-to-refresh
 * repeats the request.
 */
package com.lantazo.communitywork;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.communitywork.adapter.IncomeStatementAdapter;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.WorkEarning;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeStatementActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private static final String TAG = IncomeStatementActivity.class.getSimpleName();

    /**
     * Packet actions this screen listens for. The same array is passed to both add and remove on
     * the queue, so onDestroy undoes exactly what onCreate registered.
     */
    private int[] actionIds = new int[]{620};

    private ImageView backIcon;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private IncomeStatementAdapter adapter;
    /**
     * Taken from the intent; sendServerRequest reads its membership id, and the adapter is given
     * it, so it must be loaded before initViews and the first request.
     */
    private CommunityWorkProfile workerProfile;
    /**
     * Stays 0 when the launching intent carries no job type extra.
     */
    private int mainJobType;
    private TextView noDataView;
    private ProgressBar progressBar;
    private CountDownTimer loadingTimer;


    // extras
    private void loadExtras() {
        // Each extra is read only when present, so a missing extra leaves the field at its
        // default: a null profile or job type 0.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_main_job_type")) {
            mainJobType = intent.getIntExtra("extra_main_job_type", 0);
        }

        if (intent != null && intent.hasExtra("community_worker_profile")) {
            workerProfile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_profile");
        }
    }

    /**
     * Posts to the UI thread so it can be called both from lifecycle methods and from
     * onReceivedMessage. It hides the bar only if it is showing, and cancels the timer so a later
     * onFinish does not run.
     */
    private void hideProgress() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                // loadingTimer is created in initViews, so this relies on initViews having run
                // before any call here.
                loadingTimer.cancel();
            }
        });
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.incomestatement_title);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyler_list);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The same colour is given for all three spinner colours.
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);


        // Vertical and not reversed, so entries appear in the order the adapter holds them.
        LinearLayoutManager linlayoutmanager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linlayoutmanager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linlayoutmanager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        // Built after loadExtras (see onCreate order), so the adapter receives the profile from
        // the intent rather than null.
        adapter = new IncomeStatementAdapter(this, workerProfile);
        recyclerView.setAdapter(adapter);


        // hides the progress bar if no response arrives within 20 seconds
        loadingTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs only if hideProgress did not cancel the timer first, that is, when no reply
                // arrived in time.
                progressBar.setVisibility(View.GONE);
            }
        };

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                // The swipe spinner is stopped at once; loading is then shown by the progress bar
                // that sendServerRequest makes visible.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The extra keys written here are the ones loadExtras reads; both sides must change together.
     */
    public static void start(Context context, CommunityWorkProfile profile, int mainJob) {
        Intent intent = new Intent(context, IncomeStatementActivity.class);
        intent.putExtra("community_worker_profile", profile);
        intent.putExtra("extra_main_job_type", mainJob);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_statement);
        // Registered before the first request is sent, so the 620 reply has a listener when it
        // arrives.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        loadExtras();
        initActionBar();
        // Order matters: loadExtras fills the profile and job type that initViews and
        // sendServerRequest use, and initViews creates progressBar and loadingTimer before
        // sendServerRequest touches them.
        initViews();
        sendServerRequest();

    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so no further replies reach this finished screen.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        hideProgress();
        super.onDestroy();
    }

    /**
     * Local data events are not used by this screen.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int pckt_action = packet.getAction();
            // A reply without the success key counts as a failure.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);

            switch (pckt_action) {
                case 620: {
                    // Progress is hidden for any 620 reply, whether it succeeded or not.
                    hideProgress();
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        final ArrayList<WorkEarning> incomeList = new ArrayList<>();
                        // org.json optDouble yields NaN when the key is absent, and that value
                        // goes to the header unchanged; the same holds for memberFee.
                        double totalIncome = jsonObject.optDouble(ApiKeys.totalIncome);
                        String currency = jsonObject.optString(ApiKeys.currencyCode);
                        double memberFee = jsonObject.optDouble(ApiKeys.memberFee);
                        // A successful reply with a missing or empty list leaves the adapter
                        // untouched, header included.
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject workObj = jsonArray.optJSONObject(i);
                                // Entries that are not JSON objects are skipped; for example, a
                                // list of three with one null entry gives two rows.
                                if (workObj != null) {
                                    WorkEarning workEarning = new WorkEarning();
                                    workEarning.setId(workObj.optInt(ApiKeys.entryId));
                                    workEarning.setTitle(workObj.optString("ttl"));
                                    workEarning.setWeight(workObj.optInt("wgt"));
                                    workEarning.setTotalEarn(workObj.optDouble(ApiKeys.totalIncome));
                                    workEarning.setCurrency(workObj.optString(ApiKeys.currencyCode));

                                    incomeList.add(workEarning);
                                }
                            }
                            // Adapter updates go to the UI thread; incomeList and the header
                            // values are final locals captured by the runnable.
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        // Header totals are set before the rows are added.
                                        adapter.setHeaderInfo(totalIncome, memberFee, currency);
                                        adapter.addIncomeArrayList(incomeList);
                                    }
                                }
                            });
                        }
                    } else {
                        // On a failed reply the adapter is given an empty list.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.addIncomeArrayList(new ArrayList<WorkEarning>());
                                }
                            }
                        });
                    }
                }
                break;
            }

        } catch (Exception e) {
            // Any parse error is only logged; the screen keeps whatever it showed before, with
            // progress already hidden.
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    public void sendServerRequest() {
        // Offline: a toast is shown and nothing else happens, so the progress bar and timer stay
        // as they were.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // workerProfile must be non-null here, which holds only when the intent carried the
        // profile extra.
        RequestSender.getIncomeStatementList(workerProfile.getMembershipId(), mainJobType);
        progressBar.setVisibility(View.VISIBLE);
        // Starts the 20-second fallback that hides the bar if no 620 reply cancels it first.
        loadingTimer.start();
    }
}
