/*
 * Shows ongoing event lotteries in a horizontal list loaded from the server through the packet
 * queue. onCreate subscribes to action 3201 and sends one list request; SequenceTracker keeps that
 * request's client packet id. In onReceivedMessage, replies for other packet ids are dropped.
 * Successful, non-empty replies are parsed with lotteryCache and handed to the adapter on the UI
 * thread, and multi-part replies are tracked by their sequence string. onPause and onResume tell
 * the adapter whether the screen is paused and how long it was away. Tapping a lottery opens its
 * profile, and the my-lottery row opens MyLotteryActivity.
 */
package com.lantazo.walletgold;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lantazo.walletgold.adapters.LotteryListAdapter;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.listener.OnLotteryClickListener;
import com.lantazo.walletgold.model.Lottery;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EventLotteryHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private ImageView backButton;
    public TextView titleText;
    private ImageView moreOptionButton;
    private LinearLayout myLotteryLayout;
    private RecyclerView ongoingList;

    private LotteryListAdapter lotteryAdapter;

    /**
     * Sent unchanged with the request; nothing on this screen changes it.
     */
    private String lotteryQuery = "";

    /**
     * Passed to LotteryUtils.parseLotteryDTOArray on every reply, so it persists across responses
     * for the life of this screen.
     */
    private HashMap<Long, Lottery> lotteryCache = new HashMap<>();
    /**
     * Holds the client packet id of the latest request and the sequence parts received for it;
     * replies are matched against that id.
     */
    private SequenceTracker packetTracker = new SequenceTracker();
    /**
     * Zero means no pause is waiting to be measured.
     */
    private long lastPauseTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_lottery_home);

        // actionIds is declared further down, but as a field initializer it already holds {3201}
        // here. Registering before the request is sent means the reply cannot arrive with no
        // listener; onDestroy removes the registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        setupActionBar();
        setupLotteryList();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.events);
        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.wallet_more);
        moreOptionButton.setVisibility(View.GONE);
        moreOptionButton.setOnClickListener(this);
    }

    private void setupLotteryList() {
        myLotteryLayout = findViewById(R.id.linear_my_lottery);
        ongoingList = findViewById(R.id.ongoing_lottery);
        ongoingList.setHasFixedSize(true);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ongoingList.setLayoutManager(layoutManager);
        lotteryAdapter = new LotteryListAdapter(this);
        lotteryAdapter.setCallBackListener(new OnLotteryClickListener() {
            @Override
            public void onItemClick(Lottery lottery, int position) {
                ProfileLauncher.startMainProfileForLottery(EventLotteryHomeActivity.this, lottery.getPageId(),lottery.getProfileType(),lottery.getLotteryId(), lottery.getEventType(), lottery.getPackageId());
            }
        });
        ongoingList.setAdapter(lotteryAdapter);
        myLotteryLayout.setOnClickListener(this);
    }

    private void sendServerRequest() {
        // When offline, only a toast is shown and no packet id is stored, so no reply will be
        // accepted until a request is sent.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The sender returns the client packet id, which onReceivedMessage compares against every
        // incoming 3201 reply.
        packetTracker.setPacketId(WalletRequestSender.sendLotteryListRequest(lotteryQuery, 0l));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.linear_my_lottery:
                MyLotteryActivity.startMyLotteryActivity(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.debugLog("EventLotteryHomeActivity", "ON Resume " + lastPauseTime);
        if (lotteryAdapter != null) {
            long timeDiff = 0;
            // Example: a pause at 10,000 ms and a resume at 13,500 ms passes 3,500 to the adapter.
            // Resetting to 0 keeps one pause from being counted twice, and a first resume passes
            // 0.
            if (lastPauseTime > 0) {
                timeDiff = System.currentTimeMillis() - lastPauseTime;
                lastPauseTime = 0;
            }
            lotteryAdapter.setActivitystatus(false, timeDiff);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lotteryAdapter != null) {
            lastPauseTime = System.currentTimeMillis();
            ShareHelper.debugLog("EventLotteryHomeActivity", "ON PAUSE " + lastPauseTime);
            // true tells the adapter the screen is paused; the elapsed time is supplied on resume
            // instead.
            lotteryAdapter.setActivitystatus(true, 0);
        }
    }

    /**
     * The only action this screen listens for, and the one case handled in onReceivedMessage.
     */
    private int[] actionIds = {3201};

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject rootObject = packet.getJsonObject();
            int action = packet.getAction();
            final boolean isSuccess = rootObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 3201:
                    // A 3201 reply for another request has a different client packet id and is
                    // ignored.
                    if (!packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog("EventLotteryHomeActivity", "RETURNED");
                        return;
                    }
                    // Unlike optBoolean, getBoolean throws when the key is absent; that lands in
                    // the catch below, and the packet is only logged.
                    if (rootObject.getBoolean(ApiKeys.success)) {
                        final ArrayList<Lottery> lotteries = LotteryUtils.parseLotteryDTOArray(rootObject, lotteryCache);
                        // A successful but empty reply changes nothing here, not even the sequence
                        // tracker.
                        if (lotteries.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply without a sequence defaults to "1/1", so it counts
                                    // as a single complete part.
                                    String sequence = rootObject.optString(ApiKeys.sequence, "1/1");
                                    ShareHelper.debugLog("EventLotteryHomeActivity", "SEQ " + sequence);
                                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                    // Once every part of the sequence has been seen, the tracker's
                                    // parts are cleared for this packet id.
                                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetTracker.resetSequencesWithPacketId();
                                    }
                                    ShareHelper.debugLog("EventLotteryHomeActivity", "new items " + lotteries.size());
                                    if (lotteryAdapter != null) {
                                        ongoingList.setVisibility(View.VISIBLE);
                                        // The list is made visible and the parsed lotteries are
                                        // passed to the adapter.
                                        lotteryAdapter.setAddItems(lotteries);
                                        ShareHelper.debugLog("EventLotteryHomeActivity", "adapter not null ");
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure, the sequence parts collected so far are discarded on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                packetTracker.resetSequencesWithPacketId();
                            }
                        });

                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception, including JSON errors, is logged and swallowed, so a bad packet never
            // reaches the UI.
            ShareHelper.printStackTrace("EventLotteryHomeActivity", e);
        }
    }
    
    /**
     * This screen does not use local data events.
     */
    @Override
    public void onLocalDataReceived(int what, Object data) {

    }
}
