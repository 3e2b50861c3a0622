/*
 * Shows a community worker's benefits and work items for one main job type. onCreate registers
 * this screen for packet actions 609 and 610, reads the profile and job type from the launching
 * intent, builds the views and sends two requests. Replies arrive in onReceivedMessage, are parsed
 * into CommissionInfo or WorkItem lists and passed to the adapter on the UI thread. A progress bar
 * is shown while requests are pending and is hidden by the first reply or by a 20-second timer.
 * loadExtras must run before initViews, and initViews before sendServerRequest, because each step
 * reads fields the previous one sets.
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

import com.lantazo.communitywork.adapter.WorkBenefitsAdapter;
import com.lantazo.communitywork.model.CommissionInfo;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.WorkItem;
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

public class WorkDetailsAndBenefitsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private static final String TAG = WorkDetailsAndBenefitsActivity.class.getSimpleName();

    /**
     * The same array is used to register and unregister the listener; 609 carries the benefit list
     * and 610 the work list, matching the cases in onReceivedMessage.
     */
    private int[] actionIds = new int[]{609, 610};

    private ImageView backIcon;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WorkBenefitsAdapter adapter;
    private CommunityWorkProfile workerProfile;
    /**
     * Stays 0 when the launching intent has no job-type extra.
     */
    private int mainJobType;
    private TextView noDataView;
    private ProgressBar progressBar;
    private CountDownTimer loadingTimer;


    // extras
    private void loadExtras() {
        // Each field is assigned only when its extra is present; otherwise mainJobType keeps 0 and
        // workerProfile keeps null.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_main_job_type")) {
            mainJobType = intent.getIntExtra("extra_main_job_type", 0);
        }

        if (intent != null && intent.hasExtra("community_worker_profile")) {
            // The cast relies on the extra holding a CommunityWorkProfile, which start puts under
            // this key.
            workerProfile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_profile");
        }
    }

    private void hideProgress() {
        // Replies can arrive off the main thread, so the view change and the timer cancel are
        // posted to the UI thread. Cancelling stops a later onFinish from running once a reply has
        // already arrived or the screen is closing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                loadingTimer.cancel();
            }
        });
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.work_detail_and_benefits);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_work_benefit);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);


        // Vertical and not reversed, so items are listed top to bottom in the order the adapter
        // holds them.
        LinearLayoutManager linlayoutmanager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linlayoutmanager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linlayoutmanager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        // Built after loadExtras so the adapter receives the job type taken from the intent.
        adapter = new WorkBenefitsAdapter(this, true, mainJobType);
        recyclerView.setAdapter(adapter);

        // hides the progress bar if no response arrives within 20 seconds
        loadingTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        // A swipe sends both requests again and clears the swipe spinner at once, leaving the
        // progress bar to show loading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The extra keys here are the ones loadExtras reads, so both must change together.
     */
    public static void start(Context context, CommunityWorkProfile profile, int mainJob) {
        Intent intent = new Intent(context, WorkDetailsAndBenefitsActivity.class);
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
        setContentView(R.layout.activity_work_details_and_benefits);
        // Registered before sendServerRequest runs, so replies to the first requests reach this
        // listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        loadExtras();
        initActionBar();
        initViews();
        sendServerRequest();

    }

    @Override
    public void onDestroy() {
        // Unregistering with the same ids stops packet callbacks after destruction; hideProgress
        // then cancels the pending timer.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Any exception while parsing is logged and dropped, leaving the adapter's current lists
        // unchanged.
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int pckt_action = packet.getAction();
            // A missing success key counts as false, which sends the reply to the branch that
            // clears the list.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);

            switch (pckt_action) {
                case 609: {
                    // Each reply hides the bar and cancels the timer, so the first of the two
                    // replies ends the loading state even if the other is still pending.
                    hideProgress();
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        final ArrayList<CommissionInfo> benefitList = new ArrayList<>();
                        // When success is true but the list is missing or empty, the adapter is
                        // not updated and keeps whatever it showed before.
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Entries that are not JSON objects come back as null and are
                                // skipped; for example, three entries with one plain string give a
                                // list of two.
                                JSONObject workObj = jsonArray.optJSONObject(i);
                                if (workObj != null) {
                                    CommissionInfo commissionInfo = new CommissionInfo();
                                    // The opt getters return 0 or an empty string for missing
                                    // keys, so an incomplete entry still yields an item.
                                    commissionInfo.setId(workObj.optInt(ApiKeys.entryId));
                                    commissionInfo.setTitle(workObj.optString("ttl"));
                                    commissionInfo.setImg(workObj.optString("img"));
                                    commissionInfo.setBodyMsg(workObj.optString(ApiKeys.bodyMessage));
                                    commissionInfo.setWeight(workObj.optInt("wgt"));
                                    commissionInfo.setCommissionType(workObj.optInt(ApiKeys.commissionType));

                                    benefitList.add(commissionInfo);
                                }
                            }
                            // The list is built on the calling thread and handed to the adapter on
                            // the UI thread; the null check covers replies that land before
                            // initViews creates the adapter.
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setCommisionInfoList(benefitList);
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed reply replaces the benefit list with an empty one, unlike a
                        // successful empty reply, which leaves it unchanged.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setCommisionInfoList(new ArrayList<CommissionInfo>());
                                }
                            }
                        });
                    }
                }
                break;
                // Parsed like 609 but into WorkItem, which also takes a work type, a button color
                // and button text.
                case 610:
                    hideProgress();
                    if (success) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        final ArrayList<WorkItem> benefitList = new ArrayList<>();
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject workObj = jsonArray.optJSONObject(i);
                                if (workObj != null) {
                                    WorkItem commissionInfo = new WorkItem();
                                    commissionInfo.setId(workObj.optInt(ApiKeys.entryId));
                                    commissionInfo.setTitle(workObj.optString("ttl"));
                                    commissionInfo.setImg(workObj.optString("img"));
                                    commissionInfo.setBodyMsg(workObj.optString(ApiKeys.bodyMessage));
                                    commissionInfo.setWeight(workObj.optInt("wgt"));
                                    commissionInfo.setType(workObj.optInt(ApiKeys.workType));
                                    commissionInfo.setBtnColor(workObj.optString(ApiKeys.buttonColor));
                                    commissionInfo.setBtnTxt(workObj.optString("btnTxt"));

                                    benefitList.add(commissionInfo);
                                }
                            }
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setWorkItemDTOArrayList(benefitList);
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed reply clears the work list in the adapter.
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setWorkItemDTOArrayList(new ArrayList<WorkItem>());
                                }
                            }
                        });
                    }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }


    /**
     * Without a connection it only shows a toast and returns, so neither the progress bar nor the
     * timer starts. Otherwise it sends one request for each action, using the same membership id
     * and job type.
     */
    public void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestSender.getCommunityMemberBenefitList(workerProfile.getMembershipId(), mainJobType);
        RequestSender.getCommunitWorktList(workerProfile.getMembershipId(), mainJobType);
        // Shown after both requests are sent; the timer started next is the fallback that hides it
        // if no reply arrives.
        progressBar.setVisibility(View.VISIBLE);
        loadingTimer.start();
    }
}
