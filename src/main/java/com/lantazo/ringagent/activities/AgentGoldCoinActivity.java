/*
 * Shows the agent's gold coin balance (coin type 2) with its total and pending sale amounts, and
 * opens the purchase, sell-history and summary screens for type 2. The activity subscribes to
 * action 2106 on the shared PacketQueueProcessor in onCreate and drops the subscription in
 * onDestroy. Each onResume and each pull-to-refresh sends a balance request. The reply reaches
 * onReceivedMessage, which parses it into an AgentBalanceDetailDTO and writes the three amounts on
 * the UI thread when the reply is for type 2.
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

public class AgentGoldCoinActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public String tag = "AgentGoldCoinActivity";

    private ImageView backIcon;
    private TextView cashBalanceText, goldCoinSellAmountText, titleText, processingSellAmountText;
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
        titleText.setText(App.getContext().getString(R.string.gold_coin));
    }

    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        processingSellAmountText = findViewById(R.id.txt_processing_sell_amount);
        cashBalanceText = findViewById(R.id.txt_cash_balance);
        goldCoinSellAmountText = findViewById(R.id.txt_gold_coin_sell_amount);
        buyButton = findViewById(R.id.btn_buy);
        sellButton = findViewById(R.id.btn_sell);
        accountSummaryLayout = findViewById(R.id.account_summary_rl);
    }

    /**
     * Without a connection the user sees a toast and no request is made, so the last shown amounts
     * remain.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // coin type 2: gold coins
        AgentRequests.getCoinBalanceDetails(2);
    }

    private void setListeners() {
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        accountSummaryLayout.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                // Refreshing is turned off at once; the new figures appear only when the 2106
                // reply is handled.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Launches this screen with no extras, since the coin type is fixed inside this class.
     */
    public static void startAgentGoldCoinHomeActivity(Activity context) {
        Intent intent = new Intent(context, AgentGoldCoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The buy, sell and summary screens all receive coin type 2 so they operate on the gold
        // coin balance.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_buy:
                AgentWalletPurchaseActivity.startAgentWalletPurchaseActivity(this, 2);
                break;

            case R.id.btn_sell:
                SellHistoryActivity.startSellHistoryActivity(this, 2);
                break;
            case R.id.account_summary_rl:
                AgentSummaryActivity.startSummaryActivity(this, 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_gold_coin);
        // Subscribing before initViews means a reply can arrive while the text views are still
        // unassigned.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        initViewsActionBar();
        initViews();
        // Order matters: setListeners dereferences the buttons, layout and refresh view that
        // initViews looks up.
        setListeners();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception while unsubscribing is ignored so that super.onDestroy is always
            // reached.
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
            // A missing success key defaults to false, so such a reply is handled as a failure.
            boolean success = jObject.optBoolean(ApiKeys.success, false);

            if (action == 2106) {
                if (success) {
                    final AgentBalanceDetailDTO balanceDto = AgentBalanceDetailDTO.parseAgentBalanceDTO(jObject);

                    // Other balance screens share action 2106, so replies for coin types other
                    // than 2 are ignored here.
                    if (balanceDto.getCoinType() == 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Each field is checked for null because the subscription is
                                // active before the views are looked up.
                                if (cashBalanceText != null) {
                                    cashBalanceText.setText("" + AmountFormatter.getFormattedAmount((balanceDto.getTotalBalance())));
                                }

                                if (goldCoinSellAmountText != null) {
                                    // All three amounts here go through AmountFormatter, so the
                                    // sale figures are formatted the same way as the balance.
                                    goldCoinSellAmountText.setText("" + AmountFormatter.getFormattedAmount(balanceDto.getTotalSale()));
                                }

                                if (processingSellAmountText != null) {
                                    processingSellAmountText.setText("" + AmountFormatter.getFormattedAmount(balanceDto.getPendingSale()));
                                }
                            }
                        });
                    }

                } else {
                    // A failed reply posts an empty runnable and leaves the displayed amounts
                    // untouched.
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
        // Sending the request on every resume keeps the amounts current after returning from a
        // purchase or sale screen.
        sendServerRequest();
    }
}
