package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.walletgold.EventLotteryHomeActivity;
import com.lantazo.walletgold.MyLotteryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J102: the lottery home (from the store's banner) lists an open lottery, a ticket bought with gold
 * coins is the user's and costs its price, and once drawn the user's lotteries (the home's "my
 * lotteries") show it as a winner with its prize.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J102LotteryTest {
    @Rule
    public SignedIn me = new SignedIn("J102").first(jobs.feed.Routes::ownPost);

    @Test
    public void ticketBoughtWithGoldCoins() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorCredit(me.server, utId, MoneyHandlers.GOLD, 50);
        try (Party page = Party.join(me.server, "Eid Fair")) {
            long lottery = MoneyHandlers.operatorLottery(me.server, page.utId, "Eid Lottery", 10000, 10);
            BannerHandlers.operatorBanner(me.server, 3, 17, 0, "Lotteries", "");
            Wallet.banner(me);
            Activity home = me.launcher.untilShown(EventLotteryHomeActivity.class.getName(), 10000);
            RecyclerView list = home.findViewById(R.id.ongoing_lottery);
            me.launcher.until("the lottery", 10000, () -> list.getChildCount() > 0);
            assertEquals("Eid Lottery", ((TextView) list.getChildAt(0).findViewById(R.id.txt_item_page_title)).getText().toString());
            me.launcher.tap(list.getChildAt(0).findViewById(R.id.linear_lottery_purchase));

            Activity purchase = me.launcher.untilShown("com.lantazo.walletgold.LotteryPurchaseActivity", 10000);
            RecyclerView ticketTypes = purchase.findViewById(R.id.lottery_recycler_view);
            me.launcher.until("the tickets", 10000, () -> ticketTypes.getChildCount() > 0
                    && ((TextView) purchase.findViewById(R.id.gold_coin_tv)).getText().toString().startsWith("50"));
            me.launcher.tap(ticketTypes.getChildAt(0));
            me.launcher.tap(purchase.findViewById(R.id.send_gift_button));
            me.launcher.tap(Screens.dialog(me, "Buy a ticket for 10 gold coins?").findViewById(R.id.tv_turn_on));
            Activity success = me.launcher.untilShown("com.lantazo.walletgold.LotteryPurchaseSuccessActivity", 10000);
            assertEquals(1, MoneyHandlers.tickets(me.server, utId, lottery));
            assertEquals(40, MoneyHandlers.balance(me.server, utId, MoneyHandlers.GOLD), 0);

            me.launcher.screenshot(success);
            String ticket = MoneyHandlers.operatorDraw(me.server, lottery, "First prize");
            me.launcher.tap(success.findViewById(R.id.ok_btn));
            me.launcher.untilShown(purchase.getClass().getName(), 10000);
            me.launcher.tap(purchase.findViewById(R.id.actionbar_back_selectionIV));
            me.launcher.untilShown(home.getClass().getName(), 10000);
            me.launcher.tap(home.findViewById(R.id.linear_my_lottery));
            Activity mine = me.launcher.untilShown(MyLotteryActivity.class.getName(), 10000);
            RecyclerView rows = mine.findViewById(R.id.recyclerMyLotteryList);
            me.launcher.until("the winning ticket", 10000, () -> rows.getChildCount() > 0
                    && ((TextView) rows.getChildAt(0).findViewById(R.id.winner_ticket_no)).getText().toString().equals(ticket + "  (First prize)"));
            assertEquals("Eid Lottery", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_item_title)).getText().toString());
        }
    }
}
