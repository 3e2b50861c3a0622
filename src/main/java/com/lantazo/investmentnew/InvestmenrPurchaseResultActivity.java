/*
 * Screen shown after a successful investment purchase, with one button leading to the investment
 * home and one that closes it.
 */
package com.lantazo.investmentnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketQueueProcessor;

public class InvestmenrPurchaseResultActivity extends LocalizedActivity implements View.OnClickListener {
    private Button goHomeButton;
    private Button purchaseMoreButton;

    private void initViews() {
        goHomeButton = (Button) findViewById(R.id.btn_go_to_investment_homee);
        goHomeButton.setOnClickListener(this);
        purchaseMoreButton = (Button) findViewById(R.id.btn_purchase_more);
        purchaseMoreButton.setOnClickListener(this);

    }

    /**
     * Takes no extras, since the screen shows fixed content.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InvestmenrPurchaseResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * Go home notifies local listeners with code 4159, opens NewInvestmentHomeActivity and closes
     * this screen. Purchase more only closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_to_investment_homee:
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4159, null);
                NewInvestmentHomeActivity.start(this);
                finish();
                break;
            case R.id.btn_purchase_more:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investmennt_purchase_result);
        initViews();
    }
}
