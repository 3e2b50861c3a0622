package com.lantazo.investment;

import android.app.Activity;

import com.lantazo.investment.model.Investment;
import com.lantazo.investmentnew.NewInvestmentBundleListActivity;

/**
 * Buying more of an investment from the older investment screen: the purchase goes through the
 * bundle list of the investment's type, where a bundle is picked and paid for on the buy screen.
 */
public class BuyInvestmentActivity {

    public static void startBuyInvestmentActivity(Activity activity, Investment investment) {
        NewInvestmentBundleListActivity.start(activity, investment.getInvestmentType());
    }
}
