/*
 * Lets the user choose a call rate for friend calls (type 1) or non-friend calls (type 2) and
 * saves the choice on the server. onCreate registers for actions 1017 and 1019, reads the call
 * type and preselected rate id from the intent, and builds the title bar and list. It then
 * requests the rate list and keeps that request's packet id in a SequenceTracker. The list reply
 * can arrive in several sequence parts, and each part is parsed, sorted by rate and appended to
 * the adapter. Tapping a row selects it, Save sends a tariff update, and a matching successful
 * 1019 reply stores the rate in preferences, notifies local action 5015 and closes the screen.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.adapters.CallChargeSelectionAdapter;
import com.lantazo.ring.ui.callrate.CallRate;
import com.lantazo.ring.ui.search.ItemClickListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.UserDataParser;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class CallChargeSelectionActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton, moreOptionButton;
    private TextView titleText, unavailableText;
    private Button saveButton;

    private RecyclerView callChargeList;
    private CallChargeSelectionAdapter adapter;

    // Call rate list and call rate update responses
    private int[] actionIds = {
            1017,
            1019
    };

    /**
     * Holds the packet id of the current rate-list request and the sequence parts received for it;
     * list replies carrying any other client packet id are dropped.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();

    /**
     * Stays 0 when the extra is missing; the title is then left as is, and no preference is
     * written on save.
     */
    private int callType = 0;
    /**
     * Starts as the preselected id from the intent and changes to the id of each row the user
     * taps; the adapter uses it for highlighting.
     */
    private int selectedItemId = 0;

    private HashMap<Integer, CallRate> rateItemsById = new HashMap<>();
    /**
     * Remains null until a row is tapped, so pressing Save with only the preselected id from the
     * intent shows "Please select an item".
     */
    private CallRate selectedItem = null;

    /**
     * Packet id and rate of the last save request. A 1019 reply writes preferences only when its
     * client packet id equals this one.
     */
    private String pendingPacketId = "";
    private CallRate pendingItem = null;

    private static final String TAG = "CallChargeSelectionActivity";

    /**
     * The hasExtra checks keep the defaults of 0 when the intent lacks an extra.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("call_type")) {
            callType = getIntent().getIntExtra("call_type", 0);
        }
        if (getIntent().hasExtra("selected_item_id")) {
            selectedItemId = getIntent().getIntExtra("selected_item_id", 0);
        }
    }

    private void initTitleBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.actionbar_title);
        if (callType == 1) {
            titleText.setText(R.string.txt_friends_call);
        } else if (callType == 2) {
            titleText.setText(R.string.txt_non_friends_call);
        }

        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(2131232063);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        moreOptionButton.setVisibility(View.INVISIBLE);
    }

    private void initList() {
        unavailableText = findViewById(R.id.txt_unavilable_list);
        unavailableText.setVisibility(View.GONE);

        saveButton = findViewById(R.id.btn_call_charge_save);
        saveButton.setOnClickListener(this);

        callChargeList = findViewById(R.id.recyclerCallChargeList);
        callChargeList.setHasFixedSize(true);
        callChargeList.setNestedScrollingEnabled(false);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, 1, false);
        callChargeList.setLayoutManager(layoutManager);

        adapter = new CallChargeSelectionAdapter(this);
        adapter.setSelectedId(selectedItemId);
        // A tap stores the item and its id as the selection, then refreshes every row so the
        // previous highlight is cleared.
        adapter.setCallBackListener(new ItemClickListener() {
            @Override
            public void onItemClick(CallRate item, int position) {
                selectedItem = item;
                if (selectedItem != null) {
                    selectedItemId = selectedItem.getId();
                    adapter.setSelectedId(selectedItemId);
                }
                adapter.notifyDataSetChanged();
                callChargeList.invalidate();
            }
        });
        callChargeList.setAdapter(adapter);
    }

    private void resetSequences() {
        sequenceTracker.resetSequencesWithPacketId();
    }

    /**
     * When offline this shows a toast and sends nothing, so no list reply arrives and the list
     * stays empty.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        String packetId = RequestSender.sendCallChargeList(callType);
        sequenceTracker.setPacketId(packetId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            // The tapped rate is copied to pendingItem, so the reply handler stores the rate that
            // was actually sent even if another row is tapped while waiting.
            case R.id.btn_call_charge_save:
                if (selectedItem != null) {
                    pendingItem = selectedItem;
                    pendingPacketId = RequestSender.sendCallTariffUpdate(pendingItem.getId(), callType);
                } else {
                    Toast.makeText(this, "Please select an item", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_charge_selection);

        // Registered before sendServerRequest runs, so the list reply can be delivered here.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        readIntentExtras();
        initTitleBar();
        initList();

        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            // A reply with no success key counts as failure; this value is used by the 1019
            // branch.
            boolean isSuccess = object.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 1017: {
                    // Replies to any request other than the current rate-list request are ignored.
                    if(!sequenceTracker.getPacketId().equals(packet.getClientPacketID())){
                        ShareHelper.debugLog(TAG,"RETURNED");
                        return;
                    }
                    if (object.optBoolean(ApiKeys.success)) {
                        // Parsing happens on the calling thread; only the tracker update and
                        // adapter changes are posted to the UI thread.
                        final ArrayList<CallRate> newItems = UserDataParser.parseCallRateDTO(object, rateItemsById);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply without a sequence value is treated as "1/1". Once the
                                // tracker reports every part received, it is reset.
                                String sequence = object.optString(ApiKeys.sequence, "1/1");
                                ShareHelper.debugLog(TAG,"SEQ "+sequence);
                                sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                    resetSequences();
                                }

                                // Sorts each part ascending by call rate, for example 2.0, 0.5,
                                // 1.0 becomes 0.5, 1.0, 2.0. Collections.sort is stable, so equal
                                // rates keep their parsed order.
                                Collections.sort(newItems, new Comparator<CallRate>() {
                                    @Override
                                    public int compare(CallRate callRate, CallRate t1) {
                                        if (callRate.getCallRate() > t1.getCallRate()) {
                                            return 1;
                                        } else if (callRate.getCallRate() < t1.getCallRate()) {
                                            return -1;
                                        } else return 0;
                                    }
                                });

                                // Parts are appended one by one. The unavailable text only appears
                                // when a part brings no items and the adapter still holds none.
                                if (newItems.size() > 0) {
                                    ShareHelper.debugLog(TAG,"new items " +newItems.size());
                                    if (adapter != null) {
                                        callChargeList.setVisibility(View.VISIBLE);
                                        adapter.setAddItems(newItems);
                                        ShareHelper.debugLog(TAG,"adapter not null ");
                                    }
                                } else {
                                    if (adapter.getItemCount() == 0) {
                                        unavailableText.setVisibility(View.VISIBLE);
                                        callChargeList.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    } else {
                        // A failed list reply resets the tracker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetSequences();
                            }
                        });
                    }
                }
                break;

                // Preferences are written only for a successful reply to the pending save with a
                // rate still held, using separate keys for call types 1 and 2. Any successful 1019
                // reply still closes the screen. A failure shows the server's "mg" text in a
                // dialog, and shows nothing when that text is empty or missing.
                case 1019: {
                    if (isSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String clientPacketID = packet.getClientPacketID();
                                if (!TextUtils.isEmpty(clientPacketID) && clientPacketID.equals(pendingPacketId) && pendingItem != null) {
                                    if (callType == 1) {
                                        PrefsManager.putFloat("preffriendcallrate", (float) pendingItem.getCallRate());
                                        PrefsManager.putInt("preffriendcallrateid", pendingItem.getId());
                                    } else if (callType == 2) {
                                        PrefsManager.putFloat("prefnonfriendcallrate", (float) pendingItem.getCallRate());
                                        PrefsManager.putInt("prefnonfriendcallrateid", pendingItem.getId());
                                    }
                                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5015, null);
                                }
                                finish();
                            }
                        });
                    } else {
                        if (object.has("mg")) {
                            final String message = object.optString("mg");
                            if (!TextUtils.isEmpty(message)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(CallChargeSelectionActivity.this,
                                                message, getString(R.string.ok), null, true);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG,ex);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object value) {

    }

    /**
     * Puts the call type and preselected rate id under the same extra keys that readIntentExtras
     * reads, then starts the activity.
     */
    public static void startCallChargeSelectionActivity(Activity activity, int type, int selectedItemId) {
        Intent intent = new Intent(activity, CallChargeSelectionActivity.class);
        intent.putExtra("call_type", type);
        intent.putExtra("selected_item_id", selectedItemId);
        activity.startActivity(intent);
    }
}
