/*
 * Lists the draws of one lottery page in a vertical, paged list and returns the chosen draw's
 * lottery id to the caller as the activity result. Callers start it through
 * startDrawDatePickerActivityForResult, which puts the page id in the intent. onCreate subscribes
 * to action 3208 and requests the first page. Each reply that matches the tracked packet id
 * appends its draws and stores the next pivot for the following request. The scroll listener asks
 * for more while no request is pending, and an empty-state text appears when nothing has been
 * loaded.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletgold.adapters.LotteryDrawDateListAdapter;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.listener.OnLotteryDrawClickListener;
import com.lantazo.walletgold.model.LotteryDraw;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoteryDrawDatePickerActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private ImageView backButton;
    public TextView titleText;
    private ImageView moreOptionButton;
    private RecyclerView drawList;
    private LotteryDrawDateListAdapter drawAdapter;
    /**
     * Read from the LOTTERY_PAGE_ID extra and left at 0 when the extra is absent; it is sent with
     * every draw request.
     */
    private long lotteryPageId;

    /**
     * As a field initializer this is set before onCreate runs, so it is ready when the listener is
     * registered.
     */
    private int[] actionIds = {3208};
    private SequenceTracker packetTracker = new SequenceTracker();
    /**
     * Starts at 0 for the first page, and each successful reply overwrites it with nxtPvt (0 when
     * that key is missing, since optLong defaults to 0).
     */
    private long nextPivot;
    /**
     * preloadThreshold is how many rows short of the end a scroll may get before the next page is
     * requested.
     */
    private int itemCount, preloadThreshold = 5, lastVisiblePosition;
    /**
     * true from the moment a request is sent until every sequence part arrives or a failure comes
     * back; it blocks duplicate requests from scrolling.
     */
    private boolean requestPending = false;
    private HashMap<Long, LotteryDraw> lotteryCache = new HashMap<>();

    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotery_draw_date_picker);
        // Registering before the request is sent ensures the first reply has a listener.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readIntentExtras();
        setupActionBar();
        setupDrawList();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("LOTTERY_PAGE_ID")) {
            lotteryPageId = intent.getLongExtra("LOTTERY_PAGE_ID", 0);
        }
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.choose_lottery);
        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.wallet_more);
        // INVISIBLE, unlike GONE, keeps the button's space in the action bar while it is hidden.
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    private void setupDrawList() {
        emptyText = findViewById(R.id.txt_unavilable_list);
        // Kept hidden until a reply leaves the adapter with no rows.
        emptyText.setVisibility(View.GONE);

        drawList = findViewById(R.id.recyclerDrawDatePicker);
        drawList.setHasFixedSize(true);
        drawList.setNestedScrollingEnabled(false);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        drawList.setLayoutManager(layoutManager);
        drawAdapter = new LotteryDrawDateListAdapter(this);
        drawAdapter.setCallBackListener(new OnLotteryDrawClickListener() {
            @Override
            public void onItemClick(LotteryDraw draw, int position) {
                // The result intent carries LOTTERY_ID; finishing returns it to the caller under
                // the request code used when the picker was started.
                Intent intent = new Intent();
                intent.putExtra("LOTTERY_ID", draw.getLotteryID());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        drawList.setAdapter(drawAdapter);
        drawList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // load the next page when nearing the end of the list
                if (!requestPending && itemCount <= (lastVisiblePosition + preloadThreshold)) {
                    // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5 triggers a
                    // request, while at row 14 it does not. The tracker is cleared before the new
                    // request.
                    packetTracker.resetSequencesWithPacketId();
                    sendServerRequest();
                }
            }
        });

    }

    /**
     * Ends the current request cycle, which lets the scroll listener ask for the next page.
     */
    private void resetRequestState() {
        packetTracker.resetSequencesWithPacketId();
        requestPending = false;
    }

    private void sendServerRequest() {
        // When offline, requestPending is left as it was, so a later scroll can try again once it
        // is false.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before sending so that scroll events during the round trip cannot start a second
        // request.
        requestPending = true;
        // nextPivot tells the server where the next page starts, and the sender's returned packet
        // id becomes the one that replies must match.
        packetTracker.setPacketId(WalletRequestSender.sendDrawListRequest(lotteryPageId, nextPivot, 0));
    }

    /**
     * Uses PrizeDetailsActivity.DRAW_DATE_PICKER_REQUEST as the request code, so the caller can
     * recognise the returned LOTTERY_ID in its result handling.
     */
    public static void startDrawDatePickerActivityForResult(Activity context, long lotteryPageId) {
        Intent intent = new Intent(context, LoteryDrawDatePickerActivity.class);
        intent.putExtra("LOTTERY_PAGE_ID", lotteryPageId);
        context.startActivityForResult(intent, PrizeDetailsActivity.DRAW_DATE_PICKER_REQUEST);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject rootObject = packet.getJsonObject();
            int action = packet.getAction();
            final boolean isSuccess = rootObject.optBoolean(ApiKeys.success, false);
            final JSONObject response = rootObject;
            switch (action) {
                case 3208:
                    // Replies for a different client packet id are dropped.
                    if (!packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog("LoteryDrawDatePickerActivity", "RETURNED");
                        return;
                    }
                    // optBoolean defaults to false, so a reply with no success key takes the
                    // failure path.
                    if (response.optBoolean(ApiKeys.success)) {
                        final ArrayList<LotteryDraw> draws = LotteryUtils.parseLotteryDrawDTO(response, lotteryCache);
                        // Stored before the UI work, and even for an empty page, so the next
                        // scroll request continues from the server's pivot.
                        nextPivot = response.optLong("nxtPvt");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String sequence = response.optString(ApiKeys.sequence, "1/1");
                                ShareHelper.debugLog("LoteryDrawDatePickerActivity", "SEQ " + sequence);
                                packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                // requestPending is cleared only after every part has arrived; for
                                // example, after "1/2" the request stays pending until "2/2" is
                                // processed.
                                if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                    resetRequestState();
                                }
                                if (draws.size() > 0) {
                                    ShareHelper.debugLog("LoteryDrawDatePickerActivity", "new items " + draws.size());
                                    if (drawAdapter != null) {
                                        drawList.setVisibility(View.VISIBLE);
                                        drawAdapter.setAddItems(draws);
                                        ShareHelper.debugLog("LoteryDrawDatePickerActivity", "adapter not null ");
                                    }
                                } else if (drawAdapter.getItemCount() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    drawList.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure ends the request cycle so that a later scroll can retry,
                                // and it shows the empty state only when no draws are loaded.
                                resetRequestState();
                                if (drawAdapter.getItemCount() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    drawList.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a malformed reply never reaches the list.
            ShareHelper.printStackTrace("LoteryDrawDatePickerActivity", e);
        }
    }

    /**
     * This screen does not use local data events.
     */
    @Override
    public void onLocalDataReceived(int what, Object data) {

    }
}
