/*
 * Pays a gift from another account's gold coins, then opens the received-gifts screen directly and
 * cashes the gift out. The test expects the cash wallet to gain exactly the product's price. The
 * gift moves 300 gold from the giver and, cashed, adds 300 cash to this account.
 */
package jobs.money;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lantazo.ringMarketPlace.presentation.WishListReceivedGiftActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.MarketHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/** J115: a wish-list gift another account paid in gold coins (4158) shows as pending and, cashed, goes to the cash wallet. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J115WishListGiftTest {
    @Rule
    public SignedIn me = new SignedIn("J115");

    @Test
    public void pendingGiftCashedOut() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        // The returned product id is what the gift request names.
        String book = MarketHandlers.operatorProduct(me.server, "Books", "Book Corner", "Gitanjali", 300, 9);
        try (Party nadia = Party.join(me.server, "Nadia Giver")) {
            MoneyHandlers.operatorCredit(me.server, nadia.utId, MoneyHandlers.GOLD, 500);
            nadia.call(4158, new JSONObject().put("toUtId", utId).put("prodId", book).put("qntity", 1));
            // 500 gold credited minus the 300 price leaves 200, checked with zero tolerance.
            assertEquals(200, MoneyHandlers.balance(me.server, nadia.utId, MoneyHandlers.GOLD), 0);
        }
        // the received gifts open from one's page's wish list, and this account has no page (J112)
        WishListReceivedGiftActivity.startActivity(me.home);
        // The decor view is searched, so the gift's title is found wherever the list puts it.
        View gifts = me.launcher.untilShown(WishListReceivedGiftActivity.class.getName(), 10000).getWindow().getDecorView();
        me.launcher.until("the gift", 10000, () -> Screens.text(gifts, R.id.product_title, "Gitanjali") != null);
        me.launcher.tap(gifts.findViewById(R.id.select_all_check_uncheck));
        me.launcher.tap(gifts.findViewById(R.id.txt_get_cash));
        // The dialog's confirm button is what starts the cash-out.
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_on));
        // The cash balance must reach 300, the book's price, within ten seconds.
        me.launcher.until("the cash", 10000, () -> MoneyHandlers.balance(me.server, utId, MoneyHandlers.CASH) == 300);
    }
}
