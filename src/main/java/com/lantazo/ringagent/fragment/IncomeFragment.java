/*
 * Shows an agent's commission income broken down by source, and opens a summary screen for
 * whichever source is tapped. In onCreate the fragment registers for packet action 2117 and, if
 * the device is online, requests the income details. The reply arrives in onReceivedMessage, which
 * posts the amounts to the text views on the UI thread. initViews binds those views once
 * onCreateView has inflated the layout, and pull-to-refresh sends the same request again. The
 * listener registered in onCreate is removed in onDetach.
 */
package com.lantazo.ringagent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.IncomeSummaryActivity;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class IncomeFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {

    /**
     * Tappable cards, one per income source; each is routed through onClick, which passes the
     * matching label's text to the summary screen.
     */
    private CardView comMemContainer, investmentContainer, premiumClubContainer, cashoutContainer, coinSaleContainer, goldCoinSaleLayout, serviceCommissionLayout, productServiceContainer;
    /**
     * Label views whose displayed text, not a view id, is what onClick hands to
     * IncomeSummaryActivity as the income type.
     */
    private TextView comMemText, premClubText, investmentText, cashoutText, coinSaleText, goldCoinSaleText, productDeliveryText, serviceProvidedText;
    /**
     * Amount views filled from the 2117 reply with the amount, a space and the currency code;
     * coinBalanceText is the one that receives the total.
     */
    private TextView coinBalanceText, premClubAmountText, investmentAmountText, cashoutAmountText, communityMembersAmountText, coinSaleAmountText, goldCoinSaleAmountText, productDeliveryAmountText, serviceCommissionAmountText;
    private TextView totalCommissionText;

    ArrayList<Object> items;
    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;
    private ConstraintLayout commissionLayout;
    TextView serviceCommissionText;
    TextView monthlyFixedSalaryText;
    TextView selectedAgentsFacilityText;
    LinearLayout serviceCommissionBenefitText;
    LinearLayout cat1SalaryText;


    /**
     * Packet actions this fragment subscribes to; the same array is passed when unregistering, and
     * onReceivedMessage acts only on 2117.
     */
    private int[] actionIds = {2117};

    public interface IncomeHost {
    }

    /**
     * Looks up the views in the inflated layout and makes this fragment the click listener for the
     * nine tappable containers. The lookups have to be done before the reply handler can write any
     * amounts into these fields.
     */
    private void initViews(View rootView) {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor,
                R.color.ringIDColor);
        scrollView = rootView.findViewById(R.id.nestedScrollView);


        commissionLayout = rootView.findViewById(R.id.comission_layout);
        coinBalanceText = rootView.findViewById(R.id.txt_coin_balance);
        totalCommissionText = rootView.findViewById(R.id.total_comission_tv);

        coinSaleText = rootView.findViewById(R.id.coin_sale_tv);
        coinSaleAmountText = rootView.findViewById(R.id.coin_sale_amount_tv);
        coinSaleContainer = rootView.findViewById(R.id.coin_sale_container);

        goldCoinSaleLayout = rootView.findViewById(R.id.gold_coin_sale_layout);
        goldCoinSaleText = rootView.findViewById(R.id.gold_coin_sale_tv);
        goldCoinSaleAmountText = rootView.findViewById(R.id.gold_coin_sale_amount_tv);

        productServiceContainer = rootView.findViewById(R.id.product_service_container);
        productDeliveryText = rootView.findViewById(R.id.product_delivery_tv);
        productDeliveryAmountText = rootView.findViewById(R.id.product_delivery_amount_tv);

        serviceCommissionLayout = rootView.findViewById(R.id.service_comission_layout);
        serviceProvidedText = rootView.findViewById(R.id.service_provided_tv);
        serviceCommissionAmountText = rootView.findViewById(R.id.service_comission_amount_tv);


        comMemContainer = rootView.findViewById(R.id.com_mem_container);
        investmentContainer = rootView.findViewById(R.id.investment_container);
        premiumClubContainer = rootView.findViewById(R.id.premium_club_container);
        cashoutContainer = rootView.findViewById(R.id.cashout_container);

        premClubAmountText = rootView.findViewById(R.id.prem_club_txt_amount);
        investmentAmountText = rootView.findViewById(R.id.investment_txt_amount);
        communityMembersAmountText = rootView.findViewById(R.id.community_members_txt_amount);
        cashoutAmountText = rootView.findViewById(R.id.cashout_txt_amount);

        comMemText = rootView.findViewById(R.id.txt_com_mem);
        premClubText = rootView.findViewById(R.id.prem_club_txt);
        investmentText = rootView.findViewById(R.id.investment_txt);
        cashoutText = rootView.findViewById(R.id.cashout_txt);


        commissionLayout.setOnClickListener(this);
        coinSaleContainer.setOnClickListener(this);
        goldCoinSaleLayout.setOnClickListener(this);
        productServiceContainer.setOnClickListener(this);
        serviceCommissionLayout.setOnClickListener(this);

        comMemContainer.setOnClickListener(this);
        investmentContainer.setOnClickListener(this);
        premiumClubContainer.setOnClickListener(this);
        cashoutContainer.setOnClickListener(this);

        selectedAgentsFacilityText = rootView.findViewById(R.id.selected_agents_facility_txt_tv);
        monthlyFixedSalaryText = rootView.findViewById(R.id.monthly_fixed_salary_txt_tv);
        serviceCommissionText = rootView.findViewById(R.id.service_comission_txt_tv);

        cat1SalaryText = rootView.findViewById(R.id.cat1_salary_txt_tv);
        serviceCommissionBenefitText = rootView.findViewById(R.id.service_comission_benefit_txt_tv);


        // The spinner is cleared right after the request goes out, so it does not wait for the
        // 2117 reply; the amounts change whenever that reply arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                items = new ArrayList<>();
                fetchIncomeDetails();

                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * Sends the income-details request only when online; otherwise it shows a short network toast
     * and returns, leaving the displayed amounts as they were. The reply is not returned here but
     * delivered later to onReceivedMessage.
     */
    private void fetchIncomeDetails() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        AgentRequests.getAgentIncomeDetails();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IncomeHost) {
            IncomeHost incomeHost = (IncomeHost) context;
        }
    }

    /**
     * Maps the clicked container to its label text and opens the summary screen with it. For
     * example, a tap on the cash-out card passes whatever cashoutText currently shows. A view id
     * not listed leaves incomeType as the empty string, which is still passed on.
     */
    @Override
    public void onClick(View v) {
        String incomeType = "";
        switch (v.getId()) {

            case R.id.comission_layout: {
                // The total row uses totalCommissionText as its label, while the total amount
                // itself is written to coinBalanceText.
                incomeType = totalCommissionText.getText().toString();
                break;
            }
            case R.id.coin_sale_container: {
                incomeType = coinSaleText.getText().toString();
                break;
            }
            case R.id.gold_coin_sale_layout: {
                incomeType = goldCoinSaleText.getText().toString();
                break;
            }
            case R.id.product_service_container: {
                incomeType = productDeliveryText.getText().toString();
                break;
            }
            case R.id.service_comission_layout: {
                incomeType = serviceProvidedText.getText().toString();
                break;
            }
            case R.id.com_mem_container: {
                incomeType = comMemText.getText().toString();
                break;
            }
            case R.id.investment_container: {
                incomeType = investmentText.getText().toString();
                break;
            }
            case R.id.premium_club_container: {
                incomeType = premClubText.getText().toString();
                break;
            }
            case R.id.cashout_container: {
                incomeType = cashoutText.getText().toString();
                break;
            }
        }
        IncomeSummaryActivity.start(getContext(), incomeType);
    }

    /**
     * Registration and the first request happen here, before any view exists, so the first fetch
     * is already under way when onCreateView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        new ArrayList<>();
        fetchIncomeDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Unregisters with the same action array used in onCreate; any exception from the processor is
     * swallowed so that super.onDetach still runs.
     */
    @Override
    public void onDetach() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {
        }
        super.onDetach();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jSon = packet.getJsonObject();
            int action = packet.getAction();

            final boolean success = jSon.optBoolean(ApiKeys.success, false);

            // income details response: fill the commission amounts
            if (action == 2117 && success) {

                // getJSONObject throws when dtls is absent, and the outer catch logs that; missing
                // numeric fields fall back to 0 and a missing crncy falls back to BDT.
                JSONObject dtlsObject = jSon.getJSONObject("dtls");
                final double totalCom = dtlsObject.optDouble("totalCom", 0);
                final double comMemCom = dtlsObject.optDouble("comMemCom", 0);
                final double invstmentCom = dtlsObject.optDouble("invstmentCom", 0);
                final double premiumClubCom = dtlsObject.optDouble("premiumClubCom", 0);
                final double cshOutCom = dtlsObject.optDouble("cshOutCom", 0);
                final double coinSaleCom = dtlsObject.optDouble("coinSaleCom", 0);
                final double goldCoinSaleCom = dtlsObject.optDouble("goldCoinSaleCom", 0);
                final double prdSaleCom = dtlsObject.optDouble("prdSaleCom", 0);
                final double srcSaleCom = dtlsObject.optDouble("srcSaleCom", 0);
                final String currency = dtlsObject.optString("crncy", "BDT");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each amount is a double joined to the currency, so a value of 1250 with
                        // crncy BDT is displayed as 1250.0 BDT.
                        coinBalanceText.setText(totalCom + " " + currency);
                        communityMembersAmountText.setText(comMemCom + " " + currency);
                        investmentAmountText.setText(invstmentCom + " " + currency);
                        premClubAmountText.setText(premiumClubCom + " " + currency);
                        cashoutAmountText.setText(cshOutCom + " " + currency);
                        coinSaleAmountText.setText(coinSaleCom + " " + currency);
                        goldCoinSaleAmountText.setText(goldCoinSaleCom + " " + currency);
                        productDeliveryAmountText.setText(prdSaleCom + " " + currency);
                        serviceCommissionAmountText.setText(srcSaleCom + " " + currency);
                    }
                });

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("IncomeFragment", e);
        }

    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }

    /**
     * Called for a tap on the tab that is already selected; it resets the scroll position to the
     * top and always returns true.
     */
    @Override
    public boolean onSelectedTabClicked() {
        scrollView.scrollTo(0, 0);
        return true;
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }
}
