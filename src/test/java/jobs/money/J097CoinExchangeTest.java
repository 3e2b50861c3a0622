package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.home.presentation.CoinExchangeHomeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J097: coins another user put on sale (1206 over the protocol) are offered on the coin exchange; the seller's coins are held. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J097CoinExchangeTest {
    @Rule
    public SignedIn me = new SignedIn("J097");

    @Test
    public void coinsOnSaleAreOffered() throws Exception {
        try (Party sam = Party.join(me.server, "Sam Seller")) {
            MoneyHandlers.operatorCredit(me.server, sam.utId, MoneyHandlers.COIN, 500);
            sam.call(1206, new JSONObject().put("coinAmount", 200).put("productPrice", 15.0).put("curnIso", "BDT").put("cntrIso", "BD"));
            assertEquals(300, MoneyHandlers.balance(me.server, sam.utId, MoneyHandlers.COIN), 0);

            // the screen has no caller in the program: started as its own intent would
            me.home.startActivity(new Intent(me.home, CoinExchangeHomeActivity.class));
            Activity exchange = me.launcher.untilShown(CoinExchangeHomeActivity.class.getName(), 10000);
            RecyclerView sales = exchange.findViewById(R.id.coin_exchange_recycler);
            me.launcher.until("the coins on sale", 10000, () -> sales.getChildCount() > 0);
            assertEquals("200 Coins", ((TextView) sales.getChildAt(0).findViewById(R.id.coin_quantity_tv)).getText().toString());
            assertEquals("(15.0 BDT)", ((TextView) sales.getChildAt(0).findViewById(R.id.coin_price_tv)).getText().toString());
        }
    }
}
