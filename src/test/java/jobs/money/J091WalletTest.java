package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J091: the wallet shows the coin, cash and gold balances the server's ledger holds for the account. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J091WalletTest {
    @Rule
    public SignedIn me = new SignedIn("J091").first(jobs.feed.Routes::ownPost);

    @Test
    public void walletShowsTheLedgersBalances() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.COIN, 250);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.CASH, 40);

        Activity wallet = Wallet.open(me);
        TextView coins = wallet.findViewById(R.id.mycoin_container).findViewById(R.id.total_coin_tv);
        TextView cash = wallet.findViewById(R.id.my_cash_container).findViewById(R.id.total_cash_tv);
        TextView gold = wallet.findViewById(R.id.my_gold_coin_container).findViewById(R.id.ccdv_owned_ammount_TV);
        me.launcher.until("the balances", 10000, () -> coins.getText().toString().equals("250"));
        assertEquals("40", cash.getText().toString());
        assertEquals("0.00", gold.getText().toString());
    }
}
