/*
 * Shows the agent's balance for coin type 1 and opens the buy, sell-history and account-summary
 * screens for that same type. onCreate registers the activity with the shared PacketQueueProcessor
 * for action 2106, builds the views, then wires the listeners; onDestroy unregisters it. Each
 * onResume and each swipe-to-refresh calls sendServerRequest, which asks the server for the type 1
 * balance details. The reply comes back through onReceivedMessage, which fills the three text
 * views on the UI thread.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.AmountFormatter;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class AgentCoinActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public String tag = "AgentCoinActivity";

    private ImageView backIcon;
    private TextView cashBalanceText, coinSellAmountText, processingSellAmountText, titleText;
    private LinearLayout buyButton;
    private LinearLayout sellButton;
    private RelativeLayout accountSummaryLayout;
    // 2106: agent balance details action
    private int[] actionIds = {2106};
    private SwipeRefreshLayout swipeRefreshLayout;

    private void initViewsActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(App.getContext().getString(R.string.coins_text));
    }


    private void initViews() {

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        cashBalanceText = findViewById(R.id.txt_cash_balance);
        coinSellAmountText = findViewById(R.id.txt_coin_sell_amount);
        buyButton = findViewById(R.id.btn_buy);
        sellButton = findViewById(R.id.btn_sell);
        accountSummaryLayout = findViewById(R.id.account_summary_rl);
        processingSellAmountText = findViewById(R.id.txt_processing_sell_amount);

    }

    /**
     * With no connection this shows a toast and returns, so no request goes out and the displayed
     * values stay as they were.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // coin type 1: coins
        AgentRequests.getCoinBalanceDetails(1);
    }

    private void setListeners() {
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        accountSummaryLayout.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                // The spinner is stopped right after the request is sent, not when the reply
                // arrives; the reply updates the views on its own later.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public static void startAgentCoinHomeActivity(Activity context) {
        Intent intent = new Intent(context, AgentCoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each child screen gets coin type 1, the same type this screen requests, so it works on
        // this balance.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.btn_buy:
                AgentWalletPurchaseActivity.startAgentWalletPurchaseActivity(this, 1);
                break;

            case R.id.btn_sell:
                SellHistoryActivity.startSellHistoryActivity(this, 1);
                break;
            case R.id.account_summary_rl:
                AgentSummaryActivity.startSummaryActivity(this, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_coin);
        // The listener is added before initViews runs, so a reply could arrive while the text view
        // fields are still null; the null checks in onReceivedMessage cover that window.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        initViewsActionBar();
        initViews();
        // setListeners must follow initViews because it calls methods on the button, layout and
        // refresh fields that initViews assigns.
        setListeners();

    }

    @Override
    protected void onDestroy() {
        try {
            // The same actionIds array as in onCreate is used to unregister; any exception here is
            // swallowed so super.onDestroy still runs.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int type, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without the success key counts as a failure.
            boolean success = jObject.optBoolean(ApiKeys.success, false);

            if (action == 2106) {
                if (success) {
                    final AgentBalanceDetailDTO balanceDto = AgentBalanceDetailDTO.parseAgentBalanceDTO(jObject);
                    // Every screen registered for action 2106 may receive this reply, including
                    // ones for other coin types still alive in the back stack, so only a type 1
                    // reply is shown here.
                    if (balanceDto.getCoinType()==1){

                        // The view writes are posted with runOnUiThread so they happen on the main
                        // thread whichever thread delivers the packet.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cashBalanceText!=null){
                                    cashBalanceText.setText(""+ AmountFormatter.getFormattedAmount(balanceDto.getTotalBalance()));
                                }

                                if (coinSellAmountText!=null){
                                    // Sale and pending-sale values are shown through an int cast
                                    // instead of AmountFormatter, so a fractional value such as
                                    // 12.7 would display as 12.
                                    coinSellAmountText.setText(""+(int)balanceDto.getTotalSale());
                                }

                                if (processingSellAmountText !=null){
                                    processingSellAmountText.setText(""+(int)balanceDto.getPendingSale());
                                }
                            }
                        });
                    }

                } else {
                    // On failure an empty runnable is posted, so the screen keeps its previous
                    // values.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here reloads the balance on first show and whenever the user comes back from
        // the buy, sell or summary screens.
        sendServerRequest();
    }
}
