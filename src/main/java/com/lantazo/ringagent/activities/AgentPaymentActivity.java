/*
 * Shows the agent's balance and a payment-methods screen built from it. onCreate registers this
 * activity for action 2106 packets and asks the server for the balance details. onReceivedMessage
 * picks out a successful reply for coin type 5, stores it in agentBalance and, on the UI thread,
 * fills in the total amount and places the payment fragment. That order matters because the
 * fragment is built from agentBalance. A successful payment reported by the fragment closes the
 * activity, and onDestroy removes the packet registration.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.fragment.AgentPaymentMethodsFragment;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.AmountFormatter;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentResult;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import org.json.JSONObject;

/**
 * Payment activity with Agent balance
 */
public class AgentPaymentActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView searchImage;
    private AgentBalanceDetailDTO agentBalance;
    private AgentPaymentMethodsFragment paymentFragment;
    private TextView totalAmountText;
    /**
     * Action codes passed to the packet queue; the same array is passed again in onDestroy to
     * remove this listener.
     */
    private int[] actions = { 2106 };

    /**
     * An inner class so that it can call finish() on the enclosing activity; a new instance is
     * attached whenever the fragment is created or restored.
     */
    private class PaymentListener implements PaymentCompleteListener {

        @Override
        public void onSuccess(PaymentResult result) {
            // runOnUiThread makes finish() run on the main thread: at once if already there,
            // otherwise posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }

        /**
         * A failed payment leaves the screen open and shows nothing.
         */
        @Override
        public void onFailure(WalletException error) {
        }
    }

    @Override
    public void onLocalDataReceived(int status, Object object) {

    }

    /**
     * Shows the payment fragment
     */
    private void showPaymentFragment() {
        // Reads agentBalance, so it must only run after a reply has set that field, as the reply
        // handler does.
        paymentFragment = AgentPaymentMethodsFragment.createInstance(agentBalance);
        paymentFragment.setPaymentCompleteListenter(new PaymentListener());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so each further matching reply swaps in a new fragment instead
        // of stacking one more.
        transaction.replace(R.id.content_frame, paymentFragment);
        // Does not throw if the reply arrives after the activity saved its state, but the
        // transaction may then be lost.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Initializes the action bar
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);
        searchImage = findViewById(R.id.action_bar_search_img);
        searchImage.setVisibility(View.GONE);

        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.agent_add_balance));
    }

    /**
     * Initializes the views for the layout
     */
    private void initViews() {
        totalAmountText = findViewById(R.id.total_amount_text);
    }

    /**
     * Sends server request to get the Agent balance details
     */
    private void sendServerRequest() {
        // When offline, a toast is shown and nothing is requested; since onCreate is the only
        // caller, the screen then has no balance or fragment.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // The result is not returned here; it comes back as an action 2106 packet to
        // onReceivedMessage.
        AgentRequests.getCoinBalanceDetails(5);

    }

    /**
     * Checks connectivity before opening the screen; SINGLE_TOP reuses an instance already at the
     * top instead of stacking a second one.
     */
    public static void startAgentPaymentActivity(Activity activity) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, AgentPaymentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back_selection_img: {
            finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_payment);
        // After recreation the fragment manager restores the fragment into content_frame, so it
        // gets a listener bound to this new activity instance.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (restored instanceof AgentPaymentMethodsFragment) {
            paymentFragment = (AgentPaymentMethodsFragment) restored;
            paymentFragment.setPaymentCompleteListenter(new PaymentListener());
        }
        // Registered before sendServerRequest so the reply cannot arrive before anything listens
        // for it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        initActionBar();
        initViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from removal is ignored so that super.onDestroy() still runs.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without the success key counts as a failure.
            boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);

            if (action == 2106 && isSuccess) {
                AgentBalanceDetailDTO balance = AgentBalanceDetailDTO.parseAgentBalanceDTO(jsonObject);
                // Matching is on action and coin type only, so a 2106 reply for another coin type
                // is ignored and leaves the screen as it was.
                if (balance.getCoinType() == 5) {
                    agentBalance = balance;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The formatted total and the currency code joined by a space; trim
                            // drops the trailing space when the currency code is empty.
                            String amount = AmountFormatter.getFormattedAmount(agentBalance.getTotalBalance()) + " "
                                    + agentBalance.getCurrencyISO();
                            totalAmountText.setText(amount.trim());
                            showPaymentFragment();
                        }
                    });

                }
            }
        } catch (Exception e) {
        }

    }

}
