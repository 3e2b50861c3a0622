/*
 * Shows the agent's investment balance (coin type 4) and its total sale amount, with links to the
 * sell-history and summary screens for type 4; there is no buy action here. Registration for
 * action 2106 happens in onCreate and is removed in onDestroy. A balance request goes out on every
 * onResume and on pull-to-refresh. onReceivedMessage writes the balance and sale figures on the UI
 * thread when a successful reply for type 4 arrives.
 */
package com.lantazo.ringagent.activities;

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

public class AgentInvestmentHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public String tag = "AgentInvestmentHomeActivity";

    private ImageView backIcon;
    private TextView cashBalanceText, investmentSellAmountText, titleText;
    private LinearLayout sellButton;
    private RelativeLayout accountSummaryLayout;
    // 2106: agent balance details action
    private int[] actionIds = {2106};
    private SwipeRefreshLayout swipeRefreshLayout;


    private void initViewsActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(App.getContext().getString(R.string.investment_text));
    }

    private void initViews() {

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        cashBalanceText = findViewById(R.id.txt_cash_balance);
        sellButton = findViewById(R.id.btn_sell);
        investmentSellAmountText = findViewById(R.id.txt_investment_sell_amount);
        accountSummaryLayout = findViewById(R.id.account_summary_rl);


    }

    /**
     * If offline, a toast is shown and the method returns without requesting, so the screen keeps
     * its last values.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // coin type 4: investment
        AgentRequests.getCoinBalanceDetails(4);
    }

    private void setListeners() {
        sellButton.setOnClickListener(this);
        accountSummaryLayout.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendServerRequest();
                // The refresh indicator is cleared immediately rather than after the reply, which
                // updates the views whenever it arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both child screens get coin type 4; clicks from views other than these three ids are
        // ignored.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_sell:
                SellHistoryActivity.startSellHistoryActivity(this, 4);
                break;
            case R.id.account_summary_rl:
                AgentSummaryActivity.startSummaryActivity(this, 4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_investment_home);
        // The listener is registered before the views exist, which is why onReceivedMessage checks
        // each text view for null.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        initViewsActionBar();
        initViews();
        // setListeners depends on the sell button, summary layout and refresh view that initViews
        // has just assigned.
        setListeners();

    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from unregistering are swallowed so super.onDestroy still runs.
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
            // Without a success key the reply is taken as unsuccessful.
            boolean success = jObject.optBoolean(ApiKeys.success, false);

            if (action == 2106) {
                if (success) {
                    final AgentBalanceDetailDTO balanceDto = AgentBalanceDetailDTO.parseAgentBalanceDTO(jObject);
                    // Screens for coin types 1 and 2 listen for the same action, so a reply is
                    // applied here only when it carries type 4.
                    if (balanceDto.getCoinType()==4){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null field means the views were not yet looked up when the
                                // reply came in, so that write is skipped.
                                if (cashBalanceText!=null){
                                    cashBalanceText.setText(""+ AmountFormatter.getFormattedAmount(balanceDto.getTotalBalance()));
                                }

                                if (investmentSellAmountText!=null){
                                    investmentSellAmountText.setText(""+AmountFormatter.getFormattedAmount(balanceDto.getTotalSale()));
                                }
                            }
                        });
                    }

                } else {
                    // A failed reply only posts an empty runnable, leaving the shown figures as
                    // they were.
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
        // The balance is re-requested each time the screen returns to the foreground, such as
        // after leaving the sell-history or summary screen.
        sendServerRequest();
    }
}
