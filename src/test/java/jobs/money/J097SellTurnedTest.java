package jobs.money;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.home.presentation.CoinExchangeHomeActivity;
import com.lantazo.wallet.coinexchange.sell.presentation.SaleFragment;
import com.lantazo.wallet.coinexchange.sell.presentation.WalletCoinsSellActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J097: the sell screen, turned sideways, still holds one sale form, and a coin amount typed with
 * a thousands comma is marked as needing a number.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J097SellTurnedTest {
    @Rule
    public SignedIn me = new SignedIn("J097");

    @Test
    public void turnedSellScreenKeepsOneForm() throws Exception {
        MoneyHandlers.operatorCredit(me.server, MoneyHandlers.utIdOf(me.server, me.ringId), MoneyHandlers.COIN, 2000);
        MoneyHandlers.operatorCoinExchangeCharge(me.server, 50, 5, 10, 10, 5, 5);
        me.home.startActivity(new Intent(me.home, CoinExchangeHomeActivity.class));
        CoinExchangeHomeActivity exchange = me.launcher.untilShown(CoinExchangeHomeActivity.class.getName(), 10000);
        me.launcher.until("the balance", 10000, () -> ((android.widget.TextView) exchange.findViewById(R.id.total_coin_tv)).getText().toString().equals("2000"));
        me.launcher.tap(exchange.findViewById(R.id.sell_coin_tv));
        me.launcher.untilShown(WalletCoinsSellActivity.class.getName(), 10000);

        WalletCoinsSellActivity sell = (WalletCoinsSellActivity) me.launcher.turn();
        me.launcher.step();
        assertEquals("sale forms", 1, sell.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SaleFragment).count());
        EditText amount = sell.findViewById(R.id.coin_amount_edit_text);
        me.launcher.type(sell.findViewById(R.id.sale_price_edit_text), "15");
        me.launcher.type(amount, "1,000");
        me.launcher.tap(sell.findViewById(R.id.coin_sell_done_btn));
        assertEquals("required", String.valueOf(amount.getError()));
        me.launcher.screenshot(sell, "turned");
    }
}
