package jobs.money;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell.SellExchangeHistoryFragment;
import com.lantazo.wallet.coinexchange.home.presentation.CoinExchangeHomeActivity;
import com.sm.shurjopaysdk.payment.PaymentActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J097: coins another user put on sale (1206 over the protocol) are offered on the coin exchange;
 * the user asks to buy one sale (a pledge of coins is held), pays it through a gateway (ShurjoPay,
 * reported paid), sees it waiting for the seller in the exchange history, and has the coins once
 * the seller says the payment came (1210 over the protocol).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J097CoinExchangeTest {
    @Rule
    public SignedIn me = new SignedIn("J097").first(J097CoinExchangeTest::ownSales);

    @Test
    public void coinsBoughtPaidAndReceived() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COIN, 100);
        MoneyHandlers.operatorCoinExchangeCharge(me.server, 50, 5, 10, 10, 5, 5);
        try (Party sam = Party.join(me.server, "Sam Seller")) {
            MoneyHandlers.operatorCredit(me.server, sam.utId, MoneyHandlers.COIN, 500);
            long sale = sam.call(1206, new JSONObject().put("coinAmount", 200).put("productPrice", 15.0).put("curnIso", "BDT").put("cntrIso", "BD"))
                    .getLong("id");
            sam.call(1206, new JSONObject().put("coinAmount", 100).put("productPrice", 9.0).put("curnIso", "BDT").put("cntrIso", "BD"));
            assertEquals(200, MoneyHandlers.balance(me.server, sam.utId, MoneyHandlers.COIN), 0);

            // the screen has no caller in the program: started as its own intent would
            me.home.startActivity(new Intent(me.home, CoinExchangeHomeActivity.class));
            Activity exchange = me.launcher.untilShown(CoinExchangeHomeActivity.class.getName(), 10000);
            RecyclerView sales = exchange.findViewById(R.id.coin_exchange_recycler);
            me.launcher.until("the coins on sale", 10000, () -> sales.getChildCount() == 2);
            TextView coins = Screens.text(sales, R.id.coin_quantity_tv, "200 Coins");
            assertEquals("(15.0 BDT)", ((TextView) Screens.rowWith(coins, R.id.coin_price_tv)).getText().toString());
            me.launcher.tap(Screens.rowWith(coins, R.id.coin_buy_btn));
            // the pledge asked for: the exchange's 10% of the 200 coins, 20 (the balance goes from 100 to 80)
            me.launcher.tap(Screens.dialog(me, "10.0% of the coins you buy will be locked from your balance until the purchase completes. Continue?")
                    .findViewById(R.id.tv_turn_on));

            Activity purchase = me.launcher.untilShown("com.lantazo.wallet.coinexchange.buy.presentation.CoinPurchaseActivity", 10000);
            assertEquals(80, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COIN), 0);
            me.launcher.tap(purchase.findViewById(R.id.pay_now_btn));
            Activity pay = me.launcher.untilShown("com.lantazo.wallet.coinexchange.paymentmethod.views.WalletCoinExchangePaymentActivity", 10000);
            RecyclerView methods = pay.findViewById(R.id.payment_methods_rl);
            me.launcher.until("the gateways", 10000, () -> methods.getChildCount() > 0);
            View shurjoPay = methods.getChildAt(0);
            assertEquals("ShurjoPay", ((TextView) shurjoPay.findViewById(R.id.gateway_name_tv)).getText().toString());
            PaymentActivity.payNextRequestedForTest(); // the gateway reports the transaction it is asked to charge paid
            me.launcher.tap(shurjoPay.findViewById(R.id.card_view) != null ? shurjoPay.findViewById(R.id.card_view) : shurjoPay);
            me.launcher.tap(Screens.dialog(me, "Your payment is received.").findViewById(R.id.tv_single));

            Activity history = me.launcher.untilShown("com.lantazo.wallet.coinexchange.exchangehistory.presentation.MyExchangeHistoryActivity", 15000);
            me.launcher.until("the purchase", 10000, () -> Screens.text(history.getWindow().getDecorView(), R.id.my_exchange_status, "Seller Approval Pending") != null);
            // the sell tab lists all the user's sales, page by page as the list is scrolled to its end
            Screens.page(me, history, history.findViewById(R.id.exchange_history_tab_layout), history.findViewById(R.id.exchange_history_view_pager), 1);
            RecyclerView mine = ((androidx.fragment.app.FragmentActivity) history).getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SellExchangeHistoryFragment).findFirst().get().getView().findViewById(R.id.exchange_history_recycler);
            me.launcher.until("the first page", 10000, () -> mine.getAdapter() != null && mine.getAdapter().getItemCount() >= 10);
            android.graphics.Rect r = me.launcher.onScreen(mine);
            for (int i = 0; i < 10 && mine.getAdapter().getItemCount() < 11; i++)
                me.launcher.swipe(mine, r.exactCenterX(), r.top + r.height() * 0.9f, r.exactCenterX(), r.top + r.height() * 0.1f);
            me.launcher.until("the eleventh sale", 10000, () -> mine.getAdapter().getItemCount() == 11);
            me.launcher.swipe(mine, r.exactCenterX(), r.top + r.height() * 0.9f, r.exactCenterX(), r.top + r.height() * 0.1f); // to the new row
            me.launcher.screenshot(history, "sales");
            assertEquals(true, sam.call(1210, new JSONObject().put("id", sale).put("consumer", 2).put("sts", 4)).getBoolean("sucs"));
            me.launcher.tap(history.findViewById(R.id.actionbar_back_selectionIV));
            me.launcher.untilShown(CoinExchangeHomeActivity.class.getName(), 10000);
            me.launcher.until("the coins bought", 10000, () -> ((TextView) exchange.findViewById(R.id.total_coin_tv)).getText().toString().equals("300"));
            me.launcher.until("the sale gone", 10000, () -> sales.getChildCount() == 1);
        }
    }

    /** Eleven sales of the user's (a history page is ten), put on sale from another client of the account before the app signs in. */
    static void ownSales(SignedIn me) throws Exception {
        MoneyHandlers.operatorCredit(me.server, MoneyHandlers.utIdOf(me.server, me.ringId), MoneyHandlers.COIN, 1100);
        try (jobs.feed.Member self = jobs.feed.Member.logIn(me.server, me.dialingCode, me.mobile)) {
            for (int i = 1; i <= 11; i++)
                self.call(1206, new JSONObject().put("coinAmount", 100).put("productPrice", 10.0 + i).put("curnIso", "BDT").put("cntrIso", "BD"));
        }
    }
}
