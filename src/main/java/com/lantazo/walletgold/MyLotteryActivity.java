/*
 * Lists the user's purchased lotteries page by page and marks their winning tickets. Tapping a row
 * opens the profile of that lottery's page. onCreate registers for actions 3203 (list pages) and
 * 3209 (winning tickets) and sends both requests; scrolling near the end asks for the next page
 * using nextPageToken. A SequenceTracker links the current list request's packet id to its reply
 * parts: 3203 replies with any other id are dropped, and loading stays true until every part has
 * arrived, which blocks further page requests. The two maps are handed to the parsers so entries
 * are kept by id across pages.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletgold.adapters.MyLotteryListAdapter;
import com.lantazo.walletgold.listener.OnLotteryClickListener;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.model.LotteryWinner;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketQueueProcessor;
import actions.PacketListener;

import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyLotteryActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    /**
     * Registered in onCreate and removed in onDestroy: 3203 carries a page of lotteries, 3209 the
     * winning tickets.
     */
    private int[] actionCodes = {3203, 3209};
    private ImageView backButton, moreOptionButton;
    private RecyclerView recyclerView;
    private MyLotteryListAdapter adapter;
    private int lastVisiblePosition, totalItemCount;
    private CountDownTimer loadTimer;
    private TextView emptyListText;
    private SequenceTracker sequenceTracker = new SequenceTracker();
    private HashMap<Long, Lottery> lotteriesById = new HashMap<>();
    private HashMap<String, LotteryWinner> winningTicketsById = new HashMap<>();
    private ProgressBar progressBar;
    /**
     * 0 for the first request; each parsed page replaces it with its "nxtPvt" value, or 0 if that
     * key is absent.
     */
    private long nextPageToken = 0;
    public TextView titleText;

    /**
     * For example, with 20 items loaded and item 18 as the last visible one, 20 <= 18 + 2 holds
     * and the next page is requested.
     */
    private int prefetchThreshold = 2;
    /**
     * True from sending a page request until all its parts arrive or it fails; the scroll listener
     * requests nothing while it is set.
     */
    private boolean loading = false;

    /**
     * Also cancels the 20 s load timer, so its onFinish no longer fires for this load.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                loadTimer.cancel();
            }
        });
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.gold_coin_my_lottery);
        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(2131232063);
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerMyLotteryList);
        recyclerView.setHasFixedSize(true);
        emptyListText = findViewById(R.id.txt_unavilable_list);
        emptyListText.setVisibility(View.GONE);
        final CustomLinearLayoutManager manager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(manager);
        adapter = new MyLotteryListAdapter(this);
        adapter.setCallBackListener(new OnLotteryClickListener() {
            @Override
            public void onItemClick(Lottery lottery, int position) {
                ProfileLauncher.startMainProfile(MyLotteryActivity.this, lottery.getPageId(), lottery.getProfileType());
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                totalItemCount = manager.getItemCount();
                lastVisiblePosition = manager.findLastVisibleItemPosition();
                // Loads the next page when the end of the list comes near.
                if (!loading && totalItemCount <= (lastVisiblePosition + prefetchThreshold)) {
                    // Clears the previous request's sequence state before a new packet id is
                    // stored for the next page.
                    sequenceTracker.resetSequencesWithPacketId();
                    requestLotteryList();
                }
            }
        });
        // Fallback that hides the spinner after 20 s if no 3203 reply has arrived to do it.
        loadTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
        progressBar.setVisibility(View.VISIBLE);
        loadTimer.start();
    }

    /**
     * Allows the next page request and clears the tracked sequence parts.
     */
    private void resetLoadingState() {
        loading = false;
        sequenceTracker.resetSequencesWithPacketId();
    }

    public static void startMyLotteryActivity(Activity activity) {
        Intent intent = new Intent(activity, MyLotteryActivity.class);
        activity.startActivity(intent);
    }


    private void requestLotteryList() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            loading = true;
            // The returned packet id is stored so onReceivedMessage can reject replies that belong
            // to other requests.
            String packetId = WalletRequestSender.sendMyLotteryListRequest(0, nextPageToken);
            sequenceTracker.setPacketId(packetId);
        }
    }

    private void requestWinnerList() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            // Winner replies are not tracked by packet id; each successful 3209 is parsed.
            WalletRequestSender.sendMyLotteryWinnerList(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        initViews();
        requestLotteryList();
        requestWinnerList();
    }

    @Override
    protected void onDestroy() {
        try {
            if (loadTimer != null)
                loadTimer.cancel();
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyLotteryActivity", e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }


    private void parseLotteryList(JSONObject jsonObject, Packet packet) {
        try {
            // The parser is given lotteriesById, and its returned list is what gets appended to
            // the adapter.
            ArrayList<Lottery> lotteryArrayList = LotteryUtils.parseMyLotteryListByLotteryID(jsonObject, lotteriesById);
            nextPageToken = jsonObject.optLong("nxtPvt");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply without a sequence counts as a single part, "1/1", which completes
                    // the request at once.
                    String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                    ShareHelper.debugLog("MyLotteryActivity", "SEQ " + sequence);
                    sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    // Until every part of this request's sequence has arrived, loading stays true
                    // and scrolling requests nothing more.
                    if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId())
                        resetLoadingState();
                    if (lotteryArrayList.size() > 0) {
                        ShareHelper.debugLog("MyLotteryActivity", "new items " + lotteryArrayList.size());
                        adapter.setAddItems(lotteryArrayList);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty part shows the empty text only if nothing has been loaded yet,
                        // so earlier pages stay visible.
                        if (adapter.getItemCount() == 0) {
                            emptyListText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyLotteryActivity", e);
        }
    }

    private void parseMyWinnerTickets(JSONObject jsonObject) {
        try {
            // The parser fills winningTicketsById, and the whole map, not just this reply's
            // tickets, is passed to the adapter.
            ArrayList<LotteryWinner> winningTickets = LotteryUtils.parseWinningTicketList(jsonObject, winningTicketsById);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (winningTickets.size() > 0 && adapter != null) {
                            adapter.updateMyWinningTickets(winningTicketsById);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyLotteryActivity", e);
        }
    }


    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 3203:
                    // Runs before the packet-id check, so any 3203 reply, even a stale one, hides
                    // the spinner and stops the timer.
                    hideLoading();
                    if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog("MyLotteryActivity", "RETURNED");
                        return;
                    }
                    // getBoolean throws when the success key is missing; the outer catch logs it
                    // and loading stays true. An explicit failure clears loading so scrolling can
                    // retry.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        parseLotteryList(jsonObject, packet);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetLoadingState();
                                if (adapter.getItemCount() == 0) {
                                    emptyListText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;

                case 3209:
                    // Only successful winner replies are parsed; failures are silently ignored.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        parseMyWinnerTickets(jsonObject);
                    }

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("MyLotteryActivity", e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }
}
