package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.WalletMobileRechargeActivity;
import com.lantazo.wallet.coinexchange.home.presentation.CoinExchangeHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AgentHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J096: the cash wallet buys coins (the bundle's price leaves the cash), cashes out through a
 * method the user picks, recharges the user's mobile with the rest; gift coins convert to coins
 * less the conversion's charge.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J096CashWalletTest {
    @Rule
    public SignedIn me = new SignedIn("J096").first(jobs.feed.Routes::ownPost);

    @Test
    public void cashBuysCashesOutRechargesAndGiftCoinsConvert() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASH, 500);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.GIFT_COIN, 250);
        MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 100, 50.0);
        MoneyHandlers.operatorOfferBundle(me.server, MoneyHandlers.COIN, 300, 140.0);
        MoneyHandlers.operatorCashoutMethod(me.server, 21, "bKash", 1);
        MoneyHandlers.operatorCashoutMethod(me.server, 22, "PayPal", 2);
        AgentHandlers.cashoutLimits(me.server, 50, 300);
        MoneyHandlers.operatorConversionBundle(me.server, 100, 10);
        MoneyHandlers.operatorConversionBundle(me.server, 200, 20);
        Activity wallet = Wallet.open(me);
        me.launcher.until("the cash", 10000, () -> ((TextView) wallet.findViewById(R.id.total_cash_tv)).getText().toString().equals("500"));
        me.launcher.tap(wallet.findViewById(R.id.btn_exchange));

        Activity exchange = me.launcher.untilShown("com.lantazo.wallet.WalletCashExchangeActivity", 10000);
        RecyclerView bundles = exchange.findViewById(R.id.purchase_rate_recycler_view);
        me.launcher.until("the bundles", 10000, () -> bundles.getChildCount() == 2);
        me.launcher.tap(Screens.text(bundles, R.id.coin_quantity_tv, "100"));
        TextView cash = exchange.findViewById(R.id.wallet_cash_balance_tv);
        me.launcher.until("the cash left", 10000, () -> cash.getText().toString().equals("450 BDT"));
        assertEquals(100, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
        me.launcher.tap(exchange.findViewById(R.id.actionbar_back_selectionIV));

        me.launcher.untilShown(HomeWalletActivity.class.getName(), 10000);
        me.launcher.until("the cash", 10000, () -> ((TextView) wallet.findViewById(R.id.total_cash_tv)).getText().toString().equals("450"));
        me.launcher.tap(wallet.findViewById(R.id.btn_cashout));
        me.launcher.until("the methods", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.methods_recyclview) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.methods_recyclview)).getChildCount() == 2);
        Dialog methods = ShadowDialog.getLatestDialog();
        RecyclerView methodList = methods.findViewById(R.id.methods_recyclview);
        assertEquals("bKash", ((TextView) methodList.getChildAt(0).findViewById(R.id.method_name)).getText().toString());
        me.launcher.tap(methodList.getChildAt(0));
        me.launcher.tap(methods.findViewById(R.id.next_btn));
        Dialog details = ShadowDialog.getLatestDialog();
        LinearLayout fields = details.findViewById(R.id.payment_item_holder);
        me.launcher.type((EditText) fields.getChildAt(0).findViewById(R.id.num_or_amount_edit_txt), "01711000000");
        String amount = ((EditText) fields.getChildAt(1).findViewById(R.id.num_or_amount_edit_txt)).getText().toString();
        assertEquals("the operator's least cash-out", "50", amount);
        me.launcher.tap(details.findViewById(R.id.send_btn));
        Screens.dialog(me, amount + " BDT will be paid to 01711000000 through bKash.");
        assertEquals(450 - Integer.parseInt(amount), MoneyHandlers.balance(me.server, utId, MoneyHandlers.CASH), 0);
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_single));

        // the recharge screen has no caller in the program: started as its own intent would, with the cash-out limit
        long left = (long) MoneyHandlers.balance(me.server, utId, MoneyHandlers.CASH);
        me.home.startActivity(new Intent(me.home, WalletMobileRechargeActivity.class).putExtra("WALLET_MY_CASH_OUT_LIMIT", left)
                .putExtra("WALLET_MY_CASH_OUT_CURR", "BDT"));
        Activity recharge = me.launcher.untilShown(WalletMobileRechargeActivity.class.getName(), 10000);
        me.launcher.tap(recharge.findViewById(R.id.recharge_confrm_BTN));
        me.launcher.until("the recharge", 10000, () -> Screens.dialogMessage().startsWith("Your request for " + left + " to "));
        assertEquals(0, MoneyHandlers.balance(me.server, utId, MoneyHandlers.CASH), 0);
        assertEquals(2, MoneyHandlers.payouts(me.server, utId));

        // the coin exchange has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, CoinExchangeHomeActivity.class));
        Activity coins = me.launcher.untilShown(CoinExchangeHomeActivity.class.getName(), 10000);
        me.launcher.until("the gift coins", 10000, () -> ((TextView) coins.findViewById(R.id.coin_exchange_gift_coin_tv)).getText().toString().equals("250"));
        me.launcher.tap(coins.findViewById(R.id.convert_coin_tv));
        Activity convert = me.launcher.untilShown("com.lantazo.wallet.WalletCoinConversionActivity", 10000);
        TextView converted = convert.findViewById(R.id.converted_coin_TV);
        me.launcher.until("the conversion", 10000, () -> converted.getText().toString().equals("90"));
        me.launcher.tap(convert.findViewById(R.id.coin_convert_BTN));
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
        Screens.dialog(me, "Conversion successful.");
        assertEquals(190, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
        assertEquals(150, MoneyHandlers.balance(me.server, utId, MoneyHandlers.GIFT_COIN), 0);
    }
}
