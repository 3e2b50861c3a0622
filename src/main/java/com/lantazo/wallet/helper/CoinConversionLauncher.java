/*
 * Opens the coin conversion screen only when the gift-coin balance is positive and at least
 * convertAmount. Otherwise it shows a single-button insufficient-balance dialog that explains why.
 */
package com.lantazo.wallet.helper;

import android.app.Activity;
import android.content.Intent;

import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.WalletCoinConversionActivity;

public class CoinConversionLauncher {
    public static void startWalletCoinConversionActivity(Activity activity, long giftCoinBalance, long convertAmount) {
        if (giftCoinBalance <= 0)
            DialogUtils.showDialogWithSingleBtn(activity, activity.getString(R.string.insufficient_balance),
                    String.format(activity.getResources().getString(R.string.coin_convert_no_balance)),activity.getResources().getString(R.string.ok) , null, true);
        else {
            // With a balance of 50 and convertAmount 100, the second dialog appears and names 100.
            // With a balance of 150, the activity starts and receives the balance as
            // GIFT_COIN_BALANCE.
            if (giftCoinBalance >= convertAmount) {
                Intent intent = new Intent(activity, WalletCoinConversionActivity.class);
                intent.putExtra("GIFT_COIN_BALANCE", giftCoinBalance);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } else {
                DialogUtils.showDialogWithSingleBtn(activity, activity.getString(R.string.insufficient_balance),
                        String.format(activity.getResources().getString(R.string.coin_convert_amount_text), convertAmount), activity.getResources().getString(R.string.ok), null, true);
            }
        }
    }
}
