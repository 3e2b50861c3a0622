package com.lantazo.ring.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.adapter.AgentListAdapter;
import com.lantazo.ring.agent.callback.VoteListener;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the countrywide agents the user can vote for and sends votes. It listens for 1032, the
 * agent list that may span several packets, and 1034, the vote result.
 */
public class AgentVoteActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton;
    public TextView titleView;
    private ImageView moreOptionsButton;
    private RelativeLayout loadingScreen;
    private SwipeRefreshLayout refreshLayout;
    private CountDownTimer loadingTimer;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AgentListAdapter agentAdapter;
    private ArrayList<ReferralMember> agentList;
    /**
     * Keyed by utId, so a member repeated across the packets of one reply is added only once. It
     * is replaced together with agentList on every reload.
     */
    private HashMap<Long, ReferralMember> userIdMap = new HashMap<>();

    private SequenceTracker sequenceTracker;
    private int[] actionCodes = {1032, 1034};

    private void hideLoading() {
        try {
            loadingScreen.setVisibility(View.GONE);
            if (loadingTimer != null) {
                // Calling onFinish directly also resets the sequence tracker. cancel then stops
                // any further ticks. Errors are ignored.
                loadingTimer.onFinish();
                loadingTimer.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.vote_for_agent);
        moreOptionsButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionsButton.setImageResource(2131232063);
        moreOptionsButton.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        sequenceTracker = new SequenceTracker();
        loadingScreen = findViewById(R.id.relative_loading_screen);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        recyclerView = findViewById(R.id.recycleview_vote_agent);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        agentAdapter = new AgentListAdapter(this, new VoteListener() {
            @Override
            public void onVote(String referrerUTID) {
                voteForAgent(referrerUTID);
            }
        });
        agentAdapter.setShouldShowHeader(true);
        recyclerView.setAdapter(agentAdapter);

        // 3 seconds with 1-second ticks. If the connection is lost, the loading screen stays
        // visible, the tracker is reset and the timer is cancelled, so onFinish cannot hide the
        // screen. Otherwise onFinish hides the loading screen after 3 seconds, whether or not all
        // packets have arrived.
        loadingTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    loadingScreen.setVisibility(View.VISIBLE);
                    sequenceTracker.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                loadingScreen.setVisibility(View.GONE);
                sequenceTracker.resetSequencesWithPacketId();
            }
        };

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAgentList();
                // The swipe spinner is stopped at once. The full-screen loading view shows
                // progress instead.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadAgentList() {
        // Without a connection nothing is sent and the current list stays on screen.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            sequenceTracker.resetSequencesWithPacketId();
            return;
        }

        // The list and map are emptied before sending, so the reply rebuilds the list from
        // nothing. The stored packet id lets replies to older requests be dropped.
        agentList = new ArrayList<>();
        userIdMap = new HashMap<>();
        sequenceTracker.setPacketId(RequestSender.myAgentListRequest(AgentType.COUNTRYWIDE));
        loadingScreen.setVisibility(View.VISIBLE);
        loadingTimer.start();
    }

    private void voteForAgent(String ringID) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // A vote sends two requests for the same ringID: the vote itself and an add-referral
        // request. Loading shows until the 1034 reply or the 3-second timer.
        RequestSender.voteForAgent(ringID, AgentType.COUNTRYWIDE);
        WalletRequests.sendAddReferralRequest(ringID);
        loadingScreen.setVisibility(View.VISIBLE);
        loadingTimer.start();
    }

    private void showAgents(ArrayList<ReferralMember> members, boolean shouldLoadMore) {
        if (recyclerView != null && agentAdapter != null) {
            agentAdapter.setData(members, shouldLoadMore);
            agentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request codes checked in onActivityResult: the referrer search and the barcode scan, whose
     * ring ID comes back in BarcodeScanningActivity.EXTRA_USER_RINGID.
     */
    public static int searchRequestCode = 1014;
    public static int barcodeRequestCode = 1015;


    public static void startAddReferrerActivity(Activity activity) {
        Intent intent = new Intent(activity, AgentVoteActivity.class);
        // SINGLE_TOP reuses this activity if it is already on top instead of stacking a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any exception, such as an identity shorter than the digit
        // count, is swallowed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == searchRequestCode) {
                    if (data != null) {
                        Profile profileInfo = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
                        if (profileInfo != null) {
                            int modDgt = ServerUrls.getDisplayableDigits();
                            // Keeps the last getDisplayableDigits characters of the identity. For
                            // example, 12 characters with 8 digits keeps the final 8.
                            String result = profileInfo.getUserIdentity().substring(profileInfo.getUserIdentity().length() - modDgt);
                            if (agentAdapter != null) {
                                agentAdapter.setSelectedRingID(result);
                            }
                        }
                    }
                } else if (requestCode == barcodeRequestCode) {
                    if (data != null) {
                        String ringID = data.getStringExtra(BarcodeScanningActivity.EXTRA_USER_RINGID);
                        if (!TextUtils.isEmpty(ringID)) {
                            if (agentAdapter != null) {
                                agentAdapter.setSelectedRingID(ringID);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }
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
        setContentView(R.layout.activity_agent_vote);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        initViews();
        loadAgentList();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer before the activity goes away.
        hideLoading();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int actionID, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject;
        try {
            jsonObject = packet.getJsonObject();

            switch (packet.getAction()) {
                case 1032:
                    // Packets belonging to any request other than the latest list request are
                    // ignored.
                    if (!packet.getClientPacketID().equalsIgnoreCase(sequenceTracker.getPacketId())) {
                        return;
                    }

                    if (!jsonObject.optBoolean(ApiKeys.success)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sequenceTracker.resetSequencesWithPacketId();
                            }
                        });
                        return;
                    }
                    try {
                        // A reply without a sequence counts as "1/1", a single packet. Once every
                        // part has arrived, the tracker is reset and loading is hidden.
                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            sequenceTracker.resetSequencesWithPacketId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("usrLst");
                        final int voteCount = jsonObject.optInt(ApiKeys.transactionRef);
                        final int maxVoteCount = jsonObject.optInt("mxVtCnt");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReferralMember referralMember = new ReferralMember();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                referralMember.setUtId(jsonObject1.optLong("utId"));
                                referralMember.setUserId(jsonObject1.optString(ApiKeys.uniqueUserId));
                                referralMember.setName(jsonObject1.optString("nm"));

                                if (jsonObject1.has(ApiKeys.profileImage)) {
                                    String urlString = ServerUrls.getImageServerBaseUrl() + jsonObject1.optString(ApiKeys.profileImage);
                                    referralMember.setProfileImage(urlString);
                                }

                                if (!userIdMap.containsKey(referralMember.getUtId())) {
                                    userIdMap.put(referralMember.getUtId(), referralMember);
                                    agentList.add(referralMember);
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is redrawn after every packet. For example, voteCount 2
                                // with max 3 allows more votes, while both counts missing gives 0
                                // < 0, which is false.
                                showAgents(agentList, voteCount < maxVoteCount);
                            }
                        });
                    } catch (Exception ignored) {

                    }
                    break;
                case 1034:
                    // The dialog appears whenever "mg" is not empty, even on failure. On success
                    // the list reloads and the selected ring ID is cleared.
                    final String message = "" + jsonObject.optString("mg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (!TextUtils.isEmpty(message)) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(AgentVoteActivity.this, message, AgentVoteActivity.this.getString(R.string.ok), null, true);
                            }
                            if (jsonObject.optBoolean(ApiKeys.success)) {
                                loadAgentList();
                                if (agentAdapter != null) {
                                    agentAdapter.setSelectedRingID("");
                                }
                            }
                        }
                    });

                    break;
            }
        } catch (Exception e) {
            // Errors outside the 1032 parsing block are logged. Those inside it are swallowed.
            ShareHelper.errorLog("AgentVoteActivity", " " + e.toString());
        }
    }
}
