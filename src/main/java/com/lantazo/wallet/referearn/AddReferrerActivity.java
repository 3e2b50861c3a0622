/*
 * Shows a screen where the user types a referrer ID and submits it through WalletRequests, then
 * reacts to the server's reply for packet action 1036. onCreate registers the activity with
 * PacketQueueProcessor for that action and onDestroy removes it, so replies reach
 * onReceivedMessage only while the screen exists. A successful reply stores a preference flag,
 * asks for the referral network summary and shows a dialog whose button closes the screen. A
 * failed reply shows a toast and leaves the screen open so the user can retry.
 */
package com.lantazo.wallet.referearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.request.WalletRequests;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReferrerActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private ImageView backButton;
    public TextView titleView;
    private RecyclerView referrerList;
    private Button submitButton;
    private EditText referIdInput;
    /**
     * The same array is passed to register and unregister, so both calls cover the same actions;
     * onReceivedMessage acts only on 1036 even if more codes are added here.
     */
    private int[] requestActions = {1036};

    private void bindActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.add_referrer);
    }

    private void bindViews() {
        referIdInput = findViewById(R.id.edttxt_enter_refer_id);

        // The hint comes from stored preferences; with nothing stored the hint is an empty string.
        String referHintText = PrefsManager.getString("prefEditTextReferHint","");
        referIdInput.setHint(referHintText);
        referrerList = findViewById(R.id.ringid_number_recycler);
        // The list starts hidden, and nothing in this class makes it visible again.
        referrerList.setVisibility(View.GONE);
        submitButton = findViewById(R.id.add_referrer_submit_btn);
        submitButton.setOnClickListener(this);
    }

    /**
     * Opens this screen from any Context with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddReferrerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.add_referrer_submit_btn:
                // Connectivity is checked first, so an offline tap only shows a toast and sends
                // nothing.
                if (NetworkUtils.isConnectedToInternet(this)) {
                    // Input is trimmed before both the check and the request, so "  " counts as
                    // empty and shows a dialog, while " AB1 " is sent as "AB1".
                    if (referIdInput.getText().toString().trim().length() > 0) {
                        WalletRequests.sendAddReferralRequest(referIdInput.getText().toString().trim());
                    } else {
                        DialogUtils.showDialogWithSingleBtnNoTitle(AddReferrerActivity.this, App.getContext().getString(R.string.add_reffer_txt),
                                App.getContext().getResources().getString(R.string.ok), null, false);
                    }
                } else {
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_referrer);
        // Registration happens before the user can tap submit, so a reply to the request cannot
        // arrive before this listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(requestActions, this);
        bindActionBar();
        bindViews();
    }

    @Override
    public void onDestroy() {
        // Removing the listener here stops replies from reaching an activity that has been
        // destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(requestActions, this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            jsonObject.optBoolean(JsonKeys.success, false);
            // Packets for any other action are ignored.
            if (action == 1036) {
                // A reply without the success key counts as a failure.
                if (jsonObject.optBoolean(JsonKeys.success)) {
                    // The flag and the summary request happen before the dialog, so they take
                    // effect even if the user never presses OK.
                    PrefsManager.putBoolean("prefHaveAddedReferrer", true);
                    WalletRequests.sendMyReferralNetworkSummaryRequest();
                    // Showing dialogs and toasts is posted through runOnUiThread, because they
                    // must run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = null;
                            // The server's "mg" text is shown when present, readable and not
                            // empty; otherwise the default text is used.
                            if(jsonObject.has("mg")){
                                try {
                                    message = jsonObject.getString("mg");
                                }catch (JSONException e){
                                    message = null;
                                }
                            }
                            if(message == null || message.isEmpty()){
                                message = getString(R.string.miner_added);
                            }
                            // Pressing OK on the success dialog closes this screen.
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            };
                            DialogUtils.showDialogWithSingleBtnNoTitle(AddReferrerActivity.this, message,
                                    getResources().getString(R.string.Ok), listener, true);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optString gives an empty string when "mg" is absent, so the empty
                            // check then falls back to the default retry text.
                            String message = jsonObject.optString("mg");
                            if(message == null || message.isEmpty()){
                                message = getString(R.string.please_try_later);
                            }
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any error while reading the reply is only logged, so the user sees no message for
            // it.
            ShareHelper.printStackTrace(AddReferrerActivity.class.getName(), e);
        }
    }

    @Override
    public void onLocalDataReceived(int actionID, Object data) {

    }
}
